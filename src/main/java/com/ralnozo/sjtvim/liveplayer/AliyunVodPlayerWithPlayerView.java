package com.ralnozo.sjtvim.liveplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.aliyun.vodplayer.media.AliyunLocalSource;
import com.aliyun.vodplayer.media.AliyunVidSts;
import com.aliyun.vodplayer.media.AliyunVodPlayer;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;

/**
 * Player view of the replay and programme screens: a surface that the Aliyun VOD player draws
 * on, and the player, which it prepares from the source it is given and pauses, resumes and
 * releases with the screen.
 */
public class AliyunVodPlayerWithPlayerView extends FrameLayout {

    public enum Theme {
        Blue
    }

    private final AliyunVodPlayer player;
    private final SurfaceView surfaceView;
    /**
     * Whether the screen's onStop paused a playing video, so onResume plays it on.
     */
    private boolean pausedByStop = false;

    public AliyunVodPlayerWithPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        player = new AliyunVodPlayer(context);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                player.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                player.setDisplay(null);
            }
        });
    }

    public void setVideoScalingMode(IAliyunVodPlayer.VideoScalingMode mode) {
        player.setVideoScalingMode(mode);
    }

    /**
     * Play-while-caching is not used, so there is nothing to set.
     */
    public void setPlayingCache(boolean enable, String saveDir, int maxDuration, long maxSize) {
    }

    /**
     * The view draws no skin of its own, so the theme changes nothing.
     */
    public void setTheme(Theme theme) {
    }

    public void setAutoPlay(boolean autoPlay) {
        player.setAutoPlay(autoPlay);
    }

    public void setOnCompletionListener(IAliyunVodPlayer.OnCompletionListener listener) {
        player.setOnCompletionListener(listener);
    }

    public void setOnUrlTimeExpiredListener(IAliyunVodPlayer.OnUrlTimeExpiredListener listener) {
        player.setOnUrlTimeExpiredListener(listener);
    }

    public void setLocalSource(AliyunLocalSource source) {
        player.prepareAsync(source);
    }

    public void setVidSts(AliyunVidSts vidSts) {
        player.prepareAsync(vidSts);
    }

    public void rePlay() {
        player.replay();
    }

    public void onResume() {
        if (pausedByStop) {
            pausedByStop = false;
            player.start();
        }
    }

    public void onStop() {
        if (player.isPlaying()) {
            player.pause();
            pausedByStop = true;
        }
    }

    public void onDestroy() {
        player.stop();
        player.release();
    }

    /**
     * The view keeps no full-screen state of its own, so keys go on to the screen (true).
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }
}
