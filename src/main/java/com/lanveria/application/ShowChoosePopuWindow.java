/*
 * Shows a small draggable button in a popup window that lets the user pick which server the game
 * talks to, and reports each choice to the Lua side. Tapping the button opens a single-choice
 * dialog, and some choices open a second dialog for typed input. Each choice becomes a JSON string
 * that runOnLuaThread delivers as a "ChooseServer" or "ChangeActivityUrl" event through
 * HandMachine. The static position keeps the current choice between instances, and show() must
 * come before close() so the accelerometer listener is registered before it is removed.
 */
package com.lanveria.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.common.utils.PassportData;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.errenmajiang.QIHU360.R;
import com.lanveria.made.AppActivity;
import com.lanveria.made.AppHelper;

import java.util.TreeMap;

public class ShowChoosePopuWindow implements View.OnClickListener,SensorEventListener{
	private Button bt;
	public PopupWindow popupWindow;
	private Activity context;
	/**
	 * The index into this array is the dialog's "which" value, the status sent to Lua and the
	 * value stored in position.
	 */
	private String[] items = { "开发服[144]", "测试服[20]", "正式服", "自定义server", "外网测试" };
	/**
	 * Static, so the last choice survives new instances and gives a new button its text. The
	 * initial 1 is "测试服[20]".
	 */
	private static int position = 1;
	private SensorManager sensorManager = null;
	private long lasttime = 0;
	/**
	 * Preferences file "passport", used only to keep the last custom "serverDefine" entry.
	 */
	SharedPreferences preference;
	
	private static String  kPhpDevtURL = "http://dev.example/mahjong/"+"mahjongtwo_weibo/"+ "application/";
	/**
	 * Used as the starting text of the domain input dialog.
	 */
	private static String  kPhpTestURL = "http://test.example/mahjong/"+"mahjongtwo_weibo/"+"application/";	
	private static String  kPhpNormalURL = "http://www.example/mahjong/"+"mahjongtwo_weibo/"+"application/";	
	private static String  kPhpTestOutURL = "http://test-out.example/mahjong/"+"mahjongtwo_weibo/"+"application/";	
	/**
	 * initView runs first, so the button and popup exist before the sensor manager and preferences
	 * are fetched.
	 */
	public ShowChoosePopuWindow(Activity context) {
		this.context = context;
		initView();
		sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
		preference = context.getSharedPreferences("passport", Context.MODE_PRIVATE);
	}

