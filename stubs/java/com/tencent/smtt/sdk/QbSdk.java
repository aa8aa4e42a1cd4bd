// Stand-in for Tencent X5 (TBS) QbSdk. No X5 core is installed, so initialization reports that:
// the PreInitCallback hears, on the main thread, that the core init finished and that the web
// views are not X5 (the WebView stand-in runs on the system WebView).
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class QbSdk {

    private static final Map<String, Object> settings = new HashMap<>();
    private static boolean downloadWithoutWifi;
    private static TbsListener tbsListener;

    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean isX5Core);
    }

    public static void initTbsSettings(Map<String, Object> map) {
        settings.putAll(map);
    }

    public static void setDownloadWithoutWifi(boolean enabled) {
        downloadWithoutWifi = enabled;
    }

    public static void setTbsListener(TbsListener listener) {
        tbsListener = listener;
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

    /** Drops the (absent) X5 core and the settings given so far. */
    public static void reset(Context context) {
        settings.clear();
    }
}
