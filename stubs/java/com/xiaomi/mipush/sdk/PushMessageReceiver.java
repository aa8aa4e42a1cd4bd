// Stand-in for the Xiaomi MiPush SDK PushMessageReceiver, the base of the app's Mi receiver
// (declared in the manifest for the actions below). A broadcast to it is handed to the callback
// the app overrides:
//   ACTION_MESSAGE_ARRIVED + EXTRA_MESSAGE (MiPushMessage)        -> onNotificationMessageArrived
//   ACTION_RECEIVE_MESSAGE + EXTRA_MESSAGE, EXTRA_KIND "clicked"   -> onNotificationMessageClicked
//   ACTION_RECEIVE_MESSAGE + EXTRA_MESSAGE (any other kind)        -> onReceivePassThroughMessage
//   ACTION_RECEIVE_MESSAGE + EXTRA_COMMAND (MiPushCommandMessage)  -> onReceiveRegisterResult
// MiPushClient.registerPush sends the registration result this way.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";
    public static final String EXTRA_MESSAGE = "key_message";
    public static final String EXTRA_COMMAND = "key_command";
    public static final String EXTRA_KIND = "key_kind";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_MESSAGE_ARRIVED.equals(intent.getAction())) {
            MiPushMessage message = (MiPushMessage) intent.getSerializableExtra(EXTRA_MESSAGE);
            if (message != null) {
                onNotificationMessageArrived(context, message);
            }
        } else if (ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) {
            MiPushCommandMessage command = (MiPushCommandMessage) intent.getSerializableExtra(EXTRA_COMMAND);
            MiPushMessage message = (MiPushMessage) intent.getSerializableExtra(EXTRA_MESSAGE);
            if (command != null) {
                if (MiPushClient.COMMAND_REGISTER.equals(command.getCommand())) {
                    onReceiveRegisterResult(context, command);
                }
            } else if (message != null) {
                if ("clicked".equals(intent.getStringExtra(EXTRA_KIND))) {
                    onNotificationMessageClicked(context, message);
                } else {
                    onReceivePassThroughMessage(context, message);
                }
            }
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
