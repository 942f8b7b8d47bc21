package com.lanveria.pass.security;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 通行证页面签名用的摘要
 */
public class Security {

	/** UTF-8 字节的 MD5，小写十六进制 */
	public static String md5(String s) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] m = md.digest(s.getBytes(Charset.forName("UTF-8")));
			StringBuilder sb = new StringBuilder(m.length * 2);
			for (int i = 0; i < m.length; i++) {
				sb.append(Character.forDigit((m[i] >> 4) & 0x0F, 16));
				sb.append(Character.forDigit(m[i] & 0x0F, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return "";
		}
	}
}
