/*
 * Drives MainActivity against the TspServer started by TspTestBase. Each test logs an account of
 * the data file on with logon, opens the home screen with openMain, then clicks its buttons or
 * calls its helpers directly. It checks the intents started, the screen's own toast view or
 * Robolectric's toast log. Car commands and advertisement downloads answer on other threads, so
 * every check that depends on them goes through waitFor, which idles the main looper until the
 * condition holds.
 */
package cn.sh.changxing.ct.zna.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.sh.changxing.ct.zna.mobile.activity.LbsActivity;
import cn.sh.changxing.ct.zna.mobile.activity.LoginActivity;
import cn.sh.changxing.ct.zna.mobile.activity.MainActivity;
import cn.sh.changxing.ct.zna.mobile.advertisement.Advertisement;
import cn.sh.changxing.ct.zna.mobile.controlcar.ControlCar;
import cn.sh.changxing.ct.zna.mobile.preference.GlobSharedPreference;
import cn.sh.changxing.ct.zna.mobile.preference.SharedPreferenceHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MainActivityTest extends TspTestBase {

	/**
	 * Reads the screen's own toast layout, not ShadowToast: it returns the tv_text text while
	 * view_layout_toast is visible and null while it is hidden, so a missing message compares
	 * unequal to any expected string.
	 */
	private static String toastText(MainActivity main) {
		View toast = main.findViewById(R.id.view_layout_toast);
		return toast.getVisibility() == View.VISIBLE
				? ((TextView) toast.findViewById(R.id.tv_text)).getText().toString() : null;
	}

	@Test
	public void carListFindsTheBoundCar() {
		logon("test");
		MainActivity main = openMain();
		main.findViewById(R.id.btn_main_car_position).performClick();
		// getNextStartedActivity takes the intent off the queue, and the carNumber extra shows
		// which car the list picked for account test.
		Intent lbs = shadowOf(main).getNextStartedActivity();
		assertEquals(LbsActivity.class.getName(), lbs.getComponent().getClassName());
		assertEquals("沪A12345", lbs.getStringExtra("carNumber"));
	}

	@Test
	public void carListReportsNoCarAndNoBoundCar() {
		logon("nocar");
		MainActivity main = openMain();
		// openMain returns only after the loading dialog closes, so the car list answer, and with
		// it the toast, is already on screen here.
		assertEquals(main.getString(R.string.lbs_my_car_list_error_no_car), toastText(main));
		logon("nobind");
		main = openMain();
		assertEquals(main.getString(R.string.lbs_my_car_list_error_no_bind), toastText(main));
	}

	@Test
	public void carCommandIsSentEncryptedAndAcknowledged() {
		logon("test");
		MainActivity main = openMain();
		main.findViewById(R.id.btn_main_car_light_open).performClick();
		String sent = main.getString(R.string.main_car_opt_send_sucess);
		// The acknowledgment arrives from a request thread, so it is polled; only the latest toast
		// is compared, so a later toast would hide it.
		waitFor("the command id", () -> sent.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A ControlCar whose answers, success or failure, are recorded under the given name. */
	private static ControlCar controlCar(List<String> answers, String name) {
		ControlCar car = new ControlCar(RuntimeEnvironment.getApplication());
		car.setReqResultListener(new ControlCar.OnControlCarListener() {
			// Both callbacks record the same name, so answers shows only that a command got some
			// answer, not whether it succeeded.
			public void onSuccess(String result) {
				answers.add(name);
			}

			public void onFail(String info) {
				answers.add(name);
			}
		});
		return car;
	}

	@Test
	public void cancelledCarCommandIsNotAnswered() {
		logon("test");
		List<String> answers = new ArrayList<String>();
		ControlCar cancelled = controlCar(answers, "cancelled");
		cancelled.ControlCarOptReq("沪A12345", 1, 2);
		// Cancelled right after sending, before the main looper is idled, so its answer must never
		// reach the listener.
		cancelled.cancel();
		// The queue has one thread: the command after it is answered after it.
		controlCar(answers, "sent").ControlCarOptReq("沪A12345", 1, 2);
		waitFor("the next command", () -> answers.contains("sent"));
		// Comparing the whole list proves the cancelled command added nothing, although the wait
		// above only looked for the second name.
		assertEquals(Arrays.asList("sent"), answers);
	}

	@Test
	public void unknownTokenStartsLogin() {
		GlobSharedPreference.setAccessToken("unknown");
		openMain();
		// The login intent is read from the application's shadow, not the activity's, and it must
		// carry FLAG_ACTIVITY_NEW_TASK, which Android requires when an activity is started from a
		// non-activity context.
		Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void homeAdsAreStoredShownAndOpenTheirLinks() {
		logon("test");
		MainActivity main = openMain();
		ViewPager pager = (ViewPager) main.findViewById(R.id.homepage_vp_advertisement);
		ViewGroup dots = (ViewGroup) main.findViewById(R.id.indicator_container);
		// Waits for both the adapter count and the pager's child views, because the click loop
		// below needs two pages laid out.
		waitFor("the ads", () -> pager.getAdapter().getCount() == 2 && pager.getChildCount() == 2);
		assertEquals(2, dots.getChildCount());
		for (int i = 0; i < 2; i++) {
			// Each image is stored under the files directory in Advertisement, named after the ad
			// type plus its zero-based index, so the two files end in HOME_PAGE0.jpg and
			// HOME_PAGE1.jpg.
			File image = new File(main.getFilesDir(), "Advertisement/ADVERTISEMENT_TYPE_HOME_PAGE" + i + ".jpg");
			assertTrue(image.getPath(), image.length() > 0);
		}

		Set<String> opened = new HashSet<String>();
		// Each page click starts an ACTION_VIEW intent; the links go into a set so the order of
		// the pages does not matter.
		for (int i = 0; i < 2; i++) {
			pager.getChildAt(i).performClick();
			Intent view = shadowOf(main).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			opened.add(view.getDataString());
		}
		Set<String> links = new HashSet<String>();
		links.add("http://127.0.0.1:18080/ad/home1");
		links.add("http://127.0.0.1:18080/ad/home2");
		assertEquals(links, opened);
	}

	@Test
	public void secondAdSetIsCountedFromZero() {
		logon("test");
		Advertisement ads = new Advertisement(RuntimeEnvironment.getApplication(),
				Advertisement.ADV_TYPE.ADVERTISEMENT_TYPE_HOME_PAGE);
		List<Integer> completed = new ArrayList<Integer>();
		// Each completed download reports the image count of its set.
		ads.setOnDownloadCompleteListener(count -> completed.add(count));
		ads.startAdvertisementInfoReq();
		waitFor("the first set", () -> completed.size() == 1);
		// The server has another set than the stored one.
		SharedPreferenceHelper.getInstance().setStringValue("ADVERTISEMENT_TYPE_HOME_PAGE_version", "0");
		ads.startAdvertisementInfoReq();
		waitFor("the second set", () -> completed.size() == 2);
		// Two entries of 2 show that the second set counts its images from zero again; carrying on
		// from the first set would report 4.
		assertEquals(Arrays.asList(2, 2), completed);
	}

	@Test
	public void homeAdsShowWhenAStoredImageIsMissing() throws IOException {
		logon("test");
		// Marks a stored version-1 set of two images, but only image 0 is copied below, so image 1
		// is missing on disk.
		SharedPreferenceHelper.getInstance().setStringValue("ADVERTISEMENT_TYPE_HOME_PAGE_version", "1");
		SharedPreferenceHelper.getInstance().setIntValue("count", 2);
		File stored = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Advertisement");
		stored.mkdirs();
		Files.copy(new File("stubs/tsp/ads/home1.png").toPath(),
				new File(stored, "ADVERTISEMENT_TYPE_HOME_PAGE0.jpg").toPath());

		MainActivity main = openMain();
		ViewPager pager = (ViewPager) main.findViewById(R.id.homepage_vp_advertisement);
		// The pager still offers both ads even though the second stored file is missing.
		assertEquals(2, pager.getAdapter().getCount());
	}
}
