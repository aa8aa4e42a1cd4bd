// Stand-in for the vivo push SDK PushClient. Turning push on succeeds: the regId is made from the
// device (ANDROID_ID) and the package, the listener hears state 0 on the main thread, and the
// regId is broadcast to the app's OpenClientPushMessageReceiver, as vivo push does. Turning it
// off succeeds too (state 0).
package com.vivo.push;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PushClient {
    private static PushClient instance;

    private final Context context;
    private String regId;

    private PushClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient(context);
        }
        return instance;
    }

    public void initialize() {
    }

    public void turnOnPush(final IPushActionListener listener) {
        regId = deviceToken();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStateChanged(0);
                Intent intent = new Intent(OpenClientPushMessageReceiver.ACTION_RECEIVE);
                intent.setPackage(context.getPackageName());
                intent.putExtra(OpenClientPushMessageReceiver.EXTRA_REG_ID, regId);
                context.sendBroadcast(intent);
            }
        });
    }

    public void turnOffPush(final IPushActionListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStateChanged(0);
            }
        });
    }

    public String getRegId() {
        return regId;
    }

    private String deviceToken() {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(
                    ("vivo|" + context.getPackageName() + "|" + androidId).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
