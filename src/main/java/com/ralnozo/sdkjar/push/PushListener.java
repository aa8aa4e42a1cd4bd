package com.ralnozo.sdkjar.push;

import com.ralnozo.sdkjar.push.bean.ForwardContact;
import com.ralnozo.sdkjar.push.bean.PushMessage;

/**
 * Receives what a push socket reads (PushService, LivePushService), on the socket's reader
 * thread.
 */
public interface PushListener {

    /**
     * Every chunk read, as it came, packets still joined by the separator.
     */
    void onRawMessage(String message);

    /**
     * A member-list call invite (1510, 1512, 1513, 1514).
     */
    void onForwardContact(ForwardContact contact);

    /**
     * A message fetched after a 1100/1200 notice while offline fetching is on.
     */
    void onMessage(PushMessage message);
}
