package com.ralnozo.sjtvim.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralnozo.sdk.AccountManager;

/**
 * The "new message notice" switch of the settings screen, kept per user like the speakerphone
 * setting. On until switched off.
 */
public class NoticeFlagUtils {

    public static boolean getNoticeFlag(Context context) {
        return prefs(context).getBoolean("notice", true);
    }

    public static void setNoticeFlag(boolean enabled, Context context) {
        prefs(context).edit().putBoolean("notice", enabled).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("notice_flag" + AccountManager.getInstance().getUserId(), Context.MODE_PRIVATE);
    }
}
