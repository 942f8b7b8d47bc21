/*
 * Shows local reminder notifications. Each start intent carries pushType and either delayTime or
 * freshPushStep_1..5 in seconds, and each positive value becomes a delayed main-thread task that
 * posts notification NOTIFY_ID. pending counts reminders that are scheduled but not yet shown. The
 * service stops itself when a start schedules nothing or when the last reminder fires, and
 * onDestroy drops anything still queued. All reminders share one notification id, so a later
 * reminder replaces the earlier one.
 */
package com.lanveria.application;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.lanveria.errenmajiang.QIHU360.R;

/**
 * 本地推送：退出游戏时由 AppHandler.terminateProcess 启动，回到游戏时停止。
 * bank_push：delayTime 秒后提醒破产补助；fresh_push：freshPushStep_1..5 各是一条新手提醒距启动的秒数（0 为不提醒）。
 * 提醒用通知 101695，游戏启动时（AppHandler.executeOnCreate）清除。
 */
public class PushService extends Service {

	public static final String bank_push = "bank_push";
	public static final String fresh_push = "fresh_push";
	public static final int NOTIFY_ID = 101695;

	/** 破产补助倒计时（秒），Lua 经 BrokePush 设置 */
	public static int bank_delay_time = 0;
	/** 大于0 表示退出时启动新手提醒（FreshPush 置 100） */
	public static int fresh_delay_time = 0;
	/**
	 * onStartCommand reads the step delays from intent extras named after these fields, not from
	 * the fields themselves.
	 */
	public static int freshPushStep_1 = 0;
	public static int freshPushStep_2 = 0;
	public static int freshPushStep_3 = 0;
	public static int freshPushStep_4 = 0;
	public static int freshPushStep_5 = 0;

	/**
	 * Bound to the main looper, so scheduling, firing and every change to pending all happen on
	 * the main thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Reminders posted to the handler that have not fired yet, counted across all start calls.
	 */
	private int pending = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String pushType = intent.getStringExtra("pushType");
			Log.d("PushService", "启动推送 " + pushType);
			if (bank_push.equals(pushType)) {
				// For example, delayTime 7200 posts one reminder two hours later; a missing extra
				// gives 0, and then nothing is scheduled.
				schedule(intent.getIntExtra("delayTime", 0), "你的破产补助已经可以领取了，快回来领取吧！");
			} else if (fresh_push.equals(pushType)) {
				// Each positive step becomes its own reminder; for example, steps 60, 0, 300, 0, 0
				// schedule two notifications.
				for (int i = 1; i <= 5; i++) {
					schedule(intent.getIntExtra("freshPushStep_" + i, 0), "新手奖励正在等你领取，快回来看看吧！");
				}
			}
		}
		// The service stops only when no reminder from this start or any earlier one is
		// outstanding; stopSelf(startId) is ignored if a newer start has arrived meanwhile.
		if (pending == 0) {
			stopSelf(startId);
		}
		// If the process is killed, the system resends the last intent, and its reminders are
		// scheduled again with their full delays.
		return START_REDELIVER_INTENT;
	}

	private void schedule(int seconds, final String content) {
		// A zero or negative delay means no reminder.
		if (seconds <= 0) {
			return;
		}
		pending++;
		// The delay is computed as seconds * 1000L in long arithmetic, so large second counts do
		// not overflow int.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showNotification(content);
				// stopSelf() without an id stops the service even if later starts have arrived,
				// which is acceptable only because pending has just reached zero.
				if (--pending == 0) {
					stopSelf();
				}
			}
		}, seconds * 1000L);
	}

	private void showNotification(String content) {
		Intent intent = new Intent(this, Game.class);
		// NEW_TASK is needed to start an activity from outside an activity. SINGLE_TOP reuses a
		// Game instance that is already on top instead of stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT makes every reminder share one PendingIntent,
		// updated in place.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(content)
				.setTicker(content)
				.setContentIntent(pendingIntent)
				.setAutoCancel(true)
				.build();
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFY_ID, notification);
	}

	@Override
	public void onDestroy() {
		// The null token matches every callback, so stopping the service cancels reminders that
		// have not been shown yet.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
