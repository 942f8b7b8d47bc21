/*
 * Bundles what one GIF load needs: source URI, target view, listener, image type and the lock
 * GifLoadTask holds around its download. The final package-private fields are read directly by
 * GifLoadTask and DispalyTask.
 */
package com.lanveria.boyaaad.image;

import android.widget.ImageView;

import java.util.concurrent.locks.ReentrantLock;

public class GifLoadingEntity {
	
	final public static int IMAGE_TYPE_ICON = 1;
	final public static int IMAGE_TYPE_THUMBNAIL = 2;
	final public static int IMAGE_TYPE_ORIGINAL = 3;
	final public static int IMAGE_TYPE_DEFAULT = 4;
	
	final String uri;
	final ImageView imageWrapper;
	final ImageLoader.GifLoadListener listener;
	/**
	 * Passed back unchanged to the listener's onSuccess.
	 */
	final int mImageType;
	final ReentrantLock mLock;
	
	public GifLoadingEntity(String uri, ImageView imageWrapper, ImageLoader.GifLoadListener listener, ReentrantLock lock, int imageType) {
		this.uri = uri;
		this.imageWrapper = imageWrapper;
		this.listener = listener;
		this.mLock = lock;
		this.mImageType = imageType;
	}
	
}
