/*
 * Turns messages from the Lua side into WeChat login, share and Alipay web-pay actions.
 * onHandleMessage switches on msg.what and reads a JSON string under the bundle key "data". Both
 * share cases write the parsed text into static fields, build a branded image with
 * createShareImage into ConstantValue.shareBmp, then open the share popup. The static mxManager is
 * created and registered in the constructor and unregistered in executeOnDestory, and login,
 * share, intent and activity-result calls delegate to it.
 */
package com.lanveria.made.handler;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.widget.Toast;

import com.lanveria.application.AliPayActivity;
import com.lanveria.application.ConstantValue;
import com.lanveria.entity.common.utils.ImageFormatTools;
import com.lanveria.entity.common.utils.ScreenShot;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.entity.page.PopupwindowManager;
import com.lanveria.errenmajiang.QIHU360.R;
import com.lanveria.made.AppActivity;
import com.lanveria.made.AppGLSurfaceView;
import com.lanveria.made.AppHandler;
import com.lanveria.wechat.WxShareManager;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class MainHandler extends AppHandler {
	public static final String kLanveriaPay = "LanveriaPay";
	public static final String kWeiXinLogin ="WeiXinLogin";
	public static final String kGameShare = "GameShare";
	public static final String kAliWebPay = "AliWebPay";
	public static final String kShareForExchange = "ShareForExchange";
	public static final int HANDLIER_LANVERIA_PAY = 102;
	public static final int HANDLER_WEIXIN_LOGIN = 103;
	public static final int HANDLER_GAME_SHARE = 104;
	public static final int HANDLER_ALI_WEB_PAY = 105;
	public static final int HANDLER_SHARE_EXCHANGE = 106;
    public static final int LANVERIA_PASS_REQUEST_CODE = 100;
    public static WxShareManager mxManager = null;
    private String sharePath =null;
	public MainHandler(AppActivity mActivity) {
		super(mActivity);
		mxManager = new WxShareManager(mActivity);
		mxManager.regester();
	}

	@Override
	public void onHandleMessage(Message msg) {
		switch (msg.what) {
		case HANDLER_GAME_SHARE:
				// The payload must be a JSON object with string keys urlPrefix, tip and userName;
				// a missing key throws JSONException, which is only printed, so no screenshot
				// starts.
				String shareData = (String) msg.getData().get("data");
				if (AppActivity.mGLView != null) {
					System.out.println("shareData = " + shareData);
					try {
						JSONObject shareJson = new JSONObject(shareData);
						WxShareManager.shareUrlPrefix = shareJson.getString("urlPrefix");
						ConstantValue.SHARE_CONTENT = shareJson.getString("tip");
						ConstantValue.SHARE_USERNAME = shareJson.getString("userName");
						// The listener reads the tip and user name back from the static
						// ConstantValue fields set just above, and is also invoked by the
						// HANDLER_RESTART_SHARE case when a listener arrives in msg.obj.
						mActivity.get().startShotcut(sharePath, new AppGLSurfaceView.ScreenShotListener() {
							
							@Override
							public void onScreenShotFinish(Bitmap img, String path) {
								// The image path is used by createShareImage only as a null check;
								// if getImagePath returns null, shareBmp is null and the popup is
								// skipped unless the not-installed branch fires.
								ConstantValue.shareBmp = createShareImage(img, mActivity.get().getImagePath(), 
										ConstantValue.SHARE_CONTENT, ConstantValue.SHARE_USERNAME);
								ConstantValue.isWeixinInstalled = mxManager.isWxInstalled();
								if (!ConstantValue.isWeixinInstalled && ConstantValue.platform == 12) {
									Toast.makeText(mActivity.get(), "分享失败，未安装微信客户端", Toast.LENGTH_LONG).show();
									AppActivity.mActivity.runOnLuaThread(new Runnable() {
										public void run() {
											HandMachine.getHandMachine().luaCallEvent("CloseShareWindow", null);
										}
									});
								}else if (null!=ConstantValue.shareBmp) {
							// Popup type 6 receives the screenshot path here; the exchange case
							// below passes null instead.
							PopupwindowManager
							.getPopupwindowManager()
							.showPopupWindow(
									mActivity.get(),
									6, path, null);
								}
							
							
						}
						});
						
				
				
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			break;
		case HANDLER_WEIXIN_LOGIN:
			mxManager.requestLoginCode();
			break;
		case HANDLER_SHARE_EXCHANGE:
			// Takes the same payload keys as the game share, but the base image is the bundled
			// task_share drawable rather than a screenshot, so the whole flow runs inside this
			// case.
			String shareData2 = (String) msg.getData().get("data");
			if (AppActivity.mGLView != null) {
				System.out.println("shareData = " + shareData2);
				try {
					JSONObject shareJson = new JSONObject(shareData2);
					WxShareManager.shareUrlPrefix = shareJson.getString("urlPrefix");
					String userName = shareJson.getString("userName");
					String shareTip = shareJson.getString("tip");
					Resources res = AppActivity.mActivity.getResources();
					InputStream is;
					is = res.openRawResource(R.drawable.task_share);
					BitmapDrawable shareDraw = new BitmapDrawable(is);
					is.close();
					Bitmap createBitmap = shareDraw.getBitmap();
					ConstantValue.shareBmp = createShareImage(createBitmap, mActivity.get().getImagePath(), shareTip, userName);
					ConstantValue.isWeixinInstalled = mxManager.isWxInstalled();
					if (!ConstantValue.isWeixinInstalled && ConstantValue.platform == 12) {
						Toast.makeText(mActivity.get(), "分享失败，未安装微信客户端", Toast.LENGTH_LONG).show();
						AppActivity.mActivity.runOnLuaThread(new Runnable() {
							public void run() {
								HandMachine.getHandMachine().luaCallEvent("CloseShareWindow", null);
							}
						});
					}else if (null!=ConstantValue.shareBmp) {
				PopupwindowManager
				.getPopupwindowManager()
				.showPopupWindow(
						mActivity.get(),
						6, null, null);
					}
				} catch (JSONException | IOException e) {
					e.printStackTrace();
				}
			}
			break;
		
		case HANDLER_ALI_WEB_PAY:
			// Expects an object with a string "url", which is passed to AliPayActivity as the
			// "url" extra through a plain startActivity, so no result comes back.
			String webPayData = (String) msg.getData().get("data");
			System.out.println("webPayData = " + webPayData);
			try {
				JSONObject webPayJson = new JSONObject(webPayData);
				String url = webPayJson.getString("url");
				Intent intent = new Intent();
				intent.setClass(AppActivity.mActivity, AliPayActivity.class);
				intent.putExtra("url", url);
				AppActivity.mActivity.startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case HANDLER_RESTART_SHARE: // screenshot finished
			// The listener travels in msg.obj and is called with the static ScreenShot.bitmap and
			// sharePath; a null obj makes this message do nothing.
			AppGLSurfaceView.ScreenShotListener listener = (AppGLSurfaceView.ScreenShotListener) msg.obj;
			if (listener!=null) {
				listener.onScreenShotFinish(ScreenShot.bitmap, sharePath);
			}
			break;
	}
	}
	
	
	
	/**
	 * Draws the source image on a white canvas with a 10 px border and a footer 18% of its height.
	 * For a 1000x500 input: bottom = 90 and the result is 1020x610. The image sits at (10,10) and
	 * an 80x80 icon at (10,520). The bold 40 px app name starts at x = 120 with baseline 500 + 22
	 * + 20 + 15 = 557. The 35 px tip and the user name share baseline 592.5, with the name
	 * right-aligned to end at x = 980.
	 */
	protected   Bitmap createShareImage(Bitmap screenShot, String path, String shareTip, String userName) {
			Bitmap result=null;
			int width = screenShot.getWidth();
			int height = screenShot.getHeight();
		
		 // The path is never drawn or written; a null path skips all drawing and returns null.
		 if (null!=path) {
				
				int bottom = (int) (height*0.18);
				 int w = width;
				 
				Drawable logoDrawable = mActivity.get().getResources().getDrawable(R.drawable.icon);
						Bitmap logo = ImageFormatTools.Drawable2Bitmap(logoDrawable);
				// The icon is scaled to a (bottom - 10) square, so that, drawn at y = height + 20,
				// it ends 10 px above the canvas bottom.
				logo = ImageFormatTools.resizeBitmap(logo,bottom-10, bottom-10);
				 result = Bitmap.createBitmap(w+20, height+bottom+20, Bitmap.Config.ARGB_8888);
				 result.eraseColor(Color.WHITE);
				 Canvas canvas = new Canvas(result);
				 Paint p = new Paint();
				 p.setAntiAlias(true);
				 canvas.drawBitmap(screenShot, 10, 10, p);
				 canvas.drawBitmap(logo, 10, 20+height, p);
				 p.setTypeface(Typeface.DEFAULT_BOLD);
				 p.setTextSize(40);
				 canvas.drawText(mActivity.get().getResources().getString(com.example.androidoperation.R.string.app_name), bottom+30, height+bottom/4+p.getTextSize()/2+15, p);
				 p.setTypeface(Typeface.DEFAULT);
				 p.setTextSize(35);
				 canvas.drawText(shareTip, bottom+30, height+bottom+20-p.getTextSize()/2, p);
				 p.setTypeface(Typeface.DEFAULT);
				 p.setTextSize(35);
				 int userWidth = (int)p.measureText(userName);
				 canvas.drawText(userName, w-20-userWidth, height+bottom+20-p.getTextSize()/2, p);
			 
				 
		}
		return result;
	}
	
	@Override
	public void startShare(int type){
		mxManager.startShare(type);
		
	}
	public	void handleIntent(Intent intent,IWXAPIEventHandler wxEntryActivity){
		mxManager.handleIntent(intent, wxEntryActivity);
				
			}
	public void sendLoginCodeToLua(String code){
		mxManager.sendLoginCodeToLua(code);
		
	}
	@Override
	public void executeOnCreate() {
		super.executeOnCreate();
		
	}
	@Override
	public void executeOnResume() {
		super.executeOnResume();
		// A shortcut is requested on every resume, not only on the first launch.
		ConstantValue.createShortCut(mActivity.get(), R.drawable.icon, com.example.androidoperation.R.string.app_name);
	}
	@Override
	public void executeOnDestory() {
		mxManager.unRegister();
		super.executeOnDestory();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The base class always receives the result first; it is forwarded to the Tencent object
		// only when both the manager and its getTencent() result are non-null.
		if (mxManager!=null) {
			if (mxManager.getTencent()!=null) {
				mxManager.getTencent().onActivityResult(requestCode, resultCode, data);
			}
		}
	}
	
}
