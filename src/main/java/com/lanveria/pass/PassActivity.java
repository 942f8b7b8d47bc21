/*
 * An Activity that shows the account pages in a full-screen WebView, with a centered progress
 * spinner drawn over it. onCreate reads manifest meta-data and intent extras, builds the start URL
 * and loads it. When the first page finishes, it calls the page's _dataInit and hides the spinner.
 * The page then calls back into native code through JS: getInitData supplies stored login state
 * and app info, getData signs parameters, and setData stores user info, clears the cache, or ends
 * the activity. Login state lives both in SharedPreferences and in the PassUser singleton, and
 * close merges the two before setting the result.
 */
package com.lanveria.pass;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.lanveria.pass.security.Security;
import com.lanveria.pass.util.DimenUtil;
import com.lanveria.pass.util.PhoneUtil;

import org.json.JSONObject;

public class PassActivity extends Activity {
	public final static String CHANGE_ACCOUNT = "change_pass_account";
	public final static String REGISTER = "register";
	public final static String FIND_PWD = "find_pwd";
	public final static String LANGUAGE = "language";
	/**
	 * Default base of the page URL. A non-empty "root_url" extra replaces it, and onCreate appends
	 * a language segment, a time query and a hash route.
	 */
	private String rootUrl = "https://id.example/h5/";
	private WebView mWebView;
	private ProgressBar mProgressBar;
	private SharedPreferences spf;
	/**
	 * When set, stored login is ignored in two places: getInitData reports isLogin 0, and close
	 * does not restore the user from preferences.
	 */
	private boolean isChangePassAccount;
	private boolean isRegister;
	private boolean isFindPwd;
	
	private long appkey;
	private String appname;
	private String applogo;
	/**
	 * Filled by parseMetaData and used only as the suffix in getSig.
	 */
	private String APP_SECRET;
	private String appLanguage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, which is the last step of
		// onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		DimenUtil.init(this);
		// Private preferences file holding the login state that parseUserInfo writes and that
		// close and getInitData read.
		spf = getSharedPreferences("lanveria_pass_sdk", Activity.MODE_PRIVATE);
		// Runs before the intent language is read, so an "app_language" extra can replace the
		// manifest value. If a required entry is missing, the IllegalArgumentException propagates
		// out of onCreate.
		parseMetaData(this);
		isChangePassAccount = getIntent().getBooleanExtra("change_pass_account", false);
		isRegister = getIntent().getBooleanExtra("register", false);
		isFindPwd = getIntent().getBooleanExtra("find_pwd", false);
		String tempUrl = getIntent().getStringExtra("root_url");
		if(!TextUtils.isEmpty(tempUrl)){
			rootUrl = tempUrl;
		}
		
