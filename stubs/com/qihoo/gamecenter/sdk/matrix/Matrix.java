package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

/**
 * Stand-in for the 360 game SDK's entry point. No 360 account or pay service can be reached here,
 * so every screen the code asks for (login, switch account, pay, quit) is answered through its
 * callback as one the user closed: login gets no token and a payment stays unpaid.
 */
public class Matrix {

	public static void init(Activity activity) {
	}

	public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback) {
		callback.onFinished("{\"error_code\":-1,\"error_msg\":\"closed by the user\"}");
	}

	public static void destroy(Context context) {
	}
}
