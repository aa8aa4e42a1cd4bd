/*
 * Static helpers that check device state and open system screens. The connectivity and location
 * checks read system services, which can return null, so they answer false instead of throwing.
 * The settings and call helpers build an intent and start it from the given activity. The only
 * state kept between calls is the compiled phone-number pattern.
 */
package com.ralnozo.sjtvim.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;

import com.ralnozo.sjtvim.permission.PermissionUtils;

import java.util.regex.Pattern;

public class NetworkUtil {

    /**
     * Compiled once and reused; matches() needs the whole string to fit, so "13812345678" passes
     * while a twelve-digit string or one with a leading "+" fails.
     */
    private static final Pattern MOBILE_NUMBER = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // getActiveNetworkInfo gives null when no network is active, and isConnected is false for
        // a network that exists but is still connecting.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void requestPermissions(Activity activity, String[] permissions) {
        // The request code is fixed at 1, so the activity's permission-result callback sees 1 for
        // every request made through here.
        PermissionUtils.requestPermissions(activity, permissions, 1);
    }

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /** Opens this app's notification settings. */
    public static void openNotificationSettings(Activity activity) {
        Intent intent;
        // From API 26 there is a per-app notification settings screen keyed by package name; older
        // versions fall back to the app details page, addressed by a "package:" URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        }
        activity.startActivity(intent);
    }

    /** Whether GPS or network location is switched on. */
    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return false;
        }
        // Either provider is enough: with GPS off but network location on, the result is true.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /** An 11-digit mainland mobile number: 1, then 3-9, then nine digits. */
    public static boolean isMobileNumber(String number) {
        return number != null && MOBILE_NUMBER.matcher(number).matches();
    }

    @SuppressLint("MissingPermission")
    public static void callPhone(Activity activity, String phoneNumber) {
        // ACTION_CALL places the call at once instead of opening the dialer, and it needs the
        // CALL_PHONE permission granted at run time.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
        activity.startActivity(intent);
    }
}
