// Stand-in for the map SDK class GeoCoder, for running this project off-device.
package com.baidu.mapapi.search.geocode;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.IOException;
import java.util.List;

/**
 * Reverse geocoding through android.location.Geocoder: the look-up runs on its own thread and the
 * answer comes to the listener on the main thread. An answer with no address, or a failing
 * Geocoder, gives error RESULT_NOT_FOUND.
 */
public class GeoCoder {
	private static Geocoder sGeocoder;
	private static Context sGeocoderContext;

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener mListener;
	private boolean mIsDestroyed;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	/**
	 * Stand-in only: the android.location.Geocoder that every GeoCoder asks, made for the context
	 * given to SDKInitializer.initialize (under Robolectric its answers are set through
	 * ShadowGeocoder.setFromLocation).
	 */
	public static synchronized Geocoder getGeocoder() {
		Context context = SDKInitializer.getContext();
		if (sGeocoder == null || sGeocoderContext != context) {
			sGeocoder = new Geocoder(context);
			sGeocoderContext = context;
		}
		return sGeocoder;
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		mListener = listener;
	}

	/**
	 * Always returns true in this stub, while the Baidu SDK's returns whether the search could be
	 * started.
	 */
	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final Geocoder geocoder = getGeocoder();
		final LatLng location = option.mLocation;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ReverseGeoCodeResult result = lookUp(geocoder, location);
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!mIsDestroyed && mListener != null) {
							mListener.onGetReverseGeoCodeResult(result);
						}
					}
				});
			}
		}, "GeoCoder").start();
		return true;
	}

	/** No answer is given after this. */
	public void destroy() {
		mIsDestroyed = true;
		mListener = null;
	}

	/** The first address line of the first address found, at that address's point if it has one. */
	private static ReverseGeoCodeResult lookUp(Geocoder geocoder, LatLng location) {
		try {
			List<Address> addresses = geocoder.getFromLocation(location.latitude,
					location.longitude, 1);
			if (addresses != null && !addresses.isEmpty()) {
				Address address = addresses.get(0);
				if (address.getMaxAddressLineIndex() >= 0) {
					LatLng point = (address.hasLatitude() && address.hasLongitude())
							? new LatLng(address.getLatitude(), address.getLongitude())
							: location;
					return new ReverseGeoCodeResult(SearchResult.ERRORNO.NO_ERROR,
							address.getAddressLine(0), point);
				}
			}
		} catch (IOException e) {
			// not found
		} catch (IllegalArgumentException e) {
			// a point out of range: not found
		}
		return new ReverseGeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null, null);
	}
}
