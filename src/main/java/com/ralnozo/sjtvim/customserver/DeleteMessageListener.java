package com.ralnozo.sjtvim.customserver;

/**
 * The actions of DeleteMessageDialog.
 */
public interface DeleteMessageListener {
    void onRecall();

    void onDelete();
}
