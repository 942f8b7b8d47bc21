package com.lanveria;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanveria.application.Game;
import com.lanveria.boyaaad.network.request.RequestConfig;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import engine.LuaEngine;
import stub.adserver.AdServer;

/**
 * Starts the game as the program does (LanveriaApp from the manifest, the ad server stand-in,
 * Game launched) and plays Lua's side: store a parameter, call LuaEvent, read what reached Lua.
 */
public class LuaRun {
	public final AdServer ads;
	public final ActivityController<Game> controller;
	public final Game game;

	private LuaRun(AdServer ads, ActivityController<Game> controller) {
		this.ads = ads;
		this.controller = controller;
		this.game = controller.get();
	}

	public static LuaRun start() throws Exception {
		LuaEngine.reset();
		AdServer ads = AdServer.start();
		RequestConfig.SERVER_BASE = ads.baseUrl();
		LuaRun run = new LuaRun(ads, Robolectric.buildActivity(Game.class).setup());
		run.settle();
		return run;
	}

	/** Stores what Lua hands over for the LuaEvent method `name`. */
	public void lua(String name, String json) {
		LuaEngine.luaStore(name, "parm", json);
	}

	/** The JSON of each luaCallEvent(name, json) that reached Lua so far, in order. */
	public List<String> answers(String name) {
		List<String> answers = new ArrayList<String>();
		for (LuaEngine.Call call : LuaEngine.calls()) {
			if ("event_call".equals(call.function) && name.equals(call.values.get("LuaEventCall.name"))) {
				answers.add(String.valueOf(call.values.get(name + ".result")));
			}
		}
		return answers;
	}

	/** Waits (at most 5 s) for the first answer under `name`, settling in between. */
	public String await(String name) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			settle();
			List<String> answers = answers(name);
			if (!answers.isEmpty()) {
				return answers.get(0);
			}
			Thread.sleep(50);
		}
		return null;
	}

	/** Runs the main looper and the Lua thread until neither has anything left to do. */
	public void settle() {
		for (int i = 0; i < 20; i++) {
			int before = LuaEngine.calls().size();
			shadowOf(Looper.getMainLooper()).idle();
			LuaEngine.awaitIdle();
			if (LuaEngine.calls().size() == before && shadowOf(Looper.getMainLooper()).isIdle()) {
				return;
			}
		}
	}

	public void stop() {
		ads.stop();
	}
}
