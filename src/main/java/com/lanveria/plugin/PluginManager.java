/*
 * Singleton that routes string-typed messages with a JSON parameter to the plugin selected by
 * pluginId. Login and logout go through getLoginPlugin, pay through getPayPlugin, and exit and
 * sprite calls through getPlatformPlugin, all inherited from BaseManager. If parsing throws
 * JSONException or the dispatch throws NullPointerException, pay and login requests still receive
 * a failure Result, while the other types get no reply.
 */
package com.lanveria.plugin;

import com.lanveria.muti.impl.BaseManager;
import com.lanveria.muti.inteface.IResultListener;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginManager extends BaseManager {
	private static PluginManager instance = new PluginManager();
	private PluginManager(){}
	
	@Override
	public void onHandMessage(String messageType, String param, IResultListener iResultListenerIn) {
		JSONObject json; 
		// Declared before the try so the failure Results can report it. It stays 1 if param is not
		// valid JSON and becomes -1 when pluginId is absent.
		int pluginId = 1;
		try {
			json = new JSONObject(param);
			pluginId = json.optInt("pluginId", -1);
			System.out.println("请求的方法 = " + messageType + ", pluginId = " + pluginId);
			if("MutiLogin".equals(messageType)) {
				getLoginPlugin(pluginId).login(json, iResultListenerIn);
			}else if("MutiLogout".equals(messageType)){
				getLoginPlugin(pluginId).logout(json, iResultListenerIn);
			}else if("MutiPay".equals(messageType)) {
				getPayPlugin(pluginId).pay(json, iResultListenerIn);
			} else if("MutiExit".equals(messageType)) {
				getPlatformPlugin(pluginId).onExitGame();
			} else if("MutiShowSprite".equals(messageType)) {
				getPlatformPlugin(pluginId).showSprite();
			} else if("MutiHideSprite".equals(messageType)) {
				getPlatformPlugin(pluginId).hideSprite();
			}
			// Returning here skips the failure replies, and unknown message types also end here
			// without any reply.
			return;
		} catch (NullPointerException e) {
			e.printStackTrace();
			System.out.println("插件未找到");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if("MutiPay".equals(messageType)) {
			iResultListenerIn.onResult(new IResultListener.Result(messageType, pluginId, false, "数据异常，请您手动选择支付方式"));
		} else if("MutiLogin".equals(messageType)) {
			iResultListenerIn.onResult(new IResultListener.Result(messageType, pluginId, false, "登录异常"));
		}
	}
	
	public static PluginManager getInstance(){
		return instance;
	}

}
