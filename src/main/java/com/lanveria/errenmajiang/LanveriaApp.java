/*
 * On app start, stores the SIM card type in the PluginManager singleton, then passes this
 * Application to it for plugin setup.
 */
package com.lanveria.errenmajiang;

import android.app.Application;

import com.lanveria.made.APNUtil;
import com.lanveria.plugin.PluginManager;

public class LanveriaApp  extends Application{
	@Override
	public void onCreate() {
		PluginManager.getInstance().setCurSimType(APNUtil.getSimCardType(this));
		PluginManager.getInstance().onApplicationCreate(this);
	}

}
