// Stand-in for the Aliyun VOD player interface IAliyunVodPlayer: its scaling modes, states and
// listeners, and the calls of a player (see AliyunVodPlayer).
package com.aliyun.vodplayer.media;

import android.view.SurfaceHolder;

public interface IAliyunVodPlayer {

    enum VideoScalingMode {
        VIDEO_SCALING_MODE_SCALE_TO_FIT,
        VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING
    }

    enum PlayerState {
        Idle, Prepared, Started, Paused, Stopped, Completed, Released
    }

    interface OnPreparedListener {
        void onPrepared();
    }

    interface OnCompletionListener {
        void onCompletion();
    }

    interface OnUrlTimeExpiredListener {
        void onUrlTimeExpired(String vid, String quality);
    }

    void setDisplay(SurfaceHolder holder);

    void setVideoScalingMode(VideoScalingMode mode);

    void setAutoPlay(boolean autoPlay);

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnUrlTimeExpiredListener(OnUrlTimeExpiredListener listener);

    void prepareAsync(AliyunLocalSource source);

    void prepareAsync(AliyunVidSts vidSts);

    void start();

    void pause();

    void stop();

    void replay();

    void release();

    boolean isPlaying();

    PlayerState getPlayerState();
}
