/*
 * Server reply to a connect request or an outgoing message; it has the same two-byte payload as
 * SocketMessageInResponse but is framed with kind 6.
 */
package cn.sh.changxing.module.socketchannel.message;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 服务端对客户端请求（连接、消息）的回应
 */
public class SocketOutResponse extends SocketResponse {

	public SocketOutResponse(ResponseType type, int serial, Code code) {
		super(type, serial, code);
	}

	SocketOutResponse(int serial, DataInputStream payload) throws IOException {
		super(serial, payload);
	}

	@Override
	int kind() {
		return KIND_OUT_RESPONSE;
	}
}
