package com.umeng.update;

/**
 * Stand-in for Umeng update's check listener: the check's status (0 an update is there, 2 no Wi-Fi,
 * 3 timed out) and, with status 0, the update's description.
 */
public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
