/*
 * Builds a full-screen, non-cancelable dialog from a given layout or, without one, as a black
 * screen with the app icon centred at its natural size.
 */
package com.lanveria.made;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanveria.errenmajiang.QIHU360.R;

/**
 * 全屏对话框：不带布局时为闪屏（应用图标），带布局时为加载框
 */
public class AppStartDialog extends Dialog {

	public AppStartDialog(Activity activity) {
		super(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
		// The back key can't dismiss it, so whoever shows it must dismiss it.
		setCancelable(false);
		FrameLayout splash = new FrameLayout(activity);
		splash.setBackgroundColor(Color.BLACK);
		ImageView icon = new ImageView(activity);
		icon.setImageResource(R.drawable.icon);
		splash.addView(icon, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setContentView(splash);
	}

	public AppStartDialog(Activity activity, int layoutRes) {
		super(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
		setCancelable(false);
		setContentView(layoutRes);
	}
}
