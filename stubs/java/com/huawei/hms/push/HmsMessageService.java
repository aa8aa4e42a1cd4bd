// Stand-in for Huawei HMS HmsMessageService, the base of the app's Huawei push service (declared
// in the manifest for ACTION_MESSAGING_EVENT). An intent started at it is handed on as HMS does:
//   EXTRA_MESSAGE_TYPE "new_token" + EXTRA_TOKEN        -> onNewToken(token)
//   EXTRA_MESSAGE_TYPE "notification" + EXTRA_TITLE, EXTRA_BODY, EXTRA_INTENT
//        -> shown in the status bar, as HMS Core shows a notification message (on a phone HMS Core
//           does so itself, without the app's service); a click on it starts the activity that
//           EXTRA_INTENT (the message's click_action intent, an intent: URI with the extras the
//           backend set) names in this app
//   any other                                           -> onMessageReceived(new RemoteMessage())
package com.huawei.hms.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.net.URISyntaxException;

public class HmsMessageService extends Service {
    public static final String ACTION_MESSAGING_EVENT = "com.huawei.push.action.MESSAGING_EVENT";
    public static final String EXTRA_MESSAGE_TYPE = "message_type";
    public static final String EXTRA_TOKEN = "device_token";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_BODY = "body";
    public static final String EXTRA_INTENT = "intent";
    private static final String CHANNEL = "hms_push";
    private static int notifications;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            String type = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
            if ("new_token".equals(type)) {
                onNewToken(intent.getStringExtra(EXTRA_TOKEN));
            } else if ("notification".equals(type)) {
                showNotification(intent);
            } else {
                onMessageReceived(new RemoteMessage());
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void showNotification(Intent message) {
        Intent click;
        try {
            click = Intent.parseUri(message.getStringExtra(EXTRA_INTENT), Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException | NullPointerException e) {
            return; // HMS shows no notification whose click action doesn't parse
        }
        click.setPackage(getPackageName());
        click.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NotificationManager manager = getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL, "HMS Push", NotificationManager.IMPORTANCE_DEFAULT));
        int id = ++notifications;
        manager.notify(id, new Notification.Builder(this, CHANNEL)
                .setSmallIcon(getApplicationInfo().icon)
                .setContentTitle(message.getStringExtra(EXTRA_TITLE))
                .setContentText(message.getStringExtra(EXTRA_BODY))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(this, id, click,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT))
                .build());
    }

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }
}
