/*
 * Eagerly created singleton whose exit call sends an exit message to the plugin manager, addressed
 * to the base platform plugin.
 */
package com.lanveria.controller;

import com.lanveria.muti.constant.MethodType;
import com.lanveria.platformManager.PlatformManager;
import com.lanveria.plugin.PluginManager;

public class PlatformController {
	private static PlatformController instance = new PlatformController();

	private PlatformController() {
	}

	public static PlatformController getIntance() {
		return instance;
	}

	/**
	 * 退出游戏：由基础平台(config 的 currPlatform)的插件退出
	 */
	public void exit() {
		PluginManager manager = PluginManager.getInstance();
		// The id is put in without quotes, e.g. {"pluginId":3}.
		manager.onHandMessage(MethodType.MUTI_EXIT, "{\"pluginId\":" + manager.getPlatformId() + "}",
				PlatformManager.getIntance().getResultListener());
	}
}
