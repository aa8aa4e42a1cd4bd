// Stand-in for the Meizu Flyme push SDK PushManager. Registering succeeds at once: the push id
// is made from the device (ANDROID_ID), the app id and the package, and a RegisterStatus with
// code "200" is broadcast to the app's MzPushMessageReceiver, as Flyme push does;
// unregistering broadcasts an UnRegisterStatus.
package com.meizu.cloud.pushsdk;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PushManager {

    public static void register(Context context, String appId, String appKey) {
        String pushId = deviceToken(context, appId);
        Intent intent = new Intent(MzPushMessageReceiver.ACTION_REGISTER_FEEDBACK);
        intent.setPackage(context.getPackageName());
        intent.putExtra(MzPushMessageReceiver.EXTRA_STATUS, new RegisterStatus("200", pushId));
        context.sendBroadcast(intent);
    }

    public static void unRegister(Context context, String appId, String appKey) {
        Intent intent = new Intent(MzPushMessageReceiver.ACTION_UNREGISTER_FEEDBACK);
        intent.setPackage(context.getPackageName());
        intent.putExtra(MzPushMessageReceiver.EXTRA_STATUS, new UnRegisterStatus());
        context.sendBroadcast(intent);
    }

    private static String deviceToken(Context context, String appId) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(
                    ("meizu|" + appId + "|" + context.getPackageName() + "|" + androidId).getBytes(StandardCharsets.UTF_8));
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
