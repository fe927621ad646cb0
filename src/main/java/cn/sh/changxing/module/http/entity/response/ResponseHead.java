/*
 * Result head of a response; resCode is a string, so success is tested with equals("0") rather
 * than as a number.
 */
package cn.sh.changxing.module.http.entity.response;

/**
 * 返回消息头：结果码（"0"为成功）和结果消息
 */
public class ResponseHead {

	private String resCode;
	private String resMessage;

	public String getResCode() {
		return resCode;
	}

	public void setResCode(String resCode) {
		this.resCode = resCode;
	}

	public String getResMessage() {
		return resMessage;
	}

	public void setResMessage(String resMessage) {
		this.resMessage = resMessage;
	}
}
