/*
 * Runs a task off the UI thread with an optional progress dialog, then hands control back to the
 * UI thread through the activity.
 */
package com.lanveria.entity.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

/**
 * 后台任务：msg 不为空时显示进度框，onThreadRun 在后台线程执行，结束后在UI线程执行 onAfterUIRun
 */
public class ThreadTask {

	/**
	 * Cancelling the dialog calls onUIBackPressed but does not stop the thread, so onThreadRun
	 * still finishes and onAfterUIRun still runs.
	 */
	public static void start(final Activity activity, String msg, boolean cancelable, final OnThreadTask task) {
		final ProgressDialog dialog;
		if (msg != null && !"".equals(msg)) {
			dialog = new ProgressDialog(activity);
			dialog.setMessage(msg);
			dialog.setCancelable(cancelable);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface d) {
					task.onUIBackPressed();
				}
			});
			dialog.show();
		} else {
			dialog = null;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				task.onThreadRun();
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Skips dismiss when no dialog was made or it was already cancelled.
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						task.onAfterUIRun();
					}
				});
			}
		}).start();
	}
}
