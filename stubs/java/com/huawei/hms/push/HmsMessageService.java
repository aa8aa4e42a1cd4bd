// Stand-in for Huawei HMS HmsMessageService, the base of the app's Huawei push service (declared
// in the manifest for ACTION_MESSAGING_EVENT). An intent started at it is handed to the callback
// the app overrides:
//   EXTRA_MESSAGE_TYPE "new_token" + EXTRA_TOKEN   -> onNewToken(token)
//   any other                                       -> onMessageReceived(new RemoteMessage())
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {
    public static final String ACTION_MESSAGING_EVENT = "com.huawei.push.action.MESSAGING_EVENT";
    public static final String EXTRA_MESSAGE_TYPE = "message_type";
    public static final String EXTRA_TOKEN = "device_token";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            if ("new_token".equals(intent.getStringExtra(EXTRA_MESSAGE_TYPE))) {
                onNewToken(intent.getStringExtra(EXTRA_TOKEN));
            } else {
                onMessageReceived(new RemoteMessage());
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }
}
