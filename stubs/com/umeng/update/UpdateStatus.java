package com.umeng.update;

/**
 * Stand-in for Umeng update's status codes: the check's outcome, and the update dialog's buttons.
 */
public class UpdateStatus {
	/** The update server could not be reached in time. */
	public static final int Timeout = 3;
	/** Dialog buttons. */
	public static final int Update = 5;
	public static final int Ignore = 6;
}
