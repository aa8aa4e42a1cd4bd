// Stand-in for the Aliyun live pusher AlivcLivePushBGMListener: background-music playback.
package com.alivc.live.pusher;

public interface AlivcLivePushBGMListener {
    void onStarted();

    void onStoped();

    void onPaused();

    void onResumed();

    void onProgress(long progressInMs, long durationInMs);

    void onCompleted();

    void onDownloadTimeout();

    void onOpenFailed();
}
