package com.ralnozo.sjtvim.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralnozo.sdk.AccountManager;

/**
 * Local copy of the "colleague verification" switch of the settings screen (the server holds the
 * real state), kept per user. Off until switched on.
 */
public class VerificationFlagUtils {

    public static boolean getVerificationFlag(Context context) {
        return prefs(context).getBoolean("verification", false);
    }

    public static void setVerificationFlag(boolean enabled, Context context) {
        prefs(context).edit().putBoolean("verification", enabled).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("verification_flag" + AccountManager.getInstance().getUserId(), Context.MODE_PRIVATE);
    }
}
