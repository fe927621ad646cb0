/*
 * Uses an ArrayList as a stack: push appends, pop and peek work on the end, and tag lookups scan
 * from the end down. With duplicate tags, the most recently pushed entry is found first. Pop and
 * peek return null on an empty stack instead of throwing. Entries are only stored here; no
 * fragment transactions are made.
 */
package cn.sh.changxing.ct.zna.mobile.comm;

import java.util.ArrayList;

/**
 * Stack of the fragments pushed by an ActivityEx; the last entry is the top, the one on screen.
 */
public class FragmentsManager implements IFragmentsManager {
	private final ArrayList<FragmentExData> mFragments = new ArrayList<FragmentExData>();

	@Override
	public void pushFragment(FragmentEx fragment, String tag, int containerId,
			boolean isFinishActivityOnCloseFragment) {
		FragmentExData data = new FragmentExData();
		data.fragment = fragment;
		data.tag = tag;
		data.containerId = containerId;
		// The arguments are read from the fragment at push time.
		data.arguments = fragment.getArguments();
		data.isFinishActivityOnCloseFragment = isFinishActivityOnCloseFragment;
		mFragments.add(data);
	}

	@Override
	public FragmentExData popFragment() {
		if (mFragments.isEmpty()) {
			return null;
		}
		return mFragments.remove(mFragments.size() - 1);
	}

	@Override
	public FragmentExData peekFragment() {
		if (mFragments.isEmpty()) {
			return null;
		}
		return mFragments.get(mFragments.size() - 1);
	}

	/**
	 * The number of pushed entries, the top included.
	 */
	@Override
	public int getPausedFragmentSize() {
		return mFragments.size();
	}

	/**
	 * Removes the entry nearest the top that has this tag.
	 * 
	 * @return true if an entry was removed
	 */
	@Override
	public boolean removeFragmentByTag(String tag) {
		FragmentExData data = findFragmentByTag(tag);
		if (data == null) {
			return false;
		}
		return mFragments.remove(data);
	}

	@Override
	public void clearFragments() {
		mFragments.clear();
	}

	/**
	 * findFragmentByTag,描述：<br>
	 * 返回最靠近栈顶的、标签相同的项，没有时返回null
	 * 
	 * @param tag
	 */
	public FragmentExData findFragmentByTag(String tag) {
		for (int i = mFragments.size() - 1; i >= 0; i--) {
			FragmentExData data = mFragments.get(i);
			// A null tag matches only entries pushed with a null tag.
			if (tag == null ? data.tag == null : tag.equals(data.tag)) {
				return data;
			}
		}
		return null;
	}
}
