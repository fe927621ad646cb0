/*
 * Single no-argument callback interface; implementers run onUPDateFinsh when notified.
 */
package cn.sh.changxing.ct.zna.mobile.comm;

public interface IMessageUpDataFinsh {
	void onUPDateFinsh();
}
