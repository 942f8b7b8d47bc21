/*
 * Forwards every message to Android's info log under the given tag.
 */
package com.lanveria.boyaaad.util;

import android.util.Log;

/**
 * SDK 日志
 */
public class BLog {
	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
