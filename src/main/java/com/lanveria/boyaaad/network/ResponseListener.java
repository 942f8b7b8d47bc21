/*
 * Two callbacks sharing one payload type; HttpUtil passes its HttpResult to one of them.
 */
package com.lanveria.boyaaad.network;

/**
 * 请求结果回调，在网络线程上调用。
 */
public interface ResponseListener<T> {
	void onSuccess(T response);

	void onError(T response);
}
