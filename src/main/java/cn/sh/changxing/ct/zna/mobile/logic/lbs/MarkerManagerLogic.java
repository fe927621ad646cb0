/*
 * Keeps one app-wide record of the Baidu map markers, grouped by marker type, and maps each marker
 * back to a MarkerInfoEntity so that clicks can be routed. addMarkers and addMarker put overlays
 * on the BaiduMap they are given and then record each one through addMarkerToCache. The remove
 * methods take markers off the map and out of both maps. mMapMarks and mMarkerEntities are shared
 * state that every add and remove keeps in step, and every change to them runs inside a method
 * synchronized on the singleton. Click dispatch only works once the caller sets the listener from
 * getOnMarkerClickListener on a map.
 */
package cn.sh.changxing.ct.zna.mobile.logic.lbs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import cn.sh.changxing.ct.zna.mobile.R;
import cn.sh.changxing.ct.zna.mobile.application.MobileApplication;
import cn.sh.changxing.ct.zna.mobile.bdmap.adapter.entity.PoiInfoEx;
import cn.sh.changxing.ct.zna.mobile.logic.lbs.entity.MarkerInfoEntity;
import cn.sh.changxing.ct.zna.mobile.logic.lbs.marker.BaseMarkerType;
import cn.sh.changxing.ct.zna.mobile.logic.lbs.marker.MyCarMarkerType;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 地图Marker管理模块
 * @see BaseMarkerType， 每种MarkerType分别在HashMap中数组中存储Marker列表
 */
public class MarkerManagerLogic {
    private final String LOG_TAG = getClass().getSimpleName();
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static MarkerManagerLogic mMarkManagerLogic = null;
    /** 每类标签（POI、爱车、拖车等）最多可标记的点数,超过则不显示  */
    private final static int MAX_SIZE_OF_ONE_TYPE_MARKER = 600;
    /** 分类存储各类Marker（查找、爱车、拖车等）  */
    private HashMap<BaseMarkerType, List<Marker>> mMapMarks = new HashMap<BaseMarkerType, List<Marker>>();
    /** 缓存每个Marker对应的MarkerInfoEntity对象 */
    private Map<Marker, MarkerInfoEntity> mMarkerEntities = new HashMap<Marker, MarkerInfoEntity>();
    /** POI的Marker图标  */
    private BitmapDescriptor mIconMapPoi = null;
    /** 我的爱车的Marker图标  */
    private BitmapDescriptor mIconMyCar = null;
    /** 我的爱车的Marker图标（Bitmap） */
    private Bitmap mIconBmpMyCar = null;
    private ArrayList<BitmapDescriptor> mMackIcons = new ArrayList<>();

    /**
     * The icons are decoded once here, so MobileApplication must already have an instance when the
     * singleton is first built, because initMarkerTypePic reads its context.
     */
    private MarkerManagerLogic(){
        initMarkerTypePic();
    }
    /**
     * Synchronized so that two threads asking for the first time cannot each build an instance and
     * decode the icons twice.
     */
    public static synchronized MarkerManagerLogic getInstance(){
        if(mMarkManagerLogic == null){
            mMarkManagerLogic = new MarkerManagerLogic();
        }
        return mMarkManagerLogic;
    }

    /**
     * 获取某种类型的Marker的个数
     * @param type 标志类型
     * @return type对应的标志个数
     */
    public synchronized int getCountOfTypeOfMarkers(BaseMarkerType type){
        // Gives 0 for a type that was never added. After removeTypeOfMarkers the empty list stays
        // in the map, so the count is 0 again.
        int result = 0;
        if(mMapMarks.containsKey(type)){
            List<Marker> markerList = mMapMarks.get(type);
            result = markerList.size();
        }
        return result;
    }

    /**
     * Empties both caches but does not remove any overlay from the map, so markers still on screen
     * lose their entities and a click on them only logs a warning.
     */
    public synchronized void clear(){
        mMapMarks.clear();
        mMarkerEntities.clear();
        for(BitmapDescriptor icon : mMackIcons){
            if(icon != null){
                icon.recycle();
                System.gc();
            }
        }
        mMarkerEntities.clear();
    }
    /**
     * 清除地图上的某个Marker
     * @param descMarker 要清除的marker
     * @return 是否成功删除
     */
    public synchronized boolean removeMarker(BaseMarkerType type, Marker descMarker){
        // Stays true whenever the type has a list, even if no marker at that position is found. It
        // is false only when the type was never added.
        boolean result = true;
        if(mMapMarks.containsKey(type)){
            List<Marker> markerList = mMapMarks.get(type);
            for (Marker marker : markerList) {
                // A marker is matched by exact equality of latitude and longitude, not by object
                // identity, so the first cached marker at the same coordinates is the one removed.
                if(marker.getPosition().latitude == descMarker.getPosition().latitude &&
                        marker.getPosition().longitude == descMarker.getPosition().longitude){
                    // 在缓存中找到这个点，从缓存中删除后，再从mapView中删除
                    markerList.remove(marker);
                    // The cached marker, not descMarker, is the key for the entity map and the
                    // overlay that gets removed.
                    mMarkerEntities.remove(marker);
                    // 从mapView中删除
                    try {
                        marker.remove();
                    } catch (Exception ex) {
                        // 忽略错误
                        ex.printStackTrace();
                    }
                    // Leaving the for-each loop right after the list removal keeps the iterator
                    // from throwing ConcurrentModificationException. It also means one call
                    // removes at most one marker, even when several share the position.
                    break;
                }
            }
        }else{
            result = false;
        }
        return result;
    }

