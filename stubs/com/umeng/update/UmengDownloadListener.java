package com.umeng.update;

/**
 * Stand-in for Umeng update's download listener: start, progress in percent, and end with its result
 * (0 failed, otherwise done) and the downloaded file's path.
 */
public interface UmengDownloadListener {
	void OnDownloadStart();

	void OnDownloadUpdate(int progress);

	void OnDownloadEnd(int result, String file);
}
