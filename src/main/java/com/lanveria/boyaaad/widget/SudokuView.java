/*
 * Shows a grid of ad apps inside a dialog and handles taps on them. The constructor inflates the
 * layout, sizes the panels from the screen, and wires up the close button and the grid click
 * listener. The caller passes in the dialog through setDialog and the ads through setWallList,
 * which drops apps that are already installed and rebuilds the adapter. A tap either starts an app
 * download and reports the click to the ad server, or opens the ad's click URL in a viewing
 * activity.
 */
package com.lanveria.boyaaad.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lanveria.boyaaad.Entity.AdEntity;
import com.lanveria.boyaaad.adapter.SudokuAdapter;
import com.lanveria.boyaaad.admanager.AdDataManagement;
import com.lanveria.boyaaad.httpUtil.HttpResult;
import com.lanveria.boyaaad.network.ResponseListener;
import com.lanveria.boyaaad.network.request.RequestConfig;
import com.lanveria.boyaaad.network.request.ServerRequest;
import com.lanveria.boyaaad.service.FloatWindowService;
import com.lanveria.boyaaad.util.DownAppUtil;
import com.lanveria.boyaaad.util.JsonParseUtil;
import com.lanveria.boyaaad.util.PackageUtil;
import com.lanveria.boyaaad.util.ResourceUtil;
import com.lanveria.boyaaad.util.ScreenAdapterUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SudokuView extends LinearLayout {

	public static final int STATR_DOWN = 10005;	
	Context mContext;
	private View mRootView;
	private LinearLayout linearLayout;
	private GridView mGvAppList;
	private FrameLayout mFrameLayout;	
	private SudokuAdapter mSudokuAdapter;
	private LoadMoreListView mLvApp;
	private List<AdEntity> mAppList = new ArrayList<AdEntity>();
	private AdEntity mCurrentAdEntity;
	private ImageButton mBtnClose;
	Dialog mDlg;
	/**
	 * Both values are copied from the frame's inflated layout params before initView resizes them,
	 * so they hold the layout's own values rather than the screen-based size. They are static, so
	 * the last instance built sets them for all instances.
	 */
	public static int viewWidth;
	public static int viewHeight;
	
	boolean isFristLoading=true;
	/**
	 * Holds the ad group ids whose click report the server accepted. A failed report leaves the
	 * key absent, so the next tap reports again.
	 */
	private HashMap<Integer, Boolean> isDownMap = new HashMap<Integer, Boolean>();
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				return;
			}
		}
	};
	@SuppressLint("InlinedApi")
	public SudokuView(Context context) {
		super(context);
		mContext = context;
		mRootView = LayoutInflater.from(context).inflate(
				ResourceUtil.getLayoutId(mContext, "lanveria_ad_sudoku_main"),
				this);
		mFrameLayout=(FrameLayout) findViewById(ResourceUtil.getId(mContext, "fl_lanveria_ad_sudo_root"));
		viewWidth=mFrameLayout.getLayoutParams().width;
		viewHeight=mFrameLayout.getLayoutParams().height;
		// initView must run before initEvent, which uses the grid view that initView looks up.
		initView();
		initEvent();
	}

	/**
	 * adList must not be null, since addAll reads it. Example: with ads for packages a, b and c
	 * where b is installed, the grid shows a and c. Positions in the new adapter match indexes in
	 * mAppList.
	 */
	public void setWallList(List<AdEntity> adList) {
		if (mAppList != null) {
			mAppList.clear();
			mAppList.addAll(adList);			
			//获取已安装列表过滤已安装应用			
			List<String> packagesList=PackageUtil.getAllPackageName(mContext);
			for(int i=0;i<adList.size();i++){
				AdEntity adEntity=adList.get(i);
				for(int j=0;j<packagesList.size();j++){
					// The null check only skips the comparison, so a null entry stays in mAppList.
					// The inner loop stops at the first matching installed package.
					if(adEntity!=null&&adEntity.getPackage_name().equals(packagesList.get(j))){
						mAppList.remove(adEntity);
						break;
					}
				}				
			}
			mSudokuAdapter = new SudokuAdapter(mContext, mAppList);
			mGvAppList.setAdapter(mSudokuAdapter);
			
			
		}
	}

	/**
	 * Sizes both panels as squares from one screen dimension: height when isScreenChange is true,
	 * width otherwise. Example: a widthPixels of 1080 with no screen change gives an 864-pixel
	 * inner panel inside a 918-pixel frame.
	 */
	public void initView() {
		linearLayout = (LinearLayout) mRootView.findViewById(ResourceUtil
				.getId(mContext, "ll_lanveria_ad_root"));
		ViewGroup.LayoutParams layoutParams = linearLayout.getLayoutParams();
		DisplayMetrics dm=new DisplayMetrics();
		dm = getResources().getDisplayMetrics();
		ScreenAdapterUtil.init(dm);
		if (ScreenAdapterUtil.isScreenChange(mContext)) {						
			layoutParams.height = (int) (dm.heightPixels * 0.8);
			layoutParams.width = (int) (dm.heightPixels * 0.8);
		} else {			
			layoutParams.height = (int) (dm.widthPixels * 0.8);
			layoutParams.width = (int) (dm.widthPixels * 0.8);
		}		
		linearLayout.setLayoutParams(layoutParams);
		// The cast holds because the layout was inflated into this LinearLayout.
		LinearLayout.LayoutParams root = (LinearLayout.LayoutParams) mFrameLayout.getLayoutParams();
		if (ScreenAdapterUtil.isScreenChange(mContext)) {					
			root.height = (int) (dm.heightPixels * 0.85);
			root.width = (int) (dm.heightPixels * 0.85);
		} else {			
			root.height = (int) (dm.widthPixels * 0.85);
			root.width = (int) (dm.widthPixels * 0.85);
		}
		root.gravity = Gravity.CENTER;
		mFrameLayout.setLayoutParams(root);
		mGvAppList = (GridView) mRootView.findViewById(ResourceUtil.getId(
				mContext, "gv_lanveria_ad_app"));
		mBtnClose=(ImageButton) mRootView.findViewById(ResourceUtil.getId(
				mContext, "btn_lanveria_ad_sudo_close"));
		mBtnClose.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without setDialog, the close button does nothing.
				if (mDlg != null) {
					mDlg.dismiss();
				}
			}
		});
	}

	public void setDialog(Dialog dlg) {
		mDlg = dlg;
	}

	public void initEvent() {
		mGvAppList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				List<AdEntity> list=new ArrayList<AdEntity>();
				mCurrentAdEntity = mAppList.get(position);
				list.clear();
				list.add(mCurrentAdEntity);
				String data = RequestConfig.getReportData(list);	
				
				
				
				// In imei mode the app is downloaded in place; any other mode sends the user to
				// the server's click URL.
				if (mCurrentAdEntity.getReport_mode().equals("imei")) {
					boolean isdowning=DownAppUtil.checkIsDownload(mCurrentAdEntity.getAdgroup_id());
					if(isdowning){
						LanveriaToast.show(mContext,
								mContext.getString(ResourceUtil.getStringId(mContext, "lanveria_ad_start_download_app"), mCurrentAdEntity.getName()),
								Toast.LENGTH_LONG, Gravity.BOTTOM);
						}else{
							// This is read before the download starts. A click report is sent only
							// while no accepted report is recorded for this ad group.
							Boolean isdowned=isDownMap.get(mCurrentAdEntity.getAdgroup_id());
							DownAppUtil.startDownApp(mContext, mCurrentAdEntity);	
							if(isdowned==null){
								AdDataManagement.getInstance().aDshowReport("click", data, mContext,
										new ResponseListener<HttpResult>(){

											@Override
											public void onSuccess(
													HttpResult response) {
												String result=new String(response.result);
												boolean isSuccess=JsonParseUtil.parseInstallDada(result);
												if(isSuccess){
													isDownMap.put(list.get(0).getAdgroup_id(), true);
												}
											}
									
											@Override
											public void onError(
													HttpResult response) {
												// The unsent report is stored with a time equal to
												// the service's first server time plus its elapsed
												// seconds converted to milliseconds.
												AdDataManagement
												.getInstance()
												.saveReportData(
														list, "click", FloatWindowService.firstServerTime+ FloatWindowService.pastTime * 1000L);
											}											
										});
							}		
						}					
				}else{					
					String url = ServerRequest.getRequestUrl("click",
							data, mContext);
					Uri u = Uri.parse(url);
					Intent it = new Intent(Intent.ACTION_VIEW, u);
					// This flag is needed because mContext may not be an Activity.
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(it);
				}
			}
		});
	}
	
	/**
	 * 设置天天乐背景色
	 * 
	 * @param color
	 */
	public void setSudokuDialogBgColor(int color) {
		if (linearLayout != null) {
			// color is a color resource id resolved through the resources, not an ARGB value.
			linearLayout.setBackgroundColor(this.getResources().getColor(color));
		}
	}

	/**
	 * 设置天天乐背景Drawble
	 * 
	 * @param drawble
	 */
	public void setSudokuDialogBgDrawble(int drawble) {
		if (linearLayout != null) {
			linearLayout.setBackgroundDrawable(this.getResources().getDrawable(
					drawble));
		}
	}
}
