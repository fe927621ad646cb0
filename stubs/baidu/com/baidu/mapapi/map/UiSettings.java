// Stand-in for the map SDK class UiSettings, for running this project off-device.
package com.baidu.mapapi.map;

import android.graphics.Point;

/**
 * The map's on-screen controls; the stand-in draws none and only keeps the settings.
 */
public final class UiSettings {
	private Point mCompassPosition;

	UiSettings() {
	}

	public void setCompassPosition(Point position) {
		mCompassPosition = position;
	}
}
