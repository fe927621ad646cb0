/*
 * Base of every frame on the channel: subclasses supply a kind byte and payload bytes, write()
 * adds the header, and read() parses one frame and picks the subclass by its kind. New messages
 * draw serials from one process-wide counter, while reading constructors keep the serial found on
 * the wire.
 */
package cn.sh.changxing.module.socketchannel.message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;

import cn.sh.changxing.module.socketchannel.data.SocketDataInputStream;

/**
 * socket 通道消息。"Out" 为客户端发往服务端，"In" 为服务端发往客户端。
 * <p>
 * 帧格式（大端）：1 字节类型，4 字节序号，4 字节负载长度，负载。
 * 回应消息的序号与其请求相同，其它消息的序号依次递增。
 */
public abstract class SocketMessage {

	static final int KIND_ALIVE_OUT_CHECK = 1;
	static final int KIND_ALIVE_IN_CHECK = 2;
	static final int KIND_CONNECT_OUT_REQUEST = 3;
	static final int KIND_MESSAGE_OUT_REQUEST = 4;
	static final int KIND_MESSAGE_IN_REQUEST = 5;
	static final int KIND_OUT_RESPONSE = 6;
	static final int KIND_MESSAGE_IN_RESPONSE = 7;

	/**
	 * incrementAndGet starts at 1 and wraps to negative values after Integer.MAX_VALUE.
	 */
	private static final AtomicInteger SERIALS = new AtomicInteger();

	private final int serial;

	/**
	 * 新消息，取下一个序号
	 */
	protected SocketMessage() {
		this(SERIALS.incrementAndGet());
	}

	protected SocketMessage(int serial) {
		this.serial = serial;
	}

	public int getSerial() {
		return serial;
	}

	/**
	 * 帧的类型
	 */
	abstract int kind();

	/**
	 * 写入负载
	 */
	abstract void writePayload(DataOutputStream out) throws IOException;

	/**
	 * 写入一帧
	 */
	public static void write(OutputStream os, SocketMessage message)
			throws IOException {
		// The payload is built first because its length must come before it in the header.
		ByteArrayOutputStream payload = new ByteArrayOutputStream();
		message.writePayload(new DataOutputStream(payload));

		// For a heartbeat with serial 7 the frame is 9 bytes: kind 1, then 7 and a payload length
		// of 0 as 4-byte ints.
		ByteArrayOutputStream frame = new ByteArrayOutputStream(9 + payload.size());
		DataOutputStream out = new DataOutputStream(frame);
		out.writeByte(message.kind());
		out.writeInt(message.getSerial());
		out.writeInt(payload.size());
		payload.writeTo(out);

		// The whole frame goes out in a single write, so the header and the payload are never
		// split across separate calls.
		os.write(frame.toByteArray());
		os.flush();
	}

	/**
	 * 读取一帧；未知类型的帧返回 null
	 */
	public static SocketMessage read(SocketDataInputStream in)
			throws IOException {
		int kind = in.readUnsignedByte();
		int serial = in.readInt();
		byte[] payload = new byte[in.readInt()];
		// readFully blocks until the whole payload has arrived and throws EOFException if the
		// stream ends first.
		in.readFully(payload);
		DataInputStream data = new DataInputStream(new ByteArrayInputStream(payload));

		switch (kind) {
		case KIND_ALIVE_OUT_CHECK:
			return new SocketAliveOutCheck(serial);
		case KIND_ALIVE_IN_CHECK:
			return new SocketAliveInCheck(serial);
		case KIND_CONNECT_OUT_REQUEST:
			return new SocketConnectOutRequest(serial, data);
		case KIND_MESSAGE_OUT_REQUEST:
			return new SocketMessageOutRequest(serial, payload);
		case KIND_MESSAGE_IN_REQUEST:
			return new SocketMessageInRequest(serial, payload);
		case KIND_OUT_RESPONSE:
			return new SocketOutResponse(serial, data);
		case KIND_MESSAGE_IN_RESPONSE:
			return new SocketMessageInResponse(serial, data);
		// The payload has already been consumed, so an unknown frame is skipped and the stream
		// stays aligned on the next header.
		default:
			return null;
		}
	}
}
