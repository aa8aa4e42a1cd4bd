package com.ralnozo.sjtvim.sjtv.util;

import android.app.Activity;
import android.os.Looper;

/**
 * Readies a worker thread of a share for the calls that need a Looper on the calling thread.
 */
public class ForwardContact {

    public static void prepare(Activity activity) {
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
    }
}
