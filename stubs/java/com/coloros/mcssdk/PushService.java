// Stand-in for the OPPO push SDK (com.coloros.mcssdk) PushService, the base of the app's OPPO
// push service (declared in the manifest for ACTION_RECEIVE_MESSAGE). An intent started at it
// is handed to the processMessage overload the app overrides, by EXTRA_TYPE:
//   "app" -> AppMessage, "spt_data" -> SptDataMessage, "command" -> CommandMessage;
// EXTRA_CONTENT is the content of an app or spt_data message.
package com.coloros.mcssdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.coloros.mcssdk.mode.AppMessage;
import com.coloros.mcssdk.mode.CommandMessage;
import com.coloros.mcssdk.mode.SptDataMessage;

public class PushService extends Service {
    public static final String ACTION_RECEIVE_MESSAGE = "com.coloros.mcs.action.RECEIVE_MCS_MESSAGE";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_CONTENT = "content";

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
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void processMessage(Context context, AppMessage message) {
    }

    public void processMessage(Context context, SptDataMessage message) {
    }

    public void processMessage(Context context, CommandMessage message) {
    }
}
