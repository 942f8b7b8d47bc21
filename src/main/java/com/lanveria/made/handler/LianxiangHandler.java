/*
 * Holds string event names and integer message codes for the login, change, pay and pre-data
 * events, plus a static token that starts as null. The class does not override onHandleMessage;
 * the constructor only hands the activity to AppHandler, so any message handling is AppHandler's.
 */
package com.lanveria.made.handler;

import com.lanveria.made.AppActivity;
import com.lanveria.made.AppHandler;

public class LianxiangHandler extends AppHandler {
	public static String token = null;
	public static String kLianxiangLogin = "LianxiangLogin";
	public static String kLianxiangChange = "LianxiangChange";
	private static String kUserLogout = "UserLogout";
	public static String kLianxiangPay = "LianxiangPay";
	public static String kPreGettingData = "PreGettingData";
	
	public static final int HANDLER_LIANXIANG_LOGIN = 1302;
	public static final int HANDLER_LIANXIANG_CHANG = 1303;
	public static final int HANDLER_LIANXIANG_PAY = 1304;
	public static final int HANDLER_LIANXIANG_PREDATA = 1305;
	
	public static final int MSG_LOGIN_AUTO_ONEKEY = 1301;
	
	public LianxiangHandler(AppActivity mActivity) {
		super(mActivity);
	}

}
