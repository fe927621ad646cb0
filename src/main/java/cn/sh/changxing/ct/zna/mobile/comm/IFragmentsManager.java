/*
 * Stack-style contract for FragmentEx entries, returned as FragmentExData records; whether closing
 * an entry finishes the activity is set on each push.
 */
package cn.sh.changxing.ct.zna.mobile.comm;

public interface IFragmentsManager {

	public void pushFragment(FragmentEx fragment, String tag, int containerId,
			boolean isFinishActivityOnCloseFragment);

	public FragmentExData popFragment();

	public FragmentExData peekFragment();

	public int getPausedFragmentSize();

	public boolean removeFragmentByTag(String tag);
	
	public void clearFragments();

}
