/*
 * Bean holding the command id returned for a control request.
 */
package cn.sh.changxing.ct.zna.mobile.controlcar.entity;

/**
 * @Description : 控车请求返回的Body信息
 * @className ControlCarRes
 */
public class ControlCarRes {
	/**
	 * 控车命令ID，控车结果推送时用来对应本次请求
	 */
	private String commandId;

	public String getCommandId() {
		return commandId;
	}

	public void setCommandId(String commandId) {
		this.commandId = commandId;
	}
}
