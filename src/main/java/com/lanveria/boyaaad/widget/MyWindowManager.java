/*
 * Static holder for two overlay windows, a small floating view and a sidebar view, added through
 * one cached WindowManager. Each create method does nothing while its window exists. Each
 * layout-params object is built only once and kept across remove and create, so later creates
 * reuse whatever size and position it holds. Each remove method detaches its view and clears the
 * reference so the next create builds a new view, and updateWindow resizes whichever windows
 * exist.
 */
package com.lanveria.boyaaad.widget;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

/**
 * 悬浮窗口管理类
 */
public class MyWindowManager {
	// 小悬浮窗View的实例
	private static FloatWindowSmallView smallWindow;
	
	// 小悬浮窗View的参数
	public static LayoutParams smallWindowParams;
	
	// 侧边悬浮窗View的实例
	private static FloatSidebarlView sidebarWindow;
	
	// 侧边悬浮窗View的参数
	private static LayoutParams sidebarWindowParams;
	
	// 用于控制在屏幕上添加或移除悬浮窗
	private static WindowManager mWindowManager;
	
	private static ActivityManager mActivityManager;
	
	public static boolean isShow = false;
	
	// 记录上一次触摸悬浮框的时间
	public static long lastTouchFloatViewTime=System.currentTimeMillis();

	/**
	 * 创建一个小悬浮窗。初始位置为屏幕左侧、高度七分之一处。
	 */
	public static void createSmallWindow(Context context,String appKey,String token) {
		if (smallWindow == null) {
			WindowManager windowManager = getWindowManager(context);
			windowManager.getDefaultDisplay().getWidth();
			int screenHeight = windowManager.getDefaultDisplay().getHeight();
			smallWindow = new FloatWindowSmallView(context,appKey,token);
			// Reused params keep any x, y, width and height set since the first creation. The
			// first y is a seventh of the screen height by integer division; for example, 1920
			// gives 274.
			if (smallWindowParams == null) {
				smallWindowParams = new LayoutParams();
				smallWindowParams.type = LayoutParams.TYPE_PHONE;
				smallWindowParams.format = PixelFormat.RGBA_8888;
				// NOT_TOUCH_MODAL passes touches outside the window to the windows behind it;
				// NOT_FOCUSABLE keeps key input away from the overlay.
				smallWindowParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL
						| LayoutParams.FLAG_NOT_FOCUSABLE;
				// With LEFT|TOP gravity, x and y are offsets from the screen's top-left corner.
				smallWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
				smallWindowParams.width = FloatWindowSmallView.viewWidth;
				smallWindowParams.height = FloatWindowSmallView.viewHeight;
				smallWindowParams.x = 0;
				smallWindowParams.y = screenHeight / 7;
			}
			smallWindow.setParams(smallWindowParams);
			windowManager.addView(smallWindow, smallWindowParams);
		}
	}

	/**
	 * 创建一个侧边悬浮窗。x超过屏幕一半时贴右边，否则贴左边。
	 */
	public static void createSidebarWindow(Context context,int x,int y) {
		if (sidebarWindow == null) {
			WindowManager windowManager = getWindowManager(context);
			sidebarWindow = new FloatSidebarlView(context);
			if (sidebarWindowParams == null) {
				sidebarWindowParams = new LayoutParams();
				sidebarWindowParams.type = LayoutParams.TYPE_PHONE;
				sidebarWindowParams.format = PixelFormat.RGBA_8888;
				sidebarWindowParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL
						| LayoutParams.FLAG_NOT_FOCUSABLE;
				sidebarWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
				sidebarWindowParams.width = FloatSidebarlView.viewWidth;
				sidebarWindowParams.height = FloatSidebarlView.viewHeight;
			}
			// The test is strictly greater than half. With a width of 1080, x = 600 gives 1080 and
			// x = 540 gives 0.
			if(x>windowManager.getDefaultDisplay().getWidth()/2){
				sidebarWindowParams.x=windowManager.getDefaultDisplay().getWidth();
			}else{
				sidebarWindowParams.x=(0);
			}
			sidebarWindowParams.y=(y);
			
			
			sidebarWindow.setParams(sidebarWindowParams);
			windowManager.addView(sidebarWindow, sidebarWindowParams);
		}
	}

	
	/**
	 * 小窗口和侧边框更新大小
	 */
	public static void updateWindow(int windowHeight,int windowWidth) {
		// The params are not null here, because the create method that set the window also built
		// them.
		if(smallWindow!=null){
			smallWindowParams.height=windowHeight;
			smallWindowParams.width=windowWidth;
			smallWindow.updateViewSize(smallWindowParams);
		}
		if(sidebarWindow!=null){
			sidebarWindowParams.height=windowHeight;
			sidebarWindowParams.width=windowWidth;
			sidebarWindow.updateViewSize(sidebarWindowParams);
		}
	}
	
	
	/**
	 * 将小悬浮窗从屏幕上移除。
	 */
	public static void removeSmallWindow(Context context) {
		if (smallWindow != null) {
			WindowManager windowManager = getWindowManager(context);
			windowManager.removeView(smallWindow);
			// Clearing the field lets createSmallWindow add a new view later.
			smallWindow = null;
		}
	}

	/**
	 * 将侧边悬浮窗从屏幕上移除。
	 */
	public static void removeSidebarWindow(Context context) {
		if (sidebarWindow != null) {
			WindowManager windowManager = getWindowManager(context);
			windowManager.removeView(sidebarWindow);
			// Clearing the field lets createSidebarWindow add a new view later.
			sidebarWindow = null;
		}
	}
	
	/**
	 * 设置悬浮窗背景
	 */
	public static void setBg(String url, int resID) {
		if (smallWindow != null) {
			smallWindow.setFloatWindowBg(url, resID, 0);
		}
	}
	
	/**
	 * 判断浮窗是不是存在
	 */
	public static boolean isWindowShowing(){
		return smallWindow != null;
	}

	/**
	 * 如果WindowManager还未创建，则创建一个新的WindowManager返回。否则返回当前已创建的WindowManager。
	 * 
	 * @return WindowManager的实例，用于控制在屏幕上添加或移除悬浮窗。
	 */
	private static WindowManager getWindowManager(Context context) {
		// Cached from the first context passed in; contexts passed in later are ignored.
		if (mWindowManager == null) {
			mWindowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
		}
		return mWindowManager;
	}

	/**
	 * 如果ActivityManager还未创建，则创建一个新的ActivityManager返回。否则返回当前已创建的ActivityManager。
	 * 
	 * @return ActivityManager的实例。
	 */
	private static ActivityManager getActivityManager(Context context) {
		// Cached the same way from the first context.
		if (mActivityManager == null) {
			mActivityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
		}
		return mActivityManager;
	}

}
