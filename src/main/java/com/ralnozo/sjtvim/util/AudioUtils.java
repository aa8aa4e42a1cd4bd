/*
 * Switches audio between speakerphone and communication mode through AudioManager and keeps the
 * choice per user in SharedPreferences. applySpeakerphone changes the audio state and then saves
 * the flag; applySavedSpeakerphone reads the flag, which defaults to on, and applies it again.
 */
package com.ralnozo.sjtvim.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;

import com.ralnozo.sdk.AccountManager;

/**
 * 音频工具类
 */

public class AudioUtils {

    public static void applySavedSpeakerphone(Context context) {
        boolean isEnable = loadSpeakerphoneState(context);
        applySpeakerphone(isEnable, context);
    }


    public static void applySpeakerphone(boolean isSpeake, Context context) {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Speaker on: the microphone is unmuted, output goes to the speaker, and normal mode
            // is used.
            if (isSpeake) {
                audioManager.setMicrophoneMute(false);
                audioManager.setSpeakerphoneOn(true);
                audioManager.setMode(AudioManager.MODE_NORMAL);
            } else {
                audioManager.setSpeakerphoneOn(false);
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                // Speaker off: the music stream volume is set to three times the current
                // voice-call volume, so a voice-call volume of 4 asks for 12.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL) * 3,
                        AudioManager.FLAG_PLAY_SOUND);
            }
            // 将状态保存到配置文件中
            saveSpeakerphoneState(isSpeake, context);
        } catch (Exception e) {
            // A failure before the save line means the flag is not stored.
            e.printStackTrace();
        }
    }

    /**
     * 保存扬声器模式状态
     */
    public static void saveSpeakerphoneState(boolean isSpeake, Context context) {
        try {
            // The preference file name includes the current user id, so each account keeps its own
            // flag.
            SharedPreferences speakPhone = context.getSharedPreferences("speak_phone" + AccountManager.getInstance().getUserId(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = speakPhone.edit();
            editor.putBoolean("Speakerphone", isSpeake);
            // commit writes the change synchronously on the calling thread.
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取扬声器模式状态
     */
    public static boolean loadSpeakerphoneState(Context context) {
        // Starts true so that a read failure also yields speakerphone on.
        boolean isEnable = true;
        try {
            SharedPreferences speakPhone = context.getSharedPreferences("speak_phone" + AccountManager.getInstance().getUserId(), Context.MODE_PRIVATE);
            isEnable = speakPhone.getBoolean("Speakerphone", true);  //默认是免提
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isEnable;
    }
}
