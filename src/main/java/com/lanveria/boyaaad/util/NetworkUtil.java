/*
 * Reports the network as usable whenever APNUtil finds any connection type other than none.
 */
package com.lanveria.boyaaad.util;

import android.content.Context;

import com.lanveria.made.APNUtil;

public class NetworkUtil {

	public static boolean isNetworkAvailable(Context context) {
		return APNUtil.getMProxyType(context) != APNUtil.MPROXYTYPE_NONE;
	}
}
