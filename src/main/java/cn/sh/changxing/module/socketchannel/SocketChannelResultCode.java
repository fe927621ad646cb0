/*
 * Outcome of a channel operation, passed to the send callback's onDone.
 */
package cn.sh.changxing.module.socketchannel;

/**
 * 通道操作结果
 */
public enum SocketChannelResultCode {
	SUCCESS, FAILURE_CONNECTION, FAILURE_SERVER, FAILURE_UNKNOWN
}
