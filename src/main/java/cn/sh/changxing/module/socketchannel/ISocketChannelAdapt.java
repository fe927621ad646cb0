package cn.sh.changxing.module.socketchannel;

/**
 * socket 通道适配器接口
 */
public interface ISocketChannelAdapt {

	/**
	 * 打开通道：注册、连接并在断开后自动重连
	 */
	void open(SocketChannelArgument argument);

	/**
	 * 关闭通道，未完成的消息回调 onCancelled
	 */
	void close();

	/**
	 * 发送消息；callback 为 null 时服务端不回应
	 */
	void sendMessage(String message, ISocketChannelMessageSendCallback callback);

	/**
	 * 设置服务端推送消息的接收回调
	 */
	void setSocketMessageReceiveCallback(ISocketChannelMessageReceiveCallback callback);
}
