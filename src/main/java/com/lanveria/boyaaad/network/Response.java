package com.lanveria.boyaaad.network;

/**
 * Request.parseResponse 的结果类型；本 SDK 的请求都把原始字节交给监听器，不另作解析。
 */
public class Response {
}
