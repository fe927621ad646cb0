/*
 * Builds a device identifier from Build.SERIAL, prefixed "APAD_" or "APHONE_" depending on whether
 * the screen diagonal reaches 6 inches.
 */
package cn.sh.changxing.ct.zna.mobile.utils;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

public class DeviceUtils {
	private Context mContext;
	
	public DeviceUtils(Context context) {
		mContext = context;
	}
	
	public String getDeviceId() {
		String SerialNumber = Build.SERIAL;
		String deviceId;
		if (isPad()) {
			deviceId = "APAD_" + SerialNumber;
		} else {
			deviceId = "APHONE_" + SerialNumber;
		}
		return deviceId;
	}
	
	private boolean isPad() {
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		double digonalPixels = Math.sqrt(Math.pow(dm.widthPixels, 2)
				+ Math.pow(dm.heightPixels, 2));
		// 160 times density gives pixels per inch. For example, 1080x1920 at density 3.0 gives
		// about 2203 / 480 ≈ 4.59 inches, which counts as a phone.
		double digonalInches = digonalPixels / (160f * dm.density);

		return digonalInches >= 6;
	}
}
