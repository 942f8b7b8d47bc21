/*
 * Reads the device's line-one phone number from the telephony system service.
 */
package com.lanveria.pass.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneUtil {
	/**
	 * 获取电话号码
	 */
	public static String getPhoneNumber(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Null when the number is unavailable.
		return tm.getLine1Number();
	}
}
