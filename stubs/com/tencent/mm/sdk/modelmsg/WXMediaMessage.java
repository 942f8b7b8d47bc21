/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), which can't be had here: a message holding a
 * picture and its thumbnail.
 */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

public class WXMediaMessage {
	public WXImageObject mediaObject;
	public byte[] thumbData;

	void toBundle(Bundle b) {
		b.putByteArray("wx_image_data", mediaObject == null ? null : mediaObject.imageData);
		b.putByteArray("wx_thumb_data", thumbData);
	}
}
