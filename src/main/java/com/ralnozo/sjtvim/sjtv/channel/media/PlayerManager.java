package com.ralnozo.sjtvim.sjtv.channel.media;

import android.media.MediaPlayer;

/**
 * The one audio player that the radio pages share, so a newly opened programme replaces the one
 * playing.
 */
public class PlayerManager {

    private static PlayerManager instance;

    private final MediaPlayer mediaPlayer = new MediaPlayer();

    public static synchronized PlayerManager getInstance() {
        if (instance == null) {
            instance = new PlayerManager();
        }
        return instance;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }
}
