/*
 * Keeps the last screen image in a static field and writes bitmaps as PNG to the public pictures
 * directory.
 */
package com.lanveria.entity.common.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 截图：引擎截下的屏幕图，以及把图片存成文件供分享
 */
public class ScreenShot {
	/** 引擎最近一次截下的屏幕图（消息39交给截图监听） */
	public static Bitmap bitmap = null;
	public static int showTipFlag = 0;

	/**
	 * 把图片存为 PNG 文件（外部存储的图片目录下），返回文件路径；没有可写的外部存储或写入失败时返回 null
	 */
	public static String saveBitmapAsFile(Bitmap bmp, String fileName) {
		if (bmp == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		// A file with the same name is overwritten.
		File file = new File(dir, fileName);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// PNG is lossless, so the quality value of 100 has no effect.
			if (!bmp.compress(Bitmap.CompressFormat.PNG, 100, out)) {
				return null;
			}
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					// A failure while closing is ignored and does not change the returned value.
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
