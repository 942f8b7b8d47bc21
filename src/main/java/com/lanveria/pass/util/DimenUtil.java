/*
 * Caches screen density once, then converts dip values to whole pixels.
 */
package com.lanveria.pass.util;

import android.app.Activity;
import android.util.DisplayMetrics;

public class DimenUtil {

	private static float density;

	public static void init(Activity ctx) {
		DisplayMetrics metric = new DisplayMetrics();
		ctx.getWindowManager().getDefaultDisplay().getMetrics(metric);
		density = metric.density;
	}

	public static int dip2px(int dip) {
		// Gives 0 before init has run; with density 1.5, 15 dip becomes 22.5, rounded to 23.
		return Math.round(dip * density);
	}
}
