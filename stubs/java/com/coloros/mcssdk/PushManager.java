// Stand-in for the OPPO push SDK (com.coloros.mcssdk) PushManager. Registering succeeds: the
// register id is made from the device (ANDROID_ID), the app key and the package, and the
// callback hears onRegister(0, id) on the main thread. getRegister answers the same way (or
// code -1 before any registration); unRegister forgets the id and answers onUnRegister(0).
package com.coloros.mcssdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.coloros.mcssdk.callback.PushCallback;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    private PushCallback callback;
    private String registerId;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void register(Context context, String appKey, String appSecret, PushCallback callback) {
        this.callback = callback;
        this.registerId = deviceToken(context, appKey);
        getRegister();
    }

    public void getRegister() {
        final PushCallback cb = callback;
        final String id = registerId;
        if (cb == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (id != null) {
                    cb.onRegister(0, id);
                } else {
                    cb.onRegister(-1, null);
                }
            }
        });
    }

    public void unRegister() {
        final PushCallback cb = callback;
        registerId = null;
        if (cb == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                cb.onUnRegister(0);
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static String deviceToken(Context context, String appKey) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(
                    ("oppo|" + appKey + "|" + context.getPackageName() + "|" + androidId).getBytes(StandardCharsets.UTF_8));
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
