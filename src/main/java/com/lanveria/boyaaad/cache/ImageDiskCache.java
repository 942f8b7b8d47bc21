/*
 * Persists bitmaps as PNG files under a cache directory and reads them back, using the key string
 * as a path relative to that directory. put writes a file only when none exists yet, get decodes
 * it with one shared options object, and clear deletes the directory's direct entries. I/O errors
 * and out-of-memory during decoding are caught, so callers see a missing entry rather than an
 * exception.
 */
package com.lanveria.boyaaad.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.lanveria.boyaaad.image.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageDiskCache extends Cache<Bitmap> {

	File mCacheDir;

	/**
	 * Shared by every get call, so all disk hits decode with the same settings.
	 */
	BitmapFactory.Options mOptions = ImageLoader.getDefaultOptions();

	public ImageDiskCache(File cacheDir) {
		this.mCacheDir = cacheDir;
	}

	@Override
	public void put(String url, Bitmap bitmap) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		if (bitmap == null) {
			return;
		}
		// A key such as "a/b.png" maps to a subdirectory "a", which the next lines create when it
		// is missing.
		File file = new File(mCacheDir, url);
		// An existing file is kept, so putting a different bitmap under the same key does not
		// replace it.
		if (file.exists()) {
			return;
		}
		File filedir = file.getParentFile();
		if (filedir.exists() || filedir.mkdirs()) {
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();

			} catch (FileNotFoundException e) {
				e.printStackTrace();

			} catch (IOException e) {
				e.printStackTrace();
			}

			finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}

	@Override
	public Bitmap get(String logicPath) {
		Bitmap bitmap = null;
		// Returns null when the file is absent, cannot be opened, fails to decode, or decoding
		// runs out of memory.
		File f = new File(mCacheDir, logicPath);
		if (f.exists()) {
			FileInputStream is = null;
			try {
				is = new FileInputStream(f);
				bitmap = BitmapFactory.decodeStream(is, null, mOptions);
			}

			catch (FileNotFoundException e) {
			}

			catch (OutOfMemoryError o) {
			}

			finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return bitmap;
	}

	@Override
	public void clear() {
		if (mCacheDir != null && mCacheDir.isDirectory()) {
			File[] files = mCacheDir.listFiles();
			if (files != null) {
				for (File f : files) {
					// Subdirectories created by put are removed only if already empty, because
					// File.delete does not recurse.
					f.delete();
				}
			}
		}

	}
}
