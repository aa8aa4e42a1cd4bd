// Stand-in for the Meizu Flyme push SDK SubTagsStatus: the result of a tag subscription, as handed to the app's
// MzPushMessageReceiver.
package com.meizu.cloud.pushsdk.platform.message;

import java.io.Serializable;

public class SubTagsStatus implements Serializable {
}
