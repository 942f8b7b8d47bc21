/*
 * Reads the parameters Lua stored under CommonEvent and reports one custom event to the analytics
 * agent, choosing the overload from the type of param.
 */
package com.lanveria.common;

import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.AppActivity;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 统计自定义事件：Lua 存的参数 {eventKey, param?}，param 为字符串时作为标签上报，
 * 为对象时作为事件属性上报
 */
public class CommonEvent {

	public static void event() {
		String data = HandMachine.getHandMachine().getParm("CommonEvent");
		try {
			JSONObject json = new JSONObject(data);
			String eventKey = json.getString("eventKey");
			Object param = json.opt("param");
			if (param instanceof JSONObject) {
				JSONObject attrs = (JSONObject) param;
				HashMap<String, String> map = new HashMap<String, String>();
				Iterator<String> keys = attrs.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					// getString turns each value into its text, so a number in the attributes is
					// sent as a string.
					map.put(key, attrs.getString(key));
				}
				MobclickAgent.onEvent(AppActivity.mActivity, eventKey, map);
			} else if (param != null) {
				MobclickAgent.onEvent(AppActivity.mActivity, eventKey, param.toString());
			} else {
				MobclickAgent.onEvent(AppActivity.mActivity, eventKey);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
