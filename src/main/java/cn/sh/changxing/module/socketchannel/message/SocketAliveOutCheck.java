/*
 * Client heartbeat with an empty payload; the public constructor takes the next shared serial, and
 * the package constructor keeps a serial read from a frame.
 */
package cn.sh.changxing.module.socketchannel.message;

import java.io.DataOutputStream;

/**
 * 客户端发出的心跳，服务端回 SocketAliveInCheck
 */
public class SocketAliveOutCheck extends SocketMessage {

	public SocketAliveOutCheck() {
	}

	SocketAliveOutCheck(int serial) {
		super(serial);
	}

	@Override
	int kind() {
		return KIND_ALIVE_OUT_CHECK;
	}

	@Override
	void writePayload(DataOutputStream out) {
	}
}
