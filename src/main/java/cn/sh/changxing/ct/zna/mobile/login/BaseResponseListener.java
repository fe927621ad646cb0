/*
 * Volley response listener that checks each response's head for a login error and opens the login
 * screen in a new task if it finds one. It then always hands the response to the subclass.
 */
package cn.sh.changxing.ct.zna.mobile.login;

import android.content.Context;
import android.content.Intent;

import cn.sh.changxing.ct.zna.mobile.activity.LoginActivity;
import cn.sh.changxing.ct.zna.mobile.application.MobileApplication;
import cn.sh.changxing.ct.zna.mobile.utils.HttpUtils;
import cn.sh.changxing.module.http.entity.response.HttpEntityResponse;
import cn.sh.changxing.module.http.entity.response.ResponseHead;

import com.android.volley.Response;

/**
 * @Description : 基本请求结果的监听器，对请求结果中的HTTPHeader进行统一处理，如果是登陆异常则进行登录。
 * @className BaseResponseListener
 */
public abstract class BaseResponseListener <T> implements Response.Listener<T> {

	/**
	 * Final so subclasses cannot skip the login check; they implement onBaseResponse instead.
	 */
	@Override
	public final void onResponse(T response) {
		
		// 判断请求的状态，如果请求结果是外部异常则需要重新登陆
		HttpEntityResponse<?> res = (HttpEntityResponse<?>) response;
		
		// The cast assumes responses are HttpEntityResponse; a null response or head skips the
		// check but is still passed on.
		ResponseHead resHead = res == null ? null : res.getHead();
		if (resHead != null) {
			// 判断，当前TSP系统中的错误码，如果是需要登陆的则重新登陆
			if (HttpUtils.isLoadError(resHead.getResCode())) {	
				Context resContext = MobileApplication.getInstance();
				// 重新登陆
				Intent loginIntent = new Intent(resContext, LoginActivity.class);
				// NEW_TASK is needed because the application context, not an activity, starts the
				// login screen.
				loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				resContext.startActivity(loginIntent);
			}
		}
		onBaseResponse(response);
	}
	/**
	* @Description : 子类实现该接口，判断请求结果。
	*/
	protected abstract void onBaseResponse(T response);
}
