/*
 * Shows a full-screen popup whose web view posts the map's "data" entry to huodongUrl and hides
 * the sprite manager while open. Links starting with "lanveria-client-api:" close the popup and
 * pass their jump and jump_param values as JSON to the Lua event "ActivityGoFunction" on the Lua
 * thread. Other links load in the same view, and "about:blank" re-posts the data to the activity
 * URL. Downloads are handed to an ACTION_VIEW intent, and close() dismisses the window and removes
 * popupId from the PopupwindowManager registry.
 */
package com.lanveria.entity.page;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;

import com.lanveria.entity.common.LanveriaProgressDialog;
import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.errenmajiang.QIHU360.R;
import com.lanveria.made.AppActivity;
import com.lanveria.platformManager.PlatformManager;

import java.util.HashMap;
import java.util.TreeMap;

import org.apache.http.util.EncodingUtils;

public class MiniHuodongPopupwindow extends PopupWindowBase {
	private Activity context;
	private PopupWindow popupWindow;
	private WebView huodongView = null;
	private String huodongUrl;
	/**
	 * Replaced in initView by the map's "data" entry; used both as the POST body and as text
	 * appended to the URL.
	 */
	private String postData = "";
	private HashMap<String, String> postDataMap;
	private LanveriaProgressDialog proDialog = null;
	private int popupId;

	public MiniHuodongPopupwindow(Activity context, String huodongUrl,
			int popupId, HashMap<String, String> postData) {
		this.context = context;
		this.huodongUrl = huodongUrl;
		this.popupId = popupId;
		this.postDataMap = postData;
		this.initView();
	}

	@Override
	protected void initView() {
		// postDataMap must not be null, since get is called on it directly.
		postData = postDataMap.get("data");
		View view = LayoutInflater.from(context.getApplicationContext())
				.inflate(R.layout.minihuodong, null);
		// 新建popupWindow
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		final int width = dm.widthPixels;
		final int height = dm.heightPixels;
		popupWindow = new PopupWindow(view, width, height, true);
		popupWindow
				.setBackgroundDrawable(context.getResources().getDrawable(
						R.drawable.shade));

		huodongView = (WebView) view.findViewById(R.id.webwindowview);
		Button cancel = (Button) view.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the cancel path calls showSpriteManager; closing through a client-api link
				// leaves the sprite manager hidden.
				AppActivity.mActivity.playButtonEffect();
				PlatformManager.getIntance().showSpriteManager();
				close();
			}
		});

		WebSettings settings = huodongView.getSettings();
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		settings.setJavaScriptEnabled(true);

		huodongView.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
		huodongView.setVerticalScrollBarEnabled(false);
		huodongView.setHorizontalScrollBarEnabled(false);
		settings.setDefaultTextEncodingName("utf-8");
		huodongView.requestFocus();
		huodongView.setDownloadListener(new WebViewDownLoadListener());
		huodongView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Client-api links never load in the web view; the popup is dismissed first and
				// the game is then told where to jump.
				if (url.startsWith("lanveria-client-api:")) {
					dismiss();
					startGame(url);
				} else {
					if (proDialog != null) {
						proDialog.show();
					}
					// 指向新的地址
					String urls = url;
					// By the time any link is clicked, huodongUrl already carries "&" plus
					// postData from the end of initView, so this re-post sends that extended URL
					// with the same body.
					if (urls.equals("about:blank")) {
						urls = huodongUrl;
						huodongView.postUrl(urls,
								EncodingUtils.getBytes(postData, "BASE64"));
					} else if (urls != null) {
						view.loadUrl(urls);
					}
				}
				// Returning true tells the web view not to handle the URL itself, because each
				// branch above has already loaded or consumed it.
				return true;
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (proDialog != null) {
					proDialog.dismiss();
				}
				super.onPageFinished(view, url);
			}
		});
		// With huodongUrl "a?x=1" and postData "k=v", the request goes to "a?x=1&k=v" with "k=v"
		// also sent as the body.
		this.huodongUrl += "&" + postData;
		huodongView.postUrl(huodongUrl, EncodingUtils.getBytes(postData,
				"BASE64"));
		// Hidden after the first post is started and shown again only by the cancel button.
		PlatformManager.getIntance().hideSpriteManager();
	}

	private void startGame(String url) {

		// For "...jump=shop&jump_param=id=7", jump is "shop" (up to the next "&") and jump_param
		// is "id=7" (to the end). The +5 and +11 skip "jump=" and "jump_param=".
		int jumpIndex = url.indexOf("jump=");
		int paramsIndex = url.indexOf("jump_param=");
		String jump = "";
		String param = "";
		// The prefix "lanveria-client-api:" comes first, so a real match is never at index 0, and
		// > 0 also rules out -1.
		if (jumpIndex > 0) {
			jump = url.substring(jumpIndex + 5,
					url.indexOf("&", jumpIndex) > 0 ? url.indexOf("&", jumpIndex) : url.length());
		}
		if (paramsIndex > 0) {
			// jump_param takes everything to the end of the URL, so any "&" after it stays inside
			// the value.
			param = url.substring(paramsIndex + 11, url.length());
		}
		// Both keys are always put, with empty strings when the URL lacks them.
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("jump", jump);
		map.put("jump_param", param);
		JsonUtil statusJson = new JsonUtil(map);
		final String functionParasm = statusJson.toString();
		// The JSON text is built on the calling thread and captured as a final string; only the
		// Lua call runs on the Lua thread.
		AppActivity.mActivity.runOnLuaThread(new Runnable() {

			@Override
			public void run() {
				System.out.println("functionParasm " + functionParasm);
				HandMachine.getHandMachine().luaCallEvent(
						"ActivityGoFunction", functionParasm);
			}
		});
	}

	@Override
	public void show() {
		popupWindow.showAtLocation(
				context.getWindow().getDecorView(),
				Gravity.CENTER, 0, 0);
	}

	@Override
	public void close() {
		// popupWindow is kept after dismissal, so a second close() dismisses again and repeats the
		// registry removal.
		if (popupWindow != null) {
			popupWindow.dismiss();
			PopupwindowManager.getPopupwindowManager().getPopups()
					.remove(Integer.valueOf(popupId));
		}

	}

	public void dismiss() {
		close();
	}

	private class WebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// The download URL is opened by whatever app handles ACTION_VIEW for it; if no app
			// does, startActivity throws ActivityNotFoundException.
			if (url != null) {
				Uri uri = Uri.parse(url);
				if (uri != null) {
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					context.startActivity(intent);
				}
			}
		}
	}
}
