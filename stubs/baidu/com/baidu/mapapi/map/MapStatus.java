// Stand-in for the map SDK class MapStatus, for running this project off-device.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Where the map looks: centre, zoom level, rotation and tilt (overlook, 0 to -45 degrees).
 * A status built with fields left unset (NaN, or a null target) keeps those of the map when applied.
 */
public final class MapStatus {
	public final float rotate;
	public final LatLng target;
	public final float overlook;
	public final float zoom;

	MapStatus(float rotate, LatLng target, float overlook, float zoom) {
		this.rotate = rotate;
		this.target = target;
		this.overlook = overlook;
		this.zoom = zoom;
	}

	public static final class Builder {
		private float mRotate = Float.NaN;
		private LatLng mTarget;
		private float mOverlook = Float.NaN;
		private float mZoom = Float.NaN;

		public Builder() {
		}

		public Builder rotate(float rotate) {
			mRotate = rotate;
			return this;
		}

		public Builder target(LatLng target) {
			mTarget = target;
			return this;
		}

		public Builder overlook(float overlook) {
			mOverlook = overlook;
			return this;
		}

		public Builder zoom(float zoom) {
			mZoom = zoom;
			return this;
		}

		public MapStatus build() {
			return new MapStatus(mRotate, mTarget, mOverlook, mZoom);
		}
	}
}
