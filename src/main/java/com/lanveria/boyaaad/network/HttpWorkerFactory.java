/*
 * Hands out HurlWorker instances typed as HttpWorker, either plain or with a UrlRewriter, so
 * callers depend only on the interface.
 */
package com.lanveria.boyaaad.network;

public final class HttpWorkerFactory {
	
	public static HttpWorker createHttpWorker(){
		return new HurlWorker();
	}
	
	public static HttpWorker createRewriterHttpWorker(HurlWorker.UrlRewriter rewriter){
		return new HurlWorker(rewriter);
	}
}
