/*
 * Eagerly created singleton that forwards a product description to the plugin manager as a pay
 * message; the outcome goes to the platform manager's result listener.
 */
package com.lanveria.controller;

import com.lanveria.muti.constant.MethodType;
import com.lanveria.platformManager.PlatformManager;
import com.lanveria.plugin.PluginManager;

public class PaymentController {
	private static PaymentController instance = new PaymentController();

	private PaymentController() {
	}

	public static PaymentController getInstance() {
		return instance;
	}

	/**
	 * 只用第三方sdk支付：商品信息的 pluginId 是支付插件的支付id
	 */
	public void payOnlyForSDKPay(String productJson) {
		PluginManager.getInstance().onHandMessage(MethodType.MUTI_PAY, productJson,
				PlatformManager.getIntance().getResultListener());
	}
}
