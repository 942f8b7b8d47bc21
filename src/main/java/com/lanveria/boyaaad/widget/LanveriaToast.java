/*
 * Shows toasts using the custom layout lanveria_toast. Three `show` overloads inflate that layout,
 * fill its text view and hand it to the private `show`, which reuses a single static `Toast`. The
 * overload that takes only a text resource id uses a plain `Toast.makeText` instead, ignoring
 * position.
 */
package com.lanveria.boyaaad.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanveria.boyaaad.util.ResourceUtil;

/**
 * 封装Toast显示方法
 */
public class LanveriaToast {
	public static final int SHORT = Toast.LENGTH_SHORT;
	public static final int LONG = Toast.LENGTH_LONG;
	/**
	 * Created on first use from the first context passed, then reused. Each later call swaps in a
	 * new view, duration and gravity.
	 */
	private static Toast instance = null;

	/**
	 * @param text_bg_id
	 *            背景资源id
	 * @param text_id
	 *            文字资源id
	 * @param duration
	 *            :LONG或SHORT
	 * @param position
	 *            : Gravity值
	 * */
	public static void show(Context context, int text_bg_id, int text_id,
			int duration, int position) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater
				.inflate(
						ResourceUtil.getLayoutId(context, "lanveria_toast"),
						null);
		TextView tvText = (TextView) v.findViewById(ResourceUtil.getId(context,
				"lanveria_ad_toast_tv_text"));
		// `text_id` is a string resource id, and `text_bg_id` is a drawable resource set as the
		// text's background.
		tvText.setText(text_id);
		tvText.setBackgroundResource(text_bg_id);
		show(context, v, duration, position);
	}

	/**
	 * 
	 * @param text_bg_id
	 *            背景资源id
	 * @param text
	 *            文字
	 * @param duration
	 *            ：LONG或SHORT
	 * @param position
	 *            : Gravity值
	 * */
	public static void show(Context context, int text_bg_id, String text,
			int duration, int position) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater
				.inflate(
						ResourceUtil.getLayoutId(context, "lanveria_toast"),
						null);
		TextView tvText = (TextView) v.findViewById(ResourceUtil.getId(context,
				"lanveria_ad_toast_tv_text"));
		// This is the same as the overload above, except that it takes the text directly instead
		// of a resource id.
		tvText.setText(text);
		tvText.setBackgroundResource(text_bg_id);
		show(context, v, duration, position);
	}

	/**
	 * @param text
	 *            文字
	 * @param duration
	 *            ： LanveriaToast.LONG或BoyaaToast.SHORT
	 * @param postion
	 *            : Gravity值
	 */
	public static void show(Context context, String text, int duration,
			int postion) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater
				.inflate(
						ResourceUtil.getLayoutId(context, "lanveria_toast"),
						null);
		TextView tvText = (TextView) v.findViewById(ResourceUtil.getId(context,
				"lanveria_ad_toast_tv_text"));
		tvText.setText(text);
		// No background is set, so the text keeps the one from the layout.
		show(context, v, duration, postion);
	}
	/**
	 * 普通Toast显示方法
	 * @param textId 文字资源id
	 * @param duration  : LanveriaToast.SHORT或BoyaaToast.LONG
	 * @param postion :  未使用
	 */
	public static void show(Context context, int textId, int duration,
			int postion) {
		// The gravity argument is not used, and the toast has the default system look.
		Toast.makeText(context, textId, duration).show();
	}

	private static void show(Context context, View v, int duration, int gravity) {
		if (instance == null) {
			instance = new Toast(context);
		}
		instance.setDuration(duration);
		instance.setView(v);
		// The toast is placed by gravity alone, with zero x and y offsets.
		instance.setGravity(gravity, 0, 0);
		instance.show();
	}
}
