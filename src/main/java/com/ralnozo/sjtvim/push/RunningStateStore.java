/*
 * Saves a single isRunning flag in the "runningstate" preferences file with a synchronous commit.
 * Exceptions are printed and swallowed, so the caller never learns that saving failed.
 */
package com.ralnozo.sjtvim.push;

import android.content.Context;
import android.content.SharedPreferences;

public class RunningStateStore {
    public static void saveRunningState(Context context, boolean isRunning) {
        try {
            SharedPreferences sp = context.getSharedPreferences("runningstate", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("isRunning", isRunning);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
