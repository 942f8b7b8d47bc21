/*
 * Exercises the share and WeChat login jobs that Lua starts through LuaEvent, with a LuaRun
 * harness as the Lua side: run.lua hands a job its JSON, run.settle lets posted work finish, and
 * run.answers or run.await read what Java sent back. setUp resets the shared ConstantValue fields,
 * the share URL prefix and the popup registry, then starts the harness that tearDown stops.
 * Helpers add or remove the WeChat and QQ packages, open the share popup and click its buttons;
 * tests check the composed picture, the intents sent to QQ and WeChat, the toasts and Lua's
 * answers.
 */
package com.lanveria.wechat;

import static com.lanveria.LuaRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.lanveria.LuaRun;
import com.lanveria.application.ConstantValue;
import com.lanveria.entity.common.utils.ScreenShot;
import com.lanveria.entity.page.PopupwindowManager;
import com.lanveria.entity.page.SharePopuWindow;
import com.lanveria.errenmajiang.QIHU360.R;
import com.lanveria.errenmajiang.QIHU360.wxapi.WXEntryActivity;
import com.lanveria.made.LuaEvent;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** GameShare, ShareForExchange, the share popup's buttons and WeiXinLogin, as Lua calls them. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {
	/**
	 * Its urlPrefix must reappear in the Qzone targetUrl and its tip as the Qzone summary.
	 */
	private static final String SHARE = "{\"urlPrefix\":\"http://127.0.0.1/share/\",\"tip\":\"好玩\",\"userName\":\"玩家\"}";
	private static final String WX = "com.tencent.mm";
	private static final String QQ = "com.tencent.mobileqq";
	private LuaRun run;

	@Before
	public void setUp() throws Exception {
		// Static fields shared by every test, so each is reset here; with platform 0 GameShare
		// shows the popup even without WeChat.
		ConstantValue.platform = 0;
		ConstantValue.shareBmp = null;
		// A prefix different from SHARE's, so the Qzone test can show that the prefix Lua sends is
		// the one used.
		WxShareManager.shareUrlPrefix = "http://game.example/";
		// The registry keeps the share popup under key 6; emptying it lets the assertNull checks
		// see only this test's popup.
		PopupwindowManager.getPopupwindowManager().getPopups().clear();
		run = LuaRun.start();
	}

	@After
	public void tearDown() {
		run.stop();
	}

	private void install(String pkg, boolean installed) {
		// Adding or removing the package changes what the code finds when it checks for the app,
		// so a test can switch WeChat or QQ off in mid-test.
		if (installed) {
			PackageInfo pi = new PackageInfo();
			pi.packageName = pkg;
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
		} else {
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage(pkg);
		}
	}

	/** Lua asks for a share of the game screen; the popup window it opened, if any. */
	private PopupWindow gameShare() {
		run.lua("GameShare", SHARE);
		// The arguments are handed over first, then the job runs, and settle waits for the work it
		// posts before the popup is read.
		LuaEvent.GameShare();
		run.settle();
		// If this call opened no popup, the latest one may be from an earlier call.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static void click(PopupWindow popup, int id) {
		popup.getContentView().findViewById(id).performClick();
	}

	private static Intent wxStarted() {
		// Each call takes the next started activity off the queue, so consecutive calls see
		// successive starts and null once nothing more was started.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void gameShareComposesThePictureAndShowsThePopup() {
		// platform 12 without WeChat: the toast and CloseShareWindow, no popup
		ConstantValue.platform = 12;
		gameShare();
		assertEquals("分享失败，未安装微信客户端", ShadowToast.getTextOfLatestToast());
		// Lua must hear exactly one CloseShareWindow, with an empty payload.
		assertEquals(Collections.singletonList(""), run.answers("CloseShareWindow"));
		assertNull(PopupwindowManager.getPopupwindowManager().getPopups().get(6));

		ConstantValue.platform = 0;
		PopupWindow popup = gameShare();
		Bitmap frame = ScreenShot.bitmap, shot = ConstantValue.shareBmp;
		int w = frame.getWidth(), h = frame.getHeight();
		// The shot puts the frame at (10,10) with a 10-pixel margin around it and a band of 18% of
		// the frame's height beneath; a 100x200 frame gives 120 wide and 200+36+20=256 high.
		assertEquals(w + 20, shot.getWidth());
		assertEquals(h + (int) (h * 0.18) + 20, shot.getHeight());
		// (2,2) lies in the margin, which must be white; the next line checks that the frame is
		// drawn offset by that margin.
		assertEquals(Color.WHITE, shot.getPixel(2, 2));
		assertEquals(frame.getPixel(0, 0), shot.getPixel(10 + w / 2, 10 + h / 2));
		assertTrue(PopupwindowManager.getPopupwindowManager().getPopups().get(6) instanceof SharePopuWindow);
		assertTrue(popup.isShowing());
		assertNotNull(((ImageView) popup.getContentView().findViewById(R.id.share_image)).getDrawable());
		// Without WeChat both WeChat rows are hidden while the popup still shows.
		assertEquals(View.GONE, popup.getContentView().findViewById(R.id.wechat_layout).getVisibility());
		assertEquals(View.GONE, popup.getContentView().findViewById(R.id.friend_layout).getVisibility());

		// Once WeChat is installed a new popup is opened, and both rows show.
		install(WX, true);
		popup = gameShare();
		assertEquals(View.VISIBLE, popup.getContentView().findViewById(R.id.wechat_layout).getVisibility());
		assertEquals(View.VISIBLE, popup.getContentView().findViewById(R.id.friend_layout).getVisibility());
	}

	@Test
	public void shareForExchangeSharesTheTaskPicture() {
		run.lua("ShareForExchange", SHARE);
		LuaEvent.ShareForExchange();
		run.settle();
		// The task picture has a fixed size, 1300 by 869, unlike the screen shot whose size
		// follows the frame.
		assertEquals(1300, ConstantValue.shareBmp.getWidth());
		assertEquals(869, ConstantValue.shareBmp.getHeight());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		assertTrue(PopupwindowManager.getPopupwindowManager().getPopups().get(6) instanceof SharePopuWindow);
	}

	@Test
	public void qqAndQzoneShareTheSavedPicture() throws Exception {
		// Storage must be mounted so the picture can be saved to a file before QQ is started.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		install(QQ, true);
		PopupWindow popup = gameShare();
		final Activity game = run.game;

		click(popup, R.id.qq_share);
		// The start may come after the click returns, so the test polls for it.
		waitFor(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
		IntentForResult qq = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(Tencent.REQUEST_SHARE, qq.requestCode);
		assertEquals(Tencent.ACTION_SHARE_TO_QQ, qq.intent.getAction());
		Bundle b = qq.intent.getExtras();
		File saved = new File(b.getString("imageLocalUrl"));
		assertTrue(saved.isFile());
		// Only the name's shape is checked, since its digits differ from run to run.
		assertTrue(saved.getName().matches("shareImage\\d{8}_\\d{6}\\.png"));
		assertEquals(5, b.getInt("req_type"));
		assertEquals(2, b.getInt("cflag"));
		assertEquals("二人麻将", b.getString("appName"));
		// A RESULT_OK from QQ must toast 分享成功 and send Lua an empty ShareSuccess.
		shadowOf(game).receiveResult(qq.intent, Activity.RESULT_OK, new Intent());
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertEquals("", run.await("ShareSuccess"));

		// Qzone: Lua's urlPrefix makes the link; QQ's error is shown and Lua hears nothing
		click(popup, R.id.qzone_share);
		waitFor(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
		IntentForResult qzone = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(Tencent.ACTION_SHARE_TO_QZONE, qzone.intent.getAction());
		b = qzone.intent.getExtras();
		// The link is SHARE's urlPrefix followed by ?m=download&p=share, not the prefix set in
		// setUp.
		assertEquals("http://127.0.0.1/share/?m=download&p=share", b.getString("targetUrl"));
		assertEquals("好玩", b.getString("summary"));
		String image = b.getStringArrayList("imageUrl").get(0);
		assertTrue(new File(image).isFile());
		// A cancel with error_code and error_msg is toasted as 分享出错 followed by the message.
		shadowOf(game).receiveResult(qzone.intent, Activity.RESULT_CANCELED,
				new Intent().putExtra("error_code", -1).putExtra("error_msg", "网络错误"));
		assertEquals("分享出错网络错误", ShadowToast.getTextOfLatestToast());
		run.settle();
		// Still one ShareSuccess, the one from the QQ share: the failed Qzone share sends Lua
		// nothing.
		assertEquals(1, run.answers("ShareSuccess").size());

		// without QQ
		install(QQ, false);
		click(popup, R.id.qq_share);
		waitFor(() -> "分享出错未安装QQ".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(game).getNextStartedActivityForResult());

		// the picture can't be saved
		install(QQ, true);
		// With storage removed the picture can't be saved, so the share stops at the toast even
		// with QQ installed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		click(popup, R.id.qq_share);
		waitFor(() -> "无法保存图片，分享失败".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(game).getNextStartedActivityForResult());
	}

	@Test
	public void weChatFriendAndTimelineSendThePicture() {
		install(WX, true);
		PopupWindow popup = gameShare();
		// Opening the popup alone must not start WeChat.
		assertNull(wxStarted());
		int[] buttons = { R.id.wechat_share, R.id.friend_circle_share };
		// The loop index is the expected wx_scene: the first button must send 0, the second 1.
		for (int scene = 0; scene < 2; scene++) {
			click(popup, buttons[scene]);
			Intent wx = wxStarted();
			assertEquals(WX, wx.getPackage());
			assertEquals("com.tencent.mm.sdk.SEND_REQ", wx.getAction());
			// Command 2, unlike the login request's 1 (SendAuth.TYPE).
			assertEquals(2, wx.getIntExtra("wx_command", 0));
			assertEquals(scene, wx.getIntExtra("wx_scene", -1));
			// Both the full picture and a thumbnail must be sent as non-empty bytes.
			assertTrue(wx.getByteArrayExtra("wx_image_data").length > 0);
			assertTrue(wx.getByteArrayExtra("wx_thumb_data").length > 0);
		}
		install(WX, false);
		// With WeChat removed, the popup already open answers the click with a toast and starts
		// nothing.
		click(popup, R.id.wechat_share);
		assertEquals("您还未安装微信，请安装后使用微信分享", ShadowToast.getTextOfLatestToast());
		assertNull(wxStarted());
	}

	@Test
	public void closingThePopupTellsLua() throws Exception {
		PopupWindow popup = gameShare();
		click(popup, R.id.close);
		// await returns the empty payload; by then the popup must be gone from key 6 and no longer
		// showing.
		assertEquals("", run.await("CloseShareWindow"));
		assertNull(PopupwindowManager.getPopupwindowManager().getPopups().get(6));
		assertFalse(popup.isShowing());

		// a touch outside closes it the same way
		popup = gameShare();
		// A touch outside is given as ACTION_OUTSIDE sent straight to the popup's root view.
		popup.getContentView().getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
		run.settle();
		assertFalse(popup.isShowing());
		// Two CloseShareWindow answers now, one for each way of closing.
		assertEquals(2, run.answers("CloseShareWindow").size());
		assertNull(PopupwindowManager.getPopupwindowManager().getPopups().get(6));
	}

	@Test
	public void weiXinLoginHandsWeChatsCodeToLua() throws Exception {
		// Without WeChat the login stops at the toast and starts nothing.
		LuaEvent.WeiXinLogin();
		run.settle();
		assertEquals("您还未安装微信，请安装后使用微信登录", ShadowToast.getTextOfLatestToast());
		assertNull(wxStarted());

		install(WX, true);
		LuaEvent.WeiXinLogin();
		run.settle();
		Intent wx = wxStarted();
		// The request's bundle carries command 1 and the scope and state the reply must echo.
		assertEquals(1, wx.getIntExtra("wx_command", 0));
		assertEquals("snsapi_userinfo", wx.getStringExtra("wx_auth_scope"));
		assertEquals("RequestLoginCode_state", wx.getStringExtra("wx_auth_state"));
		assertEquals("YOUR_WEIXIN_APP_ID", wx.getStringExtra("wx_app_id"));

		// a cancelled login and a reply to another request reach nobody
		assertTrue(reply("c1", "RequestLoginCode_state", -2).isFinishing());
		assertTrue(reply("c2", "other", 0).isFinishing());
		run.settle();
		assertTrue(run.answers("WeiXinLogin").isEmpty());

		// Only a reply with ERR_OK and the request's state gives Lua a WeiXinLogin answer carrying
		// the code.
		assertTrue(reply("c0de", "RequestLoginCode_state", 0).isFinishing());
		assertEquals("c0de", new JSONObject(run.await("WeiXinLogin")).getString("code"));
	}

	/** WeChat's answer to the login request, as the app sends it to WXEntryActivity. */
	private static WXEntryActivity reply(String code, String state, int errCode) {
		// The extras use the keys SendAuth.Resp.fromBundle reads; no transaction is set, so it
		// reads as null.
		Intent reply = new Intent().putExtra("wx_command", SendAuth.TYPE).putExtra("wx_err_code", errCode)
				.putExtra("wx_auth_code", code).putExtra("wx_auth_state", state);
		// Only create is run, so the reply must be handled and finishing already requested by the
		// end of onCreate.
		return Robolectric.buildActivity(WXEntryActivity.class, reply).create().get();
	}
}
