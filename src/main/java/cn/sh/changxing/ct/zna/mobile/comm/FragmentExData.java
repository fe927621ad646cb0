/*
 * Mutable record pairing a FragmentEx with the placement and state data that popFragment and
 * peekFragment return.
 */
package cn.sh.changxing.ct.zna.mobile.comm;

import android.app.Fragment;
import android.os.Bundle;

public final class FragmentExData {
	public FragmentEx fragment;
	public String tag;
	public int containerId;
	public Bundle arguments;
	public boolean isFinishActivityOnCloseFragment;
	public Fragment.SavedState savedState;

}
