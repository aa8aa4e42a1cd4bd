// Stand-in for the Meizu Flyme push SDK MzPushMessageReceiver, the base of the app's Meizu
// receiver (declared in the manifest for the actions below). onReceive hands the intent to
// onHandleIntent, which calls the callback the app overrides:
//   ACTION_REGISTER_FEEDBACK + EXTRA_STATUS (RegisterStatus)                   -> onRegisterStatus
//   ACTION_UNREGISTER_FEEDBACK + EXTRA_STATUS (UnRegisterStatus)               -> onUnRegisterStatus
//   ACTION_MESSAGE + EXTRA_METHOD "message", EXTRA_CONTENT (+ EXTRA_PLATFORM_EXTRA)
//                                                                  -> onMessage(context, message, platformExtra)
//   ACTION_MESSAGE + EXTRA_METHOD "notification_arrived" / "notification_clicked", EXTRA_CONTENT
//                                                   -> onNotificationArrived / onNotificationClicked
//   ACTION_MESSAGE + EXTRA_METHOD "notify_message_arrived", EXTRA_CONTENT         -> onNotifyMessageArrived
//   any other intent                                                           -> onMessage(context, intent)
// PushManager.register and unRegister send their results this way.
package com.meizu.cloud.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

public abstract class MzPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_MESSAGE = "com.meizu.flyme.push.intent.MESSAGE";
    public static final String ACTION_REGISTER_FEEDBACK = "com.meizu.flyme.push.intent.REGISTER.FEEDBACK";
    public static final String ACTION_UNREGISTER_FEEDBACK = "com.meizu.flyme.push.intent.UNREGISTER.FEEDBACK";
    public static final String EXTRA_METHOD = "method";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_PLATFORM_EXTRA = "platform_extra";
    public static final String EXTRA_STATUS = "status";

    @Override
    public void onReceive(Context context, Intent intent) {
        onHandleIntent(context, intent);
    }

    public void onHandleIntent(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_REGISTER_FEEDBACK.equals(action)) {
            onRegisterStatus(context, (RegisterStatus) intent.getSerializableExtra(EXTRA_STATUS));
        } else if (ACTION_UNREGISTER_FEEDBACK.equals(action)) {
            onUnRegisterStatus(context, (UnRegisterStatus) intent.getSerializableExtra(EXTRA_STATUS));
        } else if (ACTION_MESSAGE.equals(action) && intent.hasExtra(EXTRA_METHOD)) {
            String method = intent.getStringExtra(EXTRA_METHOD);
            String content = intent.getStringExtra(EXTRA_CONTENT);
            if ("message".equals(method)) {
                onMessage(context, content, intent.getStringExtra(EXTRA_PLATFORM_EXTRA));
            } else if ("notification_arrived".equals(method)) {
                onNotificationArrived(context, new MzPushMessage(content));
            } else if ("notification_clicked".equals(method)) {
                onNotificationClicked(context, new MzPushMessage(content));
            } else if ("notify_message_arrived".equals(method)) {
                onNotifyMessageArrived(context, content);
            }
        } else {
            onMessage(context, intent);
        }
    }

    /** A pass-through message; by default handed on to onMessage(context, message). */
    public void onMessage(Context context, String message, String platformExtra) {
        onMessage(context, message);
    }

    public void onMessage(Context context, String message) {
    }

    public void onMessage(Context context, Intent intent) {
    }

    public void onNotifyMessageArrived(Context context, String message) {
    }

    public void onNotificationArrived(Context context, MzPushMessage message) {
    }

    public void onNotificationClicked(Context context, MzPushMessage message) {
    }

    /**
     * This stub shows no notifications and never calls this. The Flyme SDK calls it before it
     * shows a notification, so the receiver can adjust the builder, for example to set the
     * status-bar icon.
     */
    public void onUpdateNotificationBuilder(PushNotificationBuilder builder) {
    }

    /**
     * onHandleIntent in this stub never calls onRegister, onUnRegister, onPushStatus,
     * onSubTagsStatus or onSubAliasStatus. The Flyme SDK delivers switch, tag and alias results to
     * the last three after the matching PushManager calls, and the PushManager stub has no such
     * calls.
     */
    public abstract void onRegister(Context context, String pushId);

    public abstract void onUnRegister(Context context, boolean success);

    public abstract void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus);

    public abstract void onRegisterStatus(Context context, RegisterStatus registerStatus);

    public abstract void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus);

    public abstract void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus);

    public abstract void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus);
}
