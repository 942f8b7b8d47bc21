/*
 * A single PlatformManager forwards the game activity's lifecycle and Lua's login, logout and
 * floating-icon requests to the PluginManager singleton. beforeInitManager must run first: it
 * stores the activity that the shared result listener uses to show tips, and it hands that
 * activity to the plugins. Each plugin result goes through that listener, which can toast its
 * message and send its result map back to Lua under the result's key.
 */
package com.lanveria.platformManager;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.lanveria.muti.constant.MethodType;
import com.lanveria.muti.inteface.IResultListener;
import com.lanveria.plugin.PluginManager;

import org.json.JSONObject;

/**
 * 平台管理：把游戏界面的生命周期和lua的登录、切换账号、悬浮框请求交给插件(PluginManager)，
 * 插件的结果由 resultListener 提示给用户并回调到lua
 */
public class PlatformManager {
	private static PlatformManager instance = new PlatformManager();
	private Activity mActivity = null;
	// 最近一次登录的参数，切换账号时交给同一个登录插件
	private String loginParam = "{}";

	private IResultListener resultListener = new IResultListener() {
		@Override
		public void onResult(final Result result) {
			if (result.isTipable()) {
				// Posted to the UI thread so the toast shows even when a plugin answers from a
				// worker thread.
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mActivity, result.getMessage(), Toast.LENGTH_SHORT).show();
					}
				});
			}
			if (result.isBackToLua()) {
				// The result map becomes a JSON object passed back under the result's key.
				PluginManager.getInstance().sendSdkCall(result.getKey(), new JSONObject(result.initResultMap()));
			}
		}
	};

	private PlatformManager() {
	}

	public static PlatformManager getIntance() {
		return instance;
	}

	public IResultListener getResultListener() {
		return resultListener;
	}

	public void beforeInitManager(Activity activity) {
		mActivity = activity;
		PluginManager.getInstance().setActivity(activity);
	}

	public void initManager(Activity activity) {
		PluginManager.getInstance().onCreate(null);
	}

	public void behindInitManager() {
		// 插件在 onCreate 之后没有要初始化的
	}

	public void resumeManager() {
		PluginManager.getInstance().onResume();
	}

	public void pauseManager() {
		PluginManager.getInstance().onPause();
	}

	public void stopManager() {
		PluginManager.getInstance().onStop();
	}

	public void destoryManager() {
		PluginManager.getInstance().onDestroy();
	}

	public void callBackManager(int requestCode, int resultCode, Intent data) {
		PluginManager.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	public void loginManager(String param) {
		loginParam = param;
		PluginManager.getInstance().onHandMessage(MethodType.MUTI_LOGIN, param, resultListener);
	}

	public void logoutManager() {
		// Before any login this passes "{}".
		PluginManager.getInstance().onHandMessage(MethodType.MUTI_LOGOUT, loginParam, resultListener);
	}

	public void showSpriteManager() {
		PluginManager.getInstance().showSprite();
	}

	public void hideSpriteManager() {
		PluginManager.getInstance().hideSprite();
	}
}
