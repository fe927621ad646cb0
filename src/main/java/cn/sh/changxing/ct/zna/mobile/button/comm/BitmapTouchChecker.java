/*
 * Tells whether a touch point lands on a non-transparent pixel of a button image, so the button
 * reacts only on its drawn shape. The image is decoded once as alpha-only at reduced resolution
 * into a cache shared by all instances and keyed by the resource id as text. Each check scales it
 * to mWidth by mHeight, which setBmpSize must set first, and reads a single pixel.
 */
package cn.sh.changxing.ct.zna.mobile.button.comm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import cn.sh.changxing.ct.zna.mobile.comm.LruCacheUtils;

import java.io.IOException;
import java.io.InputStream;

public class BitmapTouchChecker implements IrregularButton.TouchChecker{

	private Context mContext;
	/**
	 * Stays -1 until setTouchCheckerBitmap is called; checkers with the same id share one cache
	 * entry.
	 */
	private int mBitmapResId = -1;
	private static LruCacheUtils sButtonImageCache = new LruCacheUtils();
	private int mWidth;
	private int mHeight;
	public BitmapTouchChecker(Context cx)
	{
		mContext = cx;
	}

	public static void cleanCache()
	{
		sButtonImageCache.clearCache();
	}

	public BitmapTouchChecker setTouchCheckerBitmap(int resId)
	{
		mBitmapResId = resId;
		return this;
	}

	@Override
	public void recycle() {
		String key = String.valueOf(mBitmapResId);

		sButtonImageCache.removeImageCache(key);
	}

	@Override
	public boolean isInTouchArea(int x, int y, int width, int height) {
		boolean ret = false;
		Bitmap bm = getCurBitmap();
		if (x >= 0 && x < width && y < height && y >= 0){//X,Y在视图内
			if (bm != null){
				int pixel = bm.getPixel(x, y);
				// The scaled copy is new on each call, so recycling it leaves the cached source
				// intact.
				bm.recycle();
				System.gc();
				// The top byte of the ARGB int is alpha: pixel 0x80000000 gives 128 and counts as
				// inside, 0x00FFFFFF gives 0 and does not.
				int alpha = (pixel >> 24) & 0xFF;
				if (alpha > 0)
				{
					ret = true;
				}
			}
		}
		return ret;
	}

	@Override
	public void setBmpSize(int size) {
		if (size != mWidth){
			mWidth = size;
			mHeight = size;
			sButtonImageCache.clearCache();
		}
	}

	private Bitmap getCurBitmap()
	{
		String key = String.valueOf(mBitmapResId);

		Bitmap curBitmap = sButtonImageCache.getBitmapFromMemCache(key);
		if (curBitmap == null)
		{
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(mContext.getResources(), mBitmapResId, opts);

			opts.inPreferredConfig = Bitmap.Config.ALPHA_8 ;
			// Android rounds inSampleSize down to a power of two, so 10 acts as 8: a
			// 400-pixel-wide image decodes 50 wide.
			opts.inSampleSize = 10;
			opts.inJustDecodeBounds = false;
			opts.inScaled = false;
			InputStream in = mContext.getResources().openRawResource(mBitmapResId);
			BitmapFactory.decodeStream(in, null, opts);
			try {
				in.close();
			} catch (IOException e) {
			}

			curBitmap = BitmapFactory.decodeResource(mContext.getResources(), mBitmapResId, opts);

			sButtonImageCache.addBitmapToMemoryCache(key, curBitmap);
		}

		curBitmap = createScaledBitmap(curBitmap, mWidth, mHeight);

		return curBitmap;
	}

	private Bitmap createScaledBitmap(Bitmap unscaledBitmap, int dstWidth, int dstHeight) {
	    Rect srcRect = new Rect(0, 0, unscaledBitmap.getWidth(), unscaledBitmap.getHeight());
	    Rect dstRect = new Rect(0, 0, dstWidth, dstHeight);

	    Bitmap scaledBitmap = Bitmap.createBitmap(dstRect.width(), dstRect.height(), Bitmap.Config.ARGB_4444);

		Canvas canvas = new Canvas(scaledBitmap);
	    canvas.drawBitmap(unscaledBitmap, srcRect, dstRect, new Paint(Paint.FILTER_BITMAP_FLAG));

	    return scaledBitmap;
	}

}
