package com.ralnozo.sdk.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Base of the SDK's screens. It shares the app's activity stack (isExistActivity and the rest
 * come from the app's BaseActivity) and adds a toast that any thread may show.
 */
public class BaseActivity extends com.ralnozo.sjtvim.business.BaseActivity {

    public static boolean isRefresh = false;

    /**
     * Shows msg on the main thread, whichever thread calls.
     */
    public static void showToastOnActivity(final Context context, final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
