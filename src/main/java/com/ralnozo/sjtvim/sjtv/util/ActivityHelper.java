package com.ralnozo.sjtvim.sjtv.util;

import android.app.Activity;

/** Helper of a screen (the settings screen keeps one). */
public class ActivityHelper {

    public ActivityHelper(Activity activity) {
    }
}
