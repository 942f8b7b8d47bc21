/*
 * Static entry points that Lua calls by name, each turning a call into native work. Most pass a
 * key and a handler code to sendMessage. That method reads the string stored under the key from
 * HandMachine and queues it on AppActivity's handler, so the work runs later on the handler's
 * thread. Another group calls HandMachine.handle directly with a numeric code and an empty string.
 * A few call the handler or other helpers without reading any parameter. Whatever getParm returns
 * at call time is what the handler receives.
 */
package com.lanveria.made;

import android.os.Bundle;
import android.os.Message;

import com.lanveria.common.CommonEvent;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.event.MainLuaEvent;

/**
 * Lua接口封装
 *
 */
public class LuaEvent extends MainLuaEvent {

	public static void CloseStartScreen() {
		// The message carries only the what code and no bundle, so unlike the sendMessage methods
		// no parameter is read.
		Message msg = new Message();
		msg.what = AppHandler.HANDLER_CLOSE_START_DIALOG;
		AppActivity.getHandler().sendMessage(msg);
	}
	
	public static void CloseLoadDialog() {
		
	}
	
	/**
	 * 设置登录/支付超时
	 */
	public static void SetOSTimeout() {
		// Calls the handler's method directly on the caller's thread instead of queuing a message.
		AppActivity.getHandler().SetTimeout();
	}

	/**
	 * 清理登录/支付超时
	 */
	public static void ClearOSTimeout() {
		AppActivity.getHandler().ClearTimeout();
	}
	/**
	 * 启动异步http post 访问
	 */
	public static void HttpPost() {
		// Each call builds a new AppHttpPost and starts it, keeping no reference to it here.
		AppHttpPost httpPost = new AppHttpPost();
		httpPost.Execute();
	}
	
	/**
	 * 热更新
	 */
	public static void hotUpdate(){
		// The key is the method name, so this call reads the parameter stored under "hotUpdate".
		sendMessage("hotUpdate",AppHandler.HANDLER_HOT_UPDATE);
	}
	
	/**
	 * 更改屏幕亮度
	 */
	public static void ChangeBrightness() {
		sendMessage("ChangeBrightness",AppHandler.HANDLER_CHANGE_BRIGHTNESS);
	}
	
	/**
	 * 开启震动
	 */
	public static void DeviceShake(){
		sendMessage("DeviceShake",AppHandler.HANDLER_DEVICE_SHAKE);
	}
	
	public static void ShowWebView() {
		sendMessage("ShowWebView",AppHandler.HANDLER_SHOW_WEBVIEW);
	}
	
	public static void ShowSettingWebView(){
		sendMessage("ShowSettingWebView",AppHandler.HANDLER_SHOW_SETTING_WEBVIEW);
	}
	
	/**
	 * 展示房间帮助界面
	 */
	public static void ShowRoomFanHelp(){
		sendMessage("ShowRoomFanHelp",AppHandler.HANDLER_SHOW_ROOM_FAN_HELP);
	}
	
	/**
	 * 展示商城底部活动小按钮
	 */
	public static void ShowMiniHuodong() {
		sendMessage("ShowMiniHuodong",AppHandler.HANDLER_SHOW_MINIHUODONG);
	}
	
	/**
	 * 关闭房间弹出框
	 */
	public static void CloseRoomPopu() {
		sendMessage("CloseRoomPopu",AppHandler.HANDLER_CLOSE_POPUWINDOW);
	}
	
	/**
	 * 下载
	 */
	public static void DownloadApk(){
		sendMessage("DownloadApk",AppHandler.HANDLER_DOWNLOAD_APK);
	}
	
	public static void SpiderLogin(){
		sendMessage("SpiderLogin",AppHandler.HANDLER_SPIDER_LOGIN);
	}
	
	/**
	 * 保存图片
	 */
	public static void SaveImage(){
		sendMessage("SaveImage",AppHandler.HANDLER_SAVE_IMAGE);
	}
	
	/**
	 * 上传图片
	 */
	public static void UploadImage(){
		sendMessage("UploadImage",AppHandler.HANDLER_UPLOAD_IMAGE);
	}
	
	/**
	 * 下载图片
	 */
	public static void DownloadImage(){
		sendMessage("DownloadImage",AppHandler.HANDLER_DOWNLOAD_IMAGE);
	}
	
	/**
	 * 下载多个图片
	 */
	public static void DownloadImages(){
		// Prints the method name to standard output before posting; no other method here logs.
		System.out.println("DownloadImages");
		sendMessage("DownloadImages",AppHandler.HANDLER_DOWNLOAD_IMAGES);
	}
	
