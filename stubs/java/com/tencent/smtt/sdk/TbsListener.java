// Stand-in for Tencent X5 (TBS) TbsListener: the download and install progress of the X5 core.
// No X5 core is ever downloaded or installed here (see QbSdk, TbsDownloader), so nothing calls it.
package com.tencent.smtt.sdk;

public interface TbsListener {
    void onDownloadFinish(int code);

    void onInstallFinish(int code);

    void onDownloadProgress(int progress);
}
