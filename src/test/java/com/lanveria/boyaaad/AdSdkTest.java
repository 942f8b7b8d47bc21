/*
 * Tests the ad SDK under Robolectric against a local AdServer. Each test first clears the SDK's
 * static singletons, starts the server, points RequestConfig.SERVER_BASE at it and builds a plain
 * Activity. Helpers do what the host would: initAndLoad calls AdDataManagement.init and waits
 * until every ad kind is loaded, runServices feeds started intents to one FloatWindowService, and
 * showIcon makes the game the top task and waits for the floating icon. Assertions read the
 * requests the server received, the views in the window manager, dialogs, toasts and started
 * intents. Two shadows make DownloadManager behave as on legacy storage and keep its query
 * cursors.
 */
package com.lanveria.boyaaad;

import static com.lanveria.LuaRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lanveria.boyaaad.admanager.AdDataManagement;
import com.lanveria.boyaaad.admanager.AdWallManager;
import com.lanveria.boyaaad.admanager.BannerAdManager;
import com.lanveria.boyaaad.admanager.InterstitialAdManager;
import com.lanveria.boyaaad.broadcast.DownloadCompleteBroadcastReceiver;
import com.lanveria.boyaaad.dao.Dao;
import com.lanveria.boyaaad.dao.DaoFactory;
import com.lanveria.boyaaad.image.GifLoadTask;
import com.lanveria.boyaaad.network.request.RequestConfig;
import com.lanveria.boyaaad.service.FloatWindowService;
import com.lanveria.boyaaad.util.CacheSdcard;
import com.lanveria.boyaaad.util.ResourceUtil;
import com.lanveria.boyaaad.widget.FloatSidebarlView;
import com.lanveria.boyaaad.widget.FloatWindowSmallView;
import com.lanveria.boyaaad.widget.MyWindowManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stub.adserver.AdServer;

