/*
 * Builds a car control command, encrypts its serialized form with AES keyed by the stored access
 * token, wraps the ciphertext in an outer request and posts it through a Volley queue. Jackson
 * decodes the reply, which is routed to the OnControlCarListener set beforehand: a command id on
 * success or a message on failure. ControlCarOptReq returns readable text of the request before
 * and after encryption, and cancel drops pending requests that carry this class's tag.
 */
package cn.sh.changxing.ct.zna.mobile.controlcar;

import android.content.Context;

import cn.sh.changxing.ct.zna.mobile.R;
import cn.sh.changxing.ct.zna.mobile.controlcar.entity.ControlCarReq;
import cn.sh.changxing.ct.zna.mobile.controlcar.entity.ControlCarRes;
import cn.sh.changxing.ct.zna.mobile.controlcar.entity.SecretControlCarReq;
import cn.sh.changxing.ct.zna.mobile.login.BaseResponseListener;
import cn.sh.changxing.ct.zna.mobile.preference.GlobSharedPreference;
import cn.sh.changxing.ct.zna.mobile.utils.HttpUtils;
import cn.sh.changxing.encryption.aes.AES;
import cn.sh.changxing.module.http.JacksonRequest;
import cn.sh.changxing.module.http.RequestQueueFactory;
import cn.sh.changxing.module.http.entity.request.HttpEntityRequest;
import cn.sh.changxing.module.http.entity.response.HttpEntityResponse;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.codehaus.jackson.type.TypeReference;

/**
 * ClassName:ControlCar<br/>
 * 控车请求（加密后发送至服务器）
 */
public class ControlCar {

	private Context mContext;
	private RequestQueue mRequestQueue;
	/**
	 * The response callbacks call this without a null check, so it must be set before
	 * ControlCarOptReq is used.
	 */
	private OnControlCarListener mOnListener;
	
	public void setReqResultListener(OnControlCarListener l){
		mOnListener = l;
	}

	public ControlCar(Context cnx) {
		mContext = cnx;
		mRequestQueue = RequestQueueFactory.getInstance(cnx)
				.getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_MYCAR, 1);
	}
	/**
	 * ControlCarOptReq,功能描述：
	 * ControlCarOptReq:request control car interface;
	 * @param carNumber
	 * @param operateContent
	 * @param operateType
	 * @return 加密前后的请求数据，未登录时返回null
	 */
	public String ControlCarOptReq(String carNumber, 
			int operateContent, int operateType) {
				String reqUrl = mContext.getResources().getString(R.string.url_tsp_local) + mContext.getResources().getString(R.string.url_control_car);
				ControlCarReq reqBody = new ControlCarReq();
				reqBody.setCarNumber(carNumber);
				reqBody.setOperateContent(operateContent);
				reqBody.setOperateType(operateType);
				
				HttpEntityRequest<ControlCarReq> reqEntity = new HttpEntityRequest<ControlCarReq>();
				reqEntity.setBody(reqBody);
				// Built before the token check; if the user is not logged in, it is discarded and
				// nothing is sent.
				String rusultString = "加密前数据：[" + reqEntity.toString() + "]\n";
				String token = GlobSharedPreference.getAccessToken();
				if(token == null || token.isEmpty()){// not logged in
					return null;
				}
				// The session token is the AES key, and the plaintext is reqEntity.toString() as
				// default-charset bytes, so the server must decrypt with the same token.
				AES aes = new AES(token);
				String strSecret =  aes.encrypt(reqEntity.toString().getBytes());
							
				SecretControlCarReq bodyentity = new SecretControlCarReq();
				bodyentity.setData(strSecret);
				HttpEntityRequest<SecretControlCarReq> entity = new HttpEntityRequest<SecretControlCarReq>();
				entity.setBody(bodyentity);
				
				rusultString = new StringBuilder(rusultString).append("加密后数据:[").append(entity.toString()).append("]").toString();
				// The anonymous subclass keeps the full generic type so Jackson can deserialize
				// into it.
				TypeReference<HttpEntityResponse<ControlCarRes>> typeRef = new TypeReference<HttpEntityResponse<ControlCarRes>>() {};
				BaseResponseListener<HttpEntityResponse<ControlCarRes>> successListener = 
					new BaseResponseListener<HttpEntityResponse<ControlCarRes>>(){
				@Override
				public void onBaseResponse(HttpEntityResponse<ControlCarRes> response) {
					// Result code "0" means success and passes the body's command id; any other
					// code passes the server's message; a null response falls back to the local
					// connection-failure text.
					if (null != response && "0".equals(response.getHead().getResCode())) {
						mOnListener.onSuccess(response.getBody().getCommandId());
					} else if (null != response) {
						mOnListener.onFail(response.getHead().getResMessage());
					} else {
						mOnListener.onFail(mContext.getString(R.string.main_car_opt_fail_connect_server));
					}
				}
				
				};
				Response.ErrorListener errorListener = new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {	
						error.printStackTrace();
						// Any Volley error is reported with the same connection-failure text as a
						// null response.
						mOnListener.onFail(mContext.getString(R.string.main_car_opt_fail_connect_server));
					}
				};
				JacksonRequest<HttpEntityResponse<ControlCarRes>> jsonRequest = new JacksonRequest<HttpEntityResponse<ControlCarRes>>(
						Request.Method.POST, reqUrl, entity, typeRef, HttpUtils.getCommHttpHeader(mContext),
						mContext, successListener, errorListener);
				// The tag is the class's simple name, identical for every instance, and it is what
				// cancel() matches on.
				jsonRequest.setTag(this.getClass().getSimpleName());
				mRequestQueue.add(jsonRequest);
				return rusultString;
	}
	
	public void cancel() {
		mRequestQueue.cancelAll(this.getClass().getSimpleName());
	}
	
	public interface OnControlCarListener {
		public abstract void onSuccess(String result);
		public abstract void onFail(String info);
	}
}
