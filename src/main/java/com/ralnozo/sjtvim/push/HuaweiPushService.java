/*
 * Handles Huawei push events. A new token is stored in PushRegistrar.registrationId and reported
 * to the server with the logged-in user id and the device manufacturer. Each incoming message sets
 * the launcher badge to 1 before the base class handles it.
 */
package com.ralnozo.sjtvim.push;

import android.os.Build;
import android.util.Log;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.ralnozo.sdk.utils.ActivityNavigator;
import com.ralnozo.sjtvim.business.IMApplication;
import com.ralnozo.sjtvim.business.UrlBuilder;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;

public class HuaweiPushService extends HmsMessageService {
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.e("------onNewToken-----", token);
        // If no login info is stored, the token is reported for user "0".
        String userId = CommonUtils.loadLoginInfo(getApplicationContext()) ? "" +
                AppState.loginInfo.getData().getId() : "0";

        com.ralnozo.sjtvim.push.PushRegistrar.registrationId = token;
        UrlBuilder.editPhoneModel(userId, token, Build.MANUFACTURER);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e("---onMessageReceived---", "remoteMessage");
        ActivityNavigator.setBadgeCount(IMApplication.getInstance(), 1, null);
        super.onMessageReceived(remoteMessage);
    }
}
