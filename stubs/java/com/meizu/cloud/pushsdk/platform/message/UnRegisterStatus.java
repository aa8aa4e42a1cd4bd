// Stand-in for the Meizu Flyme push SDK UnRegisterStatus: the result of unregistering, as handed to the app's
// MzPushMessageReceiver.
package com.meizu.cloud.pushsdk.platform.message;

import java.io.Serializable;

public class UnRegisterStatus implements Serializable {
}
