// Stand-in for the map SDK class MapStatusUpdate, for running this project off-device.
package com.baidu.mapapi.map;

/**
 * A change of map status: the fields set in its status replace those of the map.
 */
public final class MapStatusUpdate {
	private final MapStatus mChange;

	MapStatusUpdate(MapStatus change) {
		mChange = change;
	}

	/** The status after this change, the zoom level kept within min and max. */
	MapStatus applyTo(MapStatus current, float minZoom, float maxZoom) {
		float zoom = Float.isNaN(mChange.zoom) ? current.zoom : mChange.zoom;
		zoom = Math.max(minZoom, Math.min(maxZoom, zoom));
		return new MapStatus(
				Float.isNaN(mChange.rotate) ? current.rotate : mChange.rotate,
				(mChange.target == null) ? current.target : mChange.target,
				Float.isNaN(mChange.overlook) ? current.overlook : mChange.overlook,
				zoom);
	}
}
