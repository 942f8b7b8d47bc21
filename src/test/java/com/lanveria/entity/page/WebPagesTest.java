/*
 * Drives each web page, popup and passport feature the way Lua reaches it. A JSON parameter is
 * stored in the LuaRun engine, the LuaEvent or MainLuaEvent handler is called, and the run
 * settles. The test then reads Robolectric shadows (started intents, the latest popup, loaded or
 * posted URLs) and the answers recorded for each Lua callback. setUp starts a local HttpServer and
 * points PassportData.PASSPORT_H5_URL at it; tearDown closes every popup still held by the shared
 * PopupwindowManager, clears the passport user and mode, then stops the run and the server.
 * Passport payloads are checked by recomputing their digests and decrypting them with the JDK's
 * RC4.
 */
package com.lanveria.entity.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanveria.LuaRun;
import com.lanveria.application.AliPayActivity;
import com.lanveria.application.HuodongActivity;
import com.lanveria.application.ShowChoosePopuWindow;
import com.lanveria.entity.common.utils.PassportData;
import com.lanveria.errenmajiang.QIHU360.R;
import com.lanveria.made.LuaEvent;
import com.lanveria.made.event.MainLuaEvent;
import com.lanveria.muti.impl.BasePlugin;
import com.lanveria.pass.PassActivity;
import com.lanveria.pass.PassUser;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * Web pages, popups and passport login, each from Lua's call through the handler. The
 * pages' addresses point at a local server; Robolectric's WebView fetches nothing, so the tests
 * read what a WebView was asked to load or post, and play the page's side through its client.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebPagesTest.PostRecordingWebView.class)
public class WebPagesTest {
	/** WebView.postUrl is not shadowed: keep what was posted. */
	@Implements(WebView.class)
	public static class PostRecordingWebView extends ShadowWebView {
		/**
		 * Arguments of the most recent postUrl call; each call overwrites both. Tests reset
		 * postedUrl to null before an action, so a later posted() check fails unless that action
		 * posted again.
		 */
		String postedUrl;
		byte[] postedData;

		@Implementation
		protected void postUrl(String url, byte[] data) {
			postedUrl = url;
			postedData = data;
		}
	}

	/**
	 * Help page number for each fan button in layout order: button i of fan0..fan11 loads
	 * help/fanHelp<FANS[i]>.html, so fan0 gives fanHelp88.html and fan11 gives fanHelp1.html.
	 */
	private static final int[] FANS = { 88, 64, 48, 32, 24, 16, 12, 8, 6, 4, 2, 1 };
	/**
	 * A singleton shared by all tests; its map is keyed by popup id, so tearDown empties it to
	 * keep one test's windows out of the next.
	 */
	private final PopupwindowManager popups = PopupwindowManager.getPopupwindowManager();
	private HttpServer server;
	private String base;
	private LuaRun run;

