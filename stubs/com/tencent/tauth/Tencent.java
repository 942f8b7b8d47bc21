/*
 * Stand-in for the QQ SDK (com.tencent.tauth), which can't be had here. It talks to the QQ app
 * (package com.tencent.mobileqq) only through the activity: a share asks the package manager whether
 * QQ is installed (if not, the listener gets onError at once), then starts QQ for a result
 * (action SHARE_TO_QQ or SHARE_TO_QZONE, the share's Bundle plus "app_id" in the extras, request code
 * REQUEST_SHARE). QQ's answer comes back through the caller's onActivityResult, which hands it to
 * onActivityResult here: the extras "error_code" / "error_msg" / "error_detail" give onError,
 * RESULT_OK gives onComplete (with the reply's extras), anything else onCancel.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Tencent {
	public static final String QQ_PACKAGE = "com.tencent.mobileqq";
	public static final String ACTION_SHARE_TO_QQ = "com.tencent.mobileqq.SHARE_TO_QQ";
	public static final String ACTION_SHARE_TO_QZONE = "com.tencent.mobileqq.SHARE_TO_QZONE";
	public static final int REQUEST_SHARE = 10301;
	public static final int ERROR_NOT_INSTALLED = -6;

	private final String appId;
	private final Context context;
	private IUiListener pending;

	private Tencent(String appId, Context context) {
		this.appId = appId;
		this.context = context.getApplicationContext();
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId, context);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		share(activity, ACTION_SHARE_TO_QQ, params, listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		share(activity, ACTION_SHARE_TO_QZONE, params, listener);
	}

	private void share(Activity activity, String action, Bundle params, IUiListener listener) {
		try {
			context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			listener.onError(new UiError(ERROR_NOT_INSTALLED, "未安装QQ", null));
			return;
		}
		Intent intent = new Intent(action).setPackage(QQ_PACKAGE).putExtras(params).putExtra("app_id", appId);
		try {
			pending = listener;
			activity.startActivityForResult(intent, REQUEST_SHARE);
		} catch (ActivityNotFoundException e) {
			pending = null;
			listener.onError(new UiError(ERROR_NOT_INSTALLED, e.getMessage(), null));
		}
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_SHARE || pending == null) {
			return false;
		}
		IUiListener listener = pending;
		pending = null;
		if (data != null && data.hasExtra("error_code")) {
			listener.onError(new UiError(data.getIntExtra("error_code", -1), data.getStringExtra("error_msg"),
					data.getStringExtra("error_detail")));
		} else if (resultCode == Activity.RESULT_OK) {
			listener.onComplete(data == null ? null : data.getExtras());
		} else {
			listener.onCancel();
		}
		return true;
	}
}
