/*
 * Builds the common header map for HTTP requests and classifies response codes. The headers hold
 * the device ID from DeviceUtils, an empty appToken, a fixed BusinessID and the access token from
 * GlobSharedPreference.
 */
package cn.sh.changxing.ct.zna.mobile.utils;

import android.content.Context;

import cn.sh.changxing.ct.zna.mobile.preference.GlobSharedPreference;
import cn.sh.changxing.module.http.log.MyLogger;

import java.util.HashMap;
import java.util.Map;

/**
 *Http请求工具类
 */
public class HttpUtils {
	
	/**获取通用http请求头
	 * @return 
	 */
	public static Map<String, String> getCommHttpHeader(Context context){
		Map<String, String> headerParams = new HashMap<String, String>();
		DeviceUtils deviceUtils = new DeviceUtils(context);
		String deviceId = deviceUtils.getDeviceId();
		headerParams.put("deviceId", deviceId);
		MyLogger.getLogger("HttpUtils").e("deviceId:"+deviceId);
		String appToken = "";
		headerParams.put("appToken", appToken);
		// Every request from this map carries the same fixed business ID.
		headerParams.put("BusinessID", "B0001");
		MyLogger.getLogger("HttpUtils").e("appToken:"+appToken);
		String accessToken = GlobSharedPreference.getAccessToken();
		headerParams.put("accessToken", accessToken);
		// 不在日志中输出令牌内容
		MyLogger.getLogger("HttpUtils").e("accessToken:"+(accessToken == null ? "null" : "***"));
		return headerParams;
	}
	
	public static boolean isLoadError(String resCode){
		// Only these three codes count as a load error; any other code, null included, gives
		// false.
		if("-5007".equals(resCode) || "-5006".equals(resCode) || "-5005".equals(resCode)){
			return true;
		}else{
			return false;
		}
	}

}
