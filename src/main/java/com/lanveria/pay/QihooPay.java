/*
 * Launches a payment through the Qihoo game center SDK and reports the outcome to PayResult as a
 * map of order id, amount and payment number. Each pay overload first builds an Intent for the
 * SDK's ContainerActivity with one of the two createPayParams builders, then hands it to
 * Matrix.invokeActivity with a callback that maps the SDK's error_code to success, cancel or
 * failure. The builders store the order id and amount through the inherited setters, and the
 * callback reads them back with the getters when it runs. init must run before pay, because the
 * stored Context is used both to build the Intent and to launch it.
 */
package com.lanveria.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanveria.constant.ConstantValue;
import com.lanveria.factory.LoginFactory;
import com.lanveria.http.CreateOrderHttpRequest;
import com.lanveria.result.PayResult;
import com.lanveria.util.ControllerUtils;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 360支付类
 */

public class QihooPay extends BasePay {

	/**
	 * Sent unchanged as the app_name extra by both Intent builders.
	 */
	private static final String APP_NAME = "示例四川麻将";
	/**
	 * Assigned only by init; both pay overloads and both builders read it, so a pay call made
	 * before init uses whatever value it holds then.
	 */
	private Context context;

	/**
	 * Returns -1 when no Intent could be built, 1 once invokeActivity returns without throwing,
	 * and 2 when it throws. A return of 1 only means the SDK screen was launched; the payment
	 * result arrives later through onFinished.
	 */
	@Override
	public int pay(HashMap<String, String> payMap) {
		// The builder catches JSONException and returns null, which leads to status -1; a
		// NumberFormatException from its amount conversion is thrown out of pay, since this call
		// sits outside the try.
		Intent intent = createPayParams(payMap);
		int status = 0;
		if (intent != null) {
			try {
				Matrix.invokeActivity(context, intent,
						new IDispatcherCallback() {

							@Override
							public void onFinished(String result) {

								// error_code 0 reports success, -1 cancel, and -2 or 1 failure.
								// Any other code, or a missing error_code, produces no PayResult
								// call.
								try {
									JSONObject jsonRes = new JSONObject(result);
									int errorCode = jsonRes.getInt("error_code");
									if (errorCode == 0) {
										TreeMap<String, String> paySuccessMap = new TreeMap<String, String>();
										// The getters are read when the callback runs, not when
										// pay was called, so a later pay call that rebuilds params
										// before this callback fires changes what is reported
										// here.
										paySuccessMap.put(ConstantValue.PARAM_ORDER, getOrderId());
										paySuccessMap.put(ConstantValue.PARAM_HTTP_PAY_PAMOUNT, getPamount());
										paySuccessMap.put(ConstantValue.PAYMENT_NUM, ConstantValue.QIHOO_PAY + "");
										String msg = "pamount:"+getPamount()+","+ ConstantValue.PARAM_ORDER + ":"	+ getOrderId();
										ControllerUtils.LOG_D("payLog", "360支付成功回调结束 回调给lua的数据->"	+msg);
										PayResult.paySuccess(paySuccessMap);
									} else if (errorCode == -1) {
										TreeMap<String, String> payCancelMap = new TreeMap<String, String>();
										payCancelMap.put(ConstantValue.PARAM_ORDER, getOrderId());
										payCancelMap.put(ConstantValue.PARAM_HTTP_PAY_PAMOUNT, getPamount());
										payCancelMap.put(ConstantValue.PAYMENT_NUM, ConstantValue.QIHOO_PAY + "");
										String msg = "pamount:"+getPamount()+","+ ConstantValue.PARAM_ORDER + ":"	+ getOrderId();
										ControllerUtils.LOG_D("payLog", "360支付取消回调结束 回调给lua的数据->"	+msg);
										PayResult.payCancel(payCancelMap);
									} else if (errorCode == -2) {
										String errormsg ;
										// isNull is true both when error_msg is absent and when it
										// is JSON null, so the failure map always carries a
										// non-null error_msg string.
										if(jsonRes.isNull("error_msg")){
											errormsg = "";
										}else{
											errormsg = jsonRes.getString("error_msg");
										}

										TreeMap<String, String> payFailedMap = new TreeMap<String, String>();
										payFailedMap.put(ConstantValue.PARAM_ORDER, getOrderId());
										payFailedMap.put(ConstantValue.PAYMENT_NUM, ConstantValue.QIHOO_PAY + "");
										payFailedMap.put(ConstantValue.PARAM_HTTP_PAY_PAMOUNT, getPamount());
										payFailedMap.put("error_msg", errormsg);
										String msg = "pamount:"+getPamount()+","+ ConstantValue.PARAM_ORDER + ":"	+ getOrderId();
										ControllerUtils.LOG_D("payLog", "360支付失败回调结束 回调给lua的数据->"	+msg);
										PayResult.payFailed(payFailedMap);
									} else if (errorCode == 1) {
										// Same failure map and message handling as the -2 branch,
										// so both codes look identical to the PayResult listener.
										String errorMsg = jsonRes.isNull("error_msg") ? "" : jsonRes.getString("error_msg");
										TreeMap<String, String> payFailedMap = new TreeMap<String, String>();
										payFailedMap.put(ConstantValue.PARAM_ORDER, getOrderId());
										payFailedMap.put(ConstantValue.PAYMENT_NUM, ConstantValue.QIHOO_PAY + "");
										payFailedMap.put(ConstantValue.PARAM_HTTP_PAY_PAMOUNT, getPamount());
										payFailedMap.put("error_msg", errorMsg);
										String msg = "pamount:"+getPamount()+","+ ConstantValue.PARAM_ORDER + ":"	+ getOrderId();
										ControllerUtils.LOG_D("payLog", "360支付失败回调结束 回调给lua的数据->"	+msg);
										PayResult.payFailed(payFailedMap);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
				status = 1;
			} catch (Exception e) {
				e.printStackTrace();
				status = 2;
			}
		} else {
			status = -1;
		}
		return status;
	}

	/**
	 * Same launch, status codes and error_code mapping as the map overload, but the parameters
	 * come from one flat JSON string built by the caller.
	 */
	@Override
	public int pay(String payJsonParam) {
		Intent intent = createPayParams(payJsonParam);
		int status = 0;
		if (intent != null) {
			try {
				Matrix.invokeActivity(context, intent,
						new IDispatcherCallback() {

							@Override
							public void onFinished(String result) {

								// The outcome maps and log messages are built the same way as in
								// the map overload.
								try {
									JSONObject jsonRes = new JSONObject(result);
									int errorCode = jsonRes.getInt("error_code");
									if (errorCode == 0) {
										TreeMap<String, String> paySuccessMap = new TreeMap<String, String>();
										paySuccessMap.put(ConstantValue.PARAM_ORDER, getOrderId());
										paySuccessMap.put(ConstantValue.PARAM_HTTP_PAY_PAMOUNT, getPamount());
										paySuccessMap.put(ConstantValue.PAYMENT_NUM, ConstantValue.QIHOO_PAY + "");
										String msg = "pamount:"+getPamount()+","+ ConstantValue.PARAM_ORDER + ":"	+ getOrderId();
										ControllerUtils.LOG_D("payLog", "360支付成功回调结束 回调给lua的数据->"	+msg);
									} else if (errorCode == -1) {
										TreeMap<String, String> payCancelMap = new TreeMap<String, String>();
										payCancelMap.put(ConstantValue.PARAM_ORDER, getOrderId());
										payCancelMap.put(ConstantValue.PARAM_HTTP_PAY_PAMOUNT, getPamount());
										payCancelMap.put(ConstantValue.PAYMENT_NUM, ConstantValue.QIHOO_PAY + "");
										String msg = "pamount:"+getPamount()+","+ ConstantValue.PARAM_ORDER + ":"	+ getOrderId();
										ControllerUtils.LOG_D("payLog", "360支付取消回调结束 回调给lua的数据->"	+msg);
										PayResult.payCancel(payCancelMap);
									} else if (errorCode == -2) {
										String errormsg ;
										if(jsonRes.isNull("error_msg")){
											errormsg = "";
										}else{
											errormsg = jsonRes.getString("error_msg");
										}

										TreeMap<String, String> payFailedMap = new TreeMap<String, String>();
										payFailedMap.put(ConstantValue.PARAM_ORDER, getOrderId());
										payFailedMap.put(ConstantValue.PAYMENT_NUM, ConstantValue.QIHOO_PAY + "");
										payFailedMap.put(ConstantValue.PARAM_HTTP_PAY_PAMOUNT, getPamount());
										payFailedMap.put("error_msg", errormsg);
										String msg = "pamount:"+getPamount()+","+ ConstantValue.PARAM_ORDER + ":"	+ getOrderId();
										ControllerUtils.LOG_D("payLog", "360支付失败回调结束 回调给lua的数据->"	+msg);
										PayResult.payFailed(payFailedMap);
									} else if (errorCode == 1) {
										String errorMsg = jsonRes.isNull("error_msg") ? "" : jsonRes.getString("error_msg");
										TreeMap<String, String> payFailedMap = new TreeMap<String, String>();
										payFailedMap.put(ConstantValue.PARAM_ORDER, getOrderId());
										payFailedMap.put(ConstantValue.PAYMENT_NUM, ConstantValue.QIHOO_PAY + "");
										payFailedMap.put(ConstantValue.PARAM_HTTP_PAY_PAMOUNT, getPamount());
										payFailedMap.put("error_msg", errorMsg);
										String msg = "pamount:"+getPamount()+","+ ConstantValue.PARAM_ORDER + ":"	+ getOrderId();
										ControllerUtils.LOG_D("payLog", "360支付失败回调结束 回调给lua的数据->"	+msg);
										PayResult.payFailed(payFailedMap);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
				status = 1;
			} catch (Exception e) {
				e.printStackTrace();
				status = 2;
			}
		} else {
			status = -1;
		}
		return status;
	}

	@Override
	public int init(Context context) {
		this.context = context;
		return 1;
	}

	/**
	 * This lifecycle hook and the ones after it do nothing for this channel and return 1.
	 */
	@Override
	public int behindInit() {
		return 1;
	}

	@Override
	public int onBeforeInit(Context context) {
		return 1;
	}

	@Override
	public int onResume() {
		return 1;
	}

	@Override
	public int onPause() {
		return 1;
	}

	@Override
	public int payCallBack(int requestCode, int resultCode, Intent data) {
		return 1;
	}

	@Override
	public String getPmode() {
		return "136";
	}

	@Override
	public boolean getIsSms() {
		return false;
	}

	@Override
	public HashMap<String, String> getPaycodeMap() {
		return null;
	}

	@Override
	public boolean isCanPay() {
		return true;
	}

	/**
	 * Every field is read with getString, so a missing key throws JSONException, which is caught
	 * below and turned into a null Intent and status -1.
	 */
	private Intent createPayParams(String payData) {
		Bundle bundle = null;
		Intent intent = null;
		try {
			JSONObject activityJsonResult = new JSONObject(payData);
			// setPamount and setOrderId run before the later reads, so when one of those reads
			// fails the stored amount and order id already belong to this input.
			setPamount(activityJsonResult.getString(ConstantValue.PARAM_HTTP_PAY_PAMOUNT));
			String productName = activityJsonResult.getString(ConstantValue.PARAM_PRODUCTS);
			setOrderId(activityJsonResult.getString(ConstantValue.PARAM_ORDER));
			String notifyUrl = activityJsonResult.getString(ConstantValue.PARAM_NOTIFYURL);
			String appUserID = activityJsonResult.getString("appUserID");
			String appUserName = activityJsonResult.getString("appUserName");
			String qihooUserId = activityJsonResult.getString("qihooUserId");
			// The access token comes from the Qihoo login platform instance rather than from the
			// input JSON.
			String accessToken = LoginFactory.getInstance().getPlatform(ConstantValue.QIHOO_LOGIN).getToken();
			String productID = activityJsonResult.getString("productID");
			String appOrderID = activityJsonResult.getString("appOrderID");
			String rate = activityJsonResult.getString("rate");
			String amount = activityJsonResult.getString("amount");
			bundle = new Bundle();
			bundle.putBoolean("screen_orientation", true);
			bundle.putString("access_token", accessToken);
			bundle.putString("qihoo_user_id", qihooUserId);

			// amount and rate are passed through as given, with no unit conversion, unlike the map
			// overload.
			bundle.putString("amount", amount);

			bundle.putString("rate", rate);

			bundle.putString("product_name", productName);

			bundle.putString("product_id", productID);
			bundle.putString("notify_uri", notifyUrl);
			bundle.putString("app_name", APP_NAME);
			bundle.putString("app_user_name", appUserName );
			bundle.putString("app_user_id", appUserID);
			bundle.putString("app_ext_1", "");
			bundle.putString("app_ext_2", "");

			bundle.putString("app_order_id", appOrderID);

			// Both builders set the same fixed function_code and screen_orientation values.
			bundle.putInt("function_code", 1025);
			intent = new Intent(context, ContainerActivity.class);
			intent.putExtras(bundle);
		} catch (JSONException e) {
			e.printStackTrace();
			intent = null;
		}
		return intent;
	}
	/**
	 * Merges two sources: the order, notify URL and product id come from payData, while the
	 * amount, nickname, site id, product name and mid come from the JSON held by
	 * CreateOrderHttpRequest.
	 */
	private Intent createPayParams(HashMap<String, String> payData) {
		Bundle bundle = null;
		Intent intent = null;
		try {
			// The order request's parameter map is turned into a JSON object so its fields can be
			// read with getString.
			JSONObject activityJsonResult = new JSONObject(
					CreateOrderHttpRequest.getParamMap());
			setOrderId(payData.get(ConstantValue.PARAM_ORDER));
			// The PARAM_PARAM field holds a JSON string of its own, which is parsed again to reach
			// the amount, nickname and site id.
			String payParam = activityJsonResult.getString(ConstantValue.PARAM_PARAM);
			JSONObject object = new JSONObject(payParam);
			setPamount(object.getString(ConstantValue.PARAM_HTTP_PAY_PAMOUNT));

			String productName = activityJsonResult
					.getString(ConstantValue.PARAM_PRODUCTS);
			// HashMap.get returns null for a missing key instead of throwing, so an absent notify
			// URL or product id is put into the Bundle as null.
			String notifyUrl = payData
					.get(ConstantValue.PARAM_NOTIFYURL);
			String appUserID = activityJsonResult.getString(ConstantValue.PARAM_MID);
			String appUserName = object.getString(ConstantValue.PARAM_NICKNAME);
			String qihooUserId = object.getString(ConstantValue.PARAM_SITEMID);
			String accessToken = LoginFactory.getInstance().getPlatform(
					ConstantValue.QIHOO_LOGIN).getToken();
			String productID = payData
					.get(ConstantValue.PARAM_PRODUCTID);
			bundle = new Bundle();
			bundle.putBoolean("screen_orientation", true);
			bundle.putString("access_token", accessToken);
			bundle.putString("qihoo_user_id", qihooUserId);

			/*
			 * 该参数的单位为：分（人民币），必须是整数，
			 * 比如：amount=370 代表充值3元7分人民币
			 */
			int toCent = Integer.parseInt(getPamount());
			// The stored amount is parsed as an integer and multiplied by 100: "6" becomes 600,
			// sent as "600". A value such as "6.5" throws NumberFormatException, which this
			// method's JSONException handler does not catch.
			bundle.putString("amount", (toCent * 100) + "");

			bundle.putString("product_name", productName);

			System.out.println("productId::::" + productID);
			bundle.putString("product_id", productID);
			bundle.putString("notify_uri", notifyUrl);
			bundle.putString("app_name", APP_NAME);
			bundle.putString("app_user_name", appUserName);
			bundle.putString("app_user_id", appUserID);
			bundle.putString("app_ext_1", "");
			bundle.putString("app_ext_2", "");

			// app_order_id uses the order id taken from payData, which is the same value the
			// callback later reports.
			bundle.putString("app_order_id", getOrderId());

			bundle.putInt("function_code", 1025);
			intent = new Intent(context, ContainerActivity.class);
			intent.putExtras(bundle);
		} catch (JSONException e) {
			e.printStackTrace();
			intent = null;
		}
		return intent;
	}
}
