/*
 * Fetches advertisement details for either the startup slot or the home-page slot, downloads each
 * listed picture into app-private storage, and later returns the saved pictures as bitmaps
 * together with their link URLs. startAdvertisementInfoReq posts the locally stored version to the
 * server. A successful reply that carries the update flag goes to downLoadImage, which clears the
 * bitmap cache and queues one image request per picture. Each saved image passes through
 * updateAdvPreference, which stores its link. When the saved count reaches the list size, it
 * commits the new version and count and notifies the listener. Preference keys and file names are
 * prefixed with the slot type name, and the bitmap cache is static, so all instances share it.
 */
package cn.sh.changxing.ct.zna.mobile.advertisement;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import cn.sh.changxing.ct.zna.mobile.R;
import cn.sh.changxing.ct.zna.mobile.advertisement.entity.AdvertisementBodyEntity;
import cn.sh.changxing.ct.zna.mobile.advertisement.entity.AdvertisementInfo;
import cn.sh.changxing.ct.zna.mobile.advertisement.entity.AdvertisementReqImageEntity;
import cn.sh.changxing.ct.zna.mobile.advertisement.entity.AdvertisementReqInfoEntity;
import cn.sh.changxing.ct.zna.mobile.comm.LruCacheUtils;
import cn.sh.changxing.ct.zna.mobile.login.BaseResponseListener;
import cn.sh.changxing.ct.zna.mobile.preference.SharedPreferenceHelper;
import cn.sh.changxing.ct.zna.mobile.utils.FileUtils;
import cn.sh.changxing.ct.zna.mobile.utils.HttpUtils;
import cn.sh.changxing.ct.zna.mobile.utils.image.ImageFileLogic;
import cn.sh.changxing.ct.zna.mobile.utils.image.ImageLoader;
import cn.sh.changxing.module.http.JacksonRequest;
import cn.sh.changxing.module.http.RequestQueueFactory;
import cn.sh.changxing.module.http.TspImageRequest;
import cn.sh.changxing.module.http.entity.request.HttpEntityRequest;
import cn.sh.changxing.module.http.entity.response.HttpEntityResponse;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.codehaus.jackson.type.TypeReference;

public class Advertisement  {
    /**
     * Used as the log tag and, with the slot type appended, as the request tag, so
     * cancelAdvertisement reaches requests made by any instance of the same slot type.
     */
    private final String TAG = this.getClass().getSimpleName();
    public static enum ADV_TYPE{
        ADVERTISEMENT_TYPE_STARTUP,
        ADVERTISEMENT_TYPE_HOME_PAGE
    }  
    
    /**
     * Drops cached bitmaps for both slot types. The cache is created in the constructor, so call
     * this only after at least one Advertisement has been constructed.
     */
    public static  void clearCache(){
        sAdvImageCache.clearCache();
    }
    
    private ADV_TYPE mType;
    private Context mContext;
    private RequestQueue mRequestQueue;
    private AdvertisementBodyEntity mAdvBodyEntity;
    private AdvPreference mAdvPreference;
    private DownloadCompleteListener mDownloadComplete;
    private static LruCacheUtils sAdvImageCache;
    /**
     * Number of pictures saved in the current download round; it is compared with the picture list
     * size to detect the end of the round.
     */
    private int mDownImageCount = 0;
    /**
     * Takes the shared setting request queue from the factory and creates the static bitmap cache
     * only for the first instance.
     */
    public Advertisement(Context cx, ADV_TYPE type)
    {
        mType = type;
        mContext = cx;
        mAdvPreference = new AdvPreference();
        mRequestQueue = RequestQueueFactory.getInstance(cx).
                getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_SETTING, 1);
        
