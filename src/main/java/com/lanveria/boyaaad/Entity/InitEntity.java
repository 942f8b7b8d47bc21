/*
 * Holds the settings returned when the ad module starts up, as plain fields with getters and
 * setters and no other logic. Numeric fields start at 0, and every String field except floatState
 * starts as null. setAd_types keeps the array it is given, and getAd_types returns that same
 * array, so any later change to its elements shows through both.
 */
package com.lanveria.boyaaad.Entity;

public class InitEntity {
	int status;
	int ad_status;
	long app_id;
	String package_name;
	String iconNormalUrl;
	String iconPressUrl;
	/**
	 * Starts as "" so getFloatState returns an empty string rather than null until a value is set.
	 */
	String floatState="";
	public String getFloatState() {
		return floatState;
	}

	public void setFloatState(String floatState) {
		this.floatState = floatState;
	}

	long servertime;
	public long getServertime() {
		return servertime;
	}

	public String getIconNormalUrl() {
		return iconNormalUrl;
	}

	public void setIconNormalUrl(String iconNormalUrl) {
		this.iconNormalUrl = iconNormalUrl;
	}

	public String getIconPressUrl() {
		return iconPressUrl;
	}

	public void setIconPressUrl(String iconPressUrl) {
		this.iconPressUrl = iconPressUrl;
	}

	public void setServertime(long servertime) {
		this.servertime = servertime;
	}

	public String getReport_domain() {
		return report_domain;
	}

	public void setReport_domain(String report_domain) {
		this.report_domain = report_domain;
	}

	String report_domain;

	public long getApp_id() {
		return app_id;
	}

	public void setApp_id(long app_id) {
		this.app_id = app_id;
	}

	public String getPackage_name() {
		return package_name;
	}

	public void setPackage_name(String package_name) {
		this.package_name = package_name;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getAd_status() {
		return ad_status;
	}

	public void setAd_status(int ad_status) {
		this.ad_status = ad_status;
	}

	public String getReport_mode() {
		return report_mode;
	}

	public void setReport_mode(String report_mode) {
		this.report_mode = report_mode;
	}

	public String getServer_name() {
		return server_name;
	}

	public void setServer_name(String server_name) {
		this.server_name = server_name;
	}

	public long getImage_cache_time() {
		return image_cache_time;
	}

	public void setImage_cache_time(long image_cache_time) {
		this.image_cache_time = image_cache_time;
	}

	public String getServer_path() {
		return server_path;
	}

	public void setServer_path(String server_path) {
		this.server_path = server_path;
	}

	String report_mode;
	String server_name;
	long   image_cache_time;
	String server_path;
	/**
	 * Stored by reference: the setter and getter pass the same array object, so a caller editing
	 * its elements changes this entity too.
	 */
	String[] ad_types;

	public String[] getAd_types() {
		return ad_types;
	}

	public void setAd_types(String[] ad_types) {
		this.ad_types = ad_types;
	}
}
