/*
 * Shows a payment page in a full-screen WebView. onCreate reads the "url" extra into payUrl, sets
 * up the view, shows a progress dialog and loads the page, and the WebViewClient dismisses that
 * dialog when a page finishes. The close button finishes the activity at once. The back key first
 * steps back through web history, and only when none is left asks for confirmation before
 * finishing.
 */
package com.lanveria.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.lanveria.entity.common.LanveriaProgressDialog;
import com.lanveria.errenmajiang.QIHU360.R;

/**
 * 支付宝交易窗口
 */
public class AliPayActivity extends Activity {

	/**
	 * This is static, so it holds the URL of the most recently created instance and is overwritten
	 * in each onCreate.
	 */
	public static String payUrl = "";
	private WebView alipayView = null;
	private LanveriaProgressDialog proDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ali_pay_window);
		payUrl = getIntent().getStringExtra("url");
		alipayView = (WebView) findViewById(R.id.webwindowview);

		WebSettings webSettings = alipayView.getSettings();
		// Wide viewport together with overview mode lets the page scale to fit the screen width.
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setJavaScriptEnabled(true);
		alipayView.setBackgroundColor(Color.TRANSPARENT);
		alipayView.setVerticalScrollBarEnabled(false);

		proDialog = new LanveriaProgressDialog(AliPayActivity.this);
		proDialog.show();

		webSettings.setDefaultTextEncodingName("utf-8");

		final Button back = (Button) this.findViewById(R.id.close_btn);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		alipayView.requestFocus();
		// Setting a client keeps navigation inside this WebView instead of handing links to an
		// external browser.
		alipayView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				if (proDialog != null) {
					proDialog.dismiss();
				}
				super.onPageFinished(view, url);
			}

		});
		alipayView.loadUrl(payUrl);
	}

	/**
	 * For example, after two in-page navigations, two back presses go back through them and a
	 * third opens the dialog.
	 */
	protected void onBackClick() {
		if (alipayView != null && alipayView.canGoBack()) {
			alipayView.goBack();
		} else {
			new AlertDialog.Builder(this).setTitle("确定离开吗？").setNegativeButton(
					"取消", new DialogInterface.OnClickListener() {
						// Cancel does nothing, so the dialog closes and the page stays.
						public void onClick(DialogInterface dialog, int whichbutton) {
						}
					}).setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichbutton) {
							AliPayActivity.this.finish();
						}
					}).show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			System.out.println("back click");
			onBackClick();
			// Back is kept from the system, so it can only leave through the confirm dialog in
			// onBackClick. Other keys get their default handling.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
