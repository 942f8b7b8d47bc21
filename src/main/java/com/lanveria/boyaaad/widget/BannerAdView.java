/*
 * Builds a banner ad panel that shows a list of ads in an auto-sliding gallery with a dot
 * indicator, plus either a pair of buttons or a single close button, depending on `type`. The
 * constructor inflates the layout into this view, then `initView` finds the child views and sizes
 * them from the display metrics, and `initEvent` wires the buttons to the listener interfaces.
 * `setAdapter` loads the ads and keeps the dots in step with the selected item. A tap on an ad
 * does one of four things: opens the app if it is installed, installs a matching APK already in
 * Download_Ad, starts a download and reports the click, or opens the click URL in an ACTION_VIEW
 * activity.
 */
package com.lanveria.boyaaad.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanveria.boyaaad.Entity.AdEntity;
import com.lanveria.boyaaad.adapter.PosterGalleryAdapter;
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

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Banner广告展示页
 */
public class BannerAdView extends LinearLayout {
	/**
	 * `inflate` is called with `this` as the root, so it returns this layout, and every view
	 * lookup goes through it.
	 */
	private View mRootView;
	private Context mContext;

	private RelativeLayout mBannerRoot;

	/** 图片浏览器 */
	private LanveriaAutoSlidGallery mGallery;
	/** 点指示器 */
	private LanveriaDots mDots;
	/** 左键 */
	private Button mBtnContinue;
	/** 右键 */
	private Button mBtnExit;
	private ImageButton mBtnSingleClose;

	/** 点选中的图片资源 */
	private Bitmap mDotSelected;
	/** 点未选中的图片资源 */
	private Bitmap mDotUnSelected;
	/** 海报广告数据 */
	private List<AdEntity> mBannerList = new ArrayList<AdEntity>();
	/** 海报广告适配器 */
	private PosterGalleryAdapter mGelleryAdapter;
	/** 海报管理者，管理自动滚动等方法 */
	private LanveriaAutoSlidGalleryManager mGelleyManager;
	private RelativeLayout mGalleryRelative;

	/** 确定和取消对话框事件接口 */
	private OnBannerListener onBannerListener;

	/** 单个关闭按钮事件监听接口 */
	private OnBannerCloselListener onBannerCloselListener;
	private LinearLayout mllBtnRoot;
	boolean firstDown = true;

	/** 广告类型：1显示左右按钮，其他显示单个关闭按钮 */
	private int type = 1;
	/**
	 * Keyed by ad group id, an entry is put (as true) only after the server confirms a click
	 * report. While the key is absent, each click that starts a download sends another report.
	 */
	private HashMap<Integer, Boolean> isDownMap = new HashMap<Integer, Boolean>();

	public BannerAdView(Context context, int type) {
		super(context);
		// `type` must be set before inflating, because `initView` calls `resizeGallery`, which
		// reads it to choose the layout.
		this.type = type;
		this.mContext = context;
		mRootView = LayoutInflater.from(context).inflate(
				ResourceUtil.getLayoutId(mContext, "lanveria_ad_banner"), this);
		// `initView` must run first, since `initEvent` attaches listeners to the buttons it finds.
		initView();
		initEvent();

		mDotSelected = BitmapFactory.decodeResource(getResources(),
				ResourceUtil.getDrawableId(mContext, "lanveria_ad_dot_selected"));
		mDotUnSelected = BitmapFactory.decodeResource(getResources(),
				ResourceUtil.getDrawableId(mContext, "lanveria_ad_dot_default"));
		// The dots get their bitmaps here, and `setAdapter` later sets how many to draw.
		mDots.setDot(mDotSelected, mDotUnSelected);
	}

