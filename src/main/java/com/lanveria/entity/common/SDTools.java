/*
 * Storage helpers: a mount check, and a copy of images bundled in assets into a given directory.
 */
package com.lanveria.entity.common;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.lanveria.entity.common.utils.HttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SD卡工具
 */
public class SDTools {
	/** 随包图片在 assets 里的目录 */
	private static final String ASSET_IMAGES = "images";

	public static boolean isExternalStorageWriteable() {
		// Only the mounted state counts; a read-only mount returns false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 把随包图片（assets/images）复制进图片目录，已有的不覆盖
	 */
	public static void batchSaveBmp(Context context, String dir) {
		String[] names;
		try {
			names = context.getAssets().list(ASSET_IMAGES);
		} catch (IOException e) {
			return;
		}
		// An asset listing that fails or returns null copies nothing.
		if (names == null) {
			return;
		}
		new File(dir).mkdirs();
		for (String name : names) {
			File target = new File(dir, name);
			// Existing files are kept, so calling this on every start only fills in missing
			// images.
			if (target.exists()) {
				continue;
			}
			try {
				InputStream in = context.getAssets().open(ASSET_IMAGES + "/" + name);
				OutputStream out = new FileOutputStream(target);
				HttpUtils.copy(in, out);
				out.close();
				in.close();
			} catch (IOException e) {
				// A failed file is logged and the loop goes on with the next name.
				Log.e("SDTools", "batchSaveBmp " + name, e);
			}
		}
	}
}
