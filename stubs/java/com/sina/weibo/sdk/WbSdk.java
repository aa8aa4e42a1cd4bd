// Stand-in for the Sina Weibo SDK entry point WbSdk: keeps the app's AuthInfo. Weibo is not
// installed here (see WbShareHandler).
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {
    private static AuthInfo authInfo;

    public static void install(Context context, AuthInfo info) {
        authInfo = info;
    }
}
