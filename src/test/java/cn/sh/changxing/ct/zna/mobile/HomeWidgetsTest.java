/*
 * Robolectric tests for home-screen widgets, each built directly on a plain activity rather than
 * on the full screen. Two tests check that a press left open, whether by a cancel or by a closed
 * screen, does not stop another button from accepting a touch. The other two check the debug
 * dialog's log list and that showing the countdown twice still ticks once per second.
 */
package cn.sh.changxing.ct.zna.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import cn.sh.changxing.ct.zna.mobile.button.comm.IrregularButton;
import cn.sh.changxing.ct.zna.mobile.dialog.comm.DialogDebugInfo;
import cn.sh.changxing.ct.zna.mobile.view.main.TimeWaitingLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The home screen's command buttons, its debug log dialog and the countdown overlay. */
@RunWith(RobolectricTestRunner.class)
public class HomeWidgetsTest {
	/**
	 * A fresh plain activity for each test method, since JUnit creates a new instance for every
	 * test.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/** A command button, as the home screen sets them up: it stays pressed until the car answers. */
	private static IrregularButton commandButton(Activity activity) {
		IrregularButton button = new IrregularButton(activity);
		button.setPressMode(false);
		// The checker accepts every point, so each touch lands inside the button whatever its
		// shape or size.
		button.setTouchChecker(new IrregularButton.TouchChecker() {
			public void recycle() {
			}

			public boolean isInTouchArea(int x, int y, int width, int height) {
				return true;
			}

			public void setBmpSize(int size) {
			}
		});
		return button;
	}

	private static boolean touch(IrregularButton button, int action) {
		// Uses downTime and eventTime 0, point (1, 1) and no meta state; the result is whether the
		// button accepted the event.
		return button.onTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
	}

	@Test
	public void cancelledPressLeavesTheOtherButtonsWorking() {
		IrregularButton first = commandButton(activity);
		IrregularButton second = commandButton(activity);
		assertTrue(touch(first, MotionEvent.ACTION_DOWN));
		touch(first, MotionEvent.ACTION_CANCEL);
		assertFalse(first.isPressed());
		assertTrue(touch(second, MotionEvent.ACTION_DOWN));
		touch(second, MotionEvent.ACTION_CANCEL);
	}

	@Test
	public void pressedButtonOfAClosedScreenLeavesTheNextScreenWorking() {
		ActivityController<Activity> closed = Robolectric.buildActivity(Activity.class).setup();
		IrregularButton sent = commandButton(closed.get());
		closed.get().setContentView(sent);
		touch(sent, MotionEvent.ACTION_DOWN);
		touch(sent, MotionEvent.ACTION_UP);
		// The screen is destroyed while its button, after a down and an up with press mode off, is
		// still held pressed; the next screen's button must still take a down.
		closed.pause().stop().destroy();

		IrregularButton next = commandButton(activity);
		assertTrue(touch(next, MotionEvent.ACTION_DOWN));
		touch(next, MotionEvent.ACTION_CANCEL);
	}

	@Test
	public void debugDialogBuiltWithAMessageIdTakesLogs() {
		DialogDebugInfo dialog = new DialogDebugInfo(activity, 0);
		dialog.addLog("log");
		ListView logs = (ListView) dialog.findViewById(R.id.lv_log);
		// The count is read from the list's adapter, so it checks what the dialog stores rather
		// than what is drawn.
		assertEquals(1, logs.getAdapter().getCount());
		dialog.cleanLog();
		assertEquals(0, logs.getAdapter().getCount());
	}

	@Test
	public void countdownShownTwiceTicksOncePerSecond() {
		TimeWaitingLayout waiting = new TimeWaitingLayout(activity);
		TextView time = new TextView(activity);
		time.setId(R.id.tv_time);
		waiting.addView(time);
		activity.setContentView(waiting);
		waiting.setWaitTime(5, null);
		waiting.show();
		waiting.show();
		// Two one-second idles starting from 5 must leave 3, meaning one decrement per second
		// despite the two show() calls.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("3", time.getText().toString());
	}
}
