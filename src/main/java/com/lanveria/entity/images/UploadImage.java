/*
 * Uploads one file from the game's image directory on a new thread as a hand-built
 * multipart/form-data POST with a single part named "file". It then answers Lua under luaKey with
 * the caller's type, a status and the server's reply text.
 */
package com.lanveria.entity.images;

import com.lanveria.application.Game;
import com.lanveria.entity.common.utils.HttpUtils;
import com.lanveria.entity.core.HandMachine;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.TreeMap;

/**
 * 上传图片：把图片目录下的 imgName 以 multipart/form-data（字段 file）POST 到 url+api，
 * 结果通知Lua：{type, status, data}，status 1 成功（data 为服务器的回复）0 失败
 */
public class UploadImage {

	/**
	 * The same boundary appears in the Content-Type header, the part opener and the closing
	 * delimiter, and all three must match for the server to split the body.
	 */
	private static final String BOUNDARY = "----lanveriaUploadImage";

	public static void toUploadImage(final Game game, final String imgName, final String api,
			final String url, final String luaKey, final int type) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int status = 0;
				String reply = "";
				try {
					File file = new File(game.getImagePath() + File.separator + imgName);
					// url and api are concatenated as given, so any separating slash has to be in
					// one of them.
					HttpURLConnection conn = (HttpURLConnection) new URL(url + api).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
					OutputStream out = conn.getOutputStream();
					// Part header: the boundary line, the disposition naming field "file" with
					// imgName as filename, and a generic octet-stream type, ended by a blank line
					// before the raw bytes.
					out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
							+ imgName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
					InputStream in = new FileInputStream(file);
					HttpUtils.copy(in, out);
					in.close();
					// A CRLF ends the file bytes, then the boundary followed by "--" closes the
					// multipart body.
					out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
					out.close();
					// Only a 200 response counts as success. Any other code, or any exception
					// (including a missing file), leaves status 0 and data empty.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						ByteArrayOutputStream body = new ByteArrayOutputStream();
						in = conn.getInputStream();
						HttpUtils.copy(in, body);
						in.close();
						// The reply is decoded as UTF-8 and passed to Lua unchanged in "data".
						reply = body.toString("UTF-8");
						status = 1;
					}
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
				TreeMap<String, Object> map = new TreeMap<String, Object>();
				map.put("type", type);
				map.put("status", status);
				map.put("data", reply);
				HandMachine.getHandMachine().answer(luaKey, map);
			}
		}).start();
	}
}
