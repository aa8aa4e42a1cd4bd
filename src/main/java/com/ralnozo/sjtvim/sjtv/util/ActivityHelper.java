package com.ralnozo.sjtvim.sjtv.util;

import android.app.Activity;

/** Holds the screen it helps (the settings screen keeps one). */
public class ActivityHelper {

    private final Activity activity;

    public ActivityHelper(Activity activity) {
        this.activity = activity;
    }
}
