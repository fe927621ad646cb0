// Stand-in for the map SDK class LocationClientOption, for running this project off-device.
package com.baidu.location;

/**
 * Options of a LocationClient: coordinate type (kept only: the stand-in passes the platform's
 * coordinates on unchanged) and the interval between fixes in ms.
 */
public class LocationClientOption {
	String mCoorType;
	int mScanSpan;

	public void setCoorType(String coorType) {
		mCoorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		mScanSpan = scanSpan;
	}
}
