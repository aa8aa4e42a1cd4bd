package com.ralnozo.sjtvim.sjtv.callback;

import java.io.IOException;

import okhttp3.Call;

/**
 * Receives the outcome of an OkHttp call: the body text and status code on response, or the
 * IOException on failure.
 */
public interface HttpCallback {
    void onResponse(Call call, String content, int status);
    void onFailure(Call call, IOException error);
}
