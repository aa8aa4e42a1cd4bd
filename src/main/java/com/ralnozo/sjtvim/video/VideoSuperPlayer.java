/*
 * Holds one VideoView that fills the frame. play() registers the prepared and completion listeners
 * before setting the path, so looping and the finish callback apply to that clip, then seeks and
 * starts. The callback field is read at each event, so it may be set before or after play().
 */
package com.ralnozo.sjtvim.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * Plays a local video file inside the gallery page and reports when playback starts and ends.
 */
public class VideoSuperPlayer extends FrameLayout {

    public interface PlayCallback {
        void onStarted();

        void onFinished();
    }

    private VideoView videoView;
    private PlayCallback callback;

    public VideoSuperPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setVideoPlayCallback(PlayCallback callback) {
        this.callback = callback;
    }

    /**
     * Plays path from position (ms); looping replays it until stop().
     */
    public void play(String path, int position, final boolean looping) {
        // Looping is set on the MediaPlayer only once it is prepared, because VideoView creates it
        // asynchronously. A looping MediaPlayer does not report completion, so onFinished is not
        // called while looping.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(looping);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (callback != null) {
                    callback.onFinished();
                }
            }
        });
        videoView.setVideoPath(path);
        // VideoView keeps a seek requested before preparation and applies it once prepared; zero
        // or negative positions start from the beginning.
        if (position > 0) {
            videoView.seekTo(position);
        }
        videoView.start();
        // onStarted fires as soon as playback is requested, not when the first frame appears.
        if (callback != null) {
            callback.onStarted();
        }
    }

    public void stop() {
        videoView.stopPlayback();
    }
}
