/*
 * Starts an APK download through the system DownloadManager into the public Downloads directory
 * and stores its id in the preferences that UpdateReceiver reads. Before enqueuing, it looks up
 * the previously stored id and returns STATE_DOWNLOADING if that download has the same URL and is
 * still pending, running or paused. Otherwise it enqueues a new download whose id overwrites the
 * stored one.
 */
package com.lanveria.entity.sysInfo;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.lanveria.entity.common.SDTools;
import com.lanveria.entity.update.UpdateReceiver;
import com.lanveria.errenmajiang.QIHU360.R;
import com.lanveria.made.AppActivity;

import org.json.JSONObject;

/**
 * 版本更新：用系统下载管理器把新版本下载到SD卡的下载目录，下载完成由 UpdateReceiver 安装
 */
public class SystemInfo {

	/** 没有SD卡 */
	public static final int STATE_NO_SDCARD = 1;
	/** 已开始下载 */
	public static final int STATE_STARTED = 2;
	/** 出错（参数或下载管理器） */
	public static final int STATE_ERROR = 3;
	/** 这个版本已在下载，不用再做什么 */
	public static final int STATE_DOWNLOADING = 4;

	/**
	 * @param json {url: 新版本apk的地址}
	 */
	public int updateVersion(String json) {
		// Without writable external storage nothing is queried or enqueued.
		if (!SDTools.isExternalStorageWriteable()) {
			return STATE_NO_SDCARD;
		}
		try {
			Context context = AppActivity.mActivity;
			// A json without a "url" string throws JSONException and ends in STATE_ERROR.
			String url = new JSONObject(json).getString("url");
			DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			SharedPreferences sp = context.getSharedPreferences(UpdateReceiver.PREFS, Context.MODE_PRIVATE);
			long lastId = sp.getLong(UpdateReceiver.KEY_DOWNLOAD_ID, -1);
			if (lastId != -1) {
				Cursor c = dm.query(new DownloadManager.Query().setFilterById(lastId));
				// DownloadManager status values are single bits, so masking works. A RUNNING
				// download of the same URL matches, while a FAILED or SUCCESSFUL one falls through
				// to a fresh download.
				boolean downloading = c.moveToFirst()
						&& url.equals(c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI)))
						&& (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) & (DownloadManager.STATUS_PENDING
								| DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_PAUSED)) != 0;
				c.close();
				if (downloading) {
					return STATE_DOWNLOADING;
				}
			}
			Uri uri = Uri.parse(url);
			// The file is named after the URL's last path segment, so a path ending in /app.apk
			// saves as app.apk, and a URL with no path uses update.apk.
			String name = uri.getLastPathSegment() == null ? "update.apk" : uri.getLastPathSegment();
			DownloadManager.Request request = new DownloadManager.Request(uri);
			request.setTitle(context.getString(R.string.app_name));
			request.setMimeType("application/vnd.android.package-archive");
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);
			// commit writes the id synchronously before returning, so a completion broadcast that
			// arrives afterwards finds it in the preferences.
			sp.edit().putLong(UpdateReceiver.KEY_DOWNLOAD_ID, dm.enqueue(request)).commit();
			return STATE_STARTED;
		} catch (Exception e) {
			e.printStackTrace();
			return STATE_ERROR;
		}
	}
}
