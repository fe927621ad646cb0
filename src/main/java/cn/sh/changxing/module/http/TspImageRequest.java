/*
 * A Volley ImageRequest sent as a POST with a JSON body and caller-supplied headers. The response
 * is decoded into a Bitmap scaled with CENTER_INSIDE to fit within maxWidth and maxHeight. The
 * body is serialized once, in the constructor; getBody only encodes that string as UTF-8.
 */
package cn.sh.changxing.module.http;

import android.graphics.Bitmap;
import android.widget.ImageView.ScaleType;

import cn.sh.changxing.module.http.log.MyLogger;
import cn.sh.changxing.module.http.utils.JsonUtils;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 以POST发送JSON请求体并将返回数据解码为Bitmap的图片请求
 */
public class TspImageRequest extends ImageRequest {

	private static MyLogger logger = MyLogger.getLogger("TspImageRequest");

	private static final String PROTOCOL_CHARSET = "utf-8";

	private static final String PROTOCOL_CONTENT_TYPE = String.format(
			"application/json; charset=%s", PROTOCOL_CHARSET);

	/**
	 * Starts as an empty string, so getBody always has a string to encode even when serialization
	 * fails.
	 */
	private String mRequestBody = "";
	private Map<String, String> mHeaders;

	/**
	 * maxWidth和maxHeight为0时按原尺寸解码
	 */
	public TspImageRequest(String url, Object body, Map<String, String> headers,
			Response.Listener<Bitmap> listener, int maxWidth, int maxHeight,
			Bitmap.Config decodeConfig, Response.ErrorListener errorListener) {
		super(url, listener, maxWidth, maxHeight, ScaleType.CENTER_INSIDE, decodeConfig, errorListener);
		mHeaders = headers;
		try {
			// If serialization throws, the error is logged and the request is still sent, with an
			// empty body.
			mRequestBody = JsonUtils.toJson(body);
		} catch (IOException e) {
			logger.e("请求消息体转换错误：");
			logger.e(e);
		}
	}

	@Override
	public int getMethod() {
		return Method.POST;
	}

	@Override
	public String getBodyContentType() {
		return PROTOCOL_CONTENT_TYPE;
	}

	@Override
	public byte[] getBody() {
		byte[] body = null;
		try {
			body = mRequestBody.getBytes(PROTOCOL_CHARSET);
		} catch (UnsupportedEncodingException uee) {
			logger.e(uee);
		}
		return body;
	}

	@Override
	public Map<String, String> getHeaders() {
		// Returns the map passed to the constructor as it is.
		return mHeaders;
	}
}
