package com.ralnozo.sjtvim.customserver;

/**
 * The actions of a message's long-press menu (MessageMenuDialog).
 */
public interface MessageMenuListener {
    void onForward();

    void onCopy();

    void onRecall();

    void onDelete();

    void onCollect();

    void onSaveVideo();

    /** Plays this voice clip and the ones after it. */
    default void onPlayFrom() {
    }

    /** Shows the text of this voice clip. */
    default void onConvertVoice() {
    }

    default void onSelect() {
    }

    default void onCancel() {
    }
}
