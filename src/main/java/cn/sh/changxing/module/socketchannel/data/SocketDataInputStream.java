package cn.sh.changxing.module.socketchannel.data;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * socket 数据输入流，用给定的数组作为接收缓冲区
 */
public class SocketDataInputStream extends DataInputStream {

	public SocketDataInputStream(InputStream in, byte[] buffer) {
		super(new BufferedStream(in, buffer));
	}

	private static class BufferedStream extends InputStream {

		private final InputStream in;
		private final byte[] buffer;
		private int pos;
		private int count;

		BufferedStream(InputStream in, byte[] buffer) {
			this.in = in;
			this.buffer = buffer;
		}

		/**
		 * 缓冲区读完时从 socket 读入；false 表示流已结束
		 */
		private boolean fill() throws IOException {
			if (pos < count) {
				return true;
			}
			int n = in.read(buffer, 0, buffer.length);
			pos = 0;
			count = Math.max(n, 0);
			return n > 0;
		}

		@Override
		public int read() throws IOException {
			return fill() ? buffer[pos++] & 0xff : -1;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			if (len == 0) {
				return 0;
			}
			if (!fill()) {
				return -1;
			}
			int n = Math.min(len, count - pos);
			System.arraycopy(buffer, pos, b, off, n);
			pos += n;
			return n;
		}

		@Override
		public int available() throws IOException {
			return count - pos + in.available();
		}

		@Override
		public void close() throws IOException {
			in.close();
		}
	}
}
