/*
 * Static accessors for the login and vehicle values, each stored through the
 * SharedPreferenceHelper singleton under its own fixed key. String values read back as null and
 * the login flag as false until something has been stored. The password is the exception: it goes
 * through Des, which keeps it encrypted in a private file instead of under a preference key.
 */
package cn.sh.changxing.ct.zna.mobile.preference;

import cn.sh.changxing.ct.zna.mobile.utils.Des;

public class GlobSharedPreference {
	public static String getUserName() {
		return SharedPreferenceHelper.getInstance().getStringValue(
				"key_login_user_name", null);
	}

	public static void setUserName(String userName) {
		SharedPreferenceHelper.getInstance().setStringValue(
				"key_login_user_name", userName);
	}

	public static String getAccessToken() {
		return SharedPreferenceHelper.getInstance().getStringValue(
				"key_login_access_token", null);
	}

	public static void setAccessToken(String accessToken) {
		SharedPreferenceHelper.getInstance().setStringValue(
				"key_login_access_token", accessToken);
	}

	/**
	 * Returns false when the flag has never been written.
	 */
	public static boolean getIsLogin() {
		return SharedPreferenceHelper.getInstance().getBooleanValue(
				"key_login_is_login", false);
	}

	public static void setIsLogin(boolean isLogin) {
		SharedPreferenceHelper.getInstance().setBooleanValue(
				"key_login_is_login", isLogin);
	}

	public static String getLastloginTime() {
		return SharedPreferenceHelper.getInstance().getStringValue(
				"key_login_last_login_time", null);
	}

	public static void setLastloginTime(String lastLoginTime) {
		SharedPreferenceHelper.getInstance().setStringValue(
				"key_login_last_login_time", lastLoginTime);
	}

	public static String getCarNumber() {
		return SharedPreferenceHelper.getInstance().getStringValue(
				"key_main_car_number", null);
	}

	public static void setCarNumber(String carNumber) {
		SharedPreferenceHelper.getInstance().setStringValue(
				"key_main_car_number", carNumber);
	}

	/**
	 * Des reads the value back from its own file, so this returns null when nothing was ever
	 * stored or the file cannot be read.
	 */
	public static String getPasswd() {
		return Des.getInstance().decrypt();
	}

	/**
	 * Des ignores a null or empty password, so the previously stored one stays. Each stored value
	 * gets a freshly generated key.
	 */
	public static void setPasswd(String passwd) {
		Des.getInstance().encrypt(passwd);
	}
}