		// The intent language overrides the manifest language only when given
		String tempLanguage = getIntent().getStringExtra("app_language");
		if(!TextUtils.isEmpty(tempLanguage)){
			appLanguage = tempLanguage;
		}
		mWebView = new WebView(this);
		mWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setLoadsImagesAutomatically(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setDatabaseEnabled(true);
		mWebView.getSettings().setDatabasePath("/data/data/" + getApplication().getPackageName() + "/app_database/");
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.addJavascriptInterface(new JS(), "AndroidDataProxy");
		mWebView.setWebViewClient(new WebViewClient(){
			// onPageFinished can fire more than once per load, so this flag limits the _dataInit
			// call and spinner hiding to the first finish. shouldOverrideUrlLoading clears it so
			// the next navigated page is initialised again.
			private boolean loadFinished;
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if(!loadFinished){
					// mProgressBar is assigned later in onCreate, but loading is asynchronous and
					// this callback arrives on the main thread after onCreate returns.
					mWebView.loadUrl("javascript:AndroidDataProxy._dataInit();");
					mProgressBar.setVisibility(View.GONE);
					loadFinished = true;
				}
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				loadFinished = false;
				// The super result is false, so the WebView goes on to load the URL itself.
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		// Tenths of a second, so each launch gets a different URL. For example, 1700000000123 ms
		// gives t=17000000001.
		long time = System.currentTimeMillis() / 100l;
		StringBuilder url = new StringBuilder(rootUrl);
		// With language "en" and the register flag set, the URL is rootUrl +
		// "en/?t=17000000001#!/selRegType". Register takes precedence when both flags are set.
		if(!TextUtils.isEmpty(appLanguage)){
			url.append(appLanguage).append("/");
		}
		url.append("?t=" + time);
		if(isRegister){
			url.append("#!/selRegType");
		}else if(isFindPwd){
			url.append("#!/findPwdType");
		}
		mWebView.loadUrl(url.toString());
		mProgressBar = new ProgressBar(this);
		// 0 means no custom drawable was passed, and the platform spinner is kept.
		int customPassProgressImage = getIntent().getIntExtra("custom_pass_progress_image", 0);
		if(customPassProgressImage != 0){
			mProgressBar.setIndeterminateDrawable(getResources().getDrawable(customPassProgressImage));
		}
		// A 60dp square spinner. It depends on DimenUtil.init having run at the start of onCreate.
		FrameLayout.LayoutParams fllp = new FrameLayout.LayoutParams(DimenUtil.dip2px(60), DimenUtil.dip2px(60));
		fllp.gravity = Gravity.CENTER;
		mProgressBar.setLayoutParams(fllp);
		
		FrameLayout rootView = new FrameLayout(this);
		rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		rootView.addView(mWebView);
		// Added after the WebView so the spinner draws on top of it.
		rootView.addView(mProgressBar);
		setContentView(rootView);
	}
	
	/**
	 * Reads the app key, name, logo and secret, which are all required, plus an optional language
	 * from the application's manifest meta-data. The key must parse as a long or Long.valueOf
	 * throws NumberFormatException. A NameNotFoundException is only logged, leaving the fields at
	 * their defaults.
	 */
	private void parseMetaData(Context ctx){
		try {
			ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);
			Object key = ai.metaData.get("boyaaappkey");
			Object name = ai.metaData.get("boyaaappname");
			Object logo = ai.metaData.get("boyaaapplogo");
			Object secret = ai.metaData.get("boyaaappsecret");
			Object language = ai.metaData.get("boyaalanguage");
			if (key != null && name != null && logo != null && secret != null) {

				appkey = Long.valueOf(key.toString());
				appname = name.toString();
				applogo = logo.toString();
				APP_SECRET = secret.toString();
				if (language != null) {
					appLanguage = language.toString();
				}
			} else {
				throw new IllegalArgumentException(
						"appkey, secret, appname and applogo must set in manifest.xml");
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * PassUser.parse resets the shared instance and refills it from data. Only when that succeeds
	 * are bid, email, phone and type saved, together with isLogin = 1. Empty or malformed data
	 * leaves the preferences unchanged.
	 */
	private void parseUserInfo(String data){
		PassUser passUser = PassUser.parse(data);
		if(passUser.isLogined()){
			Editor editor = spf.edit();
			editor.putInt("isLogin", 1);
			editor.putLong("bid", passUser.getBid());
			editor.putString("email", passUser.getEmail());
			editor.putString("phone", passUser.getPhone());
			editor.putString("type", passUser.getType());
			
			editor.commit();
		}
	}
	
	private void close(){
		PassUser passUser = PassUser.getInstance();
		// An in-memory login always wins. Otherwise the user saved by parseUserInfo is restored
		// into the singleton, unless the activity was opened to change account.
		if(!passUser.isLogined() && !isChangePassAccount){
			int isLogin = spf.getInt("isLogin", 0);
			if(isLogin == 1){
				passUser.setBid(spf.getLong("bid", 0l));
				passUser.setEmail(spf.getString("email", ""));
				passUser.setPhone(spf.getString("phone", ""));
				passUser.setType(spf.getString("type", ""));
				passUser.setLogined(true);
			}
		}
		
		if(passUser.isLogined()){
			setResult(Activity.RESULT_OK);
		}else{
			setResult(Activity.RESULT_CANCELED);
		}
		finish();
	}
	
	private void guest(){
		PassUser passUser = PassUser.getInstance();
		passUser.setLogined(false);
		// Result code 1 equals RESULT_FIRST_USER, which lets the caller tell a guest choice apart
		// from RESULT_OK (-1) and RESULT_CANCELED (0).
		setResult(1);
		finish();
	}
	
	/**
	 * The page calls these methods through the name AndroidDataProxy. The WebView invokes them on
	 * a thread other than the main thread.
	 */
	class JS {
		
		/**
		 * Builds the init data for the page: "isLogin", an optional "phone",
		 * "userinfo" (bid, email, phone, type) and "appinfo" (appkey, appname, applogo).
		 */
		public String getInitData() {
			try {
				
				int isLogin = 0;
				if(isChangePassAccount){
					isLogin = 0;
				}else{
					isLogin = spf.getInt("isLogin", 0);
				}
				JSONObject userinfo = new JSONObject();
				// When no stored login is reported, userinfo stays an empty object, but it is
				// still included in the result.
				if(isLogin == 1){
					userinfo.put("bid", spf.getLong("bid", 0l));
					userinfo.put("email", spf.getString("email", ""));
					userinfo.put("phone", spf.getString("phone", ""));
					userinfo.put("type", spf.getString("type", ""));
				}
				
				JSONObject appinfo = new JSONObject();
				appinfo.put("appkey", appkey);
				appinfo.put("appname", appname);
				appinfo.put("applogo", applogo);
				String phoneNumber = PhoneUtil.getPhoneNumber(PassActivity.this);
				
				JSONObject result = new JSONObject();
				result.put("isLogin", isLogin);
				// The device phone number is added only when PhoneUtil returns a non-empty value.
				if(!TextUtils.isEmpty(phoneNumber)){
					result.put("phone", phoneNumber);
				}
				result.put("userinfo", userinfo);
				result.put("appinfo", appinfo);
				
				return result.toString();
			} catch (Exception e) {
				e.printStackTrace();
				// The page receives an empty string on any failure, not JSON.
				return "";
			}
		}
		
		/**
		 * Applies Security.md5 to params, appends APP_SECRET to that result, and applies
		 * Security.md5 again.
		 */
		private String getSig(String params){
			return Security.md5(Security.md5(params) + APP_SECRET);
		}
		
		/**
		 * Takes a JSON request {"act": ..., "params": ...} and returns {"ret": ..., "data": ...}.
		 * ret is 1 for a known act. A missing act becomes "" and falls to the not-found branch
		 * with ret 0. Text that is not JSON gets the fixed error string.
		 */
		public String getData(String args) {
			try{
				JSONObject retData = new JSONObject();
				int ret = 0;
				
				JSONObject result = new JSONObject(args);
				String act = result.optString("act");
				if(act.equals("getSig")){
					ret = 1;
					String params = result.optString("params");
					retData.put("data", getSig(params));
				}else if(act.equals("checkApps")){
					ret = 1;
					// checkApps is acknowledged with ret 1 and empty data.
					retData.put("data", "");
				}else{
					retData.put("data", "act not found!");
				}
				retData.put("ret", ret);
				return retData.toString();
			}catch(Exception e){
				e.printStackTrace();
				return "{ \"ret\" : 0 , \"data\" :  \"System Error!\" }";
			}
		}
		
		/**
		 * Uses the same request and reply shape as getData, with data defaulting to "". The close
		 * and guest acts finish the activity, but the reply is still returned to the page.
		 */
		public String setData(String args) {
			try{
				JSONObject retData = new JSONObject();
				retData.put("data", "");
				int ret = 0;
				
				JSONObject result = new JSONObject(args);
				String act = result.optString("act");
				if(act.equals("close")){
					ret = 1;
					close();
				}else if(act.equals("clearCache")){
					ret = 1;
					mWebView.clearCache(true);
				}else if(act.equals("guest")){
					ret = 1;
					guest();
				}else if(act.equals("userinfo")){
					ret = 1;
					// optString yields the JSON text whether params is sent as a string or as a
					// nested object.
					String params = result.optString("params");
					parseUserInfo(params);
				}else{
					retData.put("data", "act not found!");
				}
				retData.put("ret", ret);
				return retData.toString();
			}catch(Exception e){
				e.printStackTrace();
				return "{ \"ret\" : 0 , \"data\" :  \"System Error!\" }";
			}
		}
	}
	
}
