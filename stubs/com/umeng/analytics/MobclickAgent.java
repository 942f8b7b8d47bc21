package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for Umeng analytics (MobclickAgent). Nothing is sent anywhere: each report is written to
 * the log (tag "MobclickAgent"), in the order made, so that a run or a test can read what the app
 * reported.
 */
public class MobclickAgent {

	/** Logs one report as "method: arguments". */
	private static void report(String line) {
		Log.i("MobclickAgent", line);
	}

	public static void onResume(Context context) {
		report("onResume: " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		report("onPause: " + context.getClass().getSimpleName());
	}

	public static void reportError(Context context, String error) {
		report("reportError: " + error);
	}

	public static void onEvent(Context context, String eventId) {
		report("onEvent: " + eventId);
	}

	public static void onEvent(Context context, String eventId, String label) {
		report("onEvent: " + eventId + " " + label);
	}

	public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
		report("onEvent: " + eventId + " " + new java.util.TreeMap<String, String>(attributes));
	}
}
