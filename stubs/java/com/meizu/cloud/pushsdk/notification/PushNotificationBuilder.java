// Stand-in for the Meizu Flyme push SDK PushNotificationBuilder: the builder of the notifications
// the push service shows, offered to the receiver to adjust. Nothing is shown here.
package com.meizu.cloud.pushsdk.notification;

public class PushNotificationBuilder {
}
