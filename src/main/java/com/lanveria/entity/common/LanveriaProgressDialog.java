/*
 * Dialog showing only a spinner, with no title bar and a transparent window background. A touch
 * outside does not close it, but the back key still can, since cancelable is left on.
 */
package com.lanveria.entity.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * 页面加载时显示的转圈对话框，页面加载完成后 dismiss
 */
public class LanveriaProgressDialog extends Dialog {

	public LanveriaProgressDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(new ProgressBar(context));
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCanceledOnTouchOutside(false);
	}
}
