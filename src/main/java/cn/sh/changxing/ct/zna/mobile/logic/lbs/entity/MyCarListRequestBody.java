package cn.sh.changxing.ct.zna.mobile.logic.lbs.entity;

/**
 * @Description : 获取爱车列表请求的Body信息
 * @className MyCarListRequestBody
 */
public class MyCarListRequestBody{
}
