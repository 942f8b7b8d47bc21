/*
 * Keeps at most one live popup per id in a lazily created singleton map. showPopupWindow closes
 * whatever is held under the id, builds the popup class chosen by the id, registers it and shows
 * it. closePopupWindow takes the entry out of the map before calling close.
 */
package com.lanveria.entity.page;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * 按 id 管理弹出窗口：
 * 2 设置页面，3 隐私政策（HelpPopupServicewindow），4 小活动页面（MiniHuodongPopupwindow），
 * 5 通行证登录（PassportLoginwindow），6 分享（SharePopuWindow）；
 * 其他 id 是 Lua 通过 ShowRoomFanHelp 传来的房间番型帮助（FanXingPopuWindow）。
 */
public class PopupwindowManager {
	/** 番型帮助默认打开第一个按钮（88番）的页面 */
	private static final String FAN_HELP_URL = "file:///android_asset/help/fanHelp88.html";
	/**
	 * Created on the first getPopupwindowManager call and kept for the life of the process.
	 */
	private static PopupwindowManager popupwindowManager = null;
	private Map<Integer, PopupWindowBase> popups = new HashMap<Integer, PopupWindowBase>();

	public static PopupwindowManager getPopupwindowManager() {
		if (popupwindowManager == null) {
			popupwindowManager = new PopupwindowManager();
		}
		return popupwindowManager;
	}

	/** 窗口 close 时用 remove(id) 把自己移除 */
	public Map<Integer, PopupWindowBase> getPopups() {
		return popups;
	}

	public void showPopupWindow(Activity activity, int id, String url,
			HashMap<String, String> params) {
		// 同一 id 的旧窗口先关闭（返回键直接收起的窗口还留在表里）
		closePopupWindow(id);
		PopupWindowBase popup;
		// Ids 2 to 6 map to fixed popup classes. Any other id opens the fan help page, and a null
		// url falls back to FAN_HELP_URL.
		switch (id) {
		case 2:
			popup = new HelpPopupServicewindow(activity, "设置", url, id, params);
			break;
		case 3:
			popup = new HelpPopupServicewindow(activity, "隐私政策", url, id, params);
			break;
		case 4:
			popup = new MiniHuodongPopupwindow(activity, url, id, params);
			break;
		case 5:
			popup = new PassportLoginwindow(activity, id);
			break;
		case 6:
			popup = new SharePopuWindow(activity, id, url);
			break;
		default:
			popup = new FanXingPopuWindow(activity, url != null ? url : FAN_HELP_URL, id);
			break;
		}
		// The entry is stored before show, so closePopupWindow(id) can find the popup as soon as
		// it is on screen.
		popups.put(Integer.valueOf(id), popup);
		popup.show();
	}

	public void closePopupWindow(int id) {
		// 只取出这一个窗口再关闭：close() 会从 popups 中移除自己
		PopupWindowBase popup = popups.remove(Integer.valueOf(id));
		// An id with no entry is a no-op, so closing twice or closing an unopened id is harmless.
		if (popup != null) {
			popup.close();
		}
	}
}
