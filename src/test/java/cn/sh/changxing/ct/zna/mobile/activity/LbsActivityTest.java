/*
 * Tests LbsActivity, the map screen, for account test. Each test logs on, resets the
 * BdLbsManagerAdapter and MarkerManagerLogic singletons and opens the screen for a car number. It
 * then drives the screen with pushes through MessageUpDateIntentService, location fixes, geocoder
 * answers, clicks and touches. A position push carries an operateResult of the form
 * 0:longitude,latitude,time. Results that are malformed or never arrive make the screen fall back
 * to the server's car location query. Timers are advanced with idleFor on Robolectric's paused
 * main looper, and server answers are polled with waitFor.
 */
package cn.sh.changxing.ct.zna.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.sh.changxing.ct.zna.mobile.R;
import cn.sh.changxing.ct.zna.mobile.TspTestBase;
import cn.sh.changxing.ct.zna.mobile.bdmap.adapter.BdLbsManagerAdapter;
import cn.sh.changxing.ct.zna.mobile.dialog.comm.DialogLoading;
import cn.sh.changxing.ct.zna.mobile.logic.lbs.MarkerManagerLogic;
import cn.sh.changxing.ct.zna.mobile.logic.lbs.marker.UserMarkerType;
import cn.sh.changxing.ct.zna.mobile.message.service.MessageUpDateIntentService;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MyLocationConfiguration.LocationMode;
import com.baidu.mapapi.search.geocode.GeoCoder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.LockSupport;

/**
 * The map screen as MainActivity opens it for account "test", car 沪A12345 of the data file.
 */
public class LbsActivityTest extends TspTestBase {
	/**
	 * Set by open(String) for each test. map is the BaiduMap of the screen's map fragment, which
	 * the assertions read directly.
	 */
	private ActivityController<LbsActivity> controller;
	private LbsActivity activity;
	private BaiduMap map;

	/** Opens the map screen for 沪A12345 and waits for the server to take its position command. */
	private void open() {
		open("沪A12345");
		// Waits for the toast confirming the position command, then clears the toast log so later
		// toasted checks only see new toasts.
		waitFor("the position command", () -> toasted(R.string.lbs_get_cur_pos_cmd_success));
		ShadowToast.reset();
	}

	/** Logs in and opens the map screen for this car. */
	private void open(String carNumber) {
		Application app = RuntimeEnvironment.getApplication();
		logon("test");
		// The adapter and the marker logic are singletons that keep state across tests, so the
		// current location, the on-center flag and all markers are cleared before each screen is
		// opened.
		BdLbsManagerAdapter.getInstance().setCurrLocation(null);
		BdLbsManagerAdapter.getInstance().setIsCCPOnMapCenter(false);
		MarkerManagerLogic.getInstance().clear();

		controller = Robolectric.buildActivity(LbsActivity.class,
				new Intent(app, LbsActivity.class).putExtra("carNumber", carNumber)).setup();
		activity = controller.get();
		map = activity.getMapViewFragment().getBaiduMap();
	}

	/** The server's push of a position result, as the app's push service passes it on. */
	private void push(String operateResult) {
		// Only operateResult changes between calls; commandId, type and content are always the
		// same.
		Intent intent = new Intent(activity, MessageUpDateIntentService.class).putExtra("jsonData",
				"{\"msgContent\":{\"commandId\":\"1\",\"type\":\"0\",\"content\":\"0\",\"operateResult\":\""
						+ operateResult + "\"}}");
		// Handled directly, so no push service or server is involved.
		Robolectric.buildIntentService(MessageUpDateIntentService.class, intent).create().handleIntent();
	}

