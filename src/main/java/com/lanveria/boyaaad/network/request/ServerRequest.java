/*
 * Builds each ad-server call and passes it to ServerRequester.getInstance().doServerConnect
 * together with the caller's listener. Read calls turn their parameters into a signed GET URL with
 * RequestConfig.createApi and wrap it in a JsonAuthRequest without a parameter map. Report calls
 * sign the map in place with RequestConfig.createPostApi and pass the map itself.
 * getInitFromServer targets SERVER_BASE, the other reads and the event reports target NORMAL_IP,
 * and reportInstall targets ACTIVE_IP, which it may rebuild from the stored referrer.
 */
package com.lanveria.boyaaad.network.request;

import android.content.Context;
import android.util.Log;

import com.lanveria.boyaaad.admanager.AdDataManagement;
import com.lanveria.boyaaad.network.JsonAuthRequest;
import com.lanveria.boyaaad.network.ResponseListener;
import com.lanveria.boyaaad.service.FloatWindowService;
import com.lanveria.boyaaad.util.PhoneInfoUtil;
import com.lanveria.boyaaad.util.SharePerenceUtil;
import com.lanveria.boyaaad.util.TimeFormatUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * 服务器交互封装
 */
public class ServerRequest {
	public static final String TAG = "ServerRequest";
	
	/**
	 * 拿到 app 初始化信息
	 * @param mContext
	 * @param mResponseListener
	 */
	public static void getInitFromServer(Context mContext,ResponseListener mResponseListener){
		// An empty map still receives the identity fields and timestamp from createApi, so the
		// init call is signed as well.
		Map<String, Object> params = new HashMap<String, Object>();
		
		String httpAdress = RequestConfig.createApi(RequestConfig.SERVER_BASE, RequesMethod.GET_INIT,params);
		
		JsonAuthRequest request = new JsonAuthRequest(httpAdress,mResponseListener);
		  ServerRequester.getInstance().doServerConnect(request);
	}
	
	
	
	/**
	 * 拿到桌面广告墙数据
	 * @param mContext
	 * @param mResponseListener
	 */
	public static void getClassifyAdTypeDataFromServer(Context mContext,ResponseListener mResponseListener){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("device", PhoneInfoUtil.getInfoAboutDevice(mContext));
		// pageCountLimt is sent here as row_limit, but getAllAdTypeDataFromServer sends it as
		// limit, together with page.
		params.put("row_limit", AdDataManagement.pageCountLimt);
		
		String httpAdress = RequestConfig.createApi(RequestConfig.NORMAL_IP, RequesMethod.GET_CLASSIFYAD_DATA,params);
		Log.i(TAG, httpAdress);
		
		JsonAuthRequest request = new JsonAuthRequest(httpAdress,mResponseListener);
		  ServerRequester.getInstance().doServerConnect(request);
	}

	

	/**
	 * 拿到H5 广告墙数据
	 * @param mContext
	 * @param mResponseListener
	 */
	public static void getH5AdTypeDataFromServer(Context mContext,ResponseListener mResponseListener){
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("device", PhoneInfoUtil.getInfoAboutDevice(mContext));
		params.put("row_limit", AdDataManagement.pageCountLimt);
		
		String httpAdress = RequestConfig.createApi(RequestConfig.NORMAL_IP, RequesMethod.GET_H5_DATA,params);
		Log.i(TAG, httpAdress);
		
		JsonAuthRequest request = new JsonAuthRequest(httpAdress,mResponseListener);
		  ServerRequester.getInstance().doServerConnect(request);
	}

	
	
	/**
	 * 拿到广告墙数据
	 * @param adType 广告类型 search etc.
	 * @param mContext
	 * @param mResponseListener
	 */
	public static void getAllAdTypeDataFromServer(String[] adType,Context mContext,ResponseListener mResponseListener){
		// Each type string becomes an element of a JSON array, so {"search"} gives ["search"] and
		// an empty adType gives []. Because createApi treats ad_type specially, the array string
		// is URL-encoded in the query.
		Map<String, Object> params = new HashMap<String, Object>();
		JSONArray array = new JSONArray();
		for (int i = 0; i < adType.length; i++) {
			array.put(adType[i]);
		}
		params.put("ad_type", array.toString());
		params.put("device", PhoneInfoUtil.getInfoAboutDevice(mContext));
		params.put("limit", AdDataManagement.pageCountLimt);
		params.put("page", AdDataManagement.currentPage);
		String httpAdress = RequestConfig.createApi(RequestConfig.NORMAL_IP, RequesMethod.GET_AD_DATA,params);
		Log.i(TAG, httpAdress);
		
		JsonAuthRequest request = new JsonAuthRequest(httpAdress,mResponseListener);
		  ServerRequester.getInstance().doServerConnect(request);
	}
	
	/**
	 * 广告使用过程上报
	 * @param mContext
	 * @param mResponseListener
	 */
	public static void reportAdEvent(String reportType,String adinfos,Context mContext,ResponseListener mResponseListener){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("event_type", reportType);
		params.put("app_id", AdDataManagement.APPID+"");
		params.put("ad_info", adinfos);
		params.put("device", PhoneInfoUtil.getInfoAboutDevice(mContext));//设备基本信息json string
		// Must run before the request is built: it adds the identity fields and puts sn into
		// params, which the request then carries.
		RequestConfig.createPostApi(params);
		// Built with the parameter map, so the request gets method code 2.
		JsonAuthRequest request = new JsonAuthRequest(RequestConfig.NORMAL_IP+RequesMethod.POST_AD_REPORT,mResponseListener,params);
		  ServerRequester.getInstance().doServerConnect(request);
	}
	
