// Stand-in for the OPPO push SDK (com.coloros.mcssdk) PushService, the base of the app's OPPO
// push service (declared in the manifest for ACTION_RECEIVE_MESSAGE). An intent started at it
// is handed on by EXTRA_TYPE, as the OPPO push client does:
//   "app" -> processMessage(AppMessage), "spt_data" -> processMessage(SptDataMessage),
//   "command" -> processMessage(CommandMessage) (EXTRA_CONTENT is the content of a message);
//   "notification" -> shown in the status bar (EXTRA_TITLE, EXTRA_CONTENT), as the OPPO push
//   service shows a notification message (on a phone it does so itself, without the app's
//   service); a click on it opens the app's activity EXTRA_CLICK_ACTIVITY (the message's
//   click_action_activity) with each name/value of EXTRA_ACTION_PARAMETERS (a JSON object, the
//   message's action_parameters) as a string extra.
package com.coloros.mcssdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.coloros.mcssdk.mode.AppMessage;
import com.coloros.mcssdk.mode.CommandMessage;
import com.coloros.mcssdk.mode.SptDataMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class PushService extends Service {
    public static final String ACTION_RECEIVE_MESSAGE = "com.coloros.mcs.action.RECEIVE_MCS_MESSAGE";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CLICK_ACTIVITY = "click_action_activity";
    public static final String EXTRA_ACTION_PARAMETERS = "action_parameters";
    private static final String CHANNEL = "oppo_push";
    private static int notifications;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) {
            String type = intent.getStringExtra(EXTRA_TYPE);
            String content = intent.getStringExtra(EXTRA_CONTENT);
            if ("app".equals(type)) {
                processMessage(this, new AppMessage(content));
            } else if ("spt_data".equals(type)) {
                processMessage(this, new SptDataMessage(content));
            } else if ("command".equals(type)) {
                processMessage(this, new CommandMessage());
            } else if ("notification".equals(type)) {
                showNotification(intent);
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void showNotification(Intent message) {
        Intent click = new Intent().setClassName(getPackageName(), message.getStringExtra(EXTRA_CLICK_ACTIVITY));
        click.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            JSONObject parameters = new JSONObject(message.getStringExtra(EXTRA_ACTION_PARAMETERS));
            for (Iterator<String> names = parameters.keys(); names.hasNext(); ) {
                String name = names.next();
                click.putExtra(name, parameters.getString(name));
            }
        } catch (JSONException | NullPointerException e) {
            // no parameters: the activity opens without extras
        }
        NotificationManager manager = getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL, "OPPO Push", NotificationManager.IMPORTANCE_DEFAULT));
        int id = ++notifications;
        manager.notify(id, new Notification.Builder(this, CHANNEL)
                .setSmallIcon(getApplicationInfo().icon)
                .setContentTitle(message.getStringExtra(EXTRA_TITLE))
                .setContentText(message.getStringExtra(EXTRA_CONTENT))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(this, id, click,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT))
                .build());
    }

    public void processMessage(Context context, AppMessage message) {
    }

    public void processMessage(Context context, SptDataMessage message) {
    }

    public void processMessage(Context context, CommandMessage message) {
    }
}
