/*
 * Handles carrier billing through the Unicom SDK (Utils.getInstances()). It is initialised in
 * onApplicationCreate and onCreate, and its pause and resume hooks are forwarded. init reads
 * "limit" and "pcode" from the plugin properties into two maps keyed by amount. pay uses one map
 * to pick the payment code for the requested amount, then converts the SDK's numeric result into a
 * Result. The other map is exposed through getFeeIdMap.
 */
package com.lanveria.muti.plugins;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.lanveria.muti.constant.PluginConstant;
import com.lanveria.muti.impl.BaseManager;
import com.lanveria.muti.impl.BasePlugin;
import com.lanveria.muti.inteface.IResultListener;
import com.unicom.dcLoader.Utils;

import java.util.HashMap;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联通计费
 * 
 */
public class UnicomPlugin extends BasePlugin {
	private static final String MONTH_TYPE = "1";

	public UnicomPlugin(BaseManager manager, int id, int loginId, int payId) {
		super(manager, id, loginId, payId);
		// The maps are created here, before init fills them, so pay and getFeeIdMap never see a
		// null map.
		pcodeMap = new HashMap<String,String>();
		feeIdMap = new HashMap<String,String>();
		this.setSimType(PluginConstant.UNICOM);
	}

	@Override
	public void onApplicationCreate(Application app) {
		super.onApplicationCreate(app);
		// This listener and the one in onCreate ignore results; pay outcomes arrive only through
		// the listener passed to payOnline.
		Utils.getInstances().initSDK(app, new Utils.UnipayPayResultListener() {
			public void PayResult(String mark, int resultCode, int TRADE_SEQ, String reservedInfo) {
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.getInstances().initPayContext(mActivity, new Utils.UnipayPayResultListener() {
			public void PayResult(String mark, int resultCode, int TRADE_SEQ, String reservedInfo) {
			}
		});
	}

	@Override
	public boolean init(Context app, Properties prop) {
		String limit = prop.getProperty("limit", "");
		String pcode = prop.getProperty("pcode", "");
		initPcodeData(limit, pcode);
		System.out.println("limit = " + limit + ", pcode = " + pcode);
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		Utils.getInstances().onPause(mActivity);
	}

	@Override
	public void onResume() {
		super.onResume();
		Utils.getInstances().onResume(mActivity);
	}

	@Override
	public void login(JSONObject jsonData, final IResultListener listener) throws JSONException {

	}

	@Override
	public void logout(JSONObject jsonData, final IResultListener listener) throws JSONException {
	}

	@Override
	public void pay(JSONObject jsonData, final IResultListener listener) throws JSONException {
		String pamount = jsonData.getString("PAMOUNT");
		// A code sent in the request takes precedence. Otherwise the code is looked up by the raw
		// PAMOUNT string, so "6" and "6.00" are different keys. If neither gives a code, null is
		// passed on.
		String pCode = jsonData.optString("pcode_other_3", pcodeMap.get(pamount));
		String orderId = jsonData.getString("ORDER");
		Utils.getInstances().payOnline(mActivity, pCode, MONTH_TYPE, orderId, new Utils.UnipayPayResultListener() {
			@Override
			public void PayResult(String Code, int resultCode, int TRADE_SEQ, String reservedInfo) {
				IResultListener.Result result = new IResultListener.Result("MutiPay", getPayId(), false, "支付失败");
				// Any code other than 1, 2 or 3 keeps the default failure with "支付失败". Code 3 also
				// clears success.
				switch (resultCode) {
				case 1:
					result.setSuccess(true);
					result.setMessage("支付请求发送成功");
					break;
				case 2:
					result.setMessage("支付失败");
					break;
				case 3:
					result.setCancel(true);
					result.setMessage("支付取消");
					break;
				}
				listener.onResult(result);
			}
		});
	}

	@Override
	public boolean ownPay() {
		return true;
	}
	
	@Override
	public HashMap<String, String> getFeeIdMap() {
		return feeIdMap;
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
		// Entries are paired by position. For limit "6" and pcode "abc|xyz123", feeIdMap gets
		// 6→"abc" (the text before the first "|") and pcodeMap gets 6→"123" (the last three
		// characters of the whole entry). Fewer pcode entries than limits throws
		// ArrayIndexOutOfBoundsException, and an entry shorter than three characters throws
		// StringIndexOutOfBoundsException.
		if (!limitStr.equals("") && !pcodeStr.equals("")) {
			String[] temLimitArr = limitStr.split(",");
			String[] temPcodeArr = pcodeStr.split(",");
			for (int i = 0; i < temLimitArr.length; i++) {
				String[] tem = temPcodeArr[i].split("\\|");
				String last_3 = temPcodeArr[i].substring(temPcodeArr[i].length() - 3);
				feeIdMap.put(temLimitArr[i], tem[0]);
				pcodeMap.put(temLimitArr[i], last_3);
			}
		}
	}
}
