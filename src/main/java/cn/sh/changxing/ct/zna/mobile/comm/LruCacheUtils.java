/*
 * Wraps an android LruCache whose limit and entry sizes are both counted in kilobytes, so the
 * least recently used bitmaps are evicted once the total passes the limit.
 */
package cn.sh.changxing.ct.zna.mobile.comm;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of bitmaps keyed by string, limited to an eighth of the heap (sizes in KB).
 */
public class LruCacheUtils {
	private final LruCache<String, Bitmap> mMemoryCache;

	public LruCacheUtils() {
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// For example, a 256 MB maximum heap gives 262144 KB, and the cache limit is 32768 KB.
		int cacheSize = maxMemory / 8;
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Integer division counts a bitmap under 1 KB as size 0.
				return bitmap.getByteCount() / 1024;
			}
		};
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	/**
	 * A null key or bitmap is ignored.
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (key == null || bitmap == null) {
			return;
		}
		mMemoryCache.put(key, bitmap);
	}

	public void removeImageCache(String key) {
		if (key != null) {
			mMemoryCache.remove(key);
		}
	}

	public void clearCache() {
		mMemoryCache.evictAll();
	}
}
