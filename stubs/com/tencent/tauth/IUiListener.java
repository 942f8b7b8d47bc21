/*
 * Stand-in for the QQ SDK (com.tencent.tauth), which can't be had here: the outcome of a share.
 */
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
