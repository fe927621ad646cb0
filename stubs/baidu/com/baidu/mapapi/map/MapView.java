// Stand-in for the map SDK class MapView, for running this project off-device.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * The view holding a BaiduMap. It draws a plain background (no tiles, no controls) and passes
 * every touch on to the map's OnMapTouchListener.
 */
public class MapView extends ViewGroup {
	private static final int BACKGROUND_COLOR = 0xFFF2EFE9;

	private final BaiduMap mMap = new BaiduMap();

	public MapView(Context context) {
		super(context);
		setBackgroundColor(BACKGROUND_COLOR);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(BACKGROUND_COLOR);
	}

	public BaiduMap getMap() {
		return mMap;
	}

	/**
	 * Empty in this stub, as are onPause and onDestroy; in the Baidu SDK these drive the map's
	 * rendering lifecycle.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	/** No zoom controls are drawn by the stand-in. */
	public void showZoomControls(boolean show) {
	}

	/** No scale control is drawn by the stand-in. */
	public void setScaleControlPosition(Point position) {
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		mMap.onLaidOut();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mMap.onTouch(event);
		return true;
	}
}
