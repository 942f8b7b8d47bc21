/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), which can't be had here: the base of a request
 * to the WeChat app. A request travels to the app as the extras of an Intent (see WXAPIFactory).
 */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {
	public String transaction;

	/** 请求的命令类型 */
	public abstract int getType();

	public void toBundle(Bundle b) {
		b.putInt(BaseResp.KEY_COMMAND, getType());
		b.putString(BaseResp.KEY_TRANSACTION, transaction);
	}
}
