/*
 * Receives push SDK broadcasts and branches on the integer "action" extra; broadcasts with no
 * extras are dropped. The payload, receipt and cell-binding actions are only logged. The client-id
 * action stores the id in ConstantValue.iGeTuiId. Only when the Lua VM is flagged ready does it
 * also send the id to Lua, as a JSON object with a clientId key.
 */
package com.lanveria.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.AppActivity;

import java.util.TreeMap;

public class GexinSdkMsgReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			return;
		}
		switch (bundle.getInt("action")) {
		case 10001:
			// 获取透传数据
			byte[] payload = bundle.getByteArray("payload");

			if (payload != null) {
				// The bytes are decoded with the platform default charset.
				String data = new String(payload);
				Log.d("GexinSdkDemo", "Got Payload:" + data);
			}
			break;

		case 10002:
			// 获取ClientID(CID)
			String cid = bundle.getString("clientid");
			Log.d("GexinSdkDemo", "Got ClientId:" + cid);
			ConstantValue.iGeTuiId = cid;
			TreeMap<String, Object> dataMap = new TreeMap<String, Object>();
			dataMap.put("clientId", cid);

			JsonUtil JsonData = new JsonUtil(dataMap);
			final String clientIdReslut = JsonData.toString();

			// If Lua is not ready the event is skipped, and the id stored in ConstantValue is the
			// only record of it.
			if (ConstantValue.isLuaVMready) {
				AppActivity.mActivity.runOnLuaThread(new Runnable() {
					@Override
					public void run() {
						HandMachine.getHandMachine().luaCallEvent(
								"GetGeTuiId", clientIdReslut);
					}
				});
			}

			break;

		case 10006:
			// 第三方回执
			String appid = bundle.getString("appid");
			String taskid = bundle.getString("taskid");
			String actionid = bundle.getString("actionid");
			String result = bundle.getString("result");
			long timestamp = bundle.getLong("timestamp");

			Log.d("GexinSdkDemo", "appid:" + appid);
			Log.d("GexinSdkDemo", "taskid:" + taskid);
			Log.d("GexinSdkDemo", "actionid:" + actionid);
			Log.d("GexinSdkDemo", "result:" + result);
			Log.d("GexinSdkDemo", "timestamp:" + timestamp);
			break;

		case 10004:
			String cell = bundle.getString("cell");
			Log.d("GexinSdkDemo", "BIND_CELL_STATUS:" + cell);
			break;

		default:
			break;
		}
	}

}
