/*
 * Opens three ad dialogs (a sudoku grid of wall ads, an H5 web page and a classified list) and
 * starts, stops or hides the floating recommend bar through FloatWindowService and
 * MyWindowManager's static state. Each show method builds a fresh content view and takes a state
 * from AdDataManagement. It shows the dialog, sends an exposure report and prefetches data only
 * when that state is 1 and the dialog is not already up. All three dialogs live in one shared
 * instance, so the cancel and cancelable methods act on whichever of them exist.
 */
package com.lanveria.boyaaad.admanager;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;

import com.lanveria.boyaaad.Config;
import com.lanveria.boyaaad.Entity.AdEntity;
import com.lanveria.boyaaad.Entity.ClassifyAdEntity;
import com.lanveria.boyaaad.httpUtil.HttpResult;
import com.lanveria.boyaaad.network.ResponseListener;
import com.lanveria.boyaaad.network.request.RequestConfig;
import com.lanveria.boyaaad.service.FloatWindowService;
import com.lanveria.boyaaad.util.ResourceUtil;
import com.lanveria.boyaaad.widget.ClassifyView;
import com.lanveria.boyaaad.widget.MyWindowManager;
import com.lanveria.boyaaad.widget.SudokuView;
import com.lanveria.boyaaad.widget.WebViewAdView;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry point for the sudoku, H5 and classify wall dialogs and for the floating recommend bar.
 * Each dialog is built once for a context and then reused on later calls from that context.
 */
public class AdWallManager {

	/**
	 * One dialog per wall kind: dlg for sudoku, classifydlg for classify and h5dlg for H5. Each
	 * stays null until its show method first runs.
	 */
	Dialog dlg, classifydlg, h5dlg;
	
	/**
	 * sudokuView is set only when the sudoku dialog is actually shown, so the background setters
	 * act on the last grid that was shown. classifyView, by contrast, is replaced on every
	 * showClassifyDialog call.
	 */
	SudokuView sudokuView;
	ClassifyView classifyView;

	private AdWallManager() {
	}

	/**
	 * Held statically, so the dialogs above outlive any single caller until a call from another
	 * context replaces them.
	 */
	private static AdWallManager uniqueInstance = null;

	/**
	 * Created on first call, so every caller from the same context shares the same three dialogs.
	 */
	public static AdWallManager getInstance() {
		if (uniqueInstance == null) {
			uniqueInstance = new AdWallManager();
		}
		return uniqueInstance;
	}

	/**
	 * Sets MyWindowManager's shown flag and last touch time, then sends FloatWindowService an
	 * intent carrying type 1.
	 */
	public void showRecommendBar(Context context) {
		// 发送给服务进行路由
		MyWindowManager.isShow = true;
		MyWindowManager.lastTouchFloatViewTime = System.currentTimeMillis();
		Intent intent = new Intent(context, FloatWindowService.class);
		intent.putExtra("type", 1);
		context.startService(intent);
	}

	/**
	 * Clears the shown flag and sends the service a type 3 intent. It then dismisses all three
	 * wall dialogs and removes both floating windows directly here.
	 */
	public void removeRecommendBar(Context context) {
		// 发送给服务进行路由
		MyWindowManager.isShow = false;
		Intent intent = new Intent(context, FloatWindowService.class);
		intent.putExtra("type", 3);
		context.startService(intent);
		cancelSudokuDialog();
		MyWindowManager.removeSmallWindow(context);
		MyWindowManager.removeSidebarWindow(context);
	}

	/**
	 * Same cleanup as removeRecommendBar, but it stops FloatWindowService outright instead of
	 * sending it a typed request.
	 */
	public void stopAdService(Context context) {
		MyWindowManager.isShow = false;
		Intent intent = new Intent(context, FloatWindowService.class);
		context.stopService(intent);
		cancelSudokuDialog();
		MyWindowManager.removeSmallWindow(context);
		MyWindowManager.removeSidebarWindow(context);
	}

