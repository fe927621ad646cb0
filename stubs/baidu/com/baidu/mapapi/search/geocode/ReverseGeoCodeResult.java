// Stand-in for the map SDK class ReverseGeoCodeResult, for running this project off-device.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

/**
 * Answer of a reverse geocode: the address found and its point.
 */
public class ReverseGeoCodeResult extends SearchResult {
	/**
	 * Unlike the SDK's, carries no address details or POI list.
	 */
	private String mAddress;
	private LatLng mLocation;

	ReverseGeoCodeResult(ERRORNO error, String address, LatLng location) {
		this.error = error;
		mAddress = address;
		mLocation = location;
	}

	public String getAddress() {
		return mAddress;
	}

	public LatLng getLocation() {
		return mLocation;
	}
}
