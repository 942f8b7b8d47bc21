/*
 * Builds signed requests for the ad server and the JSON report payloads. Both createApi and
 * createPostApi add the identity fields and a timestamp to the caller's map, sort the keys and
 * join them as key=value pairs with '&'. The signature is the md5 of the URL-encoded join followed
 * by ',' and the SDK secret. createApi returns a full GET URL carrying the signature in sn, while
 * createPostApi stores sn back into the map. The static address fields are shared mutable state:
 * ServerRequest.reportInstall writes PIECE_URL and ACTIVE_IP, and each request reads the base it
 * needs.
 */
package com.lanveria.boyaaad.network.request;

import android.util.Log;

import com.lanveria.boyaaad.Entity.AdEntity;
import com.lanveria.boyaaad.admanager.AdDataManagement;
import com.lanveria.boyaaad.dao.LocalReportEntity;
import com.lanveria.boyaaad.service.FloatWindowService;
import com.lanveria.boyaaad.util.EncryptionUtil;
import com.lanveria.boyaaad.util.TimeFormatUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestConfig {
	
	public static String SERVER_BASE = "http://api.adserver.example/";
	
	/**
	 * Base for most ad requests; it starts empty, so a URL built before it is assigned is just the
	 * path and query.
	 */
	public static String NORMAL_IP = ""; 
	
	public static String ACTIVE_IP = "";
	
	public static String PIECE_URL = "";
	
	/**
	 * Appended after PIECE_URL when reportInstall builds ACTIVE_IP; if it starts with '.', a
	 * sub-domain without a trailing dot is accepted.
	 */
	public static String PIECE_URL_AFTER = "";

    /**
     * Mutates p: the identity fields, version and timestamp overwrite any caller values under the
     * same keys. Sorting makes the signature independent of HashMap order; for example, with keys
     * device and row_limit it joins app_key, channel_name, device, row_limit, timestamp, version
     * in that order.
     */
    public static String createApi(String baseUrl, String apiPath,Map<String,Object> p) 
    {
        Map<String, String> params = new HashMap<String, String>();
        StringBuilder sb = new StringBuilder();
        String str = "";
        
        StringBuilder querySb = new StringBuilder();
        String query = "";
        if (p != null)
        {
    	   p.put("app_key", AdDataManagement.LANVERIA_SDK_AD_ID);
    	   p.put("channel_name", AdDataManagement.LANVERIA_SDK_AD_CHANNEL);
    	   p.put("version", "3.1.0");
    	   // Current server-side time is firstServerTime plus pastTime scaled by 1000; the long
    	   // literal keeps the product in long arithmetic.
    	   p.put("timestamp", TimeFormatUtil.getTimeWithZone(FloatWindowService.firstServerTime+(FloatWindowService.pastTime*1000L)));
    	   
           Set<String> keySet = p.keySet();
           List <String> listKey=new ArrayList<String>();
           for(Iterator iter = keySet.iterator(); iter.hasNext();)
           {
           String key = (String)iter.next();
           listKey.add(key);
           }
           Collections.sort(listKey);
           for(int l=0;l<listKey.size();l++)
           {
           String key=listKey.get(l);
           Object s = p.get(key);
           String value="";
           String queryValue="";
           // A null value still contributes "key=" to both strings.
           if(s != null)
           {
        	   // these values go URL-encoded into the query, the signature uses the raw value
        	   if (key.equals("ad_type")||key.equals("timestamp")||key.equals("device")||key.equals("ad_info")||key.equals("event_time"))
        	   {
        		   try {
        			   queryValue= URLEncoder.encode(s.toString(), "UTF-8");
        			   value=s.toString();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
        	   }else
        	   {
        		   value=s.toString();
        		   queryValue=s.toString();
        	   }
           
           }
           // A separator goes before every pair except the first, so neither string starts or ends
           // with '&'.
           if(l != 0)
           {
        	   sb.append("&");
        	   querySb.append("&");
           }
           
           
           sb.append(key + "=" + value);
           querySb.append(key + "=" + queryValue);
           
           }
            str = sb.toString();
            query = querySb.toString();
    	   
            
        }
        
        String sn="";
        try {
        	// The signature covers the raw join encoded once as a whole, not the per-key encoded
        	// query that is actually sent.
        	sn=EncryptionUtil.md5(URLEncoder.encode(str, "UTF-8")+","+AdDataManagement.LANVERIA_SDK_AD_SEC);
        	Log.i("ServerRequest", URLEncoder.encode(str, "UTF-8"));
        	
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
       
        // With a null p the query is empty, and the result is base + path + "?&sn=" + the
        // signature of an empty join.
        return baseUrl + apiPath + "?" + query+"&sn=" + sn;
    }
    
    /**
     * Signs the same way as createApi, but stores the result in p under "sn" after signing, so sn
     * itself is never part of the signed string; ServerRequest then sends p as the request
     * parameters.
     */
    public static void createPostApi(Map<String,Object> p) 
    {
        Map<String, String> params = new HashMap<String, String>();
        StringBuilder sb = new StringBuilder();
        String str = "";
        
        if (p != null)
        {
    	   p.put("app_key", AdDataManagement.LANVERIA_SDK_AD_ID);
    	   p.put("version", "3.1.0");
    	   p.put("timestamp", TimeFormatUtil.getTimeWithZone(FloatWindowService.firstServerTime+(FloatWindowService.pastTime*1000L)));
    	   p.put("channel_name", AdDataManagement.LANVERIA_SDK_AD_CHANNEL);
    	   
           Set<String> keySet = p.keySet();
           List <String> listKey=new ArrayList<String>();
           for(Iterator iter = keySet.iterator(); iter.hasNext();)
           {
           String key = (String)iter.next();
           listKey.add(key);
           }
           Collections.sort(listKey);
           for(int l=0;l<listKey.size();l++)
           {
           Object s = p.get(listKey.get(l));
           String value="";
           if(s != null)
           {
        	   value=s.toString();
        		   
           
           }
           if(l != 0)
           {
        	   sb.append("&");
        	   
           }
           
           
           sb.append(listKey.get(l) + "=" + value);
           
           
           }
            str = sb.toString();
    	   
            
        }
        String sn="";
        try {
        	str=URLEncoder.encode(str, "UTF-8");
        	sn=EncryptionUtil.md5(str+","+AdDataManagement.LANVERIA_SDK_AD_SEC);
        	
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        
        p.put("sn", sn);
    }
    
    /**
     * Produces a JSON array with one object per non-null entity, each stamped with the current
     * server-side time; an empty list yields "[]" and a JSONException yields an empty string.
     */
    public static String getReportData(List<AdEntity> list){
    	JSONArray jsonArray = new JSONArray();
    	String data = "";
		try {
			for(int i=0;i<list.size();i++){
				AdEntity entity = list.get(i);
				JSONObject jsonObject = new JSONObject();
				if(entity != null){
					jsonObject.put("adcampaign_id", entity.getAdcampaign_id());
					jsonObject.put("adset_id", entity.getAdset());
					jsonObject.put("adgroup_id", entity.getAdgroup_id());
					jsonObject.put("event_time", TimeFormatUtil.getTimeWithZone(FloatWindowService.firstServerTime+(FloatWindowService.pastTime*1000L)));
					jsonArray.put(jsonObject);
				}
			}
			data = jsonArray.toString();
		} catch (JSONException e) {
		}
		return data;
    }
    
    /**
     * Unlike getReportData, each object keeps the entity's own event time, and the string is
     * refreshed inside the loop. An empty list therefore returns an empty string, and a
     * JSONException returns the array as built before the failing entity.
     */
    public static String getLocalReportData(List<LocalReportEntity> list){
    	JSONArray jsonArray = new JSONArray();
    	String data = "";
		try {
			for(int i=0;i<list.size();i++){
				LocalReportEntity entity = list.get(i);
				JSONObject jsonObject = new JSONObject();
				if(entity != null){
					jsonObject.put("adcampaign_id", entity.getAdcampaign_id());
					jsonObject.put("adset_id", entity.getAdset_id());
					jsonObject.put("adgroup_id", entity.getAdgroup_id());
					jsonObject.put("event_time", TimeFormatUtil.getTimeWithZone(entity.getEvent_time()));
					jsonArray.put(jsonObject);
				}
				data = jsonArray.toString();
			}
		} catch (JSONException e) {
		}
		return data;
    }

}
