/*
 * Server push whose payload is the encoded text with no prefix byte; the text is decoded only when
 * getMessage is called.
 */
package cn.sh.changxing.module.socketchannel.message;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * 服务端推送的消息，负载为按通道编码的消息内容。
 * 客户端以 ResponseType.MESSAGE_IN 的 SocketMessageInResponse 确认。
 */
public class SocketMessageInRequest extends SocketMessage {

	private final byte[] data;

	public SocketMessageInRequest(Charset charset, String message) {
		this.data = message.getBytes(charset);
	}

	SocketMessageInRequest(int serial, byte[] payload) {
		super(serial);
		// The received array is kept as it is, not copied.
		this.data = payload;
	}

	public String getMessage(String charset) {
		// An unknown charset name throws from Charset.forName.
		return new String(data, Charset.forName(charset));
	}

	@Override
	int kind() {
		return KIND_MESSAGE_IN_REQUEST;
	}

	@Override
	void writePayload(DataOutputStream out) throws IOException {
		out.write(data);
	}
}
