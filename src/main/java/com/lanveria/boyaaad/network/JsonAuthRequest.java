/*
 * Describes one JSON API call for the request pipeline, and ServerRequestImplTwo sets its error
 * flag when the call fails. Constructors without a parameter map set method code 1; ServerRequest
 * uses them with the signed query URLs from RequestConfig.createApi. Constructors with a map set
 * code 2; ServerRequest uses them with maps already signed by RequestConfig.createPostApi.
 */
package com.lanveria.boyaaad.network;

import java.io.File;
import java.util.Map;

public class JsonAuthRequest<T> extends Request{
	private String mUrl;
	/**
	 * ServerRequestImplTwo sets this to true on a non-200 status or an exception, and its finally
	 * block reads it so the error is not reported twice.
	 */
	private boolean errorFlag = false;

	private Class<?> mClz;

	public JsonAuthRequest(String url, ResponseListener<?> listener) {
		super(url, null, null, listener);
		mUrl = url;
		mMethod = 1;
	}

	public JsonAuthRequest(String url, ResponseListener<?> listener,
			Map<String, String> params) {
		super(url, null, params, listener);
		mParams = params;
		mUrl = url;
		mMethod = 2;
	}
	
	/**
	 * Same as the map constructor, plus a file kept in mFile.
	 */
	public JsonAuthRequest(String url, ResponseListener<?> listener,
			Map<String, String> params,File file) {
		super(url, null, params, listener);
		mParams = params;
		mUrl = url;
		mMethod = 2;
		mFile=file;
	}

	public JsonAuthRequest(String url, Map<String, String> headers,
			ResponseListener<?> listener) {
		super(url, headers, null, listener);
		mUrl = url;
		mMethod = 1;
	}

	@Override
	public void parseResponseWithListenerType(byte[] responsedata) {
		
	}

	public boolean isErrorFlag() {
		return errorFlag;
	}

	public void setErrorFlag(boolean errorFlag) {
		this.errorFlag = errorFlag;
	}

	@Override
	public Response parseResponse(byte[] data) {
		return null;
	}

}
