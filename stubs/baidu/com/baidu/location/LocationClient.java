// Stand-in for the map SDK class LocationClient, for running this project off-device.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports the fixes of Android's LocationManager (GPS and network providers, those present) to
 * its listeners on the main thread, at most one per scan span and provider.
 */
public class LocationClient {
	private static final String[] PROVIDERS = {
			LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	private final Context mContext;
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private final List<LocationListener> mProviderListeners = new ArrayList<LocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private LocationManager mLocationManager;

	public LocationClient(Context context) {
		mContext = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void start() {
		if (mLocationManager != null) {
			return;
		}
		mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		List<String> allProviders = mLocationManager.getAllProviders();
		for (String provider : PROVIDERS) {
			if (allProviders.contains(provider)) {
				LocationListener providerListener = new LocationListener() {
					@Override
					public void onLocationChanged(Location location) {
						notifyLocation(toBDLocation(location));
					}
				};
				try {
					// With a span of 0, this stub passes on every platform fix, whereas the SDK
					// treats a span under 1000 ms as a request for one fix only.
					mLocationManager.requestLocationUpdates(provider, mOption.mScanSpan, 0,
							providerListener, Looper.getMainLooper());
					mProviderListeners.add(providerListener);
				} catch (SecurityException e) {
					// no location permission: this provider gives no fixes
				}
			}
		}
	}

	public void stop() {
		if (mLocationManager == null) {
			return;
		}
		for (LocationListener providerListener : mProviderListeners) {
			mLocationManager.removeUpdates(providerListener);
		}
		mProviderListeners.clear();
		mLocationManager = null;
	}

	private void notifyLocation(BDLocation location) {
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
			listener.onReceiveLocation(location);
		}
	}

	private static BDLocation toBDLocation(Location location) {
		BDLocation bdLocation = new BDLocation();
		bdLocation.setLatitude(location.getLatitude());
		bdLocation.setLongitude(location.getLongitude());
		bdLocation.setRadius(location.getAccuracy());
		bdLocation.setDirection(location.getBearing());
		return bdLocation;
	}
}
