/*
 * Registration reply that Jackson binds through its setters; result and the string fields stay
 * null when missing, while port falls back to 0.
 */
package cn.sh.changxing.module.socketchannel.http;

/**
 * 通道注册回应数据：result 为 0 时带 socket 地址、通道 id 和连接 token
 */
public class SocketChannelResponseData {

	private Integer result;
	private String host;
	/**
	 * Because this is a primitive, an absent port cannot be told apart from port 0.
	 */
	private int port;
	private String id;
	private String token;

	public Integer getResult() {
		return result;
	}

	public void setResult(Integer result) {
		this.result = result;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
