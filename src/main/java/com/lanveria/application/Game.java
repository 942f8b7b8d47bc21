/*
 * Hosts the game in a landscape, screen-on activity and connects Android events to the Lua side
 * and to a platform manager. When CreateApp fails, onCreate calls finish() and stops. Otherwise it
 * starts the push SDK, registers a connectivity receiver and runs the platform manager's three
 * init phases, then the handler's own create step. The lifecycle callbacks pass on to the
 * analytics agent and the platform manager. onActivityResult sends each result in turn to the
 * handler, the lazily created image saver, the passport login flow and the platform manager. Key
 * presses and login outcomes reach Lua as events posted with runOnLuaThread.
 */
package com.lanveria.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager.LayoutParams;
import android.widget.Toast;

import com.lanveria.entity.common.SDTools;
import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.common.utils.PassportData;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.entity.images.SaveImage;
import com.lanveria.entity.umeng.UmengUtil;
import com.lanveria.made.AppActivity;
import com.lanveria.pass.PassUser;
import com.lanveria.platformManager.PlatformManager;
import com.igexin.slavesdk.MessageManager;
import com.umeng.analytics.MobclickAgent;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Game extends AppActivity {

	/**
	 * Created on the first pickImages call, and onActivityResult ignores gallery and camera
	 * results until then.
	 */
	private SaveImage saveImage = null;
	/**
	 * Set by initVersion from the installed package info; these stay 0 and "" if that lookup
	 * fails.
	 */
	public static int versionCode = 0;
	public static String versionName = "";

	private NetSwitchReceiver netReceiver = null;

	/**
	 * Request code for the passport login screen; onActivityResult matches on it to route login
	 * results.
	 */
	public final static int LANVERIA_PASS_REQUEST_CODE = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Landscape is locked here and again in onConfigurationChanged.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON,
				LayoutParams.FLAG_KEEP_SCREEN_ON);

		// On failure the activity finishes before the receiver is created, so netReceiver stays
		// null and onDestroy skips unregistering it.
		if (!CreateApp(savedInstanceState)) {
			finish();
		} else {
			MessageManager.getInstance().initialize(getApplicationContext());

			if (netReceiver == null) {
				netReceiver = new NetSwitchReceiver();
			}
			registerReceiver(netReceiver, // 注册netReceiver广播接收器
					new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

			// 初始化友盟
			UmengUtil.umengUpdateInit();

			// The three platform-manager phases run in this order: before, init, then behind.
			PlatformManager.getIntance().beforeInitManager(this);

			PlatformManager.getIntance().initManager(this);
			
			PlatformManager.getIntance().behindInitManager();

			getHandler().executeOnCreate();
		}
	}

	/**
	 * Shows the same text twice: as a dialog whose Ok button only dismisses it, and as a status
	 * bar notification that clears itself when tapped.
	 */
	protected void showNotify(final String title, final String content) {

		Dialog dialog = new AlertDialog.Builder(this).setTitle(title)
				.setMessage(content)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int i) {

					}
				}).create();// 创建

		dialog.show();

		PendingIntent pendingIntent = PendingIntent.getActivity(
				getApplicationContext(), 0, new Intent(), 0);
		NotificationManager notifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification notifyData = new Notification(
				android.R.drawable.stat_notify_chat, content,
				System.currentTimeMillis());
		notifyData.flags |= Notification.FLAG_AUTO_CANCEL;

		notifyData.setLatestEventInfo(this, title, content, pendingIntent);
		// The fixed id 0 means each call replaces the previous notice from this method rather than
		// adding another.
		notifyManager.cancel(0);
		notifyManager.notify(0, notifyData);
	}

	@Override
	protected void OnBeforeLuaLoad() {
		super.OnBeforeLuaLoad();

		// The static version fields are filled before the Lua side loads, and the bitmaps are then
		// batch-saved to the image path.
		initVersion(this);

		SDTools.batchSaveBmp(this, getImagePath());
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs at most once: the first focus gain while the test flag is set switches the passport
		// data mode, and clearing the flag stops later focus changes from doing it again.
		if (ConstantValue.isTest && hasFocus) {

			PassportData.changeMode(true);
			ConstantValue.isTest = false;

		}

	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onResume() {

		super.onResume();

		// Analytics and the platform manager are resumed here and paused in onPause, so the two
		// calls stay paired.
		MobclickAgent.onResume(this);
		PlatformManager.getIntance().resumeManager();

	}

	protected void onPause() {

		super.onPause();
		MobclickAgent.onPause(this);
		PlatformManager.getIntance().pauseManager();
	}

	protected void onStop() {
		super.onStop();
		PlatformManager.getIntance().stopManager();
	}

	protected void onDestroy() {
		super.onDestroy();

		if (netReceiver != null) {
			unregisterReceiver(netReceiver);
		}
		PlatformManager.getIntance().destoryManager();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The handler sees every result first. The image, passport and platform-manager steps
		// below then run for the same result, with super called before the platform manager.
		getHandler().onActivityResult(requestCode, resultCode, data);
		
		// Image results are acted on only when the user finished with RESULT_OK and pickImages has
		// already created saveImage.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case SaveImage.REQUEST_GALLERY:
				if (saveImage != null)
					saveImage.saveBitmapImage(data);
				break;

			// A camera result goes on to cropping, while a gallery result is saved directly.
			case SaveImage.REQUEST_CAMERA:
				if (saveImage != null)
					saveImage.cropImage(data);
				break;
			}
		}
		// 通行证登录回调
		if (requestCode == LANVERIA_PASS_REQUEST_CODE) {
			// Result codes: RESULT_OK (-1) is a passport login, 1 is a visitor login,
			// RESULT_CANCELED (0) is ignored, and any other code shows a retry toast.
			if (resultCode == Activity.RESULT_OK) {
				Log.d("LANVERIA_PASS", "通行证登录成功");
				PassUser pu = PassUser.getInstance();

				// Null strings become "" so that every key is present in the JSON; the TreeMap
				// keeps the keys sorted by name.
				TreeMap<String, Object> map = new TreeMap<String, Object>();
				map.put("avatar", pu.getAvatar() == null ? "" : pu.getAvatar());
				map.put("city", pu.getCity() == null ? "" : pu.getCity());
				map.put("code", pu.getCode());
				map.put("country",
						pu.getCountry() == null ? "" : pu.getCountry());
				map.put("gender", pu.getGender());
				map.put("province",
						pu.getProvince() == null ? "" : pu.getProvince());
				map.put("sig", pu.getSig() == null ? "" : pu.getSig());
				map.put("bid", pu.getBid());
				map.put("email", pu.getEmail() == null ? "" : pu.getEmail());
				map.put("phone", pu.getPhone() == null ? "" : pu.getPhone());
				map.put("deviceType", pu.getType() == null ? "" : pu.getType());
				map.put("isLogined", pu.isLogined());

				JsonUtil byJson = new JsonUtil(map);

				// Declared final so the Runnable below can capture it; the event fires later on
				// the Lua thread.
				final String loginJson = byJson.toString();

				Log.d("LANVERIA_PASS",
						"onActivityResult isLogined:" + pu.isLogined()
								+ " str:" + loginJson);

				runOnLuaThread(new Runnable() {

					@Override
					public void run() {
						HandMachine.getHandMachine().luaCallEvent("SpiderLogin",
								loginJson);
					}
				});

			} else if (resultCode == 1) {
				Log.d("LANVERIA_PASS", "onActivityResult 游客登录");
				// 游客登录成功
				runOnLuaThread(new Runnable() {

					@Override
					public void run() {
						// The visitor event carries no data, so null is passed as its argument.
						HandMachine.getHandMachine().luaCallEvent("VisitorLogin",
								null);
					}
				});

			} else if (resultCode == Activity.RESULT_CANCELED) {

			} else {
				Log.d("LANVERIA_PASS", "onActivityResult 未知结果");
				Toast.makeText(mActivity, "星河通行证登陆异常，请您重试", Toast.LENGTH_LONG).show();
			}

		}
		
		super.onActivityResult(requestCode, resultCode, data);

		PlatformManager.getIntance().callBackManager(requestCode, resultCode, data);
	}

	/**
	 * Expects the bundle's "data" entry to be a JSON string with a saveImageName field. typeCode
	 * picks gallery or camera, and any other code does nothing. A JSON error is only printed, so
	 * no picker opens.
	 */
	public void pickImages(Message message, int typeCode) {
		if (saveImage == null) {
			// Created once and kept, because onActivityResult later needs the same instance to
			// finish the pick.
			saveImage = new SaveImage(this, "SaveImage");
		}
		String data = (String) message.getData().get("data");
		try {
			JSONObject json = new JSONObject(data);
			String imgName = json.getString("saveImageName");
			switch (typeCode) {
			case SaveImage.REQUEST_GALLERY:
				saveImage.pickImageFromGallery(imgName);
				break;

			case SaveImage.REQUEST_CAMERA:
				saveImage.pickImageFromCamera(imgName);
				break;

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	protected boolean onHandleKeyDown(final int keyCode, KeyEvent event) {
		// Only menu and back are consumed and passed to Lua with their key code; any other key
		// returns false so the caller can handle it.
		boolean IsHandle = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_BACK:
			IsHandle = true;
			runOnLuaThread(new Runnable() {
				@Override
				public void run() {
					HandMachine.getHandMachine().handle(keyCode, "");
				}
			});
			break;
		default:
			break;
		}

		return IsHandle;
	}

	/**
	 * Tells the user the game needs an SD card; the only button ends the process.
	 */
	protected void showdialog() {
		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("你的手机没有sd卡,游戏不支持")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {// 确定按钮
							public void onClick(DialogInterface dialog,
									int whichButton) {

								terminateProcess();
							}
						}).create();// 创建
		dialog.show();
	}

	/** 获取当前版本号 */
	public void initVersion(Context context) {
		// The PackageManager comes from the passed context but the package name from mActivity; if
		// the lookup fails, the static fields keep their earlier values.
		PackageManager pm = context.getPackageManager();
		PackageInfo pinfo;
		try {
			pinfo = pm.getPackageInfo(mActivity.getPackageName(), 0);
			Game.versionName = pinfo.versionName;
			Game.versionCode = pinfo.versionCode;
		} catch (NameNotFoundException e) {
			Log.i("", e.toString());
		}
	}
	
	/**
	 * Landscape is applied again after every configuration change, so a rotation cannot leave the
	 * game in portrait.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

}
