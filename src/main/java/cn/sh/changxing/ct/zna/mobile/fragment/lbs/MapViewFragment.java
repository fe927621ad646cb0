/*
 * Shows a Baidu map in the LBS activity, follows the phone's own position on it, and finds and
 * marks the user's car. At setup the fragment looks up the activity's map view and wires its
 * listeners. It then starts a location client that reports once a second, and unless a car POI was
 * saved it sends a control command asking the car for its GPS position, with a two-minute
 * deadline. The reply arrives as a broadcast and is handed to the handler. There it is parsed into
 * coordinates and reverse-geocoded under a five-second timer, and failures fall back to the car
 * location that MyCarLocation fetches. The car marker can be placed only after the map reports
 * loaded, so the geocode paths and the load callback each try to place it.
 */
package cn.sh.changxing.ct.zna.mobile.fragment.lbs;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sh.changxing.ct.zna.mobile.R;
import cn.sh.changxing.ct.zna.mobile.activity.LbsActivity;
import cn.sh.changxing.ct.zna.mobile.bdmap.adapter.BdLbsManagerAdapter;
import cn.sh.changxing.ct.zna.mobile.bdmap.adapter.entity.PoiInfoEx;
import cn.sh.changxing.ct.zna.mobile.comm.FragmentEx;
import cn.sh.changxing.ct.zna.mobile.controlcar.ControlCar;
import cn.sh.changxing.ct.zna.mobile.controlcar.entity.ControlCarConst;
import cn.sh.changxing.ct.zna.mobile.dialog.comm.DialogDebugInfo;
import cn.sh.changxing.ct.zna.mobile.dialog.comm.DialogLoading;
import cn.sh.changxing.ct.zna.mobile.logic.lbs.MarkerManagerLogic;
import cn.sh.changxing.ct.zna.mobile.logic.lbs.MyCarLocation;
import cn.sh.changxing.ct.zna.mobile.logic.lbs.entity.MyCarLocationResponseBody;
import cn.sh.changxing.ct.zna.mobile.logic.lbs.marker.UserMarkerType;
import cn.sh.changxing.ct.zna.mobile.message.service.entity.MsgControlCar;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Lifecycle order matters here. onCreate builds the location and sensor listeners that
 * initLocation uses later from onActivityCreated. onDestroy nulls the map fields, so late location
 * and sensor callbacks see null and return.
 */
public class MapViewFragment extends FragmentEx {
	private static final String TAG = "MapViewFragment";
	private BaiduMap mBaiduMap;
	private MapView mMapView;
	private MyCarLocation mMyCarLocation;
	private DialogDebugInfo mDialogDebugInfo;

	/**
	 * True until the first location fix is handled; that fix centers the map and clears the flag,
	 * and setIsFirstLoc can set it again to recenter on the next fix.
	 */
	private boolean mIsFirstLoc = true;
	/**
	 * Always null here; it is passed as the custom icon to every MyLocationConfiguration built in
	 * this class.
	 */
	private BitmapDescriptor mPicMarkerOfCCP;
	private LocationClient mLocClient;
	private BDLocationListenerImpl mBDLocationListenerImpl;
	private static final String KEY_NAME_OF_CURRENT_BDLOCATION = "MapViewFragment_CurrLocation";
	private SensorEventListenerImpl mSensorEventListenerImpl;

	private Point mScaleControlPosition;
	private LbsActivity mLbsActivity;
	/**
	 * Set by the map-loaded callback and cleared in onDestroy; setMyCarAddressOnMap returns at
	 * once while it is false.
	 */
	private boolean mIsMapLoaded = false;
	/**
	 * Latest car position. When coordinates arrive it is replaced by a POI with an empty address,
	 * then by the geocoded one, and it is saved across recreation.
	 */
	private PoiInfoEx mMyCarPoiInfoEx;
	private GeoCoder mSearch;
	/**
	 * Deadline timer for the reverse geocode. It is set to null whenever it is cancelled, because
	 * a cancelled Timer cannot schedule again, and startTimeOut creates a new one.
	 */
	private Timer mSearchTimeOut = new Timer();

	private DialogLoading mProgressDialog;
	private MsgContentReceiver mMsgContentReceiver;

	/**
	 * Handler codes: a parsed GPS reply from the car, and the two-minute deadline for that reply.
	 */
	private static final int MSG_HANDLER_GET_GPS_POS = 100;
	private static final int MSG_HANDLER_GET_GPS_POS_TIMEOUT = 101;

