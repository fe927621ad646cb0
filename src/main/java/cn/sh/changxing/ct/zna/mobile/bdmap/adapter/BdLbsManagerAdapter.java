/*
 * Keeps one shared instance that the map screens call to switch the map type and tilt, to move the
 * map, and to record the current location, the location mode and whether that location is centred.
 * The jump and moved methods animate the BaiduMap they are given and then set the centred flag, so
 * every camera move must go through them for the flag to stay correct. The two setters notify the
 * registered listeners only on a real change. They loop over a copy of the list, so a listener may
 * add or remove itself during the callback.
 */
package cn.sh.changxing.ct.zna.mobile.bdmap.adapter;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 百度地图管理适配器（单例）
 * Holds the map state shared by the map screens: the current location (CCP), its display mode,
 * and whether the map is centred on it. Listeners are told whenever the centred flag or the mode
 * changes.
 */
public class BdLbsManagerAdapter {
	/** 3D地图的俯视角度 */
	private static final float OVERLOOK_3D = -45.0f;

	/**
	 * Created on the first getInstance call and then kept for the life of the process.
	 */
	private static BdLbsManagerAdapter mInstance = null;

	private BaiduMap mBaiduMap;
	private BDLocation mCurrLocation;
	/**
	 * Starts at NORMAL, so a first setCurrLocationMode(NORMAL) notifies nobody.
	 */
	private MyLocationConfiguration.LocationMode mCurrLocationMode = MyLocationConfiguration.LocationMode.NORMAL;
	/**
	 * Starts false, so the first handleMapMovedStatus or jumpMapLocation notifies nobody.
	 */
	private boolean mIsCCPOnMapCenter = false;
	/**
	 * addLbsManagerListener refuses duplicates, so each listener hears each change once.
	 */
	private List<LbsManagerListener> mListeners = new ArrayList<LbsManagerListener>();

	/**
	 * 地图显示模式
	 */
	public enum LbsMapDispMode {
		MAP_DISP_2D,
		MAP_DISP_3D,
		MAP_DISP_SATELLITE
	}

	/**
	 * 地图状态变化监听
	 */
	public interface LbsManagerListener {
		void onIsCCPOnMapCenterChanged(boolean isCCPOnMapCenter);

		void onMapLocationModeChanged(MyLocationConfiguration.LocationMode locationMode);
	}

	private BdLbsManagerAdapter() {
	}

	/**
	 * Only the creation is synchronized. The instance's fields are read and written without any
	 * lock.
	 */
	public static synchronized BdLbsManagerAdapter getInstance() {
		if (mInstance == null) {
			mInstance = new BdLbsManagerAdapter();
		}
		return mInstance;
	}

	/**
	 * 初始化百度SDK, before any map view is created.
	 */
	public void initializeSDK(Context context) {
		SDKInitializer.initialize(context);
	}

	/**
	 * The map of the map screen; null once that screen is destroyed.
	 */
	public void setBaiduMap(BaiduMap baiduMap) {
		mBaiduMap = baiduMap;
	}

	/**
	 * 2D地图: normal map, looked at from straight above.
	 */
	public void show2DMap(BaiduMap baiduMap) {
		baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		setOverlook(baiduMap, 0);
	}

	/**
	 * 3D地图: normal map, tilted.
	 */
	public void show3DMap(BaiduMap baiduMap) {
		baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		setOverlook(baiduMap, OVERLOOK_3D);
	}

	/**
	 * 卫星地图, looked at from straight above.
	 */
	public void showSatelliteMap(BaiduMap baiduMap) {
		baiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
		setOverlook(baiduMap, 0);
	}

	/**
	 * An overlook of 0 looks straight down. OVERLOOK_3D (-45) tilts the view; the show methods
	 * pick between the two.
	 */
	private void setOverlook(BaiduMap baiduMap, float overlook) {
		MapStatus mapStatus = new MapStatus.Builder().overlook(overlook).build();
		baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
	}

	public BDLocation getCurrLocation() {
		return mCurrLocation;
	}

	public void setCurrLocation(BDLocation location) {
		mCurrLocation = location;
	}

	public MyLocationConfiguration.LocationMode getCurrLocationMode() {
		return mCurrLocationMode;
	}

	/**
	 * Listeners are told only when the mode really changes.
	 */
	public void setCurrLocationMode(MyLocationConfiguration.LocationMode locationMode) {
		if (mCurrLocationMode != locationMode) {
			mCurrLocationMode = locationMode;
			// The loop runs over a copy, so a listener that removes itself here causes no
			// ConcurrentModificationException.
			for (LbsManagerListener listener : new ArrayList<LbsManagerListener>(mListeners)) {
				listener.onMapLocationModeChanged(locationMode);
			}
		}
	}

	/**
	 * 当前位置是否在地图中心
	 */
	public boolean isCCPOnMapCenter() {
		return mIsCCPOnMapCenter;
	}

	/**
	 * Listeners are told only when the flag really changes.
	 */
	public void setIsCCPOnMapCenter(boolean isCCPOnMapCenter) {
		// For example, two drags in a row call this with false twice. Only the first one, coming
		// after a jump to the CCP, notifies the listeners.
		if (mIsCCPOnMapCenter != isCCPOnMapCenter) {
			mIsCCPOnMapCenter = isCCPOnMapCenter;
			for (LbsManagerListener listener : new ArrayList<LbsManagerListener>(mListeners)) {
				listener.onIsCCPOnMapCenterChanged(isCCPOnMapCenter);
			}
		}
	}

	/**
	 * 地图被拖动: the current position is no longer at the centre.
	 */
	public void handleMapMovedStatus() {
		setIsCCPOnMapCenter(false);
	}

	/**
	 * Centres the map on the current position, keeping the zoom level.
	 */
	public void jumpCCPLocation(BaiduMap baiduMap, LatLng latLng) {
		// The flag is set as soon as the animation starts, not when it ends.
		baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
		setIsCCPOnMapCenter(true);
	}

	/**
	 * Centres the map on the current position at the given zoom level.
	 */
	public void jumpCCPLocation(BaiduMap baiduMap, LatLng latLng, float zoom) {
		baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(latLng, zoom));
		setIsCCPOnMapCenter(true);
	}

	/**
	 * Centres the map on another point (e.g. the car), so the current position is off centre.
	 */
	public void jumpMapLocation(BaiduMap baiduMap, LatLng latLng) {
		// The map is centred on latLng, which is not taken as the current position, so the flag
		// goes false.
		baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
		setIsCCPOnMapCenter(false);
	}

	/**
	 * 路况图层开关
	 */
	public void setTrafficEnabledFlag(BaiduMap baiduMap, boolean isEnabled) {
		baiduMap.setTrafficEnabled(isEnabled);
	}

	public void addLbsManagerListener(LbsManagerListener listener) {
		// contains compares with equals, so an equal listener counts as already registered.
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void removeLbsManagerListener(LbsManagerListener listener) {
		mListeners.remove(listener);
	}
}
