/*
 * Robolectric login tests that use the test server and the helpers inherited from TspTestBase. One
 * test walks through the failure messages in order and ends with the server stopped; the other
 * logs in successfully and checks the saved account and the start of the main screen.
 */
package cn.sh.changxing.ct.zna.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.sh.changxing.ct.zna.mobile.activity.LoginActivity;
import cn.sh.changxing.ct.zna.mobile.activity.MainActivity;
import cn.sh.changxing.ct.zna.mobile.preference.GlobSharedPreference;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends TspTestBase {
	private LoginActivity activity;

	@Before
	public void openLogin() {
		activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/** Logs on through the screen and returns the toast text once the toast shows. */
	private String toastAfterLogon(String name, String password) {
		View toast = activity.findViewById(R.id.view_layout_toast);
		// Hiding the toast first makes waitFor wait for this attempt's toast, rather than passing
		// at once on a toast left visible by the previous attempt.
		toast.setVisibility(View.INVISIBLE);
		typeAndClickLogon(activity, name, password);
		waitFor("the login toast", () -> toast.getVisibility() == View.VISIBLE);
		return ((TextView) toast.findViewById(R.id.tv_text)).getText().toString();
	}

	@Test
	public void failuresShowOnTheToast() {
		assertEquals(activity.getString(R.string.login_register_user_name_msg_empty), toastAfterLogon("  ", "123456"));
		assertEquals(activity.getString(R.string.login_password_edittext_hint), toastAfterLogon("test", " "));
		// the server's "用户名或密码错误。" without its final 。
		assertEquals("用户名或密码错误", toastAfterLogon("test", "654321"));
		// Stopping the server comes last, because every later logon in this test would then fail
		// for that reason.
		server.stop();
		assertEquals(activity.getString(R.string.login_login_fail), toastAfterLogon("test", "123456"));
		// After all four failures nothing has been stored and no other screen has been started.
		assertNull(GlobSharedPreference.getAccessToken());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void successSavesTheAccountAndOpensMain() {
		typeAndClickLogon(activity, "test", "123456");
		// The login activity finishing is the sign that login completed and the next screen was
		// launched.
		waitFor("login", activity::isFinishing);

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("test", GlobSharedPreference.getUserName());
		assertNotNull(GlobSharedPreference.getAccessToken());
		assertTrue(GlobSharedPreference.getIsLogin());
		assertEquals("123456", GlobSharedPreference.getPasswd());
	}
}
