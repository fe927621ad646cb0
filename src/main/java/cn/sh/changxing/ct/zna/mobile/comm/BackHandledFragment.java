/*
 * Fragment base class whose subclasses report whether they consumed the back key.
 */
package cn.sh.changxing.ct.zna.mobile.comm;

public abstract class BackHandledFragment extends FragmentEx {

	/**
	 * onBackPressed,描述：处理后退键
	 * @return 已处理时返回true
	 */
	public abstract boolean onBackPressed();
}
