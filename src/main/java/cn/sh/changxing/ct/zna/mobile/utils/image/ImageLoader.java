/*
 * Single shared decoder that reads an image file in two passes. The first pass reads only the
 * dimensions, computeSampleSize picks a power-of-two subsampling rate, and the second pass decodes
 * at that rate.
 */
package cn.sh.changxing.ct.zna.mobile.utils.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 本地图片的缩略解码
 */
public class ImageLoader {

	private static ImageLoader sInstance = null;

	private ImageLoader() {
	}

	public static synchronized ImageLoader getInstance() {
		if (sInstance == null) {
			sInstance = new ImageLoader();
		}
		return sInstance;
	}

	/**
	 * 按控件大小采样解码图片文件
	 * 
	 * @param path 图片文件路径
	 * @param viewWidth 控件宽度，与高度任一为0时按原尺寸解码
	 * @param viewHeight 控件高度
	 * @param keepRatio 保持宽高比：只按2的幂采样，不小于控件大小
	 * @return 解码失败时为null
	 */
	public Bitmap decodeThumbBitmapForFile(String path, int viewWidth, int viewHeight,
			boolean keepRatio) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this pass fills outWidth and outHeight without allocating
		// pixels.
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = computeSampleSize(options.outWidth, options.outHeight,
				viewWidth, viewHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 两边都不小于控件大小的最大2的幂采样率
	 */
	private int computeSampleSize(int width, int height, int viewWidth, int viewHeight) {
		int sampleSize = 1;
		if (viewWidth <= 0 || viewHeight <= 0) {
			return sampleSize;
		}
		// For example, a 4000x3000 file for a 500x500 view: rate 2 gives 2000x1500 and rate 4
		// gives 1000x750, both large enough, while 8 would give 375 in height. The result is 4.
		while (width / (sampleSize * 2) >= viewWidth
				&& height / (sampleSize * 2) >= viewHeight) {
			sampleSize *= 2;
		}
		return sampleSize;
	}
}