    /**
     * 清除指定类型的所有Marker(从地图中删除，并从缓存中清除，所以原Marker对象不再可用)
     * @param type 标志类型（lbs.entity.MarkerType.*）
     * @return false:没有此类型可删除标志，没有找到相应Marker;true 删除标志成功；
     */
    public synchronized boolean removeTypeOfMarkers(BaseMarkerType type){
        boolean result = false;
        if(mMapMarks.containsKey(type)){
            List<Marker> markerList = mMapMarks.get(type);
            // The entity entry of each marker is dropped and its overlay removed. An exception
            // from one overlay is printed and the loop goes on with the rest.
            for (Marker marker : markerList) {
                mMarkerEntities.remove(marker);
                // 从mapView中删除
                try {
                    marker.remove();
                } catch (Exception ex) {
                    // 忽略错误
                    ex.printStackTrace();
                }
            }
            // The list is emptied but stays under its type, and later adds of that type reuse it.
            markerList.clear();
            result = true;
        }
        return result;
    }

    /**
     * @param baiduMap 转 mapView.getMap()
     * @param poiInfos POI搜索结果
     * @param type  标志类型（lbs.entity.MarkerType.*）
     * @param isDelPrevMarker 是否删除同类型的Marker
     * @return true:操作(清除Marker/添加Marker)成功;false:操作失败
     */
    public synchronized boolean addMarkers(BaiduMap baiduMap, List<PoiInfoEx> poiInfos,
                                           BaseMarkerType type, boolean isDelPrevMarker){
        // 添加规定类型的Marker
        if(poiInfos == null || poiInfos.size() == 0){
            // A null or empty list returns false before anything is deleted, so isDelPrevMarker
            // has no effect in that case.
            return false;
        }
        if(isDelPrevMarker) {
            deleteTypeOfMarkers(type);
        }
        // getMarkerOptions picks each icon by type, and the entities get a null tag. Once the type
        // holds 600 markers, each further overlay is added and then removed again in
        // addMarkerToCache, yet the method still returns true.
        for(PoiInfoEx poiInfo : poiInfos){
            OverlayOptions options = getMarkerOptions(type, poiInfo.location);
            Marker marker = (Marker)baiduMap.addOverlay(options);
            this.addMarkerToCache(type, marker, poiInfo, null);
        }
        return true;
    }

    /**
     * 在地图上添加一个标志
     * @param baiduMap 转换 mapView.getMap()
     * @param poiInfo POI搜索结果
     * @param type  标志类型（lbs.entity.MarkerType.*）
     * @param isDelPrevMarker 是否删除同类型的Marker
     * @return true:操作(清除Marker/添加Marker)成功;false:保持原样
     */
    public synchronized boolean addMarker(BaiduMap baiduMap, PoiInfoEx poiInfo, BaseMarkerType type, boolean isDelPrevMarker, Object tag){
        boolean result = false;
        // 添加某类型的Marker之前，按需删除之前的同类型点标记
        if(poiInfo != null) {
            if(isDelPrevMarker) {
                deleteTypeOfMarkers(type);
            }
            // 添加规定类型的Marker
            BitmapDescriptor newBmpDes = BitmapDescriptorFactory.fromBitmap(mIconBmpMyCar);
            // Unlike addMarkers, the icon is always built from the car bitmap whatever the type
            // is, and each call wraps it in a new BitmapDescriptor.
            OverlayOptions options = new MarkerOptions().
                    // 标志点的位置
                            position(poiInfo.location).    // 标志点的图标
                            icon(newBmpDes).
                    // 标志点不可拖动
                            draggable(false);
            Marker marker = (Marker)baiduMap.addOverlay(options);
            // The tag is stored on the entity, so the type's click handler can read it later.
            this.addMarkerToCache(type, marker, poiInfo, tag);
            result = true;
        }
        return result;
    }

    /**
     * Not synchronized itself. The lock is taken in the five-argument overload it delegates to.
     */
    public boolean addMarker(BaiduMap baiduMap, PoiInfoEx poiInfo, BaseMarkerType type, boolean isDelPrevMarker){
        return addMarker(baiduMap, poiInfo, type, isDelPrevMarker, null);
    }

    public BaiduMap.OnMarkerClickListener getOnMarkerClickListener() {
        return mOnMarkerClickListener;
    }

