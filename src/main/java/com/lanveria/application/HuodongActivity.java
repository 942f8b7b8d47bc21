/*
 * Shows an activity page in a WebView: it reads a page URL, a center URL and a data string from
 * the launching intent, then POSTs the data to the page URL, with the data also appended to the
 * URL. A WebViewClient intercepts every navigation: client-api links become a JSON jump request
 * raised on the game's Lua side and close the screen, while other links load in place under a
 * progress dialog that closes when the page finishes. The on-screen back button and the hardware
 * back key share one handler that steps back one page, reloads the center page or closes the
 * screen. Both URLs are static, so they outlive this instance.
 */
package com.lanveria.application;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanveria.entity.common.LanveriaProgressDialog;
import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.errenmajiang.QIHU360.R;
import com.lanveria.made.AppActivity;

import java.util.TreeMap;

import org.apache.http.util.EncodingUtils;

public class HuodongActivity extends Activity {
	/**
	 * Static, so the value last set here stays visible after this activity closes; onCreate
	 * overwrites both fields from the intent.
	 */
	public static String huodongUrl = "";
	public static String huodongCenterUrl = "";
	private WebView huodongView = null;
	private View framelayout_top;
	private  RelativeLayout relative_webview;
	private View relative_image;
	private TextView title = null;
	private LanveriaProgressDialog proDialog = null;
	/**
	 * Set true when a non-center page is loaded; one back step clears it, so the next back press
	 * takes the other branch of onBackClick.
	 */
	private Boolean canBack = true;
	private String postData = "";
	private Activity huodongObject = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.webwindow);
		huodongObject = this;

		Intent intent = getIntent();
		postData = intent.getStringExtra("data");
		huodongUrl = intent.getStringExtra("huodongUrl");
		huodongCenterUrl = intent.getStringExtra("huodongCenterUrl");
		huodongView = (WebView) findViewById(R.id.webwindowview);
		relative_webview = (RelativeLayout) findViewById(R.id.relative_webview);
		framelayout_top = findViewById(R.id.framelayout_top);
		relative_image = findViewById(R.id.relative_image);
		title = (TextView) findViewById(R.id.title);
		title.setText("活动中心"); 
		// Runs after all views are looked up, because it changes the layout only when every one of
		// them was found.
		statusVisible();
		WebSettings settings = huodongView.getSettings();
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		settings.setJavaScriptEnabled(true);
		huodongView.setBackgroundColor(Color.TRANSPARENT);

		huodongView.setVerticalScrollBarEnabled(false);

		proDialog = new LanveriaProgressDialog(this);
		proDialog.show();
		settings.setDefaultTextEncodingName("utf-8");

		Button back = (Button) findViewById(R.id.backBtn);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AppActivity.mActivity.playButtonEffect();
				onBackClick();
			}
		});

		huodongView.requestFocus();
		/** 下载监听事件 **/
		huodongView.setDownloadListener(new WebViewDownLoadListener());
		huodongView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links with this scheme are game commands, not pages:
				// lanveria-client-api:x?jump=room&jump_param=a=1 sends jump room and jump_param
				// a=1, then the screen closes.
				if (url.startsWith("lanveria-client-api:")) {
					startGame(url);
					finish();
					return true;
				}

				if(huodongObject!=null){
				 proDialog.show();
				}
				// A blank page is replaced by a POST of the data to the center URL; url then
				// equals the center URL, so the check below does not load it again.
				if (url.equals("about:blank")) {
					url = huodongCenterUrl;
					huodongView.postUrl(url, EncodingUtils.getBytes(postData,
							"BASE64"));
				}
				// Any other page is loaded with GET, becomes the current URL, and allows one back
				// step again.
				if (url != null
						&& !huodongCenterUrl.equalsIgnoreCase(url)) {
					huodongUrl = url;
					view.loadUrl(url);
					canBack = true;
				}
	
				// Returning true in every case means the WebView never follows a link by itself;
				// each load goes through the calls above.
				return true;
			}

			public void onPageFinished(WebView view, String url) {
				if (proDialog != null && huodongObject!=null ) {
					proDialog.dismiss();
				}
				super.onPageFinished(view, url);
			}
		});
		System.out.println("huodongUrl ||" + huodongUrl);
		System.out.println("postData || " + postData);
		// The data is sent both as the URL tail and as the POST body: a page URL ending in ?id=3
		// with data k=v becomes ?id=3&k=v.
		huodongUrl =  huodongUrl + "&"+ postData;
		huodongView.postUrl(huodongUrl, EncodingUtils.getBytes(postData,
				"BASE64"));
	}
	/**
	 * Hides the header image and title and gives the WebView container wrap-content size with a
	 * zero top margin, so the page starts at the top of the screen.
	 */
	public void statusVisible(){
		    if(relative_webview!=null &&framelayout_top!=null && relative_image!=null &&title!=null ){
			   RelativeLayout.LayoutParams textviewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
				textviewParams.topMargin = convertDipsToPixels((float) 0);
				relative_webview.setLayoutParams(textviewParams);
				framelayout_top.setBackgroundColor(Color.TRANSPARENT);
				relative_image.setVisibility(View.GONE);
				title.setVisibility(View.GONE);
		    }
	}
	  
	  
    /**
     * Multiplies by the display density and rounds: 10 dip at density 1.5 gives 15 pixels.
     */
    private int convertDipsToPixels(float pDIPs) {  
    float scale = getResources().getDisplayMetrics().density;  
    return Math.round(pDIPs * scale);  
     }  	
	private void startGame(String url) {
		int jumpIndex = url.indexOf("jump=");
		int paramIndex = url.indexOf("jump_param=");
		String jump = "";
		String param = "";
		if (jumpIndex > 0) {
			// jump 的值到其后的第一个 & 为止
			int jumpEnd = url.indexOf("&", jumpIndex);
			jump = url.substring(jumpIndex + 5, jumpEnd > 0 ? jumpEnd : url.length());
		}
		if (paramIndex > 0) {
			// jump_param takes the rest of the URL, ampersands included, so a=1&b=2 stays whole.
			param = url.substring(paramIndex + 11, url.length());
		}
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("jump", jump);
		map.put("jump_param", param);
		JsonUtil statusJson = new JsonUtil(map);
		final String functionParasm = statusJson.toString();

		// The event is raised on the Lua thread rather than on the UI thread that runs this
		// method.
		AppActivity.mActivity.runOnLuaThread(new Runnable()
		{

			@Override
			public void run()
			{
				System.out.println("functionParasm " + functionParasm);
				 HandMachine.getHandMachine().luaCallEvent("ActivityGoFunction", functionParasm);
			}
			
		});
	}


	/**返回处理：
	 * 1.可后退且允许后退时，加载上一条历史记录
	 * 2.链接含 extra[title]=1 时关闭活动界面
	 * 3.否则重新加载活动中心页
	 * */
	protected void onBackClick() {
		// Loads the previous history entry with loadUrl instead of goBack, which adds a new entry;
		// canBack then turns false, so the next press reaches the else branch, where huodongUrl
		// already holds the center URL.
		if (huodongView != null && huodongView.canGoBack()&&canBack) {
			huodongUrl = huodongCenterUrl;
		    huodongView.loadUrl(huodongView.copyBackForwardList()
					.getItemAtIndex(
							huodongView.copyBackForwardList().getCurrentIndex() - 1)
					.getUrl());
		    canBack = false;
		} else {
			// The screen closes only when the current URL carries this flag; otherwise the center
			// page is POSTed again.
			if(huodongUrl.contains("extra[title]=1")){
				if(proDialog!=null){
					proDialog.dismiss();
				}
				finish();
				
			}else{
			huodongUrl = huodongCenterUrl;
			//重新加载活动中心页
			huodongView.postUrl(huodongCenterUrl, EncodingUtils.getBytes(
					postData, "BASE64"));
			canBack = false;
			}
		
		}
	}

	/**
	 * Downloads are not handled in the WebView; the URL is passed to whichever app handles
	 * ACTION_VIEW for it.
	 */
	private class WebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			if (url != null) {
				Uri uri = Uri.parse(url);
				if (uri != null) {
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 回退键
             System.out.println("back click");  
			onBackClick();
			// Back never closes the screen directly. Other keys get their default handling.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
