/*
 * Draws a row of page dots, with one selected dot and the rest unselected. initComponent must run
 * first: it casts the context to ActivityEx, finds the dot container, decodes both dot bitmaps and
 * builds the first row. That row uses the count stored by setPageCount, with dot 0 selected.
 * setIndicator later rebuilds the whole row whenever the index or count changes. Each rebuild asks
 * for a layout pass and a redraw 500 ms later.
 */
package cn.sh.changxing.ct.zna.mobile.view.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.sh.changxing.ct.zna.mobile.R;
import cn.sh.changxing.ct.zna.mobile.comm.ActivityEx;
import cn.sh.changxing.ct.zna.mobile.comm.IOperViewLayer;

public class ViewPageIndicatorViewLayer extends RelativeLayout implements IOperViewLayer {
	
	private Drawable mSelIndicatorDrawable;
	private Drawable mUnselIndicatorDrawable;
	private RelativeLayout mRelativeLayout;
	private Context mContext;
	private ActivityEx mActivity;
	/**
	 * Taken from the unselected bitmap and used as the spacing step for every dot, selected ones
	 * included.
	 */
	private int mIndicatorWidth = 0;
	
	/**
	 * Horizontal gap between dots, in pixels.
	 */
	private final int INDICATOR_MARGIN = 22;
	
	/**
	 * Starts at -1, so the first setIndicator with any real index rebuilds the row.
	 */
	private int mCurindex = -1;
	private int mCurCount = 0;
	
	/**
	 * At most 10 dots are drawn. A larger page count is clipped to this.
	 */
	private int MAX_PAGE_SUPPORT = 10;
	
	public ViewPageIndicatorViewLayer(Context context,
			AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
		this.mContext = context;
	}

	public ViewPageIndicatorViewLayer(Context context, AttributeSet attrs) {
	
		super(context, attrs);
		this.mContext = context;
	}

	public ViewPageIndicatorViewLayer(Context context) {
	
		super(context);
		this.mContext = context;
	}
	
	private void initIndictorDrawable(){
		
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.pic_viewpage_indicator_sel);
		mSelIndicatorDrawable = new BitmapDrawable(getResources(), bitmap);
		
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.pic_viewpage_indicator);
		mUnselIndicatorDrawable = new BitmapDrawable(getResources(), bitmap);
		// The width is read from the second bitmap only, the unselected one.
		mIndicatorWidth = bitmap.getWidth();
	}
	
	private void initIndicator(){
		
		ImageView imageView = null;
		LayoutInflater inflater = mActivity.getLayoutInflater();
		mRelativeLayout.removeAllViews();
		
		for (int i = 0; i < Math.min(mCurCount, MAX_PAGE_SUPPORT); i++) {

			imageView = (ImageView) inflater.inflate(
					R.layout.imageview_indicator, null, true);

			if (i == 0)
				imageView.setBackgroundDrawable(mSelIndicatorDrawable);
			else
				imageView.setBackgroundDrawable(mUnselIndicatorDrawable);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Dots are spaced by their left margin. With a 20 px bitmap, dot 2 sits at 2 × (20 +
			// 22) = 84 px.
			params.setMargins(i * (mIndicatorWidth + INDICATOR_MARGIN), 0, 0, 0);

			mRelativeLayout.addView(imageView, params);
		}

		Handler handler = new Handler();

		handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				mRelativeLayout.requestLayout();
				mRelativeLayout.invalidate();
			}

		}, 500);
	}
	
	private void getControlObjects(){
		
		// The context must be an ActivityEx, or this cast throws. Its inflater is used to create
		// each dot.
		mActivity = (ActivityEx)mContext;
		mRelativeLayout = (RelativeLayout) findViewById(R.id.indicator_container);
	}
	
	private void setControlObjects(){
		
		initIndictorDrawable();
		initIndicator();
	}
	
	@Override
	public void initComponent() {
		
		getControlObjects();
		setControlObjects();
	}

	@Override
	public void dispose() {
		
	}

	@Override
	public boolean isHiding() {
		
		return getVisibility() != View.VISIBLE;
	}

	@Override
	public void appearSelf() {

		setVisibility(View.VISIBLE);
	}

	@Override
	public void hideSelf() {

		setVisibility(View.GONE);
	}
	
	/**
	 * Only stores the count. It is drawn by the next initIndicator, and setIndicator treats it as
	 * already shown when comparing.
	 */
	public void setPageCount(int pageCount){
		
		mCurCount = pageCount;
	}
	
	public void setIndicator(int index,int pageCount){

		ImageView imageView = null;
		LayoutInflater inflater = mActivity.getLayoutInflater();


		// Skips a rebuild when nothing changed. An index at or beyond the drawn dot count leaves
		// every dot unselected.
		if(mCurindex == index && mCurCount == pageCount)
			return;
		
		mCurindex = index;
		mCurCount = pageCount;
		mRelativeLayout.removeAllViews();
		for (int i = 0; i < Math.min(mCurCount, MAX_PAGE_SUPPORT); i++) {

			imageView = (ImageView) inflater.inflate(
					R.layout.imageview_indicator, null, true);

			if (i == mCurindex)
				imageView.setBackgroundDrawable(mSelIndicatorDrawable);
			else
				imageView.setBackgroundDrawable(mUnselIndicatorDrawable);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(i * (mIndicatorWidth + INDICATOR_MARGIN), 0, 0, 0);

			mRelativeLayout.addView(imageView, params);
		}
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				mRelativeLayout.requestLayout();
				mRelativeLayout.invalidate();
			}
		}, 500);
	}
}
