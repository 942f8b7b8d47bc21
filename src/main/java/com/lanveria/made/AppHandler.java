/*
 * Bridges a Lua-driven game to Android by turning numbered messages into platform actions and
 * sending results back to Lua. Most callers put a JSON string under the "data" key of the message
 * Bundle. handleMessage parses it, calls a helper (login screen, image and resource downloads,
 * popups, analytics, push setup, payment, ads) and often answers through runOnLuaThread and
 * HandMachine.luaCallEvent. Lua timers use message ids from 1000 up to 1999, tracked in a static
 * map shared by SetTimeout, ClearTimeout and the default branch. The activity's executeOn* and
 * terminateProcess calls drive registration of the download receiver, stopping and starting
 * PushService, and setting up or clearing the ad bar.
 */
package com.lanveria.made;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.lanveria.application.ConstantValue;
import com.lanveria.application.Game;
import com.lanveria.application.HotUpdate;
import com.lanveria.application.HuodongActivity;
import com.lanveria.application.PushService;
import com.lanveria.boyaaad.admanager.AdDataManagement;
import com.lanveria.boyaaad.admanager.AdWallManager;
import com.lanveria.boyaaad.admanager.BannerAdManager;
import com.lanveria.boyaaad.admanager.InterstitialAdManager;
import com.lanveria.boyaaad.widget.BannerAdView;
import com.lanveria.boyaaad.widget.InterstitialAdView;
import com.lanveria.entity.common.DownLoadRes;
import com.lanveria.entity.common.OnThreadTask;
import com.lanveria.entity.common.SDTools;
import com.lanveria.entity.common.ThreadTask;
import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.common.utils.PassportData;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.entity.core.KeyDispose;
import com.lanveria.entity.images.DownLoadImage;
import com.lanveria.entity.images.PicInfoBean;
import com.lanveria.entity.images.SaveImage;
import com.lanveria.entity.images.UploadImage;
import com.lanveria.entity.page.PopupwindowManager;
import com.lanveria.entity.pay.UnitePay;
import com.lanveria.entity.phone.PhoneTools;
import com.lanveria.entity.sysInfo.SystemInfo;
import com.lanveria.entity.umeng.UmengUtil;
import com.lanveria.entity.update.UpdateReceiver;
import com.lanveria.pass.PassActivity;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each case runs on the thread of the Looper this handler was built on, so it may touch views and
 * show dialogs directly.
 */
public class AppHandler extends Handler {
	/**
	 * Timer ids lie in [1000, 2000), above every named message id (the highest is 202), so a timer
	 * message never matches a named case.
	 */
	public static final int TIMEOUT_MSG_ID_BEGIN = 1000;
	public static final int TIMEOUT_MSG_ID_END = 2000;
	
	/**
	 * Values checked by handleMessage; ids that match no case fall to the default branch.
	 */
	static final int HANDLER_HTTPPOST_TIMEOUT = 0;
	static final int HANDLER_SHOW_DIALOG = 1;
	static final int HANDLER_SHOW_EDITBOX_DIALOG = 2;
	public static final int HANDLER_CLOSE_START_DIALOG = 3;
	public static final int HANDLER_OPENGL_NOT_SUPPORT = 4;
	public static final int HANDLER_CLOSE_LOADBACK_DIALOG = 5;
	public static final int HANDLER_SPIDER_LOGIN = 6;
	public static final int HANDLER_SAVE_IMAGE = 7;
	public static final int HANDLER_UPLOAD_IMAGE = 8;
	public static final int HANDLER_DOWNLOAD_IMAGE = 9;
	public static final int HANDLER_DOWNLOAD_IMAGES = 10;
	public static final int HANDLER_DOWNLOAD_RES = 11;
	public static final int HANDLER_UMENG_UPDATA_PACK = 12;
	public static final int HANDLER_UMENG_CHECKAPKSIZE = 13;
	public static final int HANDLER_GET_NETWORKTYPE = 14;
	public static final int HANDLER_GET_PHONEMODEL = 15;
	public static final int HANDLER_LOAD_SOUND_RES = 16;
	public static final int HANDLER_CHANGE_BRIGHTNESS = 17;
	public static final int HANDLER_SHOW_WEBVIEW = 18;
	public static final int HANDLER_SHOW_SETTING_WEBVIEW = 19;
	public static final int HANDLER_SHOW_ROOM_FAN_HELP = 20;
	public static final int HANDLER_SHOW_MINIHUODONG = 21;
	public static final int HANDLER_CLOSE_POPUWINDOW = 22;
	public static final int HANDLER_DOWNLOAD_APK = 22;
	public static final int HANDLER_DEVICE_SHAKE = 23;
	public static final int HANDLER_EXIT = 24;
	public static final int HANDLER_REPORT_LUA_ERROR = 25;
	public static final int HANDLER_REPORT_BUTTON_EVENT = 26;
	public static final int HANDLER_SHOW_PASSPORT_QUICK_WND = 27;
	
	public static final int HANDLER_MUTI_LOGIN = 28;
	public static final int HANDLER_MUTI_CHANGE = 29;
	public static final int HANDLER_MUTI_PAY = 30;
	
	protected static final int HANDLER_PHOTO_DATA = 31;
	protected static final int HANDLER_CAMERA_DATA = 32;
	public static final int HANDLER_BROKE_PUSH = 33;
	
	public static final int HANDLER_UNICOM_PAY = 35;
	public static final int HANDLER_MM_PAY = 36;
	public static final int HANDLER_TIANYI_PAY = 37;
	public static final int HANDLER_LUOMA_PAY = 38;
	protected static final int HANDLER_RESTART_SHARE = 39;
	public static final int HANDLER_SAVE_PIC_FAILED = 40;
	
	public static final int HANDLER_TYLUOMA_PAY = 41;
	public static final int HANDLER_UPDATE_VERSION = 42;
	public static final int HANDLER_UNITE_PAY = 43;
	public static final int HANDLER_CALL_CLIENT = 44;
	public static final int HANDLER_UNICOMLUOMA_PAY = 45;
	public static final int HANDLER_MUTI_EXIT = 46;

	public static final int HANDLER_FRESH_PUSH = 47;
	public static final int HANDLER_HOT_UPDATE = 48;
	
