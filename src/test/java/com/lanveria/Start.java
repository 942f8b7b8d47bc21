package com.lanveria;

import static com.lanveria.LuaRun.log;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanveria.application.Game;
import com.lanveria.application.NetSwitchReceiver;
import com.lanveria.entity.update.UpdateReceiver;
import com.lanveria.made.AppActivity;
import com.lanveria.made.LuaEvent;
import com.lanveria.made.handler.PlatformHandler;
import com.lanveria.muti.impl.BasePlugin;
import com.lanveria.plugin.PluginManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import engine.LuaEngine;

/**
 * The program's start in its host: `mvn -B test -Dtest=Start`. The ad server stand-in comes up
 * on 127.0.0.1, LanveriaApp is created from the manifest, Game is launched, Lua's first calls are
 * played, and every call between Java and Lua is printed. It checks what the start sets up.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Game.versionName = "";
		com.umeng.common.Log.LOG = false;
		LuaRun run = LuaRun.start();

		// LanveriaApp read the plugin config and kept the plugins that fit the SIM (none: Qihoo only)
		PluginManager plugins = PluginManager.getInstance();
		assertEquals(4, plugins.getPluginConfigMap().size());
		assertEquals(1, plugins.getPluginList().size());
		assertEquals("QihooPlugin", plugins.getPluginList().get(1).getClass().getSimpleName());
		assertTrue(log(BasePlugin.TAG).contains("plugin1 - onCreate"));
		assertTrue(log("MessageManager").get(0).startsWith("initialize"));
		assertTrue(com.umeng.common.Log.LOG);
		assertTrue(log("MobclickAgent").contains("onResume: Game"));
		assertTrue(LuaRun.registered(NetSwitchReceiver.class) && LuaRun.registered(UpdateReceiver.class));
		assertTrue(AppActivity.getHandler() instanceof PlatformHandler);
		// OnBeforeLuaLoad, then Lua loaded once
		assertEquals("3.0.0", Game.versionName);
		assertTrue(new File(run.game.getImagePath()).isDirectory());
		assertEquals("event_load", LuaEngine.calls().get(0).function);

		LuaEvent.GetInitValue();
		LuaEvent.Version_sync();
		LuaEvent.GetNetWorkType();
		LuaEvent.GetPhoneModel();
		run.lua("LoadSoundRes", "{\"bgMusic\":[],\"soundRes\":[]}");
		LuaEvent.LoadSoundRes();
		run.lua("IniSdk", "{\"iHuTuiFloatAds\":1,\"iHuTuiExitAds\":1}");
		LuaEvent.IniSdk();
		LuaEvent.CloseStartScreen();
		assertNotNull(run.await("GetInitValue"));
		assertNotNull(run.await("LoadSoundRes"));
		LuaRun.waitFor(() -> !run.ads.received("app/get").isEmpty());
		int loads = 0;
		for (LuaEngine.Call call : LuaEngine.calls()) {
			loads += call.function.equals("event_load") ? 1 : 0;
		}
		assertEquals(1, loads);
		System.out.println("calls into Lua: " + LuaEngine.calls().size());
		System.out.println("ad server received: " + run.ads.received().size() + " requests, "
				+ run.ads.received("app/get").size() + " app/get");
		assertEquals(1, run.ads.received("app/get").size());
		run.stop();
	}
}
