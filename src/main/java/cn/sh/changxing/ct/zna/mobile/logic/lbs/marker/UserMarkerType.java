package cn.sh.changxing.ct.zna.mobile.logic.lbs.marker;

/**
 * @Description : 地图上的图标类型
 * @className UserMarkerType
 */
public final class UserMarkerType {
	
	/**
	 * 地图上的图标类型为PoiInfo
	 */
	public static final MapPoiMarkerType MARKER_MAP_POI = new MapPoiMarkerType();
	
	/**
	 * 地图上的图标类型为爱车
	 */
	public static final MyCarMarkerType MARKER_MY_CAR = new MyCarMarkerType();
	
}
