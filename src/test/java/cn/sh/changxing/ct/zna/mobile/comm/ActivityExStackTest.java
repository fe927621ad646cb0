/*
 * Drives the pushed-fragment stack of ActivityEx through StackActivity. Its push helper puts a new
 * StateFragment in the container under a tag, and its top helper reads what the container shows
 * now, so the asserts compare instances with assertSame. Through StateFragment a test can see what
 * state a fragment was recreated with and whether it kept the back key. Each test sets the
 * activity up fully through start before it pushes anything.
 */
package cn.sh.changxing.ct.zna.mobile.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The pushed-fragment stack of ActivityEx, through a bare activity whose container is its content
 * view.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityExStackTest {
	private static final int CONTAINER = android.R.id.content;

	public static class StackActivity extends ActivityEx {
		StateFragment push(String tag) {
			StateFragment fragment = new StateFragment();
			showPushFragment(CONTAINER, fragment, tag, false, false);
			return fragment;
		}

		Fragment top() {
			return getFragmentManager().findFragmentById(CONTAINER);
		}
	}

	/** Saves value in its state and keeps what it was created again with; may keep the back key. */
	public static class StateFragment extends BackHandledFragment {
		boolean keepBack;
		String value;
		String restored;

		@Override
		public void onCreate(Bundle state) {
			super.onCreate(state);
			// Null on a first creation. When the stack brings the fragment back with saved state,
			// this holds the value saved at that moment, which differs from the live field once a
			// test has changed it.
			restored = state == null ? null : state.getString("value");
		}

		@Override
		public void onSaveInstanceState(Bundle out) {
			super.onSaveInstanceState(out);
			out.putString("value", value);
		}

		@Override
		public boolean onBackPressed() {
			return keepBack;
		}
	}

	private static StackActivity start() {
		return Robolectric.buildActivity(StackActivity.class).setup().get();
	}

	@Test
	public void backKeyKeptByTheTopFragmentOrClosingItWithoutFinishing() {
		StackActivity activity = start();
		// With this setting, the test asserts below that closing the only fragment leaves the
		// activity running.
		activity.setIsFinishOnFragmentsNone(false);
		StateFragment fragment = activity.push("a");
		fragment.keepBack = true;

		// With keepBack true, the fragment's onBackPressed returns true, so the key stops there
		// and the fragment stays on top.
		activity.onBackPressed();
		assertSame(fragment, activity.top());

		fragment.keepBack = false;
		activity.onBackPressed();
		assertNull(activity.top());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void pushedFragmentComesBackWithItsState() {
		StackActivity activity = start();
		StateFragment a = activity.push("a");
		a.value = "a1";
		activity.push("b");
		// Pushing b takes a out of the container, but a is kept so that it can come back later.
		assertFalse(a.isAdded());

		activity.onBackPressed();
		assertSame(a, activity.top());
		assertEquals("a1", a.restored);

		a.value = "a2";
		StateFragment b = activity.push("b");
		b.value = "b1";
		// An unknown tag returns false and leaves b showing.
		assertFalse(activity.showExistentFragmentByTag("c"));
		assertSame(b, activity.top());
		assertTrue(activity.showExistentFragmentByTag("a"));
		assertSame(a, activity.top());
		// The value a2 shows that a's state was saved again when b was pushed, rather than the
		// first saved copy being reused.
		assertEquals("a2", a.restored);

		// Back from a returns to b, so showing a by its tag put it above b instead of dropping b.
		activity.onBackPressed();
		assertSame(b, activity.top());
		assertEquals("b1", b.restored);
		assertFalse(activity.isFinishing());
	}
}
