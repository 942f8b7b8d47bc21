/*
 * Adds platform SDK login, logout, SDK pay, floating-menu and exit handling on top of MainHandler.
 * onHandleMessage sends those codes to the PlatformManager, PaymentController and
 * PlatformController singletons and passes every other code to MainHandler, so share, WeChat login
 * and web-pay messages still work. Resume and pause run the parent hooks first, then the
 * PlatformManager's.
 */
package com.lanveria.made.handler;

import android.os.Message;

import com.lanveria.controller.PaymentController;
import com.lanveria.controller.PlatformController;
import com.lanveria.made.AppActivity;
import com.lanveria.platformManager.PlatformManager;

public class PlatformHandler extends MainHandler {

	private final String TAG = "PlatformHandler";
	private static final boolean OPPO_TYPE = true;
	private int isSingleGameint = 0;
	public PlatformHandler(AppActivity mActivity) {
		super(mActivity);
	}
	private boolean showSpriteFlag = true;
	@Override
	public void onHandleMessage(Message msg) {
		switch (msg.what) {
		case HANDLER_MUTI_LOGIN://登陆
			// The data entry must be present; calling toString on a missing entry throws a
			// NullPointerException.
			String loginParam = msg.getData().get("data").toString();
			PlatformManager.getIntance().loginManager(loginParam);
			break;
		case HANDLER_MUTI_CHANGE://退出登陆
			msg.getData().getString("data");
			PlatformManager.getIntance().logoutManager();
			break;
		case HANDLER_MUTI_PAY://SDK支付
			String productInfo = msg.getData().get("data").toString();
			PaymentController.getInstance().payOnlyForSDKPay(productInfo);
			break;
		case HANDLER_SHOW_FLOAT_MENU://显示悬浮框平台管理
			PlatformManager.getIntance().showSpriteManager();
			break;
		case HANDLER_HIDE_FLOAT_MENU://隐藏悬浮框平台管理
			PlatformManager.getIntance().hideSpriteManager();
			break;
		case HANDLER_MUTI_EXIT:
			PlatformController.getIntance().exit();
			break;
		default:
			super.onHandleMessage(msg);
			break;
		}
	}
	@Override
	public void executeOnCreate() {
		super.executeOnCreate();
	}
	@Override
	public void executeOnResume() {
		super.executeOnResume();
		// The parent resume runs first, so the shortcut request comes before the platform resume.
		PlatformManager.getIntance().resumeManager();
	}
	@Override
	public void executeOnPause() {
		super.executeOnPause();
		PlatformManager.getIntance().pauseManager();
	
	}
	
}
