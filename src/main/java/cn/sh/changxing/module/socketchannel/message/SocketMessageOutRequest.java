/*
 * Client message whose payload is a flag byte followed by the encoded text, so two one-byte
 * characters give a 3-byte payload.
 */
package cn.sh.changxing.module.socketchannel.message;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * 客户端发往服务端的消息。负载：1 字节 noResponse 标志，其后为按通道编码的消息内容。
 * noResponse 为 false 时服务端以 ResponseType.MESSAGE_OUT 的 SocketOutResponse 回应。
 */
public class SocketMessageOutRequest extends SocketMessage {

	private final byte[] data;
	private final boolean noResponse;

	public SocketMessageOutRequest(Charset charset, String message,
			boolean noResponse) {
		this.data = message.getBytes(charset);
		this.noResponse = noResponse;
	}

	SocketMessageOutRequest(int serial, byte[] payload) {
		super(serial);
		// Any non-zero first byte reads as true, which matches writeBoolean writing 1 for true.
		this.noResponse = (payload[0] != 0);
		// The text bytes are copied out without the flag byte.
		this.data = Arrays.copyOfRange(payload, 1, payload.length);
	}

	public boolean isNoResponse() {
		return noResponse;
	}

	@Override
	int kind() {
		return KIND_MESSAGE_OUT_REQUEST;
	}

	@Override
	void writePayload(DataOutputStream out) throws IOException {
		out.writeBoolean(noResponse);
		out.write(data);
	}
}