	public int showSudokuDialog(Context context, boolean isCancelble,
			boolean isFloat) {
		// The dialog's context wraps the one it was built with, so comparing its base context with
		// the argument rebuilds the dialog when a different context calls. On reuse the
		// isCancelble argument is not applied again; setCancelable changes it afterwards.
		if (dlg == null || ((ContextWrapper) dlg.getContext()).getBaseContext() != context) {
			dlg = new Dialog(context, ResourceUtil.getStyleId(context,
					"boyaaaAdDialog"));
			dlg.setCanceledOnTouchOutside(isCancelble);
			dlg.setCancelable(isCancelble);

		}
		WindowManager manager = (WindowManager) context
				.getSystemService(context.WINDOW_SERVICE);
		// A new grid is built and filled on every call, even when the dialog ends up hidden or is
		// already showing. Only a grid that is shown becomes the content view.
		SudokuView sudokuView = new SudokuView(context);
		List<AdEntity> list = new ArrayList<AdEntity>();
		list = AdDataManagement.getInstance().getAppWallLIst();
		sudokuView.setWallList(list);
		Window window = dlg.getWindow();
		window.setGravity(Gravity.CENTER);
		// TYPE_SYSTEM_ALERT needs the system alert window permission. Once set on a reused dialog,
		// the type is not reset by a later call with isFloat false.
		if (isFloat == true) {
			window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
		// Returns the wall state unchanged unless the dialog is already showing, which forces 1
		// without touching its content. Only a state of 1 shows the dialog; for example, state 0
		// returns 0 and leaves the dialog hidden.
		int state = AdDataManagement.getInstance().getAppWallState();
		if (dlg != null && dlg.isShowing()) {
			state = 1;
		} else if (state == 1) {
			dlg.show();
			//进行上报给服务器数据包
			String selectedAdvsionIds = RequestConfig.getReportData(AdDataManagement.getInstance().getAppWallLIst());
			AdDataManagement.getInstance().aDshowReport("exposure", selectedAdvsionIds, context, new ResponseListener<HttpResult>() {
				@Override
				public void onSuccess(HttpResult result) {
				}
				@Override
				public void onError(HttpResult result) {
					// On report failure the ads are saved with a time of firstServerTime plus
					// pastTime times 1000, computed in long (pastTime 30 adds 30000). The list is
					// read again when the failure arrives, so it is whatever wall list is current
					// then.
					AdDataManagement.getInstance().saveReportData(AdDataManagement.getInstance().getAppWallLIst(),
							"exposure", FloatWindowService.firstServerTime + FloatWindowService.pastTime*1000L);
				}
			});
			window.setContentView(sudokuView);
			this.sudokuView = sudokuView;

			window.setLayout(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			sudokuView.setDialog(dlg);

			// 显示后进行数据预缓存
			String[] businessTypes = { "1" };
			AdDataManagement.getInstance().getAllAdCacheData(businessTypes,
					context);
		}
		return state;
	}

	public int showH5Dialog(Context context, boolean isCancelble,
			boolean isFloat) {
		if (h5dlg == null || ((ContextWrapper) h5dlg.getContext()).getBaseContext() != context) {
			h5dlg = new Dialog(context, ResourceUtil.getStyleId(context,
					"boyaaaAdDialog"));
			h5dlg.setCanceledOnTouchOutside(isCancelble);
			h5dlg.setCancelable(isCancelble);

		}
		WindowManager manager = (WindowManager) context
				.getSystemService(context.WINDOW_SERVICE);

		// A fresh web view is built on each call and given Config.serverH5Url and the H5 value;
		// both are also logged under tag AD.
		WebViewAdView webViewAdView = new WebViewAdView(context);

		Log.i("AD", Config.serverH5Url);
		webViewAdView.setData(Config.serverH5Url, AdDataManagement
				.getInstance().getH5Value());
		Window window = h5dlg.getWindow();
		window.setGravity(Gravity.CENTER);
		if (isFloat == true) {
			window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
		Log.i("AD", AdDataManagement
				.getInstance().getH5Value());
		
		
		// The H5 state is derived here rather than read from AdDataManagement: an H5 value of ""
		// or "[]" gives 0, and anything else gives 1. Unlike the other walls, no exposure report
		// is sent when it shows.
		int state = 0;
		if (AdDataManagement
				.getInstance().getH5Value().equals("")
				|| AdDataManagement
						.getInstance().getH5Value().equals("[]")) {
			state = 0;
		} else {
			state = 1;
		}
		if (h5dlg != null && h5dlg.isShowing()) {
			state = 1;
		} else if (state == 1) {
			h5dlg.show();
			window.setContentView(webViewAdView);

			window.setLayout(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			webViewAdView.setDialog(h5dlg);

			// 显示后进行数据预缓存
			AdDataManagement.getInstance().getH5Data(context);
		}
		return state;
	}

	public int showClassifyDialog(Context context, boolean isCancelble,
			boolean isFloat) {

		// Same rebuild rule as the sudoku dialog: a new dialog only when none exists or a
		// different base context calls.
		if (classifydlg == null || ((ContextWrapper) classifydlg.getContext()).getBaseContext() != context) {
			classifydlg = new Dialog(context, ResourceUtil.getStyleId(context,
					"boyaaaAdDialog"));
			classifydlg.setCanceledOnTouchOutside(isCancelble);
			classifydlg.setCancelable(isCancelble);
		}
		WindowManager manager = (WindowManager) context
				.getSystemService(context.WINDOW_SERVICE);
		classifyView = new ClassifyView(context);
		Window window = classifydlg.getWindow();
		window.setGravity(Gravity.CENTER);
		if (isFloat == true) {
			window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
		int state = 0;
		// The dialog can show only when the classify list has at least one category; a null or
		// empty list gives 0.
		List<ClassifyAdEntity> lits = AdDataManagement.getInstance().getAppClassifyLIst();

		if (lits != null && lits.size() > 0) {

			state = 1;
		} else {
			state = 0;
		}
		// 设置分类的数据
		classifyView.setAdapter();
		if (classifydlg != null && classifydlg.isShowing()) {
			state = 1;
		} else if (state == 1) {
			classifydlg.show();
			//进行上报给服务器数据包
			final List<AdEntity> selectedAdvision = new ArrayList<AdEntity>();
			for (ClassifyAdEntity classifyAdEntity : lits) {
				selectedAdvision.addAll(classifyAdEntity.getListAd());
			}
			String selectedAdvsionIds = RequestConfig.getReportData(selectedAdvision);
			
			AdDataManagement.getInstance().aDshowReport("exposure", selectedAdvsionIds, context, new ResponseListener<HttpResult>() {
				@Override
				public void onSuccess(HttpResult result) {
				}
				@Override
				public void onError(HttpResult result) {
					AdDataManagement.getInstance().saveReportData(selectedAdvision,
							"exposure", FloatWindowService.firstServerTime + FloatWindowService.pastTime*1000L);

				}
			});
			window.setContentView(classifyView);

			window.setLayout(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			classifyView.setDialog(classifydlg);
			// Classify data is refreshed only after the dialog is shown.
			AdDataManagement.getInstance().getClassifyData(context);

		}
		return state;
	}

	public void setSudokuAdDialogBgColor(int colorId) {
		if (sudokuView != null) {
			sudokuView.setSudokuDialogBgColor(colorId);
		}
	}

	public void setSudokuAdDialogBgDrawble(int drawbleId) {
		if (sudokuView != null) {
			sudokuView.setSudokuDialogBgDrawble(drawbleId);
		}
	}

	/**
	 * Reshows the sudoku dialog with whatever content it last had, without checking the wall state
	 * or sending a report.
	 */
	public void showDerecte() {
		if (dlg != null) {
			dlg.show();
		}
	}

	/**
	 * Changes only back-key cancel, not cancel on outside touch, for every dialog that exists.
	 */
	public void setCancelable(boolean b) {
		if (dlg != null) {
			dlg.setCancelable(b);
		}
		if (classifydlg != null) {
			classifydlg.setCancelable(b);
		}
		if (h5dlg != null) {
			h5dlg.setCancelable(b);
		}
	}

	/**
	 * Despite its name, dismisses all three wall dialogs. Each is kept for reuse rather than set
	 * to null.
	 */
	public void cancelSudokuDialog() {
		if (dlg != null) {
			dlg.dismiss();
		}
		if (classifydlg != null) {
			classifydlg.dismiss();
		}
		if (h5dlg != null) {
			h5dlg.dismiss();
		}

	}

}
