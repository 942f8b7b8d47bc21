/*
 * Keeps decoded bitmaps in an in-memory LRU map, with capacity and entry sizes both counted in
 * kilobytes, evicting least recently used entries once the total exceeds the limit.
 */
package com.lanveria.boyaaad.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

public class ImageLruCache extends Cache<Bitmap> {

	private LruCache<String, Bitmap> mBitmapCache;

	/**
	 * With a 256 MB heap limit this is 262144 KB, giving a default capacity of 32768 KB.
	 */
	private static final int MaxMemory = (int) (Runtime.getRuntime()
			.maxMemory() / 1024);

	//LruCache缓存大小为最大内存的1/8
	private static final int DEFAULT_CACHE_SIZE = MaxMemory / 8;

	public ImageLruCache() {
		this(DEFAULT_CACHE_SIZE);
	}

	public ImageLruCache(int maxSize) {
		mBitmapCache = new BitmapCache(maxSize);
	}

	@Override
	public void put(String url, Bitmap bitmap) {
		mBitmapCache.put(url, bitmap);
	}

	@Override
	public Bitmap get(String logicPath) {
		return mBitmapCache != null ? mBitmapCache.get(logicPath) : null;
	}

	@Override
	public void clear() {
		// Evicts every entry while keeping the map, so later puts still work.
		mBitmapCache.trimToSize(0);
	}

	private class BitmapCache extends LruCache<String, Bitmap> {

		public BitmapCache(int maxSize) {
			super(maxSize);
		}

		@Override
		protected int sizeOf(String key, Bitmap value) {
			// A 100x100 ARGB_8888 bitmap has 400 row bytes, so 400*100/1024 = 39 KB; bitmaps under
			// 1 KB count as 0.
			return value.getRowBytes() * value.getHeight() / 1024;
		}
	}
}
