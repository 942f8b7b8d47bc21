/*
 * Keeps the ad SDK's shared state in one lazily created instance: credentials, the init entity,
 * cached ad lists and a status code for each ad type. init stores the credentials, builds the
 * database helper and image cache, sets up screen metrics, asks the server for init data and
 * registers an observer on the downloads provider. When the init response is valid, it points the
 * request URLs at the returned domains, moves to NROMAL, fetches ad, classify and H5 data, reports
 * an install and uploads stored exposure events and then click events. setAppState works out the
 * wall, banner and interstitial states from the allowed ad types and the cached lists. Each
 * download change re-queries the ids tracked by DownloadCompleteBroadcastReceiver and broadcasts
 * progress for unfinished ones.
 */
package com.lanveria.boyaaad.admanager;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.util.DisplayMetrics;

import com.lanveria.boyaaad.Config;
import com.lanveria.boyaaad.Entity.AdEntity;
import com.lanveria.boyaaad.Entity.ClassifyAdEntity;
import com.lanveria.boyaaad.Entity.InitEntity;
import com.lanveria.boyaaad.broadcast.DownloadCompleteBroadcastReceiver;
import com.lanveria.boyaaad.dao.DBHelper;
import com.lanveria.boyaaad.dao.DaoFactory;
import com.lanveria.boyaaad.dao.LocalReportEntity;
import com.lanveria.boyaaad.dao.impl.LocalEventDao;
import com.lanveria.boyaaad.httpUtil.HttpResult;
import com.lanveria.boyaaad.image.ImageLoader;
import com.lanveria.boyaaad.network.ResponseListener;
import com.lanveria.boyaaad.network.request.RequestConfig;
import com.lanveria.boyaaad.network.request.ServerRequest;
import com.lanveria.boyaaad.service.FloatWindowService;
import com.lanveria.boyaaad.util.BLog;
import com.lanveria.boyaaad.util.FileUtil;
import com.lanveria.boyaaad.util.ImageCache;
import com.lanveria.boyaaad.util.JsonParseUtil;
import com.lanveria.boyaaad.util.ScreenAdapterUtil;
import com.lanveria.boyaaad.util.SharePerenceUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AdDataManagement {

	public static String LANVERIA_SDK_AD_ID = "";

	public static String LANVERIA_SDK_AD_SEC = "";

	public static String LANVERIA_SDK_AD_CHANNEL = "";

	private static AdDataManagement uniqueInstance = null;

	public static String REPORT_TYPE = "";

	public static long APPID = 0;

	public static int currentPage = 1;

	public static int pageCountLimt = 9;

	/**
	 * Status codes shared by appState and the per-type states; every state field starts at ERROR
	 * until setAppState runs.
	 */
	public static final int NROMAL = 1;

	public static final int ERROR = 0;

	public static final int NODATA = 2;

	public static final int INIT_FAILE = 3;

	private DBHelper dbHelper;

	private InitEntity initEntity;

	/**
	 * Interstitial ad. Whether it is null decides the interstitial state, and its image for the
	 * current density is preloaded after the ad data is parsed.
	 */
	private AdEntity mCacheAD;

	private InitEntity mInitEntity;

	private ImageCache mCache;

	private Context mContext;

	private int appState = ERROR;

	private int appWallState = ERROR;

	private int appBannerState = ERROR;

	private int appInterstitialState = ERROR;

	/**
	 * Ad type codes copied from the init entity once init is valid. While this is null,
	 * adtypeExist reports that no type exists.
	 */
	public String[] adtypes = null;

	/**
	 * Set to 1 when the init request succeeds and to 0 when it fails, whether or not the returned
	 * data is usable.
	 */
	private int adInitSuccess = 0;

	private List<AdEntity> appWallLIst = new ArrayList<AdEntity>();

	private List<AdEntity> appBannerList = new ArrayList<AdEntity>();

	private List<ClassifyAdEntity> appClassifyLIst = new ArrayList<ClassifyAdEntity>();

	private String H5Value = "";

	private AdDataManagement() {
	}

	public int getAppBannerState() {
		return appBannerState;
	}

	public void setAppBannerState(int appBannerState) {
		this.appBannerState = appBannerState;
	}

	public int getAppWallState() {
		return appWallState;
	}

	public void setAppWallState(int appWallState) {
		this.appWallState = appWallState;
	}

	public int getAppInterstitialState() {
		return appInterstitialState;
	}

	public void setAppInterstitialState(int appInterstitialState) {
		this.appInterstitialState = appInterstitialState;
	}

	public int getAdInitSuccess() {
		return adInitSuccess;
	}

	public void setAdInitSuccess(int adInitSuccess) {
		this.adInitSuccess = adInitSuccess;
	}

	public String getH5Value() {
		return H5Value;
	}

	public void setH5Value(String h5Value) {
		H5Value = h5Value;
	}

	public List<ClassifyAdEntity> getAppClassifyLIst() {
		return appClassifyLIst;
	}

	public void setAppClassifyLIst(List<ClassifyAdEntity> appClassifyLIst) {
		this.appClassifyLIst = appClassifyLIst;
	}

	public List<AdEntity> getAppBannerList() {
		return appBannerList;
	}

	public void setAppBannerList(List<AdEntity> appBannerList) {
		this.appBannerList = appBannerList;
	}

	public InitEntity getInitEntity() {
		return initEntity;
	}

	public void setInitEntity(InitEntity initEntity) {
		this.initEntity = initEntity;
	}

	public AdEntity getmCacheAD() {
		return mCacheAD;
	}

	public void setmCacheAD(AdEntity mCacheAD) {
		this.mCacheAD = mCacheAD;
	}

	public List<AdEntity> getAppWallLIst() {
		return appWallLIst;
	}

	public void setAppWallLIst(List<AdEntity> appWallLIst) {
		this.appWallLIst = appWallLIst;
	}

	public InitEntity getmInitEntity() {
		return mInitEntity;
	}

	public void setmInitEntity(InitEntity mInitEntity) {
		this.mInitEntity = mInitEntity;
	}

	/**
	 * The first call creates the instance and runs ImageLoader's default initialization. Later
	 * calls return that same instance without initializing again.
	 */
	public static AdDataManagement getInstance() {

		if (uniqueInstance == null) {
			uniqueInstance = new AdDataManagement();

			ImageLoader.getInstance().initDefault();
		}

		return uniqueInstance;
	}

	public DBHelper getDBHelper() {
		return dbHelper;
	}

	/**
	 * Must run before anything that uses dbHelper, mCache or manager. mCache is created before the
	 * init request is sent because the request callbacks load bitmaps through it.
	 */
	public void init(Context c, String appId, String appSec, String channelId) {
		dbHelper = new DBHelper(c);
		mContext = c;
		DisplayMetrics dm = new DisplayMetrics();
		dm = c.getResources().getDisplayMetrics();
		LANVERIA_SDK_AD_ID = appId;
		LANVERIA_SDK_AD_SEC = appSec;
		LANVERIA_SDK_AD_CHANNEL = channelId;
		mCache = new ImageCache();
		ScreenAdapterUtil.init(dm);
		initAdInfoFromServer(c);
		downloadObserver = new DownloadChangeObserver(null);
		manager = (DownloadManager) c.getSystemService(Context.DOWNLOAD_SERVICE);
		// notifyForDescendants is true, so a change to any download row under CONTENT_URI triggers
		// the observer, not only a change to the URI itself.
		c.getContentResolver().registerContentObserver(CONTENT_URI, true,
				downloadObserver);
	}

	private void initAdInfoFromServer(final Context context) {
		ServerRequest.getInitFromServer(context,
				new ResponseListener<HttpResult>() {

					@Override
					public void onSuccess(HttpResult response) {
						adInitSuccess = 1;
						Intent intentServer = new Intent(context,
								FloatWindowService.class);
						// Starts FloatWindowService with type 2 as soon as the init request
						// succeeds, before the payload is checked.
						intentServer.putExtra("type", 2);
						context.startService(intentServer);
						String result = new String(response.result);
						JsonParseUtil.parseAdInitialization(result);

						// Icon URLs that contain ".gif" are not preloaded through the bitmap
						// cache.
						if (!Config.serverIconUrl.contains(".gif"))
							mCache.loadBitmap(Config.serverIconUrl, 0, true);
						if (!Config.serverPressIconUrl.contains(".gif"))
							mCache.loadBitmap(Config.serverPressIconUrl, 0,
									true);
						BLog.i("AD", "initAdInfoFromServer success");
						if (initEntity == null) {
							setAppState(ERROR);
						} else {
							// Removes cached images according to the entity's cache time before
							// the rest of the setup runs.
							FileUtil.deleteImage(initEntity
									.getImage_cache_time());
							String url = initEntity.getServer_path();
							// Init counts as usable only if ad_status and status are both 1, at
							// least one ad type is given and the server path is non-empty. In
							// every other case the state becomes ERROR, and every ad type ends up
							// INIT_FAILE.
							if (initEntity.getAd_status() == 1
									&& initEntity.getStatus() == 1
									&& initEntity.getAd_types() != null
									&& initEntity.getAd_types().length != 0
									&& url != null && !url.equals("")) {
								RequestConfig.NORMAL_IP = url;
								// In "imei" report mode the report domain plus "/" becomes
								// ACTIVE_IP. Any other mode sets PIECE_URL_AFTER instead.
								if (initEntity.getReport_mode().equals("imei")) {
									RequestConfig.ACTIVE_IP = initEntity
											.getReport_domain() + "/";
								} else {
									RequestConfig.PIECE_URL_AFTER = initEntity
											.getReport_domain() + "/";
								}
								adtypes = initEntity.getAd_types();
								// The state must be set to NROMAL before getAllAdCacheData,
								// because that method sends no request unless appState is NROMAL.
								setAppState(NROMAL);
								getAllAdCacheData(initEntity.getAd_types(),
										context);
								getClassifyData(context);
								getH5Data(context);
								APPID = initEntity.getApp_id();
								REPORT_TYPE = initEntity.getReport_mode();
								reportInstallData(context, REPORT_TYPE);

								// Stored exposure events are uploaded first. Click events are read
								// and sent only inside the exposure success callback, so a failed
								// exposure upload, or an empty exposure list, leaves stored clicks
								// unsent on this pass. Each event type is deleted only after its
								// own upload succeeds.
								final List<LocalReportEntity> exposureList = DaoFactory
										.getLocalEventDao()
										.getAllLocalReportEntityList(
												"exposure");
								String exposuredata = RequestConfig
										.getLocalReportData(exposureList);
								if (exposureList.size() != 0) {
									aDshowLocalReport(
											"exposure",
											exposuredata, context,
											new ResponseListener<HttpResult>() {
												@Override
												public void onSuccess(
														HttpResult response) {
													final List<LocalReportEntity> clicklist = DaoFactory
															.getLocalEventDao()
															.getAllLocalReportEntityList(
																	"click");
													String clickdata = RequestConfig
															.getLocalReportData(clicklist);
													// The exposure rows are deleted after the click list
													// has been read, so deleting them does not affect
													// the click data being sent.
													DaoFactory
															.getLocalEventDao()
															.deleteDataByType(
																	"exposure");
													if (clicklist.size() != 0) {
														aDshowLocalReport(
																"click",
																clickdata,
																context,
																new ResponseListener<HttpResult>() {
																	@Override
																	public void onSuccess(
																			HttpResult response) {
																		DaoFactory
																				.getLocalEventDao()
																				.deleteDataByType(
																						"click");
																	}

																	@Override
																	public void onError(
																			HttpResult response) {
																	}
																});
													}

												}

												@Override
												public void onError(
														HttpResult response) {
												}
											});
								}
							} else {
								setAppState(ERROR);
							}
						}
					}

					@Override
					public void onError(HttpResult response) {
						// Calling setAppState(ERROR) here sets the wall, interstitial and banner
						// states all to INIT_FAILE.
						adInitSuccess = 0;
						BLog.i("AD", "initAdInfoFromServer faile");
						setAppState(ERROR);
					}
				});
	}

	/**
	 * Sends the install report only while the "is_first" preference is true. The flag is cleared
	 * only when parseInstallDada accepts the response, so a failed or rejected report is sent
	 * again on the next successful init.
	 */
	public void reportInstallData(final Context c, String type) {
		boolean isFirst = SharePerenceUtil
				.getBooleanValue(c, "is_first");
		if (isFirst) {
			ServerRequest.reportInstall(type, c,
					new ResponseListener<HttpResult>() {
						@Override
						public void onSuccess(HttpResult response) {
							String result = new String(response.result);
							boolean isSuccess = JsonParseUtil
									.parseInstallDada(result);
							if (isSuccess)
								SharePerenceUtil.saveBoolean(c, false,
										"is_first");
						}

						@Override
						public void onError(HttpResult response) {
						}
					});
		}
	}

	/**
	 * Stores the raw response text as H5Value only when checkRequesState accepts it. Otherwise the
	 * previous value is kept, which is "" until one response is accepted.
	 */
	public void getH5Data(final Context context) {
		ServerRequest.getH5AdTypeDataFromServer(context,
				new ResponseListener<HttpResult>() {
					@Override
					public void onSuccess(HttpResult response) {
						String result = new String(response.result);
						boolean isSuccess = JsonParseUtil
								.checkRequesState(result);
						if (isSuccess)
							AdDataManagement.getInstance().setH5Value(result);
					}

					@Override
					public void onError(HttpResult response) {
					}
				});
	}

	public void getClassifyData(final Context context) {
		ServerRequest.getClassifyAdTypeDataFromServer(context,
				new ResponseListener<HttpResult>() {
					@Override
					public void onSuccess(HttpResult response) {
						String result = new String(response.result);
						// The parser receives mCache along with the response text.
						JsonParseUtil.paserClassifyData(result, mCache);
					}

					@Override
					public void onError(HttpResult response) {
					}
				});
	}

	/**
	 * Does nothing unless appState is NROMAL. Both callbacks call setAppState with the current
	 * state so the per-type states are recomputed from whatever lists and interstitial ad exist
	 * afterwards.
	 */
	public void getAllAdCacheData(String[] types, final Context context) {
		if (appState == NROMAL) {
			ServerRequest.getAllAdTypeDataFromServer(types, context,
					new ResponseListener<HttpResult>() {
						@Override
						public void onSuccess(HttpResult response) {
							String result = new String(response.result);
							// 解析数据
							JsonParseUtil.parseAllAdData(result, mCache);
							setAppState(appState);
							if (mCacheAD != null) {
								String url = "";
								// Picks the image for the screen density. A density from 1 up to
								// 1.4 uses the ldpi URL, and from 1.4 up to 1.8 uses mdpi.
								// Anything else uses hdpi, including densities below 1. For
								// example, 1.5 gives mdpi and 0.75 gives hdpi.
								float density = ScreenAdapterUtil.density;
								if (density >= 1 && density < 1.4f) {
									url = mCacheAD.getLdpiImageurl();
								} else if (density >= 1.4f && density < 1.8f) {
									url = mCacheAD.getMdpiImageurl();
								} else {
									url = mCacheAD.getHdpiImageurl();
								}
								mCache.loadBitmap(url, 0, true);
							}

						}

						@Override
						public void onError(HttpResult response) {
							setAppState(appState);
						}
					});
		}
	}

	/**
	 * Always returns false. The actual result reaches the caller only through the listener.
	 */
	public boolean aDshowReport(String eventtype, String adcampaignid,
			final Context context, ResponseListener<HttpResult> listener) {
		boolean flag = false;
		ServerRequest.reportAdEvent(eventtype, adcampaignid, context, listener);
		return flag;
	}

	/**
	 * Always returns false. The second argument carries the serialized local report data, not a
	 * campaign id.
	 */
	public boolean aDshowLocalReport(String eventtype, String adcampaignid,
			final Context context, ResponseListener<HttpResult> listener) {
		boolean flag = false;
		ServerRequest.reportLocalAdEvent(eventtype, adcampaignid, context,
				listener);
		return flag;
	}

	public int getAppState() {
		return appState;
	}

	/**
	 * Compares the codes exactly with equals. A null type throws NullPointerException once adtypes
	 * has at least one entry.
	 */
	public boolean adtypeExist(String type) {
		if (adtypes == null)
			return false;
		for (int i = 0; i < adtypes.length; i++) {
			if (type.equals(adtypes[i]))
				return true;
		}
		return false;
	}

	/**
	 * In NROMAL, type "2" is matched to the interstitial state, "1" to the wall and "5" to the
	 * banner. A type missing from adtypes gets ERROR, an allowed type with no cached data gets
	 * NODATA, and one with data gets NROMAL. For example, with adtypes {"1","5"}, an empty wall
	 * list and three banners, the wall is NODATA, the banner is NROMAL and the interstitial is
	 * ERROR. Any state other than NROMAL sets all three to INIT_FAILE.
	 */
	public void setAppState(int appState) {
		this.appState = appState;
		if (appState == NROMAL) {
			boolean interstitialExist = adtypeExist("2");
			if (interstitialExist) {
				if (mCacheAD == null)
					setAppInterstitialState(NODATA);
				else
					setAppInterstitialState(NROMAL);
			} else
				setAppInterstitialState(ERROR);

			boolean addWallExist = adtypeExist("1");
			if (addWallExist) {
				if (appWallLIst.size() == 0)
					setAppWallState(NODATA);
				else
					setAppWallState(NROMAL);
			} else
				setAppWallState(ERROR);

			boolean isBannerExist = adtypeExist("5");
			if (isBannerExist) {
				if (appBannerList.size() == 0)
					setAppBannerState(NODATA);
				else
					setAppBannerState(NROMAL);
			} else
				setAppBannerState(ERROR);

		} else {
			setAppWallState(INIT_FAILE);
			setAppInterstitialState(INIT_FAILE);
			setAppBannerState(INIT_FAILE);
		}
	}

	/**
	 * Clears the image cache only if init created it. It also tears down the recommend bar and the
	 * ad service, empties the shared download map and unregisters the observer. The stored lists
	 * and states are left as they are.
	 */
	public void clearAll(Context c) {
		// 清空对应缓存
		if (mCache != null)
			mCache.clearCache();
		AdWallManager.getInstance().removeRecommendBar(c);
		AdWallManager.getInstance().stopAdService(c);
		DownloadCompleteBroadcastReceiver.downLoadHashMap.clear();
		if (downloadObserver != null) {
			c.getContentResolver().unregisterContentObserver(downloadObserver);
		}

	}

	/**
	 * Builds one record per ad, all with the same event type and time, and saves them as one
	 * batch. The adgroup id is turned into a String by concatenation, and an empty adlist saves an
	 * empty batch.
	 */
	public void saveReportData(List<AdEntity> adlist, String type,
			long currentTime) {
		LocalEventDao dao = DaoFactory.getLocalEventDao();
		AdEntity adEntity = null;
		List<LocalReportEntity> LocalReportlist = new ArrayList<LocalReportEntity>();
		for (int i = 0; i < adlist.size(); i++) {
			adEntity = adlist.get(i);
			LocalReportEntity localReportEntity = new LocalReportEntity();
			localReportEntity.setAdcampaign_id(adEntity.getAdcampaign_id());
			localReportEntity.setAdgroup_id(adEntity.getAdgroup_id() + "");
			localReportEntity.setAdset_id(adEntity.getAdset());
			localReportEntity.setEvent_type(type);
			localReportEntity.setEvent_time(currentTime);
			LocalReportlist.add(localReportEntity);
		}
		dao.saveLocalReportEntityList(LocalReportlist);
	}

	/**调用系统的下载管理器*/
	DownloadManager manager;

	/**
	* @Fields CONTENT_URI : 更新下载状态
	*/
	public static final Uri CONTENT_URI = Uri.parse("content://downloads/my_downloads");
	
	/**
	 * Static, so one observer reference is shared across the class; each call to init replaces it.
	 */
	private static DownloadChangeObserver downloadObserver;
	@SuppressLint("NewApi")
	private void queryDownloadStatus() {
		try {
			DownloadManager.Query query = new DownloadManager.Query();

			Iterator<Long> iter = DownloadCompleteBroadcastReceiver.downLoadHashMap
					.keySet().iterator();
			while (iter.hasNext()) {
				Long key = iter.next();
				long downloadId = key.longValue();
				// 通过id查询任务是否下载完成，status确定状态
				query.setFilterById(downloadId);
				// manager is assigned in init. An observer callback before init would throw inside
				// the try block and be caught.
				Cursor c = manager.query(query);
				if (c != null && c.moveToFirst()) {
					int status = c.getInt(c
							.getColumnIndex(DownloadManager.COLUMN_STATUS));
					int reasonIdx = c
							.getColumnIndex(DownloadManager.COLUMN_REASON);
					int titleIdx = c
							.getColumnIndex(DownloadManager.COLUMN_TITLE);
					int fileSizeIdx = c
							.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
					int bytesDLIdx = c
							.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);

					String title = c.getString(titleIdx);
					int fileSize = c.getInt(fileSizeIdx);
					int bytesDL = c.getInt(bytesDLIdx);
					c.getInt(reasonIdx);

					StringBuilder sb = new StringBuilder();
					sb.append(title).append("\n");
					sb.append("Downloaded ").append(bytesDL).append(" / ")
							.append(fileSize);

					// 判断下载状态
					switch (status) {
					case DownloadManager.STATUS_PAUSED:
					case DownloadManager.STATUS_PENDING:
					case DownloadManager.STATUS_RUNNING:
						// 下载未完成，广播当前进度
						Intent intent = new Intent();
						intent.setAction("com.report.download");
						// 存放数据
						intent.putExtra("filesize", fileSize);
						intent.putExtra("filedownlingsize", bytesDL);
						intent.putExtra("downId", downloadId);
						mContext.sendBroadcast(intent);
						break;

					}
				}
				// The cursor is closed even when moveToFirst returns false, so rows with no match
				// do not leak cursors.
				if (c != null) {
					c.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * A non-static inner class so that onChange can call the enclosing instance's
	 * queryDownloadStatus. init passes a null handler, so no Handler is used to dispatch the
	 * callback.
	 */
	public class DownloadChangeObserver extends ContentObserver {

		/**
		 * Creates a content observer.
		 * 
		 * @param handler
		 *            The handler to run {@link #onChange} on, or null if none.
		 */
		public DownloadChangeObserver(Handler handler) {
			super(handler);
		}

		/*
		 * 当所监听的Uri发生改变时，就会回调此方法
		 * 
		 * @see android.database.ContentObserver#onChange(boolean)
		 */
		@Override
		public void onChange(boolean selfChange) {

			// 接收数据，更新进度条方法
			queryDownloadStatus();
		}
	}

}
