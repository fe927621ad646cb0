/*
 * Static helpers that add query parameters to a URL and fetch the common request headers from
 * HttpUtils.
 */
package cn.sh.changxing.module.http;

import android.content.Context;
import android.net.Uri;

import cn.sh.changxing.ct.zna.mobile.utils.HttpUtils;

import java.util.Map;

/**
 * 请求地址和通用请求头
 */
public class UrlProvider {

	/**
	 * 在地址后追加URL编码的查询参数，无参数时原样返回
	 */
	public static String getRequestUrl(String url, Map<String, String> queryParams, Context context) {
		if (queryParams == null || queryParams.isEmpty()) {
			return url;
		}
		Uri.Builder builder = Uri.parse(url).buildUpon();
		for (Map.Entry<String, String> entry : queryParams.entrySet()) {
			builder.appendQueryParameter(entry.getKey(), entry.getValue());
		}
		return builder.build().toString();
	}

	/**
	 * 通用http请求头
	 */
	public static Map<String, String> getHttpHeader(Context context) {
		return HttpUtils.getCommHttpHeader(context);
	}
}
