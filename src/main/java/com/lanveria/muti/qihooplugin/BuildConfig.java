package com.lanveria.muti.qihooplugin;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
	public static final boolean DEBUG = Boolean.parseBoolean("true");
	public static final String APPLICATION_ID = "com.lanveria.muti.qihooplugin";
	public static final String BUILD_TYPE = "debug";
	public static final String FLAVOR = "ermjPluginQihoo";
	public static final int VERSION_CODE = 1;
	public static final String VERSION_NAME = "";
}
