package com.ralnozo.sdk.utils;

import android.widget.ImageView;

/**
 * Progress and end of an image download (AppPaths.downloadWithCallback), on the main thread:
 * values[0] is the percentage done; the path is "" when the download failed.
 */
public interface DownloadCallback {

    void onProgress(Integer... values);

    void onDownloadSuccess(ImageView imageView, String filePath);
}
