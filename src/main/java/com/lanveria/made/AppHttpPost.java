/*
 * Runs one HTTP POST for Lua. Execute reads the request, schedules a timeout message on the
 * AppHandler and starts a worker thread. The worker and the timeout race to call finish, which,
 * under the object's lock, lets only the first through, cancels the pending timeout and writes the
 * response on the Lua thread. mConnection is published under the same lock so that the timeout can
 * disconnect a request in flight.
 */
package com.lanveria.made;

import android.os.Message;

import com.lanveria.entity.common.utils.HttpUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 异步 http post：请求取自Lua字典 HttpPost {id, url, data, timeout(毫秒)}，
 * 结果写入字典 HttpResponse {id, code, timeout, content} 后调用 event_http_response。
 * 超时由 AppHandler 的消息0 送到 HandleTimeout。
 */
public class AppHttpPost {
	private static final int DEFAULT_TIMEOUT = 10000;

	private int mId;
	private String mUrl;
	private String mData;
	private boolean mFinished = false;
	private HttpURLConnection mConnection = null;

	public void Execute() {
		// The shared HttpPost dictionary is read now, on the caller's thread, so a later request
		// overwriting it cannot change this one.
		mId = AppActivity.dict_get_int("HttpPost", "id", 0);
		mUrl = AppActivity.dict_get_string("HttpPost", "url");
		mData = AppActivity.dict_get_string("HttpPost", "data");
		// When Lua sets no timeout, the request gets 10000 ms.
		int timeout = AppActivity.dict_get_int("HttpPost", "timeout", DEFAULT_TIMEOUT);

		Message msg = new Message();
		msg.what = AppHandler.HANDLER_HTTPPOST_TIMEOUT;
		// Using this request as msg.obj lets removeMessages(what, this) cancel only this request's
		// timeout.
		msg.obj = this;
		AppActivity.getHandler().sendMessageDelayed(msg, timeout);

		new Thread(new Runnable() {
			@Override
			public void run() {
				post();
			}
		}).start();
	}

	private void post() {
		int code = 0;
		String content = "";
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
			// If the timeout has already fired, the worker stops before connecting. Otherwise the
			// connection is published so a later timeout can disconnect it.
			synchronized (this) {
				if (mFinished) {
					return;
				}
				mConnection = conn;
			}
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write((mData == null ? "" : mData).getBytes("UTF-8"));
			out.close();
			code = conn.getResponseCode();
			// A response of 400 or above has its body read from the error stream, which can be
			// null and then leaves content empty.
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			if (in != null) {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				HttpUtils.copy(in, body);
				in.close();
				content = body.toString("UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// After an exception the report still goes out. A refused connection reports code 0, empty
		// content and timeout 0, while a failure after the status line keeps that code.
		finish(code, false, content);
	}

	/**
	 * 只报告一次：先到的结果或超时
	 */
	private void finish(final int code, final boolean timeout, final String content) {
		synchronized (this) {
			if (mFinished) {
				return;
			}
			mFinished = true;
		}
		// The pending timeout for this request is withdrawn once the result is claimed, so
		// HandleTimeout will not run later.
		AppActivity.getHandler().removeMessages(AppHandler.HANDLER_HTTPPOST_TIMEOUT, this);
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				AppActivity.dict_set_int("HttpResponse", "id", mId);
				AppActivity.dict_set_int("HttpResponse", "code", code);
				AppActivity.dict_set_int("HttpResponse", "timeout", timeout ? 1 : 0);
				AppActivity.dict_set_string("HttpResponse", "content", content);
				AppActivity.call_lua("event_http_response");
			}
		});
	}

	public static void HandleTimeout(Message msg) {
		AppHttpPost post = (AppHttpPost) msg.obj;
		HttpURLConnection conn;
		synchronized (post) {
			conn = post.mConnection;
		}
		// finish runs before disconnect, so the exception the worker then hits finds mFinished set
		// and its report is dropped.
		post.finish(0, true, "");
		if (conn != null) {
			conn.disconnect();
		}
	}
}
