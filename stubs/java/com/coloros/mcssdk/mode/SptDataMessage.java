// Stand-in for the OPPO push SDK (com.coloros.mcssdk) SptDataMessage: a pass-through data
// message and its content, handed to the app's PushService.
package com.coloros.mcssdk.mode;

public class SptDataMessage {
    private final String content;

    public SptDataMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
