/*
 * Static helpers for an Android app: creating, deleting and measuring files and folders, turning
 * picture URLs into flat file names, writing text and PNG bitmaps to disk, decoding image files
 * through the context's ContentResolver with optional downsampling, formatting byte counts, and
 * reading and writing SharedPreferences through the application instance. The scaled bitmap
 * readers and the height helper follow one pattern: a bounds-only decode to learn the picture
 * size, then work from outWidth and outHeight. The scaled readers then decode again on a fresh
 * stream with inSampleSize set. Every stream they open is closed through closeInputStream in a
 * finally block. The only state shared between calls is the static logger.
 */
package cn.sh.changxing.ct.zna.mobile.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;

import cn.sh.changxing.ct.zna.mobile.application.MobileApplication;
import cn.sh.changxing.module.http.log.MyLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;

/**
 * 文件操作工具类
 */
public class FileUtils {

	/**
	 * Shared logger tagged FileUtils; some methods instead fetch a logger by the class's simple
	 * name or under another tag.
	 */
	private static MyLogger logger = MyLogger.getLogger("FileUtils");

	/**
	 * 判断字符串是否空白
	 * 
	 * @param s
	 * @return
	 */
	public static boolean isTextEmpty(String s) {
		// Whitespace-only strings count as empty, so "  " gives true just as null does.
		return null == s || s.trim().length() == 0;
	}

	/**
	 * 按路径创建文件夹
	 */
	public static void createFolder(String path, boolean delOnExit) {
		if (isTextEmpty(path)) {
			MyLogger.getLogger(FileUtils.class.getSimpleName()).e("----createFolder path empty-------------");
		}

		// 如果path不存在，创建path文件夹
		File temFile = new File(path);
		// mkdirs also creates any missing parent folders; when the path is absent, delOnExit has
		// no effect.
		if (!temFile.exists()) {
			temFile.mkdirs();
		} else {
			// A regular file of that name is deleted now, since deleteOnExit only schedules removal
			// at exit and mkdirs would find the path taken.
			if (delOnExit || temFile.isFile()) {
				if (temFile.isFile()) {
					temFile.delete();
				}
				// For a directory that already exists, deletion is only registered for JVM exit,
				// and mkdirs then returns false without changing anything.
				temFile.deleteOnExit();
				temFile.mkdirs();
			}
		}
	}

