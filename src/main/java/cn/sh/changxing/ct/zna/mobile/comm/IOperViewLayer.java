/*
 * Views implementing this receive initComponent and dispose calls from FragmentEx's view-tree
 * walk.
 */
package cn.sh.changxing.ct.zna.mobile.comm;

public interface IOperViewLayer {

	public void initComponent();

	public void appearSelf();

	public void hideSelf();

	public boolean isHiding();

	public void dispose();
}
