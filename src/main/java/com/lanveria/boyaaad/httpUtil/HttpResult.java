package com.lanveria.boyaaad.httpUtil;

/**
 * 一次请求的结果：status 为 200 时 result 是应答正文，出错时 status 为 -2。
 */
public class HttpResult {
	public int status;
	public byte[] result;
}
