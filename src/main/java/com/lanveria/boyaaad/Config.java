package com.lanveria.boyaaad;

/**
 * SDK 全局配置。图标和 H5 模板地址由初始化接口下发，未下发时为空串（控件据此改用自带图片）。
 */
public class Config {

	/** 悬浮图标：常态、按下、右侧边栏、左侧边栏 */
	public static String serverIconUrl = "";
	public static String serverPressIconUrl = "";
	public static String serverSiderRight = "";
	public static String serveSiderLeft = "";

	/** H5 广告墙模板页 */
	public static String serverH5Url = "";

	/** 分类墙“更多”箭头的宽度和分类标题的高度（像素），由 ClassifyView 量出 */
	public static int leftButtonWidth;
	public static int titleHeight;
}
