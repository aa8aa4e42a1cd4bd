// Stand-in for the Aliyun VOD player AliyunVodPlayer. Decoding and rendering video is a device's
// work, so this is a plain player that keeps its state (the source, prepared, playing, paused,
// stopped), in the SDK's order: prepareAsync -> prepared on the main thread (then playing at once
// when auto-play is on); replay prepares the same source again and plays it. No frames are decoded,
// so playback runs until paused or stopped, and the completion and URL-expiry listeners never hear.
package com.aliyun.vodplayer.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

public class AliyunVodPlayer implements IAliyunVodPlayer {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private boolean autoPlay;

    private AliyunLocalSource localSource;
    private AliyunVidSts vidSts;
    private PlayerState state = PlayerState.Idle;

    public AliyunVodPlayer(Context context) {
    }

    public void setDisplay(SurfaceHolder holder) {
    }

    public void setVideoScalingMode(VideoScalingMode mode) {
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
    }

    public void setOnUrlTimeExpiredListener(OnUrlTimeExpiredListener listener) {
    }

    public void prepareAsync(AliyunLocalSource source) {
        localSource = source;
        vidSts = null;
        prepare(autoPlay);
    }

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
                if (playWhenPrepared) {
                    start();
                }
            }
        });
    }

    /** Plays from Prepared or Paused; ignored in any other state. */
    public void start() {
        if (state == PlayerState.Prepared || state == PlayerState.Paused) {
            state = PlayerState.Started;
        }
    }

    public void pause() {
        if (state == PlayerState.Started) {
            state = PlayerState.Paused;
        }
    }

    public void stop() {
        if (state != PlayerState.Idle && state != PlayerState.Released) {
            state = PlayerState.Stopped;
        }
    }

    /** Plays the current source again from its start. */
    public void replay() {
        if (localSource == null && vidSts == null) {
            return;
        }
        stop();
        prepare(true);
    }

    public void release() {
        state = PlayerState.Released;
    }

    public boolean isPlaying() {
        return state == PlayerState.Started;
    }
}
