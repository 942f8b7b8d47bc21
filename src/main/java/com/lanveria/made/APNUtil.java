package com.lanveria.made;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.lanveria.muti.constant.PluginConstant;

/**
 * The device's network and SIM card, as the engine and the plugins ask for them.
 */
public class APNUtil {

	public static final int MPROXYTYPE_NONE = 0;
	public static final int MPROXYTYPE_MOBILE = 1;
	public static final int MPROXYTYPE_WIFI = 2;

	/** The active network's kind: 0 none, 1 mobile, 2 Wi-Fi. */
	public static int getMProxyType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return MPROXYTYPE_NONE;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? MPROXYTYPE_WIFI : MPROXYTYPE_MOBILE;
	}

	/** The active network's name for Lua: "wifi", "mobile" or "none". */
	public static String checkNetWork(Context context) {
		switch (getMProxyType(context)) {
		case MPROXYTYPE_WIFI:
			return "wifi";
		case MPROXYTYPE_MOBILE:
			return "mobile";
		default:
			return "none";
		}
	}

	/** The SIM card's carrier, from its operator code: 0 unknown, or PluginConstant's MOBILE, UNICOM, TELECOM. */
	public static int getSimCardType(Context context) {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = manager == null ? null : manager.getSimOperator();
		if (operator == null) {
			return 0;
		}
		if (operator.equals("46000") || operator.equals("46002") || operator.equals("46007") || operator.equals("46008")) {
			return PluginConstant.MOBILE;
		}
		if (operator.equals("46001") || operator.equals("46006") || operator.equals("46009")) {
			return PluginConstant.UNICOM;
		}
		if (operator.equals("46003") || operator.equals("46005") || operator.equals("46011")) {
			return PluginConstant.TELECOM;
		}
		return 0;
	}
}
