package com.unicom.dcLoader;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the Unicom unipay SDK. No carrier billing can be reached here, so every payment is
 * answered as failed (result code 2, unpaid) through the listener passed with it.
 */
public class Utils {
	/** Result codes of PayResult: 1 paid, 2 failed, 3 cancelled. */
	public static final int PAY_FAILED = 2;

	private static Utils instance = new Utils();

	public static Utils getInstances() {
		return instance;
	}

	public void initSDK(Context context, UnipayPayResultListener listener) {
	}

	public void initPayContext(Activity activity, UnipayPayResultListener listener) {
	}

	public void payOnline(Activity activity, String code, String type, String orderId,
			UnipayPayResultListener listener) {
		listener.PayResult(code, PAY_FAILED, 0, "");
	}

	public void onPause(Activity activity) {
	}

	public void onResume(Activity activity) {
	}

	public interface UnipayPayResultListener {
		void PayResult(String code, int resultCode, int tradeSeq, String reservedInfo);
	}
}
