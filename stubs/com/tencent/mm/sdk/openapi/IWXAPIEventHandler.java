/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), which can't be had here: receives the WeChat
 * app's reply that IWXAPI.handleIntent reads from the Intent.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
	void onResp(BaseResp resp);
}
