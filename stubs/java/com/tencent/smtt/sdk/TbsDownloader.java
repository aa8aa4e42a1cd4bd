// Stand-in for Tencent X5 (TBS) TbsDownloader. There is no X5 core to fetch here, so a download
// request starts nothing, and the TbsListener hears no finished download or install: the app
// stays on the system WebView.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.util.Log;

public class TbsDownloader {

    public static void startDownload(Context context) {
        Log.i("TbsDownloader", "no X5 core to download; the system WebView stays in use");
    }
}
