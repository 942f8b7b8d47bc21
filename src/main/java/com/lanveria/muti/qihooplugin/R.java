package com.lanveria.muti.qihooplugin;

/**
 * 360插件模块的 R 文件：其资源并入应用，用应用的 id
 */
public final class R {
	public static final class string {
		public static final int app_name = 2131099657;
	}
}
