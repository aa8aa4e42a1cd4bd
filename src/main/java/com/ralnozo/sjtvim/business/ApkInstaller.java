/*
 * Launches the system package installer for the APK at apkPath from activity; both static fields
 * must be set before install is called. The SDK level picks the route: a file URI below N, a
 * FileProvider content URI from N, and from O a permission check that either installs through the
 * FileProvider route or first opens the unknown-sources settings for this app.
 */
package com.ralnozo.sjtvim.business;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;

import java.io.File;

public class ApkInstaller {

    private static Activity activity;

    private static String apkPath;

    /**
     * Identifies the settings screen's result in the activity's onActivityResult; nothing in this
     * class retries the install after that.
     */
    public static int REQUEST_CODE = 2018;

    public static void install() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            installOreo();
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            installWithFileProvider();
        }
        else {
            installLegacy();
        }
    }

    private static void installLegacy() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + apkPath), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    private static void installWithFileProvider() {
        File file = new File(apkPath);
        // The authority must match a FileProvider declared for this package whose paths cover
        // apkPath, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);

        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        install.setDataAndType(uri, "application/vnd.android.package-archive");
        activity.startActivity(install);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private static void installOreo() {
        // Without this per-app permission the call only opens the settings page and returns
        // without installing.
        if (activity.getPackageManager().canRequestPackageInstalls()) {
            installWithFileProvider();
        }
        else {
            try {
                Uri packageURI = Uri.parse("package:" + activity.getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                activity.startActivityForResult(intent, REQUEST_CODE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
