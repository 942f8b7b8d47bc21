package com.qihoo.gamecenter.sdk.common;

/**
 * Stand-in for the 360 game SDK's callback: the JSON result of a screen the SDK showed.
 */
public interface IDispatcherCallback {
	void onFinished(String data);
}
