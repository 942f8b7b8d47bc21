/*
 * Reports network changes to the game's Lua side. On each broadcast it reads the Wi-Fi and mobile
 * states from ConnectivityManager, builds a status map, turns it into JSON and raises the
 * NetSwitch event on the Lua thread. The status is 1 when either network is connected, otherwise 2
 * when either is connecting, otherwise 0. The last network type name is kept in a static field
 * between broadcasts.
 */
package com.lanveria.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.AppActivity;

import java.util.TreeMap;

public class NetSwitchReceiver extends BroadcastReceiver {
    private static int DISCONNECT = 0; 
    private static int CONNENTED = 1;
    private static int CONNECTING = 2;
    /**
     * Last active network type name, kept across broadcasts and sent again when neither network
     * info can be read.
     */
    private static String netType = "unkown";
	@Override
	public void onReceive(Context context, Intent intent) {
		 ConnectivityManager connManager = 
		 (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE); 
		 //ConnectivityManager接口，主要用于Android手机上查询网络状态与网络连接的相关信息。
		 NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		 NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		 
		 // If both lookups return null, the status sent is DISCONNECT together with the last
		 // known type. A device without one of the two radios is judged by the other.
		 if (mWifi == null && mMobile == null) { //无法获取网络信息
			 TreeMap<String,Object> map = new TreeMap<String,Object>();
			 map.put("status", DISCONNECT);
			 map.put("netName", netType);
			 JsonUtil json = new JsonUtil(map);
			 final String jsonStr = json.toString();
			 AppActivity.mActivity.runOnLuaThread(new Runnable()
			 {

			 	@Override
			 	public void run()
			 	{
			 		HandMachine.getHandMachine().luaCallEvent("NetSwitch", jsonStr);
			 	}
			 	
			 });
		 } else {
			 // A missing radio counts as UNKNOWN, which matches none of the checks below.
			 State mobileState = mMobile == null ? State.UNKNOWN : mMobile.getState();//获取手机的连接状态 
			 State wifiState = mWifi == null ? State.UNKNOWN : mWifi.getState();//获取wifi的连接状态 
			 TreeMap<String,Object> map = new TreeMap<String,Object>();
			 String netName = "";
			 // Connected takes priority over connecting: Wi-Fi CONNECTING with mobile CONNECTED
			 // gives status 1.
			 if (mobileState == State.CONNECTED || wifiState == State.CONNECTED) { //已经和其中一种网络连接起来
				 NetworkInfo info = connManager.getActiveNetworkInfo();
				 map.put("status", CONNENTED);
				 // When there is no active network info, status 1 is sent without netName and the
				 // stored type stays unchanged.
				 if(info != null){
					 netType = info.getTypeName(); //返回网络类型名称
					 map.put("netName", netType);
				 }
			 } else if (mobileState == State.CONNECTING || wifiState == State.CONNECTING) { //其中一种网络连接中
				 // Connecting and disconnected reports carry no netName.
				 map.put("status", CONNECTING);
			 } else {
				 map.put("status", DISCONNECT);
			 }
			 if(map.get("netName") != null)
			 netName = map.get("netName").toString();
			 JsonUtil json = new JsonUtil(map);
			 final String jsonStr = json.toString();
			 AppActivity.mActivity.runOnLuaThread(new Runnable()
			 {

				 @Override
				 public void run() {
			 		HandMachine.getHandMachine().luaCallEvent("NetSwitch", jsonStr);
			 	}
			 	
			 });
			 
		 }
	}

}
