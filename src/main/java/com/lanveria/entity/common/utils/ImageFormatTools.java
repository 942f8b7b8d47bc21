/*
 * Converts drawables to bitmaps and resizes bitmaps, both through the platform Bitmap API.
 */
package com.lanveria.entity.common.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 图片格式转换
 */
public class ImageFormatTools {

	/** Drawable 转 Bitmap */
	public static Bitmap Drawable2Bitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			// Returns the drawable's own bitmap, not a new one.
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables without a size report -1, e.g. a plain colour, so they become a 1x1 bitmap.
		int w = Math.max(1, drawable.getIntrinsicWidth());
		int h = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/** 把图片缩放到 w x h */
	public static Bitmap resizeBitmap(Bitmap bitmap, int w, int h) {
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}
}
