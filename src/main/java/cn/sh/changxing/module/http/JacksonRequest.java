/*
 * Sends a JSON body through Volley and parses the JSON reply into T. The first constructor
 * serialises the body object, resolves the URL and headers through UrlProvider and sets the retry
 * policy; the shorter constructors all delegate to it and pass null for whatever they omit. Volley
 * then reads getUrl, getHeaders, getBodyContentType and getBody, decodes the reply in
 * parseNetworkResponse and hands the result to the listener in deliverResponse.
 */
package cn.sh.changxing.module.http;

import android.content.Context;

import cn.sh.changxing.module.http.log.MyLogger;
import cn.sh.changxing.module.http.utils.JsonUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.type.TypeReference;

public class JacksonRequest<T> extends Request<T> {

	private static MyLogger logger = MyLogger.getLogger("JacksonRequest");

	private static final String PROTOCOL_CHARSET = "utf-8";

	/**
	 * Content type for request.
	 */
	private static final String PROTOCOL_CONTENT_TYPE = String.format(
			"application/json; charset=%s", PROTOCOL_CHARSET);

	private final Response.Listener<T> mListener;
    private TypeReference<T> mResultType;
    
	private String mRequestBody = "";
	private String mUrl;
	private Map<String, String> mHeaderParams;

	/**
	 * Socket timeout in milliseconds; the retry policy set in the constructor allows one retry
	 * with backoff multiplier 1.0.
	 */
	private static final int TIMEOUT_MS = 20000;

	public <B> JacksonRequest(int method, String url,
			B requestBody, TypeReference<T> resultType, Map<String, String> headerParams,
			Map<String, String> queryParams, 
			Context context,
			Response.Listener<T> listener,
			Response.ErrorListener errorListener) 
	{
		super(method, url, errorListener);

		mListener = listener;
		
		// If serialisation throws, getRequestBodyStr logs the error and returns an empty string,
		// which is then sent as an empty body.
		mRequestBody = getRequestBodyStr(requestBody);

		mUrl = UrlProvider.getRequestUrl(url, queryParams, context);
		
		mResultType = resultType;
		
		mHeaderParams = initHeaders(headerParams,context);

		// 设置超时时间
		setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS,
				1,
				1.0f));
	}

	/**
	 * Passes null for body, headers and query parameters; initHeaders then starts from an empty
	 * map, so only the common headers are sent.
	 */
	public <B> JacksonRequest(int method, String url,  TypeReference<T> resultType, 
			Context context,
			Response.Listener<T> listener,
			Response.ErrorListener errorListener) 
	{ 
		this(method,url,null,resultType,null,null,context,listener,errorListener); 
	}

	public <B> JacksonRequest(int method, String url,  TypeReference<T> resultType,
			Map<String, String> queryParams, 
			Context context,
			Response.Listener<T> listener,
			Response.ErrorListener errorListener) 
	{ 
		// Same as the form above, but with query parameters, which UrlProvider adds to the URL.
		this(method,url,null,resultType,null,queryParams,context,listener,errorListener); 
	}

	public <B> JacksonRequest(int method, String url, 
			B requestBody, TypeReference<T> resultType, 
			Context context,
			Response.Listener<T> listener,
			Response.ErrorListener errorListener) 
	{ 
		this(method,url,requestBody,resultType,null,null,context,listener,errorListener); 
	}
	
	public <B> JacksonRequest(int method, String url,
			B requestBody, TypeReference<T> resultType, Map<String, String> headerParams,
			Context context,
			Response.Listener<T> listener,
			Response.ErrorListener errorListener) 
	{ 
		this(method,url,requestBody,resultType,headerParams,null,context,listener,errorListener); 
	}
	
	private <B> String getRequestBodyStr(B requestBody) 
	{
		String str = "";
		try
		{
			str = JsonUtils.toJson(requestBody);
		}
		catch (JsonParseException e) 
		{
			logger.e("请求消息体转换错误：");
			logger.e(e.getStackTrace());
		}
		catch (JsonMappingException e) 
		{
			logger.e("请求消息体转换错误：");
			logger.e(e.getStackTrace());
		}
		catch (IOException e) 
		{
			logger.e("请求消息体转换错误：");
			logger.e(e.getStackTrace());
		}
		return str;
	}

	@Override
	protected void deliverResponse(T result) {
		mListener.onResponse(result);
	}

	/**
	 * Volley calls this off the main thread; the charset comes from the response headers, and any
	 * decoding or Jackson failure is returned as a ParseError for the error listener.
	 */
	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		Response<T> result;
		try {
			String jsonString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
            T res = JsonUtils.fromJson(jsonString, mResultType);
            result = Response.success(res,
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			result = Response.error(new ParseError(e));
		} catch (JsonParseException e) {
              result = Response.error(new ParseError(e));
		} catch (JsonMappingException e) {
			result = Response.error(new ParseError(e));
		} catch (IOException e) {
			result = Response.error(new ParseError(e));
		}
		return result;
	}

	@Override
	public String getBodyContentType() {
		return PROTOCOL_CONTENT_TYPE;
	}

	/**
	 * Encodes the JSON text in UTF-8; a null text gives a null body, and if the charset were
	 * unsupported the error is logged and null is returned.
	 */
	@Override
	public byte[] getBody() {
		byte[] body = null;
		try {
			body = mRequestBody == null ? null : mRequestBody
					.getBytes(PROTOCOL_CHARSET);

		} catch (UnsupportedEncodingException uee) {
			logger.e("请求消息体转换byte[]错误：消息体内容：" + mRequestBody);
			logger.e("请求消息体转换byte[]错误：字符编码：" + PROTOCOL_CHARSET);
			logger.e(uee);
		}

		return body;
	}

	@Override
	public String getUrl() {
		return mUrl;
	}

	/**
	 * Starts from the caller's map, or an empty one when null, and adds UrlProvider's common
	 * headers on top, so they replace caller values with the same key; the caller's map is changed
	 * in place.
	 */
	private Map<String, String> initHeaders(Map<String, String> headerParams, Context context) 
	{
		if(headerParams == null)
		{
			headerParams = new HashMap<String, String>();
		}
		Map<String, String> commHttpHeader = UrlProvider.getHttpHeader(context);
		headerParams.putAll(commHttpHeader);
		return headerParams;
	}

	@Override
	public Map<String, String> getHeaders() {
		return mHeaderParams;
	}

}
