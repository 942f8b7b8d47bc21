package com.umeng.update;

/**
 * Stand-in for Umeng update's dialog button listener: the button of the update dialog the user chose
 * (UpdateStatus.Update or UpdateStatus.Ignore).
 */
public interface UmengDialogButtonListener {
	void onClick(int status);
}
