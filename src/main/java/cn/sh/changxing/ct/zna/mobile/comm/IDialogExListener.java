/*
 * Callback that DialogEx runs once from onDismiss, after which it drops the listener.
 */
package cn.sh.changxing.ct.zna.mobile.comm;

public interface IDialogExListener {

	/**
	 * onDialogClose,描述：Dialog关闭时被调用
	 */
	public void onDialogClose();
}
