/*
 * Checks how LoginActivity, MainActivity and LbsActivity handle their fragment containers and the
 * back key. The home screen is built from the exact intent the login screen starts after a logon
 * typed into its fields, so it sees the login state that logon stored. The map screen is built
 * from an intent that carries only the car number. Back presses are called directly, and the
 * results are read from the fragment containers and isFinishing.
 */
package cn.sh.changxing.ct.zna.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;

import cn.sh.changxing.ct.zna.mobile.R;
import cn.sh.changxing.ct.zna.mobile.TspTestBase;
import cn.sh.changxing.ct.zna.mobile.bdmap.adapter.BdLbsManagerAdapter;
import cn.sh.changxing.ct.zna.mobile.fragment.login.LoginFragment;
import cn.sh.changxing.ct.zna.mobile.fragment.main.AdvertisementFragment;
import cn.sh.changxing.ct.zna.mobile.preference.GlobSharedPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * How the login, home and map screens use ActivityEx: pushed fragments, replaced fragments and the
 * back key.
 */
public class ScreensBaseTest extends TspTestBase {

	/**
	 * Returns the fragment now attached to that container, or null once it has been removed.
	 */
	private static Fragment fragmentIn(Activity activity, int containerId) {
		return activity.getFragmentManager().findFragmentById(containerId);
	}

	/** Logs on as "test" on the login screen; returns the intent it starts the home screen with. */
	private Intent logon() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		typeAndClickLogon(login, "test", "123456");
		// Peeks first so the intent stays queued until getNextStartedActivity takes it.
		waitFor("the home screen started", () -> shadowOf(login).peekNextStartedActivity() != null);
		return shadowOf(login).getNextStartedActivity();
	}

	private MainActivity home() {
		return Robolectric.buildActivity(MainActivity.class, logon()).setup().get();
	}

	@Test
	public void loginScreenClosesWithItsFragmentOnBack() {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertTrue(fragmentIn(activity, R.id.login_full_container) instanceof LoginFragment);

		// One back press both removes the login fragment and finishes the activity.
		activity.onBackPressed();
		assertNull(fragmentIn(activity, R.id.login_full_container));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void mapScreenBackClosesTheDisplayPanelFirst() {
		// Only the logon's stored state is needed here; the intent it returns is dropped.
		logon();
		Intent intent = new Intent().putExtra("carNumber", "沪A12345");
		LbsActivity activity = Robolectric.buildActivity(LbsActivity.class, intent).setup().get();
		activity.findViewById(R.id.txt_map_oper_display_setting).performClick();
		assertTrue(activity.isMapDisplaySetUIVisible());
		assertTrue(fragmentIn(activity, R.id.map_display_set_ui_container).isAdded());

		// The first back press only closes the display panel and removes its fragment. The second,
		// with no panel left, finishes the screen.
		activity.onBackPressed();
		assertFalse(activity.isMapDisplaySetUIVisible());
		assertNull(fragmentIn(activity, R.id.map_display_set_ui_container));
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void homeScreenShowsTheAdvertisementInItsContainer() {
		MainActivity activity = home();
		Fragment ad = fragmentIn(activity, R.id.main_advertisement_container);
		assertTrue(ad instanceof AdvertisementFragment);
		// The fragment's view must be a direct child of the container.
		assertSame(activity.findViewById(R.id.main_advertisement_container), ad.getView().getParent());
	}

	@Test
	public void quitGoesBackToLoginLoggedOut() {
		MainActivity activity = home();
		assertTrue(GlobSharedPreference.getIsLogin());

		// Quit starts LoginActivity, finishes the home screen and clears the stored login flag.
		activity.findViewById(R.id.btn_main_quit).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(activity.isFinishing());
		assertFalse(GlobSharedPreference.getIsLogin());
	}

	@Test
	public void homeScreenLeavesOnTheBackPressThatFollowsThePrompt() throws InterruptedException {
		MainActivity activity = home();
		String prompt = activity.getString(R.string.main_back_prompt);
		activity.onBackPressed();
		// 300 ms of looper time lets the prompt toast be shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertTrue(ShadowToast.showedToast(prompt));
		assertFalse(activity.isFinishing());

		// The user reads the prompt (real time: the screen reads the system clock), then presses.
		Thread.sleep(500);
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// The count of one shows the second press left without showing another prompt.
		assertEquals("no prompt after leaving", 1, ShadowToast.shownToastCount());
	}

	@Test
	public void mapScreenLayersAreDisposedWithIt() {
		// Calls TspTestBase's logon(String), which logs on through AccountLogin rather than
		// through the login screen.
		logon("test");
		Intent intent = new Intent().putExtra("carNumber", "沪A12345");
		ActivityController<LbsActivity> map = Robolectric.buildActivity(LbsActivity.class, intent).setup();
		View myLocation = map.get().findViewById(R.id.btn_map_oper_my_location);
		Drawable shown = myLocation.getBackground();
		map.pause().stop().destroy();

		BdLbsManagerAdapter adapter = BdLbsManagerAdapter.getInstance();
		// The adapter flag is flipped after the screen is destroyed. The button still has the very
		// same Drawable object afterwards, which shows the closed screen did not react to the
		// change.
		adapter.setIsCCPOnMapCenter(!adapter.isCCPOnMapCenter());
		assertSame("the closed screen's layer is no longer told", shown, myLocation.getBackground());
	}
}
