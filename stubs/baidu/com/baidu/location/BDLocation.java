// Stand-in for the map SDK class BDLocation, for running this project off-device.
package com.baidu.location;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One location fix: position in degrees, radius (accuracy) in metres, direction in degrees
 * clockwise from north, and the city (unknown off-device: null).
 */
public class BDLocation implements Parcelable {
	private double mLatitude;
	private double mLongitude;
	private float mRadius;
	private float mDirection;
	private String mCity;

	public BDLocation() {
	}

	public double getLatitude() {
		return mLatitude;
	}

	public void setLatitude(double latitude) {
		mLatitude = latitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public void setLongitude(double longitude) {
		mLongitude = longitude;
	}

	public float getRadius() {
		return mRadius;
	}

	public void setRadius(float radius) {
		mRadius = radius;
	}

	public float getDirection() {
		return mDirection;
	}

	public void setDirection(float direction) {
		mDirection = direction;
	}

	public String getCity() {
		return mCity;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(mLatitude);
		dest.writeDouble(mLongitude);
		dest.writeFloat(mRadius);
		dest.writeFloat(mDirection);
		dest.writeString(mCity);
	}

	public static final Parcelable.Creator<BDLocation> CREATOR = new Parcelable.Creator<BDLocation>() {
		public BDLocation createFromParcel(Parcel in) {
			BDLocation location = new BDLocation();
			location.mLatitude = in.readDouble();
			location.mLongitude = in.readDouble();
			location.mRadius = in.readFloat();
			location.mDirection = in.readFloat();
			location.mCity = in.readString();
			return location;
		}

		public BDLocation[] newArray(int size) {
			return new BDLocation[size];
		}
	};
}
