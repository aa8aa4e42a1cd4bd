// Stand-in for Tencent X5 (TBS) QbSdk. No X5 core is installed, so initialization reports that:
// the PreInitCallback hears, on the main thread, that the core init finished and that the web
// views are not X5 (the WebView stand-in runs on the system WebView).
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class QbSdk {

    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean isX5Core);
    }

    /** Settings of the X5 core; with none installed there is nothing to set. */
    public static void initTbsSettings(Map<String, Object> map) {
    }

    public static void setDownloadWithoutWifi(boolean enabled) {
    }

    /** The core is never downloaded or installed, so the listener never hears. */
    public static void setTbsListener(TbsListener listener) {
    }

    public static void initX5Environment(Context context, PreInitCallback callback) {
        preInit(context, callback);
    }

    public static void preInit(Context context, final PreInitCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCoreInitFinished();
                callback.onViewInitFinished(false);
            }
        });
    }

    /** Whether the X5 environment is in use: never, as no X5 core is installed. */
    public static boolean getIsInitX5Environment() {
        return false;
    }

    public static boolean isTbsCoreInited() {
        return false;
    }

    /** Drops the X5 core: there is none. */
    public static void reset(Context context) {
    }
}
