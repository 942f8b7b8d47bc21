/*
 * Renders the wrapped map as JSON on each toString, so changes made to the map later show up.
 */
package com.lanveria.entity.common.utils;

import org.json.JSONObject;

import java.util.TreeMap;

/**
 * 把键值表转成JSON对象文本（键按字母序）
 */
public class JsonUtil {
	private final TreeMap<String, Object> map;

	public JsonUtil(TreeMap<String, Object> map) {
		this.map = map;
	}

	@Override
	public String toString() {
		return new JSONObject(map).toString();
	}
}
