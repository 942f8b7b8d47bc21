/*
 * Downloads images into the activity's image directory on background threads. Each call starts a
 * new thread, and doDownloadImages fetches its whole list one file after another on a single
 * thread. Every file, whether it succeeded or failed, sends one answer to Lua under luaKey with
 * the saved name, the caller's type and a status.
 */
package com.lanveria.entity.images;

import com.lanveria.entity.common.utils.HttpUtils;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.AppActivity;

import java.io.File;
import java.util.List;
import java.util.TreeMap;

/**
 * 下载图片到图片目录，每张图片下载完（或失败）都通知Lua：
 * {imageName, type, status}，status 1 成功 0 失败
 */
public class DownLoadImage {

	private String luaKey;

	public DownLoadImage(String luaKey) {
		this.luaKey = luaKey;
	}

	public void doDownloadImage(final String url, final String name, final int type) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				download(url, name, type);
			}
		}).start();
	}

	public void doDownloadImages(final List<PicInfoBean> images, final int type) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (PicInfoBean pic : images) {
					download(pic.getUrl(), pic.getImageName(), type);
				}
			}
		}).start();
	}

	private void download(String url, String name, int type) {
		// Status starts at 1 and drops to 0 only if downloadFile throws. A failed file does not
		// stop the rest of a batch, because the exception is caught here, inside the loop's call.
		int status = 1;
		try {
			HttpUtils.downloadFile(AppActivity.mActivity.getImagePath() + File.separator + name, url);
		} catch (Exception e) {
			e.printStackTrace();
			status = 0;
		}
		// Key order does not matter to the answer, since every report always carries the same
		// three keys: imageName, type and status.
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("imageName", name);
		map.put("type", type);
		map.put("status", status);
		HandMachine.getHandMachine().answer(luaKey, map);
	}
}
