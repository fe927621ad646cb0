// Stand-in for the map SDK class BaiduMap, for running this project off-device.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of one MapView: its status, overlays, map type, traffic layer and my-location layer.
 * Nothing is drawn; status changes apply at once.
 */
public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	private static final float MIN_ZOOM_LEVEL = 3.0f;
	private static final float MAX_ZOOM_LEVEL = 21.0f;

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final UiSettings mUiSettings = new UiSettings();
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private MapStatus mMapStatus = new MapStatus(0, new LatLng(39.914935, 116.403119), 0, 12.0f);
	private int mMapType = MAP_TYPE_NORMAL;
	private boolean mTrafficEnabled;
	private boolean mMyLocationEnabled;
	private MyLocationData mLocationData;
	private MyLocationConfiguration mLocationConfiguration;
	private boolean mIsLaidOut;

	private OnMapStatusChangeListener mOnMapStatusChangeListener;
	private OnMapTouchListener mOnMapTouchListener;
	private OnMarkerClickListener mOnMarkerClickListener;
	private OnMapLoadedCallback mOnMapLoadedCallback;

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMapTouchListener {
		void onTouch(MotionEvent event);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	BaiduMap() {
	}

	public MapStatus getMapStatus() {
		return mMapStatus;
	}

	public float getMinZoomLevel() {
		return MIN_ZOOM_LEVEL;
	}

	public float getMaxZoomLevel() {
		return MAX_ZOOM_LEVEL;
	}

	public void setMapStatus(MapStatusUpdate update) {
		changeMapStatus(update);
	}

	/** No animation here: the new status applies at once. */
	public void animateMapStatus(MapStatusUpdate update) {
		changeMapStatus(update);
	}

	private void changeMapStatus(MapStatusUpdate update) {
		MapStatus oldStatus = mMapStatus;
		mMapStatus = update.applyTo(oldStatus, MIN_ZOOM_LEVEL, MAX_ZOOM_LEVEL);
		// All three calls come at once on the caller's thread, and start gets the old status; the
		// SDK calls them later, with several changes during an animation.
		if (mOnMapStatusChangeListener != null) {
			mOnMapStatusChangeListener.onMapStatusChangeStart(oldStatus);
			mOnMapStatusChangeListener.onMapStatusChange(mMapStatus);
			mOnMapStatusChangeListener.onMapStatusChangeFinish(mMapStatus);
		}
	}

	public int getMapType() {
		return mMapType;
	}

	public void setMapType(int mapType) {
		mMapType = mapType;
	}

	public boolean isTrafficEnabled() {
		return mTrafficEnabled;
	}

	public void setTrafficEnabled(boolean enabled) {
		mTrafficEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return mMyLocationEnabled;
	}

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
	}

	public MyLocationData getLocationData() {
		return mLocationData;
	}

	public void setMyLocationData(MyLocationData data) {
		mLocationData = data;
	}

	public MyLocationConfiguration getLocationConfigeration() {
		return mLocationConfiguration;
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		mLocationConfiguration = configuration;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.createOverlay();
		overlay.mMap = this;
		mOverlays.add(overlay);
		return overlay;
	}

	void removeOverlay(Overlay overlay) {
		mOverlays.remove(overlay);
		overlay.mMap = null;
	}

	/** Removes every overlay. */
	public void clear() {
		for (Overlay overlay : mOverlays) {
			overlay.mMap = null;
		}
		mOverlays.clear();
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		mOnMapStatusChangeListener = listener;
	}

	public void setOnMapTouchListener(OnMapTouchListener listener) {
		mOnMapTouchListener = listener;
	}

	/** Kept only: the stand-in draws no markers, so none is ever clicked. */
	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mOnMarkerClickListener = listener;
	}

	/** Called once the MapView has been laid out (posted to the main thread). */
	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		mOnMapLoadedCallback = callback;
		if (mIsLaidOut) {
			postMapLoaded();
		}
	}

	/** From MapView: a touch on the map. */
	void onTouch(MotionEvent event) {
		if (mOnMapTouchListener != null) {
			mOnMapTouchListener.onTouch(event);
		}
	}

	/** From MapView: its first layout. */
	void onLaidOut() {
		if (!mIsLaidOut) {
			mIsLaidOut = true;
			postMapLoaded();
		}
	}

	private void postMapLoaded() {
		final OnMapLoadedCallback callback = mOnMapLoadedCallback;
		if (callback != null) {
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					callback.onMapLoaded();
				}
			});
		}
	}
}
