package com.umeng.update;

/**
 * Stand-in for Umeng update's answer to a check: the size of the whole new APK and of the patch
 * (delta update), as text.
 */
public class UpdateResponse {
	public String size;
	public String target_size;
}