	public static final int HANDLER_INISDK = 49;
	public static final int HANDLER_SHOWADSEND_EXITGAME = 50;
	public static final int HANDLER_USER_ENTER_ROOM = 51;
	public static final int HANDLER_USER_LEAVE_ROOM = 52;
	
	/**
	 * No case matches 201 or 202, so these ids reach the default branch and then onHandleMessage.
	 */
	public static final int HANDLER_HIDE_FLOAT_MENU = 202;
	public static final int HANDLER_SHOW_FLOAT_MENU = 201;
	
	/**
	 * Static lock held whenever mTimeoutMsgIds is read or changed, because SetTimeout and
	 * ClearTimeout may run on another thread than the handler.
	 */
	public static Object mSyncMsgIds = new Object();
	/**
	 * Works as a set of pending timer ids; each key maps to itself. Being static, it is shared by
	 * every AppHandler instance.
	 */
	public static HashMap<Integer, Integer> mTimeoutMsgIds = new HashMap<Integer, Integer>();
	
	/**
	 * Request code passed to startActivityForResult when the login screen opens.
	 */
	public static final int LANVERIA_PASS_REQUEST_CODE = 100;
	
	/**
	 * Event names: several are passed to HandMachine.luaCallEvent as the key under which Lua
	 * receives a result, and kExit is the argument to KeyDispose.exit.
	 */
	public static final String kShowFloatMenu = "ShowFloatMenu";
	public static final String kHideFloatMenu = "HideFloatMenu";
	
	public static final String kSaveImage = "SaveImage";
	public static final String kUploadImage = "UploadImage";
	public static final String kDownloadImage = "DownloadImage";
	public static final String kDownloadImages = "DownloadImages";
	public static final String kSpiderLogin = "SpiderLogin";
	public static final String kDownloadRes = "DownloadRes";
	public static final String kDownloadApk = "DownloadApk";
	public static final String kOrderCallback = "OrderCallback";
	public static final String kUmengUpdate = "UmengUpdate";
	public static final String kUmengCheckApkSize = "UmengCheckApkSize";
	public static final String kGetNetWorkType = "GetNetWorkType";
	public static final String kGetPhoneModel = "GetPhoneModel";	
	public static final String kLoadSoundRes = "LoadSoundRes";	
	public static final String kChangeBrightness  = "ChangeBrightness";		
	public static final String kShowWebView = "ShowWebView";
	public static final String kShowSettingWebView = "ShowSettingWebView";		
	public static final String kShowRoomFanHelp = "ShowRoomFanHelp";	
	public static final String kShowMiniHuodong = "ShowMiniHuodong";	
	public static final String kCloseRoomPopu = "CloseRoomPopu";	
	public static final String kDeviceShake = "DeviceShake";	
	public static final String kExit = "Exit";	
	public static final String kActivityGoFunction = "ActivityGoFunction";	
	public static final String kReportLuaError = "ReportLuaError";
	public static final String kReportButtonEvent = "ReportButtonEvent";
	public static final String kPlayButtonEffect = "PlayButtonEffect";
	
	public static final String kMutiLogin = "MutiLogin";
	public static final String kMutiChange = "MutiChange";
	public static final String kMutiPay = "MutiPay";
	
	public static final String kMMPay = "MMPay";

    public static final String kTianYiPay = "TianYiPay";
    public static final String kLuoMaPay = "LuoMaPay";
    
    public static final String kUpdateVersion = "UpdateVersion";
    public static final String kUniconLuoMaPay = "UniconLuoMaPay";
    
    public static final String kUnitePay = "UnitePay";
    
    public static final String kUnicomPay = "UnicomPay";
    
    public static final String kBrokePush = "BrokePush";
    public static final String kFreshPush = "FreshPush";
    public static final String kCallClient = "CallClient";
    
    public static final String kMutiExit = "MutiExit";
    public static final String kHotUpdate = "hotUpdate";   
    public static final String kIniSdk = "IniSdk"; 
    
    public static final String kTyLuoMaPay = "TyLuoMaPay";  
    public static final String KExitShowAds = "ExitShowAds";
    
    public static final String kUserEnterRoom = "UserEnterRoom";
    public static final String KUserLeaveRoom = "UserLeaveRoom";
    
    
	/**
	 * Held weakly, so a queued message does not keep the activity reachable; get() returns null
	 * once the activity is collected.
	 */
	protected WeakReference<AppActivity> mActivity;
	/**
	 * At most one edit box dialog is tracked; showEditBoxDialog closes the previous one before it
	 * builds a new one.
	 */
	private AppEditBoxDialog mEdit = null;
	private UpdateReceiver updateReceiver = null;
	/**
	 * Paired with updateReceiver so the receiver is registered once in executeOnCreate and
	 * unregistered once in executeOnDestory.
	 */
	private boolean isUpdateRegister = false;
	
