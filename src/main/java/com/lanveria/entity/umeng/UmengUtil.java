/*
 * Connects the Umeng update agent to the app: umengUpdateInit registers dialog, download and
 * update-check listeners, and update or checkApkSize then start a check whose result arrives in
 * onUpdateReturned. Each listener builds a TreeMap, turns it into JSON with JsonUtil and passes it
 * on the Lua thread to AppActivity.callJsFunction under a ConstantValue listener name. The static
 * fields apkSize, isCheckSize and curProgress are shared by these callbacks and the trigger
 * methods, and decide whether a found update is only sized, downloaded or installed.
 * umengUpdateInit must run before the first check so manual mode and the listeners are in place.
 */
package com.lanveria.entity.umeng;

import com.lanveria.application.ConstantValue;
import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.made.AppActivity;
import com.umeng.common.Log;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;

import java.io.File;
import java.util.TreeMap;

public class UmengUtil {
	public static final int DOWNLOADSTATUS_TYPE = 0x02;
	public static final int CALLBACK_TYPE_OPER = 0x01;
	public static final int DOWNLOAD_STEP_START = 0x01;
	public static final int DOWNLOAD_STEP_ING = 0x02;
	public static final int DOWNLOAD_STEP_END = 0x03;
	public static final int STATUS_UPDATE = 0x05;
	/**
	 * Set from the last update response, with the full size preferred over the patch size; each
	 * status message sends it, and null is sent as an empty string.
	 */
	static String apkSize = "";// 应用大小
	/**
	 * When true, a found update is reported but neither downloaded nor installed.
	 */
	static boolean isCheckSize = false;// 是否只查询应用大小
	/**
	 * Last download percentage, reset to 0 when a download ends or an install starts; a nonzero
	 * value keeps onUpdateReturned from starting a second download.
	 */
	static int curProgress = 0; // 用来接收并处理下载百分比

	public static void umengUpdateInit() {
		Log.LOG = true;
		// umeng更新设置
		UmengUpdateAgent.setUpdateOnlyWifi(false); // 不限于Wi-Fi接入情况下更新

		UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {
			@Override
			public void onClick(int status) {
				// Choosing Ignore in the update dialog quits the app; Update needs no action here.
				switch (status) {
				case UpdateStatus.Update:
					break;
				case UpdateStatus.Ignore:
					AppActivity.mActivity.quit();
					break;
				}
			}
		});

		// 下载状态监听
		UmengUpdateAgent.setDownloadListener(new UmengDownloadListener() {

			@Override
			public void OnDownloadStart() {
				TreeMap<String, Object> json = new TreeMap<String, Object>();
				json.put("type", UmengUtil.DOWNLOADSTATUS_TYPE);
				json.put("step", UmengUtil.DOWNLOAD_STEP_START);
				json.put("size", apkSize == null ? "" : apkSize);
				// Built and made final here so the Runnable posted to the Lua thread can capture
				// it.
				final String functionParasm = new JsonUtil(json).toString();

				AppActivity.mActivity.runOnLuaThread(new Runnable() {
					public void run() {
						AppActivity.callJsFunction(
								ConstantValue.DOWNLOAD_STATUS_LISTENER,
								functionParasm);
					}
				});

			}

			@Override
			public void OnDownloadUpdate(int progress) {
				TreeMap<String, Object> json = new TreeMap<String, Object>();
				json.put("type", UmengUtil.DOWNLOADSTATUS_TYPE);
				json.put("step", UmengUtil.DOWNLOAD_STEP_ING);
				json.put("size", apkSize == null ? "" : apkSize);
				json.put("progress", progress);
				curProgress = progress;
				final String functionParasm = new JsonUtil(json).toString();

				AppActivity.mActivity.runOnLuaThread(new Runnable() {
					public void run() {
						AppActivity.callJsFunction(
								ConstantValue.DOWNLOAD_STATUS_LISTENER,
								functionParasm);
					}
				});

			}

			@Override
			public void OnDownloadEnd(int result, String file) {
				TreeMap<String, Object> json = new TreeMap<String, Object>();
				json.put("type", UmengUtil.DOWNLOADSTATUS_TYPE);
				json.put("step", UmengUtil.DOWNLOAD_STEP_END);
				json.put("compliteResult", result);
				json.put("size", apkSize == null ? "" : apkSize);
				curProgress = 0;
				final String functionParasm = new JsonUtil(json).toString();
				AppActivity.mActivity.runOnLuaThread(new Runnable() {
					public void run() {
						AppActivity.callJsFunction(
								ConstantValue.DOWNLOAD_STATUS_LISTENER,
								functionParasm);
					}
				});

				// Installs only outside a game and only for a nonzero result; otherwise the end is
				// reported but nothing is installed.
				if (!ConstantValue.isInGame && result != 0) {
					UmengUpdateAgent.startInstall(AppActivity.mActivity, new File(file));
				}

			}
		});

