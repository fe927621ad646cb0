/*
 * Extends the Baidu SDK PoiInfo with a tag telling where a point came from, and makes it
 * Parcelable so it can move between Android components. Static factories build a tagged copy of an
 * SDK result, a bare point for reverse address lookup, or a point built from a MapPoi.
 * writeToParcel and the Parcel constructor must keep one field order: tag, six strings, type, then
 * coordinates unless the type is a bus or subway line, then two flags.
 */
package cn.sh.changxing.ct.zna.mobile.bdmap.adapter.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.io.Serializable;

public class PoiInfoEx extends PoiInfo implements Serializable, Parcelable {
	private static final long serialVersionUID = -9020094335304932919L;

	/**
     * POI信息类型列挙类
     */
	public enum PoiInfoExType {
		/**
		 * These numbers are what writeToParcel stores and convEnumValue reads back, so a
		 * constant's number must not change.
		 */
		POI_INFO_TYPE_NORMAL (0),
		POI_INFO_TYPE_PRELIMINARY_OF_GEO (1),
		POI_INFO_TYPE_PRELIMINARY_OF_MAP_POI (2),
		POI_INFO_TYPE_FAVORITED (3),
		POI_INFO_TYPE_DEST_HISTORY (4),
		POI_INFO_TYPE_GLOBAL_EYES (5),
		POI_INFO_TYPE_MY_CAR (6),
	;

		private int mValue;

		PoiInfoExType(int value) {
			mValue = value;
		}

		public int value() {
			return mValue;
		}

		/**
		 * Any unknown number, such as 7 or -1, falls back to POI_INFO_TYPE_NORMAL instead of null,
		 * so a parcel always yields a tag.
		 */
		public static PoiInfoExType convEnumValue(int value){
			PoiInfoExType poiInfoExType = null;

			switch(value) {
			case 0:
				poiInfoExType = POI_INFO_TYPE_NORMAL;
				break;

			case 1:
				poiInfoExType = POI_INFO_TYPE_PRELIMINARY_OF_GEO;
				break;

			case 2:
				poiInfoExType = POI_INFO_TYPE_PRELIMINARY_OF_MAP_POI;
				break;

			case 3:
				poiInfoExType = POI_INFO_TYPE_FAVORITED;
				break;

			case 4:
				poiInfoExType = POI_INFO_TYPE_DEST_HISTORY;
				break;

			case 5:
				poiInfoExType = POI_INFO_TYPE_GLOBAL_EYES;
				break;

			case 6:
				poiInfoExType = POI_INFO_TYPE_MY_CAR;
				break;

			default:
				poiInfoExType = POI_INFO_TYPE_NORMAL;
				break;
			}

			return poiInfoExType;
		}
	}

	/**
	 * 消除字符串中的“"\"号
	 * @param poiname
	 * @return
	 */
	private static String delBackslash(String poiname){
		// In Java source the regex text is \\, which matches one literal backslash, so a\b becomes
		// ab; the name must not be null.
		return poiname.replaceAll("\\\\", "");
	}

	/**
	 * 创建一般的POI信息
	 * @param poiInfo POI信息（PoiInfo）
	 * @return 创建好的PoiInfoEx对象
	 */
	public static PoiInfoEx createNormalPoiInfoEx(PoiInfo poiInfo) {
		// The copy constructor tags the result POI_INFO_TYPE_NORMAL.
		return new PoiInfoEx(poiInfo);
	}

	/**
	 * 创建一个只有点坐标的用于反向地址查询的POI信息
	 * @param latlng 目标点的经纬度
	 * @return 创建好的PoiInfoEx对象
	 */
	public static PoiInfoEx createPrePoiInfoExOfGeo(LatLng latlng){
		// Sets a fixed display name and the point type; address, uid and city stay unset.
		PoiInfoEx poiinfo = new PoiInfoEx(PoiInfoExType.POI_INFO_TYPE_PRELIMINARY_OF_GEO);
		poiinfo.name = "地图上的点";
		poiinfo.type = POITYPE.POINT;
		poiinfo.location = latlng;
		return poiinfo;
	}

	/**
	 * 创建一个只有点坐标的用于反向地址查询的POI信息
	 * @param latlng 目标点的经纬度
	 * @param Address 目标点的地址
	 * @return 创建好的PoiInfoEx对象
	 */
	public static PoiInfoEx createPrePoiInfoExOfGeo(LatLng latlng, String Address){
		// Unlike the one-argument form, this stores the given address and leaves name unset.
		PoiInfoEx poiinfo = new PoiInfoEx(PoiInfoExType.POI_INFO_TYPE_PRELIMINARY_OF_GEO);
		poiinfo.address = Address;
		poiinfo.location = latlng;
		poiinfo.type = POITYPE.POINT;

		return poiinfo;
	}

