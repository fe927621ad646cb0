/*
 * Base for marker types; each subclass decides what clicking one of its markers does.
 */
package cn.sh.changxing.ct.zna.mobile.logic.lbs.marker;

import cn.sh.changxing.ct.zna.mobile.logic.lbs.entity.MarkerInfoEntity;

/**
 * @Description : 地图上的图标类型基类，处理图标的点击
 * @className BaseMarkerType
 */
public abstract class BaseMarkerType {
	
	public abstract void onMarkerClick(MarkerInfoEntity markerInfo);
	
}
