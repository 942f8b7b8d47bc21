/*
 * Stand-in for the game's native engine (the Lua VM and its GL thread), which can't be had here.
 * It does what the native side does for the Java half, and no more:
 * - keeps the Lua dictionaries (dict.key -> int or string) and the engine's sys strings (storage
 *   folders, no trailing '/', named and created under the root the activity hands over in init);
 * - runs Lua-thread work on one thread, in the order it was queued;
 * - "calls into Lua": call_lua(function) and call_function(function, arg) run no script; each call
 *   is recorded as a Call (function, argument, and the dictionary values Java wrote since the
 *   previous call) and printed as "Java -> Lua ...". Every dictionary read by Java that finds a
 *   value Lua stored is printed as "Lua -> Java ...";
 * - renders a frame for a screenshot as a plain bitmap of the surface size.
 * The Lua side of a run (the start, a test) stores what Lua would with luaStore, reads the record
 * with calls(), and waits for queued Lua-thread work with awaitIdle().
 */
package engine;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class LuaEngine {

	/** One call into Lua. */
	public static class Call {
		public final String function;
		public final String arg;
		/** "dict.key" -> value, as Java wrote them before this call */
		public final Map<String, Object> values;

		Call(String function, String arg, Map<String, Object> values) {
			this.function = function;
			this.arg = arg;
			this.values = values;
		}

		@Override
		public String toString() {
			return function + (arg == null ? "" : "(" + arg + ")") + " " + values;
		}
	}

	private static final Map<String, Object> dicts = new HashMap<String, Object>();
	private static final Map<String, String> sys = new HashMap<String, String>();
	private static final Map<String, Object> pending = new LinkedHashMap<String, Object>();
	private static final List<Call> calls = new ArrayList<Call>();
	private static ExecutorService luaThread = newLuaThread();

	private static ExecutorService newLuaThread() {
		return Executors.newSingleThreadExecutor(r -> new Thread(r, "LuaThread"));
	}

	/** The activity hands over the storage root; the engine names and creates its folders. */
	public static synchronized void init(String root) {
		sys.put("storage_root", root);
		sys.put("storage_temp", root + "/tmp");
		sys.put("storage_update", root + "/update");
		sys.put("storage_images", root + "/images");
		for (String key : new String[] { "storage_temp", "storage_update", "storage_images" }) {
			new File(sys.get(key)).mkdirs();
		}
	}

	public static synchronized String sys_get_string(String key) {
		return sys.get(key);
	}

	public static synchronized int dict_get_int(String dict, String key, int def) {
		Object v = dicts.get(dict + "." + key);
		if (v instanceof Integer) {
			System.out.println("Lua -> Java  " + dict + "." + key + " = " + v);
			return (Integer) v;
		}
		return def;
	}

	public static synchronized void dict_set_int(String dict, String key, int value) {
		dicts.put(dict + "." + key, value);
		pending.put(dict + "." + key, value);
	}

	public static synchronized String dict_get_string(String dict, String key) {
		Object v = dicts.get(dict + "." + key);
		if (v == null) {
			return null;
		}
		System.out.println("Lua -> Java  " + dict + "." + key + " = " + v);
		return v.toString();
	}

	public static synchronized void dict_set_string(String dict, String key, String value) {
		dicts.put(dict + "." + key, value);
		pending.put(dict + "." + key, value);
	}

	/** Calls the global Lua function fn. */
	public static void call_lua(String fn) {
		record(fn, null);
	}

	/** Calls the global Lua function fn with one string argument. */
	public static void call_function(String fn, String arg) {
		record(fn, arg);
	}

	private static synchronized void record(String fn, String arg) {
		Call call = new Call(fn, arg, new LinkedHashMap<String, Object>(pending));
		pending.clear();
		calls.add(call);
		System.out.println("Java -> Lua  " + call);
	}

	/** Queues work for the Lua thread; it runs after everything queued before it. */
	public static synchronized void runOnLuaThread(final Runnable r) {
		luaThread.execute(new Runnable() {
			@Override
			public void run() {
				try {
					r.run();
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		});
	}

	/** The frame on screen, rendered at the surface size. */
	public static Bitmap captureFrame(int width, int height) {
		Bitmap frame = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
		frame.eraseColor(Color.rgb(0, 96, 48));
		return frame;
	}

	// ---- the Lua side of a run ----

	/** Stores a value as a Lua script would (not counted as handed over by Java). */
	public static synchronized void luaStore(String dict, String key, Object value) {
		dicts.put(dict + "." + key, value);
	}

	public static synchronized List<Call> calls() {
		return new ArrayList<Call>(calls);
	}

	/** Waits (at most 10 s) until the Lua-thread work queued so far has run. */
	public static boolean awaitIdle() {
		ExecutorService t;
		synchronized (LuaEngine.class) {
			t = luaThread;
		}
		try {
			return t.submit(new Runnable() {
				@Override
				public void run() {
				}
			}).get(10, TimeUnit.SECONDS) == null;
		} catch (Exception e) {
			return false;
		}
	}

	/** Forgets the dictionaries and the record, and starts a fresh Lua thread. */
	public static synchronized void reset() {
		dicts.clear();
		pending.clear();
		calls.clear();
		luaThread.shutdownNow();
		luaThread = newLuaThread();
	}
}
