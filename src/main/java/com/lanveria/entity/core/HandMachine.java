/*
 * Dispatches numeric request codes from the game to handlers that read Lua's parameters, act, and
 * answer. Each reply goes through answer or answerJson, which post to the Lua thread. There,
 * luaCallEvent writes the name and the result into the shared dictionaries before calling
 * event_call. A JSONException in any case is logged, and no answer is sent.
 */
package com.lanveria.entity.core;

import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;

import com.lanveria.application.ConstantValue;
import com.lanveria.application.Game;
import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.page.PassportLoginwindow;
import com.lanveria.made.APNUtil;
import com.lanveria.made.AppActivity;
import com.lanveria.made.AppHandler;
import com.lanveria.made.AppHelper;
import com.lanveria.plugin.PluginManager;

import java.io.File;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Java与Lua之间的桥。
 * 字典布局：Lua 调用 LuaEvent.X 前把参数(JSON)存在字典 X 的 "parm" 项；
 * Java 回答时把 JSON 写进字典 X 的 "result" 项、字典 LuaEventCall 的 "name" 项写 X，再调用 Lua 的 event_call。
 */
public class HandMachine {
	private static final String TAG = "HandMachine";
	private static HandMachine handMachine = null;

	/**
	 * Created lazily on the first call; synchronized so two threads cannot build two instances.
	 */
	public static synchronized HandMachine getHandMachine() {
		if (handMachine == null) {
			handMachine = new HandMachine();
		}
		return handMachine;
	}

	/**
	 * Lua为调用key保存的参数，没有时为null
	 */
	public String getParm(String key) {
		return AppActivity.dict_get_string(key, "parm");
	}

	/**
	 * 把json交给Lua（在Lua线程调用），json为null时交空串
	 */
	public void luaCallEvent(String name, String json) {
		// Both dictionary writes come before call_lua, so the reply is in place when event_call
		// runs.
		AppActivity.dict_set_string("LuaEventCall", "name", name);
		AppActivity.dict_set_string(name, "result", json == null ? "" : json);
		AppActivity.call_lua("event_call");
	}

