package com.ralnozo.sjtvim.voice;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import com.ralnozo.sjtvim.business.IMApplication;
import com.ralnozo.sjtvim.util.AudioUtils;

/**
 * Readies the voice path once per process before the first clip: the microphone (a recorder is
 * made and released, which also raises the permission prompt early), the shared player and the
 * speaker route the user chose in the settings.
 */
public class VoiceManager {

    private static VoiceManager instance;
    private MediaPlayer player;

    public static synchronized VoiceManager getInstance() {
        if (instance == null) {
            instance = new VoiceManager();
        }
        return instance;
    }

    public void initRecorder() {
        MediaRecorder recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            recorder.release();
        }
    }

    public void initPlayer() {
        if (player == null) {
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
    }

    public void initSpeaker() {
        Context context = IMApplication.getInstance();
        AudioUtils.applySpeakerphone(AudioUtils.loadSpeakerphoneState(context), context);
    }
}
