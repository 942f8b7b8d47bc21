/*
 * Relative API paths that ServerRequest appends to a base address: POST_AD_INSTALL goes after
 * ACTIVE_IP, GET_INIT after SERVER_BASE, and the rest after NORMAL_IP.
 */
package com.lanveria.boyaaad.network.request;

public class RequesMethod {
    
    public static final String POST_AD_INSTALL = "ad/device/install";   //用户激活主动上报
    
    public static final String POST_AD_REPORT = "ad/event/receive"; //用户使用过程被动上报
    
    
    public static final String GET_AD_DATA = "ad/get";          //应用内广告墙
    
    public static final String GET_H5_DATA = "ad/get/hybrid";          //app 浏览器的广告墙
    
    
    public static final String GET_CLASSIFYAD_DATA = "ad/commend/get";          //桌面推荐广告墙
    
    public static final String GET_INIT = "app/get";          //app 信息
}