	public void handle(int code, Object data) {
		try {
			switch (code) {
			case 160: // 游客中文登陆
				// Codes 160 and 170 send the same guest data under different event names.
				answer("GuestZhLogin", guestInfo());
				break;
			case 170: // 游客注册305登陆
				answer("GuestZwLogin", guestInfo());
				break;
			case 830: // 获取初始化参数
				// Stores the platform id as a side effect before building the reply.
				ConstantValue.platform = PluginManager.getInstance().getPlatformId();
				TreeMap<String, Object> init = new TreeMap<String, Object>();
				init.put("versionName", Game.versionName);
				init.put("versionCode", Game.versionCode);
				init.put("imei", ConstantValue.imei);
				init.put("appid", ConstantValue.appid);
				init.put("platform", ConstantValue.platform);
				init.put("netWorkType", APNUtil.checkNetWork(AppActivity.mActivity));
				init.put("clientId", ConstantValue.iGeTuiId);
				init.put("imagePath", AppActivity.mActivity.getImagePath());
				answer("GetInitValue", init);
				break;
			case 612: // 截取字符串（按字符，不截断汉字）
				JSONObject sub = parmJson("subString");
				String str = sub.getString("str");
				int count = str.codePointCount(0, str.length());
				// Example: str "ab汉c" has 4 characters, and start 1 with len 2 gives end 3 and the
				// result "b汉". A missing len runs to the end, and negative values are clamped to
				// 0.
				int start = Math.min(Math.max(sub.optInt("start", 0), 0), count);
				int end = Math.min(start + Math.max(sub.optInt("len", count), 0), count);
				TreeMap<String, Object> subMap = new TreeMap<String, Object>();
				// Code point offsets are turned into char indexes, so a surrogate pair is never
				// split.
				subMap.put("str", str.substring(str.offsetByCodePoints(0, start), str.offsetByCodePoints(0, end)));
				answer("subString", subMap);
				break;
			case 831: // 个推id
				TreeMap<String, Object> cid = new TreeMap<String, Object>();
				cid.put("clientId", ConstantValue.iGeTuiId);
				answer("GetGeTuiId", cid);
				break;
			case 510: // 版本号
				TreeMap<String, Object> version = new TreeMap<String, Object>();
				version.put("versionName", Game.versionName);
				version.put("versionCode", Game.versionCode);
				answer("Version_sync", version);
				break;
			case 610: // 背景音乐 {status 0关 1开, volume}
				JSONObject music = parmJson("setBgMusic");
				int musicOn = music.getInt("status");
				// Any status other than 1 pauses the music; the volume defaults to 1.0.
				if (musicOn == 1) {
					AppHelper.setBackgroundMusicVolume((float) music.optDouble("volume", 1.0));
					AppHelper.resumeBackgroundMusic();
				} else {
					AppHelper.pauseBackgroundMusic();
				}
				answer("setBgMusic", status(musicOn));
				break;
			case 611: // 音效 {status 0关 1开, volume}；关掉后不再预加载声音
				JSONObject sound = parmJson("setBgSound");
				int soundOn = sound.getInt("status");
				if (soundOn == 1) {
					AppHelper.setEffectsVolume((float) sound.optDouble("volume", 1.0));
				} else {
					AppHelper.stopAllEffects();
					AppHelper.setEffectsVolume(0);
				}
				// isSoundCanUse becomes 1 only for status 1; every other value gives 0.
				ConstantValue.isSoundCanUse = soundOn == 1 ? 1 : 0;
				answer("setBgSound", status(soundOn));
				break;
			case 832: // 判断图片是否存在 {imageName}
				String imageName = parmJson("ImageIsExist").getString("imageName");
				TreeMap<String, Object> image = new TreeMap<String, Object>();
				image.put("imageName", imageName);
				// Looks for the name inside the directory from getImagePath and replies 1 or 0.
				image.put("isExist", new File(AppActivity.mActivity.getImagePath(), imageName).exists() ? 1 : 0);
				answer("ImageIsExist", image);
				break;
			case 820: // Encode {str} -> md5
				String plain = parmJson("encodeStr").getString("str");
				TreeMap<String, Object> encoded = new TreeMap<String, Object>();
				encoded.put("encodeStr", PassportLoginwindow.md5(plain));
				answer("encodeStr", encoded);
				break;
			case AppHandler.HANDLER_UPDATE_VERSION: // 大版本升级：记下Lua给的 update_control
				if (data != null) {
					// data is parsed from its text; without update_control, the current value is
					// kept.
					ConstantValue.update_control = new JSONObject(data.toString()).optInt("update_control",
							ConstantValue.update_control);
				}
				break;
			case KeyEvent.KEYCODE_BACK:
				// A null map reaches Lua as an empty result string.
				answer("KeyBack", null);
				break;
			case KeyEvent.KEYCODE_MENU:
				answer("KeyMenu", null);
				break;
			default:
				Log.d(TAG, "unhandled code " + code);
				break;
			}
		} catch (JSONException e) {
			// The case stops at the failing call, so Lua gets no reply for this request.
			Log.e(TAG, "code " + code + ": bad parameter", e);
		}
	}

	private JSONObject parmJson(String key) throws JSONException {
		String parm = getParm(key);
		// A missing parameter is parsed as an empty string, which is not valid JSON, so the case
		// ends in the JSONException handler.
		return new JSONObject(parm == null ? "" : parm);
	}

	private TreeMap<String, Object> guestInfo() {
		TreeMap<String, Object> guest = new TreeMap<String, Object>();
		// Combines the IMEI and the device model, so the id stays the same on one device as long
		// as both do.
		guest.put("guestId", PassportLoginwindow.md5(ConstantValue.imei + Build.MODEL));
		guest.put("imei", ConstantValue.imei);
		guest.put("phoneModel", Build.MODEL);
		return guest;
	}

	private static TreeMap<String, Object> status(int status) {
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("status", status);
		return map;
	}

	/**
	 * 把map转成JSON（null时交空串），在Lua线程交给Lua的name事件
	 */
	public void answer(String name, TreeMap<String, Object> map) {
		answerJson(name, map == null ? null : new JsonUtil(map).toString());
	}

	/**
	 * 在Lua线程把json交给Lua的name事件
	 */
	public void answerJson(final String name, final String json) {
		// Replies are always posted to the Lua thread, whatever thread handle runs on.
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				luaCallEvent(name, json);
			}
		});
	}
}
