package com.ralnozo.sdkjar.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app id that passed SDK certification, kept in the "appConfig" preferences. SdkManager
 * saves it after a successful login and clears it ("") when the server refuses.
 */
public class AppConfig {

    public static String getAppId(Context context) {
        try {
            SharedPreferences sp = context.getSharedPreferences("appConfig", Context.MODE_PRIVATE);
            return sp.getString("appId", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void saveAppId(Context context, String appId) {
        try {
            SharedPreferences.Editor edit = context.getSharedPreferences("appConfig", Context.MODE_PRIVATE).edit();
            edit.putString("appId", appId);
            edit.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
