/*
 * Callback contract through which plugins send back the outcome of login, pay and similar calls. A
 * Result carries flags such as success, cancel and whether to show a tip. It also holds a string
 * map that initResultMap fills with key, pluginId, a numeric status, message and extra. Plugins
 * create a Result, set its fields, optionally fill the map, and pass it to onResult.
 */
package com.lanveria.muti.inteface;

import java.util.HashMap;

/**
 * sdk 回调接口
 * 
 */
public interface IResultListener {

	public void onResult(Result result);

	/**
	 * Defaults describe a failed, non-cancelled result that shows a tip and goes back to Lua, with
	 * the message "请求失败". Callers only override what differs.
	 */
	public class Result {
		private boolean isSuccess = false;// 是否成功
		private boolean isTipable = true;// 是否提示
		private boolean isCancel = false;
		private boolean isBackToLua = true;// 是否回调到lua层
		private boolean isOtherThread = false;
		private int pluginId = 0;
		private String key = "";
		private String extra = "";
		private String message = "请求失败";
		/**
		 * Holds only what callers put in directly until initResultMap copies the fields in.
		 * Entries added earlier stay unless initResultMap writes the same key.
		 */
		private ResultMap<String, String> resultMap = new ResultMap<String, String>();

		/**
		 * @param key
		 *            回调的方法key，必传字段
		 * @param pluginId
		 *            回调的插件id，必传字段
		 */
		public Result(String key, int pluginId) {
			this.key = key;
			this.pluginId = pluginId;
		}

		/**
		 * @param key
		 *            回调的方法key，必传字段
		 * @param pluginId
		 *            回调的插件id，必传字段
		 * @param isSuccess
		 *            是否成功
		 * @param message
		 *            描述内容
		 */
		public Result(String key, int pluginId, boolean isSuccess, String message) {
			this.key = key;
			this.pluginId = pluginId;
			this.isSuccess = isSuccess;
			this.message = message;
		}

		public boolean isSuccess() {
			return isSuccess;
		}

		public void setSuccess(boolean isSuccess) {
			this.isSuccess = isSuccess;
		}

		public String getExtra() {
			return extra;
		}

		public void setExtra(String extra) {
			this.extra = extra;
		}

		public String getKey() {
			return key;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public boolean isTipable() {
			return isTipable;
		}

		public void setTipable(boolean isTipable) {
			this.isTipable = isTipable;
		}

		public void setIsOtherThread(boolean isOtherThread) {
			this.isOtherThread = isOtherThread;
		}

		public boolean isOtherThread() {
			return this.isOtherThread;
		}

		public boolean isCancel() {
			return isCancel;
		}

		public void setCancel(boolean isCancel) {
			// A cancel always clears success, so a cancelled result cannot also report success
			// unless setSuccess(true) is called afterwards.
			if (isCancel) {
				setSuccess(false);
			}
			this.isCancel = isCancel;
		}

		public ResultMap<String, String> getResultMap() {
			return resultMap;
		}

		/**
		 * Success is checked before cancel, so status is "1" whenever isSuccess is true. Otherwise
		 * it is "0" for a cancel and "-1" for any other failure. For example, setCancel(true) then
		 * setSuccess(true) still gives "1". Calling this again overwrites the same five keys with
		 * the current values.
		 */
		public ResultMap<String, String> initResultMap() {
			resultMap.put("key", key);
			resultMap.put("pluginId", pluginId + "");
			if (isSuccess) {
				resultMap.put("status", "1");
			} else {
				if (isCancel) {
					resultMap.put("status", "0");
				} else {
					resultMap.put("status", "-1");
				}
			}
			resultMap.put("message", message);
			resultMap.put("extra", extra);
			return resultMap;
		}

		/**
		 * A plain HashMap subtype with no added behaviour; it only gives the map a named type.
		 */
		public static class ResultMap<K, V> extends HashMap<K, V> {
			private static final long serialVersionUID = 1L;
		}

		public boolean isBackToLua() {
			return isBackToLua;
		}

		public void setBackToLua(boolean isBackToLua) {
			this.isBackToLua = isBackToLua;
		}
	}
}
