/*
 * A countdown overlay. setWaitTime stores the seconds and the timeout listener, and showing the
 * view starts a handler loop that ticks once per second into a text view. When the count runs out,
 * the view hides itself and notifies the listener. Pausing only freezes the displayed number,
 * while the count keeps running. Hiding the view stops the loop and keeps the remaining seconds.
 */
package cn.sh.changxing.ct.zna.mobile.view.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sh.changxing.ct.zna.mobile.R;

public class TimeWaitingLayout extends RelativeLayout {

	/**
	 * Message code shared by the tick loop and by setVisibility, which clears pending ticks before
	 * it schedules new ones.
	 */
	private final int MSG_HANDLER_TIME = 100;
	private int mTimeSecond;
	private TextView mtvTime;
	private boolean mIsPause = false;
	private WaitTimeOut mWaitTimeOut;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// With setWaitTime(3) and then show: the text shows 3, then 2, 1 and 0 one second
			// apart. The tick 200 ms later takes the count to -1, which hides the view and fires
			// timeOut.
			if (MSG_HANDLER_TIME == msg.what) {
				mTimeSecond--;
				if (!mIsPause)
					mtvTime.setText(String.valueOf(mTimeSecond));

				if (mTimeSecond > 0)
					mHandler.sendEmptyMessageDelayed(MSG_HANDLER_TIME, 1000);
				else if (mTimeSecond == 0)
					mHandler.sendEmptyMessageDelayed(MSG_HANDLER_TIME,
							200); // 短暂延时后停止等待
				else {
					// Routing through the overridden setVisibility removes any leftover ticks.
					// mIsPause is reset so the next show starts unpaused.
					mIsPause = false;
					setVisibility(View.GONE);
					if (null != mWaitTimeOut)
						mWaitTimeOut.timeOut();
				}
			}

			super.handleMessage(msg);
		}
	};

	public TimeWaitingLayout(Context context) {
		super(context);

	}

	public TimeWaitingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public TimeWaitingLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	@Override
	protected void onAttachedToWindow() {
		// mtvTime is only looked up here. setVisibility(VISIBLE) and setPause(false) dereference
		// it, so they need the view attached first.
		mtvTime = (TextView) findViewById(R.id.tv_time);
		super.onAttachedToWindow();
	}

	public void setWaitTime(int second, WaitTimeOut timeout) {
		// Values of 1 or less are ignored and the previous count and listener stay. After a
		// timeout the stored count is -1, so this must be called again before the next show.
		if (second > 1) {
			mWaitTimeOut = timeout;
			mTimeSecond = second;
		}
	}

	@Override
	public void setVisibility(int visibility) {
		// Each show restarts the one-second cadence from the stored count. Any other visibility
		// only cancels ticks, so the countdown resumes from the same value when the view is shown
		// again.
		if (visibility == View.VISIBLE) {
			mIsPause = false;
			mtvTime.setText(String.valueOf(mTimeSecond));
			mHandler.removeMessages(MSG_HANDLER_TIME);
			mHandler.sendEmptyMessageDelayed(MSG_HANDLER_TIME, 1000);
		} else {
			mHandler.removeMessages(MSG_HANDLER_TIME);
		}
		super.setVisibility(visibility);
	}

	public boolean isPause() {
		return mIsPause;
	}

	/**
	 * Unpausing refreshes the text at once, because ticks during the pause decremented the count
	 * without showing it.
	 */
	public void setPause(boolean isPause) {
		mIsPause = isPause;
		if (!mIsPause)
			mtvTime.setText(String.valueOf(mTimeSecond));
	}
	
	public void show(){
		setVisibility(View.VISIBLE);
	}
	
	/**
	 * INVISIBLE stops the countdown without calling timeOut, unlike the GONE that the countdown
	 * itself sets.
	 */
	public void hide(){
		setVisibility(View.INVISIBLE);
	}

	public interface WaitTimeOut {
		void timeOut();
	}

}
