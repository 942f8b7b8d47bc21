/*
 * Defines what a third-party SDK plugin provides to its host: Application and Activity lifecycle
 * hooks forwarded by the host, and login, logout and pay calls that take a JSON request and report
 * back through an IResultListener. The interface also carries extra hooks for a floating sprite,
 * sharing, WeChat replies, exit and intent handling. Callers get results only through the
 * listener's onResult, not from return values. The one exception is onKeyDown, which returns
 * whether the plugin took the key.
 */
package com.lanveria.muti.inteface;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An implementer has to supply every method here, including ones its SDK has no use for.
 */
public interface IPlugin {
	public void attachBaseContext(Context base);

	/**
	 * 在代码中调用 startActivityForResult() 回调
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data);

	/**
	 * 第三方sdk注册登陆
	 */
	public void login(JSONObject jsonData, IResultListener listener) throws JSONException;

	/**
	 * 第三方sdk退出
	 */
	public void logout(JSONObject jsonData, IResultListener listener) throws JSONException;

	/**
	 * 第三方sdk支付
	 */
	public void pay(JSONObject jsonData, IResultListener listener) throws JSONException;

	/**
	 * A free-form message channel: both the message kind and its payload are plain strings, and
	 * any reply goes to the given listener.
	 */
	public void onHandMessage(String what, String obj, IResultListener listener);

	public void onDestroy();

	/**
	 * 应用入口
	 * 
	 * @param app
	 */
	public void onApplicationCreate(Application app);

	/**
	 * 在onCreate方法中调用
	 * 
	 * @param savedInstanceState
	 */
	public void onCreate(Bundle savedInstanceState);

	/**
	 * 请使用此方法响应返回键
	 * 
	 * @return true 表示接管按键
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event);

	/**
	 * 在onPause方法中调用
	 */
	public void onPause();

	/**
	 * 在onRestart方法中调用
	 */
	public void onRestart();

	/**
	 * 在onResume方法中调用
	 */
	public void onResume();

	/**
	 * 在onStart方法中调用
	 */
	public void onStart();

	/**
	 * 在onStop方法中调用
	 */
	public void onStop();

	public void showSprite();

	public void hideSprite();
	
	public void viewMore();
	
	public void onConfigurationChanged(Configuration newConfig);
	
	/**
	 * 开始分享
	 */
	public void startShare(int shareType, Object param);
	
	/**
	 * 微信回调
	 */
	public void onWechatResp(Object resp);
	
	public void setActivity(Activity activity);
	
	public void onExitGame();
	
	/**
	 * 唤醒代码
	 */
	public void handleIntent(Intent intent,Object param);
	
	/**
	 * 判断是否安装微信
	 */
	public boolean isWxInstalled();
}