	public void initView() {
		mGalleryRelative = (RelativeLayout) mRootView
				.findViewById(ResourceUtil.getId(mContext, "rl_poster"));
		mGallery = (LanveriaAutoSlidGallery) mRootView
				.findViewById(ResourceUtil.getId(mContext, "bsg_poster"));
		mDots = (LanveriaDots) mRootView.findViewById(ResourceUtil.getId(mContext,
				"dots_poster"));

		mBtnContinue = (Button) mRootView.findViewById(ResourceUtil.getId(
				mContext, "btn_ad_banner_continue"));
		mBtnExit = (Button) mRootView.findViewById(ResourceUtil.getId(mContext,
				"btn_ad_banner_exit"));
		mllBtnRoot = (LinearLayout) mRootView.findViewById(ResourceUtil
				.getId(mContext, "ll_banner_btn_root"));
		mBannerRoot = (RelativeLayout) mRootView.findViewById(ResourceUtil
				.getId(mContext, "lanveria_banner_ad_root"));
		mBtnSingleClose = (ImageButton) mRootView.findViewById(ResourceUtil
				.getId(mContext, "btn_banner_single_close"));
		// This runs only after every view is found, because `resizeGallery` reads `mllBtnRoot`,
		// `mBannerRoot` and `mBtnSingleClose`.
		resizeGallery(mGalleryRelative);
	}

