package cn.egame.terminal.paysdk;

import android.app.Activity;

import java.util.Map;

/**
 * Stand-in for the Telecom Egame pay SDK. No carrier billing can be reached here, so every
 * payment is answered as failed (unpaid) through the listener, with the order's parameters.
 */
public class EgamePay {
	/** The stand-in's error code: no billing service took the order. */
	public static final int NO_SERVICE = -1;

	public static void init(Activity activity) {
	}

	public static void pay(Activity activity, Map<String, String> params, EgamePayListener listener) {
		listener.payFailed(params, NO_SERVICE);
	}
}