    /**
     * Looks up the clicked marker's entity and passes it to the onMarkerClick of the entity's user
     * marker type, so per-type click behaviour lives in the BaseMarkerType classes. Markers with
     * no entity, such as those left on the map after clear(), are only logged.
     */
    private BaiduMap.OnMarkerClickListener mOnMarkerClickListener = new BaiduMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            MarkerInfoEntity infoEntity = getMarkerEntityByMarker(marker);
            if(infoEntity != null) {
                infoEntity.getUserMarkerType().onMarkerClick(infoEntity);
            }else{
                Log.w(getClass().getSimpleName(),
                        "Can not found marker in MarkerEntities which marker=[" + marker.toString() + "], MarkerEntities.size()=[" + MarkerManagerLogic.this.mMarkerEntities.size() + "]");
            }
            return false;
        }
    };

    /**
     * Returns null for a null marker or an empty cache without looking the marker up. Otherwise a
     * marker that is not cached also gives null.
     */
    private MarkerInfoEntity getMarkerEntityByMarker(Marker marker){
        if(marker == null || mMarkerEntities.size() == 0) {
            return null;
        }
        return mMarkerEntities.get(marker);
    }


    /**
     *删除某一类型所有标记
     * @param type
     * @return true:成功;false:失败
     */
    private boolean deleteTypeOfMarkers(BaseMarkerType type){
        // Same work as removeTypeOfMarkers but not synchronized. It is only called from the
        // synchronized add methods, so it runs under the singleton's lock. It returns false only
        // when the type is absent, and an exception caught in the outer block still ends in true.
        try {
            if(mMapMarks.containsKey(type)) {
                List<Marker> markerList = mMapMarks.get(type);
                for (Marker marker : markerList) {
                    mMarkerEntities.remove(marker);
                    // 从mapView中删除
                    try {
                        marker.remove();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                markerList.clear();
            }else{
                return false;
            }
        }catch (Exception ex){
            // 忽略任何异常
            ex.printStackTrace();
        }

        return true;
    }

    /**
     * 将marker添加到缓存中
     * @param type 标志类型
     * @param marker baidu marker（已经将地址添加到地图中，在此进行缓存保存）
     * @param poiInfo
     */
    private void addMarkerToCache(BaseMarkerType type, Marker marker, PoiInfoEx poiInfo, Object tag){
        try {
            List<Marker> markerList = null;
            // The first marker of a type gets a new list, which the put at the end stores.
            if(mMapMarks.containsKey(type)) {
                markerList = mMapMarks.get(type);
            }else{
                markerList = new ArrayList<>();
            }
            // 地图可设置Marker的条数，超过则舍弃，不予显示
            if(markerList.size() < MAX_SIZE_OF_ONE_TYPE_MARKER) {
                // The list is capped at MAX_SIZE_OF_ONE_TYPE_MARKER. With 600 markers of a type
                // already cached, the 601st is taken off the map at once and gets no entity.
                markerList.add(marker);
                MarkerInfoEntity entity = new MarkerInfoEntity(type, poiInfo);
                entity.setTag(tag);
                mMarkerEntities.put(marker, entity);
            }else{
                // 从mapView中删除
                try {
                    // The overlay was already added by the caller, so it has to be removed here or
                    // it would stay visible while no cache entry tracks it.
                    marker.remove();
                } catch (Exception ex) {
                    // 忽略错误
                    ex.printStackTrace();
                }
                Log.w(LOG_TAG, "max marker added,add fail...");
            }
            // Runs on both branches: it puts back an existing list unchanged, or registers a new
            // one.
            mMapMarks.put(type, markerList);
        }catch (Exception ex){
            // 忽略所有错误
            ex.printStackTrace();
        }
    }

    private OverlayOptions getMarkerOptions(BaseMarkerType type, LatLng position){
        BitmapDescriptor icon = mIconMapPoi;
        // MyCarMarkerType and its subclasses get the car icon, and every other type gets the POI
        // icon.
        if(type instanceof MyCarMarkerType){
            icon = mIconMyCar;
        }
        OverlayOptions oOptions = new MarkerOptions().
                // 标志点的位置
                        position(position).    // 标志点的图标
                        icon(icon).
                // 标志点不可拖动
                        draggable(false);
        return oOptions;
    }

    /**
     * 初始化地图上标志点图标
     */
    private void initMarkerTypePic() {
        // These descriptors are shared by every marker that addMarkers creates.
        mIconMapPoi = BitmapDescriptorFactory.fromResource(R.drawable.pic_mark_poi_bg);
        mIconMyCar = BitmapDescriptorFactory.fromResource(R.drawable.pic_mark_my_car_bg);

        // 获得应用程序的Context
        Context mContext = MobileApplication.getInstance().getApplicationContext();
        // A raw Bitmap of the same car image is kept apart, because addMarker builds a fresh
        // descriptor from it for each marker.
        mIconBmpMyCar = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.pic_mark_my_car_bg);
    }
}
