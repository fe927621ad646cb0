// Stand-in for the map SDK class PoiInfo, for running this project off-device.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

/**
 * A point of interest found by a search.
 */
public class PoiInfo {
	public String name;
	public String uid;
	public String address;
	public String city;
	public String phoneNum;
	public String postCode;
	public POITYPE type;
	public LatLng location;
	public boolean hasCaterDetails;
	public boolean isPano;

	public enum POITYPE {
		POINT(0), BUS_LINE(2), SUBWAY_LINE(4);

		private final int mValue;

		POITYPE(int value) {
			mValue = value;
		}

		public int getInt() {
			return mValue;
		}

		/** Unknown values give POINT. */
		public static POITYPE fromInt(int value) {
			for (POITYPE type : values()) {
				if (type.mValue == value) {
					return type;
				}
			}
			return POINT;
		}
	}
}