        //adv cache
        if(sAdvImageCache == null)
        {
            sAdvImageCache = new LruCacheUtils();
        }
    }
    
    public void setOnDownloadCompleteListener(DownloadCompleteListener l)
    {
        mDownloadComplete = l;
    }
    
    /**
     * Returns 1 when no count has been stored yet. Only the home-page type ever writes this value.
     */
    public int getHomeAdvCount()
    {
        return mAdvPreference.getCount();
    }
    
    /**
     * Returns null when there is no context, when no file is saved for this index, or when
     * decoding fails. The memory cache is keyed by file path only, so a bitmap first decoded at
     * one size is returned for later calls with other sizes for the same index.
     */
    public AdvertisementInfo getAdvertisementInfo(int index,int width,int height)
    {
        AdvertisementInfo ainfo = null;
        if(mContext == null)
            return ainfo;
        
        String strPicPathName = getPicSavePathName(index);
        if(!FileUtils.isFileExists(strPicPathName))
            return ainfo;
        
        Bitmap bmp = null;
        // A scaled thumbnail is decoded only when both dimensions are non-zero; if either is zero,
        // the full image is decoded.
        if(width !=0 && height != 0)
        {
            bmp = sAdvImageCache.getBitmapFromMemCache(strPicPathName);
            if(bmp == null)
            {
                bmp = ImageLoader.getInstance().decodeThumbBitmapForFile(strPicPathName,width,height,true);
                sAdvImageCache.addBitmapToMemoryCache(strPicPathName, bmp);
            }
        }else{
            bmp = sAdvImageCache.getBitmapFromMemCache(strPicPathName);
            if(bmp == null)
            {
                try {
                    InputStream bi = new FileInputStream(new File(strPicPathName));
                    // If opening or decoding fails, bmp stays null, nothing is cached, and the
                    // method returns null.
                    bmp = BitmapFactory.decodeStream(bi, null, null);
                    bi.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                
                if(bmp != null)
                    sAdvImageCache.addBitmapToMemoryCache(strPicPathName, bmp);
            }
        }
        
        if(bmp != null)
        {
            // The link is null if none was stored for this index.
            String linkUrl = mAdvPreference.getUrl(index);
            ainfo = new AdvertisementInfo();
            ainfo.mBmp = bmp;
            ainfo.mLinkUrl = linkUrl;
        }
        
        return ainfo;
    }
   
    public void startAdvertisementInfoReq()
    {
        startAdvertisementInfoReq(getAdvAddr());
    }
    
    public void startAdvertisementInfoReq(String addr)
    {
        // With a null or empty address nothing is queued and no listener is ever called.
        if(addr == null || addr.isEmpty())
            return ; 
        
        AdvertisementReqInfoEntity bodyEntity = new AdvertisementReqInfoEntity();
        // Sends the stored version, or "0" if none has been saved yet.
        bodyEntity.setVersion(mAdvPreference.getVersion());
        HttpEntityRequest<AdvertisementReqInfoEntity> httpParam = new HttpEntityRequest<AdvertisementReqInfoEntity>();
        httpParam.setBody(bodyEntity);
        
        JacksonRequest<HttpEntityResponse<AdvertisementBodyEntity>> request = 
                new JacksonRequest<HttpEntityResponse<AdvertisementBodyEntity>>(Request.Method.POST,
                        addr, 
                        httpParam, 
                        new TypeReference<HttpEntityResponse<AdvertisementBodyEntity>>() {},
                        HttpUtils.getCommHttpHeader(mContext),
                        mContext, 
                        new BaseResponseListener <HttpEntityResponse<AdvertisementBodyEntity>>(){

                            @Override
                            public void onBaseResponse(
                                    HttpEntityResponse<AdvertisementBodyEntity> queryBody) {
                                // Every response replaces the held entity, even one with a failure
                                // code. updateAdvPreference later reads the picture list from
                                // whatever entity is held when each image arrives.
                                mAdvBodyEntity = new AdvertisementBodyEntity();
                                // Only a result code of "0" starts downloads; any other code is
                                // only logged, and stored files and the stored version stay
                                // unchanged.
                                if("0".equals(queryBody.getHead().getResCode()))
                                {
                                    mAdvBodyEntity.setUpdateFlg(queryBody.getBody().getUpdateFlg());
                                    mAdvBodyEntity.setVersion(queryBody.getBody().getVersion());
                                    mAdvBodyEntity.setPicList(queryBody.getBody().getPicList());
                                    downLoadImage(mAdvBodyEntity);
                                }else{
                                    Log.d(TAG, "startAdvertisementInfoReq onResponse:" + queryBody.getHead().getResMessage());
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d(TAG, "startAdvertisementInfoReq onErrorResponse");
                                error.printStackTrace();
                            }
                        });
        // This tag is what cancelAdvertisement uses to cancel the request.
        request.setTag(TAG + mType.toString());
        mRequestQueue.add(request);
    }
    
    private void downLoadImage(AdvertisementBodyEntity entity)
    {
        if(entity == null)
            return ;
        // Without the update flag, the saved files, cached bitmaps and stored version are all left
        // as they are.
        if(entity.getUpdateFlg() != AdvertisementBodyEntity.UPDATE_FLG_UPDATE)
        {
            Log.i(TAG, "UPDATE_FLG_NOT_UPDATE");
            return ;
        }
        //clean cache
        sAdvImageCache.clearCache();
        // Each new set is counted from zero.
        mDownImageCount = 0;
        
        String picDownAddr = getPicDownAddr();
        ArrayList<AdvertisementBodyEntity.PicInfo> list = entity.getPicList();
        
        // An empty list starts no image requests and so produces no save callback. The version, a
        // count of 0 and the completion call must therefore be handled here.
        if(list.isEmpty())
        {
            mAdvPreference.setVersion(mAdvBodyEntity.getVersion());
            if(ADV_TYPE.ADVERTISEMENT_TYPE_HOME_PAGE == mType)
               mAdvPreference.setCount(mDownImageCount);
            if(mDownloadComplete != null)
                mDownloadComplete.onDownloadComplete(0);
        }
        // The list position i decides the save path and the link lookup, while picOrder is what
        // the server receives.
        for(int i = 0; i < list.size(); i ++)
        {
            startDownloadAdvImage(picDownAddr,list.get(i).picOrder,i);
        }  
    }
    
    /**
     * Builds the info URL from the common server base plus a path chosen by the slot type; returns
     * null without a context.
     */
    private String getAdvAddr()
    {
        if(mContext == null)
            return null;
        String addr = null;
        
        String urltspLocal = mContext.getResources().getString(R.string.url_tsp_local);
        if(mType == ADV_TYPE.ADVERTISEMENT_TYPE_HOME_PAGE)
        {
            addr = urltspLocal + mContext.getResources().getString(R.string.url_advertisement_home_info);
        }else{
            addr = urltspLocal + mContext.getResources().getString(R.string.url_advertisement_startup_info);
        }
        
        return addr;
    }
    
    /**
     * Same base as getAdvAddr, but with the image path for the slot type.
     */
    private String getPicDownAddr()
    {
        if(mContext == null)
            return null;
        String addr = null;
        
        String urltspLocal = mContext.getResources().getString(R.string.url_tsp_local);
        if(mType == ADV_TYPE.ADVERTISEMENT_TYPE_HOME_PAGE)
        {
            addr = urltspLocal + mContext.getResources().getString(R.string.url_advertisement_home_img);
        }else{
            addr = urltspLocal + mContext.getResources().getString(R.string.url_advertisement_startup_img);
        }
        
        return addr;
    }
    
    /**
     * Posts the picture order to the server and saves the returned bitmap under the list index. A
     * failed download or a failed save never increments the round count, so that round neither
     * stores the new version nor calls the listener.
     */
    private void startDownloadAdvImage(String url,String picOrder,final int index)
    {
        AdvertisementReqImageEntity imageEntity = new AdvertisementReqImageEntity();
        imageEntity.setPicOrder(picOrder);
        HttpEntityRequest<AdvertisementReqImageEntity> httpParam = new HttpEntityRequest<AdvertisementReqImageEntity>();
        httpParam.setBody(imageEntity);
       
        TspImageRequest irequest = new TspImageRequest(url,
                httpParam,
                HttpUtils.getCommHttpHeader(mContext),
                new Response.Listener<Bitmap>() {

                    @Override
                    public void onResponse(Bitmap response) {
                        String picPathName = getPicSavePathName(index);
                        boolean ret = ImageFileLogic.saveBitmapEx(response, picPathName);
                        
                        if(ret)
                        {
                            updateAdvPreference(index);
                        }else{
                            Log.d(TAG, "saveBitmapEx error");
                        }
                    }
                },
                0,0,Bitmap.Config.ARGB_8888,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG,"startDownloadAdvImage error");
                        error.printStackTrace();
                    }
                });
        // The saved file acts as the lasting copy, so Volley's own cache is not used for these
        // images.
        irequest.setShouldCache(false);
        // Integer.valueOf throws NumberFormatException here if picOrder is not a decimal integer.
        irequest.setSequence(Integer.valueOf(picOrder));
        
        mRequestQueue.add(irequest);
    }
    
    /**
     * Stores the picture's link under its index, or null when the index is outside the current
     * list.
     */
    private void updateAdvPreference(int index)
    {
        String strLinkUrl = null;
        if(index >= 0 && index < mAdvBodyEntity.getPicList().size())
            strLinkUrl = mAdvBodyEntity.getPicList().get(index).linkUrl;
        mAdvPreference.setUrl(index, strLinkUrl);
        
        mDownImageCount ++;
        // Example: with three pictures, the third successful save makes the count 3, which equals
        // the size. The version and count are then committed and the listener receives 3.
        if(mDownImageCount == mAdvBodyEntity.getPicList().size())
        {
            Log.d(TAG,"updateAdvPreference count" + mDownImageCount + "size:" + mAdvBodyEntity.getPicList().size());
            mAdvPreference.setVersion(mAdvBodyEntity.getVersion());
            if(ADV_TYPE.ADVERTISEMENT_TYPE_HOME_PAGE == mType)
               mAdvPreference.setCount(mDownImageCount);
            if(mDownloadComplete != null)
                mDownloadComplete.onDownloadComplete(mDownImageCount);
        }
    }
    
    /**
     * Returns the absolute path of an "Advertisement" folder under the app's files directory,
     * creating the folder if it is absent.
     */
    private String getPicSavePath()
    {
        if(mContext == null)
            return null;
        
        String strSavePath = mContext.getFilesDir().getAbsolutePath() + File.separator + "Advertisement";
        File temFile = new File(strSavePath);
        if(!temFile.exists())
        {
            temFile.mkdirs();
        }
        strSavePath = temFile.getAbsolutePath();
        
        return strSavePath;
    }
    
    private String getPicSavePathName(int picOrder)
    {
        String strPath = getPicSavePath();
        return getSavePicPathName(strPath,picOrder);
    }
    
    /**
     * Example: for the home-page type and index 2 the name ends in
     * Advertisement/ADVERTISEMENT_TYPE_HOME_PAGE2.jpg. The method returns null when no save path
     * is available.
     */
    private String getSavePicPathName(String savePath,int index)
    {
        if(savePath == null || savePath.isEmpty())
            return null;
        
        return savePath + File.separator + mType.name() + String.valueOf(index) + ".jpg";
    }
      
    /**
     * Receives the number of pictures saved in the finished round, which is 0 for an empty list.
     */
    public interface DownloadCompleteListener
    {
        abstract void onDownloadComplete(int count);
    }
    
    /**
     * Wraps SharedPreferenceHelper with keys built from the outer instance's slot type, so the
     * startup and home-page slots keep separate versions and links.
     */
    class AdvPreference
    {
        /**
         * Serves both as the default version and as the marker for "no completed round yet".
         */
        private final static String DEF_VERSION = "0";
        private SharedPreferenceHelper mSharedPreferenceHelper = null;
        public AdvPreference()
        {
            mSharedPreferenceHelper = SharedPreferenceHelper.getInstance();
        }
        
        /**
         * True once a round has finished and stored a version other than "0".
         */
        public boolean isExistVersion()
        {
            return !getVersion().equals(DEF_VERSION);
        }
        
        public String getVersion()
        {
            String strKey = getVersionKey();
            return mSharedPreferenceHelper.getStringValue(strKey, DEF_VERSION);
        }
        
        public void setVersion(String strVersionValue)
        {
            String strKey = getVersionKey();
            synchronized(this)
            {
                mSharedPreferenceHelper.setStringValue(strKey, strVersionValue);
            }
        }
        
        public void setCount(int count)
        {
           // The key "count" has no type prefix, so it is a single value rather than one per slot
           // type.
           mSharedPreferenceHelper.setIntValue("count", count);
        }
        public int getCount()
        {
           return mSharedPreferenceHelper.getIntValue("count",1);
        }
        
        public String getUrl(int index)
        {
            String strKey = getUrlKey(index);
            return mSharedPreferenceHelper.getStringValue(strKey, null);
        }
        
        public void setUrl(int index,String strUrl)
        {
            String strKey = getUrlKey(index);
            synchronized(this)
            {
                mSharedPreferenceHelper.setStringValue(strKey, strUrl);
            }
        }
        
        /**
         * Example: index 1 of the startup type gives ADVERTISEMENT_TYPE_STARTUP_url_1.
         */
        private String getUrlKey(int index)
        {
            return mType.name() + "_url_" + String.valueOf(index);
        }
        
        private String getVersionKey()
        {
            return mType.name() + "_version";
        }
    }
    
    /**
     * mAdvPreference is set in the constructor, so in practice this reports whether a round has
     * completed for this slot type.
     */
    public boolean isExistAdvertisement()
    {
        return mAdvPreference == null ? false : mAdvPreference.isExistVersion();
    }
    
    /**
     * Cancels queued requests that carry the tag set in startAdvertisementInfoReq, including those
     * from other instances of the same slot type.
     */
    public void cancelAdvertisement()
    {
        mRequestQueue.cancelAll(TAG + mType.toString());
    }
}
