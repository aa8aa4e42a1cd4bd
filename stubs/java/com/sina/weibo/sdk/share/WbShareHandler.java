// Stand-in for the Sina Weibo SDK WbShareHandler. Weibo is not installed here: registering
// reports that (false), and a share goes nowhere; the app gives no share callback to hear it,
// so it is only logged.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.util.Log;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {

    public WbShareHandler(Activity activity) {
    }

    /** Returns whether the Weibo client could be registered with: never, it isn't installed. */
    public boolean registerApp() {
        return false;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        Log.i("WbShareHandler", "Weibo is not installed; share not sent");
    }
}
