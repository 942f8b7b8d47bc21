package com.lanveria.boyaaad.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.lanveria.boyaaad.Config;
import com.lanveria.boyaaad.Entity.InitEntity;
import com.lanveria.boyaaad.admanager.AdDataManagement;
import com.lanveria.boyaaad.admanager.AdWallManager;
import com.lanveria.boyaaad.image.ImageLoader;
import com.lanveria.boyaaad.util.ResourceUtil;
import com.lanveria.boyaaad.util.ScreenAdapterUtil;

import java.lang.reflect.Field;

/**
 * 浮窗小部分
 * 
 */
public class FloatWindowSmallView extends LinearLayout {
	/**
	 * 记录小悬浮窗的宽度
	 */
	public static int viewWidth;

	/**
	 * 记录小悬浮窗的高度
	 */
	public static int viewHeight;

	/**
	 * 记录系统状态栏的高度
	 */
	private static int statusBarHeight;

	/**
	 * 用于更新小悬浮窗的位置
	 */
	private WindowManager windowManager;

	/**
	 * 小悬浮窗的参数
	 */
	private WindowManager.LayoutParams mParams;

	/**
	 * 记录当前手指位置在屏幕上的横坐标值
	 */
	private float xInScreen;

	/**
	 * 记录当前手指位置在屏幕上的纵坐标值
	 */
	private float yInScreen;

	/**
	 * 记录手指按下时在屏幕上的横坐标的值
	 */
	private float xDownInScreen;

	/**
	 * 记录手指按下时在屏幕上的纵坐标的值
	 */
	private float yDownInScreen;

	/**
	 * 记录手指按下时在小悬浮窗的View上的横坐标的值
	 */
	private float xInView;

	/**
	 * 记录手指按下时在小悬浮窗的View上的纵坐标的值
	 */
	private float yInView;

	/**
	 * 小悬浮窗的图标
	 */
	private LanveriaGifImageView mtvFloat;

	private String mappKey = "";// 应用appkey
	
	private String mtoken="";
	
	/**
	 * These are static, so every instance shares them. setParams, updateViewPosition and the
	 * release snap update them.
	 */
	public static int x;

	public static int y;

	/**
	 * Used for resource lookups by name and as the owner of the dialogs opened on tap.
	 */
	Context mContext;

	private long downTime;// 记录触摸事件的时间戳

	private long upTime;// 记录抬起的时间戳

	/**
	 * These hold the distance from the press point. They are recomputed on both move and release.
	 */
	float offsetX;

	float offsetY;
	/**
	 * 1为gif
	 * 0为其他格式
	 */
	public  int imageType=0;

	public FloatWindowSmallView(Context context,String appKey,String token) {
		super(context);
		mContext = context;
		mappKey = appKey;
		mtoken = token;
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater.from(context).inflate(
				ResourceUtil.getLayoutId(mContext,
						"lanveria_ad_float_window_small"), this);

		View view = findViewById(ResourceUtil.getId(mContext,
				"small_window_layout"));

		mtvFloat = (LanveriaGifImageView) view.findViewById(ResourceUtil
				.getId(mContext, "lanveria_ad_float_icon"));
		// These are the raw width and height from the inner layout's LayoutParams, shared
		// statically. The last constructed instance wins.
		viewWidth = view.getLayoutParams().width;
		viewHeight = view.getLayoutParams().height;

        
		// The initial icon is loaded with type 1, while the touch handlers pass type 0.
		setFloatWindowBg(Config.serverIconUrl,ResourceUtil.getDrawableId(mContext, "ad_float_normal"),1);
	}

