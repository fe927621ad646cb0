/*
 * Registration request body; Jackson serializes it through its getters into the JSON keys appId,
 * secret, accessToken and terminal, and SocketChannel.build() fills every field.
 */
package cn.sh.changxing.module.socketchannel.http;

/**
 * 通道注册请求数据
 */
public class SocketChannelRequestData {

	private String appId;
	private String secret;
	/**
	 * 登录的 access token，服务端按它推送消息
	 */
	private String accessToken;
	/**
	 * Always "android" when the object is built through SocketChannel.
	 */
	private String terminal;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getSecret() {
		return secret;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getTerminal() {
		return terminal;
	}

	public void setTerminal(String terminal) {
		this.terminal = terminal;
	}
}
