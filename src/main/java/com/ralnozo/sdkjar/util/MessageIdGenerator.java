package com.ralnozo.sdkjar.util;

import java.util.UUID;

/**
 * Makes the local id of a message before it is sent: 32 hex characters, the same form as the
 * local tokens PushUtil saves messages under, with the time it was made.
 */
public class MessageIdGenerator {

    public interface Callback {
        void onGenerated(String msgId, long time);
    }

    public static void generate(Callback callback) {
        String msgId = UUID.randomUUID().toString().replaceAll("-", "");
        callback.onGenerated(msgId, System.currentTimeMillis());
    }
}
