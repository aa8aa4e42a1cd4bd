// Stand-in for the Aliyun VOD player interface IAliyunVodPlayer: its scaling modes, states and
// listeners (the player is AliyunVodPlayer).
package com.aliyun.vodplayer.media;

public interface IAliyunVodPlayer {

    enum VideoScalingMode {
        VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING
    }

    enum PlayerState {
        Idle, Prepared, Started, Paused, Stopped, Released
    }

    interface OnCompletionListener {
        void onCompletion();
    }

    interface OnUrlTimeExpiredListener {
        void onUrlTimeExpired(String vid, String quality);
    }
}
