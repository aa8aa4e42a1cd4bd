// Stand-in for the Meizu Flyme push SDK SubAliasStatus: the result of an alias subscription, as handed to the app's
// MzPushMessageReceiver.
package com.meizu.cloud.pushsdk.platform.message;

import java.io.Serializable;

public class SubAliasStatus implements Serializable {
}