	/**
	 * 下载资源
	 */
	public static void DownloadRes(){
		sendMessage("DownloadRes",AppHandler.HANDLER_DOWNLOAD_RES);
	}
	
	/**
	 * 闪屏友盟自动升级获取升级信息
	 */
	public static void UmengUpdate(){
		sendMessage("UmengUpdate",AppHandler.HANDLER_UMENG_UPDATA_PACK);
	}
	
	/**
	 * 闪屏友盟在线更新检测apk大小
	 */
	public static void UmengCheckApkSize() {
		sendMessage("UmengCheckApkSize",AppHandler.HANDLER_UMENG_CHECKAPKSIZE);
	}
	
	/**
	 * 获取网络类型
	 */
	public static void GetNetWorkType(){
		sendMessage("GetNetWorkType",AppHandler.HANDLER_GET_NETWORKTYPE);
	}
	
	/**
	 * 获取手机型号
	 */
	public static void GetPhoneModel(){
		sendMessage("GetPhoneModel",AppHandler.HANDLER_GET_PHONEMODEL);
	}
	
	/**
	 * 加载资源
	 */
	public static void LoadSoundRes(){
		sendMessage("LoadSoundRes",AppHandler.HANDLER_LOAD_SOUND_RES);
	}
	
	/**
	 * 罗码支付
	 */
	public static void LuoMaPay(){
		sendMessage("LuoMaPay",AppHandler.HANDLER_LUOMA_PAY);
	}
	
	/**
	 * ty罗码支付
	 */
	public static void TyLuoMaPay(){
		sendMessage("TyLuoMaPay",AppHandler.HANDLER_TYLUOMA_PAY);
	}
	
	/**
	 * 和包支付
	 */
	public static void UnitePay(){
		sendMessage("UnitePay",AppHandler.HANDLER_UNITE_PAY);
	}
	
	/**
	 * 上报lua错误
	 */
	public static void ReportLuaError(){
		sendMessage("ReportLuaError",AppHandler.HANDLER_REPORT_LUA_ERROR);
	}
	
	/**
	 * 上报强点击事件
	 */
	public static void ReportButtonEvent(){
		sendMessage("ReportButtonEvent",AppHandler.HANDLER_REPORT_BUTTON_EVENT);
	}

	public static void ShowQuickPassportWnd(){
		sendMessage("ShowWebView",AppHandler.HANDLER_SHOW_PASSPORT_QUICK_WND);
	}
	
	/**
	 * 退出游戏
	 */
	public static void Exit() {
		sendMessage("Exit",AppHandler.HANDLER_EXIT);
	}
	
	/**
	 * 多酷登陆
	 */
	public static void MutiLogin() {
		sendMessage("MutiLogin", AppHandler.HANDLER_MUTI_LOGIN);
	}
	
	/**
	 * 显示悬浮菜单
	 */
	public static void ShowFloatMenu() {
		sendMessage("ShowFloatMenu", AppHandler.HANDLER_SHOW_FLOAT_MENU);
	}
	
	/**
	 * 隐藏悬浮菜单
	 */
	public static void HideFloatMenu() {
		sendMessage("HideFloatMenu", AppHandler.HANDLER_HIDE_FLOAT_MENU);
	}
	
	/**
	 * 初始化sdk
	 */
	public static void IniSdk(){
		sendMessage("IniSdk", AppHandler.HANDLER_INISDK);
	}
	
	/**
	 * 多酷退出
	 */
	public static void MutiExit() {
		sendMessage("MutiExit", AppHandler.HANDLER_MUTI_EXIT);
	}
		
	/**
	 * 多酷注销
	 */
	public static void MutiChange() {
		sendMessage("MutiChange", AppHandler.HANDLER_MUTI_CHANGE);
	}
	/**
	 * 多酷支付
	 */
	public static void MutiPay() {
		sendMessage("MutiPay", AppHandler.HANDLER_MUTI_PAY);
	}
	/**
	 * 联通支付
	 */
	public static void UnicomPay() {
		sendMessage("UnicomPay", AppHandler.HANDLER_UNICOM_PAY);
	}
	/**
	 * MM支付
	 */
	public static void MMPay() {
		sendMessage("MMPay", AppHandler.HANDLER_MM_PAY);
	}
	/**
	 * 天翼支付
	 */
	public static void TianYiPay() {
		sendMessage("TianYiPay", AppHandler.HANDLER_TIANYI_PAY);
	}
	/**
	 * 闪屏专用大版本升级
	 */
	public static void UpdateVersion() {
		sendMessage("UpdateVersion",AppHandler.HANDLER_UPDATE_VERSION);
	}
	
