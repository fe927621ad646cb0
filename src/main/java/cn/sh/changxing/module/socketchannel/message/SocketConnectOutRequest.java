/*
 * Handshake frame carrying three strings; writePayload and the reading constructor must keep the
 * same order: id, token, terminal.
 */
package cn.sh.changxing.module.socketchannel.message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 连接请求（握手）：注册得到的通道 id、token 和终端类型。
 * 服务端以 ResponseType.CONNECT 的 SocketOutResponse 回应。
 */
public class SocketConnectOutRequest extends SocketMessage {

	private final String id;
	private final String token;
	private final String terminal;

	public SocketConnectOutRequest(String id, String token, String terminal) {
		this.id = id;
		this.token = token;
		this.terminal = terminal;
	}

	SocketConnectOutRequest(int serial, DataInputStream payload)
			throws IOException {
		super(serial);
		// writeUTF writes a 2-byte length followed by modified UTF-8, so readUTF must run in
		// exactly this order; a null sent as "" comes back as "".
		this.id = payload.readUTF();
		this.token = payload.readUTF();
		this.terminal = payload.readUTF();
	}

	public String getId() {
		return id;
	}

	public String getToken() {
		return token;
	}

	public String getTerminal() {
		return terminal;
	}

	@Override
	int kind() {
		return KIND_CONNECT_OUT_REQUEST;
	}

	/**
	 * 三个字符串依次以 writeUTF 写入，null 写为空串
	 */
	@Override
	void writePayload(DataOutputStream out) throws IOException {
		// writeUTF throws UTFDataFormatException when an encoded string exceeds 65535 bytes.
		out.writeUTF(id == null ? "" : id);
		out.writeUTF(token == null ? "" : token);
		out.writeUTF(terminal == null ? "" : terminal);
	}
}
