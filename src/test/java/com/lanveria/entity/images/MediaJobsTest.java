package com.lanveria.entity.images;

import static com.lanveria.LuaRun.log;
import static com.lanveria.LuaRun.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.lanveria.LuaRun;
import com.lanveria.application.ConstantValue;
import com.lanveria.application.Game;
import com.lanveria.application.PushService;
import com.lanveria.made.AppActivity;
import com.lanveria.made.LuaEvent;
import com.sun.net.httpserver.HttpServer;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import engine.LuaEngine;

/**
 * Images, resource packs, updates, analytics and local pushes as Lua drives them,
 * against a server on 127.0.0.1: /img/a.png and /pkg/* answer, /up echoes the upload's length.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {
	/**
	 * Going by its name and by the hot-update test, a package name holding this digest matches the
	 * "hello" body every /pkg/ path returns.
	 */
	private static final String HELLO_MD5 = "5d41402abc4b2a76b9719d911017c592";
	/**
	 * Synchronized and volatile because the handler writes from the server's thread while the test
	 * reads from its own.
	 */
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private volatile byte[] uploaded;
	private HttpServer server;
	private String base;
	private LuaRun run;
	private Game game;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server = LuaRun.serve(ex -> {
			byte[] body = ex.getRequestBody().readAllBytes();
			String path = ex.getRequestURI().getPath();
			requests.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + ex.getRequestHeaders().getFirst("Content-Type"));
			// A null reply becomes a 404 with length -1, which in com.sun.net.httpserver means no
			// body is sent; only /up keeps its request body.
			byte[] reply = path.equals("/img/a.png") ? new byte[] { 1, 2, 3 }
					: path.startsWith("/pkg/") ? "hello".getBytes() : path.equals("/up") ? ("{\"got\":" + body.length + "}").getBytes() : null;
			if (path.equals("/up")) {
				uploaded = body;
			}
			ex.sendResponseHeaders(reply == null ? 404 : 200, reply == null ? -1 : reply.length);
			if (reply != null) {
				ex.getResponseBody().write(reply);
			}
			ex.close();
		});
		// The server's port is read back so every URL given to Lua points at this run's server.
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		run = LuaRun.start();
		game = run.game;
	}

	@After
	public void tearDown() {
		server.stop(0);
		run.stop();
		PushService.bank_delay_time = PushService.fresh_delay_time = PushService.freshPushStep_1 = 0;
		ConstantValue.update_control = 0;
	}

	/** Lua stores the parameter and calls the LuaEvent method by its name, as the engine does. */
	private void lua(String name, String json) throws Exception {
		run.lua(name, json);
		// getMethod needs a public no-argument LuaEvent method spelled exactly as the name,
		// otherwise reflection throws; settling afterwards runs whatever the call posted.
		LuaEvent.class.getMethod(name).invoke(null);
		run.settle();
	}

	/** The arguments of every callJsFunction(fn, arg) so far. */
	private static List<String> args(String fn) {
		// Lists the argument of each recorded callJsFunction for that function, in call order.
		List<String> args = new ArrayList<String>();
		for (LuaEngine.Call call : LuaRun.calls(fn)) {
			args.add(call.arg);
		}
		return args;
	}

	private static List<String> names(String dir) {
		// Sorted so directory contents compare equal whatever order File.list returns them in.
		List<String> names = new ArrayList<String>(asList(new File(dir).list()));
		Collections.sort(names);
		return names;
	}

	private File image(String name) {
		return new File(game.getImagePath(), name);
	}

	private static int[] size(File file) {
		// With inJustDecodeBounds only the header is read; the result is {width, height}.
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), o);
		return new int[] { o.outWidth, o.outHeight };
	}

	private IntentForResult choose(String name, int item) throws Exception {
		// Item 0 is the album and item 1 the camera, as the assertions below show; the returned
		// intent is what the game started for a result.
		lua("SaveImage", "{\"saveImageName\":\"" + name + "\"}");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		run.settle();
		return shadowOf(game).getNextStartedActivityForResult();
	}

	@Test
	public void saveImageKeepsTheCameraOrAlbumPictureUnderLuasName() throws Exception {
		// A 40x30 camera bitmap is stored as 30x30, while the 50x40 album picture below keeps its
		// size; results are handled off the main thread, hence waitFor.
		IntentForResult camera = choose("head.png", 1);
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("获取图片方式", shadowOf(chooser).getTitle());
		assertArrayEquals(new String[] { "相册", "拍照" }, shadowOf(chooser).getItems());
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(1002, camera.requestCode);
		shadowOf(game).receiveResult(camera.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
		waitFor(() -> run.answers("SaveImage").size() == 1);
		assertEquals("{\"saveImageName\":\"head.png\",\"status\":1}", run.answers("SaveImage").get(0));
		assertArrayEquals(new int[] { 30, 30 }, size(image("head.png")));

		File picked = new File(game.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			Bitmap.createBitmap(50, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		IntentForResult album = choose("album.jpg", 0);
		assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
		assertEquals("image/*", album.intent.getType());
		assertEquals(1001, album.requestCode);
		shadowOf(game).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		waitFor(() -> run.answers("SaveImage").size() == 2);
		assertEquals("{\"saveImageName\":\"album.jpg\",\"status\":1}", run.answers("SaveImage").get(1));
		assertArrayEquals(new int[] { 50, 40 }, size(image("album.jpg")));
	}

	@Test
	public void saveImageSendsNothingWhenThePickIsCancelled() throws Exception {
		// Cancelling the chooser starts nothing, and a cancelled camera result sends no answer and
		// writes no file.
		lua("SaveImage", "{\"saveImageName\":\"head.png\"}");
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		run.settle();
		assertNull(shadowOf(game).getNextStartedActivityForResult());
		IntentForResult camera = choose("head.png", 1);
		shadowOf(game).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
		run.settle();
		assertTrue(run.answers("SaveImage").isEmpty());
		assertFalse(image("head.png").exists());
	}

	@Test
	public void uploadImagePostsTheFileAndHandsTheReplyToLua() throws Exception {
		// The upload must be a multipart POST to url plus api, carrying the file name and its raw
		// bytes between the part headers' blank line and the closing CRLF; the server's reply
		// comes back verbatim as data.
		Files.write(image("u.png").toPath(), "PNGDATA".getBytes());
		String up = "{\"url\":\"" + base + "/up\",\"api\":\"?api=x\",\"type\":1,\"uploadImageName\":";
		lua("UploadImage", up + "\"u.png\"}");
		waitFor(() -> run.answers("UploadImage").size() == 1);
		assertTrue(requests.get(0), requests.get(0).startsWith("POST /up?api=x multipart/form-data; boundary="));
		String body = new String(uploaded, "UTF-8");
		assertTrue(body, body.contains("filename=\"u.png\"") && body.contains("\r\n\r\nPNGDATA\r\n"));
		JSONObject answer = new JSONObject(run.answers("UploadImage").get(0));
		assertEquals(1, answer.getInt("status"));
		assertEquals(1, answer.getInt("type"));
		assertEquals("{\"got\":" + uploaded.length + "}", answer.getString("data"));

		// A missing file still answers Lua, with status 0, empty data and the same type.
		lua("UploadImage", up + "\"none.png\"}");
		waitFor(() -> run.answers("UploadImage").size() == 2);
		assertEquals("{\"data\":\"\",\"status\":0,\"type\":1}", run.answers("UploadImage").get(1));
	}

	@Test
	public void downloadImagesSaveEachUnderItsNameAndTellLuaOfEach() throws Exception {
		lua("DownloadImage", "{\"downloadImageName\":\"a.png\",\"url\":\"" + base + "/img/a.png\",\"type\":3}");
		waitFor(() -> run.answers("DownloadImage").size() == 1);
		assertEquals("{\"imageName\":\"a.png\",\"status\":1,\"type\":3}", run.answers("DownloadImage").get(0));
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(image("a.png").toPath()));

		// Each map entry answers through DownloadImage in list order; the 404 for b.png leaves
		// neither the file nor its .tmp behind.
		lua("DownloadImages", "{\"imageMap\":[{\"imageName\":\"c.png\",\"url\":\"" + base + "/img/a.png\"},"
				+ "{\"imageName\":\"b.png\",\"url\":\"" + base + "/img/none.png\"}],\"type\":3}");
		waitFor(() -> run.answers("DownloadImage").size() == 3);
		assertEquals(asList("{\"imageName\":\"c.png\",\"status\":1,\"type\":3}", "{\"imageName\":\"b.png\",\"status\":0,\"type\":3}"),
				run.answers("DownloadImage").subList(1, 3));
		assertTrue(image("c.png").exists());
		assertFalse(image("b.png").exists() || image("b.png.tmp").exists());
	}

	@Test
	public void downloadResFetchesAPackOnceAndNeedsWritableStorage() throws Exception {
		String sound = "{\"isopen\":1,\"type\":2,\"url\":\"" + base + "/pkg/sound.zip\"}";
		lua("DownloadRes", sound);
		// A value of 2 stored for type 2 in downloadResult marks that pack as fetched.
		waitFor(() -> Integer.valueOf(2).equals(ConstantValue.downloadResult.get(2)));
		assertTrue(ConstantValue.downloadResIsSuccess(2));
		assertEquals("hello", new String(Files.readAllBytes(image("sound.zip").toPath())));
		// Asking again for a fetched pack only shows a toast; the request count stays at one.
		lua("DownloadRes", sound);
		assertEquals("声音已经下载", ShadowToast.getTextOfLatestToast());
		assertEquals(1, requests.size());

		// Without mounted storage a toast is shown and no request is made, even after a 200 ms
		// wait.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		lua("DownloadRes", "{\"isopen\":1,\"type\":1,\"url\":\"" + base + "/pkg/face.zip\"}");
		assertEquals("您的手机没有sd卡,无法下载资源!", ShadowToast.getTextOfLatestToast());
		Thread.sleep(200);
		assertEquals(1, requests.size());
		// Marking type_1 in the download preferences is enough for the face pack to count as
		// already fetched once storage is back.
		game.getSharedPreferences(ConstantValue.DOWNLOAD_RES_PREFS, 0).edit().putBoolean("type_1", true).commit();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		lua("DownloadRes", "{\"isopen\":1,\"type\":1,\"url\":\"" + base + "/pkg/face.zip\"}");
		assertEquals("表情已经下载", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void hotUpdateKeepsOnlyPackagesWhoseNameCarriesTheirMd5() throws Exception {
		// Both directories come from sys_get_string; old.lua placed in the update directory must
		// be gone once the new packages arrive.
		String temp = AppActivity.sys_get_string("storage_temp"), update = AppActivity.sys_get_string("storage_update");
		assertTrue(new File(update, "old.lua").createNewFile());
		String p1 = "p1_" + HELLO_MD5 + ".zip", p2 = "p2_" + HELLO_MD5 + ".zip";
		lua("hotUpdate", "{\"data\":[{\"version\":2,\"url\":\"" + base + "/pkg/" + p2 + "\"},{\"version\":1,\"url\":\""
				+ base + "/pkg/" + p1 + "\"}]}");
		// Success means the update directory holds exactly both packages and the temp directory is
		// empty again.
		waitFor(() -> names(update).equals(asList(p1, p2)) && names(temp).isEmpty());
		assertEquals("hello", new String(Files.readAllBytes(new File(update, p1).toPath())));

		String bad = "p_0123456789abcdef0123456789abcdef.zip";
		// A name whose digest does not match the body leaves the file in temp, and the update
		// directory stays unchanged after 300 ms.
		lua("hotUpdate", "{\"data\":[{\"version\":3,\"url\":\"" + base + "/pkg/" + bad + "\"}]}");
		waitFor(() -> new File(temp, bad).exists());
		Thread.sleep(300);
		assertEquals(asList(p1, p2), names(update));
	}

	@Test
	public void updateVersionDownloadsTheApkAndInstallsThatDownloadWhenDone() throws Exception {
		String apk = "{\"url\":\"" + base + "/pkg/game.apk\"}";
		lua("UpdateVersion", apk);
		ShadowDownloadManager dm = shadowOf(game.getSystemService(DownloadManager.class));
		// UpdateVersion enqueues one DownloadManager request and stores its id as downloadId in
		// the update preferences.
		long id = game.getSharedPreferences("update", 0).getLong("downloadId", -1);
		ShadowDownloadManager.ShadowRequest request = shadowOf(dm.getRequest(id));
		assertEquals(1, dm.getRequestCount());
		assertEquals(base + "/pkg/game.apk", request.getUri().toString());
		assertTrue(request.getDestination().getPath().endsWith("/Download/game.apk"));
		request.setStatus(DownloadManager.STATUS_RUNNING);
		// While that download runs, a repeat call enqueues nothing and shows no toast.
		lua("UpdateVersion", apk);
		assertEquals(1, dm.getRequestCount());
		assertNull(ShadowToast.getLatestToast());

		request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		// another finished download (the ad SDK's) is none of UpdateReceiver's business
		long other = game.getSystemService(DownloadManager.class).enqueue(new DownloadManager.Request(Uri.parse(base + "/pkg/ad.apk"))
				.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "ad.apk"));
		// The ad download enqueued here is also finished; its completion broadcast is sent first
		// and must start nothing.
		shadowOf(dm.getRequest(other)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		ShadowApplication app = shadowOf(game.getApplication());
		while (app.getNextStartedActivity() != null) {
		}
		for (long done : new long[] { other, id }) {
			game.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, done));
			run.settle();
		}
		// Only the stored id's completion starts the installer, viewing the download's own
		// destination as an APK.
		Intent install = app.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(request.getDestination(), install.getData());
		assertNull(app.getNextStartedActivity());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// Without storage a toast is shown and Lua hears nothing; with update_control 1 Lua also
		// gets updateCode 2. The count of 2 is the APK plus the ad download, so neither call
		// enqueued anything.
		lua("UpdateVersion", apk);
		assertEquals("没有SD卡，更新失败", ShadowToast.getTextOfLatestToast());
		assertTrue(run.answers("Updating").isEmpty());
		lua("UpdateVersion", "{\"url\":\"" + base + "/pkg/game.apk\",\"update_control\":1}");
		assertEquals(asList("{\"msg\":\"没有SD卡，更新失败\",\"updateCode\":2}"), run.answers("Updating"));
		assertEquals(2, dm.getRequestCount());
	}

	@Test
	public void umengChecksAnswerLuaAndASizeCheckDownloadsNothing() throws Exception {
		String update = "{\"isActUpdata\":1,\"isDeltaUpdate\":1,\"isForceUpdate\":0,\"isCheckForProcess\":0}";
		lua("UmengUpdate", update);
		// With no reachable update service the check ends in the timeout event sent to Lua.
		assertEquals(asList("{\"msg\":\"下载更新超时，请稍候再试！\",\"msgType\":\"timeout\"}"), args("event_timeout_network_status"));

		// a reachable service answers the listener UmengUtil registered: an update of 12M
		Field field = UmengUpdateAgent.class.getDeclaredField("updateListener");
		field.setAccessible(true);
		// The listener registered on UmengUpdateAgent is read back from its static field so the
		// test can answer it with a 12M update.
		UmengUpdateListener listener = (UmengUpdateListener) field.get(null);
		UpdateResponse response = new UpdateResponse();
		response.size = "12M";
		// After UmengCheckApkSize the same answer sends no download events, while after
		// UmengUpdate it sends step 1 and step 3 with compliteResult 0 and starts no activity.
		lua("UmengCheckApkSize", "");
		listener.onUpdateReturned(0, response);
		run.settle();
		assertTrue(args("event_download_status").isEmpty());
		lua("UmengUpdate", update);
		listener.onUpdateReturned(0, response);
		run.settle();
		assertEquals(asList("{\"size\":\"12M\",\"step\":1,\"type\":2}", "{\"compliteResult\":0,\"size\":\"12M\",\"step\":3,\"type\":2}"),
				args("event_download_status"));
		assertNull(shadowOf(game.getApplication()).getNextStartedActivity());

		// a download that fails after some progress leaves the next check free to download again
		field = UmengUpdateAgent.class.getDeclaredField("downloadListener");
		field.setAccessible(true);
		UmengDownloadListener download = (UmengDownloadListener) field.get(null);
		// Progress followed by a failed end must leave the next UmengUpdate free to download
		// again; the event total then reaches six.
		download.OnDownloadUpdate(40);
		download.OnDownloadEnd(0, null);
		lua("UmengUpdate", update);
		listener.onUpdateReturned(0, response);
		run.settle();
		assertEquals(6, args("event_download_status").size());
	}

	@Test
	public void reportsAndCommonEventsReachAnalytics() throws Exception {
		// Only log entries added after this count are compared, so earlier analytics calls do not
		// matter.
		int before = log("MobclickAgent").size();
		lua("ReportLuaError", "{\"faultInfo\":\"boom\"}");
		lua("ReportButtonEvent", "{\"eventKey\":\"k\"}");
		lua("ReportButtonEvent", "{\"eventKey\":\"k\",\"param\":\"p\"}");
		lua("CommonEvent", "{\"eventKey\":\"c\",\"param\":{\"a\":\"1\"}}");
		lua("CommonEvent", "{\"eventKey\":\"c\",\"param\":\"x\"}");
		lua("CommonEvent", "{\"eventKey\":\"c\"}");
		// A map param is logged as {a=1}, a string param follows the key after a space, and a
		// missing param leaves only the key.
		List<String> reports = log("MobclickAgent");
		assertEquals(asList("reportError: boom", "onEvent: k", "onEvent: k p", "onEvent: c {a=1}", "onEvent: c x", "onEvent: c"),
				reports.subList(before, reports.size()));
	}

	@Test
	public void pushesStartOnExitAndPostTheirReminderWhenTheDelayPasses() throws Exception {
		lua("BrokePush", "{\"totalTime\":60}");
		lua("FreshPush", "{\"freshPushStep_1\":30,\"freshPushStep_2\":0,\"freshPushStep_3\":0,\"freshPushStep_4\":0,\"freshPushStep_5\":0}");
		ShadowApplication app = shadowOf(game.getApplication());
		// Services started earlier are drained so the next two starts are the pushes launched by
		// terminateProcess.
		while (app.getNextStartedService() != null) {
		}
		game.terminateProcess();
		Intent bank = app.getNextStartedService(), fresh = app.getNextStartedService();
		assertEquals(PushService.class.getName(), bank.getComponent().getClassName());
		assertEquals("bank_push", bank.getStringExtra("pushType"));
		assertEquals(60, bank.getIntExtra("delayTime", 0));
		assertEquals("fresh_push", fresh.getStringExtra("pushType"));
		assertEquals(30, fresh.getIntExtra("freshPushStep_1", 0));

		// Time is advanced on the main looper: at 59 of the 60 seconds no notification exists, and
		// at 60 the reminder is posted and the service stops itself.
		ServiceController<PushService> service = Robolectric.buildService(PushService.class, bank).create().startCommand(0, 1);
		NotificationManager nm = game.getSystemService(NotificationManager.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertEquals(0, shadowOf(nm).size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("你的破产补助已经可以领取了，快回来领取吧！",
				shadowOf(nm).getNotification(PushService.NOTIFY_ID).extras.getCharSequence("android.text").toString());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void returningToTheGameStopsThePushAndARunningPushKeepsItsDelay() throws Exception {
		ShadowApplication app = shadowOf(game.getApplication());
		while (app.getNextStoppedService() != null) {
		}
		// Pausing and resuming the game stops PushService.
		run.controller.pause().resume();
		assertEquals(PushService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
		Intent bank = new Intent(game, PushService.class).putExtra("pushType", PushService.bank_push).putExtra("delayTime", 5);
		// A push destroyed before its 5-second delay posts nothing, even after 10 seconds.
		Robolectric.buildService(PushService.class, bank).create().startCommand(0, 1).destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(0, shadowOf(game.getSystemService(NotificationManager.class)).size());

		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(game, PushService.class);
		// With PushService reported as running, BrokePush leaves bank_delay_time at the 0 tearDown
		// set.
		shadowOf(game.getSystemService(ActivityManager.class)).setServices(asList(running));
		lua("BrokePush", "{\"totalTime\":60}");
		assertEquals(0, PushService.bank_delay_time);
	}
}
