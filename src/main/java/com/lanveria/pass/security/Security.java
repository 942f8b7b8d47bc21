/*
 * Delegates the MD5 used for pass page signatures to EncryptionUtil unchanged.
 */
package com.lanveria.pass.security;

import com.lanveria.boyaaad.util.EncryptionUtil;

/**
 * 通行证页面签名用的摘要
 */
public class Security {

	/** UTF-8 字节的 MD5，小写十六进制 */
	public static String md5(String s) {
		return EncryptionUtil.md5(s);
	}
}
