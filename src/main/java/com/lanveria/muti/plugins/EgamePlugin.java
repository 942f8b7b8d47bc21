/*
 * Takes pay requests through the e-game SDK, which is initialised in onCreate with the plugin's
 * activity. Login and logout do nothing. pay copies the amount and order id from the JSON request
 * into the SDK's parameter map. The SDK then reports success, failure or cancel through its
 * listener, which hands one Result per pay call to the caller's listener.
 */
package com.lanveria.muti.plugins;

import android.content.Context;
import android.os.Bundle;

import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;

import com.lanveria.muti.constant.PluginConstant;
import com.lanveria.muti.impl.BaseManager;
import com.lanveria.muti.impl.BasePlugin;
import com.lanveria.muti.inteface.IResultListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * e游戏支付插件
 */
public class EgamePlugin extends BasePlugin {
	public EgamePlugin(BaseManager manager, int id, int loginId, int payId) {
		super(manager, id, loginId, payId);
		// Marks this plugin as the telecom carrier's payment option.
		this.setSimType(PluginConstant.TELECOM);
	}

	@Override
	public boolean init(Context app, Properties prop) {
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EgamePay.init(mActivity); // 易游戏 初始化
	}

	@Override
	public void login(JSONObject jsonData, final IResultListener listener) throws JSONException {

	}

	@Override
	public void logout(JSONObject jsonData, final IResultListener listener) throws JSONException {

	}

	@Override
	public void pay(JSONObject jsonData, final IResultListener listener) throws JSONException {
		// getString throws JSONException when either key is missing, and the call then ends before
		// the SDK is invoked.
		String pamount = jsonData.getString("PAMOUNT");
		String orderId = jsonData.getString("ORDER");
		HashMap<String, String> egameParamHashMap = new HashMap<String, String>();
		egameParamHashMap.put("toolsPrice", pamount);
		egameParamHashMap.put("cpParams", orderId);
		// 支付优先级
		egameParamHashMap.put("priority", "sms");
		EgamePay.pay(mActivity, egameParamHashMap, new EgamePayListener() {
			// Created once per pay call and shared by all three callbacks. It starts as a failure,
			// so payFailed only needs to set the message and flags.
			private IResultListener.Result result = new IResultListener.Result("MutiPay", getPayId(), false, "支付失败");

			@Override
			public void paySuccess(Map<String, String> params) {
				result.setSuccess(true);
				result.setMessage("支付成功");
				result.setTipable(true);
				result.setIsOtherThread(true);
				listener.onResult(result);
			}

			@Override
			public void payFailed(Map<String, String> params, int errorInt) {
				result.setMessage("支付失败");
				result.setTipable(true);
				result.setIsOtherThread(true);
				listener.onResult(result);
			}

			@Override
			public void payCancel(Map<String, String> params) {
				result.setMessage("支付取消");
				result.setTipable(true);
				result.setIsOtherThread(true);
				// Also clears success, so the status reported for a cancel is "0" rather than "1".
				result.setCancel(true);
				// Fills resultMap from the current fields before delivering.
				result.initResultMap();
				listener.onResult(result);
			}
		});
	}

	@Override
	public boolean ownPay() {
		return true;
	}
}
