package com.lanveria.entity.page;

/**
 * 弹出窗口的基类：PopupwindowManager 按 id 创建窗口，再调用 show / close。
 * 子类在构造时调用 initView 建好界面，close 时把自己从 PopupwindowManager 中移除。
 */
public abstract class PopupWindowBase {

	protected abstract void initView();

	public abstract void show();

	public abstract void close();
}