/** The ad SDK through the calls AppHandler makes, against the local ad server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = { AdSdkTest.LegacyStorageRequest.class, AdSdkTest.KeptCursors.class })
public class AdSdkTest {

	/**
	 * The app targets SDK 16, so it has legacy external storage and may download to /Download_Ad;
	 * Robolectric's DownloadManager.Request takes every app on SDK 29+ for a scoped-storage one,
	 * and leaves the title null where DownloadManager shows the file name.
	 */
	@Implements(DownloadManager.Request.class)
	public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
		/**
		 * Robolectric injects the Request this shadow wraps; it is returned so that calls can
		 * chain as on the real API.
		 */
		@RealObject
		private DownloadManager.Request request;

		@Implementation
		@Override
		protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
			// Builds the destination from the public directory for dirType plus subPath, with no
			// scoped-storage check.
			setDestinationFromBase(Environment.getExternalStoragePublicDirectory(dirType), subPath);
			return request;
		}

		@Override
		public CharSequence getTitle() {
			// A destination ending in DemoPuzzle.apk with no title set yields the title
			// DemoPuzzle.apk.
			return super.getTitle() != null ? super.getTitle() : getDestination().getLastPathSegment();
		}
	}

	/** Robolectric's DownloadManager, keeping each cursor it hands out. */
	@Implements(DownloadManager.class)
	public static class KeptCursors extends ShadowDownloadManager {
		/**
		 * Static, so it outlives a test; the download test clears it just before the query it
		 * inspects.
		 */
		static final List<Cursor> cursors = new ArrayList<Cursor>();

		@Implementation
		@Override
		protected Cursor query(DownloadManager.Query query) {
			Cursor c = super.query(query);
			cursors.add(c);
			return c;
		}
	}

	private AdServer server;
	private Activity activity;
	// Null until runServices builds the service; tearDown destroys it only in that case.
	private ServiceController<FloatWindowService> service;

	@Before
	public void setUp() throws Exception {
		// the SDK's singletons outlive a test in Robolectric's sandbox
		for (String[] f : new String[][] { { "admanager.AdDataManagement", "uniqueInstance" },
				{ "admanager.AdWallManager", "uniqueInstance" }, { "widget.MyWindowManager", "smallWindow" },
				{ "widget.MyWindowManager", "sidebarWindow" }, { "widget.MyWindowManager", "mWindowManager" },
				{ "widget.MyWindowManager", "smallWindowParams" }, { "widget.LanveriaToast", "instance" } }) {
			// Names are relative to com.lanveria.boyaaad, so a renamed class or field makes setUp
			// throw.
			Field field = Class.forName("com.lanveria.boyaaad." + f[0]).getDeclaredField(f[1]);
			field.setAccessible(true);
			// A null target works because every listed field is static.
			field.set(null, null);
		}
		Field daos = DaoFactory.class.getDeclaredField("mDaoMap");
		daos.setAccessible(true);
		((Map<?, ?>) daos.get(null)).clear();
		// Download ids left from another test would be picked up by the download test's
		// keySet().iterator().next() and would break the emptiness checks.
		DownloadCompleteBroadcastReceiver.downLoadHashMap.clear();
		server = AdServer.start();
		// Set before the activity and any SDK call, so every request goes to this server.
		RequestConfig.SERVER_BASE = server.baseUrl();
		// A plain Activity under a plain Application (see @Config), so nothing of the game's own
		// startup runs.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		if (service != null) {
			service.destroy();
		}
		server.stop();
	}

	/** AppHandler.executeOnCreate */
	private void init() {
		// The key and channel come back as app_key and channel_name in the app/get request checked
		// by the first test.
		AdDataManagement.getInstance().init(activity, "YOUR_AD_APP_ID", "YOUR_AD_APP_SECRET", "360");
	}

	private void initAndLoad() {
		init();
		final AdDataManagement ad = AdDataManagement.getInstance();
		// All five must hold at once: wall, banner and interstitial states at 1, two
		// classifications, and exactly one hybrid fetch.
		waitFor(() -> ad.getAppWallState() == 1 && ad.getAppBannerState() == 1
				&& ad.getAppInterstitialState() == 1 && ad.getAppClassifyLIst().size() == 2
				&& server.received("ad/get/hybrid").size() == 1);
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms); // real time: Robolectric's SystemClock.sleep only moves its own clock
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** What the system does with startService: hands the intents to one FloatWindowService. */
	private void runServices() {
		// Started services are recorded on the application's shadow.
		Application app = (Application) activity.getApplicationContext();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			// Built once, so later intents reach the running service as startCommand calls, as
			// they would under the system.
			if (service == null) {
				service = Robolectric.buildService(FloatWindowService.class, intent).create();
			}
			service.withIntent(intent).startCommand(0, 0);
		}
	}

	/** AppHandler's IniSdk and UserLeaveRoom, with the game's activity on top. */
	private void showIcon() {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// The game's Game class is made the top activity, as when the game is in front.
		task.topActivity = new ComponentName(activity.getPackageName(), "com.lanveria.application.Game");
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
		AdWallManager.getInstance().showRecommendBar(activity);
		runServices();
		// The icon is added by the service, possibly after background work, so this polls until
		// the window manager holds it.
		waitFor(() -> window(FloatWindowSmallView.class) != null);
	}

	private List<AdServer.Received> reports(String type, String adgroupId) {
		List<AdServer.Received> list = new ArrayList<AdServer.Received>();
		// Matches on event_type and on the id inside the ad_info JSON. For example,
		// reports("exposure", "11") takes an ad_info containing "adgroup_id":11; passing "\"52\""
		// matches an id written in quotes.
		for (AdServer.Received r : server.received("ad/event/receive")) {
			if (type.equals(r.params.get("event_type"))
					&& r.params.get("ad_info").contains("\"adgroup_id\":" + adgroupId)) {
				list.add(r);
			}
		}
		return list;
	}

	private View window(Class<?> type) {
		WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		// Reads the views added through the WindowManager from Robolectric's shadow; the first
		// view of the type wins, and the result is null when there is none.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			if (type.isInstance(v)) {
				return v;
			}
		}
		return null;
	}

	private static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are the same instant, and meta state is 0.
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private static void tap(View v) {
		// DOWN then UP at one spot gives a click with no movement.
		touch(v, MotionEvent.ACTION_DOWN, 10, 10);
		touch(v, MotionEvent.ACTION_UP, 10, 10);
	}

	private <T extends View> T view(Dialog d, String id) {
		// SDK ids are resolved by name at runtime through ResourceUtil.
		return d.findViewById(ResourceUtil.getId(activity, id));
	}

	private static void click(AdapterView<?> list, int position) {
		// No child view is passed, and the item id equals the position.
		list.performItemClick(null, position, position);
	}

	private Intent nextActivity() {
		// Pops the next started activity, so calls must follow the order of launches.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void initFetchesSignedConfigHoldsTheAdsAndReportsTheInstall() {
		initAndLoad();
		AdDataManagement ad = AdDataManagement.getInstance();
		// The first app/get request carries the key, the channel and the signature.
		Map<String, String> get = server.received("app/get").get(0).params;
		assertEquals("YOUR_AD_APP_ID", get.get("app_key"));
		assertEquals("360", get.get("channel_name"));
		// The signature is 32 lowercase hex digits.
		assertTrue(get.get("sn").matches("[0-9a-f]{32}"));
		// One fetch asks for ad types 1, 2 and 5 together.
		assertEquals("[\"1\",\"2\",\"5\"]", server.received("ad/get").get(0).params.get("ad_type"));
		assertEquals(2, ad.getAppWallLIst().size());
		assertEquals(3, ad.getAppBannerList().size());
		assertEquals("DemoRacing", ad.getmCacheAD().getName());
		assertEquals("热门", ad.getAppClassifyLIst().get(0).getName());
		assertTrue(ad.getH5Value().contains("DemoSnake") || ad.getH5Value().contains("DemoTown"));
		// The H5 page URL is built on the server base.
		assertEquals(server.baseUrl() + "h5/template.html", com.lanveria.boyaaad.Config.serverH5Url);

		// Waiting for is_first to turn false gives the install report time to reach the server.
		waitFor(() -> !activity.getSharedPreferences("lanveria_ad", 0).getBoolean("is_first", true));
		Map<String, String> install = server.received("ad/device/install").get(0).params;
		assertEquals("imei", install.get("report_mode"));
		assertEquals("1001", install.get("app_id"));
	}

	@Test
	public void initAnsweredWithAnErrorObjectLeavesEveryAdOff() {
		// app/get still answers with status 200, but with an error object instead of the config.
		server.fail("app/get", 200);
		init();
		final AdDataManagement ad = AdDataManagement.getInstance();
		// The banner state is the one polled, and INIT_FAILE means init gave up.
		waitFor(() -> ad.getAppBannerState() == AdDataManagement.INIT_FAILE);
		assertNull(ad.getInitEntity());
		// AppHandler's exit: the banner is not shown, so the game exits at once
		assertEquals(AdDataManagement.INIT_FAILE,
				new BannerAdManager().showBannerAdDialog(activity, () -> { }));
		assertNull(ShadowDialog.getLatestDialog());
		// With init failed, no ad fetch is sent.
		assertTrue(server.received("ad/get").isEmpty());
	}

	@Test
	public void floatIconShowsDragsCollapsesHidesAndShowsAgain() {
		initAndLoad();
		showIcon(); // IniSdk
		View icon = window(FloatWindowSmallView.class);
		// The GIF icon is cached under IMAGE_PATH with the name CacheSdcard derives from
		// serverIconUrl.
		waitFor(() -> new File(CacheSdcard.IMAGE_PATH + CacheSdcard.getIMageName(
				com.lanveria.boyaaad.Config.serverIconUrl)).isFile()); // the GIF icon
		// a GIF that can't be written (its folder is missing) is no file
		assertNull(new GifLoadTask(null, null, null, null).write2SDFromInput(
				CacheSdcard.IMAGE_PATH + "missing/", "icon", new ByteArrayInputStream(new byte[1])));

		// Dragging from x 10 to width - 10 should leave the icon snapped to x = width.
		int width = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getWidth();
		touch(icon, MotionEvent.ACTION_DOWN, 10, 100);
		touch(icon, MotionEvent.ACTION_MOVE, width - 10, 200);
		touch(icon, MotionEvent.ACTION_UP, width - 10, 200);
		assertEquals(width, MyWindowManager.smallWindowParams.x); // snapped to the right edge

		// Moves the last-touch time back instead of waiting 5 s in real time.
		MyWindowManager.lastTouchFloatViewTime -= 5000; // untouched for 5 s
		// The idle icon collapses into the sidebar view, which replaces it.
		waitFor(() -> window(FloatSidebarlView.class) != null && window(FloatWindowSmallView.class) == null);

		AdWallManager.getInstance().removeRecommendBar(activity); // UserEnterRoom
		runServices();
		// The sidebar goes at once.
		assertNull(window(FloatSidebarlView.class));
		// After 600 ms of real time and an idle main looper, no delayed refresh has put either
		// window back.
		sleep(600);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(window(FloatSidebarlView.class));
		assertNull(window(FloatWindowSmallView.class));

		// shown while the task list is empty (in the background on newer platforms): the refresh goes on
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.emptyList());
		// The refresh keeps running, so the next showIcon must find the icon added.
		AdWallManager.getInstance().showRecommendBar(activity);
		runServices();
		sleep(600);
		showIcon(); // UserLeaveRoom
	}

	@Test
	public void iconOpensTheThreeWallsAndEachReportsItsExposure() {
		initAndLoad();
		showIcon();

		tap(window(FloatWindowSmallView.class)); // entrance_ad_type "squares"
		Dialog sudoku = ShadowDialog.getLatestDialog();
		assertTrue(sudoku.isShowing());
		// The grid holds the two wall ads.
		assertEquals(2, this.<AdapterView<?>>view(sudoku, "gv_lanveria_ad_app").getCount());
		// Each shown ad is reported exactly once.
		waitFor(() -> reports("exposure", "11").size() == 1 && reports("exposure", "12").size() == 1);

		// The float state picks the wall the next tap opens: "commend" gives the classified wall
		// and "hybrid" the web page.
		AdDataManagement.getInstance().getInitEntity().setFloatState("commend");
		tap(window(FloatWindowSmallView.class));
		Dialog classify = ShadowDialog.getLatestDialog();
		assertTrue(classify.isShowing());
		assertEquals("新游", this.<TextView>view(classify, "tv_lanveria_ad_classify_two").getText().toString());
		waitFor(() -> reports("exposure", "31").size() == 1 && reports("exposure", "33").size() == 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // lays the wall out
		// The first ad in the second row, once laid out, must be square.
		View icon = this.<ViewGroup>view(classify, "hl_ad_two").getChildAt(0)
				.findViewById(ResourceUtil.getId(activity, "lanveria_ad_classify_iv_icon"));
		assertEquals(icon.getHeight(), icon.getWidth()); // square

		AdDataManagement.getInstance().getInitEntity().setFloatState("hybrid");
		tap(window(FloatWindowSmallView.class));
		Dialog h5 = ShadowDialog.getLatestDialog();
		WebView page = view(h5, "lanveria_ad_wb");
		assertEquals(server.baseUrl() + "h5/template.html", shadowOf(page).getLastLoadedUrl());
		// Robolectric's WebView loads nothing, so onPageFinished is called by hand; the SDK then
		// pushes the ads into the page with a javascript: URL.
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("javascript:ad.show('["));
		// the page reports the ads it shows
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://reportdata?[{\"adgroup_id\":41,"
				+ "\"name\":\"DemoSnake\",\"adcampaign_id\":\"c4\",\"adset_id\":\"s41\",\"title\":\"\","
				+ "\"description\":\"\",\"package_name\":\"p\",\"link_url\":\"\",\"report_mode\":\"imei\","
				+ "\"image\":{\"mdpi\":\"\",\"hdpi\":\"\",\"ldpi\":\"\"}}]");
		// The exposure for the id in that array is sent once.
		waitFor(() -> reports("exposure", "41").size() == 1);
	}

	@Test
	public void aWallShownAgainFromANewActivityIsBuiltOnIt() {
		initAndLoad();
		ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
		// A return of 1 means the wall was shown.
		assertEquals(1, AdWallManager.getInstance().showSudokuDialog(first.get(), true, false));
		AdWallManager.getInstance().cancelSudokuDialog();
		// The first activity is destroyed before the wall is shown again.
		first.pause().stop().destroy();
		assertEquals(1, AdWallManager.getInstance().showSudokuDialog(activity, true, false));
		// The new dialog's base context must be the live activity, not the destroyed one.
		assertEquals(activity, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
	}

	@Test
	public void adClickLaunchesDownloadsOrOpensTheClickUrlAndShowsProgress() throws Exception {
		initAndLoad();
		// A launchable activity for the package makes the SDK treat that ad's app as installed.
		ComponentName chess = new ComponentName("com.lanveria.demo.chess", "com.lanveria.demo.chess.Main");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(chess);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(chess, launcher);
		// The exit banner's posters are the ads clicked below.
		new BannerAdManager().showBannerAdDialog(activity, () -> { });
		AdapterView<?> posters = view(ShadowDialog.getLatestDialog(), "bsg_poster");

		click(posters, 0); // DemoChess is installed
		assertEquals("com.lanveria.demo.chess", nextActivity().getComponent().getPackageName());

		click(posters, 1); // DemoPuzzle, imei mode: download and report the click
		DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		// This is the only download id, because setUp emptied the map.
		long id = DownloadCompleteBroadcastReceiver.downLoadHashMap.keySet().iterator().next();
		// The request goes to the ad's APK on the local server.
		assertEquals(server.baseUrl() + "apk/demo.apk", shadowOf(shadowOf(dm).getRequest(id)).getUri().toString());
		// The SDK's own toast layout names the app being downloaded.
		assertEquals("开始下载 DemoPuzzle", ((TextView) ShadowToast.getLatestToast().getView()
				.findViewById(ResourceUtil.getId(activity, "lanveria_ad_toast_tv_text"))).getText().toString());
		waitFor(() -> reports("click", "52").size() == 1);

		click(posters, 2); // DemoGo, other mode: the signed click URL in the browser
		Intent browser = nextActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The browser gets the click URL on the report endpoint, with event_type=click.
		assertTrue(browser.getDataString().startsWith(server.baseUrl() + "ad/event/receive?"));
		assertEquals("click", browser.getData().getQueryParameter("event_type"));

		// progress of the running download goes out to the walls (Robolectric's download cursor
		// gives the sizes only through getLong, so they read 0 here)
		shadowOf(shadowOf(dm).getRequest(id)).setStatus(DownloadManager.STATUS_RUNNING);
		// Cleared so that index 0 is the cursor of the query this change triggers.
		KeptCursors.cursors.clear();
		// Notifying the content URI wakes the SDK's download observer.
		activity.getContentResolver().notifyChange(AdDataManagement.CONTENT_URI, null);
		// The last com.report.download broadcast is the one this change sent.
		Intent progress = shadowOf(activity.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "com.report.download".equals(i.getAction())).reduce((a, b) -> b).get();
		assertEquals(id, progress.getLongExtra("downId", 0));
		// The observer closed its cursor after reading.
		assertTrue(KeptCursors.cursors.get(0).isClosed());

		// finished: the APK goes to the installer, and a later click installs it again
		shadowOf(shadowOf(dm).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		// The completion broadcast names the download id.
		activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		// Runs the receiver queued by the broadcast.
		shadowOf(Looper.getMainLooper()).idle();
		File apk = new File(Environment.getExternalStorageDirectory(), "Download_Ad/DemoPuzzle.apk");
		assertEquals(Uri.fromFile(apk), nextActivity().getData());
		// The finished id leaves the map.
		assertTrue(DownloadCompleteBroadcastReceiver.downLoadHashMap.isEmpty());
		apk.getParentFile().mkdirs();
		// With the APK now present, the next click on the same ad installs it instead of
		// downloading it.
		assertTrue(apk.createNewFile());
		click(posters, 1);
		// The install intent carries the APK MIME type.
		assertEquals("application/vnd.android.package-archive", nextActivity().getType());
	}

	@Test
	public void exitBannerAndInterstitialReportExposureAndCallTheirCloseListener() {
		initAndLoad();
		// An array, so the lambdas can set the flags.
		boolean[] closed = new boolean[2];
		assertEquals(1, new BannerAdManager().showBannerAdDialog(activity, () -> closed[0] = true));
		// a press the parent takes over (cancelled, not released) lets the posters turn again
		AdapterView<?> posters = view(ShadowDialog.getLatestDialog(), "bsg_poster");
		shadowOf(Looper.getMainLooper()).idle(); // attached
		touch(posters, MotionEvent.ACTION_DOWN, 10, 10);
		touch(posters, MotionEvent.ACTION_CANCEL, 10, 10);
		shadowOf(Looper.getMainLooper()).idle();
		// Remembers the shown poster; a change proves the rotation runs again.
		int shown = posters.getSelectedItemPosition();
		waitFor(() -> posters.getSelectedItemPosition() != shown);
		// Closing the banner calls the listener passed in.
		view(ShadowDialog.getLatestDialog(), "btn_banner_single_close").performClick();
		assertTrue(closed[0]);
		waitFor(() -> reports("exposure", "51").size() == 1 && reports("exposure", "53").size() == 1);

		assertEquals(1, new InterstitialAdManager().showInterstitialAdDialog(activity, () -> closed[1] = true));
		view(ShadowDialog.getLatestDialog(), "btn_interstitial_single_close").performClick();
		assertTrue(closed[1]);
		waitFor(() -> reports("exposure", "21").size() == 1);
		// After the interstitial closes, a fetch for interstitial ads only (type 2) follows.
		waitFor(() -> server.received("ad/get").stream().anyMatch(r -> r.params.get("ad_type").equals("[\"2\"]")));
	}

	@Test
	public void failedReportsAreStoredOnceAndSentOnTheNextInitAfterTeardown() throws Exception {
		initAndLoad();
		// the report table read through a database that keeps each cursor it opens
		List<Cursor> cursors = new CopyOnWriteArrayList<Cursor>();
		Field db = Dao.class.getDeclaredField("db");
		db.setAccessible(true);
		// Swaps the report DAO's database for one opened on the same file with a factory that
		// records each cursor.
		db.set(DaoFactory.getLocalEventDao(), SQLiteDatabase.openDatabase(
				activity.getDatabasePath("boyaaad.db").getPath(), (d, driver, table, query) -> {
					Cursor c = new SQLiteCursor(driver, table, query);
					cursors.add(c);
					return c;
				}, SQLiteDatabase.OPEN_READWRITE));
		// From here every report fails with status 500.
		server.fail("ad/event/receive", 500);
		new BannerAdManager().showBannerAdDialog(activity, () -> { });
		// Showing the banner and clicking its second poster produce exposures and a click.
		click(view(ShadowDialog.getLatestDialog(), "bsg_poster"), 1);
		// Waits for two failing report requests to reach the server.
		waitFor(() -> server.received("ad/event/receive").size() == 2);
		// A real-time pause so that storing the failed reports can finish.
		sleep(300);
		// Three exposures and one click are stored, each of them once.
		assertEquals(3, DaoFactory.getLocalEventDao().getAllLocalReportEntityList("exposure").size());
		assertEquals(1, DaoFactory.getLocalEventDao().getAllLocalReportEntityList("click").size());

		AdDataManagement.getInstance().clearAll(activity); // AppHandler.terminateProcess
		assertTrue(DownloadCompleteBroadcastReceiver.downLoadHashMap.isEmpty());
		assertTrue(shadowOf(activity.getContentResolver()).getContentObservers(AdDataManagement.CONTENT_URI).isEmpty());
		// clearAll also stopped FloatWindowService.
		assertEquals(FloatWindowService.class.getName(), shadowOf(activity.getApplication())
				.getNextStoppedService().getComponent().getClassName());

		// From here reports succeed.
		server.clearFailures();
		init(); // the next start sends the stored exposures, then the stored click
		// Resent reports carry the id quoted in ad_info, so the quoted form counts only the
		// resend.
		waitFor(() -> reports("click", "\"52\"").size() == 1);
		// The local table empties once everything has been resent.
		waitFor(() -> DaoFactory.getLocalEventDao().getAllLocalReportEntityList().isEmpty());
		assertEquals(1, reports("exposure", "\"51\"").size());
		// Every cursor opened on the swapped database has been closed.
		waitFor(() -> !cursors.isEmpty() && cursors.stream().allMatch(Cursor::isClosed));
	}
}
