/*
 * Blocking HTTP helpers: downloadFile streams a URL into a file through a temporary file, and copy
 * moves bytes between streams.
 */
package com.lanveria.entity.common.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载工具（同步，调用方自己开线程）
 */
public class HttpUtils {

	/**
	 * In milliseconds, applied both to connecting and to each read.
	 */
	private static final int TIMEOUT = 15000;

	/**
	 * 把 url 下载到 filePath：先写临时文件，完整收到后再改名，失败时不留半个文件
	 */
	public static void downloadFile(String filePath, String url) throws IOException {
		File file = new File(filePath);
		File parent = file.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		File tmp = new File(filePath + ".tmp");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		try {
			// Any status other than 200 fails with an IOException that names the status and the
			// url.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("下载失败 " + conn.getResponseCode() + " " + url);
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				copy(in, out);
			} finally {
				out.close();
				in.close();
			}
			// The old file is removed first because renameTo can fail when the target exists.
			file.delete();
			if (!tmp.renameTo(file)) {
				throw new IOException("无法保存 " + filePath);
			}
		} finally {
			// After a successful rename this finds nothing; after a failure it removes the partial
			// data.
			tmp.delete();
			conn.disconnect();
		}
	}

	/**
	 * 把 in 读完写进 out（两者都不关闭）
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}
}
