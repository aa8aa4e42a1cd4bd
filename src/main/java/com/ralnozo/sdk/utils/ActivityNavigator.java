package com.ralnozo.sdk.utils;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * The number on the app's launcher icon. Launchers that show one read it from the badge
 * broadcast or, on Huawei, from the launcher's badge provider; 0 clears it. The notification,
 * when given, is the one that carries the count.
 */
public class ActivityNavigator {

    public static void setBadgeCount(Context context, int count, Notification notification) {
        try {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            ComponentName component = launch == null ? null : launch.getComponent();
            if (component == null) {
                return;
            }
            if (notification != null) {
                notification.number = count;
            }
            Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            intent.putExtra("badge_count", count);
            intent.putExtra("badge_count_package_name", component.getPackageName());
            intent.putExtra("badge_count_class_name", component.getClassName());
            context.sendBroadcast(intent);
            try {
                Bundle extra = new Bundle();
                extra.putString("package", component.getPackageName());
                extra.putString("class", component.getClassName());
                extra.putInt("badgenumber", count);
                context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                        "change_badge", null, extra);
            } catch (Exception e) {
                // Not a Huawei launcher.
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
