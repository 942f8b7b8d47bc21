/*
 * Reacts to DownloadManager completion broadcasts and ignores every one whose id differs from the
 * id SystemInfo stored. For a match it clears the stored id and, if the download succeeded,
 * launches the package installer on the downloaded file.
 */
package com.lanveria.entity.update;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

/**
 * 新版本下载完成（DOWNLOAD_COMPLETE）后交给系统安装。只处理 SystemInfo.updateVersion 记下的那次下载。
 */
public class UpdateReceiver extends BroadcastReceiver {

	/** SystemInfo 把新版本的下载id记在这个偏好文件里 */
	public static final String PREFS = "update";
	public static final String KEY_DOWNLOAD_ID = "downloadId";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
			return;
		}
		// -1 marks a broadcast without an id, and it also matches the stored default, so it is
		// rejected explicitly.
		long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		if (id == -1 || id != context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
				.getLong(KEY_DOWNLOAD_ID, -1)) {
			return;
		}
		// The stored id is cleared before the status is checked, so a failed download also frees
		// the slot and the next updateVersion call enqueues afresh.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY_DOWNLOAD_ID).commit();
		DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		Cursor c = dm.query(new DownloadManager.Query().setFilterById(id));
		try {
			if (c.moveToFirst() && c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))
					== DownloadManager.STATUS_SUCCESSFUL) {
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.setDataAndType(Uri.parse(c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))),
						"application/vnd.android.package-archive");
				// NEW_TASK is needed because a receiver's context is not an activity. The read
				// grant lets the installer open the downloaded file's URI.
				install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
				context.startActivity(install);
			}
		} finally {
			c.close();
		}
	}
}
