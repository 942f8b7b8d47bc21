/*
 * Turns JSON response text from the ad server into entity objects and pushes most results into
 * shared static state. The init, ad-group and category parsers first call checkRequesState, which
 * looks for an error object through paserError. They then fill InitEntity, AdEntity and
 * ClassifyAdEntity objects and hand them to the AdDataManagement singleton, or write fields of
 * Config, RequestConfig and FloatWindowService. The STAT/TEXT style responses are checked against
 * SUCCESS_CODE instead. Each object-building parser catches JSONException itself, so a missing or
 * mistyped key ends that parse early without throwing, and whatever was stored before that point
 * stays in place.
 */
package com.lanveria.boyaaad.util;

import android.content.Context;

import com.lanveria.boyaaad.Config;
import com.lanveria.boyaaad.Entity.AdEntity;
import com.lanveria.boyaaad.Entity.ClassifyAdEntity;
import com.lanveria.boyaaad.Entity.ErrorEntity;
import com.lanveria.boyaaad.Entity.InitEntity;
import com.lanveria.boyaaad.admanager.AdDataManagement;
import com.lanveria.boyaaad.dao.AdInfo;
import com.lanveria.boyaaad.dao.AppInfo;
import com.lanveria.boyaaad.network.request.RequestConfig;
import com.lanveria.boyaaad.service.FloatWindowService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析json 数据， 广告解析
 * 
 */
public class JsonParseUtil {
    /**
     * Value of the STAT field that marks success in the STAT/TEXT envelopes read by parseAdInfo,
     * parseAppListInfo and parseAdSwitchInfo. Any other value makes those methods return null, an
     * empty list or false.
     */
    public static final int SUCCESS_CODE = 2001;

