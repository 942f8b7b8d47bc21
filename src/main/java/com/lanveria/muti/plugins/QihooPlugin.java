/*
 * Connects login, pay and exit to the 360 game SDK (Matrix). Each call opens the SDK's
 * ContainerActivity with a function code and gets JSON back in an IDispatcherCallback. login
 * parses an access token from the reply and keeps it in a field, and pay later sends that token
 * with the order. For that reason, login has to finish before pay can carry a token. The SDK is
 * initialised in onCreate and destroyed in onDestroy. The first successful dispatch of login
 * switches later logins to a different function code.
 */
package com.lanveria.muti.plugins;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.lanveria.muti.impl.BaseManager;
import com.lanveria.muti.impl.BasePlugin;
import com.lanveria.muti.inteface.IResultListener;
import com.lanveria.muti.qihooplugin.R;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class QihooPlugin extends BasePlugin {
	private static final String AUTH_CODE = "access_token";
	private final boolean LANDSCAPE = true; // 是否横屏显示
	private final boolean TRANSPARENT = true; // 是否透明窗口效果
	/**
	 * Becomes true once the first login dispatch returns, whatever its outcome. From then on,
	 * login sends code 258 instead of 257.
	 */
	private boolean islogin = false;

	public QihooPlugin(BaseManager manager, int id, int loginId, int payId) {
		super(manager, id, loginId, payId);
	}

	/**
	 * 应用入口
	 * 
	 * @param app
	 */
	@Override
	public void onApplicationCreate(Application app) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Matrix.init(mActivity);
	}

	@Override
	public boolean init(Context app, Properties prop) {
		return true;
	}

	/**
	 * Written by both login callbacks and read by createPayParams as access_token. It stays null
	 * until a login reply is parsed, and a later failed parse sets it back to null.
	 */
	private String token = null;

	@Override
	public void login(JSONObject jsonData, final IResultListener listener) throws JSONException {
		// 添加一个对网络通讯简单的检测，若是断网的话就及时的返回出来了，不然可能会等很长时间
		if (NetworkUtils.isConnectingToInternet(mActivity)) {
			// 已登录过则切换账号，否则登录
			if (islogin) {
				Intent intent = getLoginIntent(258);
				Matrix.invokeActivity(mActivity, intent, new IDispatcherCallback() {
					@Override
					public void onFinished(String resultdata) {
						token = parseAuthorizationCode(resultdata);
						loginResponse(token, listener);
					}
				});
			} else {
				Intent intent = getLoginIntent(257);
				Matrix.invokeActivity(mActivity, intent, new IDispatcherCallback() {
					@Override
					public void onFinished(String resultdata) {
						// Set before the token is checked, so even a failed first login makes the
						// next call use the other function code.
						islogin = true;
						token = parseAuthorizationCode(resultdata);
						loginResponse(token, listener);
					}
				});
			}
		} else {
			IResultListener.Result result = new IResultListener.Result("MutiLogin", getLoginId(), false, "登录失败");
			result.setTipable(true);
			result.setIsOtherThread(true);
			result.setMessage("网络连接异常，请检查网络后重新再试。");
			listener.onResult(result);
		}
	}

	/**
	 * A null token gives a failure that is shown to the user. Any other token, including an empty
	 * string, gives a success that is not shown and puts the token under "authocode" in the result
	 * map. The success path leaves isOtherThread at false.
	 */
	private void loginResponse(String atokenString, IResultListener listener) {
		IResultListener.Result result = new IResultListener.Result("MutiLogin", getLoginId(), false, "登录失败");
		if (atokenString == null) {
			result.setTipable(true);
			result.setIsOtherThread(true);
			result.setMessage("登录失败,token验证失败");
			result.setSuccess(false);
			listener.onResult(result);
		} else {
			result.setTipable(false);
			result.setBackToLua(true);
			result.setSuccess(true);
			result.setMessage("登录成功");
			result.getResultMap().put("authocode", atokenString);
			listener.onResult(result);
		}
	}

	/**
	 * 解析返回结果中的授权Code
	 * 
	 * @param data
	 * @return
	 */
	private String parseAuthorizationCode(String data) {
		// Returns null for empty input, for a non-zero error_code, or when any exception occurs.
		// If "data" is absent, optJSONObject returns null and the NullPointerException is caught.
		// optInt gives 0 when error_code is missing, so {"data":{}} counts as success, and
		// optString then yields "" as the code.
		Log.i("360pay", "data received");
		String authorizationCode = null;
		if (!TextUtils.isEmpty(data)) {
			try {
				JSONObject json = new JSONObject(data);
				int errCode = json.optInt("error_code");
				if (errCode == 0) {
					authorizationCode = json.optJSONObject("data").optString(AUTH_CODE);
				}
			} catch (Exception e) {
				e.printStackTrace();
				authorizationCode = null;
			}
		}
		return authorizationCode;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 设置登录所需要的Intent
	 * 
	 * @param type
	 * @return
	 */
	private Intent getLoginIntent(int type) {
		// Every login screen is opened through the SDK's ContainerActivity; function_code picks
		// the operation.
		Intent intent = new Intent(mActivity, ContainerActivity.class);
		intent.putExtra("function_code", type);
		intent.putExtra("screen_orientation", LANDSCAPE);
		// 显示自动登录的开关
		intent.putExtra("show_autologin_switch", true);
		// 不显示欢迎界面
		intent.putExtra("hide_wellcom", true);
		// 登录界面背景图本地图片路径
		intent.putExtra("ui_background_pictrue", "");
		// 自动登录检查时，是否显示等待界面
		intent.putExtra("autologin_noui", true);
		// 设置登陆界面背景的透明度
		intent.putExtra("login_bg_transparent", TRANSPARENT);
		// 自动登陆失败，是否显示错误信息
		intent.putExtra("show_dlg_on_failed_autologin", true);
		return intent;
	}

	@Override
	public void logout(JSONObject jsonData, final IResultListener listener) throws JSONException {

	}

	/**
	 * 该方法是直接使用360游戏sdk进行充值
	 */
	@Override
	public void pay(JSONObject jsonData, final IResultListener listener) throws JSONException {
		// Missing request keys throw JSONException out of pay before the SDK is called. A
		// non-numeric PAMOUNT throws NumberFormatException in the same way.
		Intent intent = createPayParams(jsonData);
		if (intent != null) {
			Matrix.invokeActivity(mActivity, intent, new IDispatcherCallback() {
				@Override
				public void onFinished(String resultString) {
					// Error codes 0, -1 and -2 have their own message; any other code, or text that
					// is not JSON, is a failure.
					IResultListener.Result result = new IResultListener.Result("MutiPay", getPayId(), false, "支付失败");
					try {
						JSONObject json = new JSONObject(resultString);
						int errorCode = json.getInt("error_code");
						if (errorCode == 0) {
							result.setTipable(true);
							result.setIsOtherThread(true);
							result.setMessage("支付成功");
							result.setSuccess(true);
							listener.onResult(result);
						} else if (errorCode == -1) {
							result.setTipable(true);
							result.setIsOtherThread(true);
							result.setMessage("支付取消");
							result.setSuccess(false);
							// setCancel(true) already clears success, so the status sent for this
							// path is "0".
							result.setCancel(true);
							listener.onResult(result);
						} else if (errorCode != -2) {
							result.setTipable(true);
							result.setIsOtherThread(true);
							result.setMessage("支付失败");
							result.setSuccess(false);
							listener.onResult(result);
						} else if (errorCode == -2) {
							result.setTipable(true);
							result.setIsOtherThread(true);
							result.setMessage("支付进行中");
							result.setSuccess(false);
							listener.onResult(result);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						result.setTipable(true);
						result.setIsOtherThread(true);
						listener.onResult(result);
					}
				}
			});
		}
	}

	/**
	 * 封装支付参数到intent
	 * 
	 * @param payData
	 * @return
	 * @throws JSONException
	 */
	private Intent createPayParams(JSONObject payData) throws JSONException {
		// Null if no login has produced a token yet; the null is passed to the SDK as is.
		String accessToken = token;
		String qihooUserId = payData.getString("uid");
		// 金额，单位是元
		String pamount = payData.getString("PAMOUNT");
		// 下单用的product_name
		String productName = payData.getString("productName");
		String ProductId = payData.getString("goodId");
		String notify_url = payData.getString("notify_url");
		String app_name = mActivity.getResources().getString(R.string.app_name);
		String appUserName = payData.getString("name");
		String appUserId = payData.getString("mid");
		String orderId = payData.getString("ORDER");
		System.out.println("notify_url = " + notify_url);
		// 封装支付参数到bundle
		Bundle bundle = new Bundle();
		// 是否横屏显示
		bundle.putBoolean("screen_orientation", LANDSCAPE);
		bundle.putString("access_token", accessToken);
		bundle.putString("qihoo_user_id", qihooUserId);
		// 下单用的amount，单位是分
		bundle.putString("amount", Math.round(Double.parseDouble(pamount) * 100) + "");
		bundle.putString("product_name", productName);
		bundle.putString("product_id", ProductId);
		bundle.putString("notify_uri", notify_url); // 填写应用自己的回调地址
		bundle.putString("app_name", app_name);
		bundle.putString("app_user_name", appUserName); // app的用户名
		bundle.putString("app_user_id", appUserId); // app的用户id
		bundle.putString("app_ext_1", "");
		bundle.putString("app_ext_2", "");
		// 此处订单号不能为空
		bundle.putString("app_order_id", orderId);
		// Function code 1025 selects the payment screen in ContainerActivity.
		bundle.putInt("function_code", 1025);
		Intent intent = new Intent(mActivity, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Matrix.destroy(mActivity);
	}

	@Override
	public void onExitGame() {
		Bundle bundle = new Bundle();
		// 退出界面横屏显示
		bundle.putBoolean("screen_orientation", LANDSCAPE);
		// 默认Ui效果
		bundle.putString("ui_background_pictrue", "");
		bundle.putInt("function_code", 2050);
		Intent intent = new Intent(mActivity, ContainerActivity.class);
		intent.putExtras(bundle);
		// MutiExit is sent only when the user picks exit on the exit screen (which 2); closing it
		// (which 0) keeps the game going.
		Matrix.invokeActivity(mActivity, intent, new IDispatcherCallback() {
			@Override
			public void onFinished(String resultString) {
				try {
					// A reply without "which" counts as -1, and unparsable text is only logged. In
					// both cases no exit call is sent.
					if (new JSONObject(resultString).optInt("which", -1) == 2) {
						manager.sendSdkCall("MutiExit", null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public boolean ownPay() {
		return true;
	}
}
