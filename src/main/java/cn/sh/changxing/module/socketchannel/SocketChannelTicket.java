/*
 * Immutable copy of a registration response, with host and port merged into one socket address.
 */
package cn.sh.changxing.module.socketchannel;

import java.net.InetSocketAddress;

import cn.sh.changxing.module.socketchannel.http.SocketChannelResponseData;

/**
 * 通道注册结果：socket 地址、通道 id 和连接 token
 */
public class SocketChannelTicket {

	/**
	 * 0 为注册成功
	 */
	public final Integer result;
	public final InetSocketAddress address;
	public final String id;
	public final String token;

	public SocketChannelTicket(SocketChannelResponseData data) {
		// This is an Integer and stays null when the response carried no result.
		this.result = data.getResult();
		// 注册失败时没有地址
		this.address = (data.getHost() == null ? null : new InetSocketAddress(
				data.getHost(), data.getPort()));
		this.id = data.getId();
		this.token = data.getToken();
	}
}
