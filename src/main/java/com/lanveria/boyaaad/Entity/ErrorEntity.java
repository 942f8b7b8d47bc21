/*
 * Write-only holder filled from the server's error object while parsing; the class offers no
 * getters.
 */
package com.lanveria.boyaaad.Entity;

/**
 * 服务器返回的 error 对象：{"code":int,"type":str,"message":str}
 */
public class ErrorEntity {
	private int code;
	private String type;
	private String message;

	public void setCode(int code) {
		this.code = code;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
