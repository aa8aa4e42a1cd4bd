/*
 * Keeps a process-wide input mode, voice or text, in one static string that the setters change and
 * isVoiceType reads. saveToPrefs writes the mode to the private preferences file habit and
 * loadFromPrefs reads it back. The mode survives a restart only if it is saved before exit and
 * loaded at start, and it starts as voice.
 */
package com.ralnozo.sjtvim.accounts;

import android.content.Context;
import android.content.SharedPreferences;

public class InputHabit {
	private static String mode = "voicetype";
	
	public static void setVoiceType() {
		mode = "voicetype";
	}
	
	public static void setTextType() {
		mode = "texttype";
	}
	
	public static boolean isVoiceType() {
		return mode.equals("voicetype");
	}

	public static void saveToPrefs(Context context) {
        try {
            SharedPreferences settings = context.getSharedPreferences("habit", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("habit", mode);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadFromPrefs(Context context) {
        try {
            SharedPreferences settings = context.getSharedPreferences("habit", Context.MODE_PRIVATE);
            // Falls back to voice mode when nothing has been saved yet.
            mode = settings.getString("habit", "voicetype");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