    /**
     * Reads a STAT/TEXT/AD envelope whose AD value is itself JSON text for one ad. It returns null
     * when STAT differs from SUCCESS_CODE, or when any key in the envelope or the ad is missing or
     * has the wrong type, so callers must null-check the result.
     */
    public static AdInfo parseAdInfo(String content) {
        try {
            JSONObject item = new JSONObject(content);
            // All three envelope keys are read before STAT is checked. A failure response without
            // an AD key therefore throws, lands in the catch, and gives the same null as a plain
            // failure.
            int statCode = item.getInt("STAT");
            String message = item.getString("TEXT");
            String ad = item.getString("AD");
            if (statCode == SUCCESS_CODE) {
                AdInfo info = new AdInfo();
                // AD arrives as a string, so it is parsed a second time into its own object.
                JSONObject object = new JSONObject(ad);
                info.setId(object.getString("id"));
                info.setTitle(object.getString("title"));
                info.setImgurl(object.getString("imgurl"));
                info.setImgsize(object.getString("imgsize"));
                info.setImgsize(object.getString("imgsize"));
                info.setCallback(object.getString("callback"));
                info.setDownloadUrl(object.getString("download_url"));
                // type and operate go through getInt, so they must be numbers or numeric strings;
                // anything else throws and the whole ad is dropped.
                info.setType(object.getInt("type"));
                info.setOperate(object.getInt("operate"));
                return info;
            } else {
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds the app list from a STAT/TEXT/DATA envelope whose DATA holds a list array and a
     * paging value, both as JSON text. It never returns null.
     */
    public static List<AppInfo> parseAppListInfo(String content) {
        // The list is created before the try so it can still be returned after a parse error. An
        // error on the fifth item, for example, returns the first four.
        List<AppInfo> apps = new ArrayList<AppInfo>();
        try {
            JSONObject item = new JSONObject(content);
            int statCode = item.getInt("STAT");
            String message = item.getString("TEXT");
            String data = item.getString("DATA");
            if (statCode == SUCCESS_CODE) {
                JSONObject obj = new JSONObject(data);
                String list = obj.getString("list");
                // paging must exist; without it getString throws before any item is read and the
                // list stays empty.
                String paging = obj.getString("paging");
                JSONArray appsArray = new JSONArray(list);
                for (int j = 0; j < appsArray.length(); j++) {
                    AppInfo appinfo = new AppInfo();
                    JSONObject appItemObject = appsArray.getJSONObject(j);
                    appinfo.setId(appItemObject.getString("id"));
                    appinfo.setAppMes(appItemObject
                            .getString("description"));
                    appinfo.setAppUrl(appItemObject
                            .getString("download_url"));
                    appinfo.setName(appItemObject.getString("title"));
                    appinfo.setImgurl(appItemObject.getString("imgurl"));
                    appinfo.setCallbackUrl(appItemObject.getString("callback"));
                    // download_num goes through getInt, so a non-numeric count aborts this item
                    // and every later one.
                    appinfo.setDownloadNum(appItemObject.getInt("download_num"));
                    apps.add(appinfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return apps;
    }

    /**
     * Reads the CONFIG block of a STAT/TEXT/CONFIG envelope, stores both switches in preferences
     * and returns whether the main ad switch is on. A status of 1 returns true; any other status,
     * a failed STAT or a parse error returns false.
     */
    public static boolean parseAdSwitchInfo(Context context, String content) {
        boolean appState = false;
        try {
            JSONObject item = new JSONObject(content);
            int statCode = item.getInt("STAT");
            String message = item.getString("TEXT");
            String config = item.getString("CONFIG");
            if (statCode == SUCCESS_CODE) {
                JSONObject object = new JSONObject(config);
                int adState = object.getInt("status");
                // The server root is overwritten before ad_switch is read. A response missing
                // ad_switch therefore still changes RequestConfig.SERVER_BASE but leaves both
                // stored switches unchanged.
                RequestConfig.SERVER_BASE = object
                        .getString("ser_root");
                int adAppListState = object.getInt("ad_switch");
                // Only the exact value 1 counts as on; for example, status 0 and status 2 both
                // store false.
                boolean adState_b = adState == 1 ? true : false;
                boolean adListState_b = adAppListState == 1 ? true : false;
                // Both saves go through SharePerenceUtil's commit-based writes, so this call
                // blocks until the values are persisted, and a later getSwitchState sees them.
                SharePerenceUtil.saveSwitchState(context, adState_b);
                SharePerenceUtil.saveSwitchAppListState(context,
                        adListState_b);
                if (adState == 1) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return appState;
            }
        } catch (JSONException e) {
            appState = false;
            return appState;
        }

    }

    /**
     * Parses the init response and publishes it: the InitEntity goes to AdDataManagement, the icon
     * and template URLs go to Config, and the server clock goes to FloatWindowService. Nothing
     * happens when checkRequesState finds an error object.
     */
    public static void parseAdInitialization(String data) {
        boolean result = checkRequesState(data);
        if (result) {
            BLog.i("AD", "Initialization success :" + data);
            JSONObject object;
            try {
                // Keys are read in order, and a missing one silently aborts the rest. Static
                // fields written before the failing key keep their new values, while later ones
                // keep their old ones.
                object = new JSONObject(data);
                InitEntity initEntity = new InitEntity();
                initEntity.setApp_id(object.getLong("app_id"));
                initEntity.setPackage_name(object.getString("package_name"));
                initEntity.setStatus(object.getInt("status"));
                initEntity.setAd_status(object.getInt("ad_status"));
                initEntity.setReport_mode(object.getString("report_mode"));
                initEntity.setServer_name(object.getString("server_name"));
                initEntity.setServer_path(object.getString("server_path"));
                initEntity.setImage_cache_time(object
                        .getLong("image_cache_time"));
                initEntity.setReport_domain(object.getString("report_domain"));
                initEntity.setServertime(object.getLong("server_timestamp"));
                initEntity.setFloatState(object.getString("entrance_ad_type"));
                // server_timestamp is treated as seconds and scaled to milliseconds, so 1700
                // becomes 1700000. A value of 0 falls back to the device clock, which is already
                // in milliseconds.
                long firstServerTime = object.getLong("server_timestamp");
                if (firstServerTime != 0){
                	FloatWindowService.firstServerTime = firstServerTime  * 1000 ;
                }else{
                	FloatWindowService.firstServerTime = System.currentTimeMillis();
                }
                // ad_types is copied element by element into a String array; getString turns
                // numeric elements into their text form.
                JSONArray array = object.getJSONArray("ad_types");
                String[] strings = new String[array.length()];
                for (int j = 0; j < array.length(); j++) {
                    strings[j] = array.getString(j);
                }
                initEntity.setAd_types(strings);

                // float_icon must be an object with all four keys. If one is missing, the template
                // URL and the InitEntity are never set.
                JSONObject iconObject = object.getJSONObject("float_icon");
                Config.serverIconUrl = iconObject.getString("float-default");
                Config.serverPressIconUrl = iconObject.getString("float-touch");
                Config.serverSiderRight = iconObject.getString("side-right");
                Config.serveSiderLeft = iconObject.getString("side-left");

                Config.serverH5Url = object
                        .getString("category_template_url");
                // The entity is handed over last, so AdDataManagement only ever receives an
                // InitEntity whose every field was parsed.
                AdDataManagement.getInstance().setInitEntity(initEntity);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Parses a JSON array of ad groups and routes each group by ad_type. Type 1 fills the app wall
     * list, 2 sets the single float ad, 3 builds banner entities, and 5 fills the app banner list
     * and preloads its images through mCache. Other types are skipped.
     */
    public static void parseAllAdData(String data, ImageCache mCache) {
        // The data is array text, so the JSONObject constructor in paserError throws and
        // checkRequesState returns true. Only a top-level object with a non-empty error value
        // stops parsing here.
        boolean result = checkRequesState(data);
        if (result) {
            BLog.i("AD", "Initialization  AD data success :" + data);
            try {
                // One try covers the whole array: a bad key in one group abandons that group and
                // every later one. Lists already handed to AdDataManagement for earlier groups
                // stay.
                JSONArray array = new JSONArray(data);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject adObject = array.getJSONObject(i);
                    // ad_type must be an integer; a group without it stops the loop.
                    int adtype = adObject.getInt("ad_type");
                    if (adtype == 1) {
                        // app wall
                        JSONArray jsonadListArray = adObject
                                .getJSONArray("items");
                        // A new list is built for each type 1 group and replaces the manager's app
                        // wall list, so a second type 1 group in the same array overrides the
                        // first.
                        List<AdEntity> appWallLIst = new ArrayList<AdEntity>();
                        for (int j = 0; j < jsonadListArray.length(); j++) {
                            JSONObject adinfoJsonObject = jsonadListArray
                                    .getJSONObject(j);

                            AdEntity appWallAd = new AdEntity();
                            appWallAd.setAdgroup_id(adinfoJsonObject
                                    .getInt("adgroup_id"));
                            appWallAd.setName(adinfoJsonObject
                                    .getString("name"));
                            appWallAd.setAdcampaign_id(adinfoJsonObject
                                    .getString("adcampaign_id"));
                            appWallAd.setAdset(adinfoJsonObject
                                    .getString("adset_id"));

                            appWallAd.setTitle(adinfoJsonObject
                                    .getString("title"));
                            appWallAd.setDescription(adinfoJsonObject
                                    .getString("description"));
                            appWallAd.setPackage_name(adinfoJsonObject
                                    .getString("package_name"));
                            appWallAd.setLink_url(adinfoJsonObject
                                    .getString("link_url"));
                            appWallAd.setReport_mode(adinfoJsonObject
                                    .getString("report_mode"));

                            JSONObject imageurlJsonObject = adinfoJsonObject
                                    .getJSONObject("image");
                            appWallAd.setMdpiImageurl(imageurlJsonObject
                                    .getString("mdpi"));
                            appWallAd.setHdpiImageurl(imageurlJsonObject
                                    .getString("hdpi"));
                            appWallAd.setLdpiImageurl(imageurlJsonObject
                                    .getString("ldpi"));
                            appWallLIst.add(appWallAd);
                        }
                        AdDataManagement.getInstance().setAppWallLIst(
                                appWallLIst);
                    } else if (adtype == 2) {
                        // float ad
                        AdEntity floatAd = new AdEntity();
                        // A float ad carries its fields directly on the group object rather than
                        // in an items array. A later type 2 group replaces this one through
                        // setmCacheAD.
                        floatAd.setAdgroup_id(adObject.getInt("adgroup_id"));
                        floatAd.setName(adObject.getString("name"));
                        floatAd.setAdcampaign_id(adObject
                                .getString("adcampaign_id"));
                        floatAd.setAdset(adObject.getString("adset_id"));
                        floatAd.setPackage_name(adObject
                                .getString("package_name"));

                        floatAd.setTitle(adObject.getString("title"));
                        floatAd.setDescription(adObject
                                .getString("description"));
                        floatAd.setReport_mode(adObject
                                .getString("report_mode"));
                        floatAd.setLink_url(adObject.getString("link_url"));

                        JSONObject imageurlJsonObject = adObject
                                .getJSONObject("image");
                        floatAd.setMdpiImageurl(imageurlJsonObject
                                .getString("mdpi"));
                        floatAd.setHdpiImageurl(imageurlJsonObject
                                .getString("hdpi"));
                        floatAd.setLdpiImageurl(imageurlJsonObject
                                .getString("ldpi"));
                        AdDataManagement.getInstance().setmCacheAD(floatAd);
                    } else if (adtype == 3) {
                        List<AdEntity> appBannerLIst = new ArrayList<AdEntity>();
                        // banner
                        JSONArray bannerImageArray = adObject
                                .getJSONArray("image");

                        // Each entry of the image array becomes its own AdEntity that repeats the
                        // group's name, ids and link. Three images therefore give three entities
                        // that differ only in their image URLs.
                        for (int k = 0; k < bannerImageArray.length(); k++) {
                            AdEntity adEntity = new AdEntity();
                            adEntity.setAdgroup_id(adObject
                                    .getInt("adgroup_id"));
                            adEntity.setName(adObject.getString("name"));
                            adEntity.setAdcampaign_id(adObject
                                    .getString("adcampaign_id"));
                            adEntity.setAdset(adObject.getString("adset_id"));
                            adEntity.setPackage_name(adObject
                                    .getString("package_name"));

                            adEntity.setTitle(adObject.getString("title"));
                            adEntity.setDescription(adObject
                                    .getString("description"));
                            adEntity.setReport_mode(adObject
                                    .getString("report_mode"));
                            adEntity.setLink_url(adObject
                                    .getString("link_url"));

                            JSONObject imageurlJsonObject = bannerImageArray
                                    .getJSONObject(k);
                            adEntity.setMdpiImageurl(imageurlJsonObject
                                    .getString("mdpi"));
                            adEntity.setHdpiImageurl(imageurlJsonObject
                                    .getString("hdpi"));
                            adEntity.setLdpiImageurl(imageurlJsonObject
                                    .getString("ldpi"));
                            appBannerLIst.add(adEntity);

                            float density = ScreenAdapterUtil.density;
                            String url = "";

                            if (density >= 1.0f && density < 1.4f) {
                                url = adEntity.getLdpiImageurl();
                            } else if (density >= 1.4f && density < 1.8f) {
                                url = adEntity.getMdpiImageurl();
                            } else {
                                url = adEntity.getHdpiImageurl();
                            }

                        }
                    }else if (adtype == 5) {
                        // app banner
                        JSONArray jsonadListArray = adObject
                                .getJSONArray("items");
                        // Items are parsed like the app wall items, but each one also starts an
                        // image load before the list is stored.
                        List<AdEntity> appBannerLIst = new ArrayList<AdEntity>();
                        for (int j = 0; j < jsonadListArray.length(); j++) {
                            JSONObject adinfoJsonObject = jsonadListArray
                                    .getJSONObject(j);

                            AdEntity appWallAd = new AdEntity();
                            appWallAd.setAdgroup_id(adinfoJsonObject
                                    .getInt("adgroup_id"));
                            appWallAd.setName(adinfoJsonObject
                                    .getString("name"));
                            appWallAd.setAdcampaign_id(adinfoJsonObject
                                    .getString("adcampaign_id"));
                            appWallAd.setAdset(adinfoJsonObject
                                    .getString("adset_id"));

                            appWallAd.setTitle(adinfoJsonObject
                                    .getString("title"));
                            appWallAd.setDescription(adinfoJsonObject
                                    .getString("description"));
                            appWallAd.setPackage_name(adinfoJsonObject
                                    .getString("package_name"));
                            appWallAd.setLink_url(adinfoJsonObject
                                    .getString("link_url"));
                            appWallAd.setReport_mode(adinfoJsonObject
                                    .getString("report_mode"));

                            JSONObject imageurlJsonObject = adinfoJsonObject
                                    .getJSONObject("image");
                            appWallAd.setMdpiImageurl(imageurlJsonObject
                                    .getString("mdpi"));
                            appWallAd.setHdpiImageurl(imageurlJsonObject
                                    .getString("hdpi"));
                            appWallAd.setLdpiImageurl(imageurlJsonObject
                                    .getString("ldpi"));
                            appBannerLIst.add(appWallAd);
                            float density = ScreenAdapterUtil.density;
                            String url = "";

                            // Density buckets: [1.0, 1.4) picks ldpi, [1.4, 1.8) picks mdpi, and
                            // everything else, including values below 1.0, picks hdpi. For
                            // example, 1.5 gives the mdpi URL and 0.75 gives the hdpi URL. The
                            // value is ScreenAdapterUtil.density as it stands when this runs.
                            if (density >= 1.0f && density < 1.4f) {
                                url = appWallAd.getLdpiImageurl();
                            } else if (density >= 1.4f && density < 1.8f) {
                                url = appWallAd.getMdpiImageurl();
                            } else {
                                url = appWallAd.getHdpiImageurl();
                            }
                            // The image is requested as soon as its item is parsed. Images for
                            // items before a parse error are still loaded even though the list is
                            // then not stored.
                            mCache.loadBitmap(url, 0, true);
                        }
                        // Reached only after every item has parsed; an exception skips this call
                        // and leaves the previous app banner list in place.
                        AdDataManagement.getInstance().setAppBannerList(
                                appBannerLIst);
                    }

                }
            } catch (JSONException e) {

            }

        }

    }

    /**
     * Parses a JSON array of categories, each with a category object and an items array of ads,
     * into ClassifyAdEntity objects that hold their ad lists. If checkRequesState fails, nothing
     * is parsed and the manager keeps its previous data.
     */
    public static void paserClassifyData(String data, ImageCache mCache) {
        boolean result = checkRequesState(data);
        try {
            if (result) {

                JSONArray array = new JSONArray(data);
                List<ClassifyAdEntity> classifyAdEntities = new ArrayList<ClassifyAdEntity>();
                for (int i = 0; i < array.length(); i++) {
                    ClassifyAdEntity classifyAdEntity = new ClassifyAdEntity();
                    JSONObject jsonObject = array.getJSONObject(i);
                    // category and items are both required in each element; a missing key aborts
                    // this category and all remaining ones.
                    JSONObject adType = jsonObject.getJSONObject("category");
                    classifyAdEntity.setId(adType.getInt("id"));
                    classifyAdEntity.setName(adType.getString("name"));
                    classifyAdEntity.setDescription(adType
                            .getString("description"));
                    classifyAdEntity.setBgcolor(adType.getString("bgcolor"));
                    classifyAdEntity.setStatus(adType.getInt("status"));

                    JSONArray adArray = jsonObject.getJSONArray("items");
                    List<AdEntity> appClassifyList = new ArrayList<AdEntity>();
                    for (int j = 0; j < adArray.length(); j++) {
                        JSONObject adinfoJsonObject = adArray.getJSONObject(j);
                        AdEntity classifyAd = new AdEntity();
                        classifyAd.setAdgroup_id(adinfoJsonObject
                                .getInt("adgroup_id"));
                        classifyAd
                                .setName(adinfoJsonObject.getString("name"));
                        classifyAd.setAdcampaign_id(adinfoJsonObject
                                .getString("adcampaign_id"));
                        classifyAd.setAdset(adinfoJsonObject
                                .getString("adset_id"));
                        classifyAd.setTitle(adinfoJsonObject
                                .getString("title"));
                        classifyAd.setDescription(adinfoJsonObject
                                .getString("description"));
                        classifyAd.setPackage_name(adinfoJsonObject
                                .getString("package_name"));
                        classifyAd.setLink_url(adinfoJsonObject
                                .getString("link_url"));
                        classifyAd.setReport_mode(adinfoJsonObject
                                .getString("report_mode"));

                        JSONObject imageurlJsonObject = adinfoJsonObject
                                .getJSONObject("image");
                        classifyAd.setMdpiImageurl(imageurlJsonObject
                                .getString("mdpi"));
                        classifyAd.setHdpiImageurl(imageurlJsonObject
                                .getString("hdpi"));
                        classifyAd.setLdpiImageurl(imageurlJsonObject
                                .getString("ldpi"));

                        appClassifyList.add(classifyAd);
                    }

                    classifyAdEntity.setListAd(appClassifyList);
                    // The manager receives the growing list and the raw data after each category,
                    // not once at the end. If the third category fails to parse, the manager still
                    // holds the first two and the full raw text.
                    classifyAdEntities.add(classifyAdEntity);
                    /** 分类标签数据 **/
                    AdDataManagement.getInstance().setAppClassifyLIst(
                            classifyAdEntities);
                    /** h5 app数据源 **/
                    AdDataManagement.getInstance().setH5Value(data);
                }

            }
        } catch (JSONException e) {

        }

    }

    /**
     * Parses a flat JSON array of ad items with the same fields as the items arrays above. There
     * is no error-object check, and a parse failure returns the items read before it, or an empty
     * list.
     */
    public static List<AdEntity> parseHtml5(String classifyJsonData) {
        List<AdEntity> appClassifyList = new ArrayList<AdEntity>();
        try {
            JSONArray jsonadListArray = new JSONArray(classifyJsonData);
            for (int j = 0; j < jsonadListArray.length(); j++) {
                JSONObject adinfoJsonObject = jsonadListArray.getJSONObject(j);
                AdEntity appWallAd = new AdEntity();
                appWallAd
                        .setAdgroup_id(adinfoJsonObject.getInt("adgroup_id"));
                appWallAd.setName(adinfoJsonObject.getString("name"));
                appWallAd.setAdcampaign_id(adinfoJsonObject
                        .getString("adcampaign_id"));
                appWallAd.setAdset(adinfoJsonObject.getString("adset_id"));

                appWallAd.setTitle(adinfoJsonObject.getString("title"));
                appWallAd.setDescription(adinfoJsonObject
                        .getString("description"));
                appWallAd.setPackage_name(adinfoJsonObject
                        .getString("package_name"));
                appWallAd.setLink_url(adinfoJsonObject.getString("link_url"));
                appWallAd.setReport_mode(adinfoJsonObject
                        .getString("report_mode"));

                // image must be an object with mdpi, hdpi and ldpi; missing any of them ends the
                // loop for this item and every later one.
                JSONObject imageurlJsonObject = adinfoJsonObject
                        .getJSONObject("image");
                appWallAd.setMdpiImageurl(imageurlJsonObject.getString("mdpi"));
                appWallAd.setHdpiImageurl(imageurlJsonObject.getString("hdpi"));
                appWallAd.setLdpiImageurl(imageurlJsonObject.getString("ldpi"));
                appClassifyList.add(appWallAd);
            }
        } catch (JSONException e) {

        }
        return appClassifyList;
    }

    /**
     * 验证平台 发送数据状态
     */
    public static boolean checkRequesState(String data) {
        // paserError 返回空 请求成功
        ErrorEntity error = paserError(data);
        // paserError also returns null when the text is not a JSON object or has no error key.
        // Array responses and objects without error therefore both count as success.
        return error == null ? true : false;
    }

    /**
     * Returns an ErrorEntity only when data is a JSON object whose error value is non-empty and
     * parses to an object with code, type and message. A missing error key, an empty string,
     * non-object text, or an error object lacking one of those fields all give null.
     */
    public static ErrorEntity paserError(String data) {
        ErrorEntity er = null;
        try {
            JSONObject jsonObject = new JSONObject(data);
            String error = jsonObject.getString("error");
            if (error == null) {
                return null;
            } else if (!error.equals("")) {
                er = new ErrorEntity();
                // The error value is parsed again from text. getString turns a nested object into
                // its JSON text, so both an object and a string holding JSON work here.
                JSONObject errorObject = new JSONObject(error);
                er.setCode(errorObject.getInt("code"));
                er.setType(errorObject.getString("type"));
                er.setMessage(errorObject.getString("message"));
            } else {
                return null;
            }
        } catch (JSONException e) {
            // Any parse failure is reported as no error, which callers read as success.
            return null;
        }
        return er;
    }

    /**
     * 校验安装数据请求的返回结果
     * 
     * @param data
     */
    public static boolean parseInstallDada(String data) {

        // True exactly when checkRequesState finds no error object. For example, {"error":""}
        // gives true, while {"error":{"code":1,"type":"x","message":"m"}} gives false.
        if (checkRequesState(data)) {
            return true;
        }
        return false;
    }

}
