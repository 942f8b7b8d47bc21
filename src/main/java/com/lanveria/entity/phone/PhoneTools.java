/*
 * Singleton that opens the phone dialer, prefilled with a given number, by starting an ACTION_DIAL
 * intent from AppActivity.mActivity.
 */
package com.lanveria.entity.phone;

import android.content.Intent;
import android.net.Uri;

import com.lanveria.made.AppActivity;

/**
 * 拨打电话工具类
 *
 */
public class PhoneTools {

	private static PhoneTools instance = null;

	private PhoneTools() {
		super();
	}

	public static PhoneTools getInstance() {
		if (instance == null) {
			instance = new PhoneTools();
		}
		return instance;
	}

	/**
	 *  实现拨打电话功能
	 * @param telNum
	 */
	public void call(String telNum) {
		
		if(telNum!= null){
			// A null number is skipped; any other string is appended to "tel:" without checking.
			Uri uri = Uri.parse("tel:"+telNum);
			Intent intent = new Intent(Intent.ACTION_DIAL, uri);
			AppActivity.mActivity.startActivity(intent);
		}
	}
	
}
