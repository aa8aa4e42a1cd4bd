package com.ralnozo.sdkjar.chat;

import com.ralnozo.sdkjar.model.ContentItem;

/**
 * Outcome of ImUrls.checkPushVersion: exit(msg) when the server's switch refuses the send,
 * otherwise callback(item) with the record of the sent signal, then callback2() once the raw
 * signal has been written.
 */
public interface RequestCallback {

    void exit(String message);

    void callback(ContentItem item);

    void callback2();
}
