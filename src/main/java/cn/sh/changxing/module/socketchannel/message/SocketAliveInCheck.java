/*
 * Heartbeat reply with an empty payload, so its frame is only the 9-byte header.
 */
package cn.sh.changxing.module.socketchannel.message;

import java.io.DataOutputStream;

/**
 * 服务端对心跳的回应
 */
public class SocketAliveInCheck extends SocketMessage {

	public SocketAliveInCheck() {
	}

	SocketAliveInCheck(int serial) {
		super(serial);
	}

	@Override
	int kind() {
		return KIND_ALIVE_IN_CHECK;
	}

	@Override
	void writePayload(DataOutputStream out) {
	}
}
