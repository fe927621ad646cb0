/*
 * Immutable registration settings for one channel; build() turns the credentials and the terminal
 * type into the body of the registration request.
 */
package cn.sh.changxing.module.socketchannel;

import cn.sh.changxing.module.socketchannel.http.SocketChannelRequestData;

/**
 * socket 通道的注册信息
 */
public class SocketChannel {

	/**
	 * 通道注册地址
	 */
	public final String url;
	/**
	 * 消息编码
	 */
	public final String charset;
	/**
	 * 终端类型，注册和连接时发送
	 */
	public final String terminal;

	protected final String token;
	protected final String appId;
	protected final String secret;

	/**
	 * @param url 通道注册地址
	 * @param token 登录的 access token
	 * @param appId 应用 id
	 * @param secret 应用密钥
	 * @param charset 消息编码
	 */
	public SocketChannel(String url, String token, String appId,
			String secret, String charset) {
		this.url = url;
		this.token = token;
		this.appId = appId;
		this.secret = secret;
		this.charset = charset;
		// The same for every instance; the constructor takes no terminal argument.
		this.terminal = "android";
	}

	/**
	 * 构造注册请求数据
	 */
	public SocketChannelRequestData build() {
		// Only appId, secret, token and terminal are copied; url and charset stay out of the
		// request body.
		SocketChannelRequestData data = new SocketChannelRequestData();
		data.setAppId(appId);
		data.setSecret(secret);
		data.setAccessToken(token);
		data.setTerminal(terminal);
		return data;
	}
}
