// Stand-in for the Meizu Flyme push SDK PushSwitchStatus: the push on/off switch state, as handed to the app's
// MzPushMessageReceiver.
package com.meizu.cloud.pushsdk.platform.message;

import java.io.Serializable;

public class PushSwitchStatus implements Serializable {
}