		// With the built-in popup off, the check result reaches the code only through the listener
		// below.
		UmengUpdateAgent.setUpdateAutoPopup(false); // 设置为手动更新
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() { // 更新检查结果

					public void onUpdateReturned(int updateStatus,
							UpdateResponse updateInfo) {
						// Statuses without a case here produce no message.
						switch (updateStatus) {
						case 0: // has update

							// If both sizes are null, apkSize keeps its earlier value.
							if (updateInfo.size != null) {
								UmengUtil.apkSize = updateInfo.size; // 获取整个应用大小
							} else if (updateInfo.target_size != null) {
								UmengUtil.apkSize = updateInfo.target_size; // 获取增量补丁大小
							}
							File apkFile = UmengUpdateAgent.downloadedFile(
									AppActivity.mActivity, updateInfo);

							// A file already on hand is reported as a finished download with
							// compliteResult 1, then installed at once unless only sizing.
							if (apkFile != null) {
								TreeMap<String, Object> json = new TreeMap<String, Object>();
								json.put("type", UmengUtil.DOWNLOADSTATUS_TYPE);
								json.put("step", UmengUtil.DOWNLOAD_STEP_END);
								json.put("compliteResult", 1);
								json.put("size", apkSize == null ? "" : apkSize);
								final String functionParasm = new JsonUtil(json).toString();
								AppActivity.mActivity
										.runOnLuaThread(new Runnable() {
											public void run() {
												AppActivity
														.callJsFunction(
																ConstantValue.DOWNLOAD_STATUS_LISTENER,
																functionParasm);
											}
										});

								if (isCheckSize == false) {
									curProgress = 0;
									UmengUpdateAgent.startInstall(
											AppActivity.mActivity, apkFile);
								}
							} else {
								// For example, curProgress 40 from a running download skips this
								// call, as does sizing mode.
								if (isCheckSize == false && curProgress == 0) {
									UmengUpdateAgent.startDownload(
											AppActivity.mActivity, updateInfo);
								}

							}
							break;
						case 2:
							TreeMap<String, Object> json = new TreeMap<String, Object>();
							json.put("msg", "无WIFI连接，请稍候再试！");
							json.put("msgType", "nowifi");
							final String functionParasm = new JsonUtil(json).toString();
							AppActivity.mActivity.runOnLuaThread(new Runnable() {
								public void run() {
									AppActivity
											.callJsFunction(
													ConstantValue.NOWIFI_NETWORK_STATUS_LISTENER,
													functionParasm);
								}
							});
							break;
						case UpdateStatus.Timeout: // time out
							TreeMap<String, Object> json1 = new TreeMap<String, Object>();
							json1.put("msg", "下载更新超时，请稍候再试！");
							json1.put("msgType", "timeout");
							final String functionParasm1 = new JsonUtil(json1).toString();
							AppActivity.mActivity.runOnLuaThread(new Runnable() {
								public void run() {
									AppActivity
											.callJsFunction(
													ConstantValue.TIMEOUT_NETWORK_STATUS_LISTENER,
													functionParasm1);
								}
							});
							break;
						}
					}
				});
	}

	/**
	 * 检查是否需要更新
	 * 
	 * @param deltaUpdate  是否进行增量更新 1：全量更新
	 * @param initiativeUpdata 是否强制检查更新 1：强制检查
	 * @param isForceUpdate 未使用
	 * @param isCheckForProcess 是否只是查询应用大小 true：查询应用大小
	 */
	public static void update(int deltaUpdate, int initiativeUpdata, int isForceUpdate, boolean isCheckForProcess) {
		// Only 1 turns delta update off; nothing here turns it back on for later calls.
		if (1 == deltaUpdate) {
			android.util.Log.d("update", "进行全量更新");
			UmengUpdateAgent.setDeltaUpdate(false);
		}

		// 1 forces a check through forceUpdate; any other value uses the normal update call.
		if (1 == initiativeUpdata){
			UmengUpdateAgent.forceUpdate(AppActivity.mActivity);
		} else {
			UmengUpdateAgent.update(AppActivity.mActivity);
		}
		
		// Set after the check is requested; onUpdateReturned reads whatever value is present when
		// it runs.
		isCheckSize = isCheckForProcess;

	}

	/**
	 * 检查需要更新的应用Size
	 */
	public static void checkApkSize(){
		// Set before the request, and it stays true until update is called again.
		isCheckSize = true;
		UmengUpdateAgent.update(AppActivity.mActivity);
	}
}
