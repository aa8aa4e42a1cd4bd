/*
 * Runtime-permission helpers that act only on Android 6 (API M) and later. getDeniedPermissions
 * filters a list to the permissions not yet granted, and requestPermissions asks for them. On
 * older versions nothing is requested and no permission is reported as denied.
 */
package com.ralnozo.sjtvim.permission;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;

import java.util.ArrayList;

public class PermissionUtils {
    public static void showRationale(Context context,
                                     PermissionListener listener, String... permission) {
    }

    //请求需要的权限
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    //返回尚未授予的权限，全部已授予时返回null
    public static String[] getDeniedPermissions(Context context, String[] requestPermissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> deniedPermissions = new ArrayList<>();
            for (String pemission : requestPermissions) {
                // PermissionChecker also reports a permission as denied when its app-op is
                // blocked, not only when the permission is missing.
                if (PermissionChecker.checkSelfPermission(context, pemission)
                        != PermissionChecker.PERMISSION_GRANTED) {
                    deniedPermissions.add(pemission);
                }
            }

            // An empty result is returned as null rather than an empty array, so callers must test
            // for null.
            if (deniedPermissions.size() > 0) {
                return deniedPermissions.toArray(new String[deniedPermissions.size()]);
            }
        }
        return null;
    }

    public interface PermissionListener {
    }
}
