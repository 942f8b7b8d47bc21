/*
 * Turns a resource name into its numeric id at run time. Each public getter fixes the resource
 * type and passes through getIdentifier, which searches the package of the given context.
 */
package com.lanveria.boyaaad.util;

import android.content.Context;

/**
 * 按名字在宿主应用的包里查资源 id，SDK 不依赖宿主的 R 类。找不到时返回 0。
 */
public class ResourceUtil {

	public static int getLayoutId(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	public static int getId(Context context, String name) {
		return getIdentifier(context, name, "id");
	}

	public static int getDrawableId(Context context, String name) {
		return getIdentifier(context, name, "drawable");
	}

	public static int getStringId(Context context, String name) {
		return getIdentifier(context, name, "string");
	}

	public static int getStyleId(Context context, String name) {
		return getIdentifier(context, name, "style");
	}

	/**
	 * Only the bare entry name is looked up, so getDrawableId(ctx, "close") asks for
	 * drawable/close in the context's own package.
	 */
	private static int getIdentifier(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type,
				context.getPackageName());
	}
}
