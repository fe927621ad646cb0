/*
 * Subclass screens are shown either by plain replacement or through the pushed stack held in
 * mFragmentsManager. Pushing, closing and bringing an entry to the front each save or restore the
 * state of the fragment that leaves or returns, update the stack, and then commit one transaction
 * that runs at once. The stack and the container must change together, because
 * closePopFragmentOnTop and onBackPressed rely on the stack to know what is on screen. The back
 * key closes pushed entries first and falls back to the default behaviour only when the stack is
 * empty.
 */
package cn.sh.changxing.ct.zna.mobile.comm;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Base activity. Besides plain fragment replacement it keeps a stack of pushed fragments: only the
 * top one is in its container; the ones below are removed, their state kept in
 * FragmentExData.savedState, and added again when they come back on top.
 */
public class ActivityEx extends Activity {
	/**
	 * Taken from the runtime class, so each subclass logs under its own name.
	 */
	protected final String LOG_TAG = this.getClass().getSimpleName();
	protected static final boolean isLog = true;

	/**
	 * Exposed through getFragmentsManager only as IFragmentsManager.
	 */
	private final FragmentsManager mFragmentsManager = new FragmentsManager();
	/**
	 * Read only when closing the top leaves the stack empty.
	 */
	private boolean mIsFinishOnFragmentsNone = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isLog) {
			Log.i(LOG_TAG, "onCreate()");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isLog) {
			Log.i(LOG_TAG, "onDestroy()");
		}
	}

	/**
	 * setIsFinishOnFragmentsNone,描述：<br>
	 * 最后一个压栈的Fragment关闭时是否结束Activity（默认true）
	 * 
	 * @param isFinish
	 */
	public void setIsFinishOnFragmentsNone(boolean isFinish) {
		mIsFinishOnFragmentsNone = isFinish;
	}

	public IFragmentsManager getFragmentsManager() {
		return mFragmentsManager;
	}

	public void replaceFragment(int containerId, Fragment fragment) {
		replaceFragment(containerId, fragment, false);
	}

	/**
	 * replaceFragment,描述：<br>
	 * 用fragment替换容器中的Fragment（不进入压栈管理）
	 * 
	 * @param containerId
	 * @param fragment
	 * @param addToBackStack
	 */
	public void replaceFragment(int containerId, Fragment fragment, boolean addToBackStack) {
		// The pushed stack is not touched here. A replace into a container used by pushed
		// fragments changes the screen without changing the stack.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(containerId, fragment);
		if (addToBackStack) {
			ft.addToBackStack(null);
		}
		commit(ft);
	}

	/**
	 * detachFragment,描述：<br>
	 * 将fragment从其容器中移除
	 * 
	 * @param fragment
	 * @param addToBackStack
	 */
	public void detachFragment(Fragment fragment, boolean addToBackStack) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.remove(fragment);
		if (addToBackStack) {
			ft.addToBackStack(null);
		}
		commit(ft);
	}

	/**
	 * showPushFragment,描述：<br>
	 * 显示fragment并压栈，原栈顶的Fragment保存状态后移除
	 * 
	 * @param containerId
	 * @param fragment
	 * @param tag
	 * @param deleteSameInStack 先删除栈中标签相同的项
	 * @param isFinishActivityOnCloseFragment 关闭该Fragment时结束Activity
	 */
	protected void showPushFragment(int containerId, FragmentEx fragment, String tag,
			boolean deleteSameInStack, boolean isFinishActivityOnCloseFragment) {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// The top is read before the tag removal, so it still names the fragment that is in the
		// container.
		FragmentExData top = mFragmentsManager.peekFragment();
		if (deleteSameInStack) {
			// Each call removes one entry, the one nearest the top, so the loop repeats until no
			// entry has this tag.
			while (mFragmentsManager.removeFragmentByTag(tag)) {
			}
		}
		if (top != null) {
			// The old top is paused only if it is still in the stack.
			if (top == mFragmentsManager.peekFragment()) {
				top.savedState = fm.saveFragmentInstanceState(top.fragment);
			}
			// The old top is removed from the container even when the tag removal dropped it from
			// the stack, because it is still on screen.
			ft.remove(top.fragment);
		}
		// The stack entry is pushed before the transaction, so the new fragment is already the top
		// when commit runs it.
		mFragmentsManager.pushFragment(fragment, tag, containerId,
				isFinishActivityOnCloseFragment);
		ft.replace(containerId, fragment, tag);
		commit(ft);
	}

	/**
	 * clearAndShowPushFragment,描述：<br>
	 * 清空压栈的Fragment后显示fragment
	 */
	public void clearAndShowPushFragment(int containerId, FragmentEx fragment, String tag) {
		// The new fragment is pushed with isFinishActivityOnCloseFragment false. Closing it still
		// empties the stack, so mIsFinishOnFragmentsNone decides whether the activity finishes.
		deleteAllPushedFragment();
		showPushFragment(containerId, fragment, tag, false, false);
	}

	/**
	 * deleteAllPushedFragment,描述：<br>
	 * 移除所有压栈的Fragment（不结束Activity）
	 */
	protected void deleteAllPushedFragment() {
		// Only the top is in a container; the entries below were removed when they were paused.
		// Clearing the stack therefore needs a single remove, and the saved states below are
		// dropped with it.
		FragmentExData top = mFragmentsManager.peekFragment();
		mFragmentsManager.clearFragments();
		if (top != null) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.remove(top.fragment);
			commit(ft);
		}
	}

	public void closePopFragmentOnTop() {
		closePopFragmentOnTop(false);
	}

	/**
	 * closePopFragmentOnTop,描述：<br>
	 * 关闭栈顶的Fragment，恢复其下的Fragment
	 * 
	 * @param chkTopFragmentBackPressedResultFlag 为true时，栈顶的BackHandledFragment已处理后退键则不关闭
	 */
	public void closePopFragmentOnTop(boolean chkTopFragmentBackPressedResultFlag) {
		FragmentExData top = mFragmentsManager.peekFragment();
		if (top == null) {
			return;
		}
		// The check runs only when the flag is set. A BackHandledFragment that returns true from
		// onBackPressed has consumed the key and stays open.
		if (chkTopFragmentBackPressedResultFlag && (top.fragment instanceof BackHandledFragment)
				&& ((BackHandledFragment) top.fragment).onBackPressed()) {
			return;
		}
		// The stack is popped before peeking, so below is the new top.
		mFragmentsManager.popFragment();
		FragmentExData below = mFragmentsManager.peekFragment();
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.remove(top.fragment);
		if (below != null) {
			restoreFragment(ft, below);
		}
		commit(ft);
		// Finishing comes after the commit. For example, with stack [A, B], closing B restores A
		// and finishes only if B was pushed with the finish flag. With stack [A], below is null
		// and the activity finishes under the default mIsFinishOnFragmentsNone of true.
		if (top.isFinishActivityOnCloseFragment
				|| (below == null && mIsFinishOnFragmentsNone)) {
			finish();
		}
	}

	/**
	 * showExistentFragmentByTag,描述：<br>
	 * 将栈中标签相同的项移到栈顶并显示
	 * 
	 * @param tag
	 * @return 栈中没有该标签时返回false
	 */
	public boolean showExistentFragmentByTag(String tag) {
		FragmentExData data = mFragmentsManager.findFragmentByTag(tag);
		if (data == null) {
			return false;
		}
		FragmentExData top = mFragmentsManager.peekFragment();
		if (data == top) {
			return true;
		}
		FragmentManager fm = getFragmentManager();
		// The leaving top's state must be saved before its remove is committed.
		top.savedState = fm.saveFragmentInstanceState(top.fragment);
		// The entry is moved by removing it and pushing it again. For example, showing A in [A, B,
		// C] saves C's state, gives [B, C, A], removes C and adds A back with its old saved state.
		mFragmentsManager.removeFragmentByTag(tag);
		mFragmentsManager.pushFragment(data.fragment, data.tag, data.containerId,
				data.isFinishActivityOnCloseFragment);
		// pushFragment makes a new FragmentExData, so the old entry's saved state has to be copied
		// over to it.
		FragmentExData newTop = mFragmentsManager.peekFragment();
		newTop.savedState = data.savedState;
		FragmentTransaction ft = fm.beginTransaction();
		ft.remove(top.fragment);
		restoreFragment(ft, newTop);
		commit(ft);
		return true;
	}

	public void invokeActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	@Override
	public void onBackPressed() {
		// The size counts the top, so even a single pushed fragment is closed by back, and with
		// the default setting the activity finishes.
		if (mFragmentsManager.getPausedFragmentSize() > 0) {
			closePopFragmentOnTop(true);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Adds a paused fragment back to its container with the state saved when it was paused.
	 */
	private void restoreFragment(FragmentTransaction ft, FragmentExData data) {
		// The state is applied before the add, so the fragment rebuilds from it. It is then
		// cleared so a later restore cannot reuse it.
		data.fragment.setInitialSavedState(data.savedState);
		data.savedState = null;
		ft.add(data.containerId, data.fragment, data.tag);
	}

	/**
	 * The commit may come after the state was saved; it is executed at once so that the
	 * fragments are in place (and a paused one inactive) when the caller goes on.
	 */
	private void commit(FragmentTransaction ft) {
		ft.commitAllowingStateLoss();
		getFragmentManager().executePendingTransactions();
	}
}
