/*
 * Logs onCreate under the runtime class's simple name, so a subclass logs under its own tag; isLog
 * is a compile-time switch for that log.
 */
package cn.sh.changxing.ct.zna.mobile.comm;

import android.app.Application;
import android.util.Log;

/**
 * Base application of the app; it only logs its creation.
 */
public class ApplicationEx extends Application {
	protected final String LOG_TAG = this.getClass().getSimpleName();
	protected static final boolean isLog = true;

	@Override
	public void onCreate() {
		super.onCreate();
		if (isLog) {
			Log.i(LOG_TAG, "onCreate()");
		}
	}
}