	/**
	 * 本地广告使用过程上报
	 * @param mContext
	 * @param mResponseListener
	 */
	public static void reportLocalAdEvent(String reportType,String adinfos,Context mContext,ResponseListener mResponseListener){
		// Sends exactly the same parameters to the same endpoint as reportAdEvent.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("event_type", reportType);
		params.put("app_id", AdDataManagement.APPID+"");
		params.put("ad_info", adinfos);
		params.put("device", PhoneInfoUtil.getInfoAboutDevice(mContext));//设备基本信息json string
		RequestConfig.createPostApi(params);
		JsonAuthRequest request = new JsonAuthRequest(RequestConfig.NORMAL_IP+RequesMethod.POST_AD_REPORT,mResponseListener,params);
		ServerRequester.getInstance().doServerConnect(request);
	}
	
	/**
	 * 生成广告使用过程上报的请求地址
	 * @param mContext
	 */
	public static String getRequestUrl(String reportType,String adinfos,Context mContext){
		// Builds the same event report as a signed GET URL and returns it without sending it;
		// event_time is set here explicitly, and both it and timestamp are URL-encoded in the
		// query.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("event_type", reportType);
		params.put("app_id", AdDataManagement.APPID+"");
		params.put("event_time", TimeFormatUtil.getTimeWithZone(FloatWindowService.firstServerTime+(FloatWindowService.pastTime*1000L)));
		params.put("ad_info", adinfos);
		params.put("device", PhoneInfoUtil.getInfoAboutDevice(mContext));//设备基本信息json string
		return RequestConfig.createApi(RequestConfig.NORMAL_IP, RequesMethod.POST_AD_REPORT, params);
	}
	
	
	
	/**
	 * 激活接口
	 * @param mContext
	 * @param mResponseListener
	 */
	public static void reportInstall(String reportType,Context mContext,ResponseListener mResponseListener){
		// Only the "imei" mode skips the referrer; any other mode returns without sending anything
		// when the stored referrer is empty.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("report_mode", reportType);
		params.put("app_id", AdDataManagement.APPID+"");
		if (!reportType.equals("imei")) {
			String referrer = SharePerenceUtil.getStringValue(mContext,"referrer");
			if (referrer.equals("")) {
				return;
			}else {
				// The referrer is read as key=value pairs separated by '&'; a pair that does not
				// split into exactly two parts, such as "a" or "a=b=c", is ignored.
				String[] strings = referrer.split("&");
				for (String string : strings) {
					String[] temp = string.split("=");
					if (temp.length==2) {
						// Keys are matched with contains on the whole pair and tested in this
						// order, so the first name found anywhere wins: "adgroup_id=7" is stored
						// as adgroup_id, but "media_source=token1" is stored as token.
						if (string.contains("click_id")) {
							params.put("click_id", temp[1]);
						}else {
							if (string.contains("token")) {
								params.put("token", temp[1]);
							}else {
								if (string.contains("adgroup_id")) {
									params.put("adgroup_id", temp[1]);
								}else {
									if (string.contains("adset_id")) {
										params.put("adset_id", temp[1]);
									}else {
										if (string.contains("adcampaign_id")) {
											params.put("adcampaign_id", temp[1]);
										}else {
											if (string.contains("media_source")) {
												params.put("media_source", temp[1]);
											}else {
												// only a sub-domain of the report domain: letters, digits, '-' and '.', joined to it by a dot
												if (string.contains("report_sub_domain") && temp[1].matches("[A-Za-z0-9.-]+")
														&& (temp[1].endsWith(".") || RequestConfig.PIECE_URL_AFTER.startsWith("."))) {
													// For example, "eu." is accepted, "eu" is accepted
													// only when PIECE_URL_AFTER starts with ".", and
													// "eu/x" fails the pattern. The value goes into
													// shared static state and is used below in this same
													// call.
													RequestConfig.PIECE_URL = temp[1];
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		
		// device is added before createPostApi so that it is covered by sn.
		params.put("device", PhoneInfoUtil.getInfoAboutDevice(mContext));//设备基本信息json string
		RequestConfig.createPostApi(params);
		// This check reads AdDataManagement.REPORT_TYPE, not the reportType argument. When it is
		// "imei", ACTIVE_IP keeps its previous value; otherwise it is rebuilt, reusing any earlier
		// PIECE_URL if this referrer had no accepted sub-domain.
		if (!AdDataManagement.REPORT_TYPE.equals("imei")) {
			RequestConfig.ACTIVE_IP = "http://"+RequestConfig.PIECE_URL + RequestConfig.PIECE_URL_AFTER; 
		}
		JsonAuthRequest request = new JsonAuthRequest(RequestConfig.ACTIVE_IP+RequesMethod.POST_AD_INSTALL,mResponseListener,params);
		  ServerRequester.getInstance().doServerConnect(request);
	}
}
