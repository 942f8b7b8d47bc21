/*
 * Compresses a bitmap to JPEG at quality 85 in memory and, when asked, recycles it only after
 * encoding, because compress still reads its pixels.
 */
package com.lanveria.wechat;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class Util {

	/** 把图片压成 JPEG 字节（微信消息的缩略图），needRecycle 为 true 时随后回收图片 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 85, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
