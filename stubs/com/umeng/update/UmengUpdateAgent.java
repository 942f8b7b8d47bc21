package com.umeng.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;

/**
 * Stand-in for Umeng's update agent (UmengUpdateAgent). The update service cannot be reached from
 * here: a check (update/forceUpdate) answers the update listener, later on the main thread, with
 * UpdateStatus.Timeout, and a download (startDownload) starts and ends with result 0 (failed).
 * Nothing is ever downloaded, so downloadedFile finds none. startInstall hands an APK to the
 * system installer. The listeners are kept in static fields.
 */
public class UmengUpdateAgent {

	static UmengUpdateListener updateListener;
	static UmengDownloadListener downloadListener;
	static UmengDialogButtonListener dialogListener;
	static boolean updateOnlyWifi = true;
	static boolean updateAutoPopup = true;
	static boolean deltaUpdate = true;

	private static final Handler handler = new Handler(Looper.getMainLooper());

	private static void log(String msg) {
		if (com.umeng.common.Log.LOG) {
			Log.d("UmengUpdateAgent", msg);
		}
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		updateOnlyWifi = onlyWifi;
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
		updateAutoPopup = autoPopup;
	}

	public static void setDeltaUpdate(boolean delta) {
		deltaUpdate = delta;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void setDownloadListener(UmengDownloadListener listener) {
		downloadListener = listener;
	}

	public static void setDialogListener(UmengDialogButtonListener listener) {
		dialogListener = listener;
	}

	public static void update(Context context) {
		check("update");
	}

	public static void forceUpdate(Context context) {
		check("forceUpdate");
	}

	private static void check(final String how) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				log(how + ": update service unreachable, answering Timeout");
				if (updateListener != null) {
					updateListener.onUpdateReturned(UpdateStatus.Timeout, null);
				}
			}
		});
	}

	public static File downloadedFile(Context context, UpdateResponse response) {
		return null;
	}

	public static void startDownload(Context context, UpdateResponse response) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				log("startDownload: update service unreachable, download failed");
				if (downloadListener != null) {
					downloadListener.OnDownloadStart();
					downloadListener.OnDownloadEnd(0, null);
				}
			}
		});
	}

	public static void startInstall(Context context, File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
