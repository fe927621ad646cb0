/*
 * Loading dialog with one message text view. The int constructor sets the text from a string
 * resource when the dialog is built, and setMessage replaces it later.
 */
package cn.sh.changxing.ct.zna.mobile.dialog.comm;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import cn.sh.changxing.ct.zna.mobile.R;

public class DialogLoading extends Dialog {
	private TextView mtxMessage;
	
	public DialogLoading(Context context, int msgId) {
		super(context, R.style.LbsLoadDialog);
		setContentView(R.layout.dialog_loading);
		initView(msgId);
		
		// The back key cancels the dialog, while touches outside the window do not.
		setCancelable(true);
		setCanceledOnTouchOutside(false);
	}
	
	public DialogLoading(Context context) {
		super(context, R.style.LbsLoadDialog);
		setContentView(R.layout.dialog_loading);
		initView();
		
		setCancelable(true);
		setCanceledOnTouchOutside(false);
	}
	
	/**
	 * Leaves the layout's own text in place until setMessage is called.
	 */
	private void initView() {
		mtxMessage = (TextView) this.findViewById(R.id.tx_dialog_message);
	}
	
	private void initView(int messageId) {
		mtxMessage = (TextView) this.findViewById(R.id.tx_dialog_message);
		mtxMessage.setText(messageId);
	}
	
	public void setMessage(String message) {
		mtxMessage.setText(message);
	}
	
	public void setMessage(int id) {
		mtxMessage.setText(id);
	}

}
