/*
 * Base dialog that is not cancelable by default, logs its lifecycle, and catches and prints
 * exceptions from each callback instead of rethrowing them. In onCreate it registers itself as its
 * own cancel and dismiss listener. A cancel, from the back key or cancel(), therefore runs
 * onCancel and then onDismiss, where the optional IDialogExListener is told once and then cleared.
 */
package cn.sh.changxing.ct.zna.mobile.comm;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

public class DialogEx extends Dialog implements DialogInterface.OnCancelListener,
		DialogInterface.OnDismissListener {
	/**
	 * Runtime simple name of the concrete subclass, so each subclass logs under its own tag.
	 */
	protected final String LOG_TAG = this.getClass().getSimpleName();
	protected static final boolean isLog = true;
	protected Context mContext;
	protected IDialogExListener mDialogExListener;

	public DialogEx(Context context) {
		super(context);
		mContext = context;
		// Dialog's own back handling and outside touches will not cancel; onBackPressed below
		// cancels explicitly instead.
		setCancelable(false);
	}

	public DialogEx(Context context, int theme) {
		super(context, theme);
		mContext = context;
		setCancelable(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// Listeners are attached here rather than in the constructor, so they are in place
			// from the first show onward.
			setOnCancelListener(this);
			setOnDismissListener(this);
			if (isLog) {
				Log.i(LOG_TAG, "onCreate()");
			}
		} catch (Exception ex) {
			System.err.println(LOG_TAG + " Exception:" + ex.getMessage());
			ex.printStackTrace();
		}
	}

	@Override
	protected void onStart() {
		try {
			super.onStart();
			if (isLog) {
				Log.i(LOG_TAG, "onStart()");
			}
		} catch (Exception ex) {
			System.err.println(LOG_TAG + " Exception:" + ex.getMessage());
			ex.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		try {
			super.onStop();
			if (isLog) {
				Log.i(LOG_TAG, "onStop()");
			}
		} catch (Exception ex) {
			System.err.println(LOG_TAG + " Exception:" + ex.getMessage());
			ex.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		try {
			super.onBackPressed();
			// Needed because setCancelable(false) stops super.onBackPressed() from cancelling;
			// this still closes the dialog on back.
			cancel();
			if (isLog) {
				Log.i(LOG_TAG, "onBackPressed()");
			}
		} catch (Exception ex) {
			System.err.println(LOG_TAG + " Exception:" + ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * onCancel,描述：<br>
	 * Dialog被取消时被执行<br>
	 * 可以触发onDismiss()
	 * 
	 * @param dialog
	 * @see android.content.DialogInterface.OnCancelListener#onCancel(android.content.DialogInterface)
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		try {
			dialog.cancel();
			if (isLog) {
				Log.i(LOG_TAG, "onCancel()");
			}
		} catch (Exception ex) {
			System.err.println(LOG_TAG + " Exception:" + ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * onDismiss,描述：<br>
	 * Dialog在关闭时被执行
	 * 
	 * @param dialog
	 * @see android.content.DialogInterface.OnDismissListener#onDismiss(android.content.DialogInterface)
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		try {
			dialog.dismiss();
			if (mDialogExListener != null) {
				mDialogExListener.onDialogClose();
			}
			// The listener is dropped after one notification, so a caller reusing the dialog must
			// set it again before the next show.
			setDialogExListener(null);
			if (isLog) {
				Log.i(LOG_TAG, "onDismiss()");
			}
		} catch (Exception ex) {
			System.err.println(LOG_TAG + " Exception:" + ex.getMessage());
			ex.printStackTrace();
		}
	}

	public void setDialogExListener(IDialogExListener dialogExListener) {
		mDialogExListener = dialogExListener;
	}
}
