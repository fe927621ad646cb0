// Stand-in for the map SDK class MyLocationConfiguration, for running this project off-device.
package com.baidu.mapapi.map;

/**
 * How the my-location layer is shown: its mode, whether it shows the direction, and its icon
 * (null for the default one).
 */
public class MyLocationConfiguration {
	public final LocationMode locationMode;
	public final boolean enableDirection;
	public final BitmapDescriptor customMarker;

	public enum LocationMode {
		NORMAL, FOLLOWING, COMPASS
	}

	public MyLocationConfiguration(LocationMode mode, boolean enableDirection,
			BitmapDescriptor customMarker) {
		this.locationMode = mode;
		this.enableDirection = enableDirection;
		this.customMarker = customMarker;
	}
}
