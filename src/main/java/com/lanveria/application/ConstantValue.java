/*
 * Holds process-wide static settings and runtime flags that other classes read and write directly,
 * plus three helpers. downloadResIsSuccess reads the completion flag for a resource type from the
 * download_res preferences, through the current AppActivity. getDownloadResType scans
 * downloadResult for an entry still marked 0. createShortCut broadcasts a launcher shortcut
 * request once and records that in the shortcut preferences, so later calls do nothing.
 */
package com.lanveria.application;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.lanveria.made.AppActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 全局常量与运行时状态
 */
public class ConstantValue {

	/** 测试模式：首次获得焦点时把通行证切到测试地址 */
	public static boolean isTest = false;

	/** 渠道号（广告SDK初始化用） */
	public static String appid = "1";
	/** 平台号（GetInitValue 时取插件配置的 currPlatform），12 时没装微信不能分享 */
	public static int platform = 0;
	public static String imei = "";
	/** 个推clientId */
	public static String iGeTuiId = "";
	/** Lua虚拟机已就绪（LoadSoundRes时置位） */
	public static boolean isLuaVMready = false;
	/** 1 = 声音可用（setBgSound 关掉音效时为0，LoadSoundRes 不再预加载） */
	public static int isSoundCanUse = 1;
	/** 1 = 更新失败时通知Lua（UpdateVersion 数据里的 update_control） */
	public static int update_control = 0;
	/** 是否在房间里（UserEnterRoom/UserLeaveRoom 设置；不在时升级包下载完成直接安装） */
	public static boolean isInGame = false;

	// 分享
	public static String SHARE_CONTENT = "";
	public static String SHARE_USERNAME = "";
	public static Bitmap shareBmp = null;
	public static boolean isWeixinInstalled = false;

	// 互推广告
	public static boolean mIsIniLanveriaAdsExchange = false;
	public static int mShowFloatAds = 0;
	public static int mShowExitAds = 0;

	// 资源下载：type -> 0 待下载 / 2 已下载；type -> url
	public static int tips = 0;
	/**
	 * This is a HashMap, so when several types are pending, getDownloadResType returns whichever
	 * one HashMap iteration reaches first, not necessarily the one added first.
	 */
	public static Map<Integer, Integer> downloadResult = new HashMap<Integer, Integer>();
	public static Map<Integer, String> downloadUrl = new HashMap<Integer, String>();
	/** 资源包下载完成后记在这个偏好文件里，键为 "type_"+type */
	public static final String DOWNLOAD_RES_PREFS = "download_res";

	// 友盟更新回调的Lua函数名
	public static final String DOWNLOAD_STATUS_LISTENER = "event_download_status";
	public static final String NOWIFI_NETWORK_STATUS_LISTENER = "event_nowifi_network_status";
	public static final String TIMEOUT_NETWORK_STATUS_LISTENER = "event_timeout_network_status";

	/**
	 * 该类型的资源包是否已下载成功
	 */
	public static boolean downloadResIsSuccess(int type) {
		// Without a live activity there is no Context for opening preferences, so the type is
		// reported as not downloaded.
		if (AppActivity.mActivity == null) {
			return false;
		}
		// For example, type 3 reads the boolean "type_3", and a missing key reads as false.
		return AppActivity.mActivity.getSharedPreferences(DOWNLOAD_RES_PREFS, Context.MODE_PRIVATE)
				.getBoolean("type_" + type, false);
	}

	/**
	 * 待下载的资源类型，0 表示没有
	 */
	public static int getDownloadResType() {
		for (Map.Entry<Integer, Integer> e : downloadResult.entrySet()) {
			// The unboxed value is compared, so a type mapped to 0 is pending and a type mapped to
			// 2 is skipped.
			if (e.getValue() == 0) {
				return e.getKey();
			}
		}
		// 0 also means "nothing pending", so a resource type of 0 could not be told apart from a
		// map with no pending entries.
		return 0;
	}

	/**
	 * 创建桌面快捷方式（只创建一次）
	 */
	public static void createShortCut(Context context, int iconRes, int nameRes) {
		SharedPreferences sp = context.getSharedPreferences("shortcut", Context.MODE_PRIVATE);
		// The flag is written only after the broadcast is sent, so it records that the request
		// went out, not that the launcher actually added the icon.
		if (sp.getBoolean("created", false)) {
			return;
		}
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(nameRes));
		// With false, the launcher is asked not to add a second icon with the same name.
		shortcut.putExtra("duplicate", false);
		Intent launch = new Intent(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		// The shortcut names the Game activity explicitly by class, inside this package.
		launch.setClassName(context, Game.class.getName());
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(context, iconRes));
		context.sendBroadcast(shortcut);
		// commit() writes synchronously, so the very next call already sees "created" and returns
		// early.
		sp.edit().putBoolean("created", true).commit();
	}
}
