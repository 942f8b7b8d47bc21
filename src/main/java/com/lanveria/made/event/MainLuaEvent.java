package com.lanveria.made.event;

public class MainLuaEvent extends BaseLuaEvent{
	/**
	 * Each code must equal the matching MainHandler constant, e.g. AliWebPay is 105.
	 */
	public static void LanveriaPay() {
		sendMessage("LanveriaPay", 102);
	}
	public static void WeiXinLogin(){
		sendMessage("WeiXinLogin",103);
	}
	public static void GameShare(){
		sendMessage("GameShare",104);
	}
	public static void ShareForExchange(){
		sendMessage("ShareForExchange",106);
	}
	public static void AliWebPay(){
		sendMessage("AliWebPay",105);
	}
}
