/*
 * Handles billing through the China Mobile GameInterface SDK. init has to run before onCreate: it
 * stores appName and telNumber, which choose how the SDK is initialised, and builds an
 * amount-to-billing-code map from "limit" and "pcode". pay stores the order id and amount in
 * fields, picks a billing code, and calls doBilling. The billing callback reads those fields back
 * when it builds the Result.
 */
package com.lanveria.muti.plugins;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import cn.cmgame.billing.api.GameInterface;

import com.lanveria.muti.impl.BaseManager;
import com.lanveria.muti.impl.BasePlugin;
import com.lanveria.muti.inteface.IResultListener;

import java.util.HashMap;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 移动基地支付插件
 */
public class YdjdPlugin extends BasePlugin {
	private static final String TAG = YdjdPlugin.class.getName();

	/**
	 * Shared by all pay calls. A second pay before the first callback overwrites them, and the
	 * earlier callback then reports the newer values.
	 */
	private String orderId;
	private String pamount;
	private String pcode;
	private String appName;
	private String telNumber;

	public YdjdPlugin(BaseManager manager, int id, int loginId, int payId) {
		super(manager, id, loginId, payId);
		pcodeMap = new HashMap<String,String>();
		setSimType(1);
	}

	@Override
	public void onApplicationCreate(Application app) {
		super.onApplicationCreate(app);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both fields come from init, so calling onCreate without init first throws
		// NullPointerException. Only when both are empty is the short form used; if only one is
		// set, the long form receives an empty string for the other.
		if (appName.equals("") && telNumber.equals("")) {
			GameInterface.initializeApp(mActivity);
		} else {
			GameInterface.initializeApp(mActivity, appName, null, telNumber, null, new GameInterface.ILoginCallback() {
				public void onResult(int resultCode, String Account, Object obj) {
					System.out.println("登录结果 " + resultCode);
					System.out.println("userID " + Account);
				}
			});
		}
	}

	@Override
	public boolean init(Context app, Properties prop) {
		appName = prop.getProperty("appName", "");
		telNumber = prop.getProperty("telNumber", "");
		String limit = prop.getProperty("limit", "");
		String pcode = prop.getProperty("pcode", "");
		initPcodeData(limit, pcode);
		System.out.println("limit = " + limit + ", pcode = " + pcode + ", appName = " + appName + ", telNumber = " + telNumber);
		return true;
	}

	@Override
	public void login(JSONObject jsonData, final IResultListener listener) throws JSONException {
		Log.d(TAG, "login");
	}

	@Override
	public void logout(JSONObject jsonData, final IResultListener listener) throws JSONException {
		Log.d(TAG, "logout");
	}

	@Override
	public void pay(JSONObject jsonData, final IResultListener listener) throws JSONException {
		Log.d(TAG, "pay");
		final GameInterface.IPayCallback billingCallback = new GameInterface.IPayCallback() {
			public void onResult(int resultCode, String arg1, Object arg2) {
				// Map entries added here survive initResultMap, which only writes its own five
				// keys. On success, pamount is already the fen value set in pay, for example "600"
				// for "6".
				IResultListener.Result result = new IResultListener.Result("MutiPay", getPayId(), false, "默认支付失败");
				IResultListener.Result.ResultMap<String, String> resultMap = result.getResultMap();
				// Any code other than 1, 2 or 3 keeps the default message "默认支付失败" with status
				// "-1".
				if (resultCode == 1) {
					// 计费成功
					result.setSuccess(true);
					result.setMessage("支付成功");
					resultMap.put("orderId", orderId);
					resultMap.put("pamount", pamount);
				} else if (resultCode == 3) {
					// 取消计费（用户取消）
					result.setCancel(true);
					result.setMessage("支付取消");
				} else if (resultCode == 2) {
					// 计费失败
					result.setMessage("支付失败");
				}
				result.initResultMap();
				listener.onResult(result);
			}
		};

		// A missing ORDER or PAMOUNT is thrown on to the caller, which answers the pay call with a
		// failure.
		try {
			orderId = jsonData.getString("ORDER");
			pamount = jsonData.getString("PAMOUNT");
			// The lookup uses PAMOUNT in yuan before conversion, so limit keys must match the raw
			// request string exactly. A request "collingcode" takes precedence over the lookup.
			pcode = jsonData.optString("collingcode", pcodeMap.get(pamount));
			// 计费点以分为单位，和lua程序兼容以元为单位，所以需要 *100
			pamount = Math.round(Double.parseDouble(pamount) * 100) + "";
			System.out.println("移动基地支付pcode:" + pcode + "orderId:" + orderId + ", pamount:" + pamount + ", str:" + pcodeMap.toString());
			GameInterface.doBilling(mActivity, true, true, pcode, orderId, billingCallback);
		} catch (JSONException e) {
			e.printStackTrace();
			throw e;
		}
	}

	@Override
	public boolean ownPay() {
		return true;
	}

	/**
	 * 建立代金券与请求码、计费点的对应关系
	 * 
	 * @param limitStr
	 *            limit配置项
	 * @param pcodeStr
	 *            pcode配置项
	 */
	private void initPcodeData(String limitStr, String pcodeStr) {
		// Pairs limit and pcode entries by position, for example "6,12" with "A,B" gives 6→A and
		// 12→B. Fewer pcode entries than limits throws ArrayIndexOutOfBoundsException, and extra
		// pcode entries are ignored.
		if (!limitStr.equals("") && !pcodeStr.equals("")) {
			String[] temLimitArr = limitStr.split(",");
			String[] temPcodeArr = pcodeStr.split(",");
			for (int i = 0; i < temLimitArr.length; i++) {
				pcodeMap.put(temLimitArr[i], temPcodeArr[i]);
			}
		}
	}
}
