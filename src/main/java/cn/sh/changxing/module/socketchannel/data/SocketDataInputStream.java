/*
 * DataInputStream over a buffered socket stream; the given array only supplies the buffer size,
 * and its contents are never used.
 */
package cn.sh.changxing.module.socketchannel.data;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

/**
 * socket 数据输入流，接收缓冲区的大小取给定数组的长度
 */
public class SocketDataInputStream extends DataInputStream {

	public SocketDataInputStream(InputStream in, byte[] buffer) {
		super(new BufferedInputStream(in, buffer.length));
	}
}
