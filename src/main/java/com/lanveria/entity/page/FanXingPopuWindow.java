/*
 * Shows a full-screen popup holding a web view and twelve buttons. Each button restyles itself as
 * selected, restores the previously selected one and loads a bundled help page chosen through
 * fan_index. show() places the popup and loads htmlPath, and a touch outside the inner layout
 * closes it. close() dismisses the window and removes popupId from the PopupwindowManager
 * registry.
 */
package com.lanveria.entity.page;

import android.app.Activity;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import com.lanveria.errenmajiang.QIHU360.R;

public class FanXingPopuWindow extends PopupWindowBase {

	private Activity context;
	private PopupWindow popupWindow;
	private WebView webView;
	/**
	 * Matches fanBtnIds by position: the button at index 0 loads page 88 and the one at index 11
	 * loads page 1, so both arrays must keep the same length and order.
	 */
	private int[] fan_index = { 88, 64, 48, 32, 24, 16, 12, 8, 6, 4, 2, 1 };
	final int[] fanBtnIds = { R.id.fan0, R.id.fan1, R.id.fan2, R.id.fan3,
			R.id.fan4, R.id.fan5, R.id.fan6, R.id.fan7, R.id.fan8, R.id.fan9,
			R.id.fan10, R.id.fan11, };
	private Button[] btns = new Button[fanBtnIds.length];
	private Button selectBtn = null;

	private String htmlPath;
	private int popupId;

	public FanXingPopuWindow(Activity context, String htmlPath, int popupId) {
		this.context = context;
		this.htmlPath = htmlPath;
		this.popupId = popupId;
		initView();
	}

	@Override
	protected void initView() {
		View helpview = LayoutInflater.from(context.getApplicationContext())
				.inflate(R.layout.paixing_window, null);
		webView = (WebView) helpview.findViewById(R.id.html_view);
		for (int i = 0; i < fanBtnIds.length; i++) {
			btns[i] = (Button) helpview.findViewById(fanBtnIds[i]);
			// The loop index is copied into a final local so each listener keeps its own button
			// position rather than the loop's last value.
			final int index = i;
			btns[i].setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					// selectBtn is set to the first button before any click, so the first click on
					// another button restyles the first button as unselected.
					if (selectBtn != null) {
						selectBtn.setBackgroundDrawable(context
								.getResources().getDrawable(
										R.drawable.fan_unselected));
						selectBtn.setTextColor(context
								.getResources().getColor(
										R.color.fan_name_text));
					}
					btns[index].setBackgroundDrawable(context
							.getResources().getDrawable(
									R.drawable.fan_selected));
					btns[index].setTextColor(context
							.getResources().getColor(
									R.color.fan_name_text_selected));
					selectBtn = btns[index];
					loadUrl(index);
				}
			});
		}
		// Only the reference is set here; the first button keeps whatever style the layout gives
		// it.
		selectBtn = btns[0];
		ScrollView view = (ScrollView) helpview
				.findViewById(R.id.list_view);
		view.setVerticalFadingEdgeEnabled(false);
		final DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		final int width = dm.widthPixels;
		final int height = dm.heightPixels;
		WebSettings settings = webView.getSettings();
		settings.setDomStorageEnabled(true);
		settings.setAppCacheMaxSize(5 * 1024 * 1024);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setJavaScriptEnabled(true);

		settings.setDefaultTextEncodingName("utf-8");
		webView.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
		final View innerBgView = helpview.findViewById(R.id.linearLayout1);
		popupWindow = new PopupWindow(helpview, width, height, true);
		popupWindow.setContentView(helpview);
		popupWindow.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.shade));
		// The interceptor sees every touch on the popup; it returns false so the event still
		// reaches the popup's normal handling.
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					float xPos = event.getX();
					float yPos = event.getY();
					System.out.println(xPos + "," + yPos);
					// A press outside the inner layout's left, top, right or bottom edge closes
					// the popup; presses inside are ignored.
					if (innerBgView != null
							&& (xPos < innerBgView.getLeft()
									|| yPos < innerBgView.getTop()
									|| xPos > innerBgView.getRight() || yPos > innerBgView
										.getBottom())) {
						close();
					}
				}
				return false;
			}
		});
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
	}

	@Override
	public void show() {
		popupWindow.showAtLocation(
				context.getWindow().getDecorView(),
				Gravity.CENTER, 0, 0);
		// The starting page is reloaded on every show, independent of which button was last
		// selected.
		webView.loadUrl(htmlPath);
	}

	public void loadUrl(int index) {
		// For example, index 2 maps to fan_index 48 and loads fanHelp48.html from the app's
		// assets.
		webView.loadUrl("file:///android_asset/help/fanHelp"
				+ String.valueOf(fan_index[index]) + ".html");
	}

	@Override
	public void close() {
		if (popupWindow != null) {
			popupWindow.dismiss();
			// Clearing the reference makes a second close() do nothing, so show() must not be
			// called after close().
			popupWindow = null;
			PopupwindowManager.getPopupwindowManager().getPopups()
					.remove(Integer.valueOf(popupId));
		}

	}

	public void dismiss() {
		close();
	}

}
