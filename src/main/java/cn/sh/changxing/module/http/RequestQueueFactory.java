/*
 * Keeps one lazily created Volley request queue per RequestQueueType in a single process-wide
 * factory. getInstance creates the factory once from the application context. getRuquestQueue
 * builds a queue through HttpModule the first time a type is requested and reuses it after that.
 * stopRuquestQueue stops the queue and forgets it, so the next request for that type builds a new
 * one.
 */
package cn.sh.changxing.module.http;

import android.content.Context;

import com.android.volley.RequestQueue;

import java.util.HashMap;
import java.util.Map;

/**
 * 生成多个单独的请求队列负责不同的请求
 */
public class RequestQueueFactory 
{
	/** 默认volley线程池大小4 */
	private static final int DEFAULT_NETWORK_THREAD_POOL_SIZE = 4;
	/** 队列类型 */
	private Map<RequestQueueType, RequestQueue> mQueueMap = new HashMap<RequestQueueType, RequestQueue>();
	/** 应用Context */
	private static Context mAppCtx;
	/** 类实例在内存中的表示 */
	private static RequestQueueFactory mInstance;

	/**
	 * 私有构造函数
	 */
	private RequestQueueFactory(Context context) 
	{
		// Only the application context is kept, so the static field does not hold on to an
		// Activity.
		mAppCtx = context.getApplicationContext();
	}

	/**
	 * 获取实例
	 */
	public static synchronized RequestQueueFactory getInstance(Context context) 
	{
		if (mInstance == null) 
		{
			mInstance = new RequestQueueFactory(context);
		}
		return mInstance;
	}

	/** 定义队列类型 */
	public enum RequestQueueType { 
		TYPE_LOGIN, 
		TYPE_LBS, 
		TYPE_MYCAR, 
		TYPE_MUSIC, 
		TYPE_CLOUDBK,
		TYPE_MESSAGE,
		TYPE_SETTING,
		TYPE_SHARE,
		TYPE_CONTACT_SYNCHRONIZE
		};

	/**
	 * 根据队列类型获取请求队列
	 */
	public RequestQueue getRuquestQueue(RequestQueueType type) 
	{
		return getRuquestQueue(type, DEFAULT_NETWORK_THREAD_POOL_SIZE);
	}

	/**
	 * 生成线程池获取请求队列
	 * 
	 * @param type 队列类型
	 * @param threadPoolSize 线程池大小
	 * @return RequestQueue
	 */
	public RequestQueue getRuquestQueue(RequestQueueType type, int threadPoolSize) 
	{
		// threadPoolSize only takes effect when the queue for this type is first created; later
		// calls return the existing queue whatever size they pass.
		if (mQueueMap.get(type) == null) 
		{
			RequestQueue mRequestQueue = HttpModule.newRequestQueue(mAppCtx, threadPoolSize);
			mQueueMap.put(type, mRequestQueue);
		}
		return mQueueMap.get(type);
	}

	/**
	 * 按队列类型停止队列
	 * 
	 * @param type 队列类型
	 */
	public void stopRuquestQueue(RequestQueueType type) 
	{
		RequestQueue mRequestQueue = mQueueMap.get(type);
		if (mRequestQueue != null) 
		{
			mRequestQueue.stop();
			mQueueMap.remove(type);
		}
	}
}