	public AppHandler(AppActivity activity) {
		isUpdateRegister = false;
		mActivity = new WeakReference<AppActivity>(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		// Cases read their payload from msg.getData() under "data", except the two dialog cases,
		// which read msg.obj.
		switch (msg.what) {
		case HANDLER_HTTPPOST_TIMEOUT:
			AppHttpPost.HandleTimeout(msg);
			break;
		case HANDLER_SHOW_DIALOG:
			showDialog(msg);
			break;
		case HANDLER_SHOW_EDITBOX_DIALOG:
			showEditBoxDialog(msg);
			break;
		case HANDLER_CLOSE_START_DIALOG:
			System.out.println("close start dialog");
			AppHelper.dismissStartDialog();
			break;
		case HANDLER_OPENGL_NOT_SUPPORT:
		// Both ids are accepted and ignored.
		case HANDLER_LUOMA_PAY:
			break;
		case HANDLER_SPIDER_LOGIN:
			// The JSON "type" selects the path: 4 answers Lua at once with isSavedBid true and
			// opens no screen, 2 opens the pass screen in change-account mode, 3 opens it in
			// register mode, and any other value opens it plainly.
			String byParam = msg.getData().get("data").toString();
			try {
				JSONObject byJson = new JSONObject(byParam);
				int loginType = byJson.getInt("type");
				System.out.println("byParam: " + byParam);
				System.out.println("type: " + loginType);
				Intent passIntent = new Intent(mActivity.get(), PassActivity.class);
				if (loginType == 4) {
					TreeMap<String, Object> map = new TreeMap<String, Object>();
					map.put("isSavedBid", true);
					final String spiderResult = new JsonUtil(map).toString();
					mActivity.get().runOnLuaThread(new Runnable() {
						
						@Override
						public void run() {
							HandMachine.getHandMachine().luaCallEvent(kSpiderLogin, spiderResult);
						}
					});
					// This break leaves the switch from inside the try, so the intent built above
					// is never started for type 4.
					break;
				}
				if (loginType == 2) {
					passIntent.putExtra("change_pass_account", true);
				} else if (loginType == 3) {
					passIntent.putExtra("register", true);
				}
				passIntent.putExtra("root_url", PassportData.PASSPORT_H5_URL);
				// The result arrives in onActivityResult under code 100.
				mActivity.get().startActivityForResult(passIntent, LANVERIA_PASS_REQUEST_CODE);
			} catch (JSONException e) {
				Log.e("ERROR", "spider login param = null !!! ");
			}
			break;
		case HANDLER_SAVE_IMAGE:
			showSelectImageDialog(msg);
			break;
		case HANDLER_UPLOAD_IMAGE:
			uploadImage(msg);
			break;
		case HANDLER_DOWNLOAD_IMAGE:
			try {
				// Expects keys downloadImageName, url and type; a missing key throws
				// JSONException, which is logged, and no download starts.
				JSONObject jsonResult = new JSONObject(
						(String) msg.getData().get("data"));
				String imageName = jsonResult.getString("downloadImageName");
				String imageUrl = jsonResult.getString("url");
				int type = jsonResult.getInt("type");
				DownLoadImage downloadImage = new DownLoadImage("DownloadImage");
				downloadImage.doDownloadImage(imageUrl, imageName, type);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			break;
		case HANDLER_DOWNLOAD_IMAGES:
			try {
				JSONObject jsonResult = new JSONObject(
						(String) msg.getData().get("data"));
				// Each element of imageMap must carry imageName and url; one bad element aborts
				// the whole batch, because the catch surrounds the loop.
				JSONArray imageArr = jsonResult.getJSONArray("imageMap");
				List<PicInfoBean> imageList = new ArrayList<PicInfoBean>();
				for(int i = 0; i < imageArr.length(); i++){
					JSONObject temp = imageArr.getJSONObject(i);
					imageList.add(new PicInfoBean(temp.getString("imageName"),temp.getString("url")));
				}
				int type = jsonResult.getInt("type");
				DownLoadImage downloadImages = new DownLoadImage("DownloadImage");
				downloadImages.doDownloadImages(imageList, type);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			break;
		case HANDLER_DOWNLOAD_RES:
			String downloadData = (String) msg.getData().get("data");
			resDownload(downloadData);
			break;			
		case HANDLER_UMENG_UPDATA_PACK:
			String updataData = (String) msg.getData().get("data");
			try {
				JSONObject json = new JSONObject(updataData);
				int isActUpdata = json.getInt("isActUpdata");
				int isDeltaUpdate = json.getInt("isDeltaUpdate");
				int isForceUpdate = json.getInt("isForceUpdate");
				int isCheckForProcess = json.getInt("isCheckForProcess");
				// isCheckForProcess is passed as a boolean, true only when it equals 1; the other
				// three ints are passed as they are.
				UmengUtil.update(isDeltaUpdate, isActUpdata, isForceUpdate,1 == isCheckForProcess);
			} catch (JSONException e) {
				e.printStackTrace();
			}		
			break;
		case HANDLER_CLOSE_LOADBACK_DIALOG:
			System.out.println("close load back dialog");
			AppHelper.dismissLoadDialog();
			break;	
		case HANDLER_UMENG_CHECKAPKSIZE:
			UmengUtil.checkApkSize();
			break;
		case HANDLER_GET_NETWORKTYPE:
			// Replies to Lua under kGetNetWorkType with a one-key JSON object, {"netWorkType":
			// <value from APNUtil>}.
			String netWorkType = APNUtil.checkNetWork(AppActivity.mActivity);
			TreeMap<String, Object> netWorkTypeMap = new TreeMap<String, Object>();
			netWorkTypeMap.put("netWorkType", netWorkType);
			final String netWorkTypeReslut = new JsonUtil(netWorkTypeMap).toString();
			AppActivity.mActivity.runOnLuaThread(new Runnable() {
				
				@Override
				public void run() {
					HandMachine.getHandMachine().luaCallEvent(kGetNetWorkType, netWorkTypeReslut);
				}
			});
			
			break;
		case HANDLER_GET_PHONEMODEL:
			TreeMap<String, Object> modelMap = new TreeMap<String, Object>();
			// The value sent under the "phoneModel" key is ConstantValue.imei.
			modelMap.put("phoneModel", ConstantValue.imei);
			final String modelReslut = new JsonUtil(modelMap).toString();
			AppActivity.mActivity.runOnLuaThread(new Runnable() {
				
				@Override
				public void run() {
					HandMachine.getHandMachine().luaCallEvent(kGetPhoneModel, modelReslut);
				}
			});
			
			break;	
		case HANDLER_LOAD_SOUND_RES:
			// The flag is set before the sound check in loadAllSoundRes, so it becomes true even
			// when sound loading is skipped.
			ConstantValue.isLuaVMready = true;
			Bundle soundBundle = msg.getData();
			String allSound = soundBundle.get("data").toString();
			System.out.println("allSound" + allSound);
			loadAllSoundRes(allSound);
			
			break;
		case HANDLER_CHANGE_BRIGHTNESS:
			String param = msg.getData().getString("data");
			// The window's current brightness is the fallback if the JSON lacks "brightness".
			// Android's default there is -1 (no override), which setScreenBrightness then raises
			// to 0.1.
			float brightness = AppActivity.mActivity.getWindow().getAttributes().screenBrightness;
			try {
				JSONObject json = new JSONObject(param);
				brightness = (float) json.getDouble("brightness");
			} catch (JSONException e) {
				Log.e("ERROR", "HANDLER_CHANGE_BRIGHTNESS brightness = null !!! ");
			}
			setScreenBrightness(brightness);
			break;
		case HANDLER_SHOW_WEBVIEW:
			
			String activity_data = (String) msg.getData().get(
					"data");
			try {
				JSONObject activityJsonResult = new JSONObject(
						activity_data);
				String huodongUrl= activityJsonResult.getString("url");
				String huodongCenterUrl=activityJsonResult.getString("huodongCenterUrl");
				String jsonvalue = activityJsonResult.getJSONObject("api")
						.toString();
				Intent intent = new Intent();
				intent.setClass(AppActivity.mActivity, HuodongActivity.class);
				intent.putExtra("huodongUrl", huodongUrl);
				intent.putExtra("huodongCenterUrl", huodongCenterUrl);
				// The activity receives the "api" object serialised after the prefix "api=", e.g.
				// {"k":1} becomes api={"k":1}.
				intent.putExtra("data", "api=" + jsonvalue);
				AppActivity.mActivity.startActivity(intent);
			} catch (JSONException e) {
				Log.e("ERROR", "webview load url = null !!! ");
				e.printStackTrace();
			}
			break;
		case HANDLER_SHOW_SETTING_WEBVIEW:
			String settingWebViewData = msg.getData().getString("data");
			try {
				JSONObject jsonResult = new JSONObject(settingWebViewData);
				String url = jsonResult.getString("url");
				Log.d("DEBUG", "settingWebView load url ======== "+ url);
				String paramFile = jsonResult.getString("file");
				Log.d("DEBUG", "settingWebView load paramFile ======== "+ paramFile);
				HashMap<String, String> paramMap;
				int popuId;
				paramMap = new HashMap<String, String>();
				paramMap.put("file", paramFile);
				// Only the file value "privacy_policy" selects popup 3; every other file,
				// including an empty one, selects popup 2.
				if("privacy_policy".equals(paramFile)){
					popuId = 3;
				}else{
					popuId = 2;
				}
				PopupwindowManager.getPopupwindowManager().showPopupWindow(AppActivity.mActivity, popuId, url, paramMap);

			} catch (JSONException e) {
				Log.e("ERROR", "settingWebView load url = null !!! ");
			}
			
			break;
		case HANDLER_SHOW_ROOM_FAN_HELP:
			String roomFanData = msg.getData().getString("data");
			try {
				System.out.println("roomFanData " + roomFanData);
				JSONObject jsonResult = new JSONObject(roomFanData);
				// getString also turns a JSON number into text, so both "7" and 7 give popup 7.
				// The value must be digits for parseInt to succeed.
				int popuId = Integer.parseInt(jsonResult.getString("popuId"));
				PopupwindowManager.getPopupwindowManager().showPopupWindow(AppActivity.mActivity, popuId, null, null);
			} catch (JSONException e) {
				Log.e("ERROR", "HANDLER_SHOW_ROOM_FAN_HELP load popuId = null !!! ");
			}
			
			break;
		case HANDLER_SHOW_MINIHUODONG:
			
			String miniactivity_data = (String) msg.getData().get(
					"data");
			try {
				JSONObject miniactivityJsonResult = new JSONObject(
						miniactivity_data);
				String huodongUrl= miniactivityJsonResult.getString("url");
				String huodongCenterUrl=miniactivityJsonResult.getString("huodongCenterUrl");
				String jsonvalue = miniactivityJsonResult.getJSONObject("api")
						.toString();
				String data = "api=" + jsonvalue;
				// Popup 4 receives the activity URL plus the same "api=" payload and center URL
				// that the full-screen activity gets as extras.
				int popuId = 4;
				HashMap<String, String> paramMap;
				paramMap = new HashMap<String, String>();
				paramMap.put("data", data);
				paramMap.put("huodongCenterUrl", huodongCenterUrl);
				PopupwindowManager.getPopupwindowManager().showPopupWindow(AppActivity.mActivity, popuId, huodongUrl, paramMap);
			} catch (JSONException e) {
				Log.e("ERROR", "webview load url = null !!! ");
				e.printStackTrace();
			}
			
			break;
			
		case HANDLER_CLOSE_POPUWINDOW:
			String popuData =  msg.getData().getString("data");
			try {
				JSONObject jsonResult = new JSONObject(popuData);
				int popuId = Integer.parseInt(jsonResult.getString("popuId"));
				PopupwindowManager.getPopupwindowManager().closePopupWindow(popuId);
			} catch (JSONException e) {
				Log.e("ERROR", "HANDLER_CLOSE_POPUWINDOW popuId = null !!! ");
			}
			
			break;	
		case HANDLER_DEVICE_SHAKE:
			// Pattern: wait 0 ms, vibrate 500 ms; repeat index -1 plays it once.
			long[] ptn = {0, 500};
			Vibrator mVibrator = (Vibrator) AppActivity.mActivity
					.getSystemService(Context.VIBRATOR_SERVICE);
			mVibrator.vibrate(ptn, -1);
			break;
		case HANDLER_EXIT:
			if(ConstantValue.mIsIniLanveriaAdsExchange){
				final BannerAdManager bannerAdManager = new BannerAdManager();
				// A state of 1 means the banner was shown, and exit then waits for its close
				// listener. Any other state exits at once below.
				int state = bannerAdManager.showBannerAdDialog(AppActivity.mActivity, new BannerAdView.OnBannerCloselListener(){
					@Override
					public void closeDialogListerer() {
						bannerAdManager.cancelBannerAdDialog();
						KeyDispose keyDispose = new KeyDispose();
						keyDispose.exit(kExit, "");
					}
				});
				if(1 != state){
					KeyDispose keyDispose = new KeyDispose();
					keyDispose.exit(kExit, "");
				}
			}else{
				KeyDispose keyDispose = new KeyDispose();
				keyDispose.exit(kExit, "");
			}
			break;
		case HANDLER_REPORT_LUA_ERROR:
			Bundle faultData = msg.getData();
			String faultStr = faultData.get("data").toString();
			try {
				JSONObject faultInfo = new JSONObject(faultStr);
				String faultInfoStr = faultInfo.getString("faultInfo");
				MobclickAgent.reportError(AppActivity.mActivity, faultInfoStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case HANDLER_REPORT_BUTTON_EVENT:
			Bundle clickData = msg.getData();
			String clickStr = clickData.get("data").toString();
			try {
				JSONObject clickInfo = new JSONObject(clickStr);
				String eventKey = clickInfo.getString("eventKey");
				String eventParam = null;
				// param is optional; without it the event is reported with no extra argument.
				if (clickInfo.has("param")) {
					eventParam = clickInfo.getString("param");
				}
				System.out.println("上报事件："+eventKey);

				if (eventParam == null) {
					MobclickAgent.onEvent(AppActivity.mActivity, eventKey);
				}else {
					MobclickAgent.onEvent(AppActivity.mActivity, eventKey, eventParam);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case HANDLER_SHOW_PASSPORT_QUICK_WND:
			PopupwindowManager.getPopupwindowManager().showPopupWindow(mActivity.get(), 5, null, null);
			break;
		case HANDLER_PHOTO_DATA:
			((Game) AppActivity.mActivity).pickImages(msg, SaveImage.REQUEST_GALLERY);
			break;
		case HANDLER_CAMERA_DATA:
			((Game) AppActivity.mActivity).pickImages(msg, SaveImage.REQUEST_CAMERA);
			break;
		case HANDLER_BROKE_PUSH:			
			Log.i("PushService", "测试本地破产推送");
			// Push settings are stored only while PushService is not running; terminateProcess
			// reads them later to start the service.
			boolean isRunning = pushServiceIsRunning();
			if(!isRunning){
				String pushData = (String) msg.getData().get("data");
				try {
					Log.i("PushService", "测试本地推送"+pushData);
					JSONObject pushJson = new JSONObject(pushData);
					// A positive totalTime makes terminateProcess start the bank push service when
					// the app exits.
					PushService.bank_delay_time = pushJson.getInt("totalTime");			
				} catch (JSONException e) {
					e.printStackTrace();
				}			
			}else{
				Log.i("PushService", "破产推送服务已经在运行了======");
			}			
			break;
		case HANDLER_SAVE_PIC_FAILED:
			Toast.makeText(AppActivity.mActivity, "无法保存图片，分享失败", Toast.LENGTH_SHORT).show();
			break;
		case HANDLER_TYLUOMA_PAY:
			String tyPayData = (String) msg.getData().get("data");
			Log.d("ADMPay", tyPayData);
			break;
		case HANDLER_UPDATE_VERSION:
			Bundle updateBundle = msg.getData();
			// The same payload goes to HandMachine first and is then checked locally by
			// updateVersion.
			HandMachine.getHandMachine().handle(msg.what, updateBundle.get("data"));
			updateVersion(updateBundle.get("data"));
			break;
		case HANDLER_UNITE_PAY:
			String unitePayInfo = msg.getData().get("data").toString();
			UnitePay.getInstance().dispatchPay(unitePayInfo);
			break;
		case HANDLER_CALL_CLIENT:	
			String callData = (String) msg.getData().get("data");
			try {
				final JSONObject callJson = new JSONObject(callData);
				final String telNum = callJson.getString("telNum");
				new AlertDialog.Builder(mActivity.get())
				.setMessage("是否拨打客服电话："+telNum+"\nQQ群号：123456789")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						PhoneTools.getInstance().call(telNum);
					}
				}).setNegativeButton("取消",null).create().show();
			} catch (JSONException e) {
				e.printStackTrace();
			}			
			break;
		case HANDLER_FRESH_PUSH:
			
			boolean isRunning3 = pushServiceIsRunning();
			if(!isRunning3){
				String pushData = (String) msg.getData().get("data");
				try {
					Log.i("PushService", "测试本地新注推送"+pushData);
					JSONObject pushJson = new JSONObject(pushData);
					PushService.freshPushStep_1 = pushJson.getInt("freshPushStep_1");	
					PushService.freshPushStep_2 = pushJson.getInt("freshPushStep_2");
					PushService.freshPushStep_3 = pushJson.getInt("freshPushStep_3");
					PushService.freshPushStep_4 = pushJson.getInt("freshPushStep_4");
					PushService.freshPushStep_5 = pushJson.getInt("freshPushStep_5");
					Log.i("PushService", "PushService.freshPushStep_1 = "+PushService.freshPushStep_1);
					Log.i("PushService", "PushService.freshPushStep_2 = "+PushService.freshPushStep_2);
					// Any positive value makes terminateProcess start the fresh push service; 100
					// is fixed here whatever the JSON holds.
					PushService.fresh_delay_time = 100;			
				} catch (JSONException e) {
					e.printStackTrace();
				}			
			}else{
				Log.i("PushService", "新注推送服务已经在运行了======");
			}	
			
			break;
		case HANDLER_HOT_UPDATE:
			new HotUpdate().updatePackage((String) msg.getData().get(
					"data"));
			break;
		case HANDLER_INISDK:
			iniLanveriaAdsExchange((String) msg.getData().get(
					"data"));
			break;
		case HANDLER_SHOWADSEND_EXITGAME:
			showInterstitialAdDialog();
			break;
		case HANDLER_USER_ENTER_ROOM:
			// ConstantValue.isInGame records whether the user is in a room.
			ConstantValue.isInGame = true;
			hideLanveriaAdsExchangeIcon();
			break;
		case HANDLER_USER_LEAVE_ROOM:
			ConstantValue.isInGame = false;
			showLanveriaAdsExchangeIcon();
			break;
		default:
			// Timer ids registered by SetTimeout are reported to Lua when they fire
			synchronized (mSyncMsgIds) {
				if (mTimeoutMsgIds.containsKey(msg.what)) {
					final int id = msg.what;
					// Removing the id before the Lua callback means each SetTimeout fires at most
					// once. A later ClearTimeout for the same id finds nothing and does nothing.
					mTimeoutMsgIds.remove(id);

					AppActivity.mActivity.runOnLuaThread(new Runnable() {
						@Override
						public void run() {
							System.out.println("计时器到达" + id);
							// Lua reads the fired id from SystemTimer.Id inside
							// event_system_timer, so the dict write must come before call_lua.
							AppActivity.dict_set_int("SystemTimer", "Id", id);
							AppActivity.call_lua("event_system_timer");
						}
					});
				}
			}
			onHandleMessage(msg);
			break;
		}

		super.handleMessage(msg);
	}
	
	/**
	 * Looks at no more than 50 running services and matches PushService by its fully qualified
	 * class name.
	 */
	private boolean pushServiceIsRunning(){
		ActivityManager am = (ActivityManager) mActivity.get().getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(50);
		int size = serviceList.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				String className = serviceList.get(i).service.getClassName();
				if(className.equals("com.lanveria.application.PushService")){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * State codes from SystemInfo.updateVersion: 1 leads to a no-SD-card toast, 2 and 4 produce no
	 * action, and any other value gives a toast asking the user to check the SD card.
	 */
	private void updateVersion(Object data){
		if (data != null) {
			SystemInfo si = new SystemInfo();
			int state = si.updateVersion((String) data);
			if(state ==1){
				Toast.makeText(AppActivity.mActivity, "没有SD卡，更新失败", Toast.LENGTH_LONG).show();
				// Only when update_control is 1 is Lua also told, through the "Updating" event,
				// with updateCode 2 and the same message.
				if (ConstantValue.update_control == 1) {
					TreeMap<String, Object> map = new TreeMap<String, Object>();
					map.put("msg", "没有SD卡，更新失败");	
					map.put("updateCode", 2);
					final JsonUtil progressJson = new JsonUtil(map);					
					final String errorStr = progressJson.toString();
					AppActivity.mActivity.runOnLuaThread(new Runnable() {
						@Override
						public void run() {
							HandMachine.getHandMachine().luaCallEvent("Updating",
									errorStr);
						}
					});
				}
			}else if(state ==2||state==4){
			}else {
				Toast.makeText(AppActivity.mActivity, "更新异常，请检查SD卡", Toast.LENGTH_LONG)
				.show();
			}
		}
	}
	
	/**
	 * Resets the shared download tables, records at most one requested type from the JSON, then
	 * starts a download if external storage is writable.
	 */
	private void resDownload(String downloadData){
		int is_repeat = 0;
		int wifi = 0;
		ConstantValue.tips = 1;
		ConstantValue.downloadResult.clear();
		ConstantValue.downloadUrl.clear();
		
		JSONObject js;
		try {
			js = new JSONObject(downloadData);

			int open = js.getInt("isopen");
			int type = js.getInt("type");
			String url = js.getString("url");
			// Example: isopen 1, type 2, and the sound is already downloaded: a toast reports it
			// and downloadResult[2] becomes 2. If the sound is not yet downloaded,
			// downloadResult[2] becomes 0, which marks it to fetch.
			if(open == 1){
				if(is_repeat == 0 && ConstantValue.downloadResIsSuccess(type)){
					if(type == 2){
						Toast.makeText(AppActivity.mActivity, "声音已经下载", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(AppActivity.mActivity, "表情已经下载", Toast.LENGTH_SHORT).show();
					}					
				}
				ConstantValue.downloadResult.put(type, (is_repeat == 1 || !ConstantValue.downloadResIsSuccess(type))?0:2);
				ConstantValue.downloadUrl.put(type, url);
			}	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Checked after parsing, so the tables above are already filled when this check returns
		// early.
		if(!SDTools.isExternalStorageWriteable()){
			Toast.makeText(mActivity.get(), "您的手机没有sd卡,无法下载资源!",
					Toast.LENGTH_LONG).show();
			return;
		}
		if(wifi == 1){
			if(APNUtil.getMProxyType(mActivity.get()) == APNUtil.MPROXYTYPE_WIFI){
				// getDownloadResType returning 0 means nothing to download.
				int type = ConstantValue.getDownloadResType();
				if (type != 0) {
					DownLoadRes.downloadRes(type);
				}
			}
		}else {
			int type = ConstantValue.getDownloadResType();
			if (type != 0) {
				DownLoadRes.downloadRes(type);
			}
		}
	}
	
	
	/**
	 * Subclass hook, a no-op here; it gets every message id that no case matched, including timer
	 * ids.
	 */
	protected void onHandleMessage(Message msg) {
	}

	/**
	 * Called through the HANDLER_SHOW_DIALOG message, with msg.obj holding a DialogMessage;
	 * showMessageBox builds that message.
	 */
	public void showDialog(Message msg) {
		AppActivity theActivity = this.mActivity.get();

		DialogMessage dialogMessage = (DialogMessage) msg.obj;

		new AlertDialog.Builder(theActivity).setTitle(dialogMessage.title)
				.setMessage(dialogMessage.message)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create().show();
	}
	
	/**
	 * Expects msg.obj to be an EditBoxMessage, as built by openIMEEdit.
	 */
	private void showEditBoxDialog(Message msg) {
		EditBoxMessage editBoxMessage = (EditBoxMessage) msg.obj;
		closeIMEEdit();
		mEdit = new AppEditBoxDialog(this.mActivity.get(),
				editBoxMessage.title, editBoxMessage.content,
				editBoxMessage.inputMode, editBoxMessage.inputFlag,
				editBoxMessage.returnType, editBoxMessage.maxLength);

		mEdit.show();
	}
	
	/**
	 * Only posts a message, so the dialog is built later on the handler's thread, whatever thread
	 * calls this.
	 */
	public void openIMEEdit(String text, String title, int inputMode,
			int inputFlag, int returnType, int maxLength) {
		Message msg = new Message();
		msg.what = HANDLER_SHOW_EDITBOX_DIALOG;

		msg.obj = new EditBoxMessage(title, text, 6, 1,
				1, maxLength);

		this.sendMessage(msg);
	}

	/**
	 * Safe to call when no dialog is open; mEdit is cleared so a later close does nothing.
	 */
	public void closeIMEEdit() {
		if (mEdit != null) {
			mEdit.close();
			mEdit = null;
		}
	}	
	
	/**
	 * Payload of a HANDLER_SHOW_DIALOG message.
	 */
	public static class DialogMessage
	{
		public String title;
		public String message;

		public DialogMessage(String title, String message) {
			this.title = title;
			this.message = message;
		}
	}

	/**
	 * Payload of a HANDLER_SHOW_EDITBOX_DIALOG message, passed field by field to AppEditBoxDialog.
	 */
	public static class EditBoxMessage {
		public String content;
		public String title;
		public int inputMode;
		public int inputFlag;
		public int returnType;
		public int maxLength;

		public EditBoxMessage(String title, String content, int inputMode,
				int inputFlag, int returnType, int maxLength) {
			this.content = content;
			this.title = title;
			this.inputMode = inputMode;
			this.inputFlag = inputFlag;
			this.returnType = returnType;
			this.maxLength = maxLength;
		}
	}
	
	public void showMessageBox(String title, String message) {
		Message msg = new Message();
		msg.what = HANDLER_SHOW_DIALOG;
		msg.obj = new DialogMessage(title, message);
		this.sendMessage(msg);
	}
	
	/**
	 * Reads the timer id and delay from the Lua dict "OSTimeout". Example: id 1005, ms 300 records
	 * 1005 and posts an empty message with what 1005, due in 300 ms. An id of 999 or 2000 is
	 * dropped with no error.
	 */
	public void SetTimeout() {
		int id = AppActivity.dict_get_int("OSTimeout", "id",
				TIMEOUT_MSG_ID_BEGIN);
		int ms = AppActivity.dict_get_int("OSTimeout", "ms", 1);
		if (id >= TIMEOUT_MSG_ID_BEGIN && id < TIMEOUT_MSG_ID_END) {
			synchronized (mSyncMsgIds) {
				// The id is recorded before the message is posted, so the default branch finds it
				// even when ms is 0.
				mTimeoutMsgIds.put(id, id);
			}
			this.sendEmptyMessageDelayed(id, ms);
		}
	}

	/**
	 * Cancels a pending timer by id. Both the map entry and the queued message are removed under
	 * the lock, so the default branch cannot fire a cancelled id.
	 */
	public void ClearTimeout() {
		int id = AppActivity.dict_get_int("OSTimeout", "id",
				TIMEOUT_MSG_ID_BEGIN);
		synchronized (mSyncMsgIds) {
			if (mTimeoutMsgIds.containsKey(id)) {
				mTimeoutMsgIds.remove(id);
				this.removeMessages(id);
			}
		}
	}
	
	/**
	 * Only a lower bound is applied. Example: 0.05 becomes 0.1 and 0.6 stays 0.6, so the screen
	 * never goes fully dark.
	 */
	private void setScreenBrightness(float brightness) {
		float light = brightness;
		if(brightness < (float)0.1){
			light = (float)0.1;
		}
		WindowManager.LayoutParams lp = AppActivity.mActivity.getWindow().getAttributes();
		lp.screenBrightness = light;
		AppActivity.mActivity.getWindow().setAttributes(lp);
	}
	
	private void showSelectImageDialog(Message message) {

		// A new message carries the payload, because the Looper recycles the incoming one after
		// handleMessage returns, while the click comes later.
		final Message mImgMsg = new Message();

		Bundle bundle = message.getData();
		mImgMsg.setData(bundle);

		String[] Ways = new String[] { "相册", "拍照" };
		new AlertDialog.Builder(AppActivity.mActivity)
				.setTitle("获取图片方式")
				.setItems(Ways, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// Item 0 picks from the gallery and item 1 uses the camera. Either way the
						// message is sent back to this handler for the matching case.
						if (which == 0) {
							 mImgMsg.what = HANDLER_PHOTO_DATA;
							sendMessage(mImgMsg);
						} else if (which == 1) {
							 mImgMsg.what = HANDLER_CAMERA_DATA;
							 sendMessage(mImgMsg);
						}
						dialog.dismiss();
					}
				}).show();
	}
	
	/**
	 * Expects url, api, uploadImageName and type; the result is reported under kUploadImage.
	 */
	private void uploadImage(Message msg) {
		String updata = (String) msg.getData().get("data");
		try {
			JSONObject upResult = new JSONObject(updata);
			String url = upResult.getString("url");
			String api = upResult.getString("api");
			String imgName = upResult.getString("uploadImageName");
			int type = upResult.getInt("type");
			UploadImage.toUploadImage((Game) AppActivity.mActivity, imgName, api, url,
					kUploadImage, type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Does nothing unless isSoundCanUse is 1; Lua then never receives LoadSoundRes for this
	 * request.
	 */
	private void loadAllSoundRes(final String allSound){
		if (ConstantValue.isSoundCanUse != 1) {
			System.out.println("声音资源不可用!");
			return;
		}
		 ThreadTask.start(AppActivity.mActivity, "", false, new OnThreadTask() {

			@Override
			public void onUIBackPressed() {
				
			}
			@Override
			public void onThreadRun() {
				try {
					JSONObject jsonResult = new JSONObject(allSound);
					// Both bgMusic and soundRes must be present. If bgMusic is missing, the catch
					// skips all effects too.
					JSONArray array = jsonResult.getJSONArray("bgMusic");
					for(int i = 0; i < array.length(); i++){
						String sp = array.getString(i);
						AppHelper.preloadBackgroundMusic(sp);
					}
					
					JSONArray soundArr = jsonResult.getJSONArray("soundRes");
					for(int i = 0; i < soundArr.length(); i++){
						String sp = soundArr.getString(i);
						AppHelper.preloadEffect(sp);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			@Override
			public void onAfterUIRun() {
				final String mLuaFunction = "LoadSoundRes";
				AppActivity.mActivity.runOnLuaThread(new Runnable() {
					
					@Override
					public void run() {
						TreeMap<String, Object> soundMap = new TreeMap<String, Object>();
						soundMap.put("status", 1);
						JsonUtil json = new JsonUtil(soundMap);
						String status = json.toString();
						System.out.println("load finished");
						HandMachine.getHandMachine().luaCallEvent(mLuaFunction, status);
					}
				});
				
			}
		});
	}
	
	/**
	 * Posts a Lua event from any thread; key is the event name and resultStr its payload.
	 */
	public void sendResultToLua(final String key, final String resultStr) {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				HandMachine.getHandMachine().luaCallEvent(key, resultStr);
			}
		});
	}

	public void executeOnCreate() {
		NotificationManager mn= (NotificationManager)mActivity.get().getSystemService
		        (Context.NOTIFICATION_SERVICE);
        // Removes the notification left by PushService once the game is opened.
        mn.cancel(PushService.NOTIFY_ID);
        
        // Both conditions together keep a second onCreate from registering the same receiver
        // twice.
        if(updateReceiver == null && isUpdateRegister == false){
        	updateReceiver = new UpdateReceiver();
        	mActivity.get().registerReceiver(updateReceiver,new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"));  
        	isUpdateRegister = true;
        }
        
    	AdDataManagement.getInstance().init(AppActivity.mActivity,
              "YOUR_AD_APP_ID",
              "YOUR_AD_APP_SECRET", ConstantValue.appid);
    	
	}

	public void executeOnResume() {

    	Log.d("PushService", "回到游戏的时候终止service");
    	Intent intent = new Intent(mActivity.get(),PushService.class);
		// PushService runs only while the game is away; terminateProcess restarts it on exit.
		mActivity.get().stopService(intent);
		
		// Popup 6 is closed each time the game returns to the foreground.
		PopupwindowManager.getPopupwindowManager().closePopupWindow(6);
    
	}

	public void executeOnPause() {
	}

	public void executeOnDestory() {
		
		// Unregisters only what executeOnCreate registered, so a destroy without a prior create
		// does not throw.
		if(updateReceiver != null && isUpdateRegister == true){
			mActivity.get().unregisterReceiver(updateReceiver);
			isUpdateRegister = false;
		}
	}

	public void terminateProcess() {
		Log.d("PushService", "退出应用的时候启动计时器service1111111");
		
		// bank_delay_time is set by HANDLER_BROKE_PUSH; when it is zero or below, no bank push
		// service starts.
		if(PushService.bank_delay_time > 0){
			Log.d("PushService", "退出应用的时候启动破产计时器service");
			Intent intentBank = new Intent(AppActivity.mActivity,PushService.class);
			intentBank.putExtra("pushType", PushService.bank_push);
			intentBank.putExtra("delayTime", PushService.bank_delay_time);
			AppActivity.mActivity.startService(intentBank);
		}		

		// fresh_delay_time becomes 100 after a HANDLER_FRESH_PUSH message, which also supplies the
		// five step values passed as extras.
		if(PushService.fresh_delay_time > 0){
			Log.d("PushService", "退出应用的时候启动新注计时器service");
			Intent intentFresh = new Intent(AppActivity.mActivity,PushService.class);
			intentFresh.putExtra("pushType", PushService.fresh_push);
			intentFresh.putExtra("freshPushStep_1", PushService.freshPushStep_1);
			intentFresh.putExtra("freshPushStep_2", PushService.freshPushStep_2);
			intentFresh.putExtra("freshPushStep_3", PushService.freshPushStep_3);
			intentFresh.putExtra("freshPushStep_4", PushService.freshPushStep_4);
			intentFresh.putExtra("freshPushStep_5", PushService.freshPushStep_5);
			AppActivity.mActivity.startService(intentFresh);
		}		
		
		
		// Ad data is cleared only if it was initialised. clearLanveriaAdsExchange itself clears
		// without checking.
		if(ConstantValue.mIsIniLanveriaAdsExchange)
    	{
    		clearLanveriaAdsExchange();
    	}
	}
	
	/**
	 * Every activity result goes to UnitePay whatever the request code, including
	 * LANVERIA_PASS_REQUEST_CODE.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		UnitePay.getInstance().onActivityResult(data);
	}	
	
	public void startShare(int type) {
	}
	
	
	/**
	 * Runs once. The flag is set only after both settings are read, so a failed parse leaves it
	 * false and a later call tries again.
	 */
	public static void iniLanveriaAdsExchange(String jsonS)
	{
		if(!ConstantValue.mIsIniLanveriaAdsExchange)
		{
			try{
				JSONObject jsParam = new JSONObject(jsonS);
				ConstantValue.mShowFloatAds = jsParam.getInt("iHuTuiFloatAds");
				ConstantValue.mShowExitAds = jsParam.getInt("iHuTuiExitAds");
				// The floating recommend bar appears right away only when iHuTuiFloatAds is 1.
				if(1 == ConstantValue.mShowFloatAds)
				{
					AdWallManager.getInstance().showRecommendBar(AppActivity.mActivity);
				}

				ConstantValue.mIsIniLanveriaAdsExchange = true;
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public static void showLanveriaAdsExchange()
	{
		if(ConstantValue.mIsIniLanveriaAdsExchange)
		{
			AdWallManager.getInstance().showRecommendBar(AppActivity.mActivity);
		}
	}
	
	/**
	 * Lua always gets KExitShowAds once per call: after the interstitial closes, at once if it was
	 * not shown (state other than 1), or at once when exit ads are off.
	 */
	public static void showInterstitialAdDialog(){
		if(ConstantValue.mIsIniLanveriaAdsExchange && 1 == ConstantValue.mShowExitAds){
			final InterstitialAdManager interstitialAdManager = new InterstitialAdManager();
			int state = interstitialAdManager.showInterstitialAdDialog(AppActivity.mActivity, new InterstitialAdView.OnInterstitiaSinglelListener(){
				@Override
				public void closeDialogListerer() {
					interstitialAdManager.cancelInterstitialAdDialog();
					AppActivity.mActivity.runOnLuaThread(new Runnable() {
						@Override
						public void run() {
							HandMachine.getHandMachine().luaCallEvent(KExitShowAds, null);
						}
					});
				}
			});
			
			if(1 != state)
			{
				AppActivity.mActivity.runOnLuaThread(new Runnable() {
					@Override
					public void run() {
						HandMachine.getHandMachine().luaCallEvent(KExitShowAds, null);
					}
				});
			}
		}else{
			AppActivity.mActivity.runOnLuaThread(new Runnable() {
				@Override
				public void run() {
					HandMachine.getHandMachine().luaCallEvent(KExitShowAds, null);
				}
			});
		}
	}
	
	/**
	 * The enter and leave room handlers hide and show the bar. Both do nothing until
	 * iniLanveriaAdsExchange has succeeded.
	 */
	public static void hideLanveriaAdsExchangeIcon()
	{
		if(ConstantValue.mIsIniLanveriaAdsExchange)
		{
			AdWallManager.getInstance().removeRecommendBar(AppActivity.mActivity);
		}
	}
	
	/**
	 * Same behaviour as showLanveriaAdsExchange; it is the variant used on leaving a room.
	 */
	public static void showLanveriaAdsExchangeIcon()
	{
		if(ConstantValue.mIsIniLanveriaAdsExchange)
		{
			AdWallManager.getInstance().showRecommendBar(AppActivity.mActivity);
		}
	}
	
	public static void clearLanveriaAdsExchange()
	{
		AdWallManager.getInstance().removeRecommendBar(AppActivity.mActivity);
		AdDataManagement.getInstance().clearAll(AppActivity.mActivity);
	}
}
