/*
 * Sends the account login request through a login request queue and reports the outcome to a
 * single listener. The no-argument start reads stored credentials and delegates to the
 * two-argument start. That method builds a POST carrying the name and password, adds common
 * headers, and tags the request so cancelAccountLogin can drop pending logins. Result code "0"
 * goes to onSuccess with the body; other results and network errors go to onFail with a message.
 * The listener must be set before a response arrives.
 */
package cn.sh.changxing.ct.zna.mobile.login;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import java.util.Map;

import cn.sh.changxing.ct.zna.mobile.R;
import cn.sh.changxing.ct.zna.mobile.login.entity.AccountLoginReqBodyEntity;
import cn.sh.changxing.ct.zna.mobile.login.entity.AccountLoginResBodyEntity;
import cn.sh.changxing.ct.zna.mobile.preference.GlobSharedPreference;
import cn.sh.changxing.ct.zna.mobile.utils.HttpUtils;
import cn.sh.changxing.module.http.JacksonRequest;
import cn.sh.changxing.module.http.RequestQueueFactory;
import cn.sh.changxing.module.http.entity.request.HttpEntityRequest;
import cn.sh.changxing.module.http.entity.response.HttpEntityResponse;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.codehaus.jackson.type.TypeReference;

/**
 * @Description : 登陆过程类
 * @className AccountLogin
 */
public class AccountLogin {
	private Context mContext;
	private OnAccountLoginListener mOnAccountLoginListener;
	private RequestQueue mRequestQueue;
	public AccountLogin(Context context) {
		mRequestQueue = RequestQueueFactory.getInstance(context).getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_LOGIN, 1);
		mContext = context;
	}
	/**
	 * @Description : 设置监听请求结果回调
	 */
	public void setReqResultListener(OnAccountLoginListener listener) {
		mOnAccountLoginListener = listener;
	}
	/**
	 * @Description : 用户登陆处理
	 */
	public void startAccountLogin() {
		// Uses the user name and password stored in global preferences, then follows the same path
		// as an explicit login.
		String loginName = GlobSharedPreference.getUserName();
		String passWord = GlobSharedPreference.getPasswd();
		startAccountLogin(loginName, passWord);
	}
	/**
	 * @Description : 取消用户登陆请求
	 */
	public void cancelAccountLogin() {
		// Cancels every request on the login queue tagged with this class's simple name; other
		// instances that share the queue use the same tag.
		mRequestQueue.cancelAll(getClass().getSimpleName());
	}
	
	/**
	 * @Description : 用户登陆
	 */
	public void startAccountLogin(String loginName, String passWord) {
		Resources res = mContext.getResources();
		String url = res.getString(R.string.url_tsp_local)
				+ res.getString(R.string.url_account_logon);
		// 读取用户名和密码，存入登陆请求的Body中
		AccountLoginReqBodyEntity accountLoginReqBody = new AccountLoginReqBodyEntity();
		accountLoginReqBody.setLoginName(loginName);
		accountLoginReqBody.setPassword(passWord);
		// 登陆请求参数设置
		HttpEntityRequest<AccountLoginReqBodyEntity> accountRequest = new HttpEntityRequest<AccountLoginReqBodyEntity>();
		accountRequest.setBody(accountLoginReqBody);

		Log.d(getClass().getSimpleName(), accountRequest.toString());

		// 登陆请求的返回类
		TypeReference<HttpEntityResponse<AccountLoginResBodyEntity>> accountLoginResTyperef = new TypeReference<HttpEntityResponse<AccountLoginResBodyEntity>>() {
		};
		// 参数
		Map<String, String> accountLoginHeader = HttpUtils
				.getCommHttpHeader(mContext);
		// 登陆请求
		JacksonRequest<HttpEntityResponse<AccountLoginResBodyEntity>> accountLoginReq = new JacksonRequest<HttpEntityResponse<AccountLoginResBodyEntity>>(
				Method.POST, url, accountRequest, accountLoginResTyperef,
				accountLoginHeader, mContext,
				new Response.Listener<HttpEntityResponse<AccountLoginResBodyEntity>>() {

					@Override
					public void onResponse(
							HttpEntityResponse<AccountLoginResBodyEntity> loginRes) {
						// Result code "0" counts as success; any other code passes the server's
						// message to onFail, and a null response falls back to the generic
						// login-failed string.
						if (loginRes != null
								&& "0".equals(loginRes.getHead().getResCode())) {
							mOnAccountLoginListener.onSuccess(loginRes.getBody());
						} else if (loginRes != null) {
							mOnAccountLoginListener.onFail(loginRes.getHead().getResMessage());
						} else {
							mOnAccountLoginListener.onFail(mContext.getResources().getString(R.string.login_login_fail));
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Volley errors are reported with the same generic failure text that a
						// null response gets.
						error.printStackTrace();
						mOnAccountLoginListener.onFail(mContext.getResources().getString(R.string.login_login_fail));
					}
				});
		// This tag must match the one cancelAccountLogin uses, or cancelling will miss the
		// request.
		accountLoginReq.setTag(getClass().getSimpleName());
		mRequestQueue.add(accountLoginReq);
	}
	
	/**
	 * @Description : 登陆结果回调
	 * @className OnAccountLoginListener
	 */
	public interface OnAccountLoginListener {
		/**
		 * onSuccess gets the parsed response body; onFail gets displayable text, either the
		 * server's message or a resource string.
		 */
		void onSuccess(AccountLoginResBodyEntity resBody);
		void onFail(String result);
	}
}
