/*
 * Pairs a map marker's type object with its POI details and an optional caller-defined tag, so the
 * type's click handler can read back the data behind the marker it was given.
 */
package cn.sh.changxing.ct.zna.mobile.logic.lbs.entity;

import cn.sh.changxing.ct.zna.mobile.bdmap.adapter.entity.PoiInfoEx;
import cn.sh.changxing.ct.zna.mobile.logic.lbs.marker.BaseMarkerType;

/**
 * @Description : 地图上的图标信息类，包含该图标表示的对象和数据信息
 * @className MarkerInfoEntity
 */
public class MarkerInfoEntity {
	/**
	 * 用户自定义标签类型信息
	 */
	private BaseMarkerType mMarkerType;
	/**
	 * POI的详细信息
	 */
	private PoiInfoEx mPoiInfoEx;
	/**
	 * 自定义标记
	 */
	private Object mTag;
	
	public MarkerInfoEntity(BaseMarkerType type, PoiInfoEx poiInfo)
	{
		mMarkerType = type;
		mPoiInfoEx = poiInfo;
	}
	
	public BaseMarkerType getUserMarkerType()
	{
		return mMarkerType;
	}

	public PoiInfoEx getPoiInfoEx() {
		return mPoiInfoEx;
	}
	
	/**
	 * The tag starts null and is the only field that can change after construction.
	 */
	public void setTag(Object tag)
	{
		mTag = tag;
	}
	
	public Object getTag()
	{
		return mTag;
	}

}
