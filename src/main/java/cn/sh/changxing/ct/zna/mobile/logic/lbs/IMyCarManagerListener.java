package cn.sh.changxing.ct.zna.mobile.logic.lbs;

/**
 * 我的爱车管理回调接口
 */
public interface IMyCarManagerListener {
    /**
     * 我的爱车信息更新完成通知
     * @param isResultOK 是否成功（POI获取、车辆实时位置获取成功则返回true）
     */
    public void onMyCarInfoUpdated(boolean isResultOK);
}
