/*
 * Holds the display size and density in static fields that stay 0 until init is called with the
 * display metrics.
 */
package com.lanveria.boyaaad.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸和密度，供各控件按屏幕缩放。
 */
public class ScreenAdapterUtil {
	public static int width;
	public static int height;
	public static float density;

	/**
	 * Copies the values once; they are not refreshed on rotation unless init runs again.
	 */
	public static void init(DisplayMetrics dm) {
		width = dm.widthPixels;
		height = dm.heightPixels;
		density = dm.density;
	}

	/**
	 * 横屏时为 true，调用方此时以屏幕高度作短边。
	 */
	public static boolean isScreenChange(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
}
