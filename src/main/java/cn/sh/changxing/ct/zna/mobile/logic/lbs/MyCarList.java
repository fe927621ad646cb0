/*
 * Asks the server for the user's car list and reports the plate number of the bound car.
 * myCarListReq sends a POST to a URL built from two string resources on the request queue taken in
 * the constructor. Each Volley callback then reports its result to OnMyCarListListener as either
 * onSuccess or onFail. setReqResultListener must be called before myCarListReq, because both
 * callbacks call the listener without a null check. cancelMyCarListReq drops pending requests by
 * tag.
 */
package cn.sh.changxing.ct.zna.mobile.logic.lbs;

import android.content.Context;

import cn.sh.changxing.ct.zna.mobile.R;
import cn.sh.changxing.ct.zna.mobile.logic.lbs.entity.MyCarListRequestBody;
import cn.sh.changxing.ct.zna.mobile.logic.lbs.entity.MyCarListResponseBody;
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

import java.util.ArrayList;

import org.codehaus.jackson.type.TypeReference;

public class MyCarList {

    private OnMyCarListListener mOnListener;
    private Context mContext;
    private RequestQueue mRequestQueue;

    public MyCarList(Context context){
        this.mContext = context;
        // The queue is looked up by the TYPE_MYCAR type once per instance and reused for every
        // request and cancel.
        mRequestQueue = RequestQueueFactory.getInstance(context).
                getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_MYCAR, 1);
    }

    public void setReqResultListener(OnMyCarListListener onReqResultListener) {
        this.mOnListener = onReqResultListener;
    }

    public void myCarListReq(){
        String url = mContext.getResources().getString(R.string.url_tsp_local)
                + mContext.getResources().getString(R.string.url_mycar_get_car_list);

        // No fields are set on the body here, so the request carries only whatever an empty
        // MyCarListRequestBody holds.
        MyCarListRequestBody reqBody = new MyCarListRequestBody();
        HttpEntityRequest<MyCarListRequestBody> reqEntity = new HttpEntityRequest<>();
        reqEntity.setBody(reqBody);
        JacksonRequest<HttpEntityResponse<MyCarListResponseBody>> jacksonRequest
                = new JacksonRequest<HttpEntityResponse<MyCarListResponseBody>>(Request.Method.POST, url, reqEntity
                , new TypeReference<HttpEntityResponse<MyCarListResponseBody>>(){}
                , HttpUtils.getCommHttpHeader(mContext), mContext
                , new BaseResponseListener<HttpEntityResponse<MyCarListResponseBody>>() {
            @Override
            public void onBaseResponse(HttpEntityResponse<MyCarListResponseBody> carListRes) {
                // Success needs a non-null response whose head resCode is exactly "0". Any other
                // code sends the server's resMessage to onFail, and a null response sends the
                // generic resource message instead.
                if(carListRes != null && "0".equals(carListRes.getHead().getResCode())){
                    // 请求成功
                    ArrayList<MyCarListResponseBody.MyCarInfoEntity> carList = carListRes.getBody().getCarList();
                    if(carList == null || carList.isEmpty()){
                        mOnListener.onFail(mContext.getString(R.string.lbs_my_car_list_error_no_car));
                    }else{
                        // 获得车列表中绑定车的车牌
                        MyCarListResponseBody.MyCarInfoEntity bindCar = null;
                        // The first car with bind flag "1" wins. For example, cars A with "0", B
                        // with "1" and C with "1" give onSuccess with B's number.
                        for(MyCarListResponseBody.MyCarInfoEntity car : carList){
                            if(car.getBindFlg().equals("1")){
                                bindCar = car;
                                break;
                            }
                        }
                        if(bindCar != null){
                            mOnListener.onSuccess(bindCar.getCarNumber());
                        }else{
                            // A non-empty list with no bound car is reported as its own failure
                            // message, apart from an empty list.
                            mOnListener.onFail(mContext.getString(R.string.lbs_my_car_list_error_no_bind));
                        }
                    }
                }else{
                    // 请求失败
                    mOnListener.onFail(carListRes != null ? carListRes.getHead().getResMessage()
                            : mContext.getString(R.string.lbs_my_car_list_error));
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Network and parse errors map to the generic resource message, so the Volley
                // error text reaches only the stack trace.
                mOnListener.onFail(mContext.getString(R.string.lbs_my_car_list_error));
            }
        });
        // The tag is the class's simple name, the same one cancelMyCarListReq uses, so a cancel
        // drops every request with that tag in this queue.
        jacksonRequest.setTag(getClass().getSimpleName());
        mRequestQueue.add(jacksonRequest);
    }

    public void cancelMyCarListReq() {
        mRequestQueue.cancelAll(getClass().getSimpleName());
    }

    /**
     * onSuccess carries the bound car's number, and onFail carries a message: a resource string,
     * or the server's resMessage on a non-zero result code.
     */
    public interface OnMyCarListListener {

        public void onSuccess(String resultMsg);

        public void onFail(String resultMsg);
    }

}
