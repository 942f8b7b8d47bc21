/*
 * Builds the device JSON sent with ad requests: imei, android id, mac, model, OS release, app
 * version and language. A SecurityException from the imei lookup becomes "-1". A JSONException
 * stops filling at that point, but whatever was already added is still returned.
 */
package com.lanveria.boyaaad.util;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备信息，随每个广告请求上报（device 参数）。
 */
public class PhoneInfoUtil {

	/**
	 * 设备信息 json 串。读不到的项（如无 READ_PHONE_STATE 权限时的 imei）填 "-1"。
	 */
	public static String getInfoAboutDevice(Context context) {
		JSONObject device = new JSONObject();
		try {
			String imei;
			try {
				imei = EnviromentUtil.getImei(context);
			} catch (SecurityException e) {
				imei = "-1";
			}
			device.put("imei", imei);
			device.put("android_id", EnviromentUtil.getAndroidID(context));
			device.put("mac", EnviromentUtil.getLocalMacAddress(context));
			device.put("model", Build.MODEL);
			device.put("os_version", Build.VERSION.RELEASE);
			device.put("app_version", EnviromentUtil.getVersionName(context));
			device.put("language", EnviromentUtil.getLocalLanguage(context));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return device.toString();
	}
}
