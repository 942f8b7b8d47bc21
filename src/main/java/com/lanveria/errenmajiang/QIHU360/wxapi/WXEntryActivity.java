/*
 * Receives WeChat results: on creation it passes its launching intent, with itself as the event
 * handler, to MainHandler.handleIntent and finishes immediately. A successful login reply carrying
 * the app's request state has its code forwarded to Lua through the handler.
 */
package com.lanveria.errenmajiang.QIHU360.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.lanveria.made.AppActivity;
import com.lanveria.made.AppHandler;
import com.lanveria.made.handler.MainHandler;
import com.lanveria.wechat.WxShareManager;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * 微信回调：微信把登录、分享的结果发到这里，交给 MainHandler 处理
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private MainHandler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppHandler appHandler = AppActivity.getHandler();
		// If the global handler is missing or is another AppHandler type, nothing is handled and
		// handler stays null.
		if (appHandler instanceof MainHandler) {
			handler = (MainHandler) appHandler;
			handler.handleIntent(getIntent(), this);
		}
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		// 登录授权的回复：把code交给Lua；分享的回复不处理
		if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ERR_OK
				&& WxShareManager.RequestLoginCode_state.equals(((SendAuth.Resp) resp).state)) {
			handler.sendLoginCodeToLua(((SendAuth.Resp) resp).code);
		}
	}
}
