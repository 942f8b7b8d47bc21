/*
 * Maps an image url to a file in the external-storage image directory, named by the url's md5, and
 * reads or writes PNG bitmaps there. getBitmap and saveBitmap use the same name, so a bitmap saved
 * for a url is found again by that url. Failures return null or end without writing.
 */
package com.lanveria.boyaaad.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * SD 卡上的广告图片目录，ImageCache、ImageLoader 和 gif 下载共用。ImageCache 存的图以其 url 的 md5 为文件名。
 */
public class CacheSdcard {

	/**
	 * Computed once, when the class loads.
	 */
	public static String IMAGE_PATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/lanveria_ad/image/";

	public static String getIMageName(String url) {
		return EncryptionUtil.md5(url);
	}

	public static Bitmap getBitmap(String url) {
		return getimage(IMAGE_PATH + getIMageName(url));
	}

	public static Bitmap getimage(String path) {
		// A missing file returns null before decodeFile is called; a file that is not an image
		// also yields null from decodeFile.
		if (!new File(path).isFile()) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}

	public static void saveBitmap(Bitmap bitmap, String url) {
		File dir = new File(IMAGE_PATH);
		// Gives up without writing when the directory neither exists nor can be created.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(dir, getIMageName(url)));
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
