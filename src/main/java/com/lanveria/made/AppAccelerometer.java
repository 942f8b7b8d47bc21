/*
 * Feeds accelerometer readings to Lua between enable and disable. Each reading is turned into a
 * JSON {x,y,z} string on the sensor callback thread and posted to the Lua thread as
 * event_accelerometer.
 */
package com.lanveria.made;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加速计：开启后把读数交给Lua（event_accelerometer {x,y,z}）
 */
public class AppAccelerometer implements SensorEventListener {
	private final SensorManager mSensorManager;
	private final Sensor mAccelerometer;
	/**
	 * Starts as the SENSOR_DELAY_GAME constant. After setInterval it holds microseconds, which
	 * registerListener also accepts as a rate.
	 */
	private int mRate = SensorManager.SENSOR_DELAY_GAME;

	public AppAccelerometer(Context context) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	}

	public void enable() {
		mSensorManager.registerListener(this, mAccelerometer, mRate);
	}

	/** 采样间隔（秒），换成微秒，下次 enable 起生效 */
	public void setInterval(float interval) {
		// For example, an interval of 0.02 s becomes 20000 µs. Because enable reads mRate, a
		// running listener needs disable and enable to pick it up.
		mRate = (int) (interval * 1000000);
	}

	public void disable() {
		mSensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		try {
			// The values are copied into a string before posting, because the system may reuse the
			// SensorEvent once this callback returns.
			final String values = new JSONObject().put("x", event.values[0]).put("y", event.values[1])
					.put("z", event.values[2]).toString();
			AppActivity.mActivity.runOnLuaThread(new Runnable() {
				@Override
				public void run() {
					AppActivity.callJsFunction("event_accelerometer", values);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
