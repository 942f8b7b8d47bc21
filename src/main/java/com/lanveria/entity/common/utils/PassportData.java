/*
 * Holds the passport page and quick-login addresses in static fields that start on the production
 * values; changeMode swaps both together.
 */
package com.lanveria.entity.common.utils;

/**
 * 通行证地址：changeMode(true) 切到测试服，changeMode(false) 切回正式服
 */
public class PassportData {
	private static final String H5_URL = "https://id.example/h5/";
	private static final String H5_TEST_URL = "https://test.id.example/h5/";
	private static final String QUICK_URL = "http://id.example/login";
	private static final String QUICK_TEST_URL = "http://test.id.example/login";

	/** PassActivity 打开的通行证 H5 页面 */
	public static String PASSPORT_H5_URL = H5_URL;
	/** 快速登录地址，加密后的参数以 ?ps= 接在后面交给 Lua 请求 */
	public static String PASSPORT_QUICK_URL = QUICK_URL;
	/** 快速登录参数的 RC4 密钥 */
	public static String BOYAARC4SECRET = "YOUR_RC4_SECRET";

	/**
	 * BOYAARC4SECRET is not touched, so both modes use the same key.
	 */
	public static void changeMode(boolean test) {
		PASSPORT_H5_URL = test ? H5_TEST_URL : H5_URL;
		PASSPORT_QUICK_URL = test ? QUICK_TEST_URL : QUICK_URL;
	}
}
