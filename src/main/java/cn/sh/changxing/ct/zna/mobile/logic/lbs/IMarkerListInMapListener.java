package cn.sh.changxing.ct.zna.mobile.logic.lbs;

import cn.sh.changxing.ct.zna.mobile.bdmap.adapter.entity.PoiInfoEx;

import com.baidu.mapapi.map.BaiduMap;

import java.util.List;

/**
 * 地图Marker管理接口类
 * 提供地图Marker显示、位置刷新、移除Marker等接口
 */
public interface IMarkerListInMapListener {
    /**
     * 根据MarkerPositionList，在百度地图中打点
     * @param map 转 mapView.getMap()
     */
    public void showMarker(BaiduMap map, List<PoiInfoEx> poiInfos);
    /**
     * 清理PoiMarker
     */
    public void removeMarker();
    /**SearchMarker标志位置
     * @param map 转 mapView.getMap()
     * @param position
     */
    public void highlightSelectMarker(BaiduMap map, int position);
    /**
     * 清除标记点焦点
     */
    public void clearFocusMarker();
}
