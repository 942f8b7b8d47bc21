/*
 * Hands key and param to HandMachine.luaCallEvent on the Lua thread and then ends the process from
 * the UI thread through AppActivity.terminateProcess.
 */
package com.lanveria.entity.core;

import com.lanveria.made.AppActivity;

/**
 * 退出处理
 */
public class KeyDispose {

	/**
	 * 告诉Lua（key, param）后退出游戏
	 */
	public void exit(final String key, final String param) {
		final AppActivity activity = AppActivity.mActivity;
		activity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				HandMachine.getHandMachine().luaCallEvent(key, param);
				// Posting from inside the Lua runnable makes termination wait until luaCallEvent
				// has returned, so Lua sees the event before the process dies.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						activity.terminateProcess();
					}
				});
			}
		});
	}
}
