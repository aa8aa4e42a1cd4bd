// Stand-in for the Sina Weibo SDK AuthInfo: the app key, redirect URL and scope of the app. Weibo
// is not installed here, so nothing reads them and they are not kept.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
