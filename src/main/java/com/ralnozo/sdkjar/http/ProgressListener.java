package com.ralnozo.sdkjar.http;

/**
 * Progress of a file upload (HttpUtil.uploadFileWithProgress), called once per written chunk on
 * the uploading thread.
 */
public interface ProgressListener {

    void onProgress(long percent, String path);
}
