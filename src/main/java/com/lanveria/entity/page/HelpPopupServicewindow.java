/*
 * Builds a full-screen popup with a title, a back button and a web view that starts loading
 * htmlPath during construction, before show() places the window. A progress dialog appears at once
 * and is dismissed when the page finishes or reports an error. The back button plays the button
 * sound and closes the popup, and close() dismisses the window and removes popupId from the
 * PopupwindowManager registry.
 */
package com.lanveria.entity.page;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanveria.entity.common.LanveriaProgressDialog;
import com.lanveria.errenmajiang.QIHU360.R;
import com.lanveria.made.AppActivity;

import java.util.HashMap;

public class HelpPopupServicewindow extends PopupWindowBase {

	private Activity context;
	private PopupWindow popupWindow;
	private HashMap<String, String> postData;

	private String title;
	private String htmlPath;
	/**
	 * Created and shown in initView; whichever page callback runs first dismisses it and sets it
	 * to null, so a later callback skips the dismissal.
	 */
	private LanveriaProgressDialog progressDialog = null;
	private int popupId;

	public HelpPopupServicewindow(Activity context, String title,
			String htmlPath, int popupId, HashMap<String, String> postData) {
		this.context = context;
		this.title = title;
		this.htmlPath = htmlPath;
		this.popupId = popupId;
		this.postData = postData;
		initView();
	}

	@Override
	protected void initView() {
		View helpview = LayoutInflater.from(context.getApplicationContext())
				.inflate(R.layout.services, null);
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		popupWindow = new PopupWindow(helpview, width, height, true);
		WebView mWebView = (WebView) helpview
				.findViewById(R.id.webwindowview);
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName("utf-8");
		TextView title_tv = (TextView) helpview.findViewById(R.id.title);
		title_tv.setText(title);
		Button back = (Button) helpview.findViewById(R.id.backBtn);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppActivity.mActivity.playButtonEffect();
				close();
			}
		});
		mWebView.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
		// The dialog is tied to AppActivity.mActivity rather than the activity passed to the
		// constructor.
		progressDialog = new LanveriaProgressDialog(AppActivity.mActivity);
		// Shown during construction, so it is visible even if show() is never called.
		progressDialog.show();
		// Both onPageFinished and onReceivedError end the wait, so the dialog closes whether or
		// not the load succeeds.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(final WebView view, int errorCode,
					String description, String failingUrl) {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		popupWindow.setContentView(helpview);
		// A non-null background is what lets the popup react to outside touches together with
		// setOutsideTouchable.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		// With a null postData the page loads without extra headers. The map entries go out as
		// extra HTTP request headers, not as a POST body.
		if (postData != null) {
			mWebView.loadUrl(htmlPath, postData);
		} else {
			mWebView.loadUrl(htmlPath);
		}
	}

	@Override
	public void show() {
		popupWindow.showAtLocation(
				context.getWindow().getDecorView(),
				Gravity.CENTER, 0, 0);
	}

	@Override
	public void close() {
		// popupWindow is not cleared here, so repeated calls dismiss again and repeat the registry
		// removal.
		if (popupWindow != null) {
			popupWindow.dismiss();
			PopupwindowManager.getPopupwindowManager().getPopups()
					.remove(Integer.valueOf(popupId));
		}
	}

	public void dismiss() {
		close();
	}
}
