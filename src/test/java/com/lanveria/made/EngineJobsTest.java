/*
 * Starts the game through LuaRun and drives it as Lua would, either by storing values in LuaEngine
 * and calling LuaEvent or AppHandler entry points directly, or through run.lua. Outcomes are read
 * from the engine's recorded calls, the answers kept per callback name, and Robolectric shadows.
 * setUp clears AppHandler's static timeout ids and fixes the device id and phone-state permission
 * before the run starts; tearDown dismisses the splash and stops the run. idleFor advances
 * main-looper time and then settles the run, which is how the timer and timeout checks make time
 * pass.
 */
package com.lanveria.made;

import static com.lanveria.LuaRun.calls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.lanveria.LuaRun;
import com.lanveria.application.NetSwitchReceiver;
import com.lanveria.entity.update.UpdateReceiver;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import engine.LuaEngine;

/** Game started as the start command does, driven as Lua would. */
@RunWith(RobolectricTestRunner.class)
public class EngineJobsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private LuaRun run;

	@Before
	public void setUp() throws Exception {
		// A static collection that outlives each run; cleared so timeout ids left by an earlier
		// test can't count in this one.
		AppHandler.mTimeoutMsgIds.clear();
		// This device id is what GetPhoneModel later reports to Lua.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		run = LuaRun.start();
	}

	@After
	public void tearDown() {
		AppHelper.dismissStartDialog();// the splash is static: each run makes its own
		run.stop();
	}

	private void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		run.settle();
	}

	@Test
	public void destroyUnregistersTheReceivers() {
		// Runs the rest of the lifecycle through destroy; afterwards, neither receiver the game
		// registered may still be registered.
		run.controller.pause().stop().destroy();
		assertFalse(LuaRun.registered(UpdateReceiver.class));
		assertFalse(LuaRun.registered(NetSwitchReceiver.class));
	}

	@Test
	public void backAndMenuKeysReachLua() {
		int before = LuaEngine.calls().size();
		assertTrue(run.game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(run.game.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		// Back and Menu are consumed, and each sends one empty answer to Lua. Volume up is not
		// consumed, and since the engine gains exactly two calls, it adds no engine call.
		assertFalse(run.game.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		run.settle();
		assertEquals(List.of(""), run.answers("KeyBack"));
		assertEquals(List.of(""), run.answers("KeyMenu"));
		assertEquals(before + 2, LuaEngine.calls().size());
	}

	private void timer(int id, int ms) {
		// SetOSTimeout reads the timer id and the delay in milliseconds from these OSTimeout
		// slots.
		LuaEngine.luaStore("OSTimeout", "id", id);
		LuaEngine.luaStore("OSTimeout", "ms", ms);
	}

	@Test
	public void osTimeoutFiresOnceAndNotWhenClearedOrOutOfRange() {
		timer(1500, 50);
		LuaEvent.SetOSTimeout();
		// At 49 ms nothing has fired; the 50th ms fires the timer, and the further 1000 ms shows
		// it doesn't repeat, leaving one call that carries id 1500.
		idleFor(49);
		assertTrue(calls("event_system_timer").isEmpty());
		idleFor(1);
		idleFor(1000);
		List<LuaEngine.Call> fired = calls("event_system_timer");
		assertEquals(1, fired.size());
		assertEquals(1500, fired.get(0).values.get("SystemTimer.Id"));

		// Cleared before it is due, 1501 doesn't fire. Ids 999 and 2000 are refused as out of
		// range despite their 10 ms delays, so the count stays at the single 1500 call.
		timer(1501, 50);
		LuaEvent.SetOSTimeout();
		LuaEvent.ClearOSTimeout();
		timer(999, 10);
		LuaEvent.SetOSTimeout();
		timer(2000, 10);
		LuaEvent.SetOSTimeout();
		idleFor(1000);
		assertEquals(1, calls("event_system_timer").size());
	}

	private void httpPost(int id, String url, int timeout) {
		LuaEngine.luaStore("HttpPost", "id", id);
		LuaEngine.luaStore("HttpPost", "url", url);
		LuaEngine.luaStore("HttpPost", "data", "a=1");
		LuaEngine.luaStore("HttpPost", "timeout", timeout);
		LuaEvent.HttpPost();
	}

	/** Waits for the n-th event_http_response. */
	private LuaEngine.Call response(int n) {
		// The request runs off the test thread (the slow server blocks while the test goes on), so
		// this polls until n responses have been recorded and returns the n-th.
		LuaRun.waitFor(() -> calls("event_http_response").size() >= n);
		return calls("event_http_response").get(n - 1);
	}

	@Test
	public void httpPostAnswersLuaOnceWithReplyTimeoutOrFailure() throws Exception {
		final List<String> bodies = new ArrayList<String>();
		final CountDownLatch asked = new CountDownLatch(1);
		final CountDownLatch release = new CountDownLatch(1);
		HttpServer server = LuaRun.serve(exchange -> {
			InputStream in = exchange.getRequestBody();
			bodies.add(exchange.getRequestMethod() + " " + new String(in.readAllBytes(), "UTF-8"));
			// Only /slow signals asked and then holds its reply for up to two seconds, until
			// release is counted down.
			if (exchange.getRequestURI().getPath().equals("/slow")) {
				asked.countDown();
				try {
					release.await(2, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
			}
			byte[] pong = "pong".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, pong.length);
			exchange.getResponseBody().write(pong);
			exchange.close();
		});
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			httpPost(7, base + "/ping", 5000);
			LuaEngine.Call ok = response(1);
			assertEquals(7, ok.values.get("HttpResponse.id"));
			assertEquals(200, ok.values.get("HttpResponse.code"));
			assertEquals(0, ok.values.get("HttpResponse.timeout"));
			assertEquals("pong", ok.values.get("HttpResponse.content"));
			assertEquals(List.of("POST a=1"), bodies);

			httpPost(8, base + "/slow", 100);
			// Waits until the server really has the request, so the 100 ms timeout runs against a
			// pending request, then advances the main looper by that timeout.
			assertTrue(asked.await(5, TimeUnit.SECONDS));
			idleFor(100);
			LuaEngine.Call late = response(2);
			assertEquals(8, late.values.get("HttpResponse.id"));
			// Once timed out, the request answers Lua with the timeout flag set to 1.
			assertEquals(1, late.values.get("HttpResponse.timeout"));
			// Letting the slow reply finish and waiting afterwards shows that the late reply adds
			// no second response for id 8.
			release.countDown();
			Thread.sleep(300);
			run.settle();
			assertEquals(2, calls("event_http_response").size());
		} finally {
			// Runs even when an assertion fails, so the blocked handler ends and the server stops.
			release.countDown();
			server.stop(0);
		}

		// Binding and then closing a socket yields a local port with nothing listening, so the
		// post fails to connect and answers code 0 without the timeout flag.
		ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		closed.close();
		httpPost(9, "http://127.0.0.1:" + closed.getLocalPort() + "/", 5000);
		LuaEngine.Call failed = response(3);
		assertEquals(0, failed.values.get("HttpResponse.code"));
		assertEquals(0, failed.values.get("HttpResponse.timeout"));
	}

	@Test
	public void startScreenLoadingDialogMessageBoxAndEditBox() {
		// The splash is the first dialog the started game shows.
		Dialog splash = ShadowDialog.getShownDialogs().get(0);
		assertTrue(splash instanceof AppStartDialog && splash.isShowing());
		LuaEvent.CloseStartScreen();
		run.settle();
		assertFalse(splash.isShowing());

		// Pausing, stopping and restarting shows a loading dialog built around a ProgressBar;
		// resuming dismisses it.
		run.controller.pause().stop().restart();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		ViewGroup loadBack = (ViewGroup) ((ViewGroup) loading.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(loadBack.getChildAt(0) instanceof ProgressBar);
		run.controller.resume();
		run.settle();
		assertFalse(loading.isShowing());

		AppActivity.getHandler().showMessageBox("t", "m");
		run.settle();
		AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("t", shadowOf(box).getTitle().toString());
		assertEquals("m", shadowOf(box).getMessage().toString());

		// The last argument caps the text length: when Done ends the edit, the twelve letters
		// typed come back as abcdefghij, ten letters.
		AppActivity.getHandler().openIMEEdit("abc", "title", 0, 0, 0, 10);
		run.settle();
		Dialog edit = ShadowDialog.getLatestDialog();
		assertTrue(edit instanceof AppEditBoxDialog && edit.isShowing());
		EditText input = (EditText) ((ViewGroup) edit.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("abc", input.getText().toString());
		input.setText("abcdefghijkl");
		input.onEditorAction(EditorInfo.IME_ACTION_DONE);
		run.settle();
		assertFalse(edit.isShowing());

		AppActivity.getHandler().openIMEEdit("xyz", "title", 0, 0, 0, 10);
		run.settle();
		edit = ShadowDialog.getLatestDialog();
		// Closing from the handler also ends the edit and reports the unchanged text, so
		// event_ime_edit_end gets two calls, in order.
		AppActivity.getHandler().closeIMEEdit();
		run.settle();
		assertFalse(edit.isShowing());
		List<LuaEngine.Call> ended = calls("event_ime_edit_end");
		assertEquals(2, ended.size());
		assertEquals("abcdefghij", ended.get(0).values.get("IMEEdit.content"));
		assertEquals("xyz", ended.get(1).values.get("IMEEdit.content"));
	}

	private float brightness(String json) {
		run.lua("ChangeBrightness", json);
		LuaEvent.ChangeBrightness();
		run.settle();
		return run.game.getWindow().getAttributes().screenBrightness;
	}

	@Test
	public void brightnessIsKeptAtLeastATenthAndShakeVibratesOnce() {
		// A brightness below 0.1 is raised to 0.1, 0.6 is kept, and an object without brightness
		// leaves the previous 0.6 in place.
		assertEquals(0.1f, brightness("{\"brightness\":0.05}"), 0f);
		assertEquals(0.6f, brightness("{\"brightness\":0.6}"), 0f);
		assertEquals(0.6f, brightness("{}"), 0f);

		LuaEvent.DeviceShake();
		run.settle();
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		// Shake vibrates with pattern {0, 500}: no delay, then 500 ms on; repeat -1 plays it once.
		assertTrue(java.util.Arrays.equals(new long[] { 0, 500 }, shadowOf(vibrator).getPattern()));
		assertEquals(-1, shadowOf(vibrator).getRepeat());
	}

	@Test
	public void accelerometerIntervalLeavesTheFrameRate() {
		AppHelper.enableAccelerometer();
		// Setting the accelerometer interval leaves the render interval at the 60 fps value,
		// 1000000000 / 60 = 16666666 ns, while one sensor listener is registered.
		AppHelper.setAccelerometerInterval(0.1f);
		assertEquals(1000000000L / 60, AppRenderer.animationInterval);
		assertEquals(1, shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).getListeners().size());
		// Disabled again so the listener doesn't outlast the test.
		AppHelper.disableAccelerometer();
	}

	@Test
	public void networkTypeAndPhoneModelReachLua() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With Robolectric's default active network the answer is mobile. It becomes wifi once a
		// Wi-Fi network is set, and none once there is no active network.
		LuaEvent.GetNetWorkType();
		run.settle();
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		run.settle();
		LuaEvent.GetNetWorkType();
		run.settle();
		shadowOf(cm).setActiveNetworkInfo(null);
		LuaEvent.GetNetWorkType();
		LuaEvent.GetPhoneModel();
		run.settle();
		assertEquals(List.of("{\"netWorkType\":\"mobile\"}", "{\"netWorkType\":\"wifi\"}", "{\"netWorkType\":\"none\"}"),
				run.answers("GetNetWorkType"));
		// The phone model answer is the device id set in setUp.
		assertEquals(List.of("{\"phoneModel\":\"860000000000001\"}"), run.answers("GetPhoneModel"));
	}
}
