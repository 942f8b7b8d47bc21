/*
 * A LinearLayout that inflates an interstitial ad layout, sizes its image area from the screen's
 * pixel dimensions, and shows an ad image picked by screen density. The constructor has to run
 * inflate, then initView, then setEvent, because the click wiring needs the views that initView
 * finds. Tapping the image does one of four things: it starts the advertised package if it is
 * installed, installs an APK already saved under Download_Ad, starts a download and reports the
 * click, or opens a click URL. The close, exit and single-close buttons only forward to host-set
 * listener callbacks. getAdBitmap loads a bitmap on the calling thread and posts a message to the
 * inner Handler, which applies it through setAdImage; getBitmapSuccess records whether that load
 * produced a bitmap.
 */
package com.lanveria.boyaaad.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanveria.boyaaad.Entity.AdEntity;
import com.lanveria.boyaaad.admanager.AdDataManagement;
import com.lanveria.boyaaad.httpUtil.HttpResult;
import com.lanveria.boyaaad.image.ImageLoader;
import com.lanveria.boyaaad.network.ResponseListener;
import com.lanveria.boyaaad.network.request.RequestConfig;
import com.lanveria.boyaaad.network.request.ServerRequest;
import com.lanveria.boyaaad.service.FloatWindowService;
import com.lanveria.boyaaad.util.DownAppUtil;
import com.lanveria.boyaaad.util.ImageCache;
import com.lanveria.boyaaad.util.JsonParseUtil;
import com.lanveria.boyaaad.util.PackageUtil;
import com.lanveria.boyaaad.util.ResourceUtil;
import com.lanveria.boyaaad.util.ScreenAdapterUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 插屏广告页面布局显示控件
 * 
 */
public class InterstitialAdView extends LinearLayout{

