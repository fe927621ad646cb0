/*
 * Robolectric check that the app boots with its own application class and that the login activity
 * shows its account field, its password field and its logon button.
 */
package cn.sh.changxing.ct.zna.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;

import cn.sh.changxing.ct.zna.mobile.activity.LoginActivity;
import cn.sh.changxing.ct.zna.mobile.application.MobileApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AppStartTest extends TspTestBase {

	@Test
	public void appStartsOnTheLoginScreen() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof MobileApplication);
		// setup() drives the activity through create, start and resume, so its views exist and are
		// attached.
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

		EditText account = activity.findViewById(R.id.et_login_account_logon_account);
		EditText password = activity.findViewById(R.id.et_login_account_logon_password);
		Button logon = activity.findViewById(R.id.btn_login_account_logon);
		assertTrue(account.isShown() && password.isShown() && logon.isShown());
		// The label is compared with the string resource rather than with literal text, so the
		// test keeps passing when the translation changes.
		assertEquals(activity.getString(R.string.login_account_logon), logon.getText().toString());
	}
}
