package com.ralnozo.sjtvim.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.ralnozo.sdk.AccountManager;
import com.ralnozo.sdkjar.model.LoginUserStore;
import com.ralnozo.sdkjar.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens. Keeps the stack of created activities and the foreground one, and
 * the last location fix that MainActivity's location callback hands in.
 */
public class BaseActivity extends Activity {

    /** Every created activity that is not yet destroyed, oldest first. */
    public static List<Activity> activities = new ArrayList<Activity>();
    /** The activity that was created or resumed last. */
    public static Activity curentActivity;

    /** The last location fix; latitude and longitude are 0 until the first one. */
    public static BDLocation location;
    public static double latitude;
    public static double longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activities.add(this);
        curentActivity = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        curentActivity = this;
    }

    @Override
    protected void onDestroy() {
        activities.remove(this);
        if (curentActivity == this) {
            curentActivity = null;
        }
        super.onDestroy();
    }

    public void showToastOnActivity(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Stores a location fix for the screens that read location, latitude and longitude. */
    public void locationSuccessed(BDLocation bdLocation) {
        location = bdLocation;
        latitude = bdLocation.getLatitude();
        longitude = bdLocation.getLongitude();
    }

    /** City, district, street and number of the last fix, or "" before the first fix. */
    public static String getLocationAddress() {
        if (location == null) {
            return "";
        }
        return location.getCity() + location.getDistrict() + location.getStreet() + location.getStreetNumber();
    }

    public static boolean isExistActivity(Class<?> cls) {
        for (Activity activity : activities) {
            if (activity.getClass().equals(cls)) {
                return true;
            }
        }
        return false;
    }

    /** Finishes every open activity of the given class. */
    public static void finishTheActivity(Class<?> cls) {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (activity.getClass().equals(cls)) {
                activity.finish();
            }
        }
    }

    /** Finishes the other open activities of the same class, so only the new one stays. */
    public static void clearSameActivity(Activity current) {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (activity != current && activity.getClass().equals(current.getClass())) {
                activity.finish();
            }
        }
    }

    public static void clearAllActivitys() {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
    }

    /** Sends the tasks of all open activities to the back, leaving the app. */
    public static void moveTaskToBackAllActivitys() {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.moveTaskToBack(true);
        }
    }

    /**
     * Restores the company of the saved login (its id and video count) into DeviceInfo, as a
     * fresh login sets them.
     */
    public static void getLoginCompanyData(Context context) {
        UserInfo userInfo = LoginUserStore.loadUser(context);
        DeviceInfo.entId = userInfo.getAppItemId();
        DeviceInfo.appVideoCount = userInfo.getAppVideoCount();
    }

    /** Logs the account out, closes every screen and opens the launcher screen again. */
    public static void clearAllData(Context context) {
        AccountManager.logout(context);
        clearAllActivitys();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /** The account was signed out by the push server: the same as a logout. */
    public static void kickOut(Context context) {
        clearAllData(context);
    }
}
