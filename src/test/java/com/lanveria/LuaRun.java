package com.lanveria;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanveria.application.Game;
import com.lanveria.boyaaad.network.request.RequestConfig;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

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
		for (LuaEngine.Call call : calls("event_call")) {
			if (name.equals(call.values.get("LuaEventCall.name"))) {
				answers.add(String.valueOf(call.values.get(name + ".result")));
			}
		}
		return answers;
	}

	/** Waits for the first answer under `name`. */
	public String await(String name) {
		waitFor(() -> !answers(name).isEmpty());
		return answers(name).get(0);
	}

	/** The calls into the Lua function `function` so far, in order. */
	public static List<LuaEngine.Call> calls(String function) {
		List<LuaEngine.Call> found = new ArrayList<LuaEngine.Call>();
		for (LuaEngine.Call call : LuaEngine.calls()) {
			if (function.equals(call.function)) {
				found.add(call);
			}
		}
		return found;
	}

	/** The messages logged under `tag` in this test, in order. */
	public static List<String> log(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	/** Whether a receiver of this class is registered with the application. */
	public static boolean registered(Class<?> receiver) {
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			if (receiver.isInstance(w.broadcastReceiver)) {
				return true;
			}
		}
		return false;
	}

	/** A server on 127.0.0.1 that answers every path through `handler`, each request on its own thread. */
	public static HttpServer serve(HttpHandler handler) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", handler);
		server.start();
		return server;
	}

	/** Runs the main looper and the Lua thread until neither has anything left to do. */
	public static void settle() {
		for (int i = 0; i < 20; i++) {
			int before = LuaEngine.calls().size();
			shadowOf(Looper.getMainLooper()).idle();
			LuaEngine.awaitIdle();
			if (LuaEngine.calls().size() == before && shadowOf(Looper.getMainLooper()).isIdle()) {
				return;
			}
		}
	}

	/** Settles until `ok` holds, at most 10 s, while work on other threads comes back. */
	public static void waitFor(BooleanSupplier ok) {
		for (int i = 0; i < 500 && !ok.getAsBoolean(); i++) {
			try {
				Thread.sleep(20); // real time: Robolectric's SystemClock.sleep only moves its own clock
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			settle();
		}
		assertTrue(ok.getAsBoolean());
	}

	public void stop() {
		ads.stop();
	}
}
