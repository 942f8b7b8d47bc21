/*
 * Stores and reads the two ad switch flags, plus arbitrary string and boolean values by tag. Every
 * call opens the preferences file again instead of keeping a reference.
 */
package com.lanveria.boyaaad.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All values share the private "lanveria_ad" preferences file, so generic tags must not reuse the
 * switch keys. Writes use commit, which blocks the calling thread until the value is stored.
 */
public class SharePerenceUtil {

    public static void saveSwitchState(Context context, boolean isOpen) {
        SharedPreferences boxInfo = context.getSharedPreferences(
                "lanveria_ad", Context.MODE_PRIVATE);
        boxInfo.edit().putBoolean("ad_switch_state", isOpen).commit();
    }

    public static boolean getSwitchState(Context context) {
        SharedPreferences boxInfo = context.getSharedPreferences(
                "lanveria_ad", Context.MODE_PRIVATE);
        // Returns false when no state has been saved yet.
        return boxInfo.getBoolean("ad_switch_state", false);
    }


    public static void saveSwitchAppListState(Context context, boolean isOpen) {
        SharedPreferences boxInfo = context.getSharedPreferences(
                "lanveria_ad", Context.MODE_PRIVATE);
        boxInfo.edit().putBoolean("ad_applist_switch_state", isOpen).commit();
    }

    public static boolean getSwitchAppListState(Context context) {
        SharedPreferences boxInfo = context.getSharedPreferences(
                "lanveria_ad", Context.MODE_PRIVATE);
        return boxInfo.getBoolean("ad_applist_switch_state", false);
    }


    /**
     * The value argument comes before the tag, the reverse of the key-then-value order of
     * SharedPreferences.Editor.
     */
    public static void saveString(Context context, String value, String tag) {
        SharedPreferences userInfo = context.getSharedPreferences("lanveria_ad",
                Context.MODE_PRIVATE);
        userInfo.edit().putString(tag, value).commit();
    }

    /**
     * A missing tag reads back as an empty string, so a stored empty value cannot be told apart
     * from no value.
     */
    public static String getStringValue(Context c, String tag) {
        return c.getSharedPreferences("lanveria_ad",
                Context.MODE_PRIVATE).getString(tag, "");
    }
    
    public static void saveBoolean(Context context, boolean value, String tag) {
        SharedPreferences userInfo = context.getSharedPreferences("lanveria_ad",
                Context.MODE_PRIVATE);
        userInfo.edit().putBoolean(tag, value).commit();
    }

    /**
     * A missing tag defaults to true, unlike the two switch getters, which default to false.
     */
    public static boolean getBooleanValue(Context c, String tag) {
        return c.getSharedPreferences("lanveria_ad",
                Context.MODE_PRIVATE).getBoolean(tag, true);
    }
}
