/*
 * Keeps a push-message socket channel open in the background and forwards each pushed message to
 * MessageUpDateIntentService. onCreate starts one channel manager. Each start command calls
 * checkSocketChannelStatus, which creates the channel only once, from the stored access token and
 * endpoint settings in string resources, and registers a callback that puts the message content in
 * an intent extra. onDestroy stops the manager and clears the adapter. The service cannot be
 * bound.
 */
package cn.sh.changxing.ct.zna.mobile.message.service;

import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.os.IBinder;

import cn.sh.changxing.ct.zna.mobile.R;
import cn.sh.changxing.ct.zna.mobile.preference.GlobSharedPreference;
import cn.sh.changxing.module.socketchannel.ISocketChannelAdapt;
import cn.sh.changxing.module.socketchannel.ISocketChannelMessageReceiveCallback;
import cn.sh.changxing.module.socketchannel.SocketChannel;
import cn.sh.changxing.module.socketchannel.SocketChannelArgument;
import cn.sh.changxing.module.socketchannel.SocketChannelManage;
import cn.sh.changxing.module.socketchannel.log.Log;
import cn.sh.changxing.module.socketchannel.log.LogLevel;

/**
 * @Description : 消息推送功能，此类负责消息的链接以及消息的接受
 * @className ReceiveSocketMessageService
 */
public class ReceiveSocketMessageService extends Service {

	/**
	 * 消息推送通道
	 */
	private volatile ISocketChannelAdapt mSocketChannelAdapt;
	private volatile SocketChannel mSocketChannel;
	private SocketChannelManage mSocketChannelManage;
	/**
	 * Simple name of the runtime class, used as the tag for the platform log calls below.
	 */
	private String TAG=getClass().getSimpleName();

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * 只有在这个类第一次生成的时候才会执行这个方法，在这个类的整个运行周期内只会调用一次
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.setLevelByContext(this, LogLevel.VERBOSE, LogLevel.VERBOSE);
        mSocketChannelManage = new SocketChannelManage();
        mSocketChannelManage.start();
    }
/**
 * 检查消息通道，返回START_STICKY使服务被系统杀掉后可重新启动
 */
@Override
public int onStartCommand(Intent intent, int flags, int startId) {
	
    	android.util.Log.i(TAG,"onStartCommand=========");
    	checkSocketChannelStatus();
    	
		// START_STICKY asks the system to recreate the service after it is killed; the intent may
		// then be null, which this method never reads.
		return START_STICKY;
    }

    /**
     * @Description : 消息链接，推送过程
     */
    public void checkSocketChannelStatus()
    {
    	// The token is read on every call but used only when the channel is first created, so a
    	// token stored later does not reach an existing channel.
    	String accessToken=GlobSharedPreference.getAccessToken();
    	// A repeated start command leaves the existing channel alone; only the first call, or the
    	// first after onDestroy, builds one.
    	if (mSocketChannelAdapt == null) {
    		Resources res = getResources();
    		
    		mSocketChannel = new SocketChannel(
    				res.getString(R.string.url_tsp_local)+ res.getString(R.string.url_message_channel),
    				accessToken,
    				res.getString(R.string.url_message_channel_appid),
    				res.getString(R.string.url_message_channel_secret),
    				res.getString(R.string.url_message_channel_encode));

    		mSocketChannelAdapt = mSocketChannelManage.create(mSocketChannel,
    				new SocketChannelArgument());
    		mSocketChannelAdapt.setSocketMessageReceiveCallback(new ISocketChannelMessageReceiveCallback() {
    			
    			@Override
    			public void onMessage(String content) {
    				
    				// 消息被推送，发送到消息存储和广播
    				Intent intent=new Intent(ReceiveSocketMessageService.this,MessageUpDateIntentService.class);
    				android.util.Log.i(TAG, "postServiceMessage jsonData:"+content);
    				// The content is passed unparsed under the "jsonData" key, which the receiving
    				// service must read with the same key.
    				intent.putExtra("jsonData", content);
    				startService(intent);
    			}
    		});
    	}
    }

    /**
     * 清理工作
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mSocketChannelManage.stop();
        mSocketChannelAdapt = null;
    }
    @Override
    public void onLowMemory() {
    	android.util.Log.i(TAG, "onLowMemory");
    	super.onLowMemory();
    }
    @Override
    public void onTrimMemory(int level) {
    	android.util.Log.i(TAG, "onTrimMemory");
    	super.onTrimMemory(level);
    }
    @Override
    public boolean onUnbind(Intent intent) {
    	android.util.Log.i(TAG, "onUnbind");
    	return super.onUnbind(intent);
    }
    @Override
    public void onRebind(Intent intent) {
    	android.util.Log.i(TAG, "onRebind");
    	super.onRebind(intent);
    }
    @Override
    public void onTaskRemoved(Intent rootIntent) {
    	android.util.Log.i(TAG, "onTaskRemoved");
    	super.onTaskRemoved(rootIntent);
    }
}
