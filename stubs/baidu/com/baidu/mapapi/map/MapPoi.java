// Stand-in for the map SDK class MapPoi, for running this project off-device.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * A point of interest drawn on the map base layer.
 */
public final class MapPoi {
	/**
	 * Never set in this stub, so both getters always give null.
	 */
	private String mName;
	private LatLng mPosition;

	public String getName() {
		return mName;
	}

	public LatLng getPosition() {
		return mPosition;
	}
}
