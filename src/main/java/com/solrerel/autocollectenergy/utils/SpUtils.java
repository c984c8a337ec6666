/*
 * Typed getters and a put over the SDK's SpUtils, all on "app_data", so app keys never mix with
 * the SDK's "epay_data".
 */
package com.solrerel.autocollectenergy.utils;

import android.content.Context;

/**
 * The app's SharedPreferences, kept in their own file through the SDK's SpUtils.
 */
public class SpUtils {

    private static final String FILE_NAME = "app_data";

    public static String getString(Context context, String key, String defaultValue) {
        return (String) com.fentadex.sdk.support.SpUtils.getValueInFile(context, FILE_NAME, key, defaultValue);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        // The long default is boxed to Long, so the SDK picks getLong and the cast cannot fail; a
        // key stored with another type throws ClassCastException.
        return (Long) com.fentadex.sdk.support.SpUtils.getValueInFile(context, FILE_NAME, key, defaultValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return (Boolean) com.fentadex.sdk.support.SpUtils.getValueInFile(context, FILE_NAME, key, defaultValue);
    }

    public static void put(Context context, String key, Object value) {
        com.fentadex.sdk.support.SpUtils.putValueInFile(context, FILE_NAME, key, value);
    }
}
