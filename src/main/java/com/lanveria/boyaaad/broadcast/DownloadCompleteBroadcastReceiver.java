/*
 * Handles the system download-complete broadcast for ad apks. The finished id is removed from
 * downLoadHashMap and its status is queried from DownloadManager; on success, the apk at
 * Download_Ad/<name>.apk on external storage goes to PackageUtil.installApp. Code that enqueues an
 * ad download has to put its id into downLoadHashMap, otherwise its completion is ignored.
 */
package com.lanveria.boyaaad.broadcast;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;

import com.lanveria.boyaaad.Entity.AdEntity;
import com.lanveria.boyaaad.util.PackageUtil;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 广告 apk 下载完成：从下载表中去掉该任务，下载成功时把 apk 交给安装程序。
 */
public class DownloadCompleteBroadcastReceiver extends BroadcastReceiver {

	/** 进行中的广告下载：DownloadManager 任务 id -> 广告 */
	public static Map<Long, AdEntity> downLoadHashMap = new ConcurrentHashMap<Long, AdEntity>();

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
			return;
		}
		long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		// remove is used rather than get, so each id is handled at most once. Ids from other
		// downloads, and the -1 from a missing extra, are not in the map and are ignored.
		AdEntity adEntity = downLoadHashMap.remove(id);
		if (adEntity == null) {
			return;
		}
		DownloadManager manager = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);
		Cursor c = manager.query(new DownloadManager.Query().setFilterById(id));
		if (c == null) {
			return;
		}
		try {
			// Only a successful status leads to an install; a failed download has already been
			// dropped from the map and is not retried.
			if (c.moveToFirst()
					&& c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
				// The path is rebuilt from the ad name instead of being read from the download
				// row, so the download has to have been saved at exactly this location.
				File apk = new File(Environment.getExternalStorageDirectory(), "Download_Ad/"
						+ adEntity.getName() + ".apk");
				PackageUtil.installApp(context, apk.getAbsolutePath());
			}
		} finally {
			c.close();
		}
	}
}
