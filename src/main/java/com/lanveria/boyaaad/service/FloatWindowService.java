/*
 * Runs two timers that are controlled by the "type" extra of start intents. Type 1 starts a 500 ms
 * refresh that shows, swaps or hides the floating windows depending on which app is on top; type 2
 * resets the static pastTime and starts a once-per-second counter; type 3 stops the refresh timer.
 * The refresh checks the foreground on the timer thread, and every window change is posted to the
 * handler so it runs on the main thread. onDestroy cancels both timers and zeroes the counter.
 */
package com.lanveria.boyaaad.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;

import com.lanveria.boyaaad.Entity.InitEntity;
import com.lanveria.boyaaad.admanager.AdDataManagement;
import com.lanveria.boyaaad.admanager.AdWallManager;
import com.lanveria.boyaaad.util.BLog;
import com.lanveria.boyaaad.widget.FloatWindowSmallView;
import com.lanveria.boyaaad.widget.MyWindowManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 悬浮窗口服务。 执行应用退到后台或者重新回到前台
 */
public class FloatWindowService extends Service {

	/**
	 * Static so other classes can read the elapsed seconds; PastTimeTask increments it, and a type
	 * 2 start and onDestroy reset it to 0.
	 */
	public static long pastTime = 0;// 已计时的秒数
	public static long firstServerTime = 0;

	private Timer timer;
	private Timer pasttimer;
	/**
	 * Created while the service is constructed, so runnables posted to it run on the main thread,
	 * where window views may be changed.
	 */
	private Handler handler = new Handler();

	/**
	 * Reloaded from AdDataManagement on every start command and passed to createSmallWindow when
	 * the small window is rebuilt.
	 */
	private String mappKey = "";
	private String mtoken = "";

	// *********************************************************
	class RefreshTask extends TimerTask {

		/**
		 * The branches are checked in order: launcher on top with a window showing removes
		 * everything, this app on top decides which window to show, and any other case also
		 * removes everything.
		 */
		@Override
		public void run() {
			if (isHome() && MyWindowManager.isWindowShowing()) {
				// 返回到桌面
				handler.post(new Runnable() {
					@Override
					public void run() {
						MyWindowManager.removeSmallWindow(FloatWindowService.this);
						MyWindowManager.removeSidebarWindow(FloatWindowService.this);
						AdWallManager.getInstance().cancelSudokuDialog();
					}
				});
			} else if (isRunningActivity(FloatWindowService.this)) {
				// 判断应用是否在前台
				handler.post(new Runnable() {
					@Override
					public void run() {
						// When isShow is false, nothing is changed while this app is in front.
						if (MyWindowManager.isShow) {
							int wallNormal = AdDataManagement.getInstance().getAppWallState();
							String datas = AdDataManagement.getInstance().getH5Value();
							int size = AdDataManagement.getInstance().getAppClassifyLIst().size();
							InitEntity initEntity = AdDataManagement.getInstance().getInitEntity();
							if (initEntity == null) {
								return;
							}
							// Because && binds tighter than ||, there are three alternatives:
							// "squares" with app wall state 1, "hybrid" with H5 data that is
							// neither "" nor "[]", or "commend" with at least one classify entry;
							// if none holds, the small window is removed.
							if (wallNormal == 1 && initEntity.getFloatState().equals("squares") || (!datas.equals("[]") && !datas.equals("") && initEntity.getFloatState().equals("hybrid")) || (size > 0 && initEntity.getFloatState().equals("commend"))) {
								// Touched more than 4000 ms ago collapses the small window into
								// the sidebar at the small view's last position; otherwise the
								// sidebar goes and the small window returns. E.g. a touch 5 s ago
								// gives the sidebar, and a touch 1 s ago gives the small window.
								if (System.currentTimeMillis() - MyWindowManager.lastTouchFloatViewTime > 4000) {
									MyWindowManager.removeSmallWindow(FloatWindowService.this);
									MyWindowManager.createSidebarWindow(FloatWindowService.this, FloatWindowSmallView.x, FloatWindowSmallView.y);
								} else {
									MyWindowManager.removeSidebarWindow(FloatWindowService.this);
									MyWindowManager.createSmallWindow(FloatWindowService.this, mappKey, mtoken);
								}
							} else {
								MyWindowManager.removeSmallWindow(FloatWindowService.this);
							}
						}
					}
				});
			} else {
				// 返回到其它应用
				handler.post(new Runnable() {
					@Override
					public void run() {
						MyWindowManager.removeSmallWindow(FloatWindowService.this);
						MyWindowManager.removeSidebarWindow(FloatWindowService.this);
						AdWallManager.getInstance().cancelSudokuDialog();
					}
				});
			}
		}
	}

	class PastTimeTask extends TimerTask {
		@Override
		public void run() {
			pastTime++;
		}
	}

	/**
	 * The type extra defaults to 0, so a null intent or an unknown type only reloads the key and
	 * token.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		mappKey = AdDataManagement.LANVERIA_SDK_AD_ID;
		mtoken = AdDataManagement.LANVERIA_SDK_AD_SEC;

		if (null != intent && intent.getIntExtra("type", 0) == 1) {//启动悬浮窗刷新
			// The null check keeps repeated type 1 starts from stacking timers; the first run has
			// no delay.
			if (timer == null) {
				timer = new Timer();
				timer.scheduleAtFixedRate(new RefreshTask(), 0, 500);
			}

		} else if (null != intent && intent.getIntExtra("type", 0) == 2) {//是否进行计时
			// The count restarts even when the counter timer already runs, and only one
			// PastTimeTask is ever scheduled.
			pastTime = 0;
			if (pasttimer == null) {
				pasttimer = new Timer();
				pasttimer.scheduleAtFixedRate(new PastTimeTask(), 0, 1000);
			}

		} else if (null != intent && intent.getIntExtra("type", 0) == 3) {//停止悬浮窗刷新
			// Nulling the field lets a later type 1 start create a new Timer, because a cancelled
			// Timer cannot be scheduled again.
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		BLog.i("AD", "service onDestroy");
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		pastTime = 0;
		// The counter timer is stopped only here; a type 3 start leaves it running.
		if (pasttimer != null) {
			pasttimer.cancel();
		}
		pasttimer = null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * 判断当前界面是否是桌面
	 */
	private boolean isHome() {
		// Compares the top task's package against every package that answers the HOME intent. An
		// empty task list or a top task without a component is not home.
		ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is requested; an empty list or a top task without a component counts
		// as not home.
		List<ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks(1);
		return !rti.isEmpty() && rti.get(0).topActivity != null
				&& getHomes().contains(rti.get(0).topActivity.getPackageName());
	}

	/**
	 * 判断当前应用程序处于前台还是后台
	 */
	public static boolean isRunningActivity(Context context) {
		// True only when the top activity of the top task belongs to this context's own package.
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (topActivity != null
					&& topActivity.getPackageName().equals(context.getPackageName()))
				return true;
		}
		return false;
	}

	/**
	 * 获得属于桌面的应用的应用包名称
	 */
	private List<String> getHomes() {
		List<String> names = new ArrayList<String>();
		PackageManager packageManager = this.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		// Lists every activity answering the launcher intent; the list is rebuilt on each isHome
		// call, so every 500 ms while the refresh runs.
		List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo ri : resolveInfo) {
			names.add(ri.activityInfo.packageName);
		}
		return names;
	}

}
