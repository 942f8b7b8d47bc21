/*
 * Static entry points that each pass an event name and a MainHandler message code to the inherited
 * sendMessage; each name equals the matching k-constant string declared in MainHandler.
 */
package com.lanveria.made.event;

import com.lanveria.made.handler.MainHandler;

public class MainLuaEvent extends BaseLuaEvent{
	public static void LanveriaPay() {
		sendMessage("LanveriaPay", MainHandler.HANDLIER_LANVERIA_PAY);
	}
	public static void WeiXinLogin(){
		sendMessage("WeiXinLogin",MainHandler.HANDLER_WEIXIN_LOGIN);
	}
	public static void GameShare(){
		sendMessage("GameShare",MainHandler.HANDLER_GAME_SHARE);
	}
	public static void ShareForExchange(){
		sendMessage("ShareForExchange",MainHandler.HANDLER_SHARE_EXCHANGE);
	}
	public static void AliWebPay(){
		sendMessage("AliWebPay",MainHandler.HANDLER_ALI_WEB_PAY);
	}
}
