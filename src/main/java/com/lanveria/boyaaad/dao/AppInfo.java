/*
 * Setter-only record for one entry in the older app list: id, message, app url, name, image url,
 * callback url and a download count. Strings stay null and the count stays 0 until a setter runs.
 */
package com.lanveria.boyaaad.dao;

/**
 * 旧接口（STAT/TEXT 格式）应用列表里的一项，见 JsonParseUtil.parseAppListInfo。
 */
public class AppInfo {
	private String id;
	private String appMes;
	private String appUrl;
	private String name;
	private String imgurl;
	private String callbackUrl;
	private int downloadNum;

	public void setId(String id) {
		this.id = id;
	}

	public void setAppMes(String appMes) {
		this.appMes = appMes;
	}

	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public void setCallbackUrl(String callbackUrl) {
		this.callbackUrl = callbackUrl;
	}

	public void setDownloadNum(int downloadNum) {
		this.downloadNum = downloadNum;
	}
}
