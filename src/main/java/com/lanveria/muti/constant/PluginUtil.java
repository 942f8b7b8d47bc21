/*
 * Loads a Properties table from a raw resource whose name is given at runtime.
 */
package com.lanveria.muti.constant;

import android.content.Context;
import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PluginUtil {

	//获取raw文件
	public static Properties getRawPropByName(Context context, String rawname)
			throws Resources.NotFoundException, IOException {
		
		// getIdentifier yields 0 for an unknown name, so openRawResource then throws
		// NotFoundException.
		int id = context.getResources().getIdentifier(rawname,
				"raw", context.getPackageName());
		Properties pro = new Properties();
		// The stream is closed even when load throws IOException.
		try (InputStream in = context.getResources().openRawResource(id)) {
			pro.load(in);
		}
		return pro;
	}
	
}
