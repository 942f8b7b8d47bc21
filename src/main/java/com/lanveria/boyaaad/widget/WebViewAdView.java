/*
 * Shows an HTML ad page in a CusWebView inside a dialog and connects it to native download and
 * reporting code. The page signals actions by navigating to special URLs. A getdata URL carries
 * one ad's fields and triggers a click report with a download, or an apk install. A reportdata URL
 * carries exposure data to report, and every navigation is intercepted. After each load the view
 * calls the page's ad.show with the ad list value, the apk names found in Download_Ad and the
 * installed package names. A broadcast receiver passes download progress to ad.changeProgressBar,
 * and the dismiss listener installed by setDialog unregisters it.
 */
package com.lanveria.boyaaad.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lanveria.boyaaad.Entity.AdEntity;
import com.lanveria.boyaaad.admanager.AdDataManagement;
import com.lanveria.boyaaad.broadcast.DownloadCompleteBroadcastReceiver;
import com.lanveria.boyaaad.httpUtil.HttpResult;
import com.lanveria.boyaaad.network.ResponseListener;
import com.lanveria.boyaaad.network.request.RequestConfig;
import com.lanveria.boyaaad.network.request.ServerRequest;
import com.lanveria.boyaaad.service.FloatWindowService;
import com.lanveria.boyaaad.util.DownAppUtil;
import com.lanveria.boyaaad.util.JsonParseUtil;
import com.lanveria.boyaaad.util.PackageUtil;
import com.lanveria.boyaaad.util.ResourceUtil;
import com.lanveria.boyaaad.util.ScreenAdapterUtil;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class WebViewAdView extends LinearLayout {

	private Context mContext;
	private ImageView mCloseBtn;
	private CusWebView webview;
	private View mRootView;
	private FrameLayout mFrameLayout;
	LinearLayout linearLayout;
	private String h5ListValue;

	/**
	 * This is the action of the download-progress broadcasts that the receiver registered in
	 * initView listens for.
	 */
	private static final String ACTION = "com.report.download";

	/**
	 * The map is static, so it is shared by all instances. It maps an ad group id to the page-side
	 * id sent as the id parameter of a getdata URL, which lets the receiver address the page's
	 * progress bar.
	 */
	public static HashMap<Integer, String> h5MAp = new HashMap<Integer, String>();

	/**
	 * Holds the ad group ids whose click report the server accepted; a present key suppresses
	 * later click reports from this view.
	 */
	private HashMap<Integer, Boolean> isDownMap = new HashMap<Integer, Boolean>();

	class DownReveiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (ACTION.equals(intent.getAction())) {
				// downId keys DownloadCompleteBroadcastReceiver.downLoadHashMap. A download not in
				// that map, or an ad group the page never gave an id for, is ignored.
				long id = intent.getLongExtra("downId", 0);
				AdEntity downAdEntity = DownloadCompleteBroadcastReceiver.downLoadHashMap
						.get(id);
				if (downAdEntity != null) {
					String appId = h5MAp.get(downAdEntity.getAdgroup_id());
					if (appId != null && !appId.equals("")) {
						// Example: a filesize of 2048, a filedownlingsize of 512 and page id a1
						// run ad.changeProgressBar(2048,512,'a1') in the page.
						webview.loadUrl("javascript:ad.changeProgressBar("
								+ intent.getIntExtra("filesize", 0) + ","
								+ intent.getIntExtra("filedownlingsize", 0)
								+ ",'" + appId + "')");
					}
				}
			}
		}
	}

	DownReveiver myReceiver;

	public WebViewAdView(Context context) {
		super(context);
		mContext = context;
		mRootView = LayoutInflater.from(context).inflate(
				ResourceUtil.getLayoutId(mContext, "lanveria_ad_h5_main"), this);
		initView();
		initEvent();
	}

	public void initView() {
		// Any exception is printed and swallowed, which leaves fields that were not yet assigned
		// as null.
		try {
			myReceiver = new DownReveiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(ACTION);
			// The receiver is unregistered only by the dismiss listener set in setDialog.
			mContext.registerReceiver(myReceiver, filter);
			webview = (CusWebView) mRootView.findViewById(ResourceUtil.getId(
					mContext, "lanveria_ad_wb"));
			mCloseBtn = (ImageView) mRootView.findViewById(ResourceUtil.getId(
					mContext, "lanveria_ad_h5_btn_close"));
			mFrameLayout = (FrameLayout) mRootView.findViewById(ResourceUtil
					.getId(mContext, "lanveria_ad_h5_fl_root"));
			linearLayout = (LinearLayout) mRootView
					.findViewById(ResourceUtil.getId(mContext,
							"lanveria_ad_ll_webview_loading"));

			LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) mFrameLayout
					.getLayoutParams();

			DisplayMetrics dm = new DisplayMetrics();
			dm = getResources().getDisplayMetrics();

			ScreenAdapterUtil.init(dm);
			// Width is 80% of the screen height on a screen change and of the screen width
			// otherwise. Height is 93% of the same dimension, or 95% when heightPixels is 800 or
			// less. Example: a 720x1280 screen with no change gives 576 wide by 669 high.
			if (ScreenAdapterUtil.isScreenChange(mContext)) {

				if (dm.heightPixels > 800) {
					p.height = (int) (dm.heightPixels * 0.93);
				} else {
					p.height = (int) (dm.heightPixels * 0.95);
				}
				p.width = (int) (dm.heightPixels * 0.8);

			} else {
				if (dm.heightPixels > 800) {
					p.height = (int) (dm.widthPixels * 0.93);
				} else {
					p.height = (int) (dm.widthPixels * 0.95);
				}
				p.width = (int) (dm.widthPixels * 0.8);
			}

			mFrameLayout.setLayoutParams(p);

			WebSettings webSettings = webview.getSettings();
			// JavaScript must be on, because this view calls the page's ad.show and
			// ad.changeProgressBar functions.
			webSettings.setJavaScriptEnabled(true);
			webSettings.setSaveFormData(false);
			webSettings.setSavePassword(false);
			webSettings.setSupportZoom(false);
			webview.setWebViewClient(new MyWebViewClient());
			webview.setWebChromeClient(new WebChromeClient());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	Dialog mDlg;
	boolean firstDown = true;

	public void initEvent() {
		mCloseBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mDlg != null) {
					// cancel also dismisses the dialog, so the listener from setDialog runs and
					// unregisters the receiver.
					mDlg.cancel();

				}
			}
		});
	}

	/**
	 * This keeps the last successful listing. If the folder is missing or cannot be listed, the
	 * previous array is used again, starting as empty.
	 */
	File[] filelist = new File[0];

	/**
	 * Both are JSON array strings passed to the page's ad.show once loading finishes, and they
	 * stay empty until setData runs.
	 */
	String downList = "";
	String installAppList = "";

	/**
	 * Both lists are built before loadUrl, so they are ready when onPageFinished sends them to the
	 * page together with valueH5.
	 */
	public void setData(String url, String valueH5) {
		h5ListValue = valueH5;
		String rootPath = "/Download_Ad";
		File file = new File(Environment.getExternalStoragePublicDirectory(
				rootPath).getAbsolutePath());
		if (file != null && file.isDirectory()) {
			File[] listed = file.listFiles();
			if (listed != null) {
				filelist = listed;
			}
		}

		JSONArray array = new JSONArray();

		for (int i = 0; i < filelist.length; i++) {
			String name = filelist[i].getName();
			// The name up to the first .apk becomes the entry, so Foo.apk gives Foo. Names that
			// match an ad in downLoadHashMap are left out.
			if (name.contains(".apk")) {
				int postion = name.indexOf(".apk");
				String nameReal = name.substring(0, postion);
				boolean isDown = false;

				Iterator<Map.Entry<Long, AdEntity>> iter = DownloadCompleteBroadcastReceiver.downLoadHashMap
						.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<Long, AdEntity> entry = iter.next();

					AdEntity downAdEntity = entry.getValue();
					if (downAdEntity.getName().equals(nameReal)) {
						isDown = true;
					}
				}
				if (!isDown) {
					array.put(nameReal);
				}
			}
		}

		JSONArray arrayInstall = new JSONArray();
		List<String> packagesList = PackageUtil.getAllPackageName(mContext);
		for (int i = 0; i < packagesList.size(); i++) {
			arrayInstall.put(packagesList.get(i));
		}
		installAppList = arrayInstall.toString();

		downList = array.toString();
		webview.loadUrl(url);

	}

	public void setDialog(Dialog dlg) {
		mDlg = dlg;
		// This replaces any earlier dismiss listener on the dialog. Setting myReceiver to null
		// makes a second dismiss skip unregistering, and the catch covers a receiver that is no
		// longer registered.
		mDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mContext != null) {

					if (mContext != null && myReceiver != null) {
						try {
							mContext.unregisterReceiver(myReceiver);
						} catch (Exception e) {
							e.printStackTrace();
						}
						myReceiver = null;
					}
				}
			}
		});
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				// The single-argument URLDecoder.decode uses the platform default charset.
				String decodedUrl = URLDecoder.decode(url);
				Log.i("AD", decodedUrl);
				if (decodedUrl.startsWith("http://getdata")) {

					AdEntity mAdEntity = new AdEntity();
					String[] datas = decodedUrl.split("&");
					String[] detailDatas;
					int type = 0;
					for (int i = 0; i < datas.length; i++) {
						if (datas[i].contains("adgroup_id")) {
							detailDatas = datas[i].split("=");
							if (detailDatas.length >= 2) {
								// A non-numeric value throws NumberFormatException, which the
								// outer catch prints, and the rest of this URL is skipped.
								mAdEntity.setAdgroup_id(Integer
										.valueOf(detailDatas[1]));

							}

						} else if (datas[i].startsWith("adset_id")) {
							detailDatas = datas[i].split("=");
							if (detailDatas.length >= 2) {
								mAdEntity.setAdset(detailDatas[1]);
							}
						} else if (datas[i].startsWith("adcampaign_id")) {
							detailDatas = datas[i].split("=");
							if (detailDatas.length >= 2) {
								mAdEntity.setAdcampaign_id(detailDatas[1]);
							}
						} else if (datas[i].startsWith("name")) {
							detailDatas = datas[i].split("=");
							if (detailDatas.length >= 2) {
								mAdEntity.setName(detailDatas[1]);
							}
						} else if (datas[i].startsWith("link_ur")) {
							detailDatas = datas[i].split("=");
							if (detailDatas.length >= 2) {
								mAdEntity.setLink_url(detailDatas[1]);
							}
						} else if (datas[i].startsWith("report_mode")) {
							detailDatas = datas[i].split("=");
							if (detailDatas.length >= 2) {
								mAdEntity.setReport_mode(detailDatas[1]);
							}
						} else if (datas[i].startsWith("type")) {
							detailDatas = datas[i].split("=");
							if (detailDatas.length >= 2) {
								type = Integer.valueOf(detailDatas[1]);
							}
						} else if (datas[i].startsWith("id")) {
							// The id is stored under the ad group id parsed so far, so adgroup_id
							// has to come before id in the URL. Splitting on = keeps only the text
							// before a second = in any value.
							detailDatas = datas[i].split("=");
							if (detailDatas.length >= 2) {
								h5MAp.put(mAdEntity.getAdgroup_id(),
										detailDatas[1]);
							}
						}
					}
					// Type 0 is a click, handled with the same report and download steps as a
					// SudokuView grid tap. Any other type opens the installer for an apk already
					// saved under Download_Ad.
					if (type == 0) {

						List<AdEntity> ads = new ArrayList<AdEntity>();
						ads.clear();
						ads.add(mAdEntity);
						String data = RequestConfig.getReportData(ads);
						if (mAdEntity.getReport_mode().equals("imei")) {
							boolean isdown = DownAppUtil.checkIsDownload(mAdEntity
									.getAdgroup_id());
							if (isdown) {
								LanveriaToast.show(mContext, mContext.getString(
										ResourceUtil.getStringId(mContext,
												"lanveria_ad_start_download_app"),
										mAdEntity.getName()),
										Toast.LENGTH_LONG, Gravity.BOTTOM);
							} else {
								DownAppUtil.startDownApp(mContext, mAdEntity);
								Boolean isdowned = isDownMap.get(mAdEntity
										.getAdgroup_id());

								// The click is reported only while no accepted report is recorded
								// for this ad group.
								if (isdowned == null) {
									AdDataManagement.getInstance()
											.aDshowReport(
													"click",
													data,
													mContext,
													new ResponseListener<HttpResult>() {

														@Override
														public void onSuccess(
																HttpResult response) {
															String result = new String(
																	response.result);
															boolean isSuccess = JsonParseUtil
																	.parseInstallDada(result);
															if (isSuccess) {
																isDownMap
																		.put(mAdEntity
																				.getAdgroup_id(),
																				true);
															}
														}

														@Override
														public void onError(
																HttpResult response) {
															// The report is saved with a time equal to the first
															// server time plus the elapsed seconds in
															// milliseconds.
															AdDataManagement
																	.getInstance()
																	.saveReportData(
																			ads,
																			"click",
																			FloatWindowService.firstServerTime
																					+ FloatWindowService.pastTime
																					* 1000L);
														}
													});
								}
							}
						} else {
							url = ServerRequest.getRequestUrl(
									"click", data, mContext);
							Uri u = Uri.parse(url);
							Intent it = new Intent(Intent.ACTION_VIEW, u);
							mContext.startActivity(it);
						}
					} else {

						String apkPath = "/Download_Ad/" + mAdEntity.getName()
								+ ".apk";
						String path = Environment.getExternalStorageDirectory()
								+ apkPath;
						File file = new File(path);
						File apkDir = new File(
								Environment.getExternalStorageDirectory(),
								"Download_Ad");
						// isInsideDir requires the resolved file to lie under Download_Ad, so a
						// name whose .. segments lead elsewhere is not opened.
						if (file != null && file.exists()
								&& isInsideDir(apkDir, file)) {
							// The ad dialog closes before the installer opens.
							mDlg.dismiss();
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							intent.addCategory(Intent.CATEGORY_DEFAULT);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setType("application/vnd.android.package-archive");
							intent.setDataAndType(Uri.parse("file://" + path),
									"application/vnd.android.package-archive");
							mContext.startActivity(intent);
						}
					}
					// Returning true keeps the WebView from navigating to the getdata URL.
					return true;
				}
				if (decodedUrl.startsWith("http://reportdata")) {
					// Everything after the first ? goes to parseHtml5. With no ?, indexOf gives -1
					// and the whole URL is passed.
					String data = decodedUrl.substring(decodedUrl.indexOf("?") + 1);
					List<AdEntity> workList = JsonParseUtil.parseHtml5(data);
					final String reportData = RequestConfig.getReportData(workList);
					AdDataManagement.getInstance()
							.aDshowReport(
									"exposure",
									reportData,
									mContext,
									new ResponseListener<HttpResult>() {

										@Override
										public void onSuccess(
												HttpResult response) {

										}

										@Override
										public void onError(HttpResult response) {
											AdDataManagement
													.getInstance()
													.saveReportData(
															workList,
															"exposure",
															FloatWindowService.firstServerTime
																	+ FloatWindowService.pastTime
																	* 1000L);
										}
									});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Every URL, including ordinary links, is consumed here, so the page never navigates
			// on its own.
			return true;
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			try {
			// If h5ListValue is null because setData was not called, trim throws and the catch
			// leaves the loading layout and the WebView as they were.
			webview.loadUrl("javascript:ad.show('" + h5ListValue.trim()
					+ "' ,'" + downList + "' ,'" + installAppList + "')");
			// Clears the loading layout's background so the WebView shows through.
			linearLayout.setBackgroundColor(0x00000000);
			webview.setVisibility(View.VISIBLE);
			} catch (Exception e) {
			}

		}

		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}
	}

	private boolean isInsideDir(File dir, File file) {
		try {
			// The trailing separator stops a sibling such as Download_Ad2 from counting as inside
			// Download_Ad. A path that cannot be resolved counts as outside.
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	@SuppressLint("HandlerLeak")
	class InterstitialAdHandler extends Handler {
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			default:
			}
		}
	}

	private Handler handler = new Handler();

}
