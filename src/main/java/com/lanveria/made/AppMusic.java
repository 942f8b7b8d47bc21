/*
 * Owns at most one MediaPlayer for background music, identified by its path, and loading a
 * different path releases the old player first. mIsPaused records a pause made through this class,
 * so resume and stop can act on a paused track. mVolume survives player changes and is applied to
 * each new player.
 */
package com.lanveria.made;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * 背景音乐：同一时间只有一首，路径以 / 开头为文件，否则为 assets 里的文件
 */
public class AppMusic {
	private static final String TAG = "AppMusic";
	private MediaPlayer mBackgroundMediaPlayer = null;
	private String mCurrentPath = null;
	private float mVolume = 1.0f;
	private boolean mIsPaused = false;

	public void preloadBackgroundMusic(String path) {
		// The same path keeps the current player. If loading it failed, the path is still recorded
		// with a null player, so repeat calls with that path return here until end() or another
		// path.
		if (path.equals(mCurrentPath)) {
			return;
		}
		end();
		mBackgroundMediaPlayer = createMediaPlayer(path);
		mCurrentPath = path;
	}

	public void playBackgroundMusic(String path, boolean isLoop) {
		preloadBackgroundMusic(path);
		if (mBackgroundMediaPlayer == null) {
			return;
		}
		try {
			mBackgroundMediaPlayer.setLooping(isLoop);
			// Rewinding makes play start from the beginning even when the same track was already
			// playing.
			mBackgroundMediaPlayer.seekTo(0);
			mBackgroundMediaPlayer.start();
			mIsPaused = false;
		} catch (Exception e) {
			Log.e(TAG, "playBackgroundMusic: " + path, e);
		}
	}

	public void resumeBackgroundMusic() {
		if (mBackgroundMediaPlayer != null && mIsPaused) {
			mBackgroundMediaPlayer.start();
			mIsPaused = false;
		}
	}

	public void pauseBackgroundMusic() {
		if (mBackgroundMediaPlayer != null && mBackgroundMediaPlayer.isPlaying()) {
			mBackgroundMediaPlayer.pause();
			mIsPaused = true;
		}
	}

	public void stopBackgroundMusic() {
		// pause plus seekTo(0) is used instead of MediaPlayer.stop, which would require prepare
		// again before the next start.
		if (mBackgroundMediaPlayer != null && (mBackgroundMediaPlayer.isPlaying() || mIsPaused)) {
			mBackgroundMediaPlayer.pause();
			mBackgroundMediaPlayer.seekTo(0);
			mIsPaused = false;
		}
	}

	public void rewindBackgroundMusic() {
		if (mCurrentPath != null) {
			// Restarts the current track from the start and keeps its looping setting, which is
			// false when no player loaded.
			playBackgroundMusic(mCurrentPath, mBackgroundMediaPlayer != null && mBackgroundMediaPlayer.isLooping());
		}
	}

	public boolean isBackgroundMusicPlaying() {
		return mBackgroundMediaPlayer != null && mBackgroundMediaPlayer.isPlaying();
	}

	public float getBackgroundVolume() {
		return mVolume;
	}

	public void setBackgroundVolume(float volume) {
		// Clamped to 0..1, so 1.5 becomes 1.0 and -0.2 becomes 0.0.
		mVolume = Math.max(0.0f, Math.min(1.0f, volume));
		if (mBackgroundMediaPlayer != null) {
			mBackgroundMediaPlayer.setVolume(mVolume, mVolume);
		}
	}

	public void end() {
		if (mBackgroundMediaPlayer != null) {
			mBackgroundMediaPlayer.release();
		}
		mBackgroundMediaPlayer = null;
		mCurrentPath = null;
		mIsPaused = false;
	}

	public void Release() {
		end();
	}

	private MediaPlayer createMediaPlayer(String path) {
		MediaPlayer player = new MediaPlayer();
		try {
			// A leading "/" means a filesystem path. Anything else is opened from assets, where
			// openFd works only for files stored uncompressed.
			if (path.startsWith("/")) {
				player.setDataSource(path);
			} else {
				AssetFileDescriptor fd = AppActivity.mActivity.getAssets().openFd(path);
				player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				fd.close();
			}
			// The synchronous prepare blocks the calling thread until the file is ready.
			player.prepare();
			player.setVolume(mVolume, mVolume);
			return player;
		} catch (Exception e) {
			Log.e(TAG, "cannot load " + path, e);
			// On any load failure the half-built player is released, and null tells the callers
			// that nothing is loaded.
			player.release();
			return null;
		}
	}
}
