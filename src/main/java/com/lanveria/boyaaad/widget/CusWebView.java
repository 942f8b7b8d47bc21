/*
 * Subclasses WebView with no added behaviour; each constructor only forwards its arguments to the
 * matching WebView constructor.
 */
package com.lanveria.boyaaad.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * H5 广告墙的 WebView
 */
public class CusWebView extends WebView {

	public CusWebView(Context context) {
		super(context);
	}

	public CusWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CusWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
