/*
 * Streams a file through MD5 in 8 KB blocks and returns the digest as hex text.
 */
package com.lanveria.entity.common.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件MD5（小写十六进制，热更新包文件名里的MD5即此格式）
 */
public class MD5Utils {

	public static String generateFileMD5(String path) throws IOException {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// Wrapped so that callers only handle IOException.
			throw new IOException(e);
		}
		InputStream in = new FileInputStream(path);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : digest.digest()) {
			// Masking makes negative bytes positive, e.g. byte -1 becomes 255 and prints "ff",
			// while byte 10 prints "0a".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
