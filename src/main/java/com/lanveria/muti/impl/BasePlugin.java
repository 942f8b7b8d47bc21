/*
 * Base class for plugins that BaseManager.loadPlugin builds through the (BaseManager, int, int,
 * int) constructor. It stores the plugin, login and pay ids that the manager matches in
 * getPlatformPlugin, getLoginPlugin and getPayPlugin. The default callbacks only log or do
 * nothing, except onExitGame, which reports the exit back through the manager. Subclasses must
 * implement ownPay and init, and they override the hooks they need.
 */
package com.lanveria.muti.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.lanveria.muti.inteface.IPlugin;
import com.lanveria.muti.inteface.IResultListener;

import java.util.HashMap;
import java.util.Properties;

public abstract class BasePlugin implements IPlugin{
    public static final String TAG = BasePlugin.class.getName();
    /**
     * Set when BaseManager.setActivity forwards the activity to each loaded plugin; null until
     * then.
     */
    public Activity mActivity = null;

	// 插件是否已初始化
    private boolean init = false;
    /**
     * 0 means the manager keeps this plugin whatever the current sim type; any other value must
     * equal BaseManager.getCurSimType. loadPlugin reads it right after construction, so a subclass
     * must set it in its constructor.
     */
    private int simType = 0;

    public BaseManager manager = null;

	private int pluginId;
	private int loginId;
	private int payId;

	/**
	 * Both maps stay null unless a subclass assigns them, and the getters below return these same
	 * objects.
	 */
	protected HashMap<String,String> feeIdMap = null;
	
	protected HashMap<String,String> pcodeMap = null;
	

	public BasePlugin(BaseManager mgr, int id, int loginId, int payId){
		this.pluginId = id;
		this.loginId = loginId;
		this.payId  = payId;
		manager = mgr;
	}
	
	/**
	 * Returns the plugin id, which BaseManager.getPlatformPlugin compares against.
	 */
	public int getPlatformId() {
		return pluginId;
	}

	public int getLoginId() {
		return loginId;
	}

	public int getPayId() {
		return payId;
	}
	
    public abstract boolean ownPay();

	@Override
	public void setActivity(Activity activity) {
		mActivity = activity;	
	}

	@Override
	public void onApplicationCreate(Application app) {
		
	}

	//初始化，使用插件对应配置文件中的配置
	public abstract boolean init(Context context,Properties prop);
	
	/**
	 * Only setInit changes this flag; nothing in this class sets it when init runs.
	 */
	public boolean isInit() {
		return init;
	}

	public void setInit(boolean init) {
		this.init = init;
	}

	public int getPluginId() {
		return pluginId;
	}

	/**
	 * Activity的生命周期
	 */
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "plugin" + pluginId + " - onCreate");
    }
    public void onResume() {
        Log.d(TAG, "plugin" + pluginId + " - onResume");
    }
    public void onPause() {
        Log.d(TAG, "plugin" + pluginId + " - onPause");
    }
    /**
     * Unlike the other default callbacks, this one notifies the host. Each loaded plugin that does
     * not override it sends "MutiExit" with an empty payload, so with two such plugins the host
     * gets the event twice.
     */
    public void onExitGame() {
    	//退出游戏
    	manager.sendSdkCall("MutiExit", null);
    }
    public void onStop() {
        Log.d(TAG, "plugin" + pluginId + " - onStop");
    }
    public void onRestart() {
        Log.d(TAG, "plugin" + pluginId + " - onRestart");
    }
    public void onStart() {
        Log.d(TAG, "plugin" + pluginId + " - onStart");
    }
    public void onDestroy() {
        Log.d(TAG, "plugin" + pluginId + " - onDestroy");
    }
    
    /**
     * Returning false lets BaseManager.onKeyDown offer the key to the next plugin.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	return false;
    }

    /**
     * 悬浮球的管理
     */
    public void showSprite() {
        Log.d(TAG, "plugin" + pluginId + " - showSprite");
    }
    public void hideSprite() {
        Log.d(TAG, "plugin" + pluginId + " - hideSprite");
    }
    public void viewMore() {
        Log.d(TAG, "plugin" + pluginId + " - viewMore");
    }
    /**
     * 微信分享的接口
     */
	public boolean isWxInstalled() {
		// With this default, BaseManager.isWxInstalled returns true only if some subclass
		// overrides it.
		return false;
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "plugin" + pluginId + " - onConfigurationChanged");
    }

    @Override
    public void attachBaseContext(Context base) {
        Log.d(TAG, "plugin" + pluginId + " - attachBaseContext");
    }

	public void onHandMessage(String key, String msg,IResultListener listener) {
	}

	public void handleIntent(Intent in, Object obj) {
	}

	public void startShare(int type, Object msg) {
	}

	public void onWechatResp(Object baseResp) {
	}

	public int getSimType() {
		return simType;
	}

	public void setSimType(int simType) {
		this.simType = simType;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Logs only the request and result codes; the Intent is not inspected.
		Log.d(TAG, "plugin" + pluginId + " - onActivityResult：requestCode = "+requestCode+"，resultCode = "+resultCode);
	}

    public HashMap<String, String> getPcodeMap() {
        return pcodeMap;
    }

    public HashMap<String, String> getFeeIdMap() {
        return feeIdMap;
    }
}
