/*
 * Tuning values for a channel, with fixed defaults; the fields have no setters, so only subclasses
 * or same-package code can change them.
 */
package cn.sh.changxing.module.socketchannel;

/**
 * socket 通道参数（时间单位：秒，大小单位：字节）
 */
public class SocketChannelArgument {

	protected int socketConnectTimeOut = 10;
	protected int daemonRetryPeriod = 5;
	protected int aliveCheckPeriod = 30;
	/**
	 * With the defaults, three unconfirmed heartbeats sent 30 seconds apart span 90 seconds.
	 */
	protected int aliveCheckRepeat = 3;
	protected int messageSentTimeOut = 10;
	protected int messageSendQueueCheckPeriod = 1;
	protected int statisticsPrintPeriod = 60;
	/**
	 * This one is a size in bytes, unlike the other fields, which are all in seconds.
	 */
	protected int messageReceiveBufferSize = 8192;

	/**
	 * socket 连接超时
	 */
	public int getSocketConnectTimeOut() {
		return socketConnectTimeOut;
	}

	/**
	 * 断开后重新注册、连接的等待时间
	 */
	public int getDaemonRetryPeriod() {
		return daemonRetryPeriod;
	}

	/**
	 * 心跳周期
	 */
	public int getAliveCheckPeriod() {
		return aliveCheckPeriod;
	}

	/**
	 * 未确认的心跳达到此次数时断开重连
	 */
	public int getAliveCheckRepeat() {
		return aliveCheckRepeat;
	}

	/**
	 * 消息发送后等待回应的时间
	 */
	public int getMessageSentTimeOut() {
		return messageSentTimeOut;
	}

	/**
	 * 发送队列的检查周期
	 */
	public int getMessageSendQueueCheckPeriod() {
		return messageSendQueueCheckPeriod;
	}

	/**
	 * 统计信息的输出周期
	 */
	public int getStatisticsPrintPeriod() {
		return statisticsPrintPeriod;
	}

	/**
	 * 接收缓冲区大小
	 */
	public int getMessageReceiveBufferSize() {
		return messageReceiveBufferSize;
	}
}
