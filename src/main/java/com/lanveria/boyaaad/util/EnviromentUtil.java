/*
 * Reads device and app identifiers, caching most of them in static fields for the life of the
 * process. Device id, IMEI, phone number and MAC address fall back to "-1" when the platform
 * returns nothing. Device id and IMEI both come from TelephonyManager.getDeviceId but are cached
 * separately. Version name and code are read once from the package's PackageInfo, while the
 * Android ID is read fresh on every call.
 */
package com.lanveria.boyaaad.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * 环境工具类
 */
public class EnviromentUtil {

	/**
	 * An empty string, or -1 for versionCode, means not read yet; a cached "-1" is not empty, so
	 * that value is never read again.
	 */
	private static String devicedID = "";
	private static String versionName = "";
	private static int versionCode = -1;
	private static String imei="";
	private static String mac="";
	private static String number="";
	private static String android_ID="";
	/**
	 * Without a context this returns the cached id if one is set, else "-1", which is not cached.
	 */
	public static String getDeviceId() {
		return getDeviceId(null);
	}
	/**
	 * 获取用户手机的deviceid
	 */
	public static String getDeviceId(Context context) {
		// 优先从静态中获取
		if (TextUtils.isEmpty(devicedID)) {
			if (context == null) {
				return "-1";
			}
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			devicedID = telephonyManager.getDeviceId();
			if (TextUtils.isEmpty(devicedID)) {
				devicedID = "-1";
			}
		}
		return devicedID;
	}

	/**
	 * 获取手机imei
	 * @param context 应用的上下文
	 * @return String 手机的imei
	 */
	public static String getImei(Context context) {
		// 优先从静态中获取
		if (TextUtils.isEmpty(imei)) {
			// Needs a non-null context, unlike getDeviceId.
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imei = telephonyManager.getDeviceId();

		}
		if (TextUtils.isEmpty(imei)) {
			imei="-1";
		}
		return imei;
	}

	/**
	 * 获取手机的ANDROID_ID
	 * @param context Context
	 * @return String
	 */
	public static String getAndroidID(Context context){
		// Not a cache: each call overwrites android_ID with the fresh value or "-1".
		if(context == null){
			android_ID = "-1";
		} else {
			android_ID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return android_ID;
	}

	/**
	 * 获取应用版本名
	 */
	public static String getVersionName(Context context) {

		// A failed lookup caches "1.0.0", so later calls return it without trying again.
		if (versionName==null||versionName.equals("")) {
			// 包管理器
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packInfo;
			try {
				packInfo = packageManager.getPackageInfo(
						context.getPackageName(), 0);
				versionName = packInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				versionName = "1.0.0";
				e.printStackTrace();
			}
		}
		return versionName;
	}
	
	/**
	 * 获取应用版本号
	 */
	public static int getVersionCode(Context context) {

		// A failed lookup leaves -1, so the next call tries again.
		if (versionCode==-1) {
			// 包管理器
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packInfo;
			try {
				packInfo = packageManager.getPackageInfo(
						context.getPackageName(), 0);
				versionCode = packInfo.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		return versionCode;
	}

	/**
	 * 获取手机号
	 * @param context 应用的上下文
	 * @return String 手机设备的电话号码
	 */
	public static String getPhoneNumber(Context context) {
		// 优先从静态中获取
		if (TextUtils.isEmpty(number)) {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// The platform may return null or an empty number, and both become "-1" below.
			number = telephonyManager.getLine1Number();
		}
		if (TextUtils.isEmpty(number)) {
			number = "-1";
		}
		return number;
	}
	
	/**
	 * 获取wifi的mac地址，获取失败时返回"-1"
	 */
	public static String getLocalMacAddress(Context context) {
		if (TextUtils.isEmpty(mac)) {
			// Any exception leaves mac empty, and the check below turns it into "-1".
			try {
				WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo info = wifi.getConnectionInfo();
				mac = info.getMacAddress();
			} catch (Exception e) {
			}
		}
		
		if (TextUtils.isEmpty(mac))
			mac = "-1";
		return mac;
	}
	
	/**
	 * 获取当前语言代码
	 */
	public static String getLocalLanguage(Context context) {
		Resources resources = context.getResources();
		Configuration config = resources.getConfiguration();
		Locale locale = config.locale;
		// The result comes from the default locale in language_country form, e.g. "zh_CN".
		return Locale.getDefault().toString();
	}
}
