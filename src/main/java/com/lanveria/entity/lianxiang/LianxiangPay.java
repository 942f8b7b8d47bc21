/*
 * Offers one static method that takes a payment string; calling it has no effect.
 */
package com.lanveria.entity.lianxiang;

public class LianxiangPay {

	public static void startPay(String payString) {
	}
}
