// Stand-in for the map SDK class Overlay, for running this project off-device.
package com.baidu.mapapi.map;

/**
 * Something drawn over the map; it belongs to the map that added it until removed.
 */
public abstract class Overlay {
	BaiduMap mMap;

	public void remove() {
		if (mMap != null) {
			mMap.removeOverlay(this);
		}
	}
}
