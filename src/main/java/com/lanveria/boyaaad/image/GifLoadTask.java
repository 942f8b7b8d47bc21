/*
 * Downloads one GIF into the SD-card image cache and reports the outcome to the entity's listener.
 * run holds the lock from GifLoadingEntity while downGif fetches the URI through HttpWorker and
 * streams the body to a file named by the URI's MD5. Tasks whose entities share one lock download
 * one at a time. The resulting path, or "" on any failure, is wrapped in a DispalyTask and handed
 * to the engine, which calls onSuccess or onError.
 */
package com.lanveria.boyaaad.image;

import android.graphics.Bitmap;

import com.lanveria.boyaaad.network.HttpWorker;
import com.lanveria.boyaaad.network.Request;
import com.lanveria.boyaaad.util.CacheSdcard;
import com.lanveria.boyaaad.util.EncryptionUtil;
import com.lanveria.boyaaad.widget.LanveriaGifImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;

public class GifLoadTask implements Runnable {
	ReentrantLock mLock;
	ImageLoaderEngine mEngine;
	String mUrl;
	GifLoadingEntity mGifLoadingEntity;
	final HttpWorker mHttpWorker;
	ImageLoader.GifLoadListener mGifLoadListener;

	public GifLoadTask(GifLoadingEntity mGifLoadingEntity, ImageLoader.GifLoadListener mGifLoadListener, ImageLoaderEngine engine, HttpWorker mHttpWorker) {
		this.mEngine = engine;
		this.mGifLoadingEntity = mGifLoadingEntity;
		this.mHttpWorker = mHttpWorker;
		this.mGifLoadListener = mGifLoadListener;
	}

	@Override
	public void run() {
		ReentrantLock mLock = mGifLoadingEntity.mLock;
		String path = "";
		// Any exception, including downGif's IOException, is swallowed and leaves path as "",
		// which DispalyTask reports as an error.
		try {
			mLock.lock();
			path = downGif();
		} catch (Exception e) {
		} finally {
			// Unlocking in finally keeps a failed download from blocking later tasks that share
			// the lock.
			mLock.unlock();
		}
		// The callback is posted only after the lock is released.
		mEngine.post(new DispalyTask(path));	
	}
	
	public String downGif() throws IOException {
		@SuppressWarnings("unchecked")
		Request<Bitmap> request = new BitmapRequest(mGifLoadingEntity.uri);
		HttpResponse httpResponse = mHttpWorker.doHttpRquest(request);
		StatusLine status = httpResponse.getStatusLine();
		int statusCode = status.getStatusCode();
		String path = "";
		// Any status other than 200 returns "" without reading the body.
		if (statusCode == HttpStatus.SC_OK) {
			// 获得流信息
			HttpEntity entity = httpResponse.getEntity();
			try {
				InputStream is = entity.getContent();
				if (is == null) {
					throw new IOException("gif inputstream is null");
				}
				
				// 以 uri 的 md5 作为缓存文件名
				String cacheName = EncryptionUtil.md5(mGifLoadingEntity.uri);
				
				// A null file means writing failed and the partial file was removed, so no path is
				// reported.
				File gifFile = write2SDFromInput(CacheSdcard.IMAGE_PATH, cacheName, is);
				if (gifFile == null) {
					path = "";
				}else {
					path = CacheSdcard.IMAGE_PATH + cacheName;
				}
				
			} finally {
				try {
					// Runs even if writing threw, so the response body is always released.
					entity.consumeContent();
				} catch (Exception e) {
				}
			}
		}
		return path;
	}
	
	/**
	 * 向sd卡写入文件
	 * 
	 * @param input
	 *            输入流
	 */
	public File write2SDFromInput(String directory, String fileName, InputStream input) {
		File file = null;
		OutputStream output = null;
		try {
			// 重新在sd卡创建文件
			file = new File(directory + fileName);
			// createNewFile does nothing if the file exists, but FileOutputStream then truncates
			// it, so a cached GIF for the same URI is overwritten.
			file.createNewFile();
			output = new FileOutputStream(file);
			byte buffer[] = new byte[4 * 1024];

			int count;
			// Copies in 4 KB chunks until read returns -1 at end of stream.
			while ((count = input.read(buffer, 0, buffer.length)) != -1) {
				output.write(buffer, 0, count);
			}

			output.flush();
		} catch (Exception e) {
			e.printStackTrace();
			// no file, or a truncated one: nothing is kept and no file is returned
			file.delete();
			file = null;
		} finally {
			try {
				// If the stream was never opened, output is null and close throws, which is caught
				// here so the method still returns.
				output.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return file;
	}
	
	/**
	 * Carries the download result from the worker to the listener callback.
	 */
	private class DispalyTask implements Runnable {
		private String path;

		public DispalyTask(String path) {
			this.path = path;
		}

		@Override
		public void run() {
			// An empty path means failure and is reported as error code 4. On success,
			// imageWrapper must be a LanveriaGifImageView or the cast throws.
			if (!path.equals("")) {
				mGifLoadingEntity.listener.onSuccess(mGifLoadingEntity.uri, (LanveriaGifImageView)mGifLoadingEntity.imageWrapper, path, mGifLoadingEntity.mImageType);
			}else {
				mGifLoadingEntity.listener.onError(new com.lanveria.boyaaad.network.Error(com.lanveria.boyaaad.network.Error.UNKNOWN_ERROR));
			}
		}
	}

}
