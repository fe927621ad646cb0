// Stand-in for the map SDK class SDKInitializer, for running this project off-device.
package com.baidu.mapapi;

import android.content.Context;

/**
 * Keeps the application context that the other stand-ins use (resources, geocoder).
 */
public class SDKInitializer {
	private static Context sContext;

	public static void initialize(Context context) {
		// Only keeps the context; the SDK also starts its engine.
		sContext = context.getApplicationContext();
	}

	/** Stand-in only: the context given to initialize. */
	public static Context getContext() {
		return sContext;
	}
}
