/*
 * Downloads an ad's APK through the system DownloadManager into the public Download_Ad folder,
 * naming the file after the ad. Before enqueuing, it deletes an existing file of that name unless
 * an ad of the same group is already in DownloadCompleteBroadcastReceiver.downLoadHashMap. After
 * enqueuing, it records the download id against the ad in that map. Without a network only a toast
 * is shown, and any exception is printed and swallowed.
 */
package com.lanveria.boyaaad.util;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.view.Gravity;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.lanveria.boyaaad.Entity.AdEntity;
import com.lanveria.boyaaad.broadcast.DownloadCompleteBroadcastReceiver;
import com.lanveria.boyaaad.widget.LanveriaToast;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * 
 * ClassName: DownAppUtil
 * Description: 下载应用的方法帮助类
 */
public class DownAppUtil {
	@SuppressLint("NewApi")
	public static void startDownApp(Context c, AdEntity adEntity) {
		if (!NetworkUtil.isNetworkAvailable(c)) {
			Toast.makeText(
					c,
					ResourceUtil.getStringId(c, "lanveria_ad_network_error"),
					Toast.LENGTH_SHORT).show();
		} else if (adEntity != null) {
			try {
				String url = adEntity.getLink_url();
				// A null or empty link does nothing, and no toast is shown.
				if (url != null && !url.equals("")) {
					Uri uri = Uri.parse(adEntity.getLink_url());
					DownloadManager.Request request = new DownloadManager.Request(
							uri);
					// 设置允许使用的网络类型，这里是移动网络和wifi都可以
					request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
							| DownloadManager.Request.NETWORK_WIFI);
					request.setAllowedOverRoaming(false);

					// 根据链接的扩展名设置MIME类型
					MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
					// The extension is taken from the URL, e.g. ".../game.apk" gives "apk"; an
					// extension the platform map does not know gives a null MIME type.
					String mimeString = mimeTypeMap
							.getMimeTypeFromExtension(MimeTypeMap
									.getFileExtensionFromUrl(url));
					request.setMimeType(mimeString);

					request.setShowRunningNotification(true);
					request.setVisibleInDownloadsUi(true);

					request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
					String adName = adEntity.getName();
					File downloadDir = Environment.getExternalStoragePublicDirectory("/Download_Ad");
					File apkFile = new File(downloadDir, adName + ".apk");
					// Compares canonical paths, so a name such as "../x" that resolves outside the
					// folder ends the call with nothing enqueued; an IOException here reaches the
					// catch below.
					if (!isInsideFolder(downloadDir, apkFile)) {
						return;
					}
					// Deleting only when no download of this group is pending keeps a file that is
					// still being written.
					if (!checkIsDownload(adEntity.getAdgroup_id())) {
						reUseFolderPath(apkFile.getAbsolutePath());
					}
					LanveriaToast.show(c, c.getString(ResourceUtil.getStringId(c, "lanveria_ad_start_download_app"), adEntity.getName()), Toast.LENGTH_LONG, Gravity.BOTTOM);
					// Uses the same folder and name as apkFile, so the file deleted above is the
					// one the download replaces.
					request.setDestinationInExternalPublicDir("/Download_Ad", adName
							+ ".apk");
					DownloadManager manager = (DownloadManager) c
							.getSystemService(Context.DOWNLOAD_SERVICE);
					long id = manager.enqueue(request);
					// The key is the id returned by enqueue.
					DownloadCompleteBroadcastReceiver.downLoadHashMap.put(id, adEntity);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 判断该广告组的应用是否已在下载
	 */
	public static boolean checkIsDownload(int adid) {
		boolean result = false;
		// Linear scan over all pending downloads that stops at the first ad of the given group.
		for (Map.Entry<Long, AdEntity> entry : DownloadCompleteBroadcastReceiver.downLoadHashMap.entrySet()) {
			AdEntity adEntity = entry.getValue();
			if (adEntity.getAdgroup_id() == adid) {
				result = true;
				return result;
			}
		}
		return result;
	}

	private static boolean isInsideFolder(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		// The appended separator stops a sibling such as Download_Ad2 from matching; the folder
		// itself does not match either.
		return targetPath.startsWith(basePath + File.separator);
	}

	private static void reUseFolderPath(String dir) {
		File file = new File(dir);
		if (file.exists()) {
			file.delete();
		}
	}
}