	/**
	 * 通过地图POI信息（MapPoi）来创建POI信息
	 * @param mapPoi 地图POI信息（MapPoi）
	 * @return 创建好的PoiInfoEx对象
	 */
	public static PoiInfoEx createPrePoiInfoExOfMapPoi(MapPoi mapPoi){
		// Backslashes are stripped from the MapPoi name; uid and address are not taken from the
		// MapPoi.
		PoiInfoEx poiinfo = new PoiInfoEx(PoiInfoExType.POI_INFO_TYPE_PRELIMINARY_OF_MAP_POI);

		String pinfoname = delBackslash(mapPoi.getName());
		poiinfo.name = pinfoname;
		poiinfo.type = POITYPE.POINT;
		poiinfo.location = mapPoi.getPosition();

		return poiinfo;
	}

	public PoiInfoEx(PoiInfo poiInfo)
	{
		// Fields are assigned one by one, so the LatLng object is shared with the source, not
		// copied.
		this.setPoiInfoExType(PoiInfoExType.POI_INFO_TYPE_NORMAL);
		this.address = poiInfo.address;
		this.city = poiInfo.city;
		this.hasCaterDetails = poiInfo.hasCaterDetails;
		this.isPano = poiInfo.isPano;
		this.location = poiInfo.location;
		this.name = poiInfo.name;
		this.phoneNum = poiInfo.phoneNum;
		this.postCode = poiInfo.postCode;
		this.type = poiInfo.type;
		this.uid = poiInfo.uid;
	}

	public PoiInfoEx(PoiInfoExType poiInfoType)
	{
		// Leaves every SDK field at its default; each factory fills only what it needs.
		this.setPoiInfoExType(poiInfoType);
	}

    public void setPoiInfoExType(PoiInfoExType poiInfoType)
    {
    	mPoiInfoExType = poiInfoType;
    }

    public PoiInfoExType getPoiInfoExType()
    {
    	return mPoiInfoExType;
    }

	/**
	 * writeToParcel reads value() from this tag, so it must be non-null before the object is
	 * parcelled.
	 */
	private PoiInfoExType mPoiInfoExType;

	@Override
	public int describeContents() {
		return 0;
	}


	/**
	 * Android rebuilds instances and arrays through this public static field, which must be named
	 * CREATOR.
	 */
	public static final Parcelable.Creator<PoiInfoEx> CREATOR
    = new Parcelable.Creator<PoiInfoEx>() {
		public PoiInfoEx createFromParcel(Parcel in) {
		    return new PoiInfoEx(in);
		}

		public PoiInfoEx[] newArray(int size) {
		    return new PoiInfoEx[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The tag is written first so the Parcel constructor can read it before the other fields.
		dest.writeInt(getPoiInfoExType().value());
		dest.writeString(name);
		dest.writeString(uid);
		dest.writeString(address);
		dest.writeString(city);
		dest.writeString(phoneNum);
		dest.writeString(postCode);
		// type must be non-null, and location must be non-null for any type other than bus or
		// subway line.
		dest.writeInt(type.getInt());
		if (!(type==POITYPE.BUS_LINE || type==POITYPE.SUBWAY_LINE)) {
			// busline 和 subway都不序列化latlng
			dest.writeDouble(location.latitude);
			dest.writeDouble(location.longitude);
		}
		// Both flags go in one array, which the reader unpacks with a fixed length of two.
		dest.writeBooleanArray(new boolean[] { hasCaterDetails, isPano });
	}


	public PoiInfoEx(Parcel in) {
		// Reads fields in the exact order writeToParcel wrote them; a change on one side only
		// misaligns every later field.
		this.setPoiInfoExType(PoiInfoExType.convEnumValue(in.readInt()));
		name = in.readString();
		uid = in.readString();
		address = in.readString();
		city = in.readString();
		phoneNum = in.readString();
		postCode = in.readString();
		type = POITYPE.fromInt(in.readInt());
		if (!(type==POITYPE.BUS_LINE || type==POITYPE.SUBWAY_LINE)) {
			double latitude= in.readDouble();
			double longitude = in.readDouble();
			this.location = new LatLng(latitude, longitude);
		}
		else {
			// Line types carry no coordinates in the parcel, so location stays null, matching what
			// was written.
			this.location = null;
		}

		boolean value[] = new boolean[2];
	    in.readBooleanArray(value);
	    this.hasCaterDetails = value[0];
	    this.isPano = value[1];
	}
}