	/**
	 * Every path returns true, so the view consumes each event, and the MOVE and UP events of the
	 * gesture keep arriving.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 手指按下时记录必要数据,纵坐标的值都需要减去状态栏高度

			xInView = event.getX();
			// The in-view offsets keep the grabbed point under the finger, so the window does not
			// jump to place its corner there.
			yInView = event.getY();
			xDownInScreen = event.getRawX();
			// For example, a raw y of 300 with a 60 px status bar gives 240.
			yDownInScreen = event.getRawY() - getStatusBarHeight();
			xInScreen = event.getRawX();
			yInScreen = event.getRawY() - getStatusBarHeight();
			downTime = System.currentTimeMillis();
			setFloatWindowBg(Config.serverPressIconUrl,
					ResourceUtil.getDrawableId(mContext, "ad_float_press"), 0);
			break;
		case MotionEvent.ACTION_MOVE:

			// Each move refreshes the shared last-touch time.
			MyWindowManager.lastTouchFloatViewTime = System.currentTimeMillis();

			xInScreen = event.getRawX();
			yInScreen = event.getRawY() - getStatusBarHeight();
			offsetX = xInScreen - xDownInScreen;
			offsetY = yInScreen - yDownInScreen;

			// With a density of 3 the dead zone is ±24 px, so offsets of (20, -10) leave the
			// window still, and (30, 0) starts a drag. Because the comparisons are strict, exactly
			// 24 counts as movement.
			if (offsetX < 8 * ScreenAdapterUtil.density
					&& offsetX > -8 * ScreenAdapterUtil.density
					&& (offsetY > -8 * ScreenAdapterUtil.density && offsetY < 8
							* ScreenAdapterUtil.density)) {

			} else {
				// 手指移动的时候更新小悬浮窗的位置
				updateViewPosition();
			}
			break;
		case MotionEvent.ACTION_UP:
			MyWindowManager.lastTouchFloatViewTime = System.currentTimeMillis();

			// The width picks which edge the window snaps to.
			int width = windowManager.getDefaultDisplay().getWidth(); // 屏幕宽度
			windowManager.getDefaultDisplay().getHeight();

			setFloatWindowBg(Config.serverIconUrl,
					ResourceUtil.getDrawableId(mContext, "ad_float_normal"), 0);

			upTime = System.currentTimeMillis();

			offsetX = xInScreen - xDownInScreen;
			offsetY = yInScreen - yDownInScreen;
			boolean isClincSmallView = false;

			// A tap is a release within 500 ms whose last tracked position is still inside the
			// dead zone. If there were no moves, that position is the press point.
			if (upTime - downTime < 500
					&& (offsetX < 8 * ScreenAdapterUtil.density
							&& offsetX > -8 * ScreenAdapterUtil.density && (offsetY > -8
							* ScreenAdapterUtil.density && offsetY < 8
							* ScreenAdapterUtil.density))) {

				InitEntity initEntity = AdDataManagement.getInstance()
						.getInitEntity();
				if (initEntity.getFloatState().equals("squares")) {
					AdWallManager.getInstance().showSudokuDialog(mContext,
							true, true);
				} else if (initEntity.getFloatState().equals("commend")) {
					AdWallManager.getInstance().showClassifyDialog(mContext,
							true, true);
				} else if (initEntity.getFloatState().equals("hybrid")) {
					AdWallManager.getInstance().showH5Dialog(mContext, true,
							true);
				}

				// This flag stops the snap below, so a tap leaves the window where it is.
				isClincSmallView = true;

			}

			// A drag snaps to the nearer side edge. With a width of 1080, a release at x 700 sets
			// x to 1080, and a release at 540 sets it to 0. y keeps the touched point under the finger.
			if (!isClincSmallView) {

				if (xInScreen > width / 2) {
					mParams.x = width;
					mParams.y = (int) (yInScreen - yInView);
				} else {
					mParams.x = 0;
					mParams.y = (int) (yInScreen - yInView);
				}
				// The snapped position is applied, then copied to the static mirrors.
				windowManager.updateViewLayout(this, mParams);

				x = mParams.x;
				y = mParams.y;

			}

			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * 将小悬浮窗的参数传入，用于更新小悬浮窗的位置。
	 * 
	 * @param params
	 *            小悬浮窗的参数
	 */
	public void setParams(WindowManager.LayoutParams params) {
		mParams = params;
		// The window's starting position is mirrored into the statics straight away.
		y = mParams.y;
		x = mParams.x;
	}

	/**
	 * 更新小悬浮窗在屏幕中的位置。
	 */
	private void updateViewPosition() {
		// For example, a finger at screen x 500 that grabbed the view 20 px from its left edge
		// puts the window at x 480.
		mParams.x = (int) (xInScreen - xInView);
		mParams.y = (int) (yInScreen - yInView);

		x = (int) (xInScreen - xInView);
		y = (int) (yInScreen - yInView);
		windowManager.updateViewLayout(this, mParams);
	}

	/**
	 * 更新小悬浮窗的布局参数。
	 */
	public void updateViewSize(WindowManager.LayoutParams params) {

		// Unlike the setter, this checks before assigning. The new params are dropped when none
		// are stored yet or the view is not shown.
		if (mParams != null && isShown()) {
			mParams = params;
			windowManager.updateViewLayout(this, mParams);
		}
	}
	
	/**
	 * 用于获取状态栏的高度。
	 * 
	 * @return 返回状态栏高度的像素值。
	 */
	private int getStatusBarHeight() {
		// The value is cached statically after the first success. A failed reflective lookup
		// returns 0 and is tried again later.
		if (statusBarHeight == 0) {
			try {
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object o = c.newInstance();
				Field field = c.getField("status_bar_height");
				int x = (Integer) field.get(o);
				statusBarHeight = getResources().getDimensionPixelSize(x);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return statusBarHeight;
	}

	/**
	 * An empty URL shows the bundled drawable. Otherwise a ".gif" substring picks the animated
	 * load, which receives type, and any other URL stops the animation and loads a static image.
	 */
	public void setFloatWindowBg(String ServerUrl, int defaultDrawable, int type) {

		if (ServerUrl.equals("") && mtvFloat != null) {
			mtvFloat.stopMovie();
			mtvFloat.setImageResource(defaultDrawable);
			return;
		}
		
		if(ServerUrl.contains(".gif")){
			imageType=1;
		}else{
			imageType=0;
		}
		if (mtvFloat != null) {
			if(imageType==0){	
				mtvFloat.stopMovie();
				ImageLoader.getInstance().load(ServerUrl, mtvFloat,defaultDrawable);
			}else{
				ImageLoader.getInstance().load(ServerUrl, mtvFloat,
						defaultDrawable, type);
			}
		}
	}

}
