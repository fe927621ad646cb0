/*
 * Builds a Volley RequestQueue with a disk cache under the app's cache directory and a
 * HurlStack-based network. The queue is returned already started.
 */
package cn.sh.changxing.module.http;

import android.content.Context;

import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * Volley请求队列的生成
 */
public class HttpModule {

	/** 缓存目录名（应用cache目录下） */
	private static final String DEFAULT_CACHE_DIR = "volley";

	/**
	 * 生成并启动请求队列
	 * 
	 * @param context Context
	 * @param threadPoolSize 网络线程数
	 * @return 已启动的RequestQueue
	 */
	public static RequestQueue newRequestQueue(Context context, int threadPoolSize) {
		File cacheDir = new File(context.getCacheDir(), DEFAULT_CACHE_DIR);
		Network network = new BasicNetwork(new HurlStack());
		RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir), network, threadPoolSize);
		// start launches the queue's cache and network threads. Each call builds a new queue with
		// its own threads.
		queue.start();
		return queue;
	}
}
