/*
 * On any broadcast it receives, starts the push session through PushSessionManager and prints any
 * exception rather than letting it escape onReceive.
 */
package com.ralnozo.sjtvim.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralnozo.sdk.PushSessionManager;

/**
 * 推送开机自启动广播
 */
public class BootupReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            PushSessionManager.getInstance(context).start();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