	public void initEvent() {
		mBtnContinue.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (onBannerListener != null) {
					// The left (continue) button calls `onCancelListener`, and the right (exit)
					// button calls `onSureListener`. Until a listener is set, clicks do nothing.
					onBannerListener.onCancelListener();
				}
			}
		});

		mBtnExit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (onBannerListener != null) {
					onBannerListener.onSureListener();
				}
			}
		});
		mBtnSingleClose.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (onBannerCloselListener != null) {
					onBannerCloselListener.closeDialogListerer();
				}
			}
		});
	}

	public void setButtonText(int leftButtonText, int rightButtonText) {
		// A value of -1 leaves that button's text as it is. Any other value is used as a string
		// resource id.
		if (mBtnContinue != null && leftButtonText != -1) {
			mBtnContinue.setText(leftButtonText);
		}
		if (mBtnExit != null && rightButtonText != -1) {
			mBtnExit.setText(rightButtonText);
		}
	}

	/**
	 * Moves the dot highlight to the selected position, including positions set by the auto-slide
	 * manager's `setSelection`.
	 */
	private AdapterView.OnItemSelectedListener onPosterItemSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			if (mDots != null) {
				mDots.setSelectIndex(position);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	/** 设置海报适配器 */
	public void setAdapter(final List<AdEntity> bannerList) {
		// The list is kept as given, not copied. The click handler indexes it by gallery position,
		// so it must be the same list the adapter shows.
		mBannerList = bannerList;
		mGelleryAdapter = new PosterGalleryAdapter(mContext, bannerList);
		mGallery.setAdapter(mGelleryAdapter);
		mGallery.setOnItemSelectedListener(onPosterItemSelectedListener);
		mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final AdEntity mAdEntity = mBannerList.get(position);

				// 1.检测是否安装
				List<String> packagesList = PackageUtil
						.getAllPackageName(mContext);
				boolean isInstall = false;
				// Linear scan over every installed package name, looking for the ad's package
				// name.
				for (String packageName : packagesList) {
					if (packageName.equals(mAdEntity.getPackage_name())) {
						isInstall = true;
						break;
					}
				}
				// 若安装则直接打开应用
				if (isInstall) {
					PackageUtil.startAPP(mAdEntity.getPackage_name(), mContext);
				}
				// 若没安装
				else {
					// 根据应用名字判断apk是否存在了
					String path = "/Download_Ad/" + mAdEntity.getName()
							+ ".apk";
					// The APK is looked for by ad name, e.g. name "Foo" gives <external
					// storage>/Download_Ad/Foo.apk.
					String dirpath = Environment.getExternalStorageDirectory()
							+ path;
					File file = new File(dirpath);
					File baseDir = new File(
							Environment.getExternalStorageDirectory()
									+ "/Download_Ad");
					// The file is installed only if it exists and its canonical path lies inside
					// Download_Ad. A name such as "../x" resolves outside the folder and falls
					// through to the download branch.
					if (file != null && file.exists()
							&& isInDirectory(baseDir, file)) {
						PackageUtil.installApp(mContext, dirpath);
					} else {
						// 2.若apk不存在则启动下载程序去下载对应app,上报
						final List<AdEntity> ads = new ArrayList<AdEntity>();
						ads.clear();
						ads.add(mAdEntity);
						// The report payload is built from a one-element list holding the tapped
						// ad.
						final String data = RequestConfig.getReportData(ads);
						// For report mode "imei" the app is downloaded in-process and the click is
						// reported through `AdDataManagement`. Any other mode opens the server's
						// click URL instead.
						if (mAdEntity.getReport_mode().equals("imei")) {
							boolean isdown = DownAppUtil
									.checkIsDownload(mAdEntity.getAdgroup_id());
							// If a download for this ad group is already running, only a toast
							// naming the app is shown: no new download starts and no report is
							// sent.
							if (isdown) {
								LanveriaToast
										.show(mContext,
												mContext.getString(
														ResourceUtil
																.getStringId(
																		mContext,
																		"lanveria_ad_start_download_app"),
														mAdEntity.getName()),
												LanveriaToast.LONG, Gravity.BOTTOM);
							} else {
								// 开启下载程序去下载对应的app
								DownAppUtil
										.startDownApp(mContext, mAdEntity);
								Boolean isdowned = isDownMap.get(mAdEntity
										.getAdgroup_id());
								// A failed or rejected report leaves the key absent, so the next
								// download-starting click reports again.
								if (isdowned == null) {
									AdDataManagement.getInstance()
											.aDshowReport(
													"click",
													data,
													mContext,
													new ResponseListener<HttpResult>() {
														@Override
														public void onSuccess(
																HttpResult response) {
															// 解析服务器返回信息，查看是否有效
															String result = new String(
																	response.result);
															boolean isSuccess = JsonParseUtil
																	.parseInstallDada(result);
															if (isSuccess) {
																isDownMap
																		.put(mAdEntity
																				.getAdgroup_id(),
																				true);
															}
														}

														@Override
														public void onError(
																HttpResult response) {
															// The click is saved for a later report, stamped
															// with `firstServerTime` plus `pastTime` scaled by
															// 1000. For example, 1,000,000 + 30 × 1000 gives
															// 1,030,000.
															AdDataManagement
																	.getInstance()
																	.saveReportData(
																			ads,
																			"click",
																			(FloatWindowService.firstServerTime + FloatWindowService.pastTime * 1000L));
														}
													});
								}
							}
						} else {
							Uri u = Uri.parse(ServerRequest.getRequestUrl(
									"click", data,
									mContext));
							Intent it = new Intent(Intent.ACTION_VIEW, u);
							mContext.startActivity(it);
						}
					}
				}
			}
		});

		// One dot is drawn per ad, and index 0 is highlighted to match the gallery's first item.
		mDots.setDotcount(bannerList.size());
		mDots.setMarginPs(2);
		mDots.setSelectIndex(0);
		// Each call creates a new manager, which takes over the gallery's touch listener and
		// starts the one-second auto-advance.
		mGelleyManager = new LanveriaAutoSlidGalleryManager(mGallery);
		mGelleyManager.start();// 开始自动播放
	}

	/**
	 * Canonical paths resolve ".." and symlinks. The trailing separator stops "/Download_Ad2/x"
	 * from matching "/Download_Ad". If resolving either path throws `IOException`, the result is
	 * false and the caller treats the APK as absent.
	 */
	private static boolean isInDirectory(File dir, File file) {
		try {
			String dirPath = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(dirPath);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 根据分辨率调整图片大小
	 */
	public void resizeGallery(RelativeLayout mRelative) {
		DisplayMetrics dm = new DisplayMetrics();
		// This replaces the `DisplayMetrics` created on the line above with the resources' own
		// metrics.
		dm = mContext.getResources().getDisplayMetrics();
		ScreenAdapterUtil.init(dm);

		// Measuring with UNSPECIFIED gives the button row its natural height, which is subtracted
		// so that the gallery plus the buttons fit within 80%.
		int w = MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED);
		int h = MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED);
		mllBtnRoot.measure(w, h);
		RelativeLayout.LayoutParams innerParam = (RelativeLayout.LayoutParams) mRelative
				.getLayoutParams();
		RelativeLayout.LayoutParams mllBtnRootParam = (RelativeLayout.LayoutParams) mllBtnRoot
				.getLayoutParams();
		LayoutParams mBannerRootParam = (LayoutParams) mBannerRoot
				.getLayoutParams();
		if (type == 1) {

			mllBtnRoot.setVisibility(VISIBLE);
			mBtnSingleClose.setVisibility(GONE);
			// The gallery is square. Its side is 0.8 × `heightPixels` when `isScreenChange`
			// returns true, otherwise 0.8 × `widthPixels`, minus the button row height. For
			// example, 720 × 0.8 = 576, and 576 − 96 = 480, giving a 480×480 gallery and a button
			// row 480 wide.
			if (ScreenAdapterUtil.isScreenChange(mContext)) {
				innerParam.height = (int) (dm.heightPixels * 0.8)
						- mllBtnRoot.getMeasuredHeight();
				innerParam.width = (int) (dm.heightPixels * 0.8)
						- mllBtnRoot.getMeasuredHeight();
				mllBtnRootParam.width = (int) (dm.heightPixels * 0.8)
						- mllBtnRoot.getMeasuredHeight();
			} else {
				innerParam.height = (int) (dm.widthPixels * 0.8)
						- mllBtnRoot.getMeasuredHeight();
				innerParam.width = (int) (dm.widthPixels * 0.8)
						- mllBtnRoot.getMeasuredHeight();
				mllBtnRootParam.width = (int) (dm.widthPixels * 0.8)
						- mllBtnRoot.getMeasuredHeight();
			}

			mllBtnRoot.setLayoutParams(mllBtnRootParam);
		} else {
			// For any `type` other than 1, nothing is subtracted (720 gives 576×576), and the
			// whole banner is as wide as the gallery.
			mllBtnRoot.setVisibility(GONE);
			mBtnSingleClose.setVisibility(VISIBLE);
			if (ScreenAdapterUtil.isScreenChange(mContext)) {
				innerParam.height = (int) (dm.heightPixels * 0.8);
				innerParam.width = (int) (dm.heightPixels * 0.8);
			} else {
				innerParam.height = (int) (dm.widthPixels * 0.8);
				innerParam.width = (int) (dm.widthPixels * 0.8);
			}

			if (ScreenAdapterUtil.isScreenChange(mContext)) {
				mBannerRootParam.width = innerParam.width;
			} else {
				mBannerRootParam.width = innerParam.width;
			}
		}
		// The edited params are written back so the new sizes take effect.
		mRelative.setLayoutParams(innerParam);
		mBannerRoot.setLayoutParams(mBannerRootParam);
	}

	@SuppressLint("HandlerLeak")
	class InterstitialAdHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
		}
	}

	public interface OnBannerListener {
		public void onSureListener();

		public void onCancelListener();
	}

	/**
	 * This replaces any earlier listener. Passing null makes both buttons do nothing.
	 */
	public void setOnBannerListener(OnBannerListener onBannerListener) {
		this.onBannerListener = onBannerListener;
	}

	public interface OnBannerCloselListener {
		public void closeDialogListerer();
	}

	public void setOnBannerSinglelListener(OnBannerCloselListener listener) {
		this.onBannerCloselListener = listener;
	}

	/** 设置对话框背景颜色 */
	public void setDialogBgColor(int color) {
		if (mBannerRoot != null) {
			// `color` is a color resource id, not an ARGB value.
			mBannerRoot.setBackgroundColor(getResources().getColor(color));
		}
	}

	/** 设置对话框背景图片 */
	public void setDialogBgDrawble(int drawble) {
		if (mBannerRoot != null) {
			// `drawble` is a drawable resource id.
			mBannerRoot.setBackgroundDrawable(getResources()
					.getDrawable(drawble));
		}
	}

}
