/*
 * Fixed string keys, one per action: login, logout, share, exit, view more, show or hide sprite,
 * and pay; callers must use these exact values.
 */
package com.lanveria.muti.constant;

public class MethodType {
	public static final String MUTI_LOGIN = "MutiLogin";
	public static final String MUTI_LOGOUT = "MutiLogout";
	public static final String MUTI_SHARE = "MutiShare";
	public static final String MUTI_EXIT = "MutiExit";
	public static final String MUTI_VIEW_MORE = "MutiViewMore";
	public static final String MUTI_SHOW_SPRITE = "MutiShowSprite";
	public static final String MUTI_HIDE_SPRITE = "MutiHideSprite";
	public static final String MUTI_PAY = "MutiPay";
	
}
