/*
 * Wraps one private SharedPreferences file named by table, writing through a single editor and
 * committing after each put. Empty keys are ignored: puts do nothing and gets return "", 0 or
 * false, which are also the defaults for missing keys. A null key throws from isEmpty.
 */
package com.ralnozo.sdkjar.chat;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 公共信息存储
 */

public class PrefsStore {

    private Context context;

    private SharedPreferences prefs;

    private SharedPreferences.Editor editor;

    public PrefsStore(Context c, String table) {
        context = c;
        prefs = context.getSharedPreferences(table, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public String getString(String key) {
        String value = "";
        if (!key.isEmpty()) {
            value = prefs.getString(key, "");
        }
        return value;
    }

    /**
     * Removes every key in this file and commits at once, using the same editor as the puts.
     */
    public void clear() {
        editor.clear();
        editor.commit();
    }

    public void putInt(String key, int value) {
        if (!key.isEmpty()) {
            editor.putInt(key, value);
            editor.commit();
        }
    }

    public void putString(String key, String value) {
        if (!key.isEmpty()) {
            editor.putString(key, value);
            editor.commit();
        }
    }

    public void putBoolean(String key, boolean value) {
        if (!key.isEmpty()) {
            editor.putBoolean(key, value);
            editor.commit();
        }
    }

    public int getInt(String key) {
        int value = 0;
        if (!key.isEmpty()) {
            value = prefs.getInt(key, value);
        }
        return value;
    }

    public boolean getBoolean(String key) {
        boolean value = false;
        if (!key.isEmpty()) {
            value = prefs.getBoolean(key, value);
        }
        return value;
    }

}
