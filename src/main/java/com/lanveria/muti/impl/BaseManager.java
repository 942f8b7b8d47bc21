/*
 * Loads plugin classes listed in a raw "config" properties resource and forwards host callbacks to
 * them. onApplicationCreate reads the platform id and parses every "allplugins" entry into three
 * tables keyed by plugin id (class name suffix, login id, pay id). It then calls loadPlugin for
 * each id in "plugins", which builds the class by reflection and keeps it in pluginList only when
 * its sim type is 0 or equals curSimType. Every lifecycle, sprite, share and intent method then
 * walks pluginList by index, which a SparseArray keeps in ascending plugin-id order. sendSdkCall
 * calls back into the host through a static method it finds by reflection.
 */
package com.lanveria.muti.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;

import com.lanveria.muti.constant.PluginUtil;
import com.lanveria.muti.inteface.IManager;
import com.lanveria.muti.inteface.IResultListener;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseManager implements IManager {
	private static final int YDJD_PLUGIN_ID = 3;// 移动基地的插件id
	public static final String TAG = BasePlugin.class.getName();

	private ClassLoader pluginLoader;
	private Activity mActivity;
	private Context appContext = null;
	/**
	 * Fully qualified name of the class whose static method sendSdkCall invokes;
	 * setSdkCallEntrance replaces it together with sdkCallMethod.
	 */
	private String sdkCallEntrance = "com.lanveria.made.LuaEvent";
	private String sdkCallMethod = "OnSdkCall";

	/**
	 * The three tables are filled together from "allplugins" and keyed by plugin id, so loadPlugin
	 * can look up the name, login id and pay id for the same id.
	 */
	private SparseArray<String> pluginConfigMap = new SparseArray<String>();
	private SparseArray<Integer> pluginLoginMap = new SparseArray<Integer>();
	private SparseArray<Integer> pluginPayMap = new SparseArray<Integer>();
	/**
	 * Holds only plugins that passed sim-type filtering, keyed by plugin id; getPluginByIndex
	 * takes a position in this array, not an id.
	 */
	private SparseArray<BasePlugin> pluginList = new SparseArray<BasePlugin>();

	private int platformId = 1;
	/**
	 * Read only inside loadPlugin, so a later change does not add or remove plugins that are
	 * already loaded.
	 */
	private int curSimType = 0;

	/**
	 * Every id and platform number in the config is parsed as decimal.
	 */
	private static int PLUGIN_RADIX = 10;

	public BaseManager() {
		mActivity = null;
	}

	/**
	 * 设置与lua通信的入口类的类名和方法名
	 * 
	 * @param mainActivityName
	 * @param methodName
	 */
	public void setSdkCallEntrance(String mainActivityName, String methodName) {
		sdkCallEntrance = mainActivityName;
		sdkCallMethod = methodName;
	}

	private String[] pluginIds;

	public void onApplicationCreate(Application app) {
		// loadPlugin loads classes through this loader, so it works only after this line has run.
		pluginLoader = app.getClassLoader();
		appContext = app.getApplicationContext();
		try {
			Properties prop = PluginUtil.getRawPropByName(appContext,
					"config");
			// A missing "currPlatform" key falls back to platform 1.
			platformId = Integer.parseInt(prop.getProperty("currPlatform", "1"), PLUGIN_RADIX);
			String packageName = prop.getProperty("package");
			// Each entry has the form name-id-loginId-payId, e.g. " Foo - 5 - 2 - 3 " gives name
			// "Foo", id 5, login id 2, pay id 3; an entry with fewer than four parts throws
			// ArrayIndexOutOfBoundsException, which is not caught here.
			String[] allPlugins = prop.getProperty("allplugins").split(",");
			pluginIds = prop.getProperty("plugins").split(",");
			for (int i = 0; i < allPlugins.length; i++) {
				String[] arr = allPlugins[i].trim().split("-");
				String pluginName = arr[0].trim();
				int pluginId = Integer.parseInt(arr[1].trim(), PLUGIN_RADIX);
				int pluginLoginId = Integer.parseInt(arr[2].trim(),
						PLUGIN_RADIX);
				int pluginPayId = Integer.parseInt(arr[3].trim(), PLUGIN_RADIX);
				Log.e(TAG, "支持的插件:" + pluginId + "-" + pluginName
						+ "登录id:" + pluginLoginId + "支付id:" + pluginPayId);
				// append with an id already present replaces the earlier entry, so the last
				// duplicate in "allplugins" wins.
				pluginConfigMap.append(pluginId, pluginName);
				pluginLoginMap.append(pluginId, pluginLoginId);
				pluginPayMap.append(pluginId, pluginPayId);
			}
			for (int i = 0; i < pluginIds.length; i++) {
				int pluginId = Integer.parseInt(pluginIds[i].trim(),
						PLUGIN_RADIX);
				// The prefix and name are joined with no separator, e.g. "a.b." plus "Foo" gives
				// "a.b.Foo". An id missing from "allplugins" yields a name ending in "null", and
				// loadPlugin then throws.
				String pluginName = packageName.trim()
						+ pluginConfigMap.get(pluginId);
				loadPlugin(pluginId, pluginName);
			}
			Log.d(TAG, "总共的插件数为" + pluginList.size());
			System.out.println("基础平台为" + platformId);
		} catch (Resources.NotFoundException e) {
			Log.e(TAG, "config.properties配置文件不存在!!，请检查!!");
			throw new RuntimeException(e);
		} catch (IOException e) {
			Log.e(TAG, "加载插件异常，请检查！！");
			throw new RuntimeException(e);
		}

		// Plugins receive onApplicationCreate only after all have loaded, in ascending plugin-id
		// order.
		for (int i = 0; i < pluginList.size(); i++) {
			getPluginByIndex(i).onApplicationCreate(app);
		}
	}

	public int getPlatformId() {
		return platformId;
	}

	public BasePlugin loadPlugin(int pluginId, String pluginName) {
		BasePlugin pluginIns = null;
		Log.e(TAG, "开始添加插件" + pluginId + "-" + pluginName);
		if (pluginName != null) {
			try {
				// A case-insensitive match on the class name decides whether a native library is
				// loaded before the class.
				if (pluginName.toLowerCase().contains("ydjd")) {
					System.out.println("装载移动基地so库");
					System.loadLibrary("megjb");
				}
				System.out.println("plugin id = " + pluginId);
				// Unboxing throws if the id has no login or pay entry; the catch below rethrows
				// it.
				int loginId = pluginLoginMap.get(pluginId);
				int payId = pluginPayMap.get(pluginId);
				Class<?> pluginClass = pluginLoader.loadClass(pluginName);
				Class[] paramTyps = new Class[] { BaseManager.class, int.class,
						int.class, int.class };
				// Each plugin class must declare a public constructor taking exactly (BaseManager,
				// int, int, int).
				Constructor<?> ctrs = pluginClass.getConstructor(paramTyps);
				Object[] params = new Object[] { this, pluginId, loginId, payId };
				pluginIns = (BasePlugin) ctrs.newInstance(params);
				if (pluginIns != null) {
					// 只有匹配当前手机的插件才添加到插件列表中
					if (pluginIns.getSimType() == 0
							|| pluginIns.getSimType() == getCurSimType()) {
						Log.d(TAG, "添加插件成功，卡类型为" + pluginIns.getSimType()
								+ "， 当前手机卡类型为" + getCurSimType());
						// 初始化插件 插件的节点为插件的名字的小写
						pluginIns.init(
								appContext,
								PluginUtil.getRawPropByName(
										appContext,
										pluginConfigMap.get(pluginId)
												.toLowerCase()));
						// A second plugin with the same id replaces the first in the list.
						pluginList.put(pluginId, pluginIns);
					} else
						Log.d(TAG, "插件未添加，卡类型为" + pluginIns.getSimType()
								+ "， 当前手机卡类型为" + getCurSimType());
				}
			} catch (Exception e1) {
				// Any reflection, library or init failure is wrapped and rethrown.
				Log.e(TAG, "添加插件" + pluginId + "失败");
				throw new RuntimeException(e1);
			}
		} else {
			Log.e(TAG, "未配置该插件，请在res/raw/config.properties文件中配置");

		}
		Log.e(TAG, "添加插件 id = " + pluginId + ", name = " + pluginIns);
		// Returns the instance even when sim-type filtering kept it out of pluginList; the result
		// is null only when pluginName was null.
		return pluginIns;
	}

	public boolean init(Context app) {
		return true;
	}

	// login
	@Override
	public void login(JSONObject obj, IResultListener listener)
			throws JSONException {
	}

	// logout
	@Override
	public void logout(JSONObject obj, IResultListener listener)
			throws JSONException {
	}

	@Override
	public void pay(JSONObject obj, IResultListener listener)
			throws JSONException {
	}

	@Override
	public void showSprite() {
		for (int i = 0; i < pluginList.size(); i++) {
			getPluginByIndex(i).showSprite();
		}
	}

	@Override
	public void hideSprite() {
		for (int i = 0; i < pluginList.size(); i++) {
			getPluginByIndex(i).hideSprite();
		}
	}

	@Override
	public void viewMore() {
		for (int i = 0; i < pluginList.size(); i++) {
			getPluginByIndex(i).viewMore();
		}
	}

	@Override
	public void setActivity(Activity activity) {
		mActivity = activity;
		for (int i = 0; i < pluginList.size(); i++) {
			getPluginByIndex(i).setActivity(activity);
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		for (int i = 0; i < pluginList.size(); i++) {
			getPluginByIndex(i).onCreate(bundle);
		}

	}

	@Override
	public void onResume() {
		for (int i = 0; i < pluginList.size(); i++) {
			getPluginByIndex(i).onResume();
		}
	}

	@Override
	public void onPause() {
		for (int i = 0; i < pluginList.size(); i++) {
			getPluginByIndex(i).onPause();
		}
	}

	/*
	 * 游戏退出
	 */
	@Override
	public void onExitGame() {
		for (int i = 0; i < pluginList.size(); i++) {
			getPluginByIndex(i).onExitGame();
		}
	}

	@Override
	public void onStop() {
		for (int i = 0; i < pluginList.size(); i++) {
			getPluginByIndex(i).onStop();
		}
	}

	@Override
	public void onStart() {
		for (int i = 0; i < pluginList.size(); i++) {
			getPluginByIndex(i).onStart();
		}
	}

	@Override
	public void onRestart() {
		for (int i = 0; i < pluginList.size(); i++) {
			getPluginByIndex(i).onRestart();
		}
	}

	@Override
	public void onDestroy() {
		for (int i = 0; i < pluginList.size(); i++) {
			getPluginByIndex(i).onDestroy();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first plugin in id order that returns true consumes the key, and later plugins never
		// see it.
		for (int i = 0; i < pluginList.size(); i++) {
			if (getPluginByIndex(i).onKeyDown(keyCode, event)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		for (int i = 0; i < pluginList.size(); i++) {
			getPluginByIndex(i).onConfigurationChanged(newConfig);
		}
	}

	@Override
	public void attachBaseContext(Context base) {
		for (int i = 0; i < pluginList.size(); i++) {
			getPluginByIndex(i).attachBaseContext(base);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (int i = 0; i < pluginList.size(); i++) {
			getPluginByIndex(i).onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean isWxInstalled() {
		// True as soon as any loaded plugin reports true.
		for (int i = 0; i < pluginList.size(); i++) {
			if (getPluginByIndex(i).isWxInstalled()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void handleIntent(Intent intent, Object handler) {
		for (int i = 0; i < pluginList.size(); i++) {
			getPluginByIndex(i).handleIntent(intent, handler);
		}
	}

	@Override
	public void onWechatResp(Object resp) {
		for (int i = 0; i < pluginList.size(); i++) {
			getPluginByIndex(i).onWechatResp(resp);
		}

	}

	@Override
	public void startShare(int type, Object msg) {
		for (int i = 0; i < pluginList.size(); i++) {
			getPluginByIndex(i).startShare(type, msg);
		}
	}

	public SparseArray<BasePlugin> getPluginList() {
		return pluginList;
	}

	public BasePlugin getPluginByIndex(int index) {
		return pluginList.valueAt(index);
	}

	/**
	 * Linear scan in ascending plugin-id order: returns the first plugin whose pay id matches, or
	 * null if none does.
	 */
	public BasePlugin getPayPlugin(int payId) {
		for (int i = 0; i < pluginList.size(); i++) {
			if (getPluginByIndex(i).getPayId() == payId) {
				return getPluginByIndex(i);
			}
		}
		return null;
	}

	public BasePlugin getLoginPlugin(int loginId) {
		for (int i = 0; i < pluginList.size(); i++) {
			if (getPluginByIndex(i).getLoginId() == loginId) {
				return getPluginByIndex(i);
			}
		}
		return null;
	}

	/**
	 * A plugin's getPlatformId returns its plugin id, so this scan is a lookup by plugin id.
	 */
	public BasePlugin getPlatformPlugin(int platformId) {
		for (int i = 0; i < pluginList.size(); i++) {
			if (getPluginByIndex(i).getPlatformId() == platformId) {
				return getPluginByIndex(i);
			}
		}
		return null;
	}

	public SparseArray<String> getPluginConfigMap() {
		return pluginConfigMap;
	}

	public SparseArray<Integer> getPluginLoginMap() {
		return pluginLoginMap;
	}

	public SparseArray<Integer> getPluginPayMap() {
		return pluginPayMap;
	}

	/**
	 * 与lua通信的接口
	 * 
	 * @param key
	 * @param obj
	 */
	public void sendSdkCall(String key, JSONObject obj) {
		// The method is looked up again on every call and must be public, static and take two
		// Strings. A null obj is sent as an empty string, and reflection failures are only
		// printed, so a failed call returns normally.
		Class<?> luaEvent;
		try {
			luaEvent = Class.forName(sdkCallEntrance);
			Method method = luaEvent.getMethod(sdkCallMethod, new Class[] {
					String.class, String.class });
			method.invoke(null, key, obj == null ? "" : obj.toString());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	public int getCurSimType() {
		return curSimType;
	}

	/**
	 * Must be set before onApplicationCreate for it to affect which plugins loadPlugin keeps.
	 */
	public void setCurSimType(int curSimType) {
		this.curSimType = curSimType;
	}
}
