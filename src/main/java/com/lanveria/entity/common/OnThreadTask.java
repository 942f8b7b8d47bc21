package com.lanveria.entity.common;

/**
 * ThreadTask 的回调
 */
public interface OnThreadTask {
	/** 后台线程里执行 */
	void onThreadRun();

	/** 后台执行完后在UI线程执行 */
	void onAfterUIRun();

	/** 进度框被返回键取消时在UI线程执行 */
	void onUIBackPressed();
}
