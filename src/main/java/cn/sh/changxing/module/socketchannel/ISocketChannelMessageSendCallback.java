package cn.sh.changxing.module.socketchannel;

import java.io.IOException;

/**
 * 消息发送结果的回调
 */
public interface ISocketChannelMessageSendCallback {

	/**
	 * 服务端已回应
	 */
	void onDone(SocketChannelResultCode code);

	/**
	 * 写入通道失败
	 */
	void onException(IOException e);

	/**
	 * 超时未收到回应
	 */
	void onTimeOut();

	/**
	 * 通道断开或关闭，不再等待回应
	 */
	void onCancelled();
}
