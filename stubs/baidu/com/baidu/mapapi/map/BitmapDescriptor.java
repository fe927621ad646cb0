// Stand-in for the map SDK class BitmapDescriptor, for running this project off-device.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

/**
 * An icon for the map (markers, my-location layer).
 */
public final class BitmapDescriptor {
	private Bitmap mBitmap;

	BitmapDescriptor(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	/** Lets the icon go; the bitmap may be shared with the caller, so it is not recycled here. */
	public void recycle() {
		mBitmap = null;
	}
}
