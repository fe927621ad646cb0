/*
 * Checks the path pushed command results take. ReceiveSocketMessageService, run as a real service,
 * receives pushes from the TspServer's push server and starts MessageUpDateIntentService with the
 * JSON. The test runs that intent by hand and reads the result from MainActivity's toast view. A
 * malformed push is fed straight to the intent service to check that it sends no broadcast.
 */
package cn.sh.changxing.ct.zna.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.sh.changxing.ct.zna.mobile.activity.MainActivity;
import cn.sh.changxing.ct.zna.mobile.message.service.MessageUpDateIntentService;
import cn.sh.changxing.ct.zna.mobile.message.service.ReceiveSocketMessageService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

public class PushTest extends TspTestBase {

	/** Runs the next MessageUpDateIntentService intent the channel started and returns the toast text. */
	private static String nextPushShown(MainActivity main) {
		Application app = RuntimeEnvironment.getApplication();
		Intent[] update = new Intent[1];
		waitFor("a pushed message", () -> {
			// Drains the started-service queue until the first MessageUpDateIntentService intent;
			// any other service intent met first is dropped. The one-element array carries the
			// result out, because a lambda can only capture effectively final locals.
			for (Intent i; update[0] == null && (i = shadowOf(app).getNextStartedService()) != null; ) {
				if (i.getComponent().getClassName().equals(MessageUpDateIntentService.class.getName())) {
					update[0] = i;
				}
			}
			return update[0] != null;
		});
		// Robolectric does not run a started intent service by itself, so the intent is handled
		// here; the main looper is then idled so that what the service posts to the main thread
		// reaches the screen.
		Robolectric.buildIntentService(MessageUpDateIntentService.class, update[0]).create().handleIntent();
		shadowOf(Looper.getMainLooper()).idle();
		View toast = main.findViewById(R.id.view_layout_toast);
		assertEquals(View.VISIBLE, toast.getVisibility());
		return ((TextView) toast.findViewById(R.id.tv_text)).getText().toString();
	}

	@Test
	public void commandResultsArePushedToMain() {
		String token = logon("test");
		MainActivity main = openMain();
		ServiceController<ReceiveSocketMessageService> channel =
				Robolectric.buildService(ReceiveSocketMessageService.class).create().startCommand(0, 1);
		try {
			main.findViewById(R.id.btn_main_car_light_open).performClick();
			String sent = main.getString(R.string.main_car_opt_send_sucess);
			waitFor("the command id", () -> sent.equals(ShadowToast.getTextOfLatestToast()));
			// The expected text is the command's name string followed by the result string, with
			// nothing between them.
			assertEquals(main.getString(R.string.main_car_opt_light_open) + main.getString(R.string.main_car_opt_success),
					nextPushShown(main));

			// a result of another command on the account shows as well
			server.getPushServer().push(token,
					"{\"msgContent\":{\"commandId\":\"999\",\"type\":\"1\",\"content\":\"2\",\"operateResult\":\"2\"}}");
			assertEquals(main.getString(R.string.main_car_opt_lock_close) + main.getString(R.string.main_car_opt_fail),
					nextPushShown(main));
		} finally {
			channel.destroy();
		}
	}

	@Test
	public void malformedPushSendsNoBroadcast() {
		Intent update = new Intent(RuntimeEnvironment.getApplication(), MessageUpDateIntentService.class)
				.putExtra("jsonData", "{\"msgContent\":{\"commandId\":");
		Robolectric.buildIntentService(MessageUpDateIntentService.class, update).create().handleIntent();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
	}
}
