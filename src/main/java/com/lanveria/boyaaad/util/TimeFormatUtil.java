/*
 * Formats a millisecond timestamp as RFC 3339 text, with time of day, in the Asia/Shanghai zone.
 */
package com.lanveria.boyaaad.util;

import android.text.format.Time;

public class TimeFormatUtil {

	public static String getTimeWithZone(long currentTIme) {
		Time t = new Time();
		t.switchTimezone("Asia/Shanghai");
		t.set(currentTIme);
		return t.format3339(false);
	}
}
