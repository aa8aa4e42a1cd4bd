package com.ralnozo.sdk.utils;

import android.widget.ImageView;

/**
 * Hears about a chat medium that finished downloading, on the main thread: a voice file (play;
 * "" when it failed), an image (show), an attachment, an avatar or a video.
 */
public interface MediaDownloadListener {

    void play(String filePath);

    void show(ImageView imageView, String filePath);

    void downloadFileFinished(String filePath);

    void downloadHeadPhotoFinished(ImageView imageView, String filePath);

    void downloadVideoFinished(String filePath, ImageView imageView);
}
