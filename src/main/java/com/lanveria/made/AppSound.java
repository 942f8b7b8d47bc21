/*
 * Caches SoundPool sound ids by path and plays, pauses, stops and re-levels effects through one
 * pool of up to eight streams. playEffect loads a path on demand through preloadEffect. The stream
 * ids it gets back are kept so that volume changes and stopAllEffects can reach them. end unloads
 * every sound, and Release also frees the pool, which can't play afterwards.
 */
package com.lanveria.made;

import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 音效：SoundPool 预加载与播放，路径以 / 开头为文件，否则为 assets 里的文件
 */
public class AppSound {
	private static final String TAG = "AppSound";
	private SoundPool mSoundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
	private final Map<String, Integer> mSoundIds = new HashMap<String, Integer>();
	private final List<Integer> mStreamIds = new ArrayList<Integer>();
	private float mVolume = 1.0f;

	public void preloadEffect(String path) {
		// A path already loaded is not loaded again, so each play after the first reuses its id.
		if (mSoundIds.containsKey(path)) {
			return;
		}
		int soundId = 0;
		try {
			if (path.startsWith("/")) {
				soundId = mSoundPool.load(path, 1);
			} else {
				soundId = mSoundPool.load(AppActivity.mActivity.getAssets().openFd(path), 1);
			}
		} catch (Exception e) {
			Log.e(TAG, "cannot load " + path, e);
		}
		// A failed load (id 0 or an exception) leaves the path unmapped, so playEffect returns 0
		// and the next call tries again.
		if (soundId != 0) {
			mSoundIds.put(path, soundId);
		}
	}

	public int playEffect(String path, boolean isLoop) {
		preloadEffect(path);
		Integer soundId = mSoundIds.get(path);
		if (soundId == null) {
			return 0;
		}
		// Loop -1 repeats until stopped, and 0 plays once.
		int streamId = mSoundPool.play(soundId, mVolume, mVolume, 1, isLoop ? -1 : 0, 1.0f);
		if (streamId != 0) {
			mStreamIds.add(streamId);
		}
		return streamId;
	}

	public void resumeEffect(int streamId) {
		mSoundPool.resume(streamId);
	}

	public void pauseEffect(int streamId) {
		mSoundPool.pause(streamId);
	}

	public void stopEffect(int streamId) {
		mSoundPool.stop(streamId);
		mStreamIds.remove(Integer.valueOf(streamId));
	}

	public float getEffectsVolume() {
		return mVolume;
	}

	public void setEffectsVolume(float volume) {
		// Clamped to 0..1, so 1.5 becomes 1.0 and -0.2 becomes 0.0.
		mVolume = Math.max(0.0f, Math.min(1.0f, volume));
		for (int streamId : mStreamIds) {
			mSoundPool.setVolume(streamId, mVolume, mVolume);
		}
	}

	public void unloadEffect(String path) {
		Integer soundId = mSoundIds.remove(path);
		if (soundId != null) {
			mSoundPool.unload(soundId);
		}
	}

	public void pauseAllEffects() {
		mSoundPool.autoPause();
	}

	public void resumeAllEffects() {
		mSoundPool.autoResume();
	}

	public void stopAllEffects() {
		for (int streamId : mStreamIds) {
			mSoundPool.stop(streamId);
		}
		mStreamIds.clear();
	}

	/**
	 * 停止并卸载全部音效
	 */
	public void end() {
		stopAllEffects();
		for (int soundId : mSoundIds.values()) {
			mSoundPool.unload(soundId);
		}
		mSoundIds.clear();
	}

	public void Release() {
		end();
		mSoundPool.release();
	}
}
