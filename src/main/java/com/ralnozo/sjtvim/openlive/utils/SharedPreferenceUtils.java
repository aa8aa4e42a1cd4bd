/*
 * Reads and writes the live push settings in one private preferences file: four int bitrates and
 * the beauty flag, each under its own key.
 */
package com.ralnozo.sjtvim.openlive.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The live push settings kept between sessions: the bitrates of the push configuration and
 * whether beauty is on.
 */
public class SharedPreferenceUtils {

    private static final String PREFS_NAME = "live_push_settings";
    private static final String KEY_HINT_TARGET_BIT = "hint_target_bit";
    private static final String KEY_HINT_MIN_BIT = "hint_min_bit";
    private static final String KEY_TARGET_BIT = "target_bit";
    private static final String KEY_MIN_BIT = "min_bit";
    private static final String KEY_BEAUTY_ON = "beauty_on";

    /**
     * Every call looks up the same named file, so values written by one caller are seen by the
     * next.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * apply writes to memory at once and to disk in the background, so a read right after sees the
     * new value.
     */
    public static void setHintTargetBit(Context context, int bitrate) {
        prefs(context).edit().putInt(KEY_HINT_TARGET_BIT, bitrate).apply();
    }

    public static void setHintMinBit(Context context, int bitrate) {
        prefs(context).edit().putInt(KEY_HINT_MIN_BIT, bitrate).apply();
    }

    public static void setTargetBit(Context context, int bitrate) {
        prefs(context).edit().putInt(KEY_TARGET_BIT, bitrate).apply();
    }

    public static void setMinBit(Context context, int bitrate) {
        prefs(context).edit().putInt(KEY_MIN_BIT, bitrate).apply();
    }

    /**
     * Beauty is on until the anchor switches it off.
     */
    public static boolean isBeautyOn(Context context) {
        // With nothing stored yet, the default true is returned.
        return prefs(context).getBoolean(KEY_BEAUTY_ON, true);
    }

    public static void setBeautyOn(Context context, boolean on) {
        prefs(context).edit().putBoolean(KEY_BEAUTY_ON, on).apply();
    }
}