	protected void initView() {
		// Inflated with a null parent, so the layout's root size is ignored; the popup gets its
		// own fixed 200 by 120 size below.
		View helpview = LayoutInflater.from(context.getApplicationContext())
				.inflate(R.layout.choose, null);
		bt = (Button) helpview.findViewById(R.id.sevrerbutton);
		bt.setOnClickListener(this);
		bt.setTextColor(Color.BLUE);
		bt.setText(items[position]);
		// Returning false leaves the long press unconsumed after the popup is closed.
		bt.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				close();
				return false;
			}
		});
		// Watches the raw screen position, lets the button be dragged, and returns false so clicks
		// and long presses still reach the button.
		bt.setOnTouchListener(new View.OnTouchListener() {
			int down_x = 0;
			int down_y = 0;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					down_x = Math.round(event.getRawX());
					down_y = Math.round(event.getRawY());
					break;
				case MotionEvent.ACTION_MOVE:
					int x = Math.round(event.getRawX());
					int y = Math.round(event.getRawY());

					// drag the popup once the finger moved far enough
					if (Math.abs(down_x - x) > 25 || Math.abs(down_y - y) > 25) {
						// Setting the start to -100 keeps every later move over the 25 px
						// threshold, because raw coordinates are at least 0 and so differ from
						// -100 by at least 100, which makes the popup follow the finger.
						down_x = -100;
						down_y = -100;
						// Places the popup's top-left corner 100 px left of and above the finger:
						// a finger at (300, 400) puts it at (200, 300).
						popupWindow.update(x - 100, y - 100, 200, 120);
						break;
					}
					break;
				}
				return false;
			}
		});
		popupWindow = new PopupWindow(helpview, 200, 120,false);
	}

	public void show() {
		sensorManager.registerListener(this,sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_NORMAL);
		// Centers the 200 px wide popup horizontally at the top: with mWidth 1080, x is 540 - 100
		// = 440.
		popupWindow.showAtLocation(context.getWindow().getDecorView(), Gravity.LEFT | Gravity.TOP, AppHelper.mWidth/2-100, 0);
		// Choice 2 sends status 1 and every other choice sends 0, matching what the dialog sends
		// for each choice.
		if(position != 2){
			go_lua_changeActivityUrl(0);
		}else{
			go_lua_changeActivityUrl(1);
		}
	}

	public void close() {
		sensorManager.unregisterListener(this);
		popupWindow.dismiss();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.sevrerbutton) {
			new AlertDialog.Builder(AppActivity.mActivity)
					.setTitle("请选择服务器")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setSingleChoiceItems(items, position,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// The list dialog closes first, so the follow-up input dialogs
									// for choices 1 and 3 open on their own.
									dialog.dismiss();
									if (which == 0) {
										go_lua(which, kPhpDevtURL);
										go_lua_changeActivityUrl(0);
										PassportData.changeMode(true);
									}else if (which == 1) {
										
										// The input dialog returns at once; go_lua runs only after
										// confirmation, but the mode change and URL event below
										// are sent right away.
										inputDomain(which);
										
										PassportData.changeMode(true);
										go_lua_changeActivityUrl(0);
									} else if (which == 2) {
										go_lua(which, kPhpNormalURL);
										go_lua_changeActivityUrl(1);
										PassportData.changeMode(false);
									} else if (which == 3) {
										constomServer(which);
										PassportData.changeMode(false);
										go_lua_changeActivityUrl(0);
									}else if (which == 4) {
										// Only a toast is shown here: no server is sent, the
										// button text stays as it was, and position still becomes
										// 4.
										Toast.makeText(AppActivity.mActivity,
												"暂时不支持", Toast.LENGTH_LONG).show();
									}
									// Saved even when a following input dialog is canceled, so the
									// next dialog and show() use this choice.
									position = which;
								}
							}).setNegativeButton("取消", null).show();
		}
	}

	public void inputDomain(final int index) {
		final EditText text = new EditText(AppActivity.mActivity);
		text.setText(kPhpTestURL);
		new AlertDialog.Builder(AppActivity.mActivity).setTitle("请输入域名")
		.setIcon(android.R.drawable.ic_dialog_info).setView(text)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String str = text.getText().toString();
				// Input of only spaces passes this check and is sent as an empty string after
				// trimming.
				if (str == null || "".equals(str))
					return;
				go_lua(index, str.trim());
			}
		}).setNegativeButton("取消", null).show();
	}
	public void constomServer(final int index){
		final EditText text = new EditText(AppActivity.mActivity);
		// Prefilled with the last saved entry, or empty the first time.
		String serverDefine = preference.getString("serverDefine", "");
		text.setText(serverDefine);
		new AlertDialog.Builder(AppActivity.mActivity).setTitle("请输入ip和port（格式ip:port）")
		.setIcon(android.R.drawable.ic_dialog_info).setView(text)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String str = text.getText().toString();
				if (str == null || "".equals(str))
					return;
				SharedPreferences.Editor edit = preference.edit();
				edit.putString("serverDefine", str.trim());
				// commit writes the entry before the event is sent.
				edit.commit();
				go_lua(index, str.trim());
			}
		}).setNegativeButton("取消", null).show();
	}
	public void go_lua(int status, String domian){
		// status must be between 0 and 4, or the array lookup throws.
		bt.setText(items[status]);
		Toast.makeText(AppActivity.mActivity,
				items[status]+" 新配置："+domian, Toast.LENGTH_LONG)
				.show();
		TreeMap<String, Object> map_ovew = new TreeMap<String, Object>();
		map_ovew.put("status", status);
		map_ovew.put("domian", domian);
		JsonUtil sinaJson_over = new JsonUtil(map_ovew);
		// Serialized on the calling thread, so the Lua thread receives a fixed final string.
		final String sinastr_over = sinaJson_over.toString();
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				HandMachine.getHandMachine().luaCallEvent("ChooseServer",
						sinastr_over);
			}
		});
	}
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	@Override
	public void onSensorChanged(SensorEvent event) {
		long curTime = System.currentTimeMillis();
		if(curTime - lasttime >= 0)
		{
			int sensorType = event.sensor.getType();
			float []values =event.values;
			if (sensorType ==Sensor.TYPE_ACCELEROMETER) { 
				// Fires when any axis exceeds 10 m/s²; gravity alone (about 9.8) on one axis of a
				// resting device stays under it.
				if (( Math.abs(values[0])>10) || ( Math.abs(values[1])>10)|| (Math.abs(values[2])>10))  
				{
					// shaking currently triggers no action
				}
			}
		}
	}
	
	/**
	 * Sends only the status number, with no domain, as a "ChangeActivityUrl" event.
	 */
	public void go_lua_changeActivityUrl(int status){
		TreeMap<String, Object> map_ovew = new TreeMap<String, Object>();
		map_ovew.put("status", status);
		JsonUtil sinaJson_over = new JsonUtil(map_ovew);
		final String sinastr_over = sinaJson_over.toString();
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				HandMachine.getHandMachine().luaCallEvent("ChangeActivityUrl", sinastr_over);
			}
		});
	}
}
