/*
 * Loads bitmaps by URL from three tiers in turn: the shared in-memory map, then CacheSdcard files,
 * then the network. A network load runs on a new thread and does not hand its result to the
 * caller, so that call returns null; a later call finds the image in memory or on disk.
 * downLoadBitmap scales the downloaded image to fit the screen size held in ScreenAdapterUtil.
 */
package com.lanveria.boyaaad.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片缓存类
 * */
@SuppressLint("HandlerLeak")
public class ImageCache {
	public interface ImageCallback {
		public void imageLoaded(Bitmap imageBitmap, String url);
	}

	/**
	 * Shared by all instances and created by the first constructor call; synchronized, since the
	 * download threads put into it while other threads read it. Soft references let the system
	 * reclaim bitmaps under memory pressure.
	 */
	private static Map<String, SoftReference<Bitmap>> bitmapCache = null;// 缓存

	/**
	 * Holds the latest result of loadBitmap on this instance and is overwritten by every call.
	 */
	Bitmap bitmap;// 图片
	private static String TAG = "AsyncLoaderImage";

	/**
	 * 构造方法
	 * */
	public ImageCache() {
		// 初始化缓存
		if (bitmapCache == null) {
			bitmapCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
		}
	}

	/**
	 * 下载图片
	 * 
	 * @param url
	 *            图片链接
	 * @param height
	 *            布局高度
	 * @param netDown
	 *            是否网络加载
	 * */
	public Bitmap loadBitmap(final String url, final int height,
			final boolean netDown) {
		// A key whose soft reference has been cleared falls through to the disk lookup.
		if (bitmapCache.containsKey(url)) {
			// 从缓存中取
			SoftReference<Bitmap> softReference = bitmapCache.get(url);
			bitmap = softReference.get();
			Log.i(TAG, "内存加载");
			if (bitmap != null) {
				return bitmap;
			}
		}
		// A disk hit refills the memory map.
		bitmap = CacheSdcard.getBitmap(url);// 从SD卡读取
		if (bitmap != null) {
			// 从本地获取
			Log.i(TAG, "本地加载");
			bitmapCache.put(url, new SoftReference<Bitmap>(bitmap));
			return bitmap;
		} else {
			// With netDown false a miss returns null and starts no download.
			if (netDown) {
				try {
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {

							// 从网络获取
							Bitmap bitmap = downLoadBitmap(url, height);
							if (bitmap != null) {
								Log.i(TAG, "网络加载");
								// The downloaded bitmap is saved, recycled, and then read back
								// from the saved file, so the cached copy is the one getimage
								// gives for that file.
								CacheSdcard.saveBitmap(bitmap, url);
								if (bitmap != null && bitmap.isRecycled()==false) {
									bitmap.recycle();
								}

								bitmap = CacheSdcard
										.getimage(CacheSdcard.IMAGE_PATH
												+ CacheSdcard.getIMageName(url));
								bitmapCache.put(url, new SoftReference<Bitmap>(
										bitmap));
							}
						}
					});
					thread.start();
				} catch (OutOfMemoryError e) {
					Log.i(TAG, e.toString());
					System.gc();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	/**
	 * 下载图片，并按屏幕尺寸缩放
	 * */
	public static Bitmap downLoadBitmap(String path, int height) {
		InputStream is = null;
		Bitmap bitmap = null;
		try {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.connect();
			is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			if (bitmap != null) {
				// 图片宽度
				int bmp_width = bitmap.getWidth();
				// 图片高度
				int bmp_height = bitmap.getHeight();

				// 最大宽高取屏幕尺寸
				int max_width = ScreenAdapterUtil.width;

				int max_height = ScreenAdapterUtil.height;

				// With margin m = 40 * density: keep the image height if it fits with the layout
				// height and m, shrink it by m if it fits only without m, else use screen minus
				// height minus m. E.g. screen 1920, density 3 (m = 120), height 200: 1500 stays
				// 1500, 1650 becomes 1530, 1800 becomes 1600.
				if (bmp_height + height + (int) (40 * ScreenAdapterUtil.density) <= max_height) {
					max_height = bmp_height;
				} else if (bmp_height + height <= max_height) {
					max_height = bmp_height - (int) (40 * ScreenAdapterUtil.density);// 高度
				} else {
					max_height = max_height - height
							- (int) (40 * ScreenAdapterUtil.density);
				}

				// Width only shrinks, down to the screen width; the two scales are independent, so
				// the aspect ratio can change, e.g. width 2160 on a 1080 screen gives scaleW 0.5.
				if (bmp_width <= max_width) {
					max_width = bmp_width;
				} else {
					max_width = ScreenAdapterUtil.width;
				}

				float scaleW = ((float) max_width) / bmp_width;

				float scaleH = ((float) max_height) / bmp_height;// 按固定大小缩放
				Matrix matrix = new Matrix();
				matrix.postScale(scaleW, scaleH);

				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bmp_width, bmp_height,
						matrix, false);
			}

		} catch (OutOfMemoryError e) {
			System.gc();
			Log.i(TAG, e.toString());
		} catch (Exception e) {
			Log.i(TAG, e.toString());
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	/**
	 * Empties the static map shared by every instance; files on disk stay.
	 */
	public void clearCache() {
		bitmapCache.clear();
	}
}
