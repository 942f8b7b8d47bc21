package com.lanveria.errenmajiang;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lanveria.errenmajiang.QIHU360";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ermjPluginQihoo";
  public static final int VERSION_CODE = 300;
  public static final String VERSION_NAME = "3.0.0";
  
  //logcat
  public static final boolean LOG_DEBUG = DEBUG;
}
