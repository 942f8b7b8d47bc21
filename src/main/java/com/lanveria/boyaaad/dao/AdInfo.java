/*
 * Setter-only record for one ad in the older response format: a string id, title, image url and
 * size, callback and download urls, and integer type and operate values. String fields stay null
 * until parsing sets them.
 */
package com.lanveria.boyaaad.dao;

/**
 * 旧接口（STAT/TEXT 格式）返回的一条广告，见 JsonParseUtil.parseAdInfo。
 */
public class AdInfo {
	private String id;
	private String title;
	private String imgurl;
	private String imgsize;
	private String callback;
	private String downloadUrl;
	private int type;
	private int operate;

	public void setId(String id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public void setImgsize(String imgsize) {
		this.imgsize = imgsize;
	}

	public void setCallback(String callback) {
		this.callback = callback;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setOperate(int operate) {
		this.operate = operate;
	}
}
