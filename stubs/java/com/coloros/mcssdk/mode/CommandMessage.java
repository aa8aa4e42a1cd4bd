// Stand-in for the OPPO push SDK (com.coloros.mcssdk) CommandMessage: the result of a command
// (such as a registration) handed to the app's PushService. The app reads nothing from it, so it
// keeps no content.
package com.coloros.mcssdk.mode;

public class CommandMessage {
}