	/**
	 * Singleton that holds the BaiduMap, the current BDLocation, the location mode and the
	 * centered flag, all read back by the methods here.
	 */
	private BdLbsManagerAdapter mBdLbsManagerAdapter = BdLbsManagerAdapter.getInstance();

	private BaiduMap.OnMapTouchListener mOnMapTouchListener = new BaiduMap.OnMapTouchListener() {

		@Override
		public void onTouch(MotionEvent event) {
			// Only ACTION_MOVE is passed on, so the adapter learns the map was dragged; taps and
			// lifts are ignored.
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				mBdLbsManagerAdapter.handleMapMovedStatus();
			}

		}
	};

	private BaiduMap.OnMapLoadedCallback mOnMapLoadedCallback = new BaiduMap.OnMapLoadedCallback() {

		@Override
		public void onMapLoaded() {
			// A scale position stored earlier by setScalePosition can only be applied once the
			// view has loaded.
			if ((mMapView != null) && (mScaleControlPosition != null)) {
				mMapView.setScaleControlPosition(mScaleControlPosition);
			}

			mIsMapLoaded = true;
			// A car POI that arrived before loading finished is placed now, because
			// setMyCarAddressOnMap returned early for it then.
			if (mMyCarPoiInfoEx != null) {
				setMyCarAddressOnMap(mMyCarPoiInfoEx);
			}
		}
	};

	private MyCarLocation.OnMyLocationListener mOnMyLocationListener = new MyCarLocation.OnMyLocationListener() {

		@Override
		public void onSuccess(final MyCarLocationResponseBody response) {
			String lat = response.getLat();
			// A null latitude is treated like onFail: the dialog is closed, the failure is logged
			// and a toast is shown.
			if (lat == null) {
				dismissLoadDialog();
				mDialogDebugInfo.addLog("请求我的车机位置失败");
				Toast.makeText(mActivity, R.string.lbs_my_car_info_error,
						Toast.LENGTH_LONG).show();

			} else {
				// getShowDate reformats the reported time and needs a string of at least 13
				// characters.
				String strBldTime = mActivity
						.getString(R.string.lbs_get_cur_pos_cur_date_tip)
						+ " " + getShowDate(response.getTime());
				((LbsActivity) mActivity).showPosTime(strBldTime);
				LatLng cord = new LatLng(Double.valueOf(response.getLat()),
						Double.valueOf(response.getLon()));
				mDialogDebugInfo.addLog("请求我的车机位置成功");
				mDialogDebugInfo.addLog("从地图中查询我的位置地址"
						+ cord.latitude + "," + cord.longitude);
				// The POI is stored with an empty address first, so a geocode failure or timeout
				// still has coordinates to place.
				mMyCarPoiInfoEx = PoiInfoEx.createPrePoiInfoExOfGeo(cord, "");
				searchAddr(cord);
			}
		}

		@Override
		public void onFail(String errStr) {
			dismissLoadDialog();
			mDialogDebugInfo.addLog("请求我的车机位置失败");
			Toast.makeText(mActivity, R.string.lbs_my_car_info_error,
					Toast.LENGTH_LONG).show();
		}
	};

	private OnGetGeoCoderResultListener mOnGetGeoCoderResultListener = new OnGetGeoCoderResultListener() {

		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {

		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			// The deadline is cancelled first so NotifyTimeOut cannot overwrite the address after
			// this result.
			stopTimeOut();
			dismissLoadDialog();
			// On a null or failed result the coordinates-only POI is still placed, and
			// setMyCarAddressOnMap fills in the default title.
			if (result == null
					|| result.error != SearchResult.ERRORNO.NO_ERROR) {
				if (mIsMapLoaded) {
					setMyCarAddressOnMap(mMyCarPoiInfoEx);
				}
				mDialogDebugInfo.addLog("从地图中查询我的位置地址失败");
				return;
			}

			((LbsActivity) mActivity).showPosAddress(result.getAddress());
			mMyCarPoiInfoEx = PoiInfoEx.createPrePoiInfoExOfGeo(
					result.getLocation(), result.getAddress());
			mDialogDebugInfo.addLog("从地图中查询我的位置地址成功");
			if (mIsMapLoaded) {
				setMyCarAddressOnMap(mMyCarPoiInfoEx);
			}

		}

	};

	private ControlCar.OnControlCarListener mOnControlCarListener = new ControlCar.OnControlCarListener() {
		@Override
		public void onSuccess(String cmdId) {
			Log.i(TAG, "get cur pos success");
			Toast.makeText(mActivity, R.string.lbs_get_cur_pos_cmd_success,
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onFail(String msgErroStr) {
			// The pending deadline is removed so it cannot start a second fallback.
			setTimeoutOnUpdatePosition(false);
			dismissLoadDialog();
			Toast.makeText(mActivity, R.string.lbs_get_cur_pos_cmd_faile,
					Toast.LENGTH_SHORT).show();
			// Falls back to the car location stored on the server.
			getMyCarLocation();
			Toast.makeText(mActivity, R.string.lbs_get_cur_pos_error_last,
					Toast.LENGTH_LONG).show();
		}

	};

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_HANDLER_GET_GPS_POS:
				Log.i(TAG, "mHandler MSG_HANDLER_GET_GPS_POS");
				// A negative return means the reply had the wrong shape, a bad number or a zero
				// coordinate, so the stored location is used instead.
				if (showPosInfoFormMsg((MsgControlCar.MsgContent) msg.obj) < 0) {
					getMyCarLocation();
					Toast.makeText(mActivity,
							R.string.lbs_get_cur_pos_error_last,
							Toast.LENGTH_LONG).show();
				}
				break;
			// Arrives two minutes after the GPS command, unless an accepted reply or a failed send
			// removed it first.
			case MSG_HANDLER_GET_GPS_POS_TIMEOUT:
				Log.i(TAG, "mHandler MSG_HANDLER_GET_GPS_POS_TIMEOUT");
				dismissLoadDialog();
				Toast.makeText(mActivity, R.string.lbs_get_cur_pos_timeout,
						Toast.LENGTH_SHORT).show();
				getMyCarLocation();
				Toast.makeText(mActivity, R.string.lbs_get_cur_pos_error_last,
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Only the direct children of the map view are scanned; nested views are not reached.
	 */
	private void deleteBdmapLogoView() {
		int nCount = mMapView.getChildCount();
		for (int i = 0; i < nCount; i++) {
			View view = mMapView.getChildAt(i);
			if (view instanceof ImageView) {
				view.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Finds the map view in the activity's layout, not in this fragment's inflated view, and only
	 * while mMapView is null. mLbsActivity must already be set.
	 */
	private void getBdMapObjects() {
		if (mMapView == null) {
			mMapView = (MapView) mLbsActivity.findViewById(R.id.bmapView);
			if (mMapView != null) {
				mBaiduMap = mMapView.getMap();
				mBdLbsManagerAdapter.setBaiduMap(mBaiduMap);
			}
		}

	}

	private void getControlObjects() {
		// Assigned before getBdMapObjects, which reads it.
		mLbsActivity = (LbsActivity) getActivity();
		mMyCarLocation = new MyCarLocation(mLbsActivity);
		mDialogDebugInfo = new DialogDebugInfo(mActivity);
		getBdMapObjects();
	}

	/**
	 * Needs the mBaiduMap and mMapView set by getControlObjects.
	 */
	private void setControlObjects(Bundle savedInstanceState) {
		mBaiduMap.setOnMarkerClickListener(MarkerManagerLogic.getInstance()
				.getOnMarkerClickListener());
		mBaiduMap.setOnMapTouchListener(mOnMapTouchListener);
		mBaiduMap.setOnMapLoadedCallback(mOnMapLoadedCallback);
		mMapView.showZoomControls(false);
		deleteBdmapLogoView();
		mBdLbsManagerAdapter.show2DMap(mBaiduMap);
	}

	/**
	 * Asks for the car's stored location. The result reaches mOnMyLocationListener, which either
	 * closes the dialog on failure or starts searchAddr.
	 */
	private void getMyCarLocation() {
		mDialogDebugInfo.show();
		mMyCarLocation.setReqResultListener(mOnMyLocationListener);
		mDialogDebugInfo.addLog("请求我的车机位置");
		showLoadDialog(R.string.main_waitting);
		mMyCarLocation.myCarLocationReq(mLbsActivity.getCarNumber());
	}

	/**
	 * With saved state, a stored car POI skips the new GPS command, and the saved phone fix is
	 * replayed through the listener so the map centers at once. Without saved state a GPS command
	 * is always sent.
	 */
	private void initLocation(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			BDLocation bdLocation = savedInstanceState
					.getParcelable(KEY_NAME_OF_CURRENT_BDLOCATION);

			mMyCarPoiInfoEx = savedInstanceState
					.getParcelable("mMyCarPoiInfoEx");
			if (mMyCarPoiInfoEx == null) {
				updatePosition();
			}

			if (bdLocation != null && mBDLocationListenerImpl != null) {
				mBDLocationListenerImpl.onReceiveLocation(bdLocation);
			}
		} else {
			updatePosition();
		}

		mBdLbsManagerAdapter
				.setCurrLocationMode(MyLocationConfiguration.LocationMode.NORMAL);
		mBaiduMap.setMyLocationEnabled(false);

		// 图标样式
		mPicMarkerOfCCP = null;
		MyLocationConfiguration.LocationMode locationMode = mBdLbsManagerAdapter
				.getCurrLocationMode();
		// Uses the adapter's current mode, NORMAL just above, with direction enabled.
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
				locationMode, true, mPicMarkerOfCCP));

		// 定位初始化
		mLocClient = new LocationClient(mLbsActivity);
		mLocClient.registerLocationListener(mBDLocationListenerImpl);
		LocationClientOption option = new LocationClientOption();
		// bd09ll coordinates with a fix every 1000 ms; each fix is delivered to
		// BDLocationListenerImpl.
		option.setCoorType("bd09ll");
		option.setScanSpan(1000);

		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	/**
	 * Only stored here; the map-loaded callback applies it. Fractions are cut off, so 12.9 becomes
	 * 12.
	 */
	public void setScalePosition(float x, float y) {
		mScaleControlPosition = new Point((int) x, (int) y);
	}

	/**
	 * Ignored if called before the map has been found.
	 */
	public void setCompassPosition(Point position) {
		if (mBaiduMap != null) {
			mBaiduMap.getUiSettings().setCompassPosition(position);
		}
	}

	/**
	 * Cycles the view. If the position is not centered, it recenters in NORMAL mode; if it is
	 * centered, it toggles between NORMAL and COMPASS. Each call animates to the current location
	 * with no tilt or rotation, then applies the new mode to the location layer. Without a current
	 * location it only logs a warning.
	 */
	public void switchLocationMode() {
		BDLocation currLocation = mBdLbsManagerAdapter.getCurrLocation();
		if (currLocation == null) {
			Log.w(getClass().getSimpleName(),
					"switchLocationMode():location is null!");
			return;
		}

		LatLng cenpt = new LatLng(currLocation.getLatitude(),
				currLocation.getLongitude());
		// 定义地图状态
		MapStatus mMapStatus = new MapStatus.Builder().overlook(0).rotate(0)
				.target(cenpt).build();

		if (!mBdLbsManagerAdapter.isCCPOnMapCenter()) {
			mBdLbsManagerAdapter
					.setCurrLocationMode(MyLocationConfiguration.LocationMode.NORMAL);
			mBdLbsManagerAdapter.setIsCCPOnMapCenter(true);
		} else if (mBdLbsManagerAdapter.getCurrLocationMode() == MyLocationConfiguration.LocationMode.NORMAL) {
			mBdLbsManagerAdapter
					.setCurrLocationMode(MyLocationConfiguration.LocationMode.COMPASS);
		} else {
			mBdLbsManagerAdapter
					.setCurrLocationMode(MyLocationConfiguration.LocationMode.NORMAL);
		}

		// 定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mMapStatus);
		// 改变地图状态
		mBaiduMap.animateMapStatus(mMapStatusUpdate);

		// 切换定位点图标
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
				mBdLbsManagerAdapter.getCurrLocationMode(), true,
				mPicMarkerOfCCP));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created here because initLocation, run later from onActivityCreated, registers this
		// listener and may replay a fix into it. The sensor listener starts receiving events at
		// once.
		mBDLocationListenerImpl = new BDLocationListenerImpl();
		mSensorEventListenerImpl = new SensorEventListenerImpl(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_lbs_map_view, container,
				false);

		return view;
	}

	/**
	 * These keys must match the ones read in initLocation.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (mBdLbsManagerAdapter != null) {
			BDLocation currLocation = mBdLbsManagerAdapter.getCurrLocation();
			if (null != currLocation) {
				outState.putParcelable(KEY_NAME_OF_CURRENT_BDLOCATION,
						currLocation);
			}
		}

		if (mMyCarPoiInfoEx != null) {
			outState.putParcelable("mMyCarPoiInfoEx", mMyCarPoiInfoEx);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Order matters: find the objects, attach the map listeners, start location and the GPS
		// request, then register the receiver that takes the reply.
		getControlObjects();
		setControlObjects(savedInstanceState);

		initLocation(savedInstanceState);
		regMsgContentReceiver();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The MapView has to follow the fragment's resume and pause.
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver and the pending deadlines are dropped before the map is cleared, so no
		// reply or timer reaches it afterwards.
		unregMsgContentReceiver();
		setTimeoutOnUpdatePosition(false);
		stopTimeOut();
		destroySearch();
		mSensorEventListenerImpl.destroy();

		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mBaiduMap.clear();
		// With these set to null, the location and sensor listeners return early on any late
		// callback.
		mBaiduMap = null;
		// 退出时销毁定位
		mLocClient.stop();
		mLocClient = null;
		// 在Activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
		mMapView.onDestroy();

		mMapView = null;
		// The shared adapter and the marker singleton drop their reference to this map.
		mBdLbsManagerAdapter.setBaiduMap(null);
		MarkerManagerLogic.getInstance().clear();
		mIsMapLoaded = false;
	}

	/**
	 * May look up the map view on demand; returns null if the activity's layout has no map view.
	 */
	public MapView getMapView() {
		getBdMapObjects();
		return mMapView;
	}

	/**
	 * Unlike getMapView, this calls a method on the view, so the view must exist.
	 */
	public BaiduMap getBaiduMap() {
		getBdMapObjects();
		return mMapView.getMap();
	}

	/**
	 * Null until the first location fix reaches the adapter.
	 */
	public String getCurrCity() {
		BDLocation currLocation = mBdLbsManagerAdapter.getCurrLocation();
		return (currLocation != null) ? currLocation.getCity() : null;
	}

	public BDLocation getCurrLocation() {
		return mBdLbsManagerAdapter.getCurrLocation();
	}

	public boolean isFirstLoc() {
		return mIsFirstLoc;
	}

	public void setIsFirstLoc(boolean bFirst) {
		mIsFirstLoc = bFirst;
	}

	/**
	 * Returns until the map has loaded. An empty address is replaced by the default title inside
	 * the POI itself, so later saves keep that title. The marker is then added and the map jumps
	 * to it.
	 */
	private void setMyCarAddressOnMap(PoiInfoEx poiInfoEx) {
		if ((mIsMapLoaded == false) || (poiInfoEx == null)) {
			return;
		}

		if (poiInfoEx.address == null || poiInfoEx.address.isEmpty()) {
			poiInfoEx.address = mActivity
					.getString(R.string.lbs_my_car_address_title);
		}

		MarkerManagerLogic markerManagerLogic = MarkerManagerLogic
				.getInstance();
		markerManagerLogic.addMarker(mBaiduMap, poiInfoEx,
				UserMarkerType.MARKER_MY_CAR, true);
		mBdLbsManagerAdapter.jumpMapLocation(mBaiduMap, poiInfoEx.location);
	}

	/**
	 * A new Timer is created if stopTimeOut left none. The task captures the timer at
	 * construction, and after five seconds it gives up waiting for the address.
	 */
	private void startTimeOut() {
		if (mSearchTimeOut == null) {
			mSearchTimeOut = new Timer();
		}
		mSearchTimeOut.schedule(new NotifyTimeOut(), 5000);
	}

	private void stopTimeOut() {
		if (mSearchTimeOut != null) {
			mSearchTimeOut.cancel();
			mSearchTimeOut = null;
		}
	}

	/**
	 * The timer starts before the request, so a reply that never comes still leads to placing the
	 * POI. The GeoCoder is created once and reused.
	 */
	private void searchAddr(LatLng loc) {
		startTimeOut();
		if (mSearch == null) {
			mSearch = GeoCoder.newInstance();
			mSearch.setOnGetGeoCodeResultListener(mOnGetGeoCoderResultListener);
		}
		mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(loc));
	}

	/**
	 * The timer is cancelled before the coder is destroyed, so no deadline runs against a
	 * destroyed search.
	 */
	private void destroySearch() {
		stopTimeOut();
		if (mSearch != null) {
			mSearch.destroy();
			mSearch = null;
		}
	}

	class MsgContentReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.i(TAG, "MsgContentReceiver");

			// Any other action is ignored. A missing bundle or message ends the wait: the dialog
			// closes and the deadline is removed.
			if (action.equals("action_broadcast_msg_content")) {
				Bundle bundle = intent.getExtras();
				if (bundle == null) {
					Log.i(TAG, "MsgContentReceiver bundle is null error");
					dismissLoadDialog();
					setTimeoutOnUpdatePosition(false);
				} else {
					MsgControlCar.MsgContent msgCon = bundle.getParcelable("msg");
					if (msgCon == null) {
						Log.i(TAG, "MsgContentReceiver get msg error");
						dismissLoadDialog();
						setTimeoutOnUpdatePosition(false);
					} else {
						int msgType;
						try {
							// A non-numeric type returns without closing the dialog, which leaves
							// the two-minute deadline to end the request.
							msgType = Integer.valueOf(msgCon.getType());
						} catch (NumberFormatException e) {
							Log.i(TAG, "MsgContentReceiver get msg type error");
							return;
						}
						if (msgType != ControlCarConst.OPT_TYPE_GET_GPS_POS) {
							Log.i(TAG, "is gps pos info return");
						} else {
							// Only a result beginning with "0:" is accepted; anything else is
							// dropped and the deadline keeps running.
							String strRet = msgCon.getOperateResult();
							if (strRet == null || strRet.isEmpty()
									|| !strRet.startsWith("0:")) {
								return;
							}
							setTimeoutOnUpdatePosition(false);
							Log.i(TAG,
									"MsgContentReceiver send data to handle");
							Message msg = Message.obtain();
							msg.what = MSG_HANDLER_GET_GPS_POS;
							msg.obj = msgCon;
							// Handed to the handler, so parsing and map updates run on its thread.
							mHandler.sendMessage(msg);
						}
					}
				}

			}

		}

	}

	/**
	 * The Timer's thread only hands the task to the handler's thread, where the timer field and the
	 * map are used; there it does nothing if its timer was stopped or replaced meanwhile. Any
	 * exception, including one from a null car POI, is caught and printed.
	 */
	public class NotifyTimeOut extends TimerTask {
		/**
		 * Captured when the task is created in startTimeOut, after any new Timer was made; run
		 * compares it to detect a stop or restart.
		 */
		private final Timer mTimer = mSearchTimeOut;

		@Override
		public void run() {
			if (Looper.myLooper() != mHandler.getLooper()) {
				// The posted Runnable calls run again on the handler's thread.
				mHandler.post(this);
				return;
			}
			try {
				if (mTimer != mSearchTimeOut) {
					return;
				}
				// Puts the default title in place of the address, since no geocode answer came
				// within five seconds.
				mMyCarPoiInfoEx.address = mActivity
						.getString(R.string.lbs_my_car_address_title);
				if (mIsMapLoaded) {
					setMyCarAddressOnMap(mMyCarPoiInfoEx);
				}

				// Stopping the timer here turns a late result's stopTimeOut into a no-op and lets
				// the next search create a new Timer.
				mSearchTimeOut.cancel();
				mSearchTimeOut = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	// 定位更新监听
	private class BDLocationListenerImpl implements BDLocationListener {
		/**
		 * Counts recentering moves; reset on the first fix and wrapped back to 0 past the limit.
		 */
		private int mLocChangedCount;
		private static final int LOC_CHANGED_COUNT_UPPER_LIMIT = 15;

		@Override
		public void onReceiveLocation(BDLocation location) {
			try {
				// Also catches a replayed or late fix after onDestroy has set the map to null.
				if (location == null || mMapView == null
						|| mBaiduMap == null) {
					return;
				}
				float headingAngle = 0;// unknown

				// Read before the new data is set, so the move check below compares with the
				// previous fix.
				MyLocationData preLocData = mBaiduMap.getLocationData();
				mBdLbsManagerAdapter.setCurrLocation(location);

				// A positive compass heading wins, then a positive direction from the fix;
				// otherwise the heading stays 0.
				if (mSensorEventListenerImpl.getHeadingAngle() > 0) {
					headingAngle = mSensorEventListenerImpl.getHeadingAngle();
				} else if (location.getDirection() > 0) {
					headingAngle = location.getDirection();
				}

				MyLocationData locData = new MyLocationData.Builder()
						.accuracy(location.getRadius()).direction(headingAngle)// 此处设置开发者获取到的方向信息，顺时针0-360
						.latitude(location.getLatitude())
						.longitude(location.getLongitude()).build();
				mBaiduMap.setMyLocationData(locData);

				MyLocationConfiguration.LocationMode currLocationMode = mBdLbsManagerAdapter
						.getCurrLocationMode();
				// The first fix always centers the map. Later fixes follow the position only in
				// NORMAL mode, only when latitude or longitude changed, and only while the adapter
				// reports it centered.
				if (mIsFirstLoc) {
					mLocChangedCount = 0;
					mIsFirstLoc = false;
					LatLng cenpt = new LatLng(location.getLatitude(),
							location.getLongitude());
					if (BdLbsManagerAdapter.LbsMapDispMode.MAP_DISP_2D == BdLbsManagerAdapter.LbsMapDispMode.MAP_DISP_3D) {
						mBdLbsManagerAdapter.jumpCCPLocation(mBaiduMap, cenpt);
					} else {
						float zoom = 5.0f;
						mBdLbsManagerAdapter.jumpCCPLocation(mBaiduMap, cenpt,
								zoom);
					}
				} else if (currLocationMode == MyLocationConfiguration.LocationMode.NORMAL
						&& preLocData != null
						&& (preLocData.latitude != location.getLatitude() || preLocData.longitude != location
								.getLongitude())) {
					// 如果当前中心点既是初始点，又是定位点
					if (mBdLbsManagerAdapter.isCCPOnMapCenter()) {
						LatLng cenpt = new LatLng(location.getLatitude(),
								location.getLongitude());
						mBdLbsManagerAdapter.jumpCCPLocation(mBaiduMap, cenpt);
						// The old value is tested, so when it was 16 the count becomes 0 rather
						// than 17.
						if (mLocChangedCount++ > LOC_CHANGED_COUNT_UPPER_LIMIT) {
							mLocChangedCount = 0; // 防止溢出
						}
					}
				}

			} catch (Exception ex) {
				System.err.println("Exception:" + ex.getMessage());
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Registers for orientation events when constructed and must be destroyed in onDestroy. It
	 * rewrites only the direction of the current location data and keeps its position and
	 * accuracy.
	 */
	private class SensorEventListenerImpl implements SensorEventListener {
		SensorManager sm;
		float mHeadingAngle = 0;
		long mPreMilliSecond = 0;

		public SensorEventListenerImpl(Context context) {
			sm = (SensorManager) context
					.getSystemService(Context.SENSOR_SERVICE);
			sm.registerListener(this,
					sm.getDefaultSensor(Sensor.TYPE_ORIENTATION),
					SensorManager.SENSOR_DELAY_NORMAL);
		}

		public void destroy() {
			sm.unregisterListener(this);
		}

		public float getHeadingAngle() {
			return mHeadingAngle;
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			if (mBaiduMap == null || mMapView == null) {
				return;
			}

			if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
				long currMilliSecond = System.currentTimeMillis();
				// Updates at most once per second, and only when the angle has changed.
				if ((mHeadingAngle != event.values[0])
						&& (currMilliSecond - mPreMilliSecond > 1000)
						&& (currMilliSecond > mPreMilliSecond)) {

					mHeadingAngle = event.values[0];
					mPreMilliSecond = currMilliSecond; // 每秒更新一次
					MyLocationData curLocData = mBaiduMap.getLocationData();
					if (null != curLocData) {
						MyLocationData locData = new MyLocationData.Builder()
								.accuracy(curLocData.accuracy)
								.direction(mHeadingAngle)// 此处设置开发者获取到的方向信息，顺时针0-360
								.latitude(curLocData.latitude)
								.longitude(curLocData.longitude).build();

						mBaiduMap.setMyLocationData(locData);
					}
				}
			}
		}

	}

	/**
	 * Adds separators by position: characters 0-3, a dash, 4-5, a dash, 6-10, a colon, then 11-12.
	 * For example ABCDEFGHIJKLM becomes ABCD-EF-GHIJK:LM. Null returns null, and input shorter
	 * than 13 characters throws IndexOutOfBoundsException.
	 */
	private String getShowDate(String strDate) {
		if (strDate == null) {
			return null;
		}

		StringBuffer strBld = new StringBuffer();
		strBld.append(strDate.subSequence(0, 4));
		strBld.append("-");
		strBld.append(strDate.subSequence(4, 6));
		strBld.append("-");
		strBld.append(strDate.subSequence(6, 11));
		strBld.append(":");
		strBld.append(strDate.subSequence(11, 13));
		return strBld.toString();
	}

	/**
	 * 弹出loading对话框
	 */
	protected void showLoadDialog() {
		// -1 fails the positive-id check, so the dialog keeps its current message.
		showLoadDialog(-1);
	}

	/**
	 * 弹出loading对话框 并设置提示内容
	 *
	 */
	protected void showLoadDialog(int string_id) {
		if (mProgressDialog == null) {
			mProgressDialog = new DialogLoading(mActivity);
		}
		// A dialog that is already showing is left as it is, so a second request does not change
		// its text.
		if (!mProgressDialog.isShowing()) {
			if (string_id > 0) {
				mProgressDialog.setMessage(string_id);
			}

			mProgressDialog.setCancelable(true);
			try {
				mProgressDialog.show();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	protected void dismissLoadDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	public void updatePosition() {
		ControlCarOptReq();
	}

	/**
	 * Sends the GPS-position command for the activity's car and then arms the two-minute deadline.
	 * The outcome goes to mOnControlCarListener, and the position itself through
	 * MsgContentReceiver.
	 */
	private void ControlCarOptReq() {
		showLoadDialog(R.string.main_waitting);
		ControlCar controlCar = new ControlCar(mActivity);
		controlCar.setReqResultListener(mOnControlCarListener);
		controlCar.ControlCarOptReq(mLbsActivity.getCarNumber(),
				ControlCarConst.OPT_CONTENT_NULL, ControlCarConst.OPT_TYPE_GET_GPS_POS);
		setTimeoutOnUpdatePosition(true);
	}

	/**
	 * true posts one delayed deadline message; false removes every pending one at once.
	 */
	private void setTimeoutOnUpdatePosition(boolean isSet) {
		if (isSet == true) {
			Message msg = Message.obtain();
			msg.what = MSG_HANDLER_GET_GPS_POS_TIMEOUT;
			mHandler.sendMessageDelayed(msg, 2 * 60 * 1000); // 2分钟
		} else {
			mHandler.removeMessages(MSG_HANDLER_GET_GPS_POS_TIMEOUT);
		}
	}

	private void regMsgContentReceiver() {
		if (mMsgContentReceiver == null) {
			mMsgContentReceiver = new MsgContentReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("action_broadcast_msg_content");
			// From Tiramisu on, an export flag is passed, and RECEIVER_NOT_EXPORTED keeps other
			// apps' broadcasts out.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				mActivity.registerReceiver(mMsgContentReceiver, filter,
						Context.RECEIVER_NOT_EXPORTED);
			} else {
				mActivity.registerReceiver(mMsgContentReceiver, filter);
			}
		}
	}

	private void unregMsgContentReceiver() {
		if (mMsgContentReceiver != null) {
			mActivity.unregisterReceiver(mMsgContentReceiver);
		}
	}

	/**
	 * Expects an operate result of the form "0:lon,lat,time", and substring(2) drops the prefix.
	 * For example "0:121.5,31.2,T" gives LatLng(31.2, 121.5). Returns -1 for a field count other
	 * than 3 or for a bad number or time. Returns 0 after starting the geocode.
	 */
	private int showPosInfoFormMsg(MsgControlCar.MsgContent msgCon) {
		dismissLoadDialog();
		String strRet = msgCon.getOperateResult();
		String[] retArr = strRet.substring(2).split(",");
		if (retArr.length != 3) {
			Toast.makeText(mActivity, R.string.lbs_my_car_info_error,
					Toast.LENGTH_SHORT).show();
			return -1;
		}

		// Either coordinate written exactly as "0" returns -2, e.g. "0:0,31.2,T"; a value such as
		// "0.0" does not match this test.
		if (retArr[0].equals("0") || retArr[1].equals("0")) {
			Toast.makeText(mActivity, R.string.lbs_my_car_info_error,
					Toast.LENGTH_SHORT).show();
			return -2;
		}
		LatLng cord;
		String strShowDate;
		try {
			cord = new LatLng(Double.valueOf(retArr[1]),
					Double.valueOf(retArr[0]));
			strShowDate = getShowDate(retArr[2]);
		} catch (NumberFormatException e) {
			Toast.makeText(mActivity, R.string.lbs_my_car_info_error,
					Toast.LENGTH_SHORT).show();
			return -1;
		} catch (IndexOutOfBoundsException e) {
			Toast.makeText(mActivity, R.string.lbs_my_car_info_error,
					Toast.LENGTH_SHORT).show();
			return -1;
		}
		String strBldTime = mActivity
				.getString(R.string.lbs_get_cur_pos_cur_date_tip)
				+ " " + strShowDate;
		((LbsActivity) mActivity).showPosTime(strBldTime);

		mMyCarPoiInfoEx = PoiInfoEx.createPrePoiInfoExOfGeo(cord, "");
		searchAddr(cord);

		return 0;
	}

}
