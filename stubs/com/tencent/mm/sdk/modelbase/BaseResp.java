/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), which can't be had here: the base of a reply from
 * the WeChat app. The app sends a reply as the extras of an Intent that starts the caller's
 * <package>.wxapi.WXEntryActivity; IWXAPI.handleIntent reads it back with fromBundle.
 */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {
	public static final String KEY_COMMAND = "wx_command";
	public static final String KEY_TRANSACTION = "wx_transaction";
	public static final String KEY_ERR_CODE = "wx_err_code";
	public static final String KEY_ERR_STR = "wx_err_str";

	public static final int ERR_OK = 0;

	public int errCode;
	public String errStr;
	public String transaction;

	public abstract int getType();

	public void fromBundle(Bundle b) {
		transaction = b.getString(KEY_TRANSACTION);
		errCode = b.getInt(KEY_ERR_CODE);
		errStr = b.getString(KEY_ERR_STR);
	}
}
