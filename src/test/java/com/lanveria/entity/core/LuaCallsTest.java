/*
 * Exercises the calls Lua makes into Java under Robolectric: a test stores a JSON parameter with
 * run.lua, triggers the matching LuaEvent method, and checks what Java sent back through run.await
 * or run.answers. setUp resets the static ConstantValue flags and the AdDataManagement singleton
 * before starting a fresh game, because these statics outlive a single test. tearDown stops that
 * game. The tests cover loading and toggling sound, info codes, connectivity and push client-id
 * broadcasts, the call dialog, entering and leaving rooms and exiting with and without ads, and
 * plugin and main-handler codes.
 */
package com.lanveria.entity.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;

import com.lanveria.LuaRun;
import com.lanveria.application.ConstantValue;
import com.lanveria.application.GexinSdkMsgReceiver;
import com.lanveria.boyaaad.admanager.AdDataManagement;
import com.lanveria.boyaaad.service.FloatWindowService;
import com.lanveria.boyaaad.util.ResourceUtil;
import com.lanveria.entity.common.utils.ScreenShot;
import com.lanveria.made.AppHelper;
import com.lanveria.made.LuaEvent;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.util.DataSource;

/** The sound, HandMachine, receiver, call, exit/ad and plugin calls Lua makes. */
@RunWith(RobolectricTestRunner.class)
public class LuaCallsTest {
	/**
	 * Created fresh in setUp and stopped in tearDown; every test reaches the game, its Lua answers
	 * and its settling through this object.
	 */
	private LuaRun run;

	@Before
	public void setUp() throws Exception {
		// Each flag starts from a known value so tests can watch it change: LoadSoundRes must turn
		// isLuaVMready true, GetInitValue must set platform from 0 to 1, and sound must be usable
		// for the music test.
		ConstantValue.isLuaVMready = false;
		ConstantValue.isSoundCanUse = 1;
		ConstantValue.iGeTuiId = "";
		ConstantValue.platform = 0;
		ConstantValue.isInGame = false;
		ConstantValue.mIsIniLanveriaAdsExchange = false;
		// lives on between tests (one game per process in the program)
		Field ads = AdDataManagement.class.getDeclaredField("uniqueInstance");
		ads.setAccessible(true);
		// With the instance field nulled, the next AdDataManagement.getInstance() builds a new
		// manager, so the ad-state wait in the IniSdk test starts from scratch.
		ads.set(null, null);
		run = LuaRun.start();
		LuaEvent.CloseStartScreen();
		run.settle();
	}

	@After
	public void tearDown() {
		run.stop();
	}

	private static JSONObject json(String s) throws Exception {
		return new JSONObject(s);
	}

	/** The "type" of the last FloatWindowService start (1 bar shown, 3 bar removed), 0 if none. */
	private int barType() {
		// Pulls every queued service start and keeps the type of the last FloatWindowService
		// intent, ignoring other services; with starts of type 1 then 3 it returns 3. The queue is
		// emptied, so an immediate second call returns 0, which is why tests call it once first to
		// discard earlier starts.
		int type = 0;
		Intent i;
		while ((i = shadowOf(run.game.getApplication()).getNextStartedService()) != null) {
			if (FloatWindowService.class.getName().equals(i.getComponent().getClassName())) {
				type = i.getIntExtra("type", 0);
			}
		}
		return type;
	}

	private void click(Dialog dialog, String id) {
		// The view id is looked up by its resource name at run time; settling afterwards lets the
		// click's effects, such as an answer to Lua or the dialog closing, be seen by the next
		// assertion.
		dialog.findViewById(ResourceUtil.getId(run.game, id)).performClick();
		run.settle();
	}

