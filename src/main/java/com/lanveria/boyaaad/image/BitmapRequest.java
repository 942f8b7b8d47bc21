/*
 * GET request for an image url, with no headers, params or listener. Both parse hooks do nothing,
 * so ImageLoader.download reads the bytes from the HttpResponse itself.
 */
package com.lanveria.boyaaad.image;

import android.graphics.Bitmap;

import com.lanveria.boyaaad.network.Request;
import com.lanveria.boyaaad.network.Response;

/**
 * 下载一张图片的 GET 请求；应答字节由调用方直接读取。
 */
public class BitmapRequest extends Request<Bitmap> {

	public BitmapRequest(String uri) {
		super(uri, null, null, null);
		// Sets GET again (the base class default is also 1), so HurlWorker writes no POST body.
		mMethod = 1;
	}

	@Override
	public void parseResponseWithListenerType(byte[] responsedata) {
	}

	@Override
	public Response parseResponse(byte[] data) {
		return null;
	}
}
