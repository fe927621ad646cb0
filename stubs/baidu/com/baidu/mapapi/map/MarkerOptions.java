// Stand-in for the map SDK class MarkerOptions, for running this project off-device.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {
	private LatLng mPosition;
	private BitmapDescriptor mIcon;
	private boolean mDraggable;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		mDraggable = draggable;
		return this;
	}

	@Override
	Overlay createOverlay() {
		// The draggable setting is dropped here, unlike the SDK, where such a marker can be
		// dragged.
		return new Marker(mPosition, mIcon);
	}
}
