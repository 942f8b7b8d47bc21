/*
 * Executes a Request over HttpURLConnection and wraps the result in an Apache HttpResponse. An
 * optional UrlRewriter can replace the url, or block it with an IOException, before any connection
 * is made. Method 2 sends mParams as a UTF-8 form body; any other method writes nothing and keeps
 * the connection's default GET. The returned entity wraps the open input stream, or the error
 * stream, so the caller has to consume it to release the connection.
 */
package com.lanveria.boyaaad.network;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

/**
 * 用 HttpURLConnection 执行请求，结果包成 HttpResponse。
 */
public class HurlWorker implements HttpWorker {

	/** 发请求前改写 url；返回 null 表示不发 */
	public interface UrlRewriter {
		String rewriteUrl(String originalUrl);
	}

	/**
	 * Applies to both connect and read; an expired timeout surfaces as an IOException from
	 * doHttpRquest.
	 */
	private static final int TIMEOUT_MS = 15000;

	private final UrlRewriter mUrlRewriter;

	public HurlWorker() {
		this(null);
	}

	public HurlWorker(UrlRewriter urlRewriter) {
		mUrlRewriter = urlRewriter;
	}

	@Override
	public HttpResponse doHttpRquest(Request<?> request) throws IOException {
		String url = request.getUrl();
		// A rewriter that returns null aborts before a connection is opened, and the error message
		// names the original url.
		if (mUrlRewriter != null) {
			url = mUrlRewriter.rewriteUrl(url);
			if (url == null) {
				throw new IOException("URL blocked by rewriter: " + request.getUrl());
			}
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT_MS);
		conn.setReadTimeout(TIMEOUT_MS);
		conn.setUseCaches(false);
		if (request.mHeaders != null) {
			// Headers are added before the body is written, because request properties cannot
			// change once the connection is open.
			for (Map.Entry<String, String> header : request.mHeaders.entrySet()) {
				conn.addRequestProperty(header.getKey(), header.getValue());
			}
		}
		if (request.mMethod == 2) {
			byte[] body = encodeParams(request.mParams);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			// Getting the output stream opens the connection and sends the headers; closing it in
			// finally ends the body even if write fails.
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
		}
		// Sends the request if it has not been sent yet, and blocks until the status line arrives.
		int code = conn.getResponseCode();
		if (code == -1) {
			throw new IOException("Could not retrieve response code from HttpUrlConnection.");
		}
		BasicHttpResponse response = new BasicHttpResponse(new BasicStatusLine(
				new ProtocolVersion("HTTP", 1, 1), code, conn.getResponseMessage()));
		InputStream in;
		// getInputStream throws for error codes such as 404, so the error stream is used instead;
		// it can be null when there is no body, leaving the entity without content.
		try {
			in = conn.getInputStream();
		} catch (IOException e) {
			in = conn.getErrorStream();
		}
		BasicHttpEntity entity = new BasicHttpEntity();
		entity.setContent(in);
		// getContentLength returns -1 when the length is unknown.
		entity.setContentLength(conn.getContentLength());
		entity.setContentType(conn.getContentType());
		response.setEntity(entity);
		return response;
	}

	private static byte[] encodeParams(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> param : params.entrySet()) {
				// For example, {a=1, b="x y"} encodes to a=1&b=x+y, in the map's iteration order;
				// a null value is sent as the text "null".
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
			}
		}
		// Null params give an empty body.
		return sb.toString().getBytes("UTF-8");
	}
}
