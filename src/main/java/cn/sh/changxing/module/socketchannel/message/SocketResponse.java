/*
 * Base for replies; the payload is two bytes holding enum ordinals, so the order of the
 * ResponseType and Code constants is part of the wire format.
 */
package cn.sh.changxing.module.socketchannel.message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 回应消息，序号与所回应的请求相同。负载：1 字节回应类型，1 字节结果码（枚举序号）。
 */
public abstract class SocketResponse extends SocketMessage {

	/**
	 * 所回应的请求
	 */
	public enum ResponseType {
		/**
		 * These have ordinals 0, 1 and 2; reordering or inserting constants changes what the other
		 * side reads.
		 */
		CONNECT, MESSAGE_OUT, MESSAGE_IN
	}

	/**
	 * 结果码
	 */
	public enum Code {
		SUCCESS,
		/** 连接 token 不符 */
		FAILURE_WRONG_CONNECT,
		/** 通道 id 不存在 */
		FAILURE_WRONG_CHANNEL_ID,
		/** 通道已连接 */
		FAILURE_ALREADY_CONNECTED,
		/** 通道未连接 */
		FAILURE_NOT_CONNECTED,
		FAILURE_DATABASE_UPDATE,
		FAILURE_DATABASE_QUERY
	}

	private final ResponseType type;
	private final Code code;

	/**
	 * Takes the serial of the request being answered, so no new serial is drawn.
	 */
	protected SocketResponse(ResponseType type, int serial, Code code) {
		super(serial);
		this.type = type;
		this.code = code;
	}

	SocketResponse(int serial, DataInputStream payload) throws IOException {
		super(serial);
		// For MESSAGE_OUT with FAILURE_WRONG_CHANNEL_ID, the two payload bytes are 1 and 2.
		this.type = ResponseType.values()[payload.readUnsignedByte()];
		this.code = Code.values()[payload.readUnsignedByte()];
	}

	public ResponseType getType() {
		return type;
	}

	public Code getCode() {
		return code;
	}

	@Override
	void writePayload(DataOutputStream out) throws IOException {
		out.writeByte(type.ordinal());
		out.writeByte(code.ordinal());
	}
}
