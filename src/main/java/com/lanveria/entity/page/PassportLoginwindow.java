/*
 * Shows a full-screen login popup that checks the typed account and then either hands a signed,
 * RC4-encrypted login query to the Lua side or opens PassActivity to register or recover a
 * password. The constructor builds and wires the views once through initView. show reloads the
 * saved account from the "passport" preferences before displaying. Each button path ends in close,
 * which dismisses the window, removes popupId from the PopupwindowManager collection and writes
 * the fields back through saveAccount. On login, convertToLua collects sorted parameters,
 * joinsLanveria URL-encodes and joins them, SHA1 signs the result and RC4 encrypts the whole
 * string.
 */
package com.lanveria.entity.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lanveria.application.Game;
import com.lanveria.entity.common.utils.PassportData;
import com.lanveria.entity.common.utils.RC4;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.errenmajiang.QIHU360.R;
import com.lanveria.made.AppActivity;
import com.lanveria.pass.PassActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.TreeMap;

public class PassportLoginwindow extends PopupWindowBase {
	private Activity context;
	private PopupWindow popupWindow;
	private EditText userName;
	private EditText passWord;
	private Button registerBtn;
	private Button loginBtn;
	private CheckBox remindBox;
	private TextView findPwd;
	private TextView visitorLogin;
	/**
	 * Key under which PopupwindowManager tracks this window; close removes it from that
	 * collection.
	 */
	private int popupId;
	private Button back;

	public PassportLoginwindow(Activity mContext, int popId) {
		context = mContext;
		popupId = popId;
		initView();
	}

