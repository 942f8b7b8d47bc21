/*
 * Holds one static context set through setContext, and a later call replaces the earlier one.
 */
package com.lanveria.made;

import android.content.Context;

/**
 * 引擎绘制文字、读取图片时使用的上下文
 */
public class AppBitmap {
	private static Context sContext;

	public static void setContext(Context context) {
		sContext = context;
	}
}
