/*
 * Fetches the real-time location of one car, given its number, and passes the response body to
 * OnMyLocationListener. myCarLocationReq sends a POST built from two string resources on the
 * request queue taken in the constructor. Each callback then reports its result as either
 * onSuccess or onFail. A listener must be set before a request is sent, because the callbacks use
 * it without a null check. cancelMyCarLocationReq drops pending requests by tag.
 */
package cn.sh.changxing.ct.zna.mobile.logic.lbs;

import android.content.Context;

import cn.sh.changxing.ct.zna.mobile.R;
import cn.sh.changxing.ct.zna.mobile.logic.lbs.entity.MyCarLocationRequestBody;
import cn.sh.changxing.ct.zna.mobile.logic.lbs.entity.MyCarLocationResponseBody;
import cn.sh.changxing.ct.zna.mobile.login.BaseResponseListener;
import cn.sh.changxing.ct.zna.mobile.utils.HttpUtils;
import cn.sh.changxing.module.http.JacksonRequest;
import cn.sh.changxing.module.http.RequestQueueFactory;
import cn.sh.changxing.module.http.entity.request.HttpEntityRequest;
import cn.sh.changxing.module.http.entity.response.HttpEntityResponse;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.codehaus.jackson.type.TypeReference;

public class MyCarLocation {

    private OnMyLocationListener mOnListener;
    private Context mContext;
    private RequestQueue mRequestQueue;

    public MyCarLocation(Context context){
        this.mContext = context;
        // The queue is looked up once per instance by the TYPE_MYCAR type and reused for both
        // sending and cancelling.
        mRequestQueue = RequestQueueFactory.getInstance(context).
                getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_MYCAR, 1);
    }

    public void setReqResultListener(OnMyLocationListener onReqResultListener) {
        this.mOnListener = onReqResultListener;
    }

    public void myCarLocationReq(String carNum){
        String url = mContext.getResources().getString(R.string.url_tsp_local)
                + mContext.getResources().getString(R.string.url_mycar_get_car_location);

        MyCarLocationRequestBody reqBody = new MyCarLocationRequestBody();
        // The car number goes in unchecked, so a number got from MyCarList's onSuccess can be
        // passed straight in.
        reqBody.setCarNumber(carNum);
        reqBody.setCoordinateFormat("1");
        HttpEntityRequest<MyCarLocationRequestBody> reqEntity = new HttpEntityRequest<>();
        reqEntity.setBody(reqBody);
        JacksonRequest<HttpEntityResponse<MyCarLocationResponseBody>> jacksonRequest
                = new JacksonRequest<HttpEntityResponse<MyCarLocationResponseBody>>(Request.Method.POST, url, reqEntity
                , new TypeReference<HttpEntityResponse<MyCarLocationResponseBody>>(){}
                , HttpUtils.getCommHttpHeader(mContext), mContext
                , new BaseResponseListener<HttpEntityResponse<MyCarLocationResponseBody>>() {
            @Override
            public void onBaseResponse(HttpEntityResponse<MyCarLocationResponseBody> locationRes) {
                // Success needs a non-null response whose head resCode is exactly "0". The body is
                // then passed on whole, and its fields are not checked here.
                if(locationRes != null && "0".equals(locationRes.getHead().getResCode())){
                    // 请求成功
                    mOnListener.onSuccess(locationRes.getBody());
                }else{
                    // 请求失败
                    mOnListener.onFail(locationRes != null ? locationRes.getHead().getResMessage()
                            : mContext.getString(R.string.lbs_my_car_info_error));
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Unlike MyCarList, a Volley error reaches onFail as the error's toString text,
                // not as a resource message.
                mOnListener.onFail(error.toString());
            }
        });
        // The tag is the class's simple name, which cancelMyCarLocationReq uses to cancel every
        // request with that tag in this queue.
        jacksonRequest.setTag(getClass().getSimpleName());
        mRequestQueue.add(jacksonRequest);
    }

    public void cancelMyCarLocationReq() {
        mRequestQueue.cancelAll(getClass().getSimpleName());
    }

    /**
     * onSuccess receives the whole response body. onFail receives either the server's message, a
     * resource string or the Volley error text.
     */
    public interface OnMyLocationListener {

        public void onSuccess(MyCarLocationResponseBody location);

        public void onFail(String resultMsg);
    }

}
