/*
 * Sets up and tears down each Robolectric test. Before each test it clears the app's static
 * request queues and starts a TspServer at the url_tsp_local address, loaded from the JSON data
 * file. After each test it closes every MainActivity it opened, clears the queues again and stops
 * the server. Subclasses call logon first, which stores the access token the screens read, then
 * openMain or build activities themselves, and use waitFor to poll for answers from other threads.
 */
package cn.sh.changxing.ct.zna.mobile;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import cn.sh.changxing.ct.zna.mobile.activity.LoginActivity;
import cn.sh.changxing.ct.zna.mobile.activity.MainActivity;
import cn.sh.changxing.ct.zna.mobile.login.AccountLogin;
import cn.sh.changxing.ct.zna.mobile.login.entity.AccountLoginResBodyEntity;
import cn.sh.changxing.ct.zna.mobile.preference.GlobSharedPreference;
import cn.sh.changxing.module.http.RequestQueueFactory;
import cn.sh.changxing.stub.tsp.TspServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the TSP server stand-in at url_tsp_local for each test, as the app's start does, with fresh
 * request queues; logs on through AccountLogin and opens MainActivity as the login screen leaves it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TspTestBase {
	/**
	 * Protected so that tests can push messages through its push server.
	 */
	protected TspServer server;
	/**
	 * Every controller openMain builds, kept so stopServer can pause, stop and destroy each one in
	 * that lifecycle order.
	 */
	private final List<ActivityController<MainActivity>> mains = new ArrayList<ActivityController<MainActivity>>();

	@Before
	public void startServer() throws Exception {
		// Cleared before the server starts, so no request left over from an earlier test is still
		// held in a queue.
		freshRequestQueues();
		server = new TspServer(RuntimeEnvironment.getApplication().getString(R.string.url_tsp_local),
				new File("stubs/tsp/tsp-data.json"));
		server.start();
	}

	@After
	public void stopServer() {
		// Activities are closed first, while the queues and the server are still running.
		for (ActivityController<MainActivity> main : mains) {
			main.pause().stop().destroy();
		}
		freshRequestQueues();
		server.stop();
	}

	/**
	 * The queues are static; Volley finishes a request (and releases later ones for the same URL)
	 * only when its answer is delivered on the main looper, which Robolectric empties between tests.
	 */
	private static void freshRequestQueues() {
		RequestQueueFactory factory = RequestQueueFactory.getInstance(RuntimeEnvironment.getApplication());
		for (RequestQueueFactory.RequestQueueType type : RequestQueueFactory.RequestQueueType.values()) {
			factory.stopRuquestQueue(type);
		}
	}

	/** Logs the account on (password 123456) and stores its access token as the login screen does. */
	protected String logon(String name) {
		// A one-element array lets the listener set the result. A failure stores a text starting
		// with "failed: ", so waitFor ends either way and the caller gets that text back as the
		// token.
		String[] token = new String[1];
		AccountLogin login = new AccountLogin(RuntimeEnvironment.getApplication());
		login.setReqResultListener(new AccountLogin.OnAccountLoginListener() {
			public void onSuccess(AccountLoginResBodyEntity body) {
				token[0] = body.getAccessToken();
			}

			public void onFail(String result) {
				token[0] = "failed: " + result;
			}
		});
		login.startAccountLogin(name, "123456");
		waitFor("logon", () -> token[0] != null);
		GlobSharedPreference.setAccessToken(token[0]);
		return token[0];
	}

	/** Types the account and password on the login screen and presses its logon button. */
	protected static void typeAndClickLogon(LoginActivity login, String name, String password) {
		((EditText) login.findViewById(R.id.et_login_account_logon_account)).setText(name);
		((EditText) login.findViewById(R.id.et_login_account_logon_password)).setText(password);
		login.findViewById(R.id.btn_login_account_logon).performClick();
	}

	/** Opens MainActivity and waits until its car list request is answered (loading dialog closed). */
	protected MainActivity openMain() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		mains.add(main);
		// Taken right after setup, before anything else can show a newer dialog; openMain assumes
		// setup shows the loading dialog.
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor("the car list", () -> !loading.isShowing());
		return main.get();
	}

	/** Idles the main looper until the condition holds: answers arrive on other threads. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		// Gives up after 15 s of wall-clock time. Each round idles the main looper first, so
		// callbacks already posted run before the condition is checked. It then sleeps 20 ms so
		// the other threads can go on.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as a test failure.
				throw new AssertionError(e);
			}
		}
	}
}
