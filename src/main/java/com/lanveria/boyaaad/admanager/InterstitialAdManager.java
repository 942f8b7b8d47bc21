/*
 * Shows one interstitial ad dialog per instance, built from the single ad that AdDataManagement
 * caches. It comes in a one-button form (view style 0, bottom buttons hidden) or a two-button form
 * (view style 1, button texts set). Each call builds a new InterstitialAdView. Only when the
 * interstitial state is 1 and the dialog is not already up does it show, report that one ad's
 * exposure and prefetch business type "2". The setters and the cancel methods act on the newest
 * view and the single dialog.
 */
package com.lanveria.boyaaad.admanager;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;

import com.lanveria.boyaaad.Entity.AdEntity;
import com.lanveria.boyaaad.httpUtil.HttpResult;
import com.lanveria.boyaaad.network.ResponseListener;
import com.lanveria.boyaaad.network.request.RequestConfig;
import com.lanveria.boyaaad.service.FloatWindowService;
import com.lanveria.boyaaad.util.ResourceUtil;
import com.lanveria.boyaaad.widget.InterstitialAdView;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * <p>
 * the advertising dialog box manager
 * </p>
 * 
 */
public class InterstitialAdManager {

	/**
	 * Created once, non-cancelable, and then reused whatever activity later calls.
	 */
	Dialog dlg;

	/**
	 * Replaced on each show call, whether or not the dialog is shown.
	 */
	InterstitialAdView interstitialAdView;

	
	public void setInterstitialAdDialogBgColor(int colorId) {
		if (interstitialAdView != null) {
			interstitialAdView.setDialogBgColor(colorId);
		}
	}

	public void setInterstitialAdDialogBgDrawble(int drawbleId) {
		if (interstitialAdView != null) {
			interstitialAdView.setDialogBgDrawble(drawbleId);
		}
	}

	/**
	 * to show a single button of ad dialog
	 * 
	 * @param listener
	 *            Pls use InterstitialAdView.OnInterstitiaSinglelListener  .class
	 */
	public int showInterstitialAdDialog(Activity activity,
			final InterstitialAdView.OnInterstitiaSinglelListener listener) {
		if (dlg == null) {
			dlg = new Dialog(activity, ResourceUtil.getStyleId(activity,
					"boyaaaAdDialog"));
			dlg.setCanceledOnTouchOutside(false);
			dlg.setCancelable(false);
		}
		interstitialAdView = new InterstitialAdView(activity, 0);
		interstitialAdView
				.setOnInterstitiaSinglelListener(listener);
		interstitialAdView
				.setAdEntity(AdDataManagement.getInstance().getmCacheAD());
		interstitialAdView.hideBottomButton(true);
		Window window = dlg.getWindow();
		window.setGravity(Gravity.CENTER);
		int state;
		
		// An already showing dialog returns 1 and keeps its content. In this one-button form any
		// other state that is not 1 is returned as 0; for example, a state of 2 returns 0.
		state = AdDataManagement.getInstance().getAppInterstitialState();

		if (dlg != null && dlg.isShowing()) {
			state = 1;
		} else if (state == 1) {
			dlg.show();
			
			//上报给服务器数据
			final List<AdEntity> ads = new ArrayList<AdEntity>();
			// The report and its failure fallback both use a one-element list holding the cached
			// ad read at show time.
			ads.clear();
			ads.add(AdDataManagement.getInstance().getmCacheAD());
			String selectedAdvsionIds = RequestConfig.getReportData(ads);
			AdDataManagement.getInstance().aDshowReport("exposure", selectedAdvsionIds, activity, new ResponseListener<HttpResult>() {
				@Override
				public void onSuccess(HttpResult result) {
				}
				@Override
				public void onError(HttpResult result) {
					// Saved with a time of firstServerTime plus pastTime times 1000, computed in
					// long.
					AdDataManagement.getInstance().saveReportData(ads,
							"exposure", FloatWindowService.firstServerTime + FloatWindowService.pastTime*1000L);
				}
			});
			
			window.setContentView(interstitialAdView);

			window.setLayout(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			// 显示后进行预缓存
			String[] businessTypes = { "2" };
			AdDataManagement.getInstance().getAllAdCacheData(businessTypes, activity);
		} else {
			state = 0;
		}
		return state;
		
	}
	/**
	 * to show two button of ad dialog
	 * @param listener Pls use InterstitialAdView.OnInterstitialListener .class
	 */
//	示屏广告场景是否可以打开展示页面ReqState=1时才可以打开展示，其他情况都不可显示;打开成功展示后，上报曝光
	public int showInterstitialAdDialog(Activity activity,
			final InterstitialAdView.OnInterstitialListener listener,int buttonLeft,int buttonRight) {
		if (dlg == null) {
			dlg = new Dialog(activity, ResourceUtil.getStyleId(activity,
					"boyaaaAdDialog"));
			dlg.setCanceledOnTouchOutside(false);
			dlg.setCancelable(false);
		}
		interstitialAdView = new InterstitialAdView(activity, 1);
		interstitialAdView
				.setOnInterstitialListener(listener);
		interstitialAdView
				.setAdEntity(AdDataManagement.getInstance().getmCacheAD());
		interstitialAdView.hideBottomButton(false);
		
		interstitialAdView.setButtonText(buttonLeft, buttonRight);
		
		Window window = dlg.getWindow();
		window.setGravity(Gravity.CENTER);
		int state;
		
		// A dialog that is already showing forces 1 without its content being refreshed.
		state = AdDataManagement.getInstance().getAppInterstitialState();
		if (dlg != null && dlg.isShowing()) {
			state = 1;
		} else if (state == 1) {
			dlg.show();
			
			//上报给服务器数据
			final List<AdEntity> ads = new ArrayList<AdEntity>();
			ads.clear();
			ads.add(AdDataManagement.getInstance().getmCacheAD());
			String selectedAdvsionIds = RequestConfig.getReportData(ads);
			AdDataManagement.getInstance().aDshowReport("exposure", selectedAdvsionIds, activity, new ResponseListener<HttpResult>() {
				@Override
				public void onSuccess(HttpResult result) {
				}
				@Override
				public void onError(HttpResult result) {

					// Same failure fallback as the one-button form, saving the single cached ad
					// captured at show time.
					AdDataManagement.getInstance().saveReportData(ads,
							"exposure", FloatWindowService.firstServerTime + FloatWindowService.pastTime*1000L);
				}
			});
			
			window.setContentView(interstitialAdView);

			window.setLayout(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			// 显示后进行预缓存
			String[] businessTypes = { "2" };
			AdDataManagement.getInstance().getAllAdCacheData(businessTypes, activity);
		}
		return state;
	}
	
	
	/**
	 * Dismisses the dialog but keeps it, so the next show reuses it.
	 */
	public void cancelInterstitialAdDialog() {
		if (dlg != null) {
			dlg.dismiss();
		}
	}

	/**
	 * Sets back-key and outside-touch cancel together. The show methods set both to false only
	 * when they first build the dialog.
	 */
	public void setCancelble(boolean iscancel) {
		if (dlg != null) {
			dlg.setCancelable(iscancel);
			dlg.setCanceledOnTouchOutside(iscancel);
		}
	}
}
