// Stand-in part, not a Baidu SDK class: hands the SDK stand-ins' callbacks to the main thread, where
// the Baidu SDK calls its listeners.
package com.baidu.platform.core;

import android.os.Handler;
import android.os.Looper;

public final class MainThread {

    public static Handler handler() {
        return new Handler(Looper.getMainLooper());
    }

    public static void post(Runnable r) {
        handler().post(r);
    }
}
