/*
 * Volley POST request that serializes a generic parameter object into a UTF-8 JSON body and passes
 * the raw response text to a listener.
 */
package cn.sh.changxing.module.socketchannel.http;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import cn.sh.changxing.module.http.utils.JsonUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * 以 JSON 形式 POST 参数的请求，回应为字符串
 */
public class SocketChannelJSONRequest<T> extends Request<String> {

	private static final String PROTOCOL_CHARSET = "utf-8";

	private static final String PROTOCOL_CONTENT_TYPE = "application/json; charset="
			+ PROTOCOL_CHARSET;

	private final T params;
	private final Response.Listener<String> listener;

	public SocketChannelJSONRequest(String url, T params,
			Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(Method.POST, url, errorListener);
		this.params = params;
		this.listener = listener;
	}

	@Override
	public String getBodyContentType() {
		return PROTOCOL_CONTENT_TYPE;
	}

	@Override
	public byte[] getBody() {
		try {
			// params is serialized again on every call, so the JSON reflects the object's state at
			// send time.
			return JsonUtils.toJson(params).getBytes(PROTOCOL_CHARSET);
		} catch (IOException e) {
			VolleyLog.e(e, "convert request params to json failed");
			// A null body means the POST goes out with no content instead of failing.
			return null;
		}
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String body;
		try {
			// The charset comes from the Content-Type header; Volley's parser falls back to
			// ISO-8859-1 when the header names none.
			body = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
		} catch (UnsupportedEncodingException e) {
			// This fallback decodes with the platform default charset.
			body = new String(response.data);
		}
		// Any body counts as success here; its content is not inspected.
		return Response.success(body,
				HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		// A null listener silently drops the response.
		if (listener != null) {
			listener.onResponse(response);
		}
	}
}
