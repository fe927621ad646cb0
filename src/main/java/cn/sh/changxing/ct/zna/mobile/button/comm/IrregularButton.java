/*
 * Image button that ignores touches outside a shape decided by a TouchChecker and refuses touches
 * while any checked button is pressed. Layout passes the width to the checker, measuring forces a
 * square, and a static list of checked buttons lets one button see another's pressed flag.
 * setPressUpAll clears every pressed flag and restores stored images.
 */
package cn.sh.changxing.ct.zna.mobile.button.comm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import java.util.ArrayList;

public class IrregularButton extends ImageButton {

	public interface TouchChecker{
		void recycle();
		boolean isInTouchArea(int x, int y, int width, int height);
		void setBmpSize(int size);
	}

	private TouchChecker mTouchChecker;
	/**
	 * Set by an accepted ACTION_DOWN and cleared by CANCEL, or by UP in press mode; other buttons
	 * read it through the static list.
	 */
	private boolean mIsPress;
	private int mResId = -1;
	/**
	 * When false, ACTION_UP leaves mIsPress set, so the button keeps blocking others until a
	 * CANCEL or setPressUpAll.
	 */
	private boolean mIsPressMode = true;
	/**
	 * Holds every button that was given a checker, until it leaves its window, so that a press on
	 * one blocks touches on the others.
	 */
	private static ArrayList<IrregularButton> sListBtn = new ArrayList<IrregularButton>();

	public IrregularButton(Context context) {
		super(context);
	}

	public IrregularButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IrregularButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The image is restored only when setResId gave a resource; other buttons just lose their
	 * pressed flag.
	 */
	public static void setPressUpAll()
	{
		for(IrregularButton btn : sListBtn)
		{
			if (btn.mIsPress)
			{
				btn.mIsPress = false;
				if (btn.mResId != -1)
					btn.setImageResource(btn.mResId);
			}
		}
	}

	public void setResId(int resId)
	{
		mResId = resId;
	}

	public void setPressMode(boolean mode)
	{
		mIsPressMode = mode;
	}

	public void setTouchChecker(TouchChecker touchChecker)
	{
		Log.i("IrregularButton", "setTouchChecker");
		mTouchChecker = touchChecker;
		// The contains check keeps a button from being listed twice when its checker is replaced.
		if (!sListBtn.contains(this))
			sListBtn.add(this);
	}

	private boolean isBtnPressed()
	{
		boolean ret = false;
		// The list includes this button, so while it is pressed its own MOVE events also return
		// false until UP or CANCEL.
		for(IrregularButton btn : sListBtn)
		{
			if (btn.mIsPress)
			{
				ret = true;
				break;
			}
		}

		return ret;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Only the width is passed, since onMeasure makes the view square; left 10 and right 110
		// give size 100.
		if(mTouchChecker != null && changed == true)
			mTouchChecker.setBmpSize(right - left);
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		//将宽和高设为一致
		int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

		// Both specs take the smaller size, so 120 by 90 becomes 90 by 90, while each axis keeps
		// its own measure mode.
		int size = Math.min(widthSize, heightSize);

		super.onMeasure(View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.getMode(widthMeasureSpec)),
				View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.getMode(heightMeasureSpec)));
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = false;
		if(mTouchChecker != null){
			boolean isInTouch = mTouchChecker.isInTouchArea((int)event.getX(), (int)event.getY(), getWidth(), getHeight());
			// UP and CANCEL always reach super, even outside the area, so the pressed state
			// clears; a cancelled press sent no click, so it never stays pressed.
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
			{
				if (mIsPressMode || event.getAction() == MotionEvent.ACTION_CANCEL){
					mIsPress = false;
				}
				ret = super.onTouchEvent(event);
			}
			else if (!isInTouch || isBtnPressed()){
				ret = false;
			}
			else{
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					mIsPress = true;
				}
				ret = super.onTouchEvent(event);
			}
		}
		else ret = super.onTouchEvent(event);
		return ret;
	}

	@Override
	protected void onDetachedFromWindow() {
		if(mTouchChecker != null)
			mTouchChecker.recycle();
		// A button that leaves its window no longer blocks the others.
		sListBtn.remove(this);
		super.onDetachedFromWindow();
	}
}
