/*
 * Base activity that wires the app together. CreateApp publishes the instance and a
 * PlatformHandler in statics, initializes AppHelper and LuaEngine with a storage root, sets the GL
 * view as content and queues event_load on the Lua thread. Lifecycle callbacks fan out to
 * AppHelper, the GL view and the handler, and the static dict_*, call_lua and sys_get_string
 * methods pass straight through to LuaEngine. CreateApp has to have run before onResume, since
 * onResume and onPause dereference mGLView and the handler.
 */
package com.lanveria.made;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.lanveria.application.ConstantValue;
import com.lanveria.entity.common.SDTools;
import com.lanveria.entity.common.utils.ScreenShot;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.handler.PlatformHandler;

import java.io.File;

import engine.LuaEngine;

/**
 * 引擎主Activity：创建GL视图、消息处理器和Lua虚拟机，转发生命周期。
 * Lua虚拟机、字典、GL线程由原生引擎提供（这里是 stubs/engine/LuaEngine）。
 */
public abstract class AppActivity extends Activity {

	/**
	 * Set in CreateApp and read statically by other classes, such as KeyDispose, AppHttpPost and
	 * AppMusic, to reach the activity.
	 */
	public static AppActivity mActivity = null;
	public static AppGLSurfaceView mGLView = null;
	private static AppHandler mHandler = null;

	public static AppHandler getHandler() {
		return mHandler;
	}

	/**
	 * 创建应用：消息处理器、AppHelper、存储目录、GL视图、闪屏，然后加载Lua
	 */
	protected boolean CreateApp(Bundle savedInstanceState) {
		// Published first so that anything started below can reach the activity through mActivity.
		mActivity = this;
		mHandler = new PlatformHandler(this);
		AppHelper.init(this);

		// Engine storage goes under the external files directory when storage is writable, and
		// falls back to internal files when it is not writable or getExternalFilesDir returns
		// null.
		File root = SDTools.isExternalStorageWriteable() ? getExternalFilesDir(null) : null;
		if (root == null) {
			root = getFilesDir();
		}
		LuaEngine.init(root.getAbsolutePath());
		ConstantValue.imei = readDeviceId();

		mGLView = new AppGLSurfaceView(this);
		setContentView(mGLView);
		AppHelper.showStartDialog();

		// The subclass hook runs on the UI thread after the view exists and before event_load is
		// queued.
		OnBeforeLuaLoad();
		runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				call_lua("event_load");
			}
		});
		return true;
	}

	/**
	 * 加载Lua之前的准备，子类覆盖
	 */
	protected void OnBeforeLuaLoad() {
	}

	private String readDeviceId() {
		String id = null;
		try {
			// getDeviceId throws without the phone-state permission and may also return null. Both
			// cases fall through to ANDROID_ID, and then to "" if that is null too.
			id = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
			// 没有 READ_PHONE_STATE 权限时取 ANDROID_ID
		}
		if (id == null) {
			id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return id == null ? "" : id;
	}

	@Override
	protected void onStart() {
		super.onStart();
		AppHelper.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppHelper.onResume();
		mGLView.onResume();
		getHandler().executeOnResume();
		// 引擎恢复后关闭加载框
		runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				// Sending from the Lua thread queues the close message behind Lua work already
				// posted, rather than sending it immediately.
				getHandler().sendEmptyMessage(AppHandler.HANDLER_CLOSE_LOADBACK_DIALOG);
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppHelper.onPause();
		mGLView.onPause();
		getHandler().executeOnPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getHandler().executeOnDestory();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A subclass returning true consumes the key, and the platform default (such as back
		// finishing the activity) is skipped.
		if (onHandleKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 按键处理，返回true表示已处理，子类覆盖
	 */
	protected boolean onHandleKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	public void runOnLuaThread(Runnable r) {
		LuaEngine.runOnLuaThread(r);
	}

	/**
	 * 按钮音效由Lua播放
	 */
	public void playButtonEffect() {
		HandMachine.getHandMachine().answer(AppHandler.kPlayButtonEffect, null);
	}

	/**
	 * 截屏：在GL线程取当前帧放入ScreenShot.bitmap，再通过消息39通知listener
	 */
	public void startShotcut(String path, final AppGLSurfaceView.ScreenShotListener listener) {
		runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				// Before layout the view reports 0, so AppHelper's stored size is used instead.
				int w = mGLView.getWidth() > 0 ? mGLView.getWidth() : AppHelper.mWidth;
				int h = mGLView.getHeight() > 0 ? mGLView.getHeight() : AppHelper.mHeight;
				// The frame is left in the static ScreenShot.bitmap, and the listener travels in
				// the message so the handler can call it.
				ScreenShot.bitmap = LuaEngine.captureFrame(w, h);
				Message msg = new Message();
				msg.what = AppHandler.HANDLER_RESTART_SHARE;
				msg.obj = listener;
				getHandler().sendMessage(msg);
			}
		});
	}

	public String getImagePath() {
		return sys_get_string("storage_images");
	}

	public void quit() {
		terminateProcess();
	}

	/**
	 * 退出游戏
	 */
	public void terminateProcess() {
		// Teardown order: the handler first, then AppHelper, then finish, and finally the process
		// is killed, so nothing queued after this line runs.
		getHandler().terminateProcess();
		AppHelper.end();
		finish();
		Process.killProcess(Process.myPid());
	}

	// ---- 原生引擎接口 ----

	public static int dict_get_int(String dict, String key, int def) {
		return LuaEngine.dict_get_int(dict, key, def);
	}

	public static void dict_set_int(String dict, String key, int value) {
		LuaEngine.dict_set_int(dict, key, value);
	}

	public static String dict_get_string(String dict, String key) {
		return LuaEngine.dict_get_string(dict, key);
	}

	public static void dict_set_string(String dict, String key, String value) {
		LuaEngine.dict_set_string(dict, key, value);
	}

	public static void call_lua(String fn) {
		LuaEngine.call_lua(fn);
	}

	public static void callJsFunction(String fn, String json) {
		LuaEngine.call_function(fn, json);
	}

	public static String sys_get_string(String key) {
		return LuaEngine.sys_get_string(key);
	}
}