	private boolean toasted(int resId) {
		return ShadowToast.showedToast(activity.getString(resId));
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private int background(int id) {
		// Compares the drawable resource the background was inflated from, which tells the
		// selector resources apart.
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		// Idles after the click so any work the screen posted has run before the test checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void assertTarget(double lat, double lon) {
		MapStatus status = map.getMapStatus();
		// The map target is read as latitude then longitude, the reverse of the order in the push.
		assertEquals(lat, status.target.latitude, 1e-9);
		assertEquals(lon, status.target.longitude, 1e-9);
	}

	@Test
	public void pushedPositionShowsTimeAddressAndCarMarker() {
		open();
		Address address = new Address(Locale.CHINA);
		address.setAddressLine(0, "上海市黄浦区人民大道200号");
		// Makes the geocoder answer reverse lookups with this single address.
		shadowOf(GeoCoder.getGeocoder()).setFromLocation(List.of(address));

		// Longitude 121.47 comes first and latitude 31.23 second, so the target below is (31.23,
		// 121.47); the compact time part is shown with dashes and a colon after the date tip.
		push("0:121.47,31.23,20240301 0930");
		waitFor("the address", () -> text(R.id.tx_map_oper_address).equals("上海市黄浦区人民大道200号"));

		assertEquals(activity.getString(R.string.lbs_get_cur_pos_cur_date_tip) + " 2024-03-01 09:30",
				text(R.id.tx_map_oper_time));
		assertTrue(activity.findViewById(R.id.tx_map_oper_time).isShown());
		// Exactly one car marker is drawn for the pushed position.
		assertEquals(1, MarkerManagerLogic.getInstance().getCountOfTypeOfMarkers(UserMarkerType.MARKER_MY_CAR));
		assertTarget(31.23, 121.47);
	}

	@Test
	public void badPositionOrTimeoutFallsBackToTheCarLocationQuery() {
		open();
		String dataTime = activity.getString(R.string.lbs_get_cur_pos_cur_date_tip) + " 2024-03-01 09:30";
		TextView time = activity.findViewById(R.id.tx_map_oper_time);

		push("1"); // not a position: ignored, the wait goes on
		// Two one-minute idles bracket the position timeout: no toast after the first minute, the
		// timeout toast after the second, so the timeout lies between one and two minutes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		assertFalse(time.isShown());
		assertFalse(toasted(R.string.lbs_get_cur_pos_timeout));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		assertTrue(toasted(R.string.lbs_get_cur_pos_timeout));
		// After the timeout the screen queries the car location from the server, and the server's
		// data supplies both this time text and the target checked below.
		waitFor("the car location after the timeout", () -> time.getText().toString().equals(dataTime));
		// Exact equality works because the target is set straight from the server's numbers.
		waitFor("the car marker", () -> map.getMapStatus().target.latitude == 31.230416);
		assertTarget(31.230416, 121.473701);

		// A zero longitude, too few fields and a time of the wrong length each bring the error
		// toast and the same fallback query. The time text is cleared first so the wait only
		// passes once the query has filled it in again.
		for (String bad : new String[] { "0:0,31.2,20231231 2359", "0:1,2", "0:121.4,31.2,2023" }) {
			time.setText("");
			ShadowToast.reset();
			push(bad);
			waitFor("the car location after " + bad, () -> time.getText().toString().equals(dataTime));
			assertTrue(toasted(R.string.lbs_my_car_info_error));
		}
	}

	@Test
	public void leavingTheMapDropsThePositionTimeout() {
		open();
		// The screen is destroyed, then three minutes pass, more than the timeout found above; no
		// timeout toast may appear.
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
		assertFalse(toasted(R.string.lbs_get_cur_pos_timeout));
	}

	@Test
	public void failedCarLocationQueryClosesTheLoadingDialog() {
		open("沪Z00000"); // not a car of the account: the command and the location query both fail
		// Taken right after opening, while the failing command and the location query are still
		// outstanding.
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor("the failed location query", () -> toasted(R.string.lbs_my_car_info_error));
		assertFalse(loading.isShowing());
	}

	@Test
	public void slowAddressLookupTimesOutOnTheMainThread() throws InterruptedException {
		open();
		Address address = new Address(Locale.CHINA);
		address.setAddressLine(0, "上海市黄浦区人民大道200号");
		// subList is overridden to hold up the lookup for 6.5 s of real time, longer than the
		// screen's 5 s address timeout. parkNanos blocks whichever thread does the lookup.
		shadowOf(GeoCoder.getGeocoder()).setFromLocation(new ArrayList<Address>(List.of(address)) {
			public List<Address> subList(int from, int to) { // the look-up takes 6.5 s
				LockSupport.parkNanos(6_500_000_000L);
				return super.subList(from, to);
			}
		});
		push("0:121.47,31.23,20240301 0930");
		Thread.sleep(5500); // the 5 s address timeout passes while the main looper does not run
		// No marker yet: the timeout has run out in real time, but what follows from it only runs
		// when the main looper is idled.
		assertEquals(0, MarkerManagerLogic.getInstance().getCountOfTypeOfMarkers(UserMarkerType.MARKER_MY_CAR));
		// Once the looper is idled, the marker is drawn, and the address still appears after the
		// slow lookup finishes.
		waitFor("the car marker", () -> MarkerManagerLogic.getInstance()
				.getCountOfTypeOfMarkers(UserMarkerType.MARKER_MY_CAR) == 1);
		waitFor("the address", () -> text(R.id.tx_map_oper_address).equals("上海市黄浦区人民大道200号"));
	}

	@Test
	public void trafficButtonSwitchesTrafficOnAndOff() {
		open();
		click(R.id.txt_map_oper_switch_traffic_enabled_flag);
		// Each click flips traffic and switches the button's background between the on and off
		// selectors.
		assertTrue(map.isTrafficEnabled());
		assertEquals(R.drawable.selector_btn_lbs_map_road_traffic_info_on,
				background(R.id.txt_map_oper_switch_traffic_enabled_flag));
		click(R.id.txt_map_oper_switch_traffic_enabled_flag);
		assertFalse(map.isTrafficEnabled());
		assertEquals(R.drawable.selector_btn_lbs_map_road_traffic_info_off,
				background(R.id.txt_map_oper_switch_traffic_enabled_flag));
	}

	@Test
	public void updateButtonSendsAnotherPositionCommand() {
		open();
		push("0:121.47,31.23,20240301 0930");
		// the address lookup's answer closes the loading dialog
		waitFor("the car marker", () -> MarkerManagerLogic.getInstance()
				.getCountOfTypeOfMarkers(UserMarkerType.MARKER_MY_CAR) == 1);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		click(R.id.btn_update);
		// The update button shows a new DialogLoading and sends the position command again, which
		// the server confirms with the same toast.
		assertTrue(ShadowDialog.getLatestDialog() instanceof DialogLoading);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitFor("the second position command", () -> toasted(R.string.lbs_get_cur_pos_cmd_success));
	}

	@Test
	public void zoomButtonsStopAtTheMapLimits() {
		open();
		View zoomIn = activity.findViewById(R.id.btn_map_oper_zoom_in);
		View zoomOut = activity.findViewById(R.id.btn_map_oper_zoom_out);
		// At most 30 clicks, stopping as soon as the button disables itself; the zoom ends at 21
		// going in and 3 going out, with only the opposite button still enabled.
		for (int i = 0; i < 30 && zoomIn.isEnabled(); i++) {
			zoomIn.performClick();
		}
		assertEquals(21f, map.getMapStatus().zoom, 0f);
		assertFalse(zoomIn.isEnabled());
		assertTrue(zoomOut.isEnabled());
		for (int i = 0; i < 30 && zoomOut.isEnabled(); i++) {
			zoomOut.performClick();
		}
		assertEquals(3f, map.getMapStatus().zoom, 0f);
		assertFalse(zoomOut.isEnabled());
		assertTrue(zoomIn.isEnabled());
	}

	@Test
	public void displayPanelSwitches2d3dAndSatellite() {
		open();
		click(R.id.txt_map_oper_display_setting);
		assertTrue(activity.isMapDisplaySetUIVisible());
		assertTrue(activity.findViewById(R.id.layout_map_display_set_sub_window).isShown());

		click(R.id.imgbtn_display_mode_3d_map);
		// 3D keeps the normal map type and tilts the view to an overlook of -45. Satellite and 2D
		// set the overlook back to 0. Only the chosen mode's frame has the selected background.
		assertEquals(BaiduMap.MAP_TYPE_NORMAL, map.getMapType());
		assertEquals(-45f, map.getMapStatus().overlook, 0f);
		assertEquals(R.drawable.pic_lbs_display_mode_frame_selected_bg, background(R.id.img_display_mode_3d_map_frame));
		assertEquals(R.drawable.pic_lbs_display_mode_frame_bg, background(R.id.img_display_mode_2d_map_frame));

		click(R.id.imgbtn_display_mode_satellite_map);
		assertEquals(BaiduMap.MAP_TYPE_SATELLITE, map.getMapType());
		assertEquals(0f, map.getMapStatus().overlook, 0f);
		assertEquals(R.drawable.pic_lbs_display_mode_frame_selected_bg,
				background(R.id.img_display_mode_satellite_map_frame));
		assertEquals(R.drawable.pic_lbs_display_mode_frame_bg, background(R.id.img_display_mode_3d_map_frame));

		click(R.id.imgbtn_display_mode_2d_map);
		assertEquals(BaiduMap.MAP_TYPE_NORMAL, map.getMapType());
		assertEquals(0f, map.getMapStatus().overlook, 0f);
		assertEquals(R.drawable.pic_lbs_display_mode_frame_selected_bg, background(R.id.img_display_mode_2d_map_frame));
		assertEquals(R.drawable.pic_lbs_display_mode_frame_bg,
				background(R.id.img_display_mode_satellite_map_frame));

		click(R.id.imgbtn_lbs_map_display_set_ui_close);
		assertFalse(activity.isMapDisplaySetUIVisible());
		// Closing the panel takes its sub window out of the layout, so the lookup returns null.
		assertNull(activity.findViewById(R.id.layout_map_display_set_sub_window));
	}

	@Test
	public void locationFixShowsMyLocationAndButtonSwitchesModesOrReturnsAfterDrag() {
		open();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.2);
		fix.setLongitude(121.5);
		fix.setAccuracy(10);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		// The fix goes to the screen through the LocationManager shadow; the idle then runs the
		// map updates it posts.
		shadowOf((LocationManager) activity.getSystemService(LocationManager.class)).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(31.2, map.getLocationData().latitude, 1e-9);
		assertEquals(121.5, map.getLocationData().longitude, 1e-9);
		assertTarget(31.2, 121.5);
		// The first fix centres the map on it at zoom 5.
		assertEquals(5f, map.getMapStatus().zoom, 0f);
		BdLbsManagerAdapter adapter = BdLbsManagerAdapter.getInstance();
		assertEquals(R.drawable.selector_btn_lbs_map_north_up, background(R.id.btn_map_oper_my_location));

		click(R.id.btn_map_oper_my_location);
		// The button toggles between NORMAL and COMPASS. It sets the mode on both the adapter and
		// the map's location configuration, and switches its background between the north-up and
		// head-up selectors.
		assertEquals(LocationMode.COMPASS, adapter.getCurrLocationMode());
		assertEquals(LocationMode.COMPASS, map.getLocationConfigeration().locationMode);
		assertEquals(R.drawable.selector_btn_lbs_map_head_up, background(R.id.btn_map_oper_my_location));
		click(R.id.btn_map_oper_my_location);
		assertEquals(LocationMode.NORMAL, adapter.getCurrLocationMode());
		assertEquals(R.drawable.selector_btn_lbs_map_north_up, background(R.id.btn_map_oper_my_location));

		// a drag moves the map away from my location; the button then brings it back
		View mapView = activity.findViewById(R.id.bmapView);
		// A single ACTION_MOVE on the map view counts as a drag and switches the button to its
		// return selector.
		mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 10, 0));
		assertEquals(R.drawable.selector_btn_lbs_map_return_ccp, background(R.id.btn_map_oper_my_location));
		click(R.id.btn_map_oper_my_location);
		// Returning puts the current position back at the map centre and the button back to
		// north-up.
		assertTrue(adapter.isCCPOnMapCenter());
		assertEquals(R.drawable.selector_btn_lbs_map_north_up, background(R.id.btn_map_oper_my_location));
	}
}
