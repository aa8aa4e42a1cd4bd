/*
 * Watches the device location and reports how far it is from a destination that other code puts in
 * the static fields, then alerts on arrival. The LocationClient started in onCreate sends a fix
 * about every 30 s. Each fix updates the current coordinates, and once all four coordinates are
 * non-zero, the distance is computed. Under 150 m, it posts arrival notice 1001, stops location
 * updates and the service, and clears the "isNortify" flag in the preferences named by
 * lineAllName. Otherwise it refreshes the ongoing distance notice 1000. onDestroy stops the
 * client, zeroes the destination and cancels notice 1000.
 */
package com.ralnozo.sjtvim.server;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.RemoteViews;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ralnozo.sjtvim.util.NoticeFlagUtils;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.DeviceInfo;

/**
 * @Description: 通知
 */
public class BusNotifyService extends Service {
    /**
     * Names the SharedPreferences file whose "isNortify" flag is cleared on arrival.
     */
    public static String lineAllName = "";
    /**
     * Set from outside the service. Zero in either coordinate means there is no destination, so no
     * notice is shown; onDestroy resets both to zero.
     */
    public static double destinationLongitude = 0;//经度
    public static double destinationLatitude = 0;
    public static String searchInfo = "";
    LocationClient locationClient;
    /**
     * Last fix; zero until the first location arrives.
     */
    double currentLongitude = 0;//经度
    double currentLatitude = 0;
    private Context appContext;
    /**
     * Static so that the static ensureChannelId can create the channel on Android O and later;
     * assigned in onCreate.
     */
    private static NotificationManager notificationManager = null;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // 1.initialize the LocationClient of baidu
        locationClient = new LocationClient(getApplicationContext());     //声明LocationClient类
        locationClient.registerLocationListener(locationListener);    //注册监听函数
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // Fixes are in bd09ll coordinates, and the destination coordinates are compared with them
        // directly.
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setScanSpan(30000);//设置发起定位请求的间隔时间为30000ms
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(true);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
        locationClient.setLocOption(option);
        locationClient.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Returns the default start mode; the Intent's contents are not read.
        return super.onStartCommand(intent, flags, startId);
    }

    private BDLocationListener locationListener = new BDLocationListener() {


        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            if (bdLocation == null) {
                return;
            }
            try {
                currentLongitude = bdLocation.getLongitude();
                currentLatitude = bdLocation.getLatitude();
                if (isDestinationReady()) {
                    double distance = DeviceInfo.distanceMeters(currentLatitude, currentLongitude, destinationLatitude, destinationLongitude);
                    // 150 m threshold. A fix 149.6 m away triggers arrival. One 812.7 m away shows
                    // 812, because the int cast truncates.
                    if (distance < 150) {
                        showArrivalNotification();
                        // Updates stop before stopSelf so that no later fix posts a distance
                        // notice after the arrival notice.
                        locationClient.unRegisterLocationListener(locationListener);
                        locationClient.stop();
                        BusNotifyService.this.stopSelf();
                        // Runs after stopSelf because that call only asks for the stop. onDestroy
                        // then cancels notice 1000 and zeroes the destination.
                        clearNotifyFlag();
                    } else {
                        showDistanceNotification((int) distance);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @Override
        public void onConnectHotSpotMessage(String s, int i) {

        }

    };

    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable; the service is used only through starting it.
        return null;
    }


    @Override
    public void onDestroy() {
        try {
            if (locationClient != null) locationClient.stop();
            BusNotifyService.destinationLongitude = 0;
            BusNotifyService.destinationLatitude = 0;
            if (notificationManager != null) {
                // Only the ongoing distance notice is cancelled; arrival notice 1001 remains until
                // tapped.
                notificationManager.cancel(1000);
                stopForeground(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    //显示距离的信息
    private void showDistanceNotification(int distance) {
        // Builds a custom RemoteViews notice whose cancel icon opens BusLineDetail_Ys with
        // "cancle" set to true. Both notices use request code 0 for the same activity, so
        // FLAG_UPDATE_CURRENT makes them share one PendingIntent.
        try {
            Notification notification = new NotificationCompat.Builder(appContext, ensureChannelId(appContext)).setSmallIcon(R.drawable.ic_launcher).build();
            Intent intent = new Intent(appContext, BusLineDetail_Ys.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.putExtra("cancle", true);
            PendingIntent clearPendingIntent = PendingIntent.getActivity(appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.custom_notification);
            remoteViews.setImageViewResource(R.id.image, R.drawable.ic_launcher);
            remoteViews.setImageViewResource(R.id.cancle, R.drawable.bus_nortify_cancle);
            remoteViews.setOnClickPendingIntent(R.id.cancle, clearPendingIntent);
            remoteViews.setTextViewText(R.id.titie, "云盛京");
            remoteViews.setTextViewText(R.id.text, "距离终点站" + distance + "米");
            try {
                int SDK_INT = android.os.Build.VERSION.SDK_INT;
                // Picks one pair of text colors for SDK levels up to M and another pair for later
                // levels.
                if (SDK_INT <= Build.VERSION_CODES.M) {
                    remoteViews.setTextColor(R.id.titie, Color.parseColor("#ffffffff"));
                    remoteViews.setTextColor(R.id.text, Color.parseColor("#b3ffffff"));
                } else {
                    remoteViews.setTextColor(R.id.titie, Color.parseColor("#de000000"));
                    remoteViews.setTextColor(R.id.text, Color.parseColor("#8a000000"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Id 1000, which onDestroy cancels; the arrival notice (1001) stays.
            notification.contentView = remoteViews;
            // Ongoing, so the user cannot swipe it away. Posting with the same id on each fix
            // replaces the notice in place.
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            notification.defaults = Notification.DEFAULT_LIGHTS;
            // Id 1000, which onDestroy cancels; the arrival notice (1001) stays.
            notificationManager.notify(1000, notification);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    //到达之后的信息
    private void showArrivalNotification() {
        try {
            Intent intent = new Intent(appContext, BusLineDetail_Ys.class);
            intent.putExtra("cancle", true);
            PendingIntent pendingIntent =
                    PendingIntent.getActivity(appContext, 0, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, ensureChannelId(appContext));
            // The arrival notice disappears when tapped and opens BusLineDetail_Ys with "cancle"
            // set to true.
            builder.setAutoCancel(true);
            builder.setContentTitle("云盛京");
            builder.setContentText("您即将到站!");

            builder.setContentIntent(pendingIntent);
            // Maximum priority and public visibility let the arrival notice show fully, including
            // on the lock screen.
            builder.setPriority(Notification.PRIORITY_MAX);
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
            // Sound, vibration and lights are used only when the notice setting allows alerts.
            if (NoticeFlagUtils.getNoticeFlag(appContext)) {
                builder.setDefaults(Notification.DEFAULT_ALL);
            }
            builder.setSmallIcon(R.drawable.ic_launcher);
            Notification notification = builder.build();
            notificationManager.notify(1001, notification);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "channel_01" on every SDK level so that the builder always gets an id. On O and
     * later, it also creates that channel each time it is called.
     */
    public static String ensureChannelId(Context context) {
        NotificationManagerCompat.from(context).areNotificationsEnabled();
        int SDK_INT = android.os.Build.VERSION.SDK_INT;
        if (SDK_INT >= Build.VERSION_CODES.O) {
            String id = "channel_01";
            String description = "channel";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(id, description, importance);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);

            // Alternating off and on durations in ms: no delay, 1000 on, no pause, 1000 on.
            channel.setVibrationPattern(new long[]{0, 1000, 0, 1000});
            notificationManager.createNotificationChannel(channel);
            return id;
        } else {
            return "channel_01";
        }
    }

    private void clearNotifyFlag() {
        try {
            // Uses the preferences file named by lineAllName; commit writes synchronously.
            SharedPreferences pref = BusNotifyService.this.getSharedPreferences(lineAllName, MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("isNortify", false);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false if any of the four coordinates is zero, which means either no fix or no
     * destination yet.
     */
    private boolean isDestinationReady() {
        if (currentLongitude == 0 || currentLatitude == 0 || destinationLatitude == 0 || destinationLongitude == 0) {
            return false;
        }
        return true;
    }

}