	@Test
	public void loadSoundResPreloadsTheMusicThenTellsLuaAndSetBgMusicOrSoundTurnsThemOff() throws Exception {
		String music = new File(run.game.getImagePath(), "bg.mp3").getAbsolutePath();
		// The file need not exist: ShadowMediaPlayer is given media info for that path (a 60000 ms
		// duration) so preparing it succeeds.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music), new ShadowMediaPlayer.MediaInfo(60000, 0));
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Collects every MediaPlayer created, so the test can check that loading made exactly one
		// and prepared it.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		run.lua("LoadSoundRes", "{\"bgMusic\":[\"" + music + "\"],\"soundRes\":[]}");
		LuaEvent.LoadSoundRes();
		assertEquals("{\"status\":1}", run.await("LoadSoundRes"));
		assertTrue(ConstantValue.isLuaVMready);
		assertEquals(1, players.size());
		assertTrue(shadowOf(players.get(0)).isPrepared());

		AppHelper.playBackgroundMusic(music, true); // the engine plays it
		run.lua("setBgMusic", "{\"status\":0}");
		LuaEvent.setBgMusic();
		assertEquals("{\"status\":0}", run.await("setBgMusic"));
		assertFalse(AppHelper.isBackgroundMusicPlaying());
		// A second setBgMusic with volume 0.5 produces the second answer, resumes the music and
		// sets the player's left volume to 0.5.
		run.lua("setBgMusic", "{\"status\":1,\"volume\":0.5}");
		LuaEvent.setBgMusic();
		run.settle();
		assertEquals("{\"status\":1}", run.answers("setBgMusic").get(1));
		assertTrue(AppHelper.isBackgroundMusicPlaying());
		assertEquals(0.5f, shadowOf(players.get(0)).getLeftVolume(), 0);

		run.lua("setBgSound", "{\"status\":0}");
		LuaEvent.setBgSound();
		assertEquals("{\"status\":0}", run.await("setBgSound"));
		// The sleep gives any background loading time to answer before counting; the count must
		// stay at the one answer from the first load.
		LuaEvent.LoadSoundRes(); // sound off: nothing is loaded, Lua hears nothing
		Thread.sleep(200);
		run.settle();
		assertEquals(1, run.answers("LoadSoundRes").size());
	}

	@Test
	public void handMachineCodesAnswerLua() throws Exception {
		LuaEvent.GuestZhLogin();
		LuaEvent.GuestZwLogin();
		// Both guest codes answer with the same JSON: a 32-character lowercase hex guestId and the
		// stored imei.
		JSONObject zh = json(run.await("GuestZhLogin"));
		assertTrue(zh.getString("guestId").matches("[0-9a-f]{32}"));
		assertEquals(ConstantValue.imei, zh.getString("imei"));
		assertEquals(zh.toString(), run.await("GuestZwLogin"));

		LuaEvent.GetInitValue();
		JSONObject init = json(run.await("GetInitValue"));
		assertEquals("3.0.0", init.getString("versionName"));
		assertEquals(run.game.getImagePath(), init.getString("imagePath"));
		assertEquals(1, init.getInt("platform")); // config.properties' currPlatform
		assertEquals(1, ConstantValue.platform);

		// Positions count characters, not bytes: start 1 with len 3 over the six-character string
		// yields its second to fourth characters.
		run.lua("subString", "{\"str\":\"二人麻将ab\",\"start\":1,\"len\":3}");
		LuaEvent.subString();
		assertEquals("人麻将", json(run.await("subString")).getString("str"));

		ConstantValue.iGeTuiId = "cid-9";
		LuaEvent.GetGeTuiId();
		assertEquals("{\"clientId\":\"cid-9\"}", run.await("GetGeTuiId"));

		LuaEvent.Version_sync();
		assertEquals("{\"versionCode\":300,\"versionName\":\"3.0.0\"}", run.await("Version_sync"));

		// The file is created in the image path so the first ImageIsExist answers isExist 1 and
		// the second, for a name never created, answers 0; answers keep call order.
		assertTrue(new File(run.game.getImagePath(), "head.png").createNewFile());
		run.lua("ImageIsExist", "{\"imageName\":\"head.png\"}");
		LuaEvent.ImageIsExist();
		run.settle();
		run.lua("ImageIsExist", "{\"imageName\":\"other.png\"}");
		LuaEvent.ImageIsExist();
		run.settle();
		assertEquals(1, json(run.answers("ImageIsExist").get(0)).getInt("isExist"));
		assertEquals(0, json(run.answers("ImageIsExist").get(1)).getInt("isExist"));

		run.lua("encodeStr", "{\"str\":\"abc\"}");
		LuaEvent.encodeStr();
		// The expected value is the fixed encoding the code must produce for "abc".
		assertEquals("900150983cd24fb0d6963f7d28e17f72", json(run.await("encodeStr")).getString("encodeStr"));
		run.lua("encodeStr", "{}"); // a parameter without str: no answer, no crash
		LuaEvent.encodeStr();
		run.settle();
		// Only the first encodeStr answered; the parameter without str added nothing.
		assertEquals(1, run.answers("encodeStr").size());
	}

