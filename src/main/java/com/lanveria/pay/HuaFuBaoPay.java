package com.lanveria.pay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;

import com.lanveria.constant.ConstantValue;
import com.lanveria.http.CreateOrderHttpRequest;
import com.lanveria.result.PayResult;
import com.lanveria.ui.LanveriaPayProgressDialog;
import com.lanveria.util.ControllerUtils;
import com.lanveria.util.PropertyUtils;
import com.lanveria.utils.Counter;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HuaFuBaoPay extends BasePay {

	private static final String SEND_PHONE_NUMBER = "send_phone_number";
	private static final HashMap<String, String> payCodeMap = new HashMap<String, String>();
	private SmsManager smsManager = null;// SMSManager对象
	private String isPayTest = "1";
	private String pcode;
	private Context m_context;
	private String orderId;
	private String pamount;
	private String send_phone_number;
	private String currentMsg;

	static {
		payCodeMap.put("1", "010");
		payCodeMap.put("2", "020");
		payCodeMap.put("5", "050");
		payCodeMap.put("6", "060");
		payCodeMap.put("30", "300");
	}

	private BroadcastReceiver sms1BroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			switch (getResultCode()) {
			case Activity.RESULT_OK: {
				ControllerUtils.LOG_D("payLog", "话付宝支付成功回调开始");
				context.unregisterReceiver(sms1BroadcastReceiver);
				if (Integer.parseInt(isPayTest) == 1) {
					ControllerUtils.LOG_D("payLog",
							"话付宝支付Activity.RESULT_OK,短信1发送成功,接着发送短信2");
				} else {
					sendMsg2(currentMsg);
					TreeMap<String, String> paySuccessMap = new TreeMap<String, String>();
					paySuccessMap.put(ConstantValue.PARAM_ORDER, orderId);
					paySuccessMap.put(ConstantValue.PARAM_HTTP_PAY_PAMOUNT,
							pamount);
					paySuccessMap.put(ConstantValue.PAYMENT_NUM,
							ConstantValue.HUAFUBAO_PAY + "");
					String msg = "pamount:" + pamount + "," + ConstantValue.PARAM_ORDER + ":"
							+ orderId;

					ControllerUtils.LOG_D("payLog", "话付宝支付成功回调结束 回调给lua的数据->"
							+ msg);
					PayResult.paySuccess(paySuccessMap);
				}
				break;
			}
			default: {
				context.unregisterReceiver(sms1BroadcastReceiver);
				ControllerUtils.LOG_D("payLog", "话付宝支付失败， 短信发送失败:"
						+ getResultCode());
				TreeMap<String, String> payFailedMap = new TreeMap<String, String>();
				payFailedMap.put(ConstantValue.PARAM_ORDER, orderId);
				payFailedMap.put(ConstantValue.PAYMENT_NUM, ConstantValue.HUAFUBAO_PAY
						+ "");
				payFailedMap.put(ConstantValue.PARAM_HTTP_PAY_PAMOUNT, pamount);
				payFailedMap.put("error_msg", "话付宝支付失败， 短信发送失败:"
						+ getResultCode());
				String msg = "pamount:" + pamount + "," + ConstantValue.PARAM_ORDER + ":"
						+ orderId;
				ControllerUtils.LOG_D("payLog", "话付宝支付失败:->" + msg);
				PayResult.payFailed(payFailedMap);
				break;
			}
			case SmsManager.RESULT_ERROR_NO_SERVICE: {
				context.unregisterReceiver(sms1BroadcastReceiver);
				ControllerUtils.LOG_D("payLog", "话付宝支付失败， 无服务:"
						+ getResultCode());
				TreeMap<String, String> payFailedMap = new TreeMap<String, String>();
				payFailedMap.put(ConstantValue.PARAM_ORDER, orderId);
				payFailedMap.put(ConstantValue.PAYMENT_NUM, ConstantValue.HUAFUBAO_PAY
						+ "");
				payFailedMap.put(ConstantValue.PARAM_HTTP_PAY_PAMOUNT, pamount);
				payFailedMap.put("error_msg", "话付宝支付失败， 无服务:"
						+ getResultCode());
				String msg = "pamount:" + pamount + "," + ConstantValue.PARAM_ORDER + ":"
						+ orderId;
				ControllerUtils.LOG_D("payLog", "话付宝支付失败:->" + msg);
				PayResult.payFailed(payFailedMap);
				break;
			}
			}
		}
	};

	private BroadcastReceiver sms2BroadcastReceiver = new BroadcastReceiver() {
		// 第二条短信的发送状态由onReceive()处理
		@Override
		public void onReceive(Context context, Intent intent) {
			switch (getResultCode()) {
			case Activity.RESULT_OK: {
				context.unregisterReceiver(sms2BroadcastReceiver);
				if (Integer.parseInt(isPayTest) == 1) {
					ControllerUtils.LOG_D("payLog",
							"话付宝支付达Activity.RESULT_OK,短信222发送成功");
				}
				TreeMap<String, String> paySuccessMap = new TreeMap<String, String>();
				paySuccessMap.put(ConstantValue.PARAM_ORDER, orderId);
				paySuccessMap.put(ConstantValue.PARAM_HTTP_PAY_PAMOUNT, pamount);
				paySuccessMap.put(ConstantValue.PAYMENT_NUM, ConstantValue.HUAFUBAO_PAY+ "");
				
				String msg = "pamount:" + pamount + "," + ConstantValue.PARAM_ORDER + ":"
						+ orderId + "," + ConstantValue.PARAM_ORDER + ":" + orderId;
				ControllerUtils.LOG_D("payLog", "话付宝支付成功回调结束 回调给lua的数据->"
						+ msg);
				PayResult.paySuccess(paySuccessMap);
				break;
			}
			default: {
				context.unregisterReceiver(sms2BroadcastReceiver);
				ControllerUtils.LOG_D("payLog", "话付宝支付失败， 短信发送失败:"
						+ getResultCode());
				TreeMap<String, String> payFailedMap = new TreeMap<String, String>();
				payFailedMap.put(ConstantValue.PARAM_ORDER, orderId);
				payFailedMap.put(ConstantValue.PAYMENT_NUM, ConstantValue.HUAFUBAO_PAY
						+ "");
				payFailedMap.put(ConstantValue.PARAM_HTTP_PAY_PAMOUNT, pamount);
				payFailedMap.put("error_msg", "话付宝支付失败， 短信发送失败:"
						+ getResultCode());
				String msg = "pamount:" + pamount + "," + ConstantValue.PARAM_ORDER + ":"
						+ orderId;
				ControllerUtils.LOG_D("payLog", "话付宝支付失败:->" + msg);
				PayResult.payFailed(payFailedMap);
				break;
			}
			}
		}
	};

	private void sendMsg(String content) {
		if (Counter.getInstance().isLimiting()) {
			String msg = "pamount:" + pamount + "," + ConstantValue.PARAM_ORDER + ":"
					+ orderId;
			ControllerUtils.LOG_D("payLog", "话付宝支付达到了限制 回调给lua的数据->"
					+ msg);
			TreeMap<String, String> payFailedMap = new TreeMap<String, String>();
			payFailedMap.put(ConstantValue.PARAM_ORDER, orderId);
			payFailedMap.put(ConstantValue.PAYMENT_NUM, ConstantValue.HUAFUBAO_PAY + "");
			payFailedMap.put(ConstantValue.PARAM_HTTP_PAY_PAMOUNT, pamount);
			payFailedMap.put("error_msg", "话付宝支付失败， 短信发送失败:");
			String msg2 = "pamount:" + pamount + "," + ConstantValue.PARAM_ORDER + ":"
					+ orderId;
			ControllerUtils.LOG_D("payLog", "话付宝支付失败:->" + msg2);
			PayResult.payLimited(payFailedMap);
		} else {
			String msg = "pamount:" + pamount + "," + ConstantValue.PARAM_ORDER + ":"
					+ orderId;
			ControllerUtils.LOG_D("payLog", "话付宝支付 没有达到限制 ->" + msg);
			Counter.getInstance().setCount(ConstantValue.SMS_LIMIT_TIME);
			Counter.getInstance().startCount();
			ControllerUtils.LOG_D("payLog", "话付宝准备发送短信支付");
			Intent sentItent = new Intent("SENT_SMS_ACTION");
			PendingIntent p_intent = PendingIntent.getBroadcast(m_context, 0,
					sentItent, 0);
			// 发送短信
			smsManager.sendTextMessage(send_phone_number, null, content,
					p_intent, null);
			currentMsg = content;
			// 注册广播
			m_context.registerReceiver(sms1BroadcastReceiver, new IntentFilter(
					"SENT_SMS_ACTION"));

		}

	}

	private void sendMsg2(String content) {
		if (null != content && !content.equals("")) {
		}
		if (Integer.parseInt(isPayTest) == 1) {
			ControllerUtils.LOG_D("loginLog",
					"调用smsManager.sendTextMessage------sendMsg2");
		}
		// 用于获取短信的发送状态
		Intent sentItent2 = new Intent("SENT_SMS2_ACTION");
		PendingIntent sentPI2 = PendingIntent.getBroadcast(m_context, 0,
				sentItent2, 0);
		// 发送短信
		smsManager.sendTextMessage(send_phone_number, null, content, sentPI2,
				null);
		// 注册广播
		m_context.registerReceiver(sms2BroadcastReceiver, new IntentFilter(
				"SENT_SMS2_ACTION"));
	}

	@Override
	public int pay(HashMap<String, String> payMap) {
		ControllerUtils.LOG_D("payLog", "话付宝支付");
		int result = -1;
		this.orderId = payMap.get(ConstantValue.PARAM_ORDER);
		try {
			JSONObject httpParamJson = new JSONObject(
					CreateOrderHttpRequest.getParamMap());
			String payParam = httpParamJson.getString(ConstantValue.PARAM_PARAM);
			JSONObject object = new JSONObject(payParam);
			this.pamount = object.getString(ConstantValue.PARAM_HTTP_PAY_PAMOUNT);
			this.pcode = payCodeMap.get(pamount + "");
			String msg = ConstantValue.PARAM_ORDER + ":" + orderId + "," + "," + "pamount:"
					+ pamount;
			ControllerUtils.LOG_D("payLog", "话付宝支付操作结束 从lua传来的数据->" + msg);
			// 短信
			sendMsg(pcode + "#" + this.orderId);
			LanveriaPayProgressDialog.getInstance(m_context).cancel();
			result = 1;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public int init(Context context) {
		this.m_context = context;
		return 1;
	}

	@Override
	public int onBeforeInit(Context context) {
		ControllerUtils.LOG_D("payLog", "话付宝支付无onBeforeInit");
		return 1;
	}

	@Override
	public int onResume() {
		ControllerUtils.LOG_D("payLog", "话付宝支付无onResume");
		return 1;
	}

	@Override
	public int onPause() {
		ControllerUtils.LOG_D("payLog", "话付宝支付无onPause");
		return 1;
	}

	@Override
	public int payCallBack(int requestCode, int resultCode, Intent data) {
		ControllerUtils.LOG_D("payLog", "话付宝支付无payCallBack");
		return 1;
	}

	@Override
	public String getPmode() {
		return "217";
	}

	@Override
	public boolean getIsSms() {
		return true;
	}

	@Override
	public HashMap<String, String> getPaycodeMap() {
		return payCodeMap;
	}

	@Override
	public int behindInit() {
		ControllerUtils.LOG_D("payLog", "话付宝支付初始化");
		smsManager = SmsManager.getDefault();// 创建SMSManager实例
		try {
			isPayTest = PropertyUtils.getPropertyByStringKey(m_context,
					ConstantValue.BASIC_PROPERTIES, "debug");
			send_phone_number = PropertyUtils.getPropertyByStringKey(m_context,
					ConstantValue.PAY_PROPERTIES, SEND_PHONE_NUMBER);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			ControllerUtils.LOG_D("payLog", "话付宝支付初始化获取isPayTest出错，文件没有找到异常");
		} catch (IOException e) {
			e.printStackTrace();
			ControllerUtils.LOG_D("payLog", "话付宝支付初始化获取isPayTest出错，文件信息异常");
		}
		return 1;
	}

	@Override
	public boolean isCanPay() {
		return true;
	}

	@Override
	public int pay(String payJsonParam) {
		ControllerUtils.LOG_D("payLog", "话付宝支付");
		int result = -1;
		try {
			JSONObject httpParamJson = new JSONObject(payJsonParam);
			this.orderId = httpParamJson.getString(ConstantValue.PARAM_ORDER);
			this.pamount = httpParamJson.getString(ConstantValue.PARAM_HTTP_PAY_PAMOUNT);
			this.pcode = payCodeMap.get(pamount + "");
			String msg = ConstantValue.PARAM_ORDER + ":" + orderId + "," + "," + "pamount:"
					+ pamount;
			ControllerUtils.LOG_D("payLog", "话付宝支付操作结束 从lua传来的数据->" + msg);
			// 短信
			sendMsg(pcode + "#" + this.orderId);
			LanveriaPayProgressDialog.getInstance(m_context).cancel();
			result = 1;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
