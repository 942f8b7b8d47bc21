/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), which can't be had here. It talks to the WeChat
 * app (package com.tencent.mm) only through Intents: isWXAppInstalled asks the package manager;
 * sendReq starts the app with the request in the extras (action SEND_REQ, plus the registered app id
 * and the caller's package); the app answers by starting the caller's <package>.wxapi.WXEntryActivity
 * with the reply in the extras, which handleIntent reads back (fromBundle) and hands to the handler.
 */
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {
	public static final String WX_PACKAGE = "com.tencent.mm";
	public static final String ACTION_SEND_REQ = "com.tencent.mm.sdk.SEND_REQ";
	public static final String KEY_APP_ID = "wx_app_id";
	public static final String KEY_CALLER_PACKAGE = "wx_caller_package";

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new WXApi(context.getApplicationContext());
	}

	private static class WXApi implements IWXAPI {
		private final Context context;
		private String appId;

		WXApi(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			this.appId = appId;
			return isWXAppInstalled();
		}

		@Override
		public void unregisterApp() {
			appId = null;
		}

		@Override
		public boolean isWXAppInstalled() {
			try {
				context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (appId == null || !isWXAppInstalled()) {
				return false;
			}
			Bundle b = new Bundle();
			req.toBundle(b);
			b.putString(KEY_APP_ID, appId);
			b.putString(KEY_CALLER_PACKAGE, context.getPackageName());
			Intent intent = new Intent(ACTION_SEND_REQ).setPackage(WX_PACKAGE).putExtras(b)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(intent);
				return true;
			} catch (ActivityNotFoundException e) {
				return false;
			}
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			Bundle b = intent == null ? null : intent.getExtras();
			if (b == null || !b.containsKey(BaseResp.KEY_COMMAND)) {
				return false;
			}
			BaseResp resp;
			switch (b.getInt(BaseResp.KEY_COMMAND)) {
			case SendAuth.TYPE:
				resp = new SendAuth.Resp();
				break;
			case SendMessageToWX.TYPE:
				resp = new SendMessageToWX.Resp();
				break;
			default:
				return false;
			}
			resp.fromBundle(b);
			handler.onResp(resp);
			return true;
		}
	}
}