	@Before
	public void setUp() throws Exception {
		// Answers every request, whatever its path, with the same 200 page and an exact
		// Content-Length, so any address under base can be fetched.
		server = LuaRun.serve(ex -> {
			byte[] page = "<html><body>page</body></html>".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, page.length);
			ex.getResponseBody().write(page);
			ex.close();
		});
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		// A static field, set before the run starts so every passport page and root_url extra
		// built in the test uses the local server; spiderLogin compares root_url with it.
		PassportData.PASSPORT_H5_URL = base + "h5/";
		run = LuaRun.start();
		// Drops log lines written while the run started, so log-based checks such as spriteLog see
		// only what the test itself causes.
		ShadowLog.clear();
	}

	@After
	public void tearDown() {
		// Copies the ids first: closing a popup removes its entry from the map, and removing while
		// iterating the live key set would throw ConcurrentModificationException.
		for (Integer id : new ArrayList<Integer>(popups.getPopups().keySet())) {
			popups.closePopupWindow(id);
		}
		// Resets the static passport state, including any mode a test switched to, before stopping
		// the run and then the server.
		PassUser.getInstance().clear();
		PassportData.changeMode(false);
		run.stop();
		server.stop(0);
	}

	/** Lua stores its parameter (' for ") and calls the LuaEvent method; the handler runs. */
	private void lua(String name, String json, Runnable event) {
		// Every single quote becomes a double quote, so a value can't carry a literal apostrophe.
		// The handler is called on the test thread, and settle lets the work it posts finish
		// before the caller asserts.
		run.lua(name, json.replace('\'', '"'));
		event.run();
		run.settle();
	}

	private static PopupWindow popup() {
		// The window most recently shown by the application; tests fetch it right after each show,
		// since a later show changes the answer.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static <T extends View> T view(PopupWindow window, int id) {
		return window.getContentView().findViewById(id);
	}

	private static PostRecordingWebView web(View webView) {
		return Shadow.extract(webView);
	}

	private static String posted(PostRecordingWebView web) {
		// Formats as url, space, body, for example base act?x=1&api={"mid":1} followed by
		// api={"mid":1}. postedData must be set: for a WebView that never posted, new String(null,
		// ...) throws.
		return web.postedUrl + " " + new String(web.postedData, StandardCharsets.UTF_8);
	}

	private static void back(Activity activity) {
		// Sends only the key-down event, straight to onKeyDown, then runs the main looper. Work
		// the activity posted in response, such as finishing or a dialog, has then happened before
		// the test asserts.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(activity.getMainLooper()).idle();
	}

	private List<String> spriteLog() {
		List<String> log = new ArrayList<String>();
		for (String msg : LuaRun.log(BasePlugin.TAG)) {
			if (msg.endsWith("Sprite")) {
				// Keeps the last space-separated word of each message ending in Sprite, in log
				// order; for example, a line ending in hideSprite contributes hideSprite.
				log.add(msg.substring(msg.lastIndexOf(' ') + 1));
			}
		}
		return log;
	}

	private HuodongActivity showWebView(String url) {
		// Sends url, the centre page as huodongCenterUrl, and the api object {mid:1}; the handler
		// is expected to start HuodongActivity from the game.
		lua("ShowWebView", "{'url':'" + url + "','huodongCenterUrl':'" + base + "centre','api':{'mid':1}}",
				LuaEvent::ShowWebView);
		Intent intent = shadowOf(run.game).getNextStartedActivity();
		assertEquals(HuodongActivity.class.getName(), intent.getComponent().getClassName());
		// Robolectric records the start but doesn't launch the activity, so the test builds it
		// from the same intent and takes it through create, start and resume.
		return Robolectric.buildActivity(HuodongActivity.class, intent).setup().get();
	}

	@Test
	public void showWebViewPostsTheActivityPageAndHandsClientLinksToLua() throws Exception {
		HuodongActivity page = showWebView(base + "act?x=1");
		WebView view = page.findViewById(R.id.webwindowview);
		PostRecordingWebView web = web(view);
		// The api object is sent twice: appended to the url with & because the url already holds a
		// ?, and as the form body. So base act?x=1 is posted to base act?x=1&api={"mid":1} with
		// body api={"mid":1}.
		assertEquals(base + "act?x=1&api={\"mid\":1} api={\"mid\":1}", posted(web));

		// A detail link loads in place; Back steps back once, then posts the centre page again.
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, base + "detail"));
		// Returning true means the client handled the link itself by loading it into the same
		// WebView.
		assertEquals(base + "detail", web.getLastLoadedUrl());
		// The shadow builds no history from loads, so two entries are pushed by hand. With centre
		// behind detail, the first Back can step back and lands on centre.
		web.pushEntryToHistory(base + "centre");
		web.pushEntryToHistory(base + "detail");
		back(page);
		assertEquals(base + "centre", web.getLastLoadedUrl());
		// With the history used up, the second Back has nothing to go back to. Instead of
		// finishing, the page posts the centre url, without the api query, with the api body.
		web.postedUrl = null;
		back(page);
		assertEquals(base + "centre api={\"mid\":1}", posted(web));
		assertFalse(page.isFinishing());

		// A lanveria-client-api link is parsed, not loaded. jump takes the value after jump= up to
		// the next &, while jump_param takes the rest of the string, so id=7&t=1 survives whole.
		// The page then finishes.
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view,
				"lanveria-client-api:go?jump=shop&jump_param=id=7&t=1"));
		JSONObject go = new JSONObject(run.await("ActivityGoFunction"));
		assertEquals("shop", go.getString("jump"));
		assertEquals("id=7&t=1", go.getString("jump_param"));
		assertTrue(page.isFinishing());
	}

	@Test
	public void activityPageClosesOnBackWhenMarkedAndReloadsTheCentreForABlankPage() {
		// A url carrying extra[title]=1 marks the page to close on Back instead of posting the
		// centre page.
		HuodongActivity page = showWebView(base + "act?extra[title]=1");
		WebView view = page.findViewById(R.id.webwindowview);
		PostRecordingWebView web = web(view);
		// Cleared so the next assertion proves that about:blank itself triggered a new post of the
		// centre page.
		web.postedUrl = null;
		web.getWebViewClient().shouldOverrideUrlLoading(view, "about:blank");
		assertEquals(base + "centre api={\"mid\":1}", posted(web));
		assertFalse(page.isFinishing());
		back(page);
		assertTrue(page.isFinishing());
	}

	@Test
	public void showSettingWebViewOpensTheSettingsOrPrivacyPopupAndBackClosesIt() {
		// The file value picks the popup's title and is also sent as the only extra request
		// header. setting shows the settings title, and privacy_policy the privacy title.
		lua("ShowSettingWebView", "{'url':'" + base + "setting','file':'setting'}", LuaEvent::ShowSettingWebView);
		PopupWindow window = popup();
		assertTrue(window.isShowing());
		assertEquals("设置", ((TextView) view(window, R.id.title)).getText().toString());
		ShadowWebView web = web(view(window, R.id.webwindowview));
		assertEquals(base + "setting", web.getLastLoadedUrl());
		assertEquals(Collections.singletonMap("file", "setting"), web.getLastAdditionalHttpHeaders());
		((Button) view(window, R.id.backBtn)).performClick();
		assertFalse(window.isShowing());
		// Back both dismisses the window and removes its entry. The assertions expect the settings
		// popup under id 2 and the privacy popup under id 3.
		assertFalse(popups.getPopups().containsKey(2));

		lua("ShowSettingWebView", "{'url':'" + base + "privacy','file':'privacy_policy'}", LuaEvent::ShowSettingWebView);
		assertTrue(popups.getPopups().containsKey(3));
		assertEquals("隐私政策", ((TextView) view(popup(), R.id.title)).getText().toString());

		// Without a file nothing opens.
		popups.closePopupWindow(3);
		lua("ShowSettingWebView", "{'url':'" + base + "setting'}", LuaEvent::ShowSettingWebView);
		assertTrue(popups.getPopups().isEmpty());

		// Built without headers, the page still loads.
		HelpPopupServicewindow help = new HelpPopupServicewindow(run.game, "设置", base + "help", 2, null);
		help.show();
		assertEquals(base + "help", web(view(popup(), R.id.webwindowview)).getLastLoadedUrl());
		help.close();
	}

	@Test
	public void roomFanHelpLoadsEachButtonsPageAndClosesByLuaOrByATouchOutside() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		lua("ShowRoomFanHelp", "{'popuId':'1'}", LuaEvent::ShowRoomFanHelp);
		PopupWindow window = popup();
		assertTrue(window.isShowing());
		ShadowWebView web = web(view(window, R.id.html_view));
		// Before any click, the window already shows the first page, the same one fan0 selects.
		assertEquals("file:///android_asset/help/fanHelp88.html", web.getLastLoadedUrl());
		int[] ids = { R.id.fan0, R.id.fan1, R.id.fan2, R.id.fan3, R.id.fan4, R.id.fan5, R.id.fan6, R.id.fan7,
				R.id.fan8, R.id.fan9, R.id.fan10, R.id.fan11 };
		for (int i = 0; i < ids.length; i++) {
			Button button = view(window, ids[i]);
			button.performClick();
			String page = "help/fanHelp" + FANS[i] + ".html";
			assertEquals("file:///android_asset/" + page, web.getLastLoadedUrl());
			// Opening the asset proves the page exists in the packaged assets: open throws
			// IOException when it doesn't, failing the test.
			app.getAssets().open(page).close();
			assertEquals(R.drawable.fan_selected, shadowOf(button.getBackground()).getCreatedFromResId());
			assertEquals(app.getResources().getColor(R.color.fan_name_text_selected), button.getCurrentTextColor());
			// Only the button clicked just before is checked for the unselected drawable and text
			// colour. fan0 has no predecessor, so the check is skipped at i = 0.
			if (i > 0) {
				Button before = view(window, ids[i - 1]);
				assertEquals(R.drawable.fan_unselected, shadowOf(before.getBackground()).getCreatedFromResId());
				assertEquals(app.getResources().getColor(R.color.fan_name_text), before.getCurrentTextColor());
			}
		}

		// The same id again replaces the window; CloseRoomPopu closes it.
		lua("ShowRoomFanHelp", "{'popuId':'1'}", LuaEvent::ShowRoomFanHelp);
		assertNotSame(window, popup());
		assertFalse(window.isShowing());
		window = popup();
		assertTrue(window.isShowing());
		lua("CloseRoomPopu", "{'popuId':'1'}", LuaEvent::CloseRoomPopu);
		assertFalse(window.isShowing());
		assertTrue(popups.getPopups().isEmpty());

		// A touch inside the help panel keeps it, one outside closes it.
		lua("ShowRoomFanHelp", "{'popuId':'7'}", LuaEvent::ShowRoomFanHelp);
		window = popup();
		View panel = view(window, R.id.linearLayout1);
		// The midpoint of the panel's bounds stands for a touch inside it, and (1, 1) for one
		// outside. After the outside touch, the window is gone and the manager's map is empty.
		touch(window, (panel.getLeft() + panel.getRight()) / 2, (panel.getTop() + panel.getBottom()) / 2);
		assertTrue(window.isShowing());
		touch(window, 1, 1);
		assertFalse(window.isShowing());
		assertTrue(popups.getPopups().isEmpty());
	}

	/**
	 * Dispatches a lone ACTION_DOWN with zero times and no meta state to the popup's root view; no
	 * matching up event follows.
	 */
	private static void touch(PopupWindow window, float x, float y) {
		window.getContentView().getRootView().dispatchTouchEvent(
				MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	@Test
	public void miniHuodongPostsItsPageHidesTheFloatMenuAndShowsItOnCancel() throws Exception {
		String show = "{'url':'" + base + "mini?x=1','huodongCenterUrl':'" + base + "centre','api':{'mid':1}}";
		lua("ShowMiniHuodong", show, LuaEvent::ShowMiniHuodong);
		PopupWindow window = popup();
		assertTrue(window.isShowing());
		// Same post shape as the activity page: api is appended to the url with & and sent again
		// as the body.
		assertEquals(base + "mini?x=1&api={\"mid\":1} api={\"mid\":1}", posted(web(view(window, R.id.webwindowview))));
		// The float menu's state is read from the plugin log: showing the popup logs hideSprite,
		// and Cancel logs showSprite as it closes.
		assertTrue(spriteLog().contains("hideSprite"));
		assertFalse(spriteLog().contains("showSprite"));
		((Button) view(window, R.id.cancel)).performClick();
		assertTrue(spriteLog().contains("showSprite"));
		assertFalse(window.isShowing());
		assertTrue(popups.getPopups().isEmpty());

		// A client-api link goes to Lua and closes the popup, leaving the menu hidden.
		lua("ShowMiniHuodong", show, LuaEvent::ShowMiniHuodong);
		// Clears the hideSprite line this show just logged, so spriteLog ends up empty only if the
		// client-api link logs no showSprite.
		ShadowLog.clear();
		window = popup();
		WebView view = view(window, R.id.webwindowview);
		assertTrue(web(view).getWebViewClient().shouldOverrideUrlLoading(view, "lanveria-client-api:go?jump=3&jump_param=a"));
		JSONObject go = new JSONObject(run.await("ActivityGoFunction"));
		assertEquals("3", go.getString("jump"));
		assertEquals("a", go.getString("jump_param"));
		assertFalse(window.isShowing());
		assertTrue(spriteLog().isEmpty());

		// A parameter before jump: jump still runs to the "&" after it.
		lua("ShowMiniHuodong", show, LuaEvent::ShowMiniHuodong);
		view = view(popup(), R.id.webwindowview);
		web(view).getWebViewClient().shouldOverrideUrlLoading(view, "lanveria-client-api:go?t=1&jump=4&jump_param=b");
		run.settle();
		// The earlier jump=3 answer is at index 0, so this link's answer is at 1. The t=1 before
		// jump doesn't disturb parsing: jump is read up to the & that follows, giving jump 4 and
		// jump_param b.
		assertEquals("{\"jump\":\"4\",\"jump_param\":\"b\"}", run.answers("ActivityGoFunction").get(1));
	}

	private PopupWindow showPassportWindow() {
		// Opens the quick passport popup with an empty parameter object and returns the popup just
		// shown.
		lua("ShowWebView", "{}", LuaEvent::ShowQuickPassportWnd);
		return popup();
	}

	@Test
	public void quickPassportLoginSendsTheEncryptedSignedAccount() throws Exception {
		SharedPreferences saved = run.game.getSharedPreferences("passport", 0);
		// Saved with isRemind true, the account and password are filled in and the remember box is
		// checked when the popup opens.
		saved.edit().putString("username", "a@b.com").putString("password", "pw").putBoolean("isRemind", true).commit();
		PopupWindow window = showPassportWindow();
		assertEquals("a@b.com", ((EditText) view(window, R.id.user_name)).getText().toString());
		assertEquals("pw", ((EditText) view(window, R.id.pass_word)).getText().toString());
		assertTrue(((CheckBox) view(window, R.id.remindBox)).isChecked());

		// Each row holds the account typed in, the field name it is sent under, and the expected
		// type value, for an email, a phone number and a plain name.
		String[][] accounts = { { "a@b.com", "email", "EMAIL" }, { "13800138000", "phone", "PHONE" },
				{ "abc_123", "bynum", "BYNUM" } };
		for (int i = 0; i < accounts.length; i++) {
			// A fresh popup for each account, because a login closes the popup it came from.
			window = showPassportWindow();
			((EditText) view(window, R.id.user_name)).setText(accounts[i][0]);
			((EditText) view(window, R.id.pass_word)).setText("p w");
			((Button) view(window, R.id.login_btn)).performClick();
			run.settle();
			assertFalse(window.isShowing());
			List<String> sent = run.answers("SpiderQuickLogin");
			// One SpiderQuickLogin answer per login, so after the i-th account there are i + 1.
			assertEquals(i + 1, sent.size());
			String prefix = PassportData.PASSPORT_QUICK_URL + "?ps=";
			assertTrue(sent.get(i).startsWith(prefix));
			// Expected plain text: the fields as key=value strings, sorted as whole strings (which
			// orders them by key, since keys differ before the =) and joined by &. @ is sent as
			// %40 and the space in p w as +. For the phone row the order is devid, gameversion,
			// phone, pwd, source, timestamp, type. phone sorts before pwd since h comes before w,
			// and an email field lands between devid and gameversion.
			List<String> fields = new ArrayList<String>(Arrays.asList(accounts[i][1] + "=" + accounts[i][0].replace("@", "%40"),
					"devid=1", "gameversion=1.2.1", "pwd=p+w", "source=1362118190", "timestamp=1397528075",
					"type=" + accounts[i][2]));
			Collections.sort(fields);
			String query = String.join("&", fields);
			// The payload after ?ps= is hex-encoded RC4. Decrypting it must give the sorted query,
			// then &signature=, then the lowercase SHA-1 hex of that query followed by the signing
			// secret.
			assertEquals(query + "&signature=" + hex("SHA-1", query + "YOUR_SIGN_SECRET"),
					rc4(sent.get(i).substring(prefix.length()), PassportData.BOYAARC4SECRET));
		}
	}

	@Test
	public void quickPassportRefusesAMalformedAccountAndOpensThePassportPages() {
		PopupWindow window = showPassportWindow();
		((EditText) view(window, R.id.user_name)).setText("bad name!");
		((Button) view(window, R.id.login_btn)).performClick();
		run.settle();
		// A name that fits none of the formats gets this toast, sends nothing to Lua and leaves
		// the popup open.
		assertEquals("账号格式有误，请您重新输入", ShadowToast.getTextOfLatestToast());
		assertTrue(run.answers("SpiderQuickLogin").isEmpty());
		assertTrue(window.isShowing());

		// Each button opens PassActivity for a result with its own flag extra and the H5 root, and
		// closes the popup; a fresh popup is opened per button.
		int[] buttons = { R.id.register_btn, R.id.findpwd };
		String[] flags = { PassActivity.REGISTER, PassActivity.FIND_PWD };
		for (int i = 0; i < buttons.length; i++) {
			window = showPassportWindow();
			view(window, buttons[i]).performClick();
			Intent intent = shadowOf(run.game).getNextStartedActivityForResult().intent;
			assertEquals(PassActivity.class.getName(), intent.getComponent().getClassName());
			assertTrue(intent.getBooleanExtra(flags[i], false));
			assertEquals(PassportData.PASSPORT_H5_URL, intent.getStringExtra("root_url"));
			assertFalse(window.isShowing());
		}

		// Closing keeps the account when "remember" is checked, and blanks it when not.
		SharedPreferences saved = run.game.getSharedPreferences("passport", 0);
		for (boolean remind : new boolean[] { true, false }) {
			window = showPassportWindow();
			((EditText) view(window, R.id.user_name)).setText("abc_123");
			((EditText) view(window, R.id.pass_word)).setText("pw");
			((CheckBox) view(window, R.id.remindBox)).setChecked(remind);
			((Button) view(window, R.id.cancel)).performClick();
			// When unchecked, Cancel stores empty strings rather than removing the keys, since
			// getString's null default would fail the check. isRemind's default is the opposite of
			// the expected value, so the key must have been written.
			assertEquals(remind ? "abc_123" : "", saved.getString("username", null));
			assertEquals(remind ? "pw" : "", saved.getString("password", null));
			assertEquals(remind, saved.getBoolean("isRemind", !remind));
		}
	}

	/** Lua's SpiderLogin of this type: the PassActivity it starts for request 100, or null. */
	private Intent spiderLogin(int type) {
		lua("SpiderLogin", "{'type':" + type + "}", LuaEvent::SpiderLogin);
		ShadowActivity.IntentForResult started = shadowOf(run.game)
				.getNextStartedActivityForResult();
		if (started == null) {
			return null;
		}
		assertEquals(100, started.requestCode);
		assertEquals(PassActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(PassportData.PASSPORT_H5_URL, started.intent.getStringExtra("root_url"));
		return started.intent;
	}

	/** PassActivity's page: the WebView it puts first in its frame. */
	private static PostRecordingWebView passWeb(Activity pass) {
		// The content frame's first child is the activity's root layout, whose first child is
		// expected to be the page's WebView.
		ViewGroup frame = (ViewGroup) ((ViewGroup) pass.findViewById(android.R.id.content)).getChildAt(0);
		return web(frame.getChildAt(0));
	}

	/** The page's JavaScript calling AndroidDataProxy.method(args). */
	private static String bridge(Activity pass, String method, String args) throws Exception {
		Object js = passWeb(pass).getJavascriptInterface("AndroidDataProxy");
		// Looks the method up by name on the object's own class, with one String parameter, or
		// none when args is null. setAccessible lets the call through even when the class or
		// method isn't public, and args gets the same quote swap as lua.
		Method m = js.getClass().getDeclaredMethod(method, args == null ? new Class<?>[0] : new Class<?>[] { String.class });
		m.setAccessible(true);
		return (String) (args == null ? m.invoke(js) : m.invoke(js, args.replace('\'', '"')));
	}

	@Test
	public void spiderLoginOpensThePassportPageAndItsResultReachesLua() throws Exception {
		// SpiderLogin types as observed: 4 answers Lua at once with isSavedBid and starts nothing;
		// 1 starts a plain login without the REGISTER extra; 2 sets CHANGE_ACCOUNT; 3 sets
		// REGISTER.
		assertNull(spiderLogin(4));
		assertEquals("{\"isSavedBid\":true}", run.await("SpiderLogin"));
		Intent login = spiderLogin(1);
		assertFalse(login.hasExtra(PassActivity.REGISTER));
		Intent change = spiderLogin(2);
		assertTrue(change.getBooleanExtra(PassActivity.CHANGE_ACCOUNT, false));
		Intent intent = spiderLogin(3);
		assertTrue(intent.getBooleanExtra(PassActivity.REGISTER, false));

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		PassActivity pass = Robolectric.buildActivity(PassActivity.class, intent).setup().get();
		// A register page loads the H5 root with a numeric t query and the selRegType fragment;
		// Pattern.quote keeps the dots in base literal in the regex.
		assertTrue(passWeb(pass).getLastLoadedUrl().matches(Pattern.quote(base) + "h5/\\?t=\\d+#!/selRegType"));
		JSONObject init = new JSONObject(bridge(pass, "getInitData", null));
		assertEquals(0, init.getInt("isLogin"));
		assertEquals(0, init.getJSONObject("appinfo").getLong("appkey"));
		assertEquals("YOUR_APP_LOGO_URL", init.getJSONObject("appinfo").getString("applogo"));
		JSONObject sig = new JSONObject(bridge(pass, "getData", "{'act':'getSig','params':'a=1'}"));
		assertEquals(1, sig.getInt("ret"));
		// getSig answers ret 1 with a double MD5: the MD5 hex of the params is followed by the app
		// secret and hashed again, so params a=1 give MD5(MD5(a=1) + secret).
		assertEquals(hex("MD5", hex("MD5", "a=1") + "YOUR_APP_SECRET"), sig.getString("data"));
		// checkApps answers ret 1; an act the bridge doesn't know answers ret 0 with the text act
		// not found!.
		assertEquals(1, new JSONObject(bridge(pass, "getData", "{'act':'checkApps'}")).getInt("ret"));
		JSONObject none = new JSONObject(bridge(pass, "getData", "{'act':'x'}"));
		assertEquals(0, none.getInt("ret"));
		assertEquals("act not found!", none.getString("data"));

		// params is itself a JSON string. Each \\' in the source is \' at run time and becomes \"
		// after the quote swap, so the outer object stays valid and the inner one holds bid 7, the
		// email and type EMAIL.
		bridge(pass, "setData", "{'act':'userinfo','params':'{\\'bid\\':7,\\'email\\':\\'a@b.com\\',\\'type\\':\\'EMAIL\\'}'}");
		bridge(pass, "setData", "{'act':'close'}");
		assertTrue(pass.isFinishing());
		// Closing after userinfo finishes with RESULT_OK and stores the login in the
		// lanveria_pass_sdk preferences as isLogin 1 and bid 7.
		assertEquals(Activity.RESULT_OK, shadowOf(pass).getResultCode());
		SharedPreferences sdk = pass.getSharedPreferences("lanveria_pass_sdk", 0);
		assertEquals(1, sdk.getInt("isLogin", 0));
		assertEquals(7, sdk.getLong("bid", 0));

		// The saved login greets the next page, unless it is opened to change the account.
		JSONObject saved = new JSONObject(bridge(Robolectric.buildActivity(PassActivity.class, login).setup().get(),
				"getInitData", null));
		assertEquals(1, saved.getInt("isLogin"));
		assertEquals(7, saved.getJSONObject("userinfo").getLong("bid"));
		assertEquals(0, new JSONObject(bridge(Robolectric.buildActivity(PassActivity.class, change).setup().get(),
				"getInitData", null)).getInt("isLogin"));

		// The result goes to the game against the register intent. SpiderLogin's answer at index 0
		// is the earlier isSavedBid one, so the user arrives at 1, with the page's type given as
		// deviceType and isLogined true.
		shadowOf(run.game).receiveResult(intent, Activity.RESULT_OK, null);
		run.settle();
		JSONObject user = new JSONObject(run.answers("SpiderLogin").get(1));
		assertEquals(7, user.getLong("bid"));
		assertEquals("a@b.com", user.getString("email"));
		assertEquals("EMAIL", user.getString("deviceType"));
		assertTrue(user.getBoolean("isLogined"));
	}

	@Test
	public void passportPagesOfTheTestAndProductionServersAndTheDefaultAreHttps() {
		for (boolean test : new boolean[] { false, true }) {
			// The mode is set before the login is started, and the page built from that intent
			// must load an https address in both modes; tearDown's changeMode(false) undoes the
			// last one.
			PassportData.changeMode(test);
			assertTrue(passWeb(Robolectric.buildActivity(PassActivity.class, spiderLogin(1)).setup().get())
					.getLastLoadedUrl().startsWith("https://"));
		}
		// Built with no intent at all, the page still loads an https address.
		assertTrue(passWeb(Robolectric.buildActivity(PassActivity.class).setup().get()).getLastLoadedUrl().startsWith("https://"));
	}

	@Test
	public void passportPageGuestAndFailedResults() throws Exception {
		Intent intent = spiderLogin(1);
		PassActivity pass = Robolectric.buildActivity(PassActivity.class, intent).setup().get();
		bridge(pass, "setData", "{'act':'guest'}");
		// guest finishes the page with result code 1; handed back to the game, that code reaches
		// Lua as an empty VisitorLogin answer.
		assertEquals(1, shadowOf(pass).getResultCode());
		shadowOf(run.game).receiveResult(intent, 1, null);
		assertEquals("", run.await("VisitorLogin"));

		// A page closed with no login cancels: nothing reaches Lua. Any other result is a failure.
		pass = Robolectric.buildActivity(PassActivity.class, intent).setup().get();
		bridge(pass, "setData", "{'act':'close'}");
		assertEquals(Activity.RESULT_CANCELED, shadowOf(pass).getResultCode());
		shadowOf(run.game).receiveResult(intent, Activity.RESULT_CANCELED, null);
		run.settle();
		assertNull(ShadowToast.getTextOfLatestToast());
		// Result code 5 is neither OK, CANCELED nor the guest code, so it shows the failure toast.
		// None of these results produces a SpiderLogin answer, and VisitorLogin still holds only
		// the guest's.
		shadowOf(run.game).receiveResult(intent, 5, null);
		run.settle();
		assertEquals("星河通行证登陆异常，请您重试", ShadowToast.getTextOfLatestToast());
		assertTrue(run.answers("SpiderLogin").isEmpty());
		assertEquals(1, run.answers("VisitorLogin").size());
	}

	@Test
	public void serverSwitcherSendsTheActivityUrlModeOfEachServer() {
		ShowChoosePopuWindow choose = new ShowChoosePopuWindow(run.game);
		// Each pass opens the server chooser and clicks item 2, 0, 2, then 3. Each pick sends one
		// ChangeActivityUrl answer, in order: item 2 sends status 1, while items 0 and 3 send
		// status 0.
		for (int server : new int[] { 2, 0, 2, 3 }) {
			choose.onClick(view(choose.popupWindow, R.id.sevrerbutton));
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(server);
			run.settle();
		}
		assertEquals(Arrays.asList("{\"status\":1}", "{\"status\":0}", "{\"status\":1}", "{\"status\":0}"),
				run.answers("ChangeActivityUrl"));
	}

	@Test
	public void aliWebPayLoadsThePayPageAndAsksBeforeLeaving() {
		lua("AliWebPay", "{'url':'" + base + "pay'}", MainLuaEvent::AliWebPay);
		Intent intent = shadowOf(run.game).getNextStartedActivity();
		assertEquals(AliPayActivity.class.getName(), intent.getComponent().getClassName());
		AliPayActivity pay = Robolectric.buildActivity(AliPayActivity.class, intent).setup().get();
		ShadowWebView web = web(pay.findViewById(R.id.webwindowview));
		assertEquals(base + "pay", web.getLastLoadedUrl());
		// With a page behind the current one, Back calls goBack once and asks nothing, so no
		// dialog is shown.
		web.pushEntryToHistory(base + "pay");
		web.pushEntryToHistory(base + "pay/confirm");
		back(pay);
		assertEquals(1, web.getGoBackInvocations());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		pay = Robolectric.buildActivity(AliPayActivity.class, intent).setup().get();
		// The negative button goes first so the same page is still open for the positive pass.
		// With no history, Back asks before leaving; the negative button keeps the page, and the
		// positive button finishes it.
		for (int button : new int[] { DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE }) {
			back(pay);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("确定离开吗？", shadowOf(dialog).getTitle().toString());
			assertFalse(pay.isFinishing());
			dialog.getButton(button).performClick();
			shadowOf(pay.getMainLooper()).idle();
			assertEquals(button == DialogInterface.BUTTON_POSITIVE, pay.isFinishing());
		}

		pay = Robolectric.buildActivity(AliPayActivity.class, intent).setup().get();
		// The close button finishes the page straight away.
		pay.findViewById(R.id.close_btn).performClick();
		assertTrue(pay.isFinishing());
	}

	private static String hex(String algorithm, String text) throws Exception {
		StringBuilder sb = new StringBuilder();
		// Lowercase hex, two digits per byte; Formatter treats a Byte as unsigned for %x, so -1
		// becomes ff, not ffffffff.
		for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	/** The JDK's RC4 (its own inverse) over the hex cipher text. */
	private static String rc4(String hex, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("ARCFOUR");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "ARCFOUR"));
		// Each pair of hex digits becomes one byte, for example 3f gives 63; an odd trailing digit
		// is ignored because the length is halved. The key is the UTF-8 bytes of the given string.
		byte[] data = new byte[hex.length() / 2];
		for (int n = 0; n < data.length; n++) {
			data[n] = (byte) Integer.parseInt(hex.substring(2 * n, 2 * n + 2), 16);
		}
		return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
	}
}
