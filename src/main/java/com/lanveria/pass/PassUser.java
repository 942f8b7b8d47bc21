/*
 * Holds the signed-in user's profile in one process-wide instance. parse clears that instance and
 * refills it from JSON text, marking it logged in only when the text parses. The package-private
 * setters let PassActivity restore the fields it keeps in preferences. Other callers read the
 * profile through the getters.
 */
package com.lanveria.pass;

import android.text.TextUtils;

import org.json.JSONObject;

public class PassUser {
	
	/**
	 * Created on the first getInstance call and then shared by parse, PassActivity.close and
	 * guest.
	 */
	private static PassUser mPassUser;
	private long bid;
	private String phone, email, bynum, name, accesstoken, country, province, city, type, avatar, sig;
	private int gender, code;
	private boolean isLogined;

	public static PassUser getInstance(){
		if(mPassUser == null){
			mPassUser = new PassUser();
		}
		return mPassUser;
	}

	public long getBid() {
		return bid;
	}

	public String getPhone() {
		return phone;
	}

	public String getEmail() {
		return email;
	}

	public String getCountry() {
		return country;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getType() {
		return type;
	}

	public String getAvatar() {
		return avatar;
	}

	public int getGender() {
		return gender;
	}

	public int getCode() {
		return code;
	}

	public String getBynum() {
		return bynum;
	}

	public String getName() {
		return name;
	}

	public String getAccesstoken() {
		return accesstoken;
	}

	public boolean isLogined() {
		return isLogined;
	}
	
	public String getSig(){
		return sig;
	}
	
	void setBid(long bid) {
		this.bid = bid;
	}
	void setPhone(String phone) {
		this.phone = phone;
	}
	void setEmail(String email) {
		this.email = email;
	}
	void setType(String type) {
		this.type = type;
	}
	public void setLogined(boolean isLogined) {
		this.isLogined = isLogined;
	}
	
	/**
	 * Resets every field to the value a fresh instance has, including isLogined = false.
	 */
	public void clear(){
		isLogined = false;
		bid = 0;
		phone = null;
		email = null;
		bynum = null;
		name = null;
		accesstoken = null;
		gender = 0;
		country = null;
		province = null;
		city = null;
		type = null;
		avatar = null;
		code = 0;
		sig = null;
	}
	
	/**
	 * Returns the shared instance rather than a new object, so references obtained earlier see the
	 * new values. Null or empty data leaves it cleared and not logged in. Absent keys take the
	 * optX defaults, 0 or "".
	 */
	public static PassUser parse(String data){
		PassUser passUser = PassUser.getInstance();
		passUser.clear();
		if(!TextUtils.isEmpty(data)){
			try{
				JSONObject userJson = new JSONObject(data);
				passUser.bid = userJson.optLong("bid");
				passUser.phone = userJson.optString("phone");
				passUser.email = userJson.optString("email");
				passUser.bynum = userJson.optString("bynum");
				passUser.name = userJson.optString("name");
				passUser.accesstoken = userJson.optString("accesstoken");
				passUser.avatar = userJson.optString("avatar");
				passUser.gender = userJson.optInt("gender");
				passUser.country = userJson.optString("country");
				passUser.province = userJson.optString("province");
				passUser.city = userJson.optString("city");
				passUser.type = userJson.optString("type");
				passUser.code = userJson.optInt("code");
				passUser.sig = userJson.optString("sig");
				
				// Set only after every field has been read, so isLogined is true only when the
				// JSON parsed.
				passUser.isLogined = true;
			}catch(Exception e){
				e.printStackTrace();
				// Clears again so a failure does not leave a half-filled profile behind.
				passUser.clear();
			}
		}
		return passUser;
	}
}
