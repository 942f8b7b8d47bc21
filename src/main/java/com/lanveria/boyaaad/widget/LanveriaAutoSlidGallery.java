/*
 * Subclasses Gallery without adding behaviour of its own; the three constructors pass their
 * arguments straight to Gallery.
 */
package com.lanveria.boyaaad.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 海报图片浏览器，由 LanveriaAutoSlidGalleryManager 定时翻页。
 */
public class LanveriaAutoSlidGallery extends Gallery {

	public LanveriaAutoSlidGallery(Context context) {
		super(context);
	}

	public LanveriaAutoSlidGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LanveriaAutoSlidGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
