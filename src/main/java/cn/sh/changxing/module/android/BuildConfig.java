package cn.sh.changxing.module.android;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
