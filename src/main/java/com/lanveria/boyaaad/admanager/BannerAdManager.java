/*
 * Shows one banner ad dialog per instance in two forms: a single close-listener form (view style
 * 0) and a two-button form (view style 1) with caller-chosen button text. Both forms build a new
 * BannerAdView from AdDataManagement's banner list. They show the dialog, report exposure and
 * prefetch business type "5" only when the banner state is 1 and the dialog is not already
 * showing. The background setters and the cancel methods act on the newest view and the one
 * dialog.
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
import com.lanveria.boyaaad.widget.BannerAdView;

import java.util.ArrayList;
import java.util.List;

public class BannerAdManager {

	/**
	 * Built once on the first show and never rebuilt, so later calls with another activity still
	 * use the first activity's dialog. It starts non-cancelable.
	 */
	Dialog dlg;

	/**
	 * Replaced on every show call, even one that does not show, so the background setters act on
	 * the newest view.
	 */
	BannerAdView mBannerAdView;

	public int showBannerAdDialog(Activity activity,
			final BannerAdView.OnBannerCloselListener closeListener) {

		if (dlg == null) {
			dlg = new Dialog(activity, ResourceUtil.getStyleId(activity,
					"boyaaaAdDialog"));
			dlg.setCanceledOnTouchOutside(false);
			dlg.setCancelable(false);
		}
		mBannerAdView = new BannerAdView(activity, 0);
		mBannerAdView
				.setOnBannerSinglelListener(closeListener);
		mBannerAdView
				.setAdapter(AdDataManagement.getInstance().getAppBannerList());
		Window window = dlg.getWindow();
		window.setGravity(Gravity.CENTER);
		int state;
		// If the dialog is already showing, the method returns 1 without replacing its content.
		// Otherwise it returns the banner state, and only 1 shows the dialog.
		state = AdDataManagement.getInstance().getAppBannerState();

		if (dlg != null && dlg.isShowing()) {
			state = 1;
		} else if (state == 1) {
			dlg.show();
			
			//上报给服务器数据
			final List<AdEntity> ads = new ArrayList<AdEntity>();
			ads.clear();
			List<AdEntity> bannerList = AdDataManagement.getInstance().getAppBannerList();
			if(bannerList!=null&&bannerList.size()!=0){
				ads.addAll(bannerList);
			}
			String selectedAdvsionIds = RequestConfig.getReportData(ads);
			AdDataManagement.getInstance().aDshowReport("exposure", selectedAdvsionIds, activity, new ResponseListener<HttpResult>() {
				@Override
				public void onSuccess(HttpResult result) {
				}
				@Override
				public void onError(HttpResult result) {
					// Failed reports are saved with a time of firstServerTime plus pastTime times
					// 1000 in long arithmetic; pastTime 5 adds 5000.
					AdDataManagement.getInstance().saveReportData(ads,
							"exposure", FloatWindowService.firstServerTime + FloatWindowService.pastTime*1000L);
				}
			});
			
			window.setContentView(mBannerAdView);

			window.setLayout(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			// Prefetch for business type "5" runs only after a successful show.
			String[] businessTypes = { "5" };
			AdDataManagement.getInstance().getAllAdCacheData(businessTypes, activity);
		}
		return state;
	}

	/**
	 * Two-button form: same flow as above, using view style 1, a two-way listener and the button
	 * texts passed to the view.
	 */
	public int showBannerAdDialog(Activity activity,
			final BannerAdView.OnBannerListener bannerListener, int buttonLeft,
			int buttonRight) {

		if (dlg == null) {
			dlg = new Dialog(activity, ResourceUtil.getStyleId(activity,
					"boyaaaAdDialog"));
			dlg.setCanceledOnTouchOutside(false);
			dlg.setCancelable(false);
		}
		mBannerAdView = new BannerAdView(activity, 1);
		mBannerAdView.setOnBannerListener(bannerListener);
		mBannerAdView
				.setAdapter(AdDataManagement.getInstance().getAppBannerList());
		mBannerAdView.setButtonText(buttonLeft, buttonRight);
		Window window = dlg.getWindow();
		window.setGravity(Gravity.CENTER);

		int state;
		
		state = AdDataManagement.getInstance().getAppBannerState();

		if (dlg != null && dlg.isShowing()) {
			state = 1;
		} else if (state == 1) {
			dlg.show();
			
			//上报给服务器数据
			final List<AdEntity> ads = new ArrayList<AdEntity>();
			ads.clear();
			List<AdEntity> bannerList = AdDataManagement.getInstance().getAppBannerList();
			if(bannerList!=null&&bannerList.size()!=0){
				ads.addAll(bannerList);
			}
			String selectedAdvsionIds = RequestConfig.getReportData(ads);
			
			AdDataManagement.getInstance().aDshowReport("exposure", selectedAdvsionIds, activity,new ResponseListener<HttpResult>() {
				@Override
				public void onSuccess(HttpResult result) {
				}

				@Override
				public void onError(HttpResult result) {
					AdDataManagement.getInstance().saveReportData(ads,
							"exposure", FloatWindowService.firstServerTime + FloatWindowService.pastTime*1000L);
				}
			});
			
			window.setContentView(mBannerAdView);

			window.setLayout(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			String[] businessTypes = { "5" };
			AdDataManagement.getInstance().getAllAdCacheData(businessTypes, activity);
		}
		return state;
		
	}

	public void setBannerAdDialogBgColor(int colorId) {
		if (mBannerAdView != null) {
			mBannerAdView.setDialogBgColor(colorId);
		}
	}

	public void setBannerAdDialogBgDrawble(int drawbleId) {
		if (mBannerAdView != null) {
			mBannerAdView.setDialogBgDrawble(drawbleId);
		}
	}

	/**
	 * Dismisses the dialog but keeps it, so the next show reuses it.
	 */
	public void cancelBannerAdDialog() {
		if (dlg != null) {
			dlg.dismiss();
		}
	}

	/**
	 * Unlike AdWallManager.setCancelable, this sets both back-key and outside-touch cancel.
	 */
	public void setCancelble(boolean iscancel) {
		if (dlg != null) {
			dlg.setCancelable(iscancel);
			dlg.setCanceledOnTouchOutside(iscancel);
		}
	}

}
