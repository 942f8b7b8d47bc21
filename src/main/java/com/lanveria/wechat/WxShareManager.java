/*
 * Wraps the WeChat and Tencent QQ SDK clients for one Activity to share the screenshot held in
 * ConstantValue.shareBmp and to request a WeChat login code. startShare maps a numeric type to QQ,
 * QZone, WeChat friend or WeChat timeline; the QQ paths first write the bitmap to a timestamped
 * PNG through ThreadTask and pass the file path to Tencent, while the WeChat paths send the bitmap
 * and a thumbnail directly. Share success is reported back to the game through AppHelper, and
 * login codes through HandMachine.
 */
package com.lanveria.wechat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.lanveria.application.ConstantValue;
import com.lanveria.entity.common.OnThreadTask;
import com.lanveria.entity.common.ThreadTask;
import com.lanveria.entity.common.utils.ScreenShot;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.AppActivity;
import com.lanveria.made.AppHandler;
import com.lanveria.made.AppHelper;
import com.example.androidoperation.R;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

public class WxShareManager {
	private final static int THUMB_SIZE = 150; // 缩略图边长（像素）
	public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
	/**
	 * QQ分享
	 */
	public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

	/**
	 * Public and mutable; QZone shares read it when building targetUrl, so a change affects later
	 * shares.
	 */
	public static String shareUrlPrefix = "http://game.example/mahjong/mahjongtwo_weibo/application/";
	private static final String SHARE_URL_SUFFIX = "?m=download&p=share";
	public static final String SHARE_IMAGE_PREFIX = "shareImage";
	public static final String SHARE_IMAGE_SUFFIX = ".png";

	public static String shareTip = "二人麻将真好玩！";

	private IWXAPI api;
	private Tencent tencent;

	/**
	 * 获取登陆授权码请求的state标识
	 */
	public static String RequestLoginCode_state = "RequestLoginCode_state";
	public static String RequestShare_state = "RequestShare_state";
	
	public static String WXLoginCode = "";

	/**
	 * Creates both SDK clients from this Activity and the app ids; WeChat registration is a
	 * separate call to regester.
	 */
	public WxShareManager(Activity a) {
		// 微信注册
		api = WXAPIFactory.createWXAPI(a, WEIXIN_APP_ID);

		// QQ注册
		tencent = Tencent.createInstance(QQ_APP_ID, a);

	}

	/**
	 * App的appId注册到微信
	 */
	public boolean regester() {
		return api.registerApp(WEIXIN_APP_ID);
	}

	public boolean isWxInstalled() {
		return api.isWXAppInstalled();
	}

	/**
	 * Timestamp pattern for share file names, giving shareImage plus yyyyMMdd_HHmmss plus .png;
	 * shared by all instances.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");

	/**
	 * 开始QQ分享 isQZone true表示分享到QQ空间
	 */
	public void startQQShare(boolean isQZone) {

		// 检测截图是否可用
		if (ConstantValue.shareBmp == null || ConstantValue.shareBmp.isRecycled()) {
			// Both share paths refuse a missing or recycled bitmap before doing any other work.
			Toast.makeText(AppActivity.mActivity, "截图错误", Toast.LENGTH_LONG).show();
			return;
		}
		MobclickAgent.onEvent(AppActivity.mActivity, "QQShare");
		// 异步保存图像
		ThreadTask.start(AppActivity.mActivity, "正在准备分享...", false, new OnThreadTask() {

			// Held on the task object so the path saved in onThreadRun is what onAfterUIRun later
			// checks.
			private String fileName = null;

			@Override
			public void onThreadRun() {
				Log.d("share", "onThreadRun =" + sdf.format(new Date()));
				fileName = null;
				// 保存图片为文件，之后要分享
				fileName = ScreenShot.saveBitmapAsFile(ConstantValue.shareBmp, SHARE_IMAGE_PREFIX + sdf.format(new Date())
						+ SHARE_IMAGE_SUFFIX);
			}

			@Override
			public void onUIBackPressed() {
			}

			@Override
			public void onAfterUIRun() {
				// A null or empty path means the save failed; the app handler is notified and no
				// share is attempted.
				if (fileName == null || "".equals(fileName)) {
					Log.d("share", "保存图片失败，无法分享");
					AppActivity.getHandler().sendEmptyMessage(AppHandler.HANDLER_SAVE_PIC_FAILED);
					return;
				}
				Log.d("share", "保存文件成功");
				final Bundle params = new Bundle();
				// QZone gets a titled link with the file path in an imageUrl list, while plain QQ
				// gets only the local image path; req_type and cflag are passed as set.
				if (isQZone) {
					// 应用名称
					params.putString("appName", AppActivity.mActivity.getResources().getString(R.string.app_name));
					// 标题
					params.putString("title", AppActivity.mActivity.getResources().getString(R.string.app_name));
					// 摘要
					params.putString("summary", ConstantValue.SHARE_CONTENT);
					// 目标连接地址
					params.putString("targetUrl", shareUrlPrefix + SHARE_URL_SUFFIX);
					// 图片连接列表
					ArrayList<String> imageUrls = new ArrayList<String>();
					imageUrls.add(fileName);
					params.putStringArrayList("imageUrl", imageUrls);
					doShareToQzone(params);
				} else {
					// 应用名称
					params.putString("appName", AppActivity.mActivity.getResources().getString(R.string.app_name));
					// 图片URL地址
					params.putString("imageLocalUrl", fileName);
					// 分享类型
					params.putInt("req_type", 5);
					// 分享额外选项
					params.putInt("cflag", 2);
					doShareToQQ(params);
				}
			}
		});
	}

