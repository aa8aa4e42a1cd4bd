// Stand-in for the Aliyun live pusher AlivcLivePushConfig: the push settings handed to the pusher.
// The stand-in pusher encodes and sends nothing, so it keeps only what is read back (the preview
// orientation, whether the main stream is external).
package com.alivc.live.pusher;

import android.content.Intent;

import java.io.Serializable;

public class AlivcLivePushConfig implements Serializable {
    private int previewOrientation = AlivcPreviewOrientationEnum.ORIENTATION_PORTRAIT.getOrientation();
    private boolean externMainStream;

    /** The screen-capture permission result, for pushing the screen; null when none. */
    public static void setMediaProjectionPermissionResultData(Intent data) {
    }

    public int getPreviewOrientation() {
        return previewOrientation;
    }

    public void setResolution(AlivcResolutionEnum resolution) {
    }

    public void setFps(AlivcFpsEnum fps) {
    }

    public void setInitialVideoBitrate(int initialVideoBitrate) {
    }

    public void setMinVideoBitrate(int minVideoBitrate) {
    }

    public void setTargetVideoBitrate(int targetVideoBitrate) {
    }

    public void setAudioBitRate(int audioBitRate) {
    }

    public void setConnectRetryCount(int connectRetryCount) {
    }

    public void setConnectRetryInterval(int connectRetryInterval) {
    }

    public boolean isExternMainStream() {
        return externMainStream;
    }
}