	@Override
	protected void initView() {
		// Inflated with the application context and a null parent, so the popup's size comes from
		// the display metrics below and not from the layout root.
		View loginView = LayoutInflater.from(context.getApplicationContext())
				.inflate(R.layout.login_wnd, null);
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		// Full display size in pixels; focusable is true so the EditTexts can receive keyboard
		// input.
		popupWindow = new PopupWindow(loginView, width, height, true);
		userName = (EditText) loginView.findViewById(R.id.user_name);
		passWord = (EditText) loginView.findViewById(R.id.pass_word);
		userName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any edit of the account name clears the password, so a remembered password never
				// stays paired with a different account.
				passWord.setText("");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		back = (Button) loginView.findViewById(R.id.cancel);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AppActivity.mActivity.playButtonEffect();
				close();
			}
		});
		registerBtn = (Button) loginView.findViewById(R.id.register_btn);
		registerBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("注册 按钮");
				// PassActivity reports back to AppActivity under LANVERIA_PASS_REQUEST_CODE; the
				// popup closes at once, which also saves the current fields.
				Intent passIntent = new Intent(AppActivity.mActivity,
						PassActivity.class);
				passIntent.putExtra("register", true);
				passIntent.putExtra("root_url", PassportData.PASSPORT_H5_URL);
				AppActivity.mActivity.startActivityForResult(passIntent, Game.LANVERIA_PASS_REQUEST_CODE);
				close();
			}
		});

		loginBtn = (Button) loginView.findViewById(R.id.login_btn);
		loginBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("登录 按钮");
				String username = userName.getText().toString();
				String password = passWord.getText().toString();
				// 判断三种格式是否正确
				if (getUserTypeKey(username) == null) {
					Toast.makeText(AppActivity.mActivity, "账号格式有误，请您重新输入", Toast.LENGTH_LONG)
							.show();
					userName.requestFocus();
				} else {
					// The ps parameter carries the encrypted blob from convertToLua, and the Lua
					// event receives the full URL.
					final String encrptString = PassportData.PASSPORT_QUICK_URL + "?ps="
							+ convertToLua(username, password);
					// The event is posted to the Lua thread instead of running on the UI thread
					// that handles this click.
					AppActivity.mActivity.runOnLuaThread(new Runnable() {
						@Override
						public void run() {

							HandMachine.getHandMachine().luaCallEvent(
									"SpiderQuickLogin", encrptString);
						}
					});
					close();
				}
			}
		});
		remindBox = (CheckBox) loginView.findViewById(R.id.remindBox);
		findPwd = (TextView) loginView.findViewById(R.id.findpwd);
		findPwd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		findPwd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent passIntent = new Intent(AppActivity.mActivity,
						PassActivity.class);
				passIntent.putExtra("find_pwd", true);
				passIntent.putExtra("root_url", PassportData.PASSPORT_H5_URL);
				AppActivity.mActivity.startActivityForResult(passIntent, Game.LANVERIA_PASS_REQUEST_CODE);
				close();
			}
		});

		popupWindow.setContentView(loginView);
		// A background drawable is set so that setOutsideTouchable can dismiss the popup on
		// touches outside it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
	}

	private void initAccount() {
		SharedPreferences preference = context.getSharedPreferences("passport",
				Context.MODE_PRIVATE);
		String userName = preference.getString("username", "");
		String password = preference.getString("password", "");
		// With nothing stored yet, the box starts checked and both fields start empty.
		boolean isRemind = preference.getBoolean("isRemind", true);

		Log.d("preference", "userName" + userName);
		Log.d("preference", "isRemind" + isRemind);

		remindBox.setChecked(isRemind);
		this.userName.setText(userName);
		// The password must be set after the user name, because setting the user name fires the
		// watcher that clears the password.
		this.passWord.setText(password);
		this.userName.requestFocus();
	}

	private void saveAccount() {
		SharedPreferences preference = context.getSharedPreferences("passport",
				Context.MODE_PRIVATE);
		boolean isRemind = remindBox.isChecked();
		String userName = PassportLoginwindow.this.userName.getText()
				.toString();
		String password = passWord.getText().toString();

		SharedPreferences.Editor editor = preference.edit();
		editor.putBoolean("isRemind", isRemind);
		// When remembering is off, empty strings are stored so the next show starts blank; commit
		// writes synchronously.
		if (isRemind) {
			editor.putString("username", userName);
			editor.putString("password", password);
		} else {
			editor.putString("username", "");
			editor.putString("password", "");
		}
		editor.commit();

		Log.d("preference", "userName" + userName);
		Log.d("preference", "isRemind" + isRemind);
	}

	@Override
	public void show() {
		initAccount();
		popupWindow.showAtLocation(context.getWindow().getDecorView(),
				Gravity.CENTER, 0, 0);
	}

	@Override
	public void close() {
		if (popupWindow != null) {
			popupWindow.dismiss();
			PopupwindowManager.getPopupwindowManager().getPopups()
					.remove(Integer.valueOf(popupId));
		}
		// Runs even when popupWindow is null, so the fields are saved on every close.
		saveAccount();
	}

	public void dismiss() {
		close();
	}

	private String convertToLua(String userName, String password) {
		// TreeMap orders keys alphabetically (bynum, devid, email, gameversion, phone, pwd,
		// source, timestamp, type), which fixes the exact string that the signature covers.
		TreeMap<String, Object> hashMap = new TreeMap<String, Object>();
		String userTypeKey = getUserTypeKey(userName);
		hashMap.put(userTypeKey, userName);
		hashMap.put("devid", 1);
		hashMap.put("gameversion", "1.2.1");
		hashMap.put("pwd", password);
		hashMap.put("source", "1362118190");
		hashMap.put("timestamp", 1397528075);
		hashMap.put("type", getUserType(userName));

		// UTF-8 is always available in Java, so the catch is not expected to run; if it did,
		// baseStr would stay empty.
		String baseStr = "";
		try {
			baseStr = joinsLanveria(hashMap);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String shaStr = baseStr + "YOUR_SIGN_SECRET";
		System.out.println("SHA1=" + SHA1(shaStr));
		// The signature is the lowercase hex SHA-1 of the joined parameters with the secret
		// appended, and it is added last, after the sorted parameters.
		String dataStr = baseStr + "&signature=" + SHA1(shaStr);
		// The whole query string, signature included, is RC4-encrypted with the PassportData key.
		return RC4.encry_RC4_string(dataStr, PassportData.BOYAARC4SECRET);

	}

	/**
	 * Hashes the bytes of s in the platform default charset and returns lowercase hex, or "" if
	 * MD5 is unavailable.
	 */
	public static String md5(String s) {
		String ret = "";
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(s.getBytes());
			byte[] m = md5.digest();
			ret = toHexString(m);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return ret;

	}

	/**
	 * Same as md5 but with SHA-1, giving 40 hex characters.
	 */
	public static String SHA1(String s) {
		String ret = "";
		try {
			MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
			sha1.update(s.getBytes());
			byte[] m = sha1.digest();
			ret = toHexString(m);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return ret;

	}

	/**
	 * Returns two lowercase hex digits per byte, or null for null input; e.g. byte -1 becomes 0xFF
	 * & 0xFF = 255, giving "ff", and byte 10 gives "a", padded to "0a".
	 */
	public static String toHexString(byte[] keyData) {
		if (keyData == null) {
			return null;
		}
		int expectedStringLen = keyData.length * 2;
		StringBuilder sb = new StringBuilder(expectedStringLen);
		for (int i = 0; i < keyData.length; i++) {
			String hexStr = Integer.toString(keyData[i] & 0x00FF, 16);
			if (hexStr.length() == 1) {
				hexStr = "0" + hexStr;
			}
			sb.append(hexStr);
		}
		return sb.toString();
	}

	/**
	 * Recursive: a String or Integer is URL-encoded as a value, a TreeMap becomes key=value pairs
	 * joined by "&" with keys left unencoded, and null or any other type yields "".
	 */
	public static String joinsLanveria(Object o)
			throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder("");
		if (o == null) {
			return sb.toString();
		}
		if (o instanceof String || o instanceof Integer) {
			System.out.println("encode tt===============");
			return URLEncoder.encode(String.valueOf(o), "UTF-8");
		}
		if (o instanceof TreeMap) {
			TreeMap<String, Object> map = (TreeMap<String, Object>) o;
			Iterator<String> iter = map.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				Object jsonValue = map.get(key);
				sb.append(key + "=" + joinsLanveria(jsonValue));
				sb.append("&");
			}
			// Drops the trailing "&", e.g. "a=1&b=2&" becomes "a=1&b=2".
			sb.replace(sb.length() - 1, sb.length(), "");
		}
		return sb.toString();
	}

	public String getUserTypeKey(String userName) {
		// Checks in order email, phone, id, so the first match wins; e.g. "13800000000" gives
		// "phone".
		return isEmail(userName) ? "email"
				: isPhone(userName) ? "phone"
						: isLanveriaId(userName) ? "bynum" : null;
	}

	public String getUserType(String userName) {
		// Same order as getUserTypeKey but falls back to "VISIT"; the login button reaches
		// convertToLua only when the key is non-null.
		return isEmail(userName) ? "EMAIL"
				: isPhone(userName) ? "PHONE" : isLanveriaId(userName) ? "BYNUM"
						: "VISIT";
	}

	public boolean isEmail(String userName) {
		String regex = "^[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}";
		return userName.matches(regex);
	}

	public boolean isPhone(String userName) {
		// Exactly 11 digits, the first of them 1.
		String regex = "^[1][0-9]{10}$";
		return userName.matches(regex);
	}

	public boolean isLanveriaId(String userName) {
		// One letter followed by 5 to 19 letters, digits, "_" or "-", so the total length is 6 to
		// 20.
		String regex = "^[a-zA-Z][a-zA-Z0-9_-]{5,19}$";
		return userName.matches(regex);
	}

}
