// Stand-in for the Aliyun VOD player AliyunVodPlayer. Decoding and rendering video is a device's
// work, so this is a plain player that keeps its state (the source, prepared, playing, paused,
// stopped, completed) and calls the listeners it is given on the main thread, in the SDK's
// order: prepareAsync -> onPrepared (then playing at once when auto-play is on); replay prepares
// the same source again and plays it. No frames are decoded, so playback runs until paused or stopped.
package com.aliyun.vodplayer.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

public class AliyunVodPlayer implements IAliyunVodPlayer {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private SurfaceHolder display;
    private VideoScalingMode scalingMode = VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT;
    private boolean autoPlay;
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnUrlTimeExpiredListener onUrlTimeExpiredListener;

    private AliyunLocalSource localSource;
    private AliyunVidSts vidSts;
    private PlayerState state = PlayerState.Idle;

    public AliyunVodPlayer(Context context) {
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        display = holder;
    }

    @Override
    public void setVideoScalingMode(VideoScalingMode mode) {
        scalingMode = mode;
    }

    @Override
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    @Override
    public void setOnUrlTimeExpiredListener(OnUrlTimeExpiredListener listener) {
        onUrlTimeExpiredListener = listener;
    }

    @Override
    public void prepareAsync(AliyunLocalSource source) {
        localSource = source;
        vidSts = null;
        prepare(autoPlay);
    }

    @Override
    public void prepareAsync(AliyunVidSts sts) {
        vidSts = sts;
        localSource = null;
        prepare(autoPlay);
    }

    private void prepare(final boolean playWhenPrepared) {
        state = PlayerState.Idle;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (state == PlayerState.Released) {
                    return;
                }
                state = PlayerState.Prepared;
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared();
                }
                if (playWhenPrepared) {
                    start();
                }
            }
        });
    }

    /** Plays from Prepared, Paused or Completed; ignored in any other state. */
    @Override
    public void start() {
        if (state == PlayerState.Prepared || state == PlayerState.Paused || state == PlayerState.Completed) {
            state = PlayerState.Started;
        }
    }

    @Override
    public void pause() {
        if (state == PlayerState.Started) {
            state = PlayerState.Paused;
        }
    }

    @Override
    public void stop() {
        if (state != PlayerState.Idle && state != PlayerState.Released) {
            state = PlayerState.Stopped;
        }
    }

    /** Plays the current source again from its start. */
    @Override
    public void replay() {
        if (localSource == null && vidSts == null) {
            return;
        }
        stop();
        prepare(true);
    }

    @Override
    public void release() {
        state = PlayerState.Released;
        display = null;
    }

    @Override
    public boolean isPlaying() {
        return state == PlayerState.Started;
    }

    @Override
    public PlayerState getPlayerState() {
        return state;
    }
}
