/*
 * Callback that receives the text of each message the server pushes.
 */
package cn.sh.changxing.module.socketchannel;

/**
 * 接收服务端推送消息的回调（在通道的守护线程中调用）
 */
public interface ISocketChannelMessageReceiveCallback {

	void onMessage(String content);
}
