/*
 * Stand-in for the Gexin (GeTui) push SDK's MessageManager, which can't be had here. It answers as
 * a push service that cannot be reached: initialize only logs (tag "MessageManager"); no client id
 * and no payload ever arrive, so GexinSdkMsgReceiver hears nothing from it.
 */
package com.igexin.slavesdk;

import android.content.Context;
import android.util.Log;

public class MessageManager {
	private static final MessageManager instance = new MessageManager();

	public static MessageManager getInstance() {
		return instance;
	}

	public void initialize(Context context) {
		Log.i("MessageManager", "initialize " + context.getPackageName() + ": push service not reachable");
	}
}
