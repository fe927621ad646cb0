/*
 * Wraps a request payload under a single "body" property and renders the whole request as JSON
 * through the shared Jackson mapper.
 */
package cn.sh.changxing.module.http.entity.request;

import cn.sh.changxing.module.http.log.MyLogger;
import cn.sh.changxing.module.http.utils.JsonUtils;

import java.io.IOException;

/**
 * 请求实体：{"body":{...}}
 */
public class HttpEntityRequest<T> {

	private T body;

	public T getBody() {
		return body;
	}

	public void setBody(T body) {
		this.body = body;
	}

	/**
	 * 返回请求的JSON字符串，转换失败时返回空字符串
	 */
	@Override
	public String toString() {
		// A serialization failure is logged and yields "", so callers must treat an empty string
		// as failure.
		try {
			return JsonUtils.toJson(this);
		} catch (IOException e) {
			MyLogger.getLogger("HttpEntityRequest").e(e);
			return "";
		}
	}
}
