/*
 * Gives an Activity static access to screen size, the accelerometer, background music, sound
 * effects and two full-screen dialogs. init measures the display and builds the accelerometer,
 * music and sound helpers, so it must run before the other methods, whose helper fields are null
 * until then. onStart, onResume and onPause follow the Activity lifecycle names: they show the
 * dialogs again and pause or restore the sensor. They act on static fields that every caller
 * shares.
 */
package com.lanveria.made;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.lanveria.entity.core.HandMachine;
import com.lanveria.errenmajiang.QIHU360.R;

public class AppHelper {
	private static Context sContext = null;
	private static AppMusic sMusicPlayer;
	private static AppSound sSoundPlayer;
	private static AppAccelerometer sAccelerometer;
	/**
	 * Screen size in pixels, set by init. Both stay 0 until init runs, and onStart sizes both
	 * dialog windows to them.
	 */
	public static int mWidth = 0;
	public static int mHeight = 0;

	/**
	 * AppHelper初始化，获取屏幕宽高，创建AppAccelerometer,AppMusic,AppSound的实例
	 * @param pContext 应用上下文对象，创建AppAccelerometer,AppMusic,AppSound的实例所需
	 */
	public static void init(Context pContext) {
		// The cast to Activity means pContext must be an Activity. Any other Context throws
		// ClassCastException here, before any field is set.
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) pContext).getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		mWidth = metrics.widthPixels;
		mHeight = metrics.heightPixels;
		sContext = pContext;
		// 闪屏和加载框属于上一个Activity（窗口已失效），由新的Activity重新创建
		mStartDialog = null;
		mLoadingDialog = null;
		// Each init builds fresh helpers, so every later call goes to the newest instances.
		sAccelerometer = new AppAccelerometer(pContext);
		sMusicPlayer = new AppMusic();
		sSoundPlayer = new AppSound();
		AppBitmap.setContext(sContext);
	}

	/**
	 * Records whether the caller wants the sensor on, separate from whether it is registered at
	 * the moment. This lets onPause unregister it and onResume register it again without losing
	 * that choice.
	 */
	private static boolean sAccelerometerEnabled;

	public static void enableAccelerometer() {
		sAccelerometerEnabled = true;
		sAccelerometer.enable();
	}

	/**
	 * 设置加速计时间间隔
	 * @param interval 时间间隔
	 */
	public static void setAccelerometerInterval(float interval) {
		// The sensor's sampling period, in seconds. A running sensor is registered again at the
		// new rate.
		sAccelerometer.setInterval(interval);
		// The sensor is re-registered only while enabled; a disabled sensor is left off.
		if (sAccelerometerEnabled) {
			sAccelerometer.disable();
			sAccelerometer.enable();
		}
	}

	public static void disableAccelerometer() {
		sAccelerometerEnabled = false;
		sAccelerometer.disable();
	}
	
		/**
		 * 加载背景音
		 * @param pPath 传入的音频文件路径
		 */
		public static void preloadBackgroundMusic(String pPath) {
			sMusicPlayer.preloadBackgroundMusic(pPath);
		}


		/**
		 * 播放背景音
		 * @param pPath 传入的音频文件路径
		 * @param isLoop 是否循环
		 */
		public static void playBackgroundMusic(String pPath, boolean isLoop) {
			sMusicPlayer.playBackgroundMusic(pPath, isLoop);
		}

		/**
		 * 从暂停中恢复背景音乐
		 */
		public static void resumeBackgroundMusic() {
			sMusicPlayer.resumeBackgroundMusic();
		}

		/**
		 * 暂停背景音乐的播放
		 */
		public static void pauseBackgroundMusic() {
			sMusicPlayer.pauseBackgroundMusic();
		}

		/**
		 * 停止背景音乐的播放
		 */
		public static void stopBackgroundMusic() {
			sMusicPlayer.stopBackgroundMusic();
		}

		/**
		 * 重播背景音乐
		 */
		public static void rewindBackgroundMusic() {
			sMusicPlayer.rewindBackgroundMusic();
		}

		/**
		 * 判断背景音乐是否在播放
		 * @return true为正在播放，false表示没有播放
		 */
		public static boolean isBackgroundMusicPlaying() {
			return sMusicPlayer.isBackgroundMusicPlaying();
		}

		public static float getBackgroundMusicVolume() {
			return sMusicPlayer.getBackgroundVolume();
		}
		/**
		 * 设置背景音乐的音量播音音量
		 * @param volume 音量
		 */
		public static void setBackgroundMusicVolume(float volume) {
			sMusicPlayer.setBackgroundVolume(volume);
		}

		/**
		 * 预加载特效音乐（比如牌局中的音乐）
		 * @param path
		 */
		public static void preloadEffect(String path) {
			sSoundPlayer.preloadEffect(path);
		}

		/**
		 * 播放特效音乐
		 * @param path 文件路径
		 * @param isLoop 是否循环
		 */
		public static int playEffect(String path, boolean isLoop) {
			// Returns the int the sound player gives back. The per-effect resume, pause and stop
			// methods below take an int sound id.
			return sSoundPlayer.playEffect(path, isLoop);
		}

		public static void resumeEffect(int soundId) {
			sSoundPlayer.resumeEffect(soundId);
		}

		public static void pauseEffect(int soundId) {
			sSoundPlayer.pauseEffect(soundId);
		}

		public static void stopEffect(int soundId) {
			sSoundPlayer.stopEffect(soundId);
		}

		public static float getEffectsVolume() {
			return sSoundPlayer.getEffectsVolume();
		}

		public static void setEffectsVolume(float volume) {
			sSoundPlayer.setEffectsVolume(volume);
		}

		public static void unloadEffect(String path) {
			sSoundPlayer.unloadEffect(path);
		}

		public static void pauseAllEffects() {
			sSoundPlayer.pauseAllEffects();
		}

		public static void resumeAllEffects() {
			sSoundPlayer.resumeAllEffects();
		}

		public static void stopAllEffects() {
			sSoundPlayer.stopAllEffects();
		}

		public static void end() {
			sMusicPlayer.end();
			sSoundPlayer.end();
		}

		public static void release() {
			sMusicPlayer.Release();
			sSoundPlayer.Release();
		}

		/**
		 * These static fields are the only references to the dialogs. Null means the dialog is not
		 * created or was cleared by init or dismissStartDialog, and the show methods test for
		 * that.
		 */
		private static AppStartDialog mStartDialog;
		private static AppStartDialog mLoadingDialog;

		public static void showStartDialog() {
			// Only the first call creates and shows the splash dialog; later calls do nothing
			// while one is held.
			if (mStartDialog == null) {
				mStartDialog = new AppStartDialog((Activity) sContext);
				mStartDialog.show();
			}

		}

		/**
		 * 关闭开屏广告
		 */
		public static void dismissStartDialog() {
			if(mStartDialog != null) {
			if (mStartDialog.isShowing()) {
				mStartDialog.dismiss();
			}
			// Clearing the reference lets showStartDialog build a new dialog next time and stops
			// onStart from showing this one again.
			mStartDialog = null;
			}
		}

		public static void showLoadingDialog() {
			if (sContext != null) {
				// Creating and showing happen in separate calls: the first call only builds the
				// dialog, and a later call or onStart shows it. If sContext is still null because
				// init has not run, nothing happens.
				if (mLoadingDialog == null) {
					mLoadingDialog = new AppStartDialog((Activity) sContext,R.layout.load_back);
				} else {
					mLoadingDialog.show();
				}
			}
			
		}

		protected static void dismissLoadDialog() {
			// The reference is kept after dismissing, so onStart or a later showLoadingDialog
			// shows the same dialog again.
			if (null != mLoadingDialog) {
				if (mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
			}
		}

		public static void onResume() {
			showLoadingDialog();
			// Registers the sensor again only if enableAccelerometer was the last enable or
			// disable call, matching onPause.
			if (sAccelerometerEnabled) {
				sAccelerometer.enable();
			}
		}

		public static void onStart() {
			// Each dialog that is held is shown first, then its window is stretched to mWidth by
			// mHeight pixels.
			if (mStartDialog != null) {
				mStartDialog.show();
				WindowManager.LayoutParams layoutParams = mStartDialog.getWindow().getAttributes();
				layoutParams.width = mWidth;
				layoutParams.height = mHeight;
				mStartDialog.getWindow().setAttributes(layoutParams);
			}
			if (mLoadingDialog != null && sContext != null) {
				mLoadingDialog.show();
				WindowManager.LayoutParams layoutParams = mLoadingDialog.getWindow().getAttributes();
				layoutParams.width = mWidth;
				layoutParams.height = mHeight;
				mLoadingDialog.getWindow().setAttributes(layoutParams);
			}
		}

		public static void onRestart() {

		}

		public static void onPause() {
			// Unregisters without clearing sAccelerometerEnabled, so onResume knows to turn the
			// sensor back on.
			if (sAccelerometerEnabled) {
				sAccelerometer.disable();
			}
		}
				
		
		/**
		 * 调用lua回调函数通知分享成功
		 */
		public static void sendShareSuccessToLua(){
			// The Runnable is posted to the Lua thread, so the ShareSuccess event with an empty
			// argument fires there later, not on the calling thread. AppActivity.mActivity must
			// already be set.
			AppActivity.mActivity.runOnLuaThread(new Runnable() {
				
				@Override
				public void run() {
					HandMachine.getHandMachine().luaCallEvent(
							"ShareSuccess", "");								
				}
			});
		}
}
