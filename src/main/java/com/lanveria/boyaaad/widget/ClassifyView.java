/*
 * Builds a pop-up panel that shows up to three categories of advertised apps, each as a titled
 * horizontal list with an arrow that moves the list to its front. The constructor inflates the
 * layout, sizes the views from the display metrics, and registers a receiver for download-progress
 * broadcasts. setAdapter then fills the rows from the category list held by AdDataManagement,
 * leaving out apps already installed. setDialog must be given the hosting dialog, so the close
 * button can dismiss it and the receiver is unregistered on dismiss. Tapping an item does one of
 * three things: it opens an already-downloaded APK for install, starts a download and reports the
 * click, or opens a click URL.
 */
package com.lanveria.boyaaad.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanveria.boyaaad.Config;
import com.lanveria.boyaaad.Entity.AdEntity;
import com.lanveria.boyaaad.Entity.ClassifyAdEntity;
import com.lanveria.boyaaad.adapter.ClassifyAdapter;
import com.lanveria.boyaaad.admanager.AdDataManagement;
import com.lanveria.boyaaad.broadcast.DownloadCompleteBroadcastReceiver;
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

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ClassifyView extends LinearLayout{
	private View mRootView;
	private LinearLayout linearLayout;
	private FrameLayout mFrameLayout;
	public static final int STATR_DOWN=10005;
	/**
	 * Static, so every instance shares these and the last one constructed wins; they are read
	 * before initView resizes the frame, so they hold the layout's declared size.
	 */
	public static int viewWidth;
	public static int viewHeight;
	HorizontialListView mHorizontialListViewOne,mHorizontialListViewTwo,mHorizontialListViewThree;
	TextView mtvClassifyOne,mtvClassifyTwo,mtvClassifyThree;
	private ClassifyAdapter mAdapterOne,mAdapterTwo,mAdapterThree;
	/**
	 * These three lists back the adapters, and setItemReport indexes them by the clicked position,
	 * so they must stay in the same order as the adapters.
	 */
	private List<AdEntity> mAppListOne = new ArrayList<AdEntity>();
	private  List<AdEntity> mAppListTwo = new ArrayList<AdEntity>();
	private  List<AdEntity> mAppListThree = new ArrayList<AdEntity>();
	private ImageButton mBtnClose;
	Context mContext;
	ImageView mIvLeftOne,mIvLeftTwo,mIvLeftThree;
	RelativeLayout mLayoutOne,mLayoutTwo,mLayoutThree;
	Dialog mDlg;
	boolean isFristLoading = true;
	/**
	 * Snapshot of the categories taken in setAdapter; the download receiver walks this list to
	 * find the entity being downloaded.
	 */
	private List<ClassifyAdEntity> appClassifyList=new ArrayList<ClassifyAdEntity>();
	/**
	 * Holds adgroup ids whose click report the server accepted; setItemReport sends a click report
	 * only while an id has no entry here.
	 */
	private HashMap<Integer,Boolean> isDownMap=new HashMap<Integer,Boolean>();
	private AdEntity mCurrentAdEntity;
	@SuppressLint("InlinedApi")
	public ClassifyView(Context context) {
		super(context);	
		mContext=context;
		mRootView=LayoutInflater.from(context).inflate(
				ResourceUtil.getLayoutId(mContext, "lanveria_ad_classify_main"), this);
		mFrameLayout=(FrameLayout) findViewById(ResourceUtil.getId(context,"fl_lanveria_ad_classify_root"));
		viewWidth=mFrameLayout.getLayoutParams().width;
		viewHeight=mFrameLayout.getLayoutParams().height;
		// initView must run first, because initEvent attaches listeners to views that initView
		// looks up.
		initView();
		initEvent();
	}
	/**
	 * 分类dialog控件尺寸调试
	 * @param dm
	 */
	public void setViewSize(DisplayMetrics dm){
		// Text sizes and widths are derived from the display metrics; the caller decides when
		// these are applied.
		LayoutParams p=(LayoutParams) mtvClassifyOne.getLayoutParams();
		LayoutParams p1=(LayoutParams) mtvClassifyTwo.getLayoutParams();
		LayoutParams p2=(LayoutParams) mtvClassifyThree.getLayoutParams();
		// Density buckets: 1.0 to below 1.4 gives 10dip, 1.4 to below 1.8 gives 12dip, and
		// everything else gives 14dip, including densities under 1.0 (such as 0.75).
		if (dm.density>=1.0 && dm.density<1.4) {
			mtvClassifyThree.setTextSize(TypedValue.COMPLEX_UNIT_DIP,10);
			mtvClassifyTwo.setTextSize(TypedValue.COMPLEX_UNIT_DIP,10);
			mtvClassifyOne.setTextSize(TypedValue.COMPLEX_UNIT_DIP,10);
		}else if (dm.density>=1.4 && dm.density<1.8) {
			mtvClassifyThree.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
			mtvClassifyTwo.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
			mtvClassifyOne.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
		}else {
			mtvClassifyThree.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
			mtvClassifyTwo.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
			mtvClassifyOne.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
		}
		RelativeLayout.LayoutParams leftpOne = (RelativeLayout.LayoutParams) mIvLeftOne.getLayoutParams();
		RelativeLayout.LayoutParams leftpTwo = (RelativeLayout.LayoutParams) mIvLeftTwo.getLayoutParams();
		RelativeLayout.LayoutParams leftpThree = (RelativeLayout.LayoutParams) mIvLeftThree.getLayoutParams();
		// When isScreenChange is true the height is the base length, otherwise the width. With a
		// base of 1080: arrow width is 1080*0.8*0.08 = 69, arrow height is 1080*0.9*0.08 = 77, and
		// title width is 1080*0.8*0.25 = 216. The 0.8 and 0.9 match the panel size set in
		// initView.
		if (ScreenAdapterUtil.isScreenChange(mContext)) {
			leftpOne.width=(int) (dm.heightPixels*0.8*0.08);
			leftpOne.height=(int) (dm.heightPixels*0.9*0.08);
			leftpTwo.width=(int) (dm.heightPixels*0.8*0.08);
			leftpTwo.height=(int) (dm.heightPixels*0.9*0.08);
			leftpThree.width=(int) (dm.heightPixels*0.8*0.08);
			leftpThree.height=(int) (dm.heightPixels*0.9*0.08);
			p.width=(int) (dm.heightPixels*0.8*0.25);
			p1.width=(int) (dm.heightPixels*0.8*0.25);
			p2.width=(int) (dm.heightPixels*0.8*0.25);
		} else {
			leftpOne.width=(int) (dm.widthPixels*0.8*0.08);
			leftpOne.height=(int) (dm.widthPixels*0.9*0.08);
			leftpTwo.width=(int) (dm.widthPixels*0.8*0.08);
			leftpTwo.height=(int) (dm.widthPixels*0.9*0.08);
			leftpThree.width=(int) (dm.widthPixels*0.8*0.08);
			leftpThree.height=(int) (dm.widthPixels*0.9*0.08);
			p.width=(int) (dm.widthPixels*0.8*0.25);
			p1.width=(int) (dm.widthPixels*0.8*0.25);
			p2.width=(int) (dm.widthPixels*0.8*0.25);
		}
		mIvLeftOne.setLayoutParams(leftpOne);
		mIvLeftTwo.setLayoutParams(leftpTwo);
		mIvLeftThree.setLayoutParams(leftpThree);
		mtvClassifyOne.setLayoutParams(p);
		mtvClassifyTwo.setLayoutParams(p1);
		mtvClassifyThree.setLayoutParams(p2);
	}
	
	/**
	 * Fills the view with the given color string, rounding only the right-hand corners. The radius
	 * is 10 scaled by ScreenAdapterUtil.density. A string that Color.parseColor rejects is caught
	 * and logged, leaving the background unchanged.
	 */
	public void setBg(View v, String color){
		try {
			float ceil = 10.0f * ScreenAdapterUtil.density;
			int ceils = (int) ceil;
			int fillColor = Color.parseColor(color);
			GradientDrawable gd = new GradientDrawable();  
			gd.setColor(fillColor);  
			// GradientDrawable takes x/y pairs for top-left, top-right, bottom-right and
			// bottom-left, so the two zero pairs keep the left corners square.
			gd.setCornerRadii(new float[] { 0.0F, 0.0F, ceils, ceils, ceils, ceils, 0.0F,0.0F });
			v.setBackgroundDrawable(gd);
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	public void initView(){
		try{
			// The receiver stays registered until the dismiss listener installed by setDialog
			// removes it; a failure to register is only logged.
			IntentFilter filter=new IntentFilter();
			filter.addAction(ACTION);
			mContext.registerReceiver(myReceiver, filter);
		}catch(Exception e){
			e.printStackTrace();
		}
		linearLayout = (LinearLayout)mRootView.findViewById(
				ResourceUtil.getId(mContext, "lanveria_ad_classify_ll_root"));
		mHorizontialListViewOne = (HorizontialListView)mRootView.findViewById(
				ResourceUtil.getId(mContext, "hl_ad_one"));
		mHorizontialListViewTwo = (HorizontialListView)mRootView.findViewById(
				ResourceUtil.getId(mContext, "hl_ad_two"));
		mHorizontialListViewThree = (HorizontialListView)mRootView.findViewById(
				ResourceUtil.getId(mContext, "hl_ad_three"));
		mtvClassifyOne=(TextView) mRootView.findViewById(ResourceUtil.getId(mContext, "tv_lanveria_ad_classify_one"));
		mtvClassifyTwo=(TextView) mRootView.findViewById(ResourceUtil.getId(mContext, "tv_lanveria_ad_classify_two"));
		mtvClassifyThree=(TextView) mRootView.findViewById(ResourceUtil.getId(mContext, "tv_lanveria_ad_classify_three"));
		mIvLeftOne=(ImageView) mRootView.findViewById(ResourceUtil.getId(mContext, "iv_lanveria_ad_left_one"));
		mIvLeftTwo=(ImageView) mRootView.findViewById(ResourceUtil.getId(mContext, "iv_lanveria_ad_left_two"));
		mIvLeftThree=(ImageView) mRootView.findViewById(ResourceUtil.getId(mContext, "iv_lanveria_ad_left_three"));
		mLayoutOne=(RelativeLayout) mRootView.findViewById(ResourceUtil.getId(mContext, "lanveria_ad_classify_item_rl"));
		mLayoutTwo=(RelativeLayout) mRootView.findViewById(ResourceUtil.getId(mContext, "lanveria_ad_classify_item_rl_two"));
		mLayoutThree=(RelativeLayout) mRootView.findViewById(ResourceUtil.getId(mContext, "lanveria_ad_classify_item_rl_three"));
		DisplayMetrics dm=new DisplayMetrics();
		dm = this.getResources().getDisplayMetrics();		
		// Applied before the measurements below, so that the measured sizes reflect the new text
		// size and layout params.
		setViewSize(dm);
		// No layout pass has happened yet, so the arrow is measured with unconstrained specs to
		// get a width before the view is attached.
		int wLeftView = View.MeasureSpec.makeMeasureSpec(0, 
				View.MeasureSpec.UNSPECIFIED);
		int hLeftView = View.MeasureSpec.makeMeasureSpec(0, 
				View.MeasureSpec.UNSPECIFIED);
		mIvLeftThree.measure(wLeftView,hLeftView);
		/*获取箭头宽度*/
		Config.leftButtonWidth=mIvLeftThree.getMeasuredWidth();
		int w=View.MeasureSpec.makeMeasureSpec(0, 
				View.MeasureSpec.UNSPECIFIED);
		int h=View.MeasureSpec.makeMeasureSpec(0, 
				View.MeasureSpec.UNSPECIFIED);
		mtvClassifyOne.measure(w, h);
		/*获取标题高度*/
		Config.titleHeight=mtvClassifyOne.getMeasuredHeight();
		// The panel is 0.8 by 0.9 of the base length, and the outer frame is 0.85 by 0.95. For
		// example, a base of 1080 gives an 864x972 panel inside a 918x1026 frame.
		ViewGroup.LayoutParams layoutParams=linearLayout.getLayoutParams();
		ScreenAdapterUtil.init(dm);
		if (ScreenAdapterUtil.isScreenChange(mContext)) {
			layoutParams.height=(int) (dm.heightPixels*0.9);
			layoutParams.width=(int) (dm.heightPixels*0.8);
		} else {
			layoutParams.height=(int) (dm.widthPixels*0.9);
			layoutParams.width=(int) (dm.widthPixels*0.8);
		}
		linearLayout.setLayoutParams(layoutParams);
		LinearLayout.LayoutParams root=(LinearLayout.LayoutParams) mFrameLayout.getLayoutParams();
		if (ScreenAdapterUtil.isScreenChange(mContext)) {
			root.height=(int) (dm.heightPixels*0.95);
			root.width=(int) (dm.heightPixels*0.85);
		} else {
			root.height=(int) (dm.widthPixels*0.95);
			root.width=(int) (dm.widthPixels*0.85);
		}
		root.gravity = Gravity.CENTER;  
		mFrameLayout.setLayoutParams(root);
		mBtnClose=(ImageButton) mRootView.findViewById(ResourceUtil.getId(mContext, "btn_lanveria_ad_classify_close"));
		// Closing does nothing until setDialog has supplied the dialog.
		mBtnClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != mDlg) {
					mDlg.dismiss();
				}
			}
		});
	}
	/*从列表中移除已安装的应用*/
	public void removeInstall(List<AdEntity> adListnew,List<AdEntity> adList){
		List<String> packagesList=PackageUtil.getAllPackageName(mContext);
		for (int i = 0; i < adList.size(); i++) { 
			AdEntity adEntity=adList.get(i);
			for (int j = 0; j < packagesList.size(); j++) {
				if (adEntity!=null && adEntity.getPackage_name().equals(packagesList.get(j))) {
					adListnew.remove(adEntity);
					break;
				}
			}
		}
	}
	/**
	 * Only the first three categories are used; any further ones fall to the default branch. A row
	 * whose category is missing keeps the visibility it had before. Each call builds fresh
	 * adapters over the refilled lists.
	 */
	public void setAdapter(){
		appClassifyList.clear();
		appClassifyList.addAll(AdDataManagement.getInstance().getAppClassifyLIst());
		for (int i = 0; i < appClassifyList.size(); i++) {
			switch (i) {
			case 0:
				List<AdEntity> adListOne = appClassifyList.get(0).getListAd();
				mAppListOne.clear();
				mAppListOne.addAll(adListOne);
				// Filtering happens after copying. For example, a category with 5 ads, 2 of them
				// installed, leaves 3 entries, so the arrow below stays invisible.
				removeInstall(mAppListOne, adListOne);
				mLayoutOne.setVisibility(View.VISIBLE);
				// The name and color are read again from AdDataManagement rather than from the
				// snapshot taken above.
				mtvClassifyOne.setText(AdDataManagement.getInstance().getAppClassifyLIst().get(0).getName());
				setBg(mtvClassifyOne, AdDataManagement.getInstance().getAppClassifyLIst().get(0).getBgcolor());
				mAdapterOne = new ClassifyAdapter(mContext, mAppListOne);
				mHorizontialListViewOne.setAdapter(mAdapterOne);
				if(mAppListOne.size() > 3){
					mIvLeftOne.setVisibility(View.VISIBLE);
				}else{
					mIvLeftOne.setVisibility(View.INVISIBLE);
				}
				break;
			case 1:
				List<AdEntity> adListTwo = appClassifyList.get(1).getListAd();
				mAppListTwo.clear();
				mAppListTwo.addAll(adListTwo);
				removeInstall(mAppListTwo, adListTwo);
				mLayoutTwo.setVisibility(View.VISIBLE);
				mtvClassifyTwo.setText(AdDataManagement.getInstance().getAppClassifyLIst().get(1).getName());
				setBg(mtvClassifyTwo, AdDataManagement.getInstance().getAppClassifyLIst().get(1).getBgcolor());
				mAdapterTwo = new ClassifyAdapter(mContext, mAppListTwo);
				mHorizontialListViewTwo.setAdapter(mAdapterTwo);
				if(mAppListTwo.size() > 3){
					mIvLeftTwo.setVisibility(View.VISIBLE);
				}else{
					mIvLeftTwo.setVisibility(View.INVISIBLE);
				}
				break;
			case 2:
				List<AdEntity> adListThree = appClassifyList.get(2).getListAd();
				mAppListThree.clear();
				mAppListThree.addAll(adListThree);
				removeInstall(mAppListThree, adListThree);
				mLayoutThree.setVisibility(View.VISIBLE);
				mtvClassifyThree.setText(AdDataManagement.getInstance().getAppClassifyLIst().get(2).getName());
				setBg(mtvClassifyThree, AdDataManagement.getInstance().getAppClassifyLIst().get(2).getBgcolor());
				mAdapterThree = new ClassifyAdapter(mContext, mAppListThree);
				mHorizontialListViewThree.setAdapter(mAdapterThree);
				if(mAppListThree.size() > 3){
					mIvLeftThree.setVisibility(View.VISIBLE);
				}else{
					mIvLeftThree.setVisibility(View.INVISIBLE);
				}
				break;

			default:
				break;
			}

		}
	}

	/**
	 * Call this before showing the dialog. Dismissing the dialog unregisters the receiver, and an
	 * exception from unregisterReceiver (for example, if the receiver is not registered) is only
	 * logged.
	 */
	public void setDialog(Dialog dlg){
		mDlg = dlg;
		mDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(mContext != null && myReceiver != null){
					try{

						mContext.unregisterReceiver(myReceiver);
					}catch(Exception e){
						e.printStackTrace();
					}
				}

			}
		});
	}
	public void initEvent(){
		// Each list passes its own backing list, so the clicked position indexes the entries that
		// its adapter shows.
		mHorizontialListViewOne.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				setItemReport(mAppListOne,position);
			}
		});
		mHorizontialListViewTwo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				setItemReport(mAppListTwo,position);
			}
		});
		mHorizontialListViewThree.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				setItemReport(mAppListThree,position);
			}
		});
		mIvLeftOne.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mHorizontialListViewOne.moveTofront();
			}
		});
		mIvLeftTwo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mHorizontialListViewTwo.moveTofront();
			}
		});
		mIvLeftThree.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mHorizontialListViewThree.moveTofront();
			}
		});
	}
	/**
	 * item点击事件
	 * @param listCurrent 显示列表
	 * @param position 当前点选位置
	 */
	public void setItemReport(List<AdEntity> listCurrent,int position){
		List<AdEntity> list=new ArrayList<AdEntity>();
			mCurrentAdEntity = listCurrent.get(position);
			if(mCurrentAdEntity.getDownState() == 1){
				// The APK is expected at <external storage>/Download_Ad/<ad name>.apk.
				String apkPath = "/Download_Ad/"+ mCurrentAdEntity.getName() + ".apk";
				String fileName = Environment.getExternalStorageDirectory()+apkPath;
				File file = new File(fileName);
				File downloadDir = new File(Environment.getExternalStorageDirectory(), "Download_Ad");
				// The install intent is started only when the file exists and its canonical path
				// lies inside Download_Ad. A name that resolves outside that folder, for example
				// through "..", is not opened, and in every case the method returns without
				// reporting.
				if (null != file && file.exists() && isInsideDir(downloadDir, file)){
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setType("application/vnd.android.package-archive");
					intent.setDataAndType(Uri.parse("file://" + fileName),"application/vnd.android.package-archive");
					mContext.startActivity(intent);
				}
				return;
			}else{
				list.clear();
				list.add(mCurrentAdEntity);
				// The report payload is built from a one-element list that holds only the tapped
				// entity; the callbacks below read the same list.
				String data=RequestConfig.getReportData(list);
				//应用下载
				if (mCurrentAdEntity.getReport_mode().equals("imei")) {
					boolean isdowning=DownAppUtil.checkIsDownload(mCurrentAdEntity.getAdgroup_id());
					if (isdowning) {
						LanveriaToast.show(mContext, mContext.getString(ResourceUtil.getStringId(mContext, "lanveria_ad_start_download_app"),mCurrentAdEntity.getName()), Toast.LENGTH_LONG, Gravity.BOTTOM);
					} else {
						// The map is read before the download starts. Until a report succeeds,
						// every new download from this item sends another click report.
						Boolean isdowned=isDownMap.get(mCurrentAdEntity.getAdgroup_id());
						DownAppUtil.startDownApp(mContext, listCurrent.get(position));
						if (isdowned==null) {
							AdDataManagement.getInstance().aDshowReport("click", data, mContext, new ResponseListener<HttpResult>() {
								@Override
								public void onSuccess(HttpResult response) {
									String result=new String(response.result);
									// The id is recorded only when the server's reply parses as a
									// success, which stops later taps from reporting again.
									boolean  isSuccess=JsonParseUtil.parseInstallDada(result);
									if (isSuccess) {
										isDownMap.put(list.get(0).getAdgroup_id(), true);
									}
								}
								@Override
								public void onError(HttpResult response) {
									// On failure the click is saved for later. The timestamp adds
									// pastTime*1000 to firstServerTime, in long arithmetic so the
									// product cannot overflow int.
									AdDataManagement.getInstance().saveReportData(list, "click", FloatWindowService.firstServerTime+FloatWindowService.pastTime*1000L);
								}
							});
						}
					}
				}else{// 否则就是跳转url方式
					String url=ServerRequest.getRequestUrl("click", data, mContext);
					Uri u=Uri.parse(url);
					Intent it = new Intent(Intent.ACTION_VIEW,u);
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(it);
				}
			}	
	}
	/**
	 * The separator is appended so that a sibling folder sharing the prefix does not match:
	 * "/sd/Download_AdX/a.apk" does not start with "/sd/Download_Ad/". If the canonical path
	 * cannot be resolved, the file counts as outside.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String dirPath = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(dirPath);
		} catch (IOException e) {
			return false;
		}
	}
	private static final String ACTION="com.report.download";
	/**
	 * For each ad in every category, this receiver looks up the entity for the broadcast's downId
	 * in DownloadCompleteBroadcastReceiver.downLoadHashMap and matches it by adgroup id. It copies
	 * the file size and downloaded size into the matching ad, then refreshes all three adapters.
	 */
	private BroadcastReceiver myReceiver=new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ACTION.equals(intent.getAction()))
			{
				for (ClassifyAdEntity classifyAdEntity : appClassifyList) {
					for (int i = 0; i < classifyAdEntity.getListAd().size(); i++) {
						// If downId is missing it defaults to 0; when no entity is mapped to the
						// id, nothing is updated.
						long id=intent.getLongExtra("downId", 0);
						AdEntity downAdEntity=DownloadCompleteBroadcastReceiver.downLoadHashMap.get(id);
						AdEntity adEntity=classifyAdEntity.getListAd().get(i);
						if (downAdEntity!=null && adEntity.getAdgroup_id() == downAdEntity.getAdgroup_id()) {
							// Missing size extras default to 0.
							adEntity.setTotalSize(intent.getIntExtra("filesize",0));
							adEntity.setDownSize(intent.getIntExtra("filedownlingsize", 0));
							if(null != mAdapterOne){
								mAdapterOne.notifyDataSetChanged();
							}
							if(null != mAdapterTwo){
								mAdapterTwo.notifyDataSetChanged();
							}
							if(null != mAdapterThree){
								mAdapterThree.notifyDataSetChanged();
							}
						}
					}
				}
			}
		}
	};
	/**
	 * The argument is a color resource id, resolved through getResources(), not a packed color
	 * value.
	 */
	public void  setClassifyDialogBgColor(int color){
		if (linearLayout!=null) {
			linearLayout.setBackgroundColor(getResources().getColor(color));
		}
	}
	/**
	 * The argument is a drawable resource id; it replaces any background set by
	 * setClassifyDialogBgColor.
	 */
	public void  setClassifyDialogBgDrawble(int drawble){
		if (linearLayout!=null) {
			linearLayout.setBackgroundDrawable(getResources().getDrawable(drawble));
		}
	}
}
