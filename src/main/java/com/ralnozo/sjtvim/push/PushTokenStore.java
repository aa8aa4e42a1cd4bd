/*
 * Holds push-related state: an in-memory pushContent string and a Huawei push content string saved
 * in the "pushstate" preferences file. The save method writes synchronously with commit. The get
 * method returns "" when nothing is stored or reading fails. clearPushState removes every key in
 * that file.
 */
package com.ralnozo.sjtvim.push;

import android.content.Context;
import android.content.SharedPreferences;

public class PushTokenStore {
    /**
     * Lives only in memory for the life of the process; clearPushState does not reset it.
     */
    private static String pushContent = "";

    public static void setPushContent(String content) {
        pushContent = content;
    }

    public static void saveHuaweiPushContent(Context context, String content) {
        try {
            SharedPreferences sp = context.getSharedPreferences("pushstate", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("huaweiPushContent", content);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getHuaweiPushContent(Context context) {
        String str = "";
        try {
            SharedPreferences sp = context.getSharedPreferences("pushstate", Context.MODE_PRIVATE);
            str = sp.getString("huaweiPushContent", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    public static void clearPushState(Context context) {
        // Unlike the save and get methods, this one does not catch exceptions, so they reach the
        // caller.
        SharedPreferences sp = context.getSharedPreferences("pushstate", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }
}