	/** A network as the system reports it (with its type name, which ShadowNetworkInfo leaves out). */
	private static NetworkInfo network(int type, String name, NetworkInfo.DetailedState state) throws Exception {
		// The detailed state picks the coarse state: CONNECTED maps to State.CONNECTED, anything
		// else to DISCONNECTED; the type name is then written by reflection so the receiver can
		// report netName.
		NetworkInfo info = ShadowNetworkInfo.newInstance(state, type, 0, true,
				state == NetworkInfo.DetailedState.CONNECTED ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		Field typeName = NetworkInfo.class.getDeclaredField("mTypeName");
		typeName.setAccessible(true);
		typeName.set(info, name);
		return info;
	}

	@Test
	public void netSwitchAndGeTuiClientIdReachLua() throws Exception {
		// Three broadcasts give three NetSwitch answers in order: Wi-Fi active yields netName WIFI
		// with status 1, no active network with both disconnected yields only status 0, and Wi-Fi
		// active with no mobile entry at all still yields WIFI.
		ConnectivityManager cm = (ConnectivityManager) run.game.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI, "WIFI", NetworkInfo.DetailedState.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
				network(ConnectivityManager.TYPE_MOBILE, "MOBILE", NetworkInfo.DetailedState.DISCONNECTED));
		shadowOf(cm).setActiveNetworkInfo(wifi);
		run.game.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertEquals("{\"netName\":\"WIFI\",\"status\":1}", run.await("NetSwitch"));
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				network(ConnectivityManager.TYPE_WIFI, "WIFI", NetworkInfo.DetailedState.DISCONNECTED));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
				network(ConnectivityManager.TYPE_MOBILE, "MOBILE", NetworkInfo.DetailedState.DISCONNECTED));
		run.game.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		run.settle();
		assertEquals("{\"status\":0}", run.answers("NetSwitch").get(1));
		// a device with no mobile radio, on Wi-Fi
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		run.game.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		run.settle();
		assertEquals("{\"netName\":\"WIFI\",\"status\":1}", run.answers("NetSwitch").get(2));

		// Action 10002 carries the client id; while isLuaVMready is false the receiver only stores
		// it, and after LoadSoundRes has run the same broadcast also answers GetGeTuiId.
		Intent cid = new Intent(run.game, GexinSdkMsgReceiver.class).putExtra("action", 10002)
				.putExtra("clientid", "cid-1");
		run.game.sendBroadcast(cid); // before Lua is ready: kept for GetInitValue/GetGeTuiId
		run.settle();
		assertEquals("cid-1", ConstantValue.iGeTuiId);
		assertTrue(run.answers("GetGeTuiId").isEmpty());
		run.lua("LoadSoundRes", "{\"bgMusic\":[],\"soundRes\":[]}");
		LuaEvent.LoadSoundRes();
		assertNotNull(run.await("LoadSoundRes"));
		run.game.sendBroadcast(cid);
		assertEquals("{\"clientId\":\"cid-1\"}", run.await("GetGeTuiId"));
	}

	@Test
	public void callClientAsksThenOpensTheDialer() {
		// The empty loop drains activities started earlier, so the later getNextStartedActivity
		// checks see only what CallClient starts.
		while (shadowOf(run.game).getNextStartedActivity() != null) {
		}
		run.lua("CallClient", "{\"telNum\":\"4008\"}");
		LuaEvent.CallClient();
		run.settle();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(ask).getMessage().toString().contains("4008"));
		// Declining starts no activity.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		run.settle();
		assertNull(shadowOf(run.game).getNextStartedActivity());

		// No new run.lua: the earlier parameter with telNum 4008 is used again, and accepting now
		// opens the dialer with tel:4008 rather than placing a call.
		LuaEvent.CallClient();
		run.settle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run.settle();
		Intent dial = shadowOf(run.game).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4008", dial.getDataString());
	}

	@Test
	public void withoutAdsRoomsKeepNoBarAndExitEndsTheGameAtOnce() throws Exception {
		// Without IniSdk, entering a room marks the game as in progress yet starts no float bar,
		// and ExitShowAds answers an empty string at once.
		barType();
		LuaEvent.UserEnterRoom();
		LuaEvent.ExitShowAds();
		assertEquals("", run.await("ExitShowAds"));
		assertTrue(ConstantValue.isInGame);
		assertEquals(0, barType());

		// Exit answers an empty string, then finishes the activity and kills the process, which
		// ShadowProcess records.
		LuaEvent.Exit();
		assertEquals("", run.await("Exit"));
		run.settle();
		assertTrue(run.game.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void iniSdkShowsTheBarRoomsHideItAndExitWaitsForTheBanner() throws Exception {
		AdDataManagement ad = AdDataManagement.getInstance();
		// IniSdk waits here until the manager reports both banner and interstitial states as 1, so
		// the later ad dialogs have data to show.
		LuaRun.waitFor(() -> ad.getAppBannerState() == 1 && ad.getAppInterstitialState() == 1);
		barType();
		run.lua("IniSdk", "{\"iHuTuiFloatAds\":1}"); // not understood: nothing set up, a later IniSdk tries again
		LuaEvent.IniSdk();
		run.settle();
		assertFalse(ConstantValue.mIsIniLanveriaAdsExchange);
		assertEquals(0, barType());
		// With both keys present the SDK is set up and the bar shown (type 1); entering a room
		// removes it (type 3) and leaving shows it again (type 1).
		run.lua("IniSdk", "{\"iHuTuiFloatAds\":1,\"iHuTuiExitAds\":1}");
		LuaEvent.IniSdk();
		run.settle();
		assertTrue(ConstantValue.mIsIniLanveriaAdsExchange);
		assertEquals(1, barType());
		LuaEvent.UserEnterRoom();
		run.settle();
		assertTrue(ConstantValue.isInGame);
		assertEquals(3, barType());
		LuaEvent.UserLeaveRoom();
		run.settle();
		assertFalse(ConstantValue.isInGame);
		assertEquals(1, barType());

		LuaEvent.ExitShowAds(); // the interstitial: Lua hears once, when it closes
		run.settle();
		assertTrue(run.answers("ExitShowAds").isEmpty());
		Dialog interstitial = ShadowDialog.getLatestDialog();
		click(interstitial, "btn_interstitial_single_close");
		assertEquals(1, run.answers("ExitShowAds").size());
		assertFalse(interstitial.isShowing());

		// With ads set up, Exit first shows the banner and neither answers nor finishes; only
		// closing the banner answers Lua, finishes the game and kills the process.
		LuaEvent.Exit();
		run.settle();
		Dialog banner = ShadowDialog.getLatestDialog();
		assertTrue(banner.isShowing());
		assertTrue(run.answers("Exit").isEmpty());
		assertFalse(run.game.isFinishing());
		click(banner, "btn_banner_single_close");
		assertEquals("", run.await("Exit"));
		run.settle();
		assertFalse(banner.isShowing());
		assertTrue(run.game.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void pluginResultReachesLuaAndOtherCodesReachMainHandler() throws Exception {
		run.lua("MutiLogin", "{\"pluginId\":1}");
		LuaEvent.MutiLogin(); // code 28: PlatformHandler -> Qihoo plugin -> OnSdkCall
		// The plugin's answer carries the key MutiLogin, pluginId as the string "1" and status
		// "-1".
		JSONObject login = json(run.await("MutiLogin"));
		assertEquals("MutiLogin", login.getString("key"));
		assertEquals("1", login.getString("pluginId"));
		assertEquals("-1", login.getString("status"));
		LuaEvent.MutiChange(); // code 29 with no parameter: the logout goes on without one
		run.settle();

		// A one-element array lets the lambda hand the bitmap back; assertSame then requires the
		// callback to receive the very object held in ScreenShot.bitmap.
		final Bitmap[] shot = new Bitmap[1];
		run.game.startShotcut(null, (img, path) -> shot[0] = img); // code 39: MainHandler
		run.settle();
		assertNotNull(shot[0]);
		assertSame(ScreenShot.bitmap, shot[0]);
	}
}
