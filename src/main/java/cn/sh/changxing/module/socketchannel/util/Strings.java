/*
 * Best-effort JSON text for log lines; any exception during conversion falls back to
 * String.valueOf, so callers never see one.
 */
package cn.sh.changxing.module.socketchannel.util;

import cn.sh.changxing.module.http.utils.JsonUtils;

/**
 * 字符串工具
 */
public class Strings {

	/**
	 * 对象的 JSON 文本（用于日志）；转换失败时为 String.valueOf(object)，不抛出异常
	 */
	public static String toJSONString(Object object) {
		try {
			return JsonUtils.toJson(object);
		} catch (Exception e) {
			return String.valueOf(object);
		}
	}
}
