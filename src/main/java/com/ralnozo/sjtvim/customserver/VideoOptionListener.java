package com.ralnozo.sjtvim.customserver;

/**
 * The two choices of VideoOptionDialog.
 */
public interface VideoOptionListener {
    void onPickPhoto();

    void onRecordVideo();
}
