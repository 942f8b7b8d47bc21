/*
 * Takes an image from a gallery picker or the camera, writes it into the activity's image
 * directory and answers Lua under luaKey. A pick call stores imageName and launches the external
 * activity, and the returned Intent is passed to saveBitmapImage (gallery) or cropImage (camera).
 * Both of those decode the bitmap with readBitmap and write it with save. imageName is shared
 * state between the pick and the later save, so only one request can usefully be pending at a
 * time.
 */
package com.lanveria.entity.images;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.AppActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.TreeMap;

/**
 * 从相册（请求码1001）或拍照（请求码1002）取图片，存进图片目录，通知Lua：
 * {saveImageName, status}，status 1 成功 0 失败。相册的图片按原比例保存，拍照的图片裁成正方形保存。
 */
public class SaveImage {

	public static final int REQUEST_GALLERY = 1001;
	public static final int REQUEST_CAMERA = 1002;

	private AppActivity activity;
	private String luaKey;
	/**
	 * Set by the most recent pick call and read when its result is saved. A second pick before the
	 * first result arrives replaces it.
	 */
	private String imageName;

	public SaveImage(AppActivity activity, String luaKey) {
		this.activity = activity;
		this.luaKey = luaKey;
	}

	public void pickImageFromGallery(String imgName) {
		imageName = imgName;
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startForResult(intent, REQUEST_GALLERY);
	}

	public void pickImageFromCamera(String imgName) {
		imageName = imgName;
		startForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
	}

	/** 相册返回：按原比例保存 */
	public void saveBitmapImage(Intent data) {
		save(readBitmap(data));
	}

	/** 拍照返回：裁成居中的正方形再保存 */
	public void cropImage(Intent data) {
		Bitmap bitmap = readBitmap(data);
		if (bitmap != null) {
			// Takes the centred square. A 640x480 photo gives side 480, x offset (640-480)/2 = 80
			// and y offset 0.
			int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
			bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
					(bitmap.getHeight() - side) / 2, side, side);
		}
		save(bitmap);
	}

	private void startForResult(Intent intent, int requestCode) {
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			// If no installed app handles the intent, Lua gets status 0 at once instead of waiting
			// for a result that will never come.
			sendResult(0);
		}
	}

	/** 返回的缩略图（extra "data"），或所选图片的Uri */
	private Bitmap readBitmap(Intent data) {
		if (data == null) {
			return null;
		}
		Bundle extras = data.getExtras();
		// A camera intent without an output URI returns a small thumbnail in the "data" extra, so
		// that extra is checked before the content Uri that gallery pickers return.
		if (extras != null && extras.get("data") instanceof Bitmap) {
			return (Bitmap) extras.get("data");
		}
		Uri uri = data.getData();
		if (uri == null) {
			return null;
		}
		try {
			InputStream in = activity.getContentResolver().openInputStream(uri);
			// decodeStream returns null for data it cannot decode, and save then reports status 0.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private void save(Bitmap bitmap) {
		int status = 0;
		// A null bitmap (cancelled pick, unreadable data) or a missing name skips writing and
		// still answers Lua with status 0.
		if (bitmap != null && imageName != null) {
			try {
				File dir = new File(activity.getImagePath());
				dir.mkdirs();
				String lower = imageName.toLowerCase();
				// The format follows the name's extension, ignoring case. "Photo.JPG" is written
				// as JPEG, while "a.png" and any other extension are written as PNG.
				Bitmap.CompressFormat format = lower.endsWith(".jpg") || lower.endsWith(".jpeg")
						? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
				FileOutputStream out = new FileOutputStream(new File(dir, imageName));
				// Quality 90 affects JPEG only, because PNG is lossless and ignores it. Status
				// becomes 1 only when compress reports success.
				if (bitmap.compress(format, 90, out)) {
					status = 1;
				}
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		sendResult(status);
	}

	private void sendResult(int status) {
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		// An empty name is sent when no pick call has set one, for example when
		// startActivityForResult failed before any pick.
		map.put("saveImageName", imageName == null ? "" : imageName);
		map.put("status", status);
		HandMachine.getHandMachine().answer(luaKey, map);
	}
}
