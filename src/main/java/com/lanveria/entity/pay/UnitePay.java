/*
 * Singleton that shows a long toast on AppActivity.mActivity for the payment result carried in a
 * returned Intent, and that logs and parses a JSON payment string given to dispatchPay.
 */
package com.lanveria.entity.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.lanveria.made.AppActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class UnitePay {
	private static UnitePay instance;
	private static String TAG = "UnitePay";

	public static UnitePay getInstance() {
		if (instance == null) {
			instance = new UnitePay();
		}
		return instance;
	}

	public void init(Activity mActivity) {
	}
	/**
	 * Matches the "pay_result" extra against "success", "fail" or "cancel", ignoring case; a null
	 * Intent, missing extras or any other value shows nothing.
	 */
	public void onActivityResult(Intent data) {
		if (null == data) {
			return;
		}
		Bundle bundle = data.getExtras();
		if (null == bundle) {
			return;
		}
		String paystr = bundle.getString("pay_result");
		if (paystr != null) {
			if (paystr.equalsIgnoreCase("success")) {
				Toast.makeText(AppActivity.mActivity, "支付成功！ ", Toast.LENGTH_LONG)
						.show();
			} else if (paystr.equalsIgnoreCase("fail")) {
				Toast.makeText(AppActivity.mActivity, "支付失败！ ", Toast.LENGTH_LONG)
						.show();

			} else if (paystr.equalsIgnoreCase("cancel")) {
				Toast.makeText(AppActivity.mActivity, "取消支付！ ", Toast.LENGTH_LONG)
						.show();
			}

		}
	}

	public void dispatchPay(String unitePayInfo){
		try {
			Log.i(TAG, "支付数据：" + unitePayInfo);
			// Malformed JSON throws here and is caught below, where it is only printed.
			JSONObject payJson = new JSONObject(unitePayInfo);
						
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
