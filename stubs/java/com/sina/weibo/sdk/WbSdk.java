// Stand-in for the Sina Weibo SDK entry point WbSdk. Weibo is not installed here (see
// WbShareHandler), so installing the app's AuthInfo has nothing to do.
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {

    public static void install(Context context, AuthInfo info) {
    }
}