	Button adImageButton;
	Button adExitBtn;
	ImageView adImageView;
	ImageButton mBtnSingleButton;
	RelativeLayout layout;
	LinearLayout llBtn;
	/**
	 * Written by getAdBitmap and read by setAdImage; stays at its last value when a load returns
	 * null.
	 */
	Bitmap bitmap=null;
	/**
	 * Owned copy of the ad; setAdEntity fills it field by field and never replaces the object, so
	 * it is not null here.
	 */
	private AdEntity mAdEntity=new AdEntity();
	private Context mContext;
	private OnInterstitialListener onInterstitialListener;
	private OnInterstitiaSinglelListener onInterstitiaSinglelListener;
	TextView mTverror;
	private View mRootView;
	InterstitialAdHandler interstitialAdHandler;
	/**
	 * When 1, resizeImageSize subtracts the button row's height from the image side and matches
	 * the row's width to the image.
	 */
	private int type;
	private ImageCache mImageCache;
	/**
	 * Codes for the what field of messages handled by InterstitialAdHandler.
	 */
	public final static int SHOW_AD_IMAGE =10002;
	public final static int SHOW_AD_NODATA_IMAGE =10003;
	public final static int SHOW_AD_IMAGE_FAILE =10004;
	public final static int STATR_DOWN =10005;
	boolean getBitmapSuccess=false;
	/**
	 * The click report is sent only while this is true; it becomes false once the server's
	 * response parses as a success.
	 */
	boolean firstDown=true;
	public InterstitialAdView(Context context,int mType) {
		super(context);
		type=mType;
		mContext=context;
		interstitialAdHandler=new InterstitialAdHandler();
		mImageCache = new ImageCache();
		// Inflating with this view as root and attaching returns the root, so mRootView is this
		// view itself.
		mRootView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(mContext, "lanveria_ad_interstitial_main"), this);
		initView();
		setEvent();
	}
	
	public void initView() {
		adImageView=(ImageView) mRootView.findViewById(ResourceUtil.getId(mContext, "image_interstitial_ad"));
		adImageButton=(Button) mRootView.findViewById(ResourceUtil.getId(mContext, "btn_interstitial_close"));
		mBtnSingleButton=(ImageButton) mRootView.findViewById(ResourceUtil.getId(mContext, "btn_interstitial_single_close"));
		adExitBtn=(Button) mRootView.findViewById(ResourceUtil.getId(mContext, "btn_interstitial_exit"));
		layout=(RelativeLayout) mRootView.findViewById(ResourceUtil.getId(mContext, "rl_interstitial_root"));
		llBtn=(LinearLayout) mRootView.findViewById(ResourceUtil.getId(mContext, "ll_interstitial_btn_root"));
		mTverror=(TextView) mRootView.findViewById(ResourceUtil.getId(mContext, "interstitial_error_tv"));
		// Needs layout and llBtn, so it must come after the lookups above.
		resizeImageSize();
	}
	
	/**
	 * 设置按钮文本
	 * @param cancelTextID 左边按钮的文本id
	 * @param sureTextID 右边按钮的文本Id
	 */
	public void setButtonText(int cancelTextID, int sureTextID){
		// -1 means keep the button's current text.
		if(adImageButton != null && cancelTextID != -1){
			adImageButton.setText(cancelTextID);
		}
		if(adExitBtn != null && sureTextID != -1){
			adExitBtn.setText(sureTextID);
		}
	}
	
	/**
	 * 设置监听事件
	 */
	public void setEvent() {
		//点击图像响应
		adImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//判断是不是已经安装
				List<AdEntity> ads=new ArrayList<AdEntity>();
				boolean isInstall=false;
				// Linear scan of installed package names, compared exactly with the ad's package
				// name.
				List<String> packagesList=PackageUtil.getAllPackageName(mContext);
				for(String name:packagesList){
					if(name.equals(mAdEntity.getPackage_name())){
						isInstall=true;
						break;
					}
				}
				if (isInstall) {
					// 如果已安装，则启动app
					PackageUtil.startAPP(mAdEntity.getPackage_name(), mContext);
				} else {
					//后台下载
			        String apkPath="/Download_Ad/"+mAdEntity.getName()+".apk";
			        String fileName=Environment.getExternalStorageDirectory()+apkPath;
			        File file=new File(fileName);
			        File downloadDir=new File(Environment.getExternalStorageDirectory(), "Download_Ad");
			        // The canonical-path check keeps an existing file from being installed when
			        // the name from the ad makes the path resolve outside Download_Ad; in that
			        // case the code falls through to the download branch.
			        if(file != null && isInsideFolder(downloadDir, file) && file.exists()){//如果文件已经存在直接去安装
			        	PackageUtil.installApp(mContext, fileName);
			        }else{
			        	ads.clear();
						ads.add(mAdEntity);
				        String data=RequestConfig.getReportData(ads);
				        // Only "imei" mode downloads inside the app; every other mode opens the
				        // server's click URL with ACTION_VIEW.
				        if (mAdEntity.getReport_mode().equals("imei")) {
				        	// A download already recorded for this ad group only shows a toast
				        	// naming the app; it starts no second download.
				        	boolean isdown=DownAppUtil.checkIsDownload(mAdEntity.getAdgroup_id());
				        	if(isdown){
				        		LanveriaToast.show(mContext, mContext.getString(ResourceUtil.getStringId(mContext, "lanveria_ad_start_download_app"),mAdEntity.getName()), Toast.LENGTH_LONG, Gravity.BOTTOM);
				        	}else{
				        		DownAppUtil.startDownApp(mContext, mAdEntity);
				        		if(firstDown){
				        			AdDataManagement.getInstance().aDshowReport("click",data, mContext, new ResponseListener<HttpResult>() {
										
										@Override
										public void onSuccess(HttpResult response) {
											// Decodes the raw response bytes with the platform
											// default charset before parsing.
											String responseString=new String(response.result);
											boolean isSuccess=JsonParseUtil.parseInstallDada(responseString);
											if(isSuccess){
												firstDown=false;
											}
										}
				                     	@Override
				                      public void onError(HttpResult response) {
										//记录本地
					                      AdDataManagement.getInstance().saveReportData(ads, "click", FloatWindowService.firstServerTime+FloatWindowService.pastTime*1000L);
				                      }
								  });
				        		}
				        	}
						} else{
							// The click is encoded into the request URL so the opened page carries
							// the report data.
							Uri uri = Uri.parse(ServerRequest.getRequestUrl("click", data, mContext));
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							mContext.startActivity(intent); 
						}
			        }
				}
			}
		});
		
		//图像关闭按钮响应
		adImageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Listeners are optional; a click with none set does nothing.
				if (onInterstitialListener != null) {
					onInterstitialListener.onCancelListener();
				}
			}
		});
		
		//“退出对话框”退出按钮相应
		adExitBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onInterstitialListener != null) {
					onInterstitialListener.onSureListener();
				}
			}
		});
		
		//“退出对话框”只有一个关闭按钮的监听
		mBtnSingleButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                if(onInterstitiaSinglelListener!=null){
                	onInterstitiaSinglelListener.closeDialogListerer();
                }
			}
		});
	}
	
	/**
	 * 设置广告实体对象
	 * @param adEntity 广告实体对象
	 */
	public void setAdEntity(AdEntity adEntity){
		// A null argument is ignored and the current image is kept; fields not copied here keep
		// their earlier values.
		if(adEntity != null){
			mAdEntity.setAdcampaign_id(adEntity.getAdcampaign_id());
			mAdEntity.setAdgroup_id(adEntity.getAdgroup_id());
			mAdEntity.setAdset(adEntity.getAdset());
			mAdEntity.setName(adEntity.getName());
			mAdEntity.setPackage_name(adEntity.getPackage_name());
			mAdEntity.setDescription(adEntity.getDescription());
			mAdEntity.setTitle(adEntity.getTitle());
			mAdEntity.setHdpiImageurl(adEntity.getHdpiImageurl());
			mAdEntity.setMdpiImageurl(adEntity.getMdpiImageurl());
			mAdEntity.setLdpiImageurl(adEntity.getLdpiImageurl());
			mAdEntity.setLink_url(adEntity.getLink_url());
			mAdEntity.setReport_mode(adEntity.getReport_mode());
			setAdImageView();
		}
	}
	
	/**
	 * 根据屏幕密度加载图片
	 */
	public void setAdImageView(){
		if(mAdEntity != null){
			String imageUrl;
			// Density bands: [1.0, 1.4) uses the ldpi URL and [1.4, 1.8) the mdpi URL; everything
			// else, including densities below 1.0 such as 0.75, uses the hdpi URL.
			if(ScreenAdapterUtil.density >= 1.0f && ScreenAdapterUtil.density <1.4f ){//ldpi	
				imageUrl=mAdEntity.getLdpiImageurl();
			}else if(ScreenAdapterUtil.density >= 1.4f && ScreenAdapterUtil.density <1.8f ){//mdpi
				imageUrl=mAdEntity.getMdpiImageurl();
			}else{//hdpi
		        imageUrl=mAdEntity.getHdpiImageurl();				
			}
			// Asynchronous load into the view, with the background drawable as a placeholder.
			ImageLoader.getInstance().load(imageUrl, adImageView, ResourceUtil.getDrawableId(mContext, "lanveria_ad_act_bg"));
		}
	}
	
	/**
	 * 获取图片资源
	 */
	public void getAdBitmap(){
		if(mAdEntity != null){
			String imageUrl;
			if(ScreenAdapterUtil.density >= 1.0f && ScreenAdapterUtil.density <1.4f ){//ldpi	
				imageUrl=mAdEntity.getLdpiImageurl();
			}else if(ScreenAdapterUtil.density >= 1.4f && ScreenAdapterUtil.density <1.8f ){//mdpi
				imageUrl=mAdEntity.getMdpiImageurl();
			}else{//hdpi
		        imageUrl=mAdEntity.getHdpiImageurl();				
			}
			bitmap=mImageCache.loadBitmap(imageUrl, 0, true);
		}
		if(bitmap != null){
			Message msg=Message.obtain();
			setGetBitmapSuccess(true);
			msg.what=SHOW_AD_IMAGE;
			interstitialAdHandler.sendMessage(msg);
		}else{
			getBitmapSuccess=false;
			Message msg=Message.obtain();
			msg.what=SHOW_AD_IMAGE_FAILE;
			interstitialAdHandler.sendMessage(msg);
		}
	}
	
	/**
	 * 是否隐藏底部按钮,为true则只显示一个关闭按钮
	 * @param flag
	 */
	public void hideBottomButton(boolean flag){
		if(flag){
			llBtn.setVisibility(View.GONE);
			mBtnSingleButton.setVisibility(View.VISIBLE);
		}else{
			llBtn.setVisibility(View.VISIBLE);
			mBtnSingleButton.setVisibility(View.GONE);
		}
	}
	/**
	 * 重设图片大小
	 */
	public void resizeImageSize(){
		adImageView.setVisibility(View.VISIBLE);
		layout.setVisibility(View.VISIBLE);
		// UNSPECIFIED specs let llBtn report its natural height, which is used as bottom below.
		int mWidthMode = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int mHeightMode = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		
		llBtn.measure(mWidthMode, mHeightMode); //参数可以填   0  
		RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) adImageView.getLayoutParams();
		RelativeLayout.LayoutParams mllBtnRootParam = (RelativeLayout.LayoutParams) llBtn.getLayoutParams();
		DisplayMetrics dm=new DisplayMetrics();
		dm= mContext.getResources().getDisplayMetrics(); //得到显示屏宽高和density等
		int bottom = llBtn.getMeasuredHeight();
		LinearLayout.LayoutParams rootParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
		
		// Type 1 gives a square side of 80% of the base dimension minus the button row's height.
		// For example, with width 1080 and bottom 120: 864 - 120 = 744. When isScreenChange is
		// true, the height is the base instead.
		if(type ==1){
			if(ScreenAdapterUtil.isScreenChange(mContext)){
				params.height=(int) (dm.heightPixels * 0.80)-bottom;
				params.width=(int) (dm.heightPixels * 0.80)-bottom;
				mllBtnRootParam.width = (int) (dm.heightPixels * 0.80)-bottom;
			}else{
				params.height=(int) (dm.widthPixels * 0.80)-bottom;
				params.width=(int) (dm.widthPixels * 0.80)-bottom;
				mllBtnRootParam.width = (int) (dm.widthPixels * 0.80)-bottom;
			}
			llBtn.setLayoutParams(mllBtnRootParam);
		}else{
			if(ScreenAdapterUtil.isScreenChange(mContext)){
				params.height=(int) (dm.heightPixels * 0.80);
				params.width=(int) (dm.heightPixels * 0.80);
			}else{
				params.height=(int) (dm.widthPixels * 0.80);
				params.width=(int) (dm.widthPixels * 0.80);
			}
		}
		adImageView.setLayoutParams(params);
		// Both branches give the container the image's width, so the container matches the image.
		if(ScreenAdapterUtil.isScreenChange(mContext)){
			rootParams.width = params.width;
		}else{
			rootParams.width = params.width;
		}
		layout.setLayoutParams(rootParams);
	}
	
	/**
	 * 设置图片
	 */
	public void setAdImage(){
		if(bitmap != null){
			adImageView.setImageBitmap(bitmap);
		}
		adImageView.setVisibility(View.VISIBLE);
		layout.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) adImageView.getLayoutParams();
		DisplayMetrics dm=new DisplayMetrics();
		dm= mContext.getResources().getDisplayMetrics(); //得到显示屏宽高
		
		if(ScreenAdapterUtil.isScreenChange(mContext)){
			params.height=(int) (dm.heightPixels * 0.6);
			params.width=params.height;
		}else{
			params.height=(int) (dm.heightPixels * 0.5);
			params.width=params.height;
		}
		adImageView.setLayoutParams(params);
		
		LinearLayout.LayoutParams rootParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
		if(ScreenAdapterUtil.isScreenChange(mContext)){
			rootParams.width = params.width;
		}else{
			rootParams.width = params.width;
		}
		layout.setLayoutParams(rootParams);
	}
	
	/**
	 * 设置error文本提示
	 */
	public void setError(){
		// Shows the tip and the buttons but leaves the image's visibility unchanged.
		layout.setVisibility(View.VISIBLE);
		llBtn.setVisibility(View.VISIBLE);
		mTverror.setVisibility(View.VISIBLE);
		mTverror.setText(ResourceUtil.getStringId(mContext, "lanveria_ad_no_ad_tip"));
	}
	
	/**
	 * Description:设置监听回调
	 */
	public void setOnInterstitialListener(OnInterstitialListener exitListener) {
		onInterstitialListener=exitListener;
	}
	public void setOnInterstitiaSinglelListener(OnInterstitiaSinglelListener exitListener) {
		onInterstitiaSinglelListener=exitListener;
	}
	/**
	 * Description:自定义背景颜色
	 */
	public void setDialogBgColor(int color) {
		if(layout!=null){
			// The argument is a color resource id, not a color value.
			layout.setBackgroundColor(getResources().getColor(color));
		}
	}
	/**
	 * Description:自定义背景图片
	 */
	public void setDialogBgDrawble(int drawble) {
		if(layout!=null){
			layout.setBackgroundDrawable(getResources().getDrawable(drawble));
		}
	}
	/**
	 * 确定\取消对话框确定键回调方法
	 */
	public interface OnInterstitialListener{
		void onCancelListener();
		void onSureListener();
	}
	
	/**
	 * 单个关闭按钮回调方法
	 */
	public interface OnInterstitiaSinglelListener{
		void closeDialogListerer();
	}
	/**
	 * Created in the constructor without a Looper, so messages run on the constructing thread's
	 * looper.
	 */
	@SuppressLint("HandlerLeak")
	class InterstitialAdHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_AD_IMAGE:
				setAdImage();
				break;
			case SHOW_AD_NODATA_IMAGE:
				getBitmapSuccess=false;
				break;
			case SHOW_AD_IMAGE_FAILE:
				setAdImage();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * True only after a non-null bitmap from getAdBitmap, or after an explicit
	 * setGetBitmapSuccess(true).
	 */
	public boolean isGetBitmapSuccess() {
		return getBitmapSuccess;
	}

	private static boolean isInsideFolder(File folder, File file) {
		try {
			// The trailing separator stops a sibling such as Download_AdX from matching. Canonical
			// paths resolve "." and ".." segments before the prefix test.
			String folderPath = folder.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(folderPath);
		} catch (IOException e) {
			// An unresolvable path counts as outside, so the caller downloads instead of
			// installing.
			return false;
		}
	}

	public void setGetBitmapSuccess(boolean getBitmapSuccess) {
		this.getBitmapSuccess = getBitmapSuccess;
	}
}
