/*
 * Bean carrying the encrypted control request as a single string.
 */
package cn.sh.changxing.ct.zna.mobile.controlcar.entity;

/**
 * @Description : 加密后的控车请求Body信息
 * @className SecretControlCarReq
 */
public class SecretControlCarReq {
	/**
	 * 控车请求JSON经AES加密后的Base64字符串
	 */
	private String data;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
