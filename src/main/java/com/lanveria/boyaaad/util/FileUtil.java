/*
 * Deletes files on disk. deleteImage removes files in the image cache folder older than a given
 * age on a new background thread, and deleteApkFile synchronously removes every plain file
 * directly inside a folder. Neither enters subfolders.
 */
package com.lanveria.boyaaad.util;

import java.io.File;

public class FileUtil {

	/**
	 * 删除过期的图片
	 * 
	 * @param time 图片保留的秒数
	 */
	public static void deleteImage(final long time) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				File file = new File(CacheSdcard.IMAGE_PATH);
				if (file != null && file.isDirectory()) {
					File[] flielist = file.listFiles();
					for (int i = 0; flielist != null && i < flielist.length; i++) {

						File f = flielist[i];
						if (f != null && f.isFile()) {
							// 如果文件修改时间超过规定时间，执行删除本地文件操作
							long t = f.lastModified();
							// time is in seconds and lastModified in milliseconds; e.g. time =
							// 86400 deletes files older than one day.
							if (System.currentTimeMillis() - t > time * 1000) {
								f.delete();
							}
						}
					}
				}
			}
		}).start();
	}
	
	public static void deleteApkFile(String filePath) {
		File file = new File(filePath);
		// A missing path or a path that is not a directory deletes nothing.
		if (file != null && file.isDirectory()) {
			File[] flielist = file.listFiles();
			for (int i = 0; flielist != null && i < flielist.length; i++) {
				File f = flielist[i];
				if (f != null && f.isFile()) {
					f.delete();
				}
			}
		}
	}
}
