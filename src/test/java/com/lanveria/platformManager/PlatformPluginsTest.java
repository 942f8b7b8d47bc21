/*
 * Drives the platform layer through its plugins under Robolectric, with this class in place of the
 * Lua side. setUp points the plugin manager's SDK-call entrance at the static OnSdkCall here, so
 * every answer meant for Lua lands in luaCalls. tearDown restores the LuaEvent entrance and
 * empties the plugin list. Each test first calls start, which sets the SIM operator, reruns the
 * application and the three init steps on a fresh activity. The tests then check the loaded
 * plugins, login and logout routing, exit, payment answers, the float menu and lifecycle
 * forwarding, reading luaCalls, the latest toast or the BasePlugin log.
 */
package com.lanveria.platformManager;

import static com.lanveria.LuaRun.log;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.lanveria.controller.PaymentController;
import com.lanveria.controller.PlatformController;
import com.lanveria.muti.impl.BasePlugin;
import com.lanveria.muti.inteface.IResultListener;
import com.lanveria.muti.plugins.EgamePlugin;
import com.lanveria.plugin.PluginManager;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlatformPluginsTest {
	/**
	 * Static because the entrance is named by class and method name, so calls reach a static
	 * method with no instance; cleared in setUp so each test sees only its own calls.
	 */
	private static final List<String[]> luaCalls = new ArrayList<String[]>();
	private final PluginManager manager = PluginManager.getInstance();
	private final PlatformManager platform = PlatformManager.getIntance();

	/** Takes LuaEvent.OnSdkCall's place: records what sendSdkCall hands to Lua. */
	public static void OnSdkCall(String key, String json) {
		luaCalls.add(new String[] { key, json });
	}

	@Before
	public void setUp() {
		luaCalls.clear();
		// Runs before any start, so the answers of plugins set up later in the test come here
		// rather than to LuaEvent.
		manager.setSdkCallEntrance(PlatformPluginsTest.class.getName(), "OnSdkCall");
	}

	@After
	public void tearDown() {
		manager.setSdkCallEntrance("com.lanveria.made.LuaEvent", "OnSdkCall");
		// The manager is a shared singleton, so plugins a test added, such as the anonymous one
		// under id 9, would otherwise leak into the next test.
		manager.getPluginList().clear();
	}

	/** Starts the app again with this SIM, then the platform as Game.onCreate does. */
	private void start(String simOperator) {
		Application app = RuntimeEnvironment.getApplication();
		// The operator is set before onCreate and the init steps, so the code they run sees it
		// when choosing plugins; an empty string gives a SIM with no operator.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator(simOperator);
		// Emptied first because the singleton still holds the plugins of the previous start.
		manager.getPluginList().clear();
		app.onCreate();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		platform.beforeInitManager(activity);
		platform.initManager(activity);
		platform.behindInitManager();
	}

	/** The last call into Lua, which must be under this key, and the toast shown with it. */
	private JSONObject answer(String key, String toast) throws Exception {
		// Runs the main looper's queued work first, since the toast and the Lua call may be posted
		// rather than done at once.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		// Only the last recorded call is checked, so an earlier MutiExit in the same test doesn't
		// disturb it.
		String[] call = luaCalls.get(luaCalls.size() - 1);
		assertEquals(key, call[0]);
		JSONObject json = new JSONObject(call[1]);
		// The JSON must repeat its key and carry the toast text as its message, so a plugin that
		// shows one text and reports another is caught.
		assertEquals(key, json.getString("key"));
		assertEquals(toast, json.getString("message"));
		return json;
	}

	@Test
	public void loadsTheConfiguredPluginsThatFitTheSim() {
		start("46001");// 联通卡: Qihoo (any SIM) and Unicom are kept
		// Plugin ids are the list's keys: with 46001 it holds exactly ids 1 and 4.
		assertEquals(2, manager.getPluginList().size());
		assertEquals("QihooPlugin", manager.getPluginList().get(1).getClass().getSimpleName());
		assertEquals("UnicomPlugin", manager.getPluginList().get(4).getClass().getSimpleName());
		try {
			// An unknown class name must come out as a RuntimeException whose cause is the
			// ClassNotFoundException.
			manager.loadPlugin(1, "com.lanveria.muti.plugins.NoSuchPlugin");
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getCause() instanceof ClassNotFoundException);
		}
	}

	@Test
	public void logoutGoesToTheLoginPluginAndExitToTheBasePlatform() {
		start("");
		final List<String> logouts = new ArrayList<String>();
		// An anonymous EgamePlugin under id 9 records the pluginId each logout reaches it with.
		manager.getPluginList().put(9, new EgamePlugin(manager, 9, 9, 9) {
			@Override
			public void logout(JSONObject json, IResultListener listener) {
				logouts.add(json.optString("pluginId"));
			}
		});
		// Logging in with pluginId 9 makes that plugin the login plugin, so the logout must go to
		// it alone, giving exactly the list "9".
		platform.loginManager("{\"pluginId\":9}");
		platform.logoutManager();
		assertEquals(Arrays.asList("9"), logouts);
		PlatformController.getIntance().exit();// only the Qihoo plugin (currPlatform 1) answers
		// The default Matrix answers the exit screen as closed, so nothing reaches Lua.
		assertEquals(0, luaCalls.size());// the user closed its exit screen: the game goes on
	}

	/** Answers every 360 screen with the text a test sets and keeps the intent it was asked with. */
	@Implements(Matrix.class)
	public static class ShadowMatrix {
		/**
		 * Static fields because Robolectric calls the shadow's static method; each test sets
		 * answer before the call it drives.
		 */
		static String answer;
		static Intent asked;

		@Implementation
		protected static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback) {
			asked = intent;
			callback.onFinished(answer);
		}
	}

	@Test
	@Config(shadows = ShadowMatrix.class, instrumentedPackages = "com.qihoo.gamecenter.sdk.matrix")
	public void qihooScreensAnswerWhatTheUserChose() throws Exception {
		start("");
		// The label reads "quit the game"; the user's choice must reach Lua as MutiExit.
		ShadowMatrix.answer = "{\"which\":2,\"label\":\"退出游戏\"}";
		PlatformController.getIntance().exit();
		assertEquals("MutiExit", luaCalls.get(0)[0]);
		// Both an error code and a string that isn't JSON must end as an unpaid MutiPay with
		// status -1 and the 支付失败 toast.
		for (String answer : new String[] { "{\"error_code\":4009911}", "closed" }) {
			ShadowMatrix.answer = answer;
			PaymentController.getInstance().payOnlyForSDKPay("{\"pluginId\":1,\"PAMOUNT\":\"0.5\",\"ORDER\":\"A1\","
					+ "\"uid\":\"u\",\"productName\":\"p\",\"goodId\":\"g\",\"notify_url\":\"n\",\"name\":\"n\",\"mid\":\"m\"}");
			// PAMOUNT 0.5 reaches the screen as amount 50, the price times 100.
			assertEquals("50", ShadowMatrix.asked.getStringExtra("amount"));
			assertEquals("-1", answer("MutiPay", "支付失败").getString("status"));
		}
	}

	@Test
	public void payThroughEachPluginIsAnsweredUnpaid() throws Exception {
		// Each row is SIM operator, plugin id, expected toast, expected status; only plugin 1
		// answers with a cancel (status 0), the others with -1, and id 7 gets the data-error
		// toast.
		String[][] cases = { { "", "1", "支付取消", "0" }, { "46003", "2", "支付失败", "-1" }, { "46001", "4", "支付失败", "-1" },
				{ "46000", "5", "支付失败", "-1" }, { "", "7", "数据异常，请您手动选择支付方式", "-1" } };
		for (String[] c : cases) {
			// start reruns the app for each row, so each row gets a fresh plugin set for its SIM.
			start(c[0]);
			PaymentController.getInstance().payOnlyForSDKPay("{\"pluginId\":" + c[1] + ",\"PAMOUNT\":\"6\","
					+ "\"ORDER\":\"A1\",\"uid\":\"u\",\"productName\":\"p\",\"goodId\":\"g\","
					+ "\"notify_url\":\"n\",\"name\":\"n\",\"mid\":\"m\"}");
			JSONObject lua = answer("MutiPay", c[2]);
			assertEquals(c[1], lua.getString("pluginId"));
			assertEquals(c[3], lua.getString("status"));
		}
	}

	@Test
	public void floatMenuReachesEveryPlugin() {
		start("46001");
		platform.showSpriteManager();
		platform.hideSpriteManager();
		// Log lines read "plugin<id> - <call>", so both plugins 1 and 4 must log both show and
		// hide.
		assertTrue(log(BasePlugin.TAG).containsAll(Arrays.asList("plugin1 - showSprite", "plugin4 - showSprite",
				"plugin1 - hideSprite", "plugin4 - hideSprite")));
	}

	@Test
	public void activityLifecycleReachesEveryPlugin() {
		start("46001");
		platform.resumeManager();
		platform.pauseManager();
		platform.stopManager();
		platform.destoryManager();
		// RESULT_OK is -1, which is why the expected log line reads resultCode = -1; onCreate is
		// not called here but is expected in the log from start.
		platform.callBackManager(7, Activity.RESULT_OK, null);
		List<String> log = log(BasePlugin.TAG);
		// Each of the two plugins must log all six calls; the assertion message names the missing
		// pair.
		for (String id : new String[] { "1", "4" }) {
			for (String call : new String[] { "onCreate", "onResume", "onPause", "onStop", "onDestroy",
					"onActivityResult：requestCode = 7，resultCode = -1" }) {
				assertTrue(id + call, log.contains("plugin" + id + " - " + call));
			}
		}
	}
}