	/**
	 * 断线推送
	 */
	public static void BrokePush(){
		sendMessage("BrokePush",AppHandler.HANDLER_BROKE_PUSH);
	}
	
	/**
	 * 刷新推送
	 */
	public static void FreshPush(){
		sendMessage("FreshPush",AppHandler.HANDLER_FRESH_PUSH);
	}
	
	/**
	 * ppw接客户端调用
	 */
	public static void CallClient(){
		sendMessage("CallClient", AppHandler.HANDLER_CALL_CLIENT);
	}
	
	/**
	 * 注册场景监听（统计）
	 */
	public static void MonitorSceneStart(){}
	
	/**
	 * 去除场景监听（统计）
	 */
	public static void MonitorSceneEnd(){}
	
	/**
	 * 注册登录监听（统计）
	 */
	public static void MonitorLogin(){}
	
	/**
	 * 注册socket发送监听（统计）
	 */
	public static void MonitorSocketSend(){}
	
	/**
	 * 注册socket接收监听（统计）
	 */
	public static void MonitorSocketReceive(){}
	
	/**
	 * 注册登出监听（统计）
	 */
	public static void MonitorSocketLogout(){}
	
	/**
	 * 统计自定义事件
	 */
	public static void CommonEvent(){
		// CommonEvent here refers to the imported class com.lanveria.common.CommonEvent, not this
		// method, because Java keeps method names apart from type names.
		CommonEvent.event();
	}
	
	/**
	 * 游客中文登陆
	 */
	public static void GuestZhLogin() {
		// Passes the code straight to HandMachine.handle on the caller's thread with an empty
		// string. Unlike sendMessage, it reads no parameter and queues nothing. The other
		// numeric-code methods below follow the same pattern.
		HandMachine.getHandMachine().handle(160, "");
	}
	
	/**
	 * 游客注册305登陆
	 */
	public static void GuestZwLogin() {
		HandMachine.getHandMachine().handle(170, "");
	}
	
	/**
	 * 获取初始化参数
	 */
	public static void GetInitValue() {
		HandMachine.getHandMachine().handle(830, "");
	}
	
	/**
	 * jni截取字符串
	 */
	public static void subString() {
		HandMachine.getHandMachine().handle(612, "");
	}
		
	/**
	 * 个推id
	 */
	public static void GetGeTuiId() {
		HandMachine.getHandMachine().handle(831, "");
	}

	public static void Version_sync() {
		HandMachine.getHandMachine().handle(510, "");
	}
	
	/**
	 * 背景音乐
	 */
	public static void setBgMusic() {
		HandMachine.getHandMachine().handle(610, "");
	}
	
	/**
	 * 音效
	 */
	public static void setBgSound() {
		HandMachine.getHandMachine().handle(611, "");
	}
	
	/**
	 * 判断图片是否存在
	 */
	public static void ImageIsExist() {
		HandMachine.getHandMachine().handle(832, "");
	}
	
	/**
	 * 退出展示广告
	 */
	public static void ExitShowAds(){
		sendMessage("ExitShowAds",AppHandler.HANDLER_SHOWADSEND_EXITGAME);
	}
	
	/**
	 * 进入房间
	 * 
	 */
	public static void UserEnterRoom(){
		sendMessage("UserEnterRoom",AppHandler.HANDLER_USER_ENTER_ROOM);
	}
			
	/**
	 * 退出房间
	 * 
	 */
	public static void UserLeaveRoom(){
		sendMessage("UserLeaveRoom",AppHandler.HANDLER_USER_LEAVE_ROOM);
	}
	/**
	 * Encode
	 */
	public static void encodeStr() {
		// Like GuestZhLogin, hands its code directly to HandMachine and never touches the handler
		// queue.
		HandMachine.getHandMachine().handle(820, "");
	}

	
	/**
	 * 发送消息
	 * 
	 * @param key
	 * @param what
	 */
	public static void sendMessage(String key,int what) {
		// The key is looked up at once, so the bundle holds the value current at this call. A
		// later change to that parameter does not reach the queued message.
		String Data = HandMachine.getHandMachine().getParm(key);
		Message msg = new Message();
		// Example: DeviceShake reads getParm("DeviceShake") and posts a Message with what =
		// HANDLER_DEVICE_SHAKE and a bundle that maps "data" to that string.
		Bundle bundle = new Bundle();
		bundle.putString("data", Data);
		msg.what = what;
		msg.setData(bundle);
		// Returns as soon as the message is queued. The handler processes it afterwards on its own
		// looper, so no result comes back to the caller here.
		AppActivity.getHandler().sendMessage(msg);
	}
}
