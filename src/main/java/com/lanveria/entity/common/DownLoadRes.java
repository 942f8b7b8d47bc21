/*
 * Fetches one resource package on a new thread and records success both in shared preferences and
 * in ConstantValue.downloadResult.
 */
package com.lanveria.entity.common;

import android.content.Context;
import android.net.Uri;

import com.lanveria.application.ConstantValue;
import com.lanveria.entity.common.utils.HttpUtils;
import com.lanveria.made.AppActivity;

import java.io.File;

/**
 * 下载资源包（type 2 声音，其他为表情）：地址取自 ConstantValue.downloadUrl，按地址里的文件名
 * 存进图片目录，成功后记为已下载（ConstantValue.DOWNLOAD_RES_PREFS）
 */
public class DownLoadRes {

	public static void downloadRes(final int type) {
		final String url = ConstantValue.downloadUrl.get(type);
		// A type with no configured url returns at once, without starting a thread.
		if (url == null) {
			return;
		}
		final AppActivity activity = AppActivity.mActivity;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String name = Uri.parse(url).getLastPathSegment();
				try {
					HttpUtils.downloadFile(activity.getImagePath() + File.separator
							+ (name == null ? "res_" + type : name), url);
					activity.getSharedPreferences(ConstantValue.DOWNLOAD_RES_PREFS, Context.MODE_PRIVATE)
							.edit().putBoolean("type_" + type, true).commit();
					ConstantValue.downloadResult.put(type, 2);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