	private void doShareToQzone(final Bundle params) {
		// Cancel is ignored, an error shows the SDK message, and completion shows a toast and
		// tells the game side through AppHelper.
		tencent.shareToQzone(AppActivity.mActivity, params, new IUiListener() {

			@Override
			public void onCancel() {}

			@Override
			public void onError(UiError e) {
				System.out.println("分享出错");
				Toast.makeText(AppActivity.mActivity, "分享出错" + e.errorMessage, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onComplete(Object response) {
				Toast.makeText(AppActivity.mActivity, "分享成功", Toast.LENGTH_SHORT).show();
				// 告诉游戏端分享QQ成功
				AppHelper.sendShareSuccessToLua();
			}
		});

	}

	private void doShareToQQ(final Bundle params) {
		// Same callbacks as the QZone share.
		tencent.shareToQQ(AppActivity.mActivity, params, new IUiListener() {

			@Override
			public void onCancel() {}

			@Override
			public void onError(UiError e) {
				Toast.makeText(AppActivity.mActivity, "分享出错" + e.errorMessage, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onComplete(Object response) {
				Toast.makeText(AppActivity.mActivity, "分享成功", Toast.LENGTH_SHORT).show();
				AppHelper.sendShareSuccessToLua();
			}
		});
	}

	/**
	 * 开始微信分享 isTimelineCb true表示分享到朋友圈
	 */
	public boolean startWeixinShare(boolean isTimelineCb) {
		// true only means the request was passed to api.sendReq; completion of the share is not
		// reported here.
		boolean suss = false;
		// The analytics event is logged before the checks, unlike the QQ path where it follows the
		// bitmap check.
		MobclickAgent.onEvent(AppActivity.mActivity, "WeixinShare");
		// 检测截图是否可用
		if (ConstantValue.shareBmp == null || ConstantValue.shareBmp.isRecycled()) {
			Toast.makeText(AppActivity.mActivity, "截图错误", Toast.LENGTH_LONG).show();
			return suss;
		}
		// 检测是否安装了微信
		if (!isWxInstalled()) {
			Toast.makeText(AppActivity.mActivity, "您还未安装微信，请安装后使用微信分享", Toast.LENGTH_SHORT).show();
			return suss;
		}

		// 初始化WXImageObject和WXMediaMessage对象
		WXImageObject imgObj = new WXImageObject(ConstantValue.shareBmp);

		// 设置媒体消息
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;

		// 设置缩略图
		Bitmap thumbBmp = Bitmap.createScaledBitmap(ConstantValue.shareBmp, THUMB_SIZE, THUMB_SIZE, true);
		// The thumbnail is scaled to THUMB_SIZE on both sides regardless of the screenshot's
		// proportions before conversion to bytes.
		msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img"); // transaction字段用于唯一标识一个请求
		req.message = msg;
		// 根据传入参数确定是发送给好友还是分享到朋友圈
		req.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

		// 调用api接口发送数据到微信
		api.sendReq(req);
		suss =  true;
		return suss;
	}

	private String buildTransaction(final String type) {
		// A null type yields only the current millisecond count; otherwise the type is prefixed,
		// as in img followed by that count.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	public void handleIntent(Intent data, IWXAPIEventHandler iwxapiEventHandler) {
		// Passes an incoming Intent to the WeChat API, which dispatches any request or response in
		// it to the given handler.
		api.handleIntent(data, iwxapiEventHandler);
	}

	public void unRegister() {
		api.unregisterApp();
	}

	private boolean isRequestLoginCode = false;

	/**
	 * 请求登陆授权码code
	 */
	public boolean requestLoginCode() {
		boolean suss = false;
		// 检测是否安装了微信
		if (!isWxInstalled()) {
			Toast.makeText(AppActivity.mActivity, "您还未安装微信，请安装后使用微信登录", Toast.LENGTH_SHORT).show();
			return suss;
		}
		suss = true;

		// 发送登陆请求给微信
		Log.d("WeiXin", "请求微信登录授权code");
		isRequestLoginCode = true;
		final SendAuth.Req req = new SendAuth.Req();
		// Asks for user-info scope; the state value lets the response handler match this reply to
		// the login request.
		req.scope = "snsapi_userinfo";
		req.state = RequestLoginCode_state;
		api.sendReq(req);
		return suss;
	}

	public void sendLoginCodeToLua(String code) {
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("code", code);
		// The code is wrapped in a one-entry map and answered to the game under the WeiXinLogin
		// name.
		HandMachine.getHandMachine().answer("WeiXinLogin", map);
	}

	public void startShare(int shareType) {
		// Types 1 to 4 map to QQ, QZone, WeChat friend and WeChat timeline; any other value does
		// nothing, and the WeChat result is discarded.
		if (shareType == 1) {
			// QQ分享
			WxShareManager.this.startQQShare(false);
		} else if (shareType == 2) {
			// QQ空间
			WxShareManager.this.startQQShare(true);
		} else if (shareType == 3) {
			// 微信好友
			WxShareManager.this.startWeixinShare(false);
		} else if (shareType == 4) {
			// 微信朋友圈
			WxShareManager.this.startWeixinShare(true);
		}
	}

	/**
	 * Exposes the Tencent client created in the constructor.
	 */
	public Tencent getTencent() {
		return tencent;
	}
}
