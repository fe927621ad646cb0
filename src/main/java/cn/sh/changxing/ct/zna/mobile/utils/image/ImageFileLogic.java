/*
 * Writes a bitmap to a path as PNG, reports success as a boolean and closes the stream on every
 * path.
 */
package cn.sh.changxing.ct.zna.mobile.utils.image;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 图片文件的保存
 */
public class ImageFileLogic {

	/**
	 * 将Bitmap以PNG格式写入文件（覆盖已有文件）
	 * 
	 * @return 写入成功时为true
	 */
	public static boolean saveBitmapEx(Bitmap bitmap, String path) {
		File file = new File(path);
		OutputStream out = null;
		boolean ret = false;
		try {
			out = new BufferedOutputStream(new FileOutputStream(file));
			// PNG is lossless, so the quality of 100 is ignored.
			ret = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
			// An IOException, for example when the file cannot be opened, makes the result false
			// even if compress had returned true.
			ret = false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}
}
