/*
 * Performs one blocking form POST with a fresh Apache HttpClient per call and reports the outcome
 * twice: through the optional listener and as the returned HttpResult. Any non-200 code or any
 * exception leaves status at -2 and result at null. Because it waits on the network, it cannot run
 * on Android's main thread.
 */
package com.lanveria.boyaaad.httpUtil;

import android.content.Context;

import com.lanveria.boyaaad.network.ResponseListener;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 同步表单 POST
 */
public class HttpUtil {

	/**
	 * 结果既返回也交给 listener（可为 null）：200 时 onSuccess，否则 status 为 -2 并 onError。
	 */
	public static HttpResult post(String url, ArrayList<BasicNameValuePair> params,
			Context context, ResponseListener listener) {
		HttpResult httpResult = new HttpResult();
		// Starts as a failure, so every path that does not reach the 200 branch reports -2.
		httpResult.status = -2;
		CloseableHttpClient client = HttpClients.createDefault();
		try {
			// The inner finally closes the client even when execute throws, and the outer catch
			// absorbs both request errors and close errors.
			try {
				HttpPost post = new HttpPost(url);
				post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpResponse response = client.execute(post);
				if (response.getStatusLine().getStatusCode() == 200) {
					httpResult.status = 200;
					// Only a 200 response has its body read; the bodies of other status codes are
					// never read.
					httpResult.result = EntityUtils.toByteArray(response.getEntity());
				}
			} finally {
				client.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The listener runs on the calling thread before post returns.
		if (listener != null) {
			if (httpResult.status == 200) {
				listener.onSuccess(httpResult);
			} else {
				listener.onError(httpResult);
			}
		}
		return httpResult;
	}
}
