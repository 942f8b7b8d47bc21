/*
 * Connects a pay-only plugin to the mm.purchasesdk Purchase API. init reads appId, appKey, skin
 * and paired limit/pcode lists from Properties, and builds the amount-to-code map from the lists.
 * onCreate must run next, because it creates the Purchase instance and initialises it with the
 * activity, and pay calls order on that instance. pay stores the caller's listener in a field. The
 * shared purchaseListener later turns the SDK's billing code into a Result and sends it to that
 * listener. Login and logout do nothing.
 */
package com.lanveria.muti.plugins;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.lanveria.muti.constant.PluginConstant;
import com.lanveria.muti.impl.BaseManager;
import com.lanveria.muti.impl.BasePlugin;
import com.lanveria.muti.inteface.IResultListener;
import com.secneo.mmb.Helper;

import java.util.HashMap;
import java.util.Properties;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

public class YdmmPlugin extends BasePlugin {

	/**
	 * Creates the pcodeMap that init fills and pay reads, and marks the plugin with the mobile SIM
	 * type.
	 */
	public YdmmPlugin(BaseManager manager, int id, int loginId, int payId) {
		super(manager, id, loginId, payId);
		pcodeMap =  new HashMap<String, String>();
		setSimType(PluginConstant.MOBILE);
	}
	
	private String appId = null;
	private String appKey = null ;
	private String  skin = null;
	/**
	 * Assigned only in onCreate, so onCreate must run before pay.
	 */
	private Purchase mmPurchase;
	/**
	 * Holds the listener of the latest pay call, so each new pay replaces it and onBillingFinish
	 * reports to whoever paid last.
	 */
	private IResultListener mIResultListener = null;
	
	private static final int SKIN_ONE = 1;
	private static final int SKIN_TWO = 2;
	private static final int SKIN_THREE = 3;
	

	
	@Override
	public boolean ownPay() {
		return true;
	}
	
	@Override
	public void login(JSONObject json, IResultListener iResultListenerIn) throws JSONException {
		
	}

	@Override
	public void logout(JSONObject json, IResultListener iResultListenerIn) throws JSONException {
		
	}

	@Override
	public void pay(JSONObject data, IResultListener Listener) throws JSONException {
		mIResultListener = Listener ;
		// getString throws JSONException when ORDER or PAMOUNT is missing, and the exception
		// propagates to the caller.
		String orderId = data.getString("ORDER");
		String pamount = data.getString("PAMOUNT");
		// An explicit collingcode in the request wins. Otherwise the amount string selects a code
		// from the map: with limit "1,6" and pcode "A,B", PAMOUNT "6" gives "B", and an amount not
		// in the map gives null.
		String pcode = data.optString("collingcode", pcodeMap.get(pamount));
		
		if("".equals(orderId) || "".equals(pcode))	{
			System.out.println("MM支付参数错误");
		}
		try {
			// Orders quantity 1 under orderId; the outcome arrives later through purchaseListener,
			// not as a return value.
			mmPurchase.order(mActivity, pcode, 1, orderId, true, purchaseListener);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	
	/**
	 * Pairs the two comma-separated lists by position. If either string is empty, the map is left
	 * unchanged.
	 */
	private void initPcodeData(String limitStr ,String pcodeStr){
		if(limitStr.equals("") || pcodeStr.equals("")){
			return ;
		}
		String [] temLimitArr = limitStr.split(",");
		String [] temPcodeArr = pcodeStr.split(",");
		
		for(int i=0 ;i<temLimitArr.length ; i++){
			pcodeMap.put(temLimitArr[i], temPcodeArr[i]);
		}
	}
	
	@Override
	public boolean init(Context context, Properties prop) {
		appId = prop . getProperty("appId");
		appKey = prop . getProperty("appKey");
		skin = prop . getProperty("skin");
		// limit and pcode default to empty so that initPcodeData skips them when absent.
		String limit = prop . getProperty("limit","");
		String pcode = prop . getProperty("pcode","");
		
		initPcodeData(limit,pcode);
		System.out.println("appId = " + appId + ", limit = " + limit + ", pcode = " + pcode);

		return true;
	}

	@Override
	public void onApplicationCreate(Application app) {
		super.onApplicationCreate(app);
		System.out.println("MM插件安装初始化");
		Helper.install(app);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// skin must already hold an integer string from init, because this parse sits outside the
		// try block.
		int SKIN = Integer.parseInt(skin) ;
		// Values 1 to 3 keep the same number, and any other value passes through as parsed.
		switch (SKIN) {
		case 1:
			SKIN = SKIN_ONE ;
			break;

		case 2:
			SKIN = SKIN_TWO ;
			break;

		case 3:
			SKIN = SKIN_THREE ;
			break;

		default:
			break;
		}
		
		
		mmPurchase = Purchase.getInstance();
		try {
			// App info is set before init, and init receives the same listener that pay later
			// passes to order.
			mmPurchase.setAppInfo(appId, appKey ,SKIN);
			mmPurchase.init(mActivity, purchaseListener);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
	private OnPurchaseListener purchaseListener = new OnPurchaseListener() {

		@Override
		public void onUnsubscribeFinish(String arg0) {
		}

		@Override
		public void onQueryFinish(String arg0, HashMap<String, Object> arg1) {
		}

		@Override
		public void onInitFinish(String arg0) {
		}

		@Override
		public void onBillingFinish(String code, HashMap<String, Object> arg1) {
			// Starts as a failure tagged with the pay id, and the branches below only adjust it,
			// so each billing code produces one onResult call.
			IResultListener.Result result = new IResultListener.Result("MutiPay", getPayId(), false, "支付失败");
			System.out.println("code:"+ code);
			// These three codes are reported as success, 1090005 as a cancel, and every other code
			// as a failure.
			if(code.equals("1030000") || code.equals("1020000") || code.equals("1090003")){
				result.setSuccess(true);
				result.setMessage("支付请求发送成功");
				mIResultListener.onResult(result);
			}else if(code.equals("1090005")){
				result.setMessage("支付取消");
			result.setCancel(true);
				mIResultListener.onResult(result);
			}else{
				result.setMessage("支付失败");
				mIResultListener.onResult(result);
			}
		}

		@Override
		public void onBeforeDownload() {
		}

		@Override
		public void onBeforeApply() {
		}

		@Override
		public void onAfterDownload() {
		}

		@Override
		public void onAfterApply() {
		}

	};

}
