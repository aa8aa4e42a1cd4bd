// Stand-in for the Aliyun live pusher AlivcLivePushInfoListener: preview and push state changes.
package com.alivc.live.pusher;

public interface AlivcLivePushInfoListener {
    void onPreviewStarted(AlivcLivePusher pusher);

    void onPreviewStoped(AlivcLivePusher pusher);

    void onFirstFramePreviewed(AlivcLivePusher pusher);

    void onPushStarted(AlivcLivePusher pusher);

    void onPushPauesed(AlivcLivePusher pusher);

    void onPushResumed(AlivcLivePusher pusher);

    void onPushStoped(AlivcLivePusher pusher);

    void onPushRestarted(AlivcLivePusher pusher);

    void onAdjustFps(AlivcLivePusher pusher, int oldFps, int newFps);

    void onAdjustBitRate(AlivcLivePusher pusher, int oldBitRate, int newBitRate);

    void onDropFrame(AlivcLivePusher pusher, int countBefore, int countAfter);
}
