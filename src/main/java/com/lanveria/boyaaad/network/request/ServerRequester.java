/*
 * Hands server requests and plain runnables to one shared ServerRequestEngine through a lazily
 * created singleton. Each public entry point first calls init, which creates the shared engine and
 * HttpWorker only if they are absent, then wraps its input and submits it. The form-parameter
 * overload builds a ServerRequestImpl, and the JsonAuthRequest overload builds a
 * ServerRequestImplTwo that also receives the shared HttpWorker.
 */
package com.lanveria.boyaaad.network.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.lanveria.boyaaad.image.ImageLoader;
import com.lanveria.boyaaad.network.HttpWorker;
import com.lanveria.boyaaad.network.HttpWorkerFactory;
import com.lanveria.boyaaad.network.JsonAuthRequest;
import com.lanveria.boyaaad.network.ResponseListener;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * 单例
 * */
public class ServerRequester {

	public interface ServerRequestListener {
		void onSuccess(String downloadUrl, ImageView imageView, Bitmap bitmap);

		void onError(Error error);
	}

	private static volatile ServerRequester instance = null;

	/**
	 * Double-checked locking: the volatile field lets the unlocked first check see a fully built
	 * instance, and the lock object is the ImageLoader class.
	 */
	public static ServerRequester getInstance() {
		if (instance == null) {// 第一个判空
			synchronized (ImageLoader.class) {
				if (instance == null) {// 第二个判空
					instance = new ServerRequester();
				}
			}
		}
		return instance;
	}

	/**
	 * Static, so every caller shares one engine and one worker whatever instance it holds; only
	 * init assigns them.
	 */
	private static ServerRequestEngine mServerRequestEngine;
	private static HttpWorker mHttpWorker;

	/**
	 * Synchronized, so concurrent first calls create each object once; repeat calls change
	 * nothing, which is why every entry point calls it before submitting.
	 */
	public static synchronized void init() {
		if (mServerRequestEngine == null) {
			mServerRequestEngine = new ServerRequestEngine();
		}
		if (mHttpWorker == null) {
			mHttpWorker = HttpWorkerFactory.createHttpWorker();
		}
	}

	public void doServerConnect(String Url,
			ArrayList<BasicNameValuePair> params, Context context,
			ResponseListener mResponseListener) {
		init();
		ServerRequestImpl serverRequest = new ServerRequestImpl(Url, params,
				context, mResponseListener);
		mServerRequestEngine.submit(serverRequest);
	}

	public void doServerConnect(JsonAuthRequest mJsonAuthRequest) {
		init();
		ServerRequestImplTwo serverRequest = new ServerRequestImplTwo(
				mHttpWorker, mJsonAuthRequest);
		mServerRequestEngine.submit(serverRequest);
	}

	public void doNewThread(Runnable mRunnable) {
		init();
		mServerRequestEngine.submit(mRunnable);
	}
}
