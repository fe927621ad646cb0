/*
 * Single shared instance that reads and writes string, int and boolean values in one private
 * preferences file. Every call looks the file up again through MobileApplication.getInstance(), so
 * the helper holds no Context, but that application instance must exist when it is called. The
 * setters use commit, which writes synchronously and blocks the calling thread until the value is
 * stored.
 */
package cn.sh.changxing.ct.zna.mobile.preference;

import android.content.Context;
import android.content.SharedPreferences;

import cn.sh.changxing.ct.zna.mobile.application.MobileApplication;

/**
 * 应用私有SharedPreferences文件的读写
 */
public class SharedPreferenceHelper {
	/**
	 * 保存文件名
	 */
	private static final String PREFERENCE_NAME = "zna_mobile_preference";

	private static SharedPreferenceHelper sInstance = null;

	private SharedPreferenceHelper() {
	}

	public static synchronized SharedPreferenceHelper getInstance() {
		if (sInstance == null) {
			sInstance = new SharedPreferenceHelper();
		}
		return sInstance;
	}

	/**
	 * 每次从当前的MobileApplication取得，不持有旧的应用实例
	 */
	private SharedPreferences getPreferences() {
		return MobileApplication.getInstance().getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
	}

	public String getStringValue(String key, String defValue) {
		return getPreferences().getString(key, defValue);
	}

	public void setStringValue(String key, String value) {
		// The boolean returned by commit is discarded, so a failed write is not reported to the
		// caller.
		getPreferences().edit().putString(key, value).commit();
	}

	public int getIntValue(String key, int defValue) {
		return getPreferences().getInt(key, defValue);
	}

	public void setIntValue(String key, int value) {
		getPreferences().edit().putInt(key, value).commit();
	}

	public boolean getBooleanValue(String key, boolean defValue) {
		return getPreferences().getBoolean(key, defValue);
	}

	public void setBooleanValue(String key, boolean value) {
		getPreferences().edit().putBoolean(key, value).commit();
	}
}
