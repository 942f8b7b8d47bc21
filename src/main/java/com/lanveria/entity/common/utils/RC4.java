/*
 * Encrypts a string with RC4 and hex-encodes the result. rc4 does the byte work, and
 * encry_RC4_string handles the text conversions.
 */
package com.lanveria.entity.common.utils;

import java.nio.charset.Charset;

/**
 * RC4 加密：明文和密钥都按 UTF-8 取字节，密文输出为小写十六进制，可直接放进 URL 参数
 */
public class RC4 {

	public static String encry_RC4_string(String data, String key) {
		Charset utf8 = Charset.forName("UTF-8");
		byte[] out = rc4(data.getBytes(utf8), key.getBytes(utf8));
		StringBuilder sb = new StringBuilder(out.length * 2);
		for (int i = 0; i < out.length; i++) {
			// High nibble first, then the low one. For example, byte -1 gives f and f, and
			// forDigit yields lowercase letters.
			sb.append(Character.forDigit((out[i] >> 4) & 0x0F, 16));
			sb.append(Character.forDigit(out[i] & 0x0F, 16));
		}
		return sb.toString();
	}

	private static byte[] rc4(byte[] input, byte[] key) {
		// 密钥编排（KSA）
		int[] s = new int[256];
		for (int i = 0; i < 256; i++) {
			s[i] = i;
		}
		int j = 0;
		for (int i = 0; i < 256; i++) {
			// The key must not be empty, since it is indexed by i modulo its length.
			j = (j + s[i] + (key[i % key.length] & 0xFF)) & 0xFF;
			int t = s[i];
			s[i] = s[j];
			s[j] = t;
		}
		// 伪随机字节流与明文异或（PRGA）
		byte[] output = new byte[input.length];
		int x = 0;
		int y = 0;
		for (int k = 0; k < input.length; k++) {
			x = (x + 1) & 0xFF;
			y = (y + s[x]) & 0xFF;
			int t = s[x];
			s[x] = s[y];
			s[y] = t;
			output[k] = (byte) (input[k] ^ s[(s[x] + s[y]) & 0xFF]);
		}
		return output;
	}
}
