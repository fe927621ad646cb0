package cn.sh.changxing.ct.zna.mobile.dialog.comm;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import cn.sh.changxing.ct.zna.mobile.R;

public class DialogWait extends Dialog {
	private TextView mtvTime;
	private final int MSG_HANDLER_TIME = 100;
	
	private int mTimeSecond;
	private DlgWaitTimeOut mDlgWaitTimeOut;
	public DialogWait(Context context) {
		super(context, R.style.LbsLoadDialog);
		init();
	}
	
	public DialogWait(Context context, int msgId) {
		super(context, R.style.LbsLoadDialog);
		init();
	}
	
	private void init() {
		setContentView(R.layout.dialog_wait);
		setCancelable(true);
		setCanceledOnTouchOutside(false);
		mtvTime = (TextView) this.findViewById(R.id.tv_time);
	}
	
	/**
	 * Values of 1 or less are ignored, and the previous time and callback stay in place.
	 */
	public void setWaitTime(int second, DlgWaitTimeOut callBack) {
		if(second > 1) {
			mDlgWaitTimeOut = callBack;
			mTimeSecond = second;
		}
	}
	
	@Override
	public void show() {
		super.show();
		mtvTime.setText(String.valueOf(mTimeSecond));
		// Starts a once-per-second countdown on the handler of the thread that built the dialog.
		// Only stopAndDismiss or reaching zero stops it.
		mHandler.sendEmptyMessageDelayed(MSG_HANDLER_TIME, 1000);
	}
	
	/**
	 * Left empty, so calls to dismiss(), including those made through cancel(), do not close the
	 * dialog. Use stopAndDismiss.
	 */
	@Override
	public void dismiss() {
		
	}
	
	public void stopAndDismiss() {
		mHandler.removeMessages(MSG_HANDLER_TIME);
		super.dismiss();
	}
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(MSG_HANDLER_TIME == msg.what){
				// Example: starting at 5, it shows 4, 3, 2, 1, 0 a second apart, then closes and
				// fires the callback.
				mtvTime.setText(String.valueOf(--mTimeSecond));
				if(mTimeSecond > 0){
					mHandler.sendEmptyMessageDelayed(MSG_HANDLER_TIME, 1000);
				}
				else{
					stopAndDismiss();
					if(mDlgWaitTimeOut != null){
						mDlgWaitTimeOut.timeOut();
					}
				}
			}
			super.handleMessage(msg);
		}
	};
	
	public interface DlgWaitTimeOut {
		void timeOut();
	}

}
