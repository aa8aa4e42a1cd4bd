// Stand-in for the OPPO push SDK (com.coloros.mcssdk) AppMessage: a notification message and its
// content, handed to the app's PushService.
package com.coloros.mcssdk.mode;

public class AppMessage {
    private final String content;

    public AppMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
