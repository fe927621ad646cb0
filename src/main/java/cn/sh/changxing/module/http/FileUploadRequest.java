/*
 * Uploads one file as a multipart/form-data request with a JSON part and parses the JSON reply
 * into T through Volley. The constructor serialises the body object, builds the final URL and
 * headers through UrlProvider and sets the retry policy. Volley then reads getUrl, getHeaders,
 * getBodyContentType and getBody to send the request, parseNetworkResponse to decode the reply,
 * and deliverResponse to pass the result to the listener.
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.type.TypeReference;

/**
 * 表单格式文件上传请求
 */
public class FileUploadRequest<T> extends Request<T> 
{

	private static MyLogger logger = MyLogger.getLogger("FileUploadRequest");

	private static final String PROTOCOL_CHARSET = "utf-8";

	/**
	 * Boundary between the parts: getBody's builder writes it and the content type names it.
	 */
	private static final String BOUNDARY = "----FileUploadRequestBoundary7MA4YWxkTrZu0gW";

	/**
	 * Content type for request.
	 */
	private static final String PROTOCOL_CONTENT_TYPE = String.format(
			"multipart/form-data; boundary=%s; charset=%s", BOUNDARY, PROTOCOL_CHARSET);

	private final Response.Listener<T> mListener;
    private TypeReference<T> mResultType;
    
	/**
	 * JSON text of the request object; it stays empty when serialisation fails, and the "request"
	 * part is then sent empty.
	 */
	private String mRequestBody = "";
	private String mUrl;
	private File mFile;
	private Map<String, String> mHeaderParams;

	private static final int TIMEOUT_MS = 20000;

	public <B> FileUploadRequest(int method, String url,
			B requestBody, File file, TypeReference<T> resultType, Map<String, String> headerParams,
			Map<String, String> queryParams, 
			Context context,
			Response.Listener<T> listener,
			Response.ErrorListener errorListener) 
	{
		super(method, url, errorListener);

		mListener = listener;
		
		mRequestBody = getRequestBodyStr(requestBody);

		mFile = file;

		// super only receives the raw url; the URL with query parameters added by UrlProvider is
		// kept here and returned by getUrl, which Volley uses to connect.
		mUrl = UrlProvider.getRequestUrl(url, queryParams, context);
		
		mResultType = resultType;
		
		mHeaderParams = initHeaders(headerParams,context);

		// 设置超时时间
		setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS,
				1,
				1.0f));
	}
	
	public <B> FileUploadRequest(int method, String url,
			B requestBody, File file, TypeReference<T> resultType, Map<String, String> headerParams,
			Context context,
			Response.Listener<T> listener,
			Response.ErrorListener errorListener) 
	{ 
		this(method,url,requestBody,file,resultType,headerParams,null,context,listener,errorListener); 
	}
	
	/**
	 * Serialises the body with JsonUtils; JSON and I/O errors are only logged and leave an empty
	 * string, so they do not abort construction.
	 */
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
	 * Decodes the bytes with the charset named in the response headers, maps the JSON to T through
	 * the stored TypeReference and attaches cache metadata; any decoding or mapping failure
	 * becomes a ParseError, which Volley passes to the error listener.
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
	 * Builds the entire multipart body in memory on each call, so the whole file is held in one
	 * byte array.
	 */
	@Override
	public byte[] getBody()  
	{
		byte[] body = null;
		try {
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			builder.setCharset(Charset.forName("UTF-8"));
			builder.setBoundary(BOUNDARY);

			// MyStringBody gives the JSON part the filename "request" as well as the field name,
			// and the part is sent as application/json in UTF-8.
			builder.addPart("request", new MyStringBody(mRequestBody,ContentType.APPLICATION_JSON.withCharset("UTF-8")));

			// 二进制文件
			builder.addPart("file", new FileBody(mFile));
			
			  ByteArrayOutputStream bos = new ByteArrayOutputStream();
			  HttpEntity entity = builder.build();
			  entity.writeTo(bos);
			  // Decoded only for the debug log, using the platform default charset.
			  String res = new String(bos.toByteArray());
			  logger.d("请求体数据："+ res);
			  body = bos.toByteArray();
			
		} catch (UnsupportedEncodingException uee) 
		{
			// UnsupportedEncodingException extends IOException, so this clause must come before
			// the IOException one; on this path null is returned.
			logger.e("请求消息体转换byte[]错误：消息体内容：" + mRequestBody);
			logger.e("请求消息体转换byte[]错误：字符编码：" + PROTOCOL_CHARSET);
			logger.e(uee);
		} catch (IOException e) {
			e.printStackTrace();
			// Other I/O failures, such as an unreadable file, leave getBody as an unchecked
			// exception instead of returning null.
			throw new RuntimeException(e);
		}

		return body;
	}

	@Override
	public String getUrl() {
		return mUrl;
	}

	/**
	 * Uses the caller's map, or a new one when null, and copies UrlProvider's common headers into
	 * it; on a shared key the common value wins, and the caller's map itself is modified.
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
