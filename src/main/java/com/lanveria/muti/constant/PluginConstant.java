/*
 * Constants shared by the plugin code: property keys for app id and key, carrier codes 1 to 3,
 * download states, and share target codes 0 to 5.
 */
package com.lanveria.muti.constant;

public class PluginConstant {
	
	public static final String APP_ID = "appid";
	public static final String APP_KEY = "appkey";
	public static final int MOBILE = 1;
	public static final int UNICOM = 2;
	public static final int TELECOM = 3;
	public static final boolean ISFriends = true;
	
	public static final int DOWNLOAD_PENDING = 0;
	public static final int DOWNLOAD_RUNNING = 1;
	public static final int DOWNLOAD_PAUSED = 2;

	public static final int SHARE_POPUP = 0; // 有弹出界面
	public static final int SHARE_QQ_PIC = 1;
	public static final int SHARE_QQ_URL = 2;
	public static final int SHARE_WECGAR_PIC = 3;
	public static final int SHARE_WECGAR_URL = 4;
	public static final int SHARE_PHONE_SMS = 5;


	/**
	 * These download outcomes extend the state codes above: successful is 3, failed is -1.
	 */
	public static final int DOWNLOAD_FAILED = -1;
	public static final int DOWNLOAD_SUCCESSFUL = 3;
	
}
