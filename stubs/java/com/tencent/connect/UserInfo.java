// Stand-in for the QQ open SDK UserInfo (the QQ user-profile API). QQ's servers can't be reached:
// the profile of a signed-in session is made from its openid (nickname "QQ用户" and the openid's
// first four characters, an avatar URL under the avatar pictures), and given to the listener on
// the main thread; without a session the request is cancelled.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        final String openId = token.isSessionValid() ? token.getOpenId() : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (openId == null) {
                    listener.onCancel();
                    return;
                }
                JSONObject profile = new JSONObject();
                try {
                    profile.put("ret", 0);
                    profile.put("nickname", "QQ用户" + openId.substring(0, 4));
                    profile.put("figureurl_qq_2", "https://img.sjtv.example/avatar/qq-" + openId.toLowerCase() + ".png");
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                listener.onComplete(profile);
            }
        });
    }
}
