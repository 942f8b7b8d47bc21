/*
 * Singleton that loads remote images into views. The ImageView load checks the memory cache on the
 * calling thread and shows the placeholder; it then loads from the disk cache or the network on
 * the engine's pool and posts the bitmap back to the main thread. The gif load plays an already
 * saved file, or otherwise queues a GifLoadTask. mViewUrls keeps the latest url per view, so a
 * reused view drops results for an older url. initDefault has to run before any load, because the
 * caches, engine and worker stay null until then.
 */
package com.lanveria.boyaaad.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.lanveria.boyaaad.cache.Cache;
import com.lanveria.boyaaad.cache.ImageDiskCache;
import com.lanveria.boyaaad.cache.ImageLruCache;
import com.lanveria.boyaaad.network.HttpWorker;
import com.lanveria.boyaaad.network.HttpWorkerFactory;
import com.lanveria.boyaaad.util.BLog;
import com.lanveria.boyaaad.util.CacheSdcard;
import com.lanveria.boyaaad.widget.LanveriaGifImageView;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;

/**
 * 异步图片加载（单例）：先查内存缓存，再查 SD 卡（CacheSdcard.IMAGE_PATH），最后下载。
 * gif 图标下载成文件后交给 LanveriaGifImageView 播放。
 */
public class ImageLoader {

	public interface GifLoadListener {
		void onSuccess(String uri, LanveriaGifImageView view, String path, int imageType);

		void onError(com.lanveria.boyaaad.network.Error error);
	}

	/**
	 * volatile, so that the double-checked getInstance hands other threads a fully constructed
	 * instance.
	 */
	private static volatile ImageLoader instance;

	public static ImageLoader getInstance() {
		if (instance == null) {
			synchronized (ImageLoader.class) {
				if (instance == null) {
					instance = new ImageLoader();
				}
			}
		}
		return instance;
	}

	private Cache<Bitmap> mMemoryCache;
	private Cache<Bitmap> mDiskCache;
	private ImageLoaderEngine mEngine;
	private HttpWorker mHttpWorker;
	/**
	 * One lock handed to every GifLoadingEntity, shared by all gif downloads.
	 */
	private final ReentrantLock mGifLock = new ReentrantLock();
	/** 每个控件最后一次请求的 url；复用的控件只显示最新请求的图 */
	private final Map<ImageView, String> mViewUrls = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	/**
	 * Shared callback for gif downloads; it plays a file only if the view still wants that url.
	 */
	private final GifLoadListener mGifLoadListener = new GifLoadListener() {
		@Override
		public void onSuccess(String uri, LanveriaGifImageView view, String path, int imageType) {
			// If the view has since been asked for another url, the finished file is not shown.
			if (uri.equals(mViewUrls.get(view))) {
				view.setMovieFile(path);
			}
		}

		@Override
		public void onError(com.lanveria.boyaaad.network.Error error) {
			BLog.i("AD", "gif load failed: " + error.errorCode);
		}
	};

	private ImageLoader() {
	}

	public synchronized void initDefault() {
		// Repeat calls do nothing, so the caches, pool and worker are built once; synchronized
		// keeps two threads from both building them.
		if (mEngine != null) {
			return;
		}
		mMemoryCache = new ImageLruCache();
		mDiskCache = new ImageDiskCache(new File(CacheSdcard.IMAGE_PATH));
		mEngine = new ImageLoaderEngine();
		mHttpWorker = HttpWorkerFactory.createHttpWorker();
	}

	public static BitmapFactory.Options getDefaultOptions() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// ARGB_8888 keeps full colour and alpha at 4 bytes per pixel; for example, a 200x200 icon
		// decodes to 160000 bytes.
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		return options;
	}

	/**
	 * 把 url 的图片显示到 imageView，取到之前显示 defaultResId；url 为空时只显示 defaultResId。
	 */
	public void load(final String url, final ImageView imageView, int defaultResId) {
		// The url is recorded before any early return, so even an empty url makes a pending result
		// for this view fail the url match and be dropped.
		mViewUrls.put(imageView, url);
		if (TextUtils.isEmpty(url)) {
			imageView.setImageResource(defaultResId);
			return;
		}
		// A memory hit is shown at once on the calling thread, with no placeholder flash.
		Bitmap bitmap = mMemoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		// The placeholder is set before the async load, so a reused view does not keep showing its
		// previous image.
		imageView.setImageResource(defaultResId);
		mEngine.submit(new Runnable() {
			@Override
			public void run() {
				// Runs on a pool thread and blocks on the disk read or the network download.
				final Bitmap loaded = loadBitmap(url);
				if (loaded != null) {
					mEngine.post(new Runnable() {
						@Override
						public void run() {
							// Checked on the main thread at display time, so a view that was
							// reassigned meanwhile keeps its newer image.
							if (url.equals(mViewUrls.get(imageView))) {
								imageView.setImageBitmap(loaded);
							}
						}
					});
				}
			}
		});
	}

	/**
	 * gif 图标：已下载过的直接播放，否则先显示 defaultResId，下载完再播放。imageType 原样交回监听器。
	 */
	public void load(String url, LanveriaGifImageView gifView, int defaultResId, int imageType) {
		mViewUrls.put(gifView, url);
		// Gif files are named by the url's md5 with no extension, while loadBitmap appends .png,
		// so a static image and a gif for the same url do not collide.
		File gif = new File(CacheSdcard.IMAGE_PATH + CacheSdcard.getIMageName(url));
		// Any existing regular file at this path is played at once, with no download.
		if (gif.isFile()) {
			gifView.setMovieFile(gif.getAbsolutePath());
			return;
		}
		gifView.setImageResource(defaultResId);
		// Creates the directory before the background task writes into it.
		new File(CacheSdcard.IMAGE_PATH).mkdirs();
		GifLoadingEntity entity = new GifLoadingEntity(url, gifView, mGifLoadListener,
				mGifLock, imageType);
		// Queued on the same pool as static image loads.
		mEngine.submit(new GifLoadTask(entity, mGifLoadListener, mEngine, mHttpWorker));
	}

	/** 存为 PNG，文件名与 ImageCache 存的图分开 */
	private Bitmap loadBitmap(String url) {
		// For example, url U is stored on disk as md5(U) + ".png", a 32-character hex name plus
		// the suffix, while the memory cache is keyed by U itself.
		String key = CacheSdcard.getIMageName(url) + ".png";
		Bitmap bitmap = mDiskCache.get(key);
		if (bitmap == null) {
			// A downloaded bitmap goes to disk and then to memory, so the next load of this url is
			// a memory hit until it is evicted.
			bitmap = download(url);
			mDiskCache.put(key, bitmap);
		}
		if (bitmap != null) {
			mMemoryCache.put(url, bitmap);
		}
		return bitmap;
	}

	private Bitmap download(String url) {
		HttpEntity entity = null;
		try {
			HttpResponse response = mHttpWorker.doHttpRquest(new BitmapRequest(url));
			entity = response.getEntity();
			// A non-200 code returns null, and finally still consumes the entity so the stream is
			// released.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return null;
			}
			byte[] data = EntityUtils.toByteArray(entity);
			// decodeByteArray returns null for bytes that are not a supported image, which callers
			// treat like a failed download.
			return BitmapFactory.decodeByteArray(data, 0, data.length, getDefaultOptions());
		} catch (Exception e) {
			BLog.i("AD", "image load failed: " + url + " " + e);
			return null;
		} finally {
			// consumeQuietly does nothing for a null entity and ignores close errors.
			EntityUtils.consumeQuietly(entity);
		}
	}
}
