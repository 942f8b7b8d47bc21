/*
 * Moves data between Lua and Java: sendMessage posts the parameter Lua stored under a key to
 * AppActivity's handler as the given message, and OnSdkCall hands a plugin's JSON answer back to
 * Lua.
 */
package com.lanveria.made.event;

import android.os.Bundle;
import android.os.Message;

import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.AppActivity;

/**
 * Lua接口基类
 */
public class BaseLuaEvent {

	/**
	 * 发送消息：取Lua为key保存的参数，放在 "data" 里交给 AppActivity 的 handler
	 */
	public static void sendMessage(String key, int what) {
		String data = HandMachine.getHandMachine().getParm(key);
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("data", data);
		msg.what = what;
		msg.setData(bundle);
		AppActivity.getHandler().sendMessage(msg);
	}

	/**
	 * 插件（BaseManager.sendSdkCall）的结果交给Lua
	 */
	public static void OnSdkCall(String key, String json) {
		HandMachine.getHandMachine().answerJson(key, json);
	}
}
