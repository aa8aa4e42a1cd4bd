package com.ralnozo.sjtvim.customserver;

/**
 * Holds the callback of the chat screen that is showing, set while it is open and cleared when
 * it closes.
 */
public class VoicePlayer {

    public static Callback callback;

    public interface Callback {
    }
}
