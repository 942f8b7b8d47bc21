package com.lanveria;

import static org.junit.Assert.assertNotNull;

import com.lanveria.made.LuaEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import engine.LuaEngine;

/**
 * The program's start in its host: `mvn -B -o test -Dtest=Start`. The ad server stand-in comes up
 * on 127.0.0.1, LanveriaApp is created from the manifest, Game is launched, Lua's first calls are
 * played, and every call between Java and Lua is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		LuaRun run = LuaRun.start();
		LuaEvent.GetInitValue();
		LuaEvent.Version_sync();
		LuaEvent.GetNetWorkType();
		run.lua("LoadSoundRes", "{\"bgMusic\":[],\"soundRes\":[]}");
		LuaEvent.LoadSoundRes();
		run.lua("IniSdk", "{\"iHuTuiFloatAds\":1,\"iHuTuiExitAds\":1}");
		LuaEvent.IniSdk();
		LuaEvent.CloseStartScreen();
		assertNotNull(run.await("GetInitValue"));
		run.settle();
		System.out.println("calls into Lua: " + LuaEngine.calls().size());
		System.out.println("ad server received: " + run.ads.received("app/get").size() + " app/get");
		run.stop();
	}
}
