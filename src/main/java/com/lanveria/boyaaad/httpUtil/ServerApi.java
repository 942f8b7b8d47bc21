/*
 * Builds signed form POSTs to an ad server and returns the raw HttpResult. Each method stamps the
 * current Unix time in seconds as "lt", hashes a concatenation ending in tk with MD5 into "sign",
 * posts through HttpUtil.post and logs the response body. getTableAdInfo also sends the device IP
 * and language, and posts only when RequestConfig.SERVER_BASE is non-empty; getAdSwitchInfo posts
 * to a fixed address.
 */
package com.lanveria.boyaaad.httpUtil;

import android.content.Context;
import android.util.Log;

import com.lanveria.boyaaad.Config;
import com.lanveria.boyaaad.network.request.RequestConfig;
import com.lanveria.boyaaad.util.EncryptionUtil;
import com.lanveria.boyaaad.util.PhoneInfoUtil;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class ServerApi {	

	public static final String TAG = "ServerApi";

	public static HttpResult getTableAdInfo(String appkey, String tk, String fk, Context context) {
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		long lt = System.currentTimeMillis() / 1000;
		params.add(new BasicNameValuePair("appkey", appkey));
		params.add(new BasicNameValuePair("type", fk));
		params.add(new BasicNameValuePair("lt", String.valueOf(lt)));
		// tk enters only the hash and is never sent itself; parts join with no separator, so
		// appkey "a", type "1", lt 100, tk "k" hash "a1100k".
		String sb = "" + appkey + String.valueOf(fk) + String.valueOf(lt) + tk;
		String sign = EncryptionUtil.md5(sb);
		String ip = PhoneInfoUtil.getWifiIpAdress(context);
		// A null or empty Wi-Fi address falls back to the mobile network address.
		if (ip == null || ip.equals("")) {
			ip = PhoneInfoUtil.get3GIpAddress();
		}
		params.add(new BasicNameValuePair("sign", sign));
		params.add(new BasicNameValuePair("ip", ip));
		String lang = PhoneInfoUtil.getLanguagePhone(context);
		params.add(new BasicNameValuePair("lang", lang));
		HttpResult hr = null;
		// With an empty server base no request is made and null is returned.
		if (!RequestConfig.SERVER_BASE.equals("")) {
			String url = RequestConfig.SERVER_BASE + Config.SERVER_AD;
			hr = HttpUtil.post(url, params, context, null);
			String result = new String(hr.result);
			Log.d(TAG, "getTableAdInfo result" + result);
		}
		return hr;
	}
	
	
	/**
	 * 获取广告开关信息
	 */
	public static HttpResult getAdSwitchInfo(String appkey, String tk, Context context) {
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		long lt = System.currentTimeMillis() / 1000;
		params.add(new BasicNameValuePair("appkey", appkey));
		params.add(new BasicNameValuePair("lt", String.valueOf(lt)));
		// Unlike getTableAdInfo, no type is sent or hashed, so the sign covers appkey, lt and tk
		// only.
		String sb = "" + appkey +  String.valueOf(lt) + tk;
		String sign = EncryptionUtil.md5(sb);
		params.add(new BasicNameValuePair("sign", sign));
		String url = "http://203.0.113.24:8080/";
		HttpResult hr = HttpUtil.post(url, params, context, null);
		String result = new String(hr.result);
		Log.d(TAG, "getAdSwitchInfo result" + result);
		return hr;
	}
}
