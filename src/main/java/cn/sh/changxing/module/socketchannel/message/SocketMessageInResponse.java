/*
 * Client acknowledgement of a pushed message; it shares SocketResponse's two-byte payload and
 * differs from SocketOutResponse only in its kind, 7.
 */
package cn.sh.changxing.module.socketchannel.message;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 客户端对服务端推送消息的确认
 */
public class SocketMessageInResponse extends SocketResponse {

	public SocketMessageInResponse(ResponseType type, int serial, Code code) {
		super(type, serial, code);
	}

	SocketMessageInResponse(int serial, DataInputStream payload)
			throws IOException {
		super(serial, payload);
	}

	@Override
	int kind() {
		return KIND_MESSAGE_IN_RESPONSE;
	}
}
