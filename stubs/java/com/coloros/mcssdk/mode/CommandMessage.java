// Stand-in for the OPPO push SDK (com.coloros.mcssdk) CommandMessage: the result of a command
// (such as a registration) handed to the app's PushService.
package com.coloros.mcssdk.mode;

public class CommandMessage {
    private final String content;

    public CommandMessage(String content) {
        this.content = content;
    }
}
