/*
 * Base class for every SDK request: a fixed url plus optional headers, params and listener, with
 * mMethod defaulting to 1 (GET). HurlWorker reads mMethod, mHeaders and mParams directly, and only
 * method 2 sends mParams. Subclasses turn response bytes into results through the two parse hooks.
 */
package com.lanveria.boyaaad.network;

import java.io.File;
import java.util.Map;

/**
 * 一次 http 请求：mMethod 为 1 时 GET（参数已签名拼在 url 上），为 2 时把 mParams 作表单 POST。
 */
public abstract class Request<T> {
	private final String mRequestUrl;
	protected Map<String, String> mHeaders;
	protected Map<String, String> mParams;
	protected int mMethod = 1;
	protected File mFile;
	public ResponseListener mResponseListener;

	public Request(String url, Map<String, String> headers,
			Map<String, String> params, ResponseListener<?> listener) {
		mRequestUrl = url;
		mHeaders = headers;
		mParams = params;
		mResponseListener = listener;
	}

	public String getUrl() {
		return mRequestUrl;
	}

	public abstract void parseResponseWithListenerType(byte[] responsedata);

	public abstract Response parseResponse(byte[] data);
}
