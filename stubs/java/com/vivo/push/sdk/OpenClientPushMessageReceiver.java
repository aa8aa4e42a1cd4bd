// Stand-in for the vivo push SDK OpenClientPushMessageReceiver, the base of the app's vivo
// receiver (declared in the manifest for ACTION_RECEIVE). A broadcast to it is handed to the
// callback the app overrides:
//   ACTION_RECEIVE + EXTRA_REG_ID (String)                          -> onReceiveRegId
//   ACTION_RECEIVE + EXTRA_NOTIFICATION (UPSNotificationMessage)    -> onNotificationMessageClicked
// PushClient.turnOnPush sends the regId this way.
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UPSNotificationMessage;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE = "com.vivo.pushclient.action.RECEIVE";
    public static final String EXTRA_REG_ID = "reg_id";
    public static final String EXTRA_NOTIFICATION = "notification_message";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_RECEIVE.equals(intent.getAction())) {
            return;
        }
        if (intent.hasExtra(EXTRA_REG_ID)) {
            onReceiveRegId(context, intent.getStringExtra(EXTRA_REG_ID));
        } else if (intent.hasExtra(EXTRA_NOTIFICATION)) {
            onNotificationMessageClicked(context,
                    (UPSNotificationMessage) intent.getSerializableExtra(EXTRA_NOTIFICATION));
        }
    }

    public void onReceiveRegId(Context context, String regId) {
    }

    public void onNotificationMessageClicked(Context context, UPSNotificationMessage message) {
    }
}