	/**
	 * 按路径创建文件
	 */
	public static void createFile(String path, boolean delOnExit) {
		if (isTextEmpty(path)) {
			MyLogger.getLogger(FileUtils.class.getSimpleName()).e("----create dir fail path empty-------------");
		}
		// 如果path不存在，创建path文件
		File temFile = new File(path);
		// Missing parent folders are created first so that createNewFile can succeed; its
		// IOException is only printed.
		if (!temFile.exists()) {
			File parent = temFile.getParentFile();
			if (!parent.exists()) {
				parent.mkdirs();
			}
			try {
				temFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			// An existing file keeps its contents; with delOnExit it is only scheduled for
			// deletion at exit, and createNewFile returns false because the file is still there.
			if (delOnExit) {
				temFile.deleteOnExit();
				try {
					temFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 将图片地址转换为文件名
	 * */
	public static String changePicUrl(String urlstr){
		// The extension is taken from the last path segment only; a URL without one keeps no extension.
		int dot = urlstr.lastIndexOf(".") > urlstr.lastIndexOf("/") ? urlstr.lastIndexOf(".") : urlstr.length();
		String pUrl = urlstr.substring(0,dot);
		String tokens = urlstr.substring(dot);
		String temp = pUrl.replace("http://", "").replace("/", "").replace(".", "").replace(":", "")+tokens;	
		return temp;
	}

	/**
	 * 将Bitmap对象写入到文件
	 */
	public static void writeBitmapToFile(Bitmap bit, String path) {
		logger.d("writeBitmapToFile path:" + path);
		File file = new File(path);
		// Any existing file is replaced by an empty one first, so a null bitmap leaves an empty
		// file at path.
		if (file.exists()) {
			file.delete();
		}
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		FileOutputStream temOutputStream = null;
		BufferedOutputStream temBuffOutStream = null;
		try {
			if (null != bit) {
				temOutputStream = new FileOutputStream(file);
				temBuffOutStream = new BufferedOutputStream(temOutputStream);
				if (bit.compress(Bitmap.CompressFormat.PNG, 1, temBuffOutStream)) {
					temBuffOutStream.flush();
				}
				// The bitmap is recycled once written, so callers must not draw or reuse it after
				// this call.
				bit.recycle();
			}
		} catch (Exception e) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			logger.e(e);
		} finally {
			if (null != temOutputStream) {
				try {
					temOutputStream.close();
				} catch (IOException e) {
				}
			}
			if (null != temBuffOutStream) {
				try {
					temBuffOutStream.close();
				} catch (IOException e) {
				}
			}

		}
	}

	/**
	 * 检查SDCard是否可用
	 * 
	 * @return
	 */
	public static boolean checkSDCard() {
		// True only when external storage is mounted; the other external storage states give
		// false.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * 得到当前磁盘的剩余空间 ( B )
	 * 
	 * @param path
	 * @return
	 */
	public final static long getFreeSpace(String path) {
		long freespace = 0;
		if (path == null) {
			return 0;
		} else {
			try {
				StatFs stat = new StatFs(path);
				long nBlocSize = stat.getBlockSize();
				long nAvailaBlock = stat.getAvailableBlocks();
				// Free bytes are available blocks times block size, both held as long before
				// multiplying; any exception from StatFs leaves the result at 0.
				freespace = nAvailaBlock * nBlocSize;
			} catch (Exception e) {
			}

			return freespace;
		}
	}

	/**
	 * 计算百分比
	 * */
	public static int getPercent(long size, long total) {
		int percent = 0;
		if (total == 0) {
			percent = 0;
		} else {
			// Example: size 50 of total 200 gives 5000 / 200 = 25; negative results are raised to
			// 0, but nothing caps the result at 100.
			percent = (int) ((size * 100) / total);
			if (percent <= 0)
				percent = 0;
		}
		return percent;
	}

	/** 判断文件是否存在 **/
	public static boolean isFileExists(String path) {
		if (isTextEmpty(path)) {
			return false;
		}
		File file = new File(path);
		return file.exists();
	}

	/**
	 * 删除文件或目录
	 * */
	public static boolean deleFile(String filePath) {
		logger.d("----------删除文件路径:" + filePath);
		boolean res = true;
		File file = new File(filePath);
		if (file.exists()) {
			if (file.isFile()) {
				// 为文件时调用删除文件方法
				if (file.delete()) {
					logger.d("-----删除文件成功-----:" + filePath);
				} else {
					res = false;
					logger.d("-----删除文件失败-----:" + filePath);
				}

				return res;
			}
			if (file.isDirectory()) {
				// 为目录时调用删除目录方法,删除该目录所有文件
				File[] files = file.listFiles();
				// Children are deleted recursively; once one fails, res is false and the
				// short-circuit skips the remaining children.
				for (int i = 0; i < files.length; i++) {
					if (res && deleFile(files[i].getPath())) {
						res = true;
					} else {
						res = false;
					}
				}
				// The directory itself is removed only if every child was deleted, since a
				// non-empty directory cannot be deleted.
				if (res && file.delete()) {
					res = true;
				} else {
					res = false;
				}
				return res;
			}
		}
		// Reached when the path does not exist, or exists but is neither a file nor a directory.
		return false;
	}

	/**
	 * 大小单位换算(K)
	 * 
	 * @param size
	 *            当前文件大小
	 * @param total
	 *            文件总大小
	 * @return
	 */
	public static String getFileSizeByK(long size, long total) {

		StringBuffer sb = new StringBuffer();
		// Total comes before the current size, so size 512 of total 2048 gives "2.00K/512.00B".
		sb.append(formetFileSize(total));
		sb.append("/");
		sb.append(formetFileSize(size));
		return sb.toString();
	}

	/**
	 * 转换文件大小
	 * 
	 * @param fileSize
	 * @return
	 */
	public static String formetFileSize(long fileSize) {
		if (fileSize < 0) {
			fileSize = 0;
		}
		// "#.00" keeps two decimals and drops a leading zero, so 1536 gives "1.50K" while 0 gives
		// ".00B".
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		if (fileSize < 1024) {
			fileSizeString = df.format((double) fileSize) + "B";
		} else if (fileSize < 1048576) {
			fileSizeString = df.format((double) fileSize / 1024) + "K";
		} else if (fileSize < 1073741824) {
			fileSizeString = df.format((double) fileSize / 1048576) + "M";
		} else {
			fileSizeString = df.format((double) fileSize / 1073741824) + "G";
		}
		return fileSizeString;
	}

	// --------------------------------SharedPferences操作------------------------------------
	/**
	 * 保存整型数据
	 */
	public static void savaIntToPrefer(String preferName, String key, int value) {
		// Mode 0 is Context.MODE_PRIVATE, and commit writes the value synchronously before
		// returning.
		MobileApplication.getInstance().getSharedPreferences(preferName, 0).edit().putInt(key, value).commit();
	}

	/**
	 * 获取保存在SharedPreferences中的整型数据
	 * 
	 * @param key
	 * @return
	 */
	public static int getIntFromPrefer(String preferName, String key) {
		// A key that was never saved reads as 0.
		return MobileApplication.getInstance().getSharedPreferences(preferName, 0).getInt(key, 0);
	}

	/**
	 * 保存布尔值
	 */
	public static void savaBooleanToPrefer(String preferName, String key, boolean value) {
		MobileApplication.getInstance().getSharedPreferences(preferName, 0).edit().putBoolean(key, value).commit();
	}

	/**
	 * 获取保存在SharedPreferences中的布尔值
	 * 
	 * @param preferName
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public static boolean getBooleanFromPrefer(String preferName, String key, boolean defaultValue) {
		return MobileApplication.getInstance().getSharedPreferences(preferName, 0).getBoolean(key, defaultValue);
	}

	/**
	 * 保存字符串
	 */
	public static void savaStringToPrefer(String preferName, String key, String value) {
		MobileApplication.getInstance().getSharedPreferences(preferName, 0).edit().putString(key, value).commit();
	}

	/**
	 * 获取保存在SharedPreferences中的字符串值
	 * 
	 * @param key
	 * @return
	 */
	public static String getStringFromPrefer(String preferName, String key, String defaultValue) {
		return MobileApplication.getInstance().getSharedPreferences(preferName, 0).getString(key, defaultValue);
	}

	/**
	 * 将文件写入到指定路径
	 * 
	 * @param content
	 * @param filePath
	 */
	public static void saveFile(String content, String filePath) {
		FileOutputStream fos = null;
		OutputStreamWriter osw = null;
		try {
			File file = new File(filePath);
			if (!file.exists()) {
				if (file.createNewFile()) {
					// A new file gets its permissions for its owner only, and the result is only
					// logged; an existing file is overwritten.
					boolean res = file.setReadable(true, true);
					if (res && file.setWritable(true, true)) {
						res = true;
					} else {
						res = false;
					}
					if (res && file.setExecutable(true, true)) {
						res = true;
					} else {
						res = false;
					}
					if (res) {
						MyLogger.getLogger("MUSICPLAYER").d("------------文件权限设置成功");
					}
				}
			}
			fos = new FileOutputStream(file);
			// Content is encoded as UTF-8 and replaces any earlier contents of the file.
			osw = new OutputStreamWriter(fos, "UTF-8");
			osw.write(content);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (osw != null) {
				try {
					osw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Closes the stream that a bitmap was read from; null when the file could not be opened.
	 */
	private static void closeInputStream(InputStream in) {
		if (null != in) {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 不缩放图片
	 * 
	 * @param file
	 * @return
	 */
	public static Bitmap readBitMap(Context mContext, File file) {
		Bitmap bitmap = null;
		Uri mUri = Uri.fromFile(file);
		BitmapFactory.Options options = new BitmapFactory.Options();
		ContentResolver resolver = mContext.getContentResolver();

		options.inJustDecodeBounds = false;
		// RGB_565 takes two bytes per pixel and keeps no alpha channel, so transparent areas are
		// not preserved.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		InputStream in = null;
		try {
			in = new BufferedInputStream(resolver.openInputStream(mUri), 16 * 1024);
			bitmap = BitmapFactory.decodeStream(in, null, options);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			closeInputStream(in);
		}
		// Null when the file cannot be opened or its data cannot be decoded.
		return bitmap;
	}

	/**
	 * 读取图片进内存<br>
	 * 
	 * @param file
	 *            将要读取的图片文件
	 * @param coureViewWidth
	 *            显示该图片的控件的宽度
	 * @param coureViewHeight
	 *            显示该图片的控件的高度
	 * @return
	 */
	public static Bitmap readBitMap(Context mContext, File file, int coureViewWidth, int coureViewHeight) {
		Bitmap bitmap = null;
		Uri mUri = Uri.fromFile(file);
		BitmapFactory.Options options = new BitmapFactory.Options();
		ContentResolver resolver = mContext.getContentResolver();
		// 缩放比例
		float scaleRatio = 1;
		InputStream in = null;
		// If only one view dimension is positive, the bounds are read but scaleRatio stays 1 and
		// the picture decodes at full size.
		if (coureViewWidth > 0 || coureViewHeight > 0) {
			options.inJustDecodeBounds = true; // 不去真正解析图片，只是获取图片的头部信息，包含宽高等；
			try {
				in = new BufferedInputStream(resolver.openInputStream(mUri), 16 * 1024);
				BitmapFactory.decodeStream(in, null, options);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				closeInputStream(in);
			}
			float w = options.outWidth;
			float h = options.outHeight;
			logger.d("-----ImageView宽度：" + coureViewWidth + "----ImageView高度：" + coureViewHeight);
			logger.d("-----实际宽度：" + w + "----实际高度：" + h);
			if (coureViewWidth > 0 && coureViewHeight > 0) {
				// 计算宽高缩放率
				float scaleW = w / coureViewWidth;
				float scaleH = h / coureViewHeight;
				if (scaleW > 1 && scaleH > 1) {
					// Example: a 2000x1000 picture in a 500x400 view gives scaleW 4 and scaleH
					// 2.5; the smaller, 2.5, is kept, so neither side drops below the view's size.
					scaleRatio = scaleW > scaleH ? scaleH : scaleW;
				}
			}
		}
		logger.d("-----度缩放比例：" + scaleRatio);
		options.inJustDecodeBounds = false;
		// Rounding turns 2.5 into 3; a ratio left at 1 keeps the full size.
		options.inSampleSize = Math.round(scaleRatio);
		options.inPreferredConfig = Bitmap.Config.RGB_565;// 要降低内存消耗更多则选用Bitmap.Config.ARGB_4444
		logger.d("-----实际度缩放比例：" + options.inSampleSize);
		try {
			in = new BufferedInputStream(resolver.openInputStream(mUri), 16 * 1024);
			bitmap = BitmapFactory.decodeStream(in, null, options);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			closeInputStream(in);
		}
		return bitmap;
	}

	/**
	 * 在固定控件宽度情况下读取图片
	 * 
	 * @param file
	 * @return
	 */
	public static Bitmap readBitMapFixWidth(Context mContext, File file, int coureViewWidth) {
		Bitmap bitmap = null;
		Uri mUri = Uri.fromFile(file);
		BitmapFactory.Options options = new BitmapFactory.Options();
		ContentResolver resolver = mContext.getContentResolver();
		// 缩放比例
		float scaleRatio = 1;
		// 只是获取图片的头部信息，包含宽高等；
		options.inJustDecodeBounds = true;
		InputStream in = null;
		try {
			in = new BufferedInputStream(resolver.openInputStream(mUri), 16 * 1024);
			BitmapFactory.decodeStream(in, null, options);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			closeInputStream(in);
		}
		int w = options.outWidth;
		int h = options.outHeight;
		logger.d("-----图片宽度：" + coureViewWidth);
		logger.d("-----实际宽度：" + w + "----实际高度：" + h);
		if (coureViewWidth > 0) {
			// Example: a 1200-pixel-wide picture in a 400-pixel view gives 3.0; unlike the
			// two-dimension reader, ratios below 1 are kept here.
			scaleRatio = (float) w / coureViewWidth;
		}
		logger.d("-----度缩放比例：" + scaleRatio);
		options.inJustDecodeBounds = false;
		// A ratio below 0.5 rounds to 0, and any value of 1 or less decodes at full size; this
		// reader keeps the decoder's default pixel config.
		options.inSampleSize = Math.round(scaleRatio);
		try {
			in = new BufferedInputStream(resolver.openInputStream(mUri), 16 * 1024);
			bitmap = BitmapFactory.decodeStream(in, null, options);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			closeInputStream(in);
		}
		return bitmap;
	}

	/**
	 * 在控件宽度固定的情况下图片在控件上正常显示需设置的高度
	 * 
	 * @param mContext
	 * @param file
	 * @param viewFixWidth
	 * @return
	 */
	public static int getViewHeightForFixWidth(Context mContext, File file, int viewFixWidth) {
		int viewHeight = 0;
		Uri mUri = Uri.fromFile(file);
		BitmapFactory.Options options = new BitmapFactory.Options();
		ContentResolver resolver = mContext.getContentResolver();
		options.inJustDecodeBounds = true; // 不去真正解析图片，只是获取图片的头部信息，包含宽高等；
		InputStream in = null;
		try {
			in = new BufferedInputStream(resolver.openInputStream(mUri), 16 * 1024);
			BitmapFactory.decodeStream(in, null, options);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			closeInputStream(in);
		}
		int picW = options.outWidth;
		int picH = options.outHeight;
		logger.d("-----控件宽度：" + viewFixWidth);
		logger.d("-----图片宽：" + picW + "----图片高度：" + picH);
		if (picW > 0) {
			// Keeps the picture's aspect ratio in integer arithmetic: a 2000x1500 picture at width
			// 400 gives 400 * 1500 / 2000 = 300, rounded down.
			viewHeight = viewFixWidth * picH / picW;
		}
		logger.d("-----view的高度应该时：" + viewHeight);
		return viewHeight;
	}
	
	public static String byteToM(long srcNum){
		String numStr = "";
		if(srcNum<0){
			numStr = "0";
		}else{
			DecimalFormat df  = new DecimalFormat("0.00");
			// Bytes to megabytes with two decimals, so 1572864 gives "1.50"; negative input gives
			// "0".
			numStr = df.format((float) srcNum / (1024 * 1024));
		}
		return numStr;
	}

}
