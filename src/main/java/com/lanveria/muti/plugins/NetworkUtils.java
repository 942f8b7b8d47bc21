/*
 * Treats any APNUtil proxy type other than MPROXYTYPE_NONE as a usable network connection.
 */
package com.lanveria.muti.plugins;

import android.content.Context;

import com.lanveria.made.APNUtil;

public class NetworkUtils {

	/**
	 * 是否有可用的网络连接
	 */
	public static boolean isConnectingToInternet(Context context) {
		return APNUtil.getMProxyType(context) != APNUtil.MPROXYTYPE_NONE;
	}
}
