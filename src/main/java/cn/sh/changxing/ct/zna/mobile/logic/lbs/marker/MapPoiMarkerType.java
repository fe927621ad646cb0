/*
 * Marker type for POI markers; its click handler is empty, so a click on such a marker triggers
 * nothing here.
 */
package cn.sh.changxing.ct.zna.mobile.logic.lbs.marker;

import cn.sh.changxing.ct.zna.mobile.logic.lbs.entity.MarkerInfoEntity;

/**
 * @Description : 地图上的图标类型为PoiInfo
 * @className MapPoiMarkerType
 */
public class MapPoiMarkerType extends BaseMarkerType {

	@Override
	public void onMarkerClick(MarkerInfoEntity markerInfo) 
	{

	}
}
