/*
 * Sets up process-wide state when the app starts: onCreate records the singleton, starts the X5
 * preload service, reads the screen size, fills the emoji and sticker lookup maps, picks a picture
 * storage folder and initializes the Weibo, Fresco, vivo push, Baidu map and xUtils libraries. It
 * then loads the saved account, starts the push session and installs a push callback that turns
 * sync, kick-out, chat and friend events into a flag, a kick-out or notifications. getResources is
 * overridden so the system font scale is reset to 1. getInstance, the static screen fields and
 * locationHelper stay null or zero until onCreate runs.
 */
package com.ralnozo.sjtvim.business;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.WindowManager;

import com.baidu.mapapi.SDKInitializer;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.ralnozo.sdk.AccountManager;
import com.ralnozo.sdk.PushSessionManager;
import com.ralnozo.sdk.utils.NotificationHelper;
import com.ralnozo.sdkjar.model.ItemList;
import com.ralnozo.sdkjar.model.UserInfo;
import com.ralnozo.sjtvim.AppBase;
import com.ralnozo.sjtvim.MainActivity;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.customserver.CustomServiceListDetail;
import com.ralnozo.sjtvim.customserver.forward.ForwardMessageActivity;
import com.ralnozo.sjtvim.friend.FriendNewActivity;
import com.ralnozo.sjtvim.server.helper.LocationHelper;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.vivo.push.PushClient;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

public class IMApplication extends Application {

    public static int pageSize = 20;
    public static int requestCode = 101;
    public static int mode = 1;
    public static int state = 1;
    /**
     * Filled from the default display by initScreenSize during onCreate, so both read 0 until
     * then.
     */
    public static int screenWidth;
    public static int screenHeight;

    private static IMApplication instance;

    /**
     * Returns the object stored at the start of onCreate, or null if called before the application
     * has been created.
     */
    public static synchronized IMApplication getInstance() {
        return instance;
    }

    /**
     * Keys are bracketed text tags and values are drawable ids. LinkedHashMap keeps put order, so
     * iterating yields face_static_001 through face_static_101 in sequence.
     */
    private Map<String, Integer> faceMap    = new LinkedHashMap<String, Integer>();

    private Map<String, Integer> stickerMap = new LinkedHashMap<>();
    /**
     * Created in onCreate with the application context, so it is null before then.
     */
    public LocationHelper locationHelper;

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned before any other setup step, so later steps in this method that call
        // getInstance get this object instead of null.
        instance = this;

        initX5Service();

        initScreenSize();

        // The maps are filled here, so getFaceMap and getStickerMap return non-null only after
        // this point.
        initFaces();

        initStickers();

        new AppBase();

        // Registers the Weibo SDK with an app key, a redirect address and a comma-separated list
        // of permission scopes.
        WbSdk.install(this, new AuthInfo(this, "YOUR_SINA_APP_KEY", "http://sns.whalecloud.com/sina2/callback",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"));

        Log.e("----build version---", Build.VERSION.SDK_INT+"");
        // API level 30 and above store under the public Pictures directory, and 29 and below under
        // the app's external cache directory. Either way the path ends in "/ralnozo/sjtv/", so
        // callers can append a file name directly.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q){
            AppState.storagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)+"/ralnozo/sjtv/";
            File folder = new File(AppState.storagePath);
            // mkdirs also creates the missing parent folders; when the folder already exists
            // nothing is done.
            if (!folder.exists()){
                folder.mkdirs();
            }
        }else {
            AppState.storagePath = this.getExternalCacheDir() +"/ralnozo/sjtv/";
            File folder = new File(AppState.storagePath);
            if (!folder.exists()){
                folder.mkdirs();
            }
        }

        // AppState keeps its own width, computed by CommonUtils, apart from this class's
        // screenWidth set by initScreenSize.
        AppState.screenWidth = CommonUtils.getScreenDimension("width", this.getApplicationContext());
        // Fresco must be initialized before any Fresco view is inflated, so this stays in onCreate
        // ahead of every activity.
        com.facebook.drawee.backends.pipeline.Fresco.initialize(this);

        PushClient.getInstance(this).initialize();

        disableFileUriExposure();

        AccountManager.loadAccount(this);

        locationHelper = new LocationHelper(getApplicationContext());

        SDKInitializer.initialize(getApplicationContext());

        PushSessionManager.getInstance(this).start();

        //注册推送监听
        NotificationHelper.init(this);
        NotificationHelper.registerPush();
        NotificationHelper.setCallback(new NotificationHelper.PushCallback() {
            @Override
            public void onSync() {
                // Only raises a static flag; the forward-message screen has to check it to
                // refresh.
                ForwardMessageActivity.isRefreshPending = true;
            }

            @Override
            public void onSyncStart() {
                // Uses the application context because the callback is not tied to any activity.
                BaseActivity.kickOut(getApplicationContext());
            }

            @Override
            public void onMessageReceived(ItemList itemList, boolean isPriv) {
                // Chat notifications open MainActivity, friend requests below open
                // FriendNewActivity, and onMessageNotify opens CustomServiceListDetail through the
                // flags variant.
                NotificationHelper.showChatNotification(itemList, isPriv,MainActivity.class);
            }

            @Override
            public void onUserReceived(UserInfo fuserInfo) {
                NotificationHelper.showFriendRequestNotification(fuserInfo,FriendNewActivity.class);
            }

            @Override
            public void onMessageNotify(ItemList itemList, boolean isPriv) {
                NotificationHelper.showChatNotificationWithFlags(itemList, isPriv, CustomServiceListDetail.class);
            }
        });
        org.xutils.x.Ext.init(this);
        // Debug mode off keeps xUtils from logging at debug level.
        org.xutils.x.Ext.setDebug(false);

        // Runs last, after all libraries are set up; both of its reflective steps swallow their
        // own exceptions, so it cannot break startup.
        allowHiddenApi();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Calling getResources here lets the override reset the font scale before the superclass
        // handles the new configuration.
        if (newConfig.fontScale != 1f) {
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // Every call checks the scale. Example: with a system font scale of 1.3, fontScale != 1,
        // setToDefaults gives fontScale 1.0 and updateConfiguration applies it, so sp text keeps
        // its default size.
        if (resources.getConfiguration().fontScale != 1) {
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();//设置默认
            resources.updateConfiguration(newConfig, resources.getDisplayMetrics());
        }
        return resources;
    }

    /*
    * 启动 X5 预加载服务
    */
    public void initX5Service() {
        Intent intent = new Intent(this, AdvanceLoadX5Service.class);
        try {
            // From API 26 on, starting a service while the app is in the background throws
            // IllegalStateException; catching it lets onCreate go on without the X5 preload.
            startService(intent);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private void initScreenSize() {
        WindowManager wm = (WindowManager) this.getSystemService(this.WINDOW_SERVICE);
        Point point = new Point();
        // getSize writes the pixel width and height into point, which then feed the two static
        // fields.
        wm.getDefaultDisplay().getSize(point);
        screenWidth = point.x;
        screenHeight = point.y;
        Log.e("---width---", screenWidth + "");
        Log.e("---height---", screenHeight + "");
    }

    /**
     * Returns the internal map itself, so callers share and can change it; returns null instead of
     * an empty map, so callers must check for null.
     */
    public Map<String, Integer> getFaceMap() {
        if (!faceMap.isEmpty()) return faceMap;
        return null;
    }

    public Map<String, Integer> getStickerMap() {
        if (!stickerMap.isEmpty()) return stickerMap;
        return null;
    }

    private void initStickers() {
        // The only sticker entry, so getStickerMap always returns a map of size 1 once onCreate
        // has run.
        stickerMap.put("[乘车易gif]", R.drawable.ys_che);
    }
    
    private void initFaces() {
        // 101 entries. A new face needs a new key; putting an existing key replaces its drawable
        // but keeps its original position in iteration order.
        faceMap.put("[微笑]", R.drawable.face_static_001);
        faceMap.put("[撇嘴]", R.drawable.face_static_002);
        faceMap.put("[色]", R.drawable.face_static_003);
        faceMap.put("[发呆]", R.drawable.face_static_004);
        faceMap.put("[得意]", R.drawable.face_static_005);
        faceMap.put("[流泪]", R.drawable.face_static_006);
        faceMap.put("[害羞]", R.drawable.face_static_007);
        faceMap.put("[闭嘴]", R.drawable.face_static_008);
        faceMap.put("[睡]", R.drawable.face_static_009);
        faceMap.put("[大哭]", R.drawable.face_static_010);
        faceMap.put("[尴尬]", R.drawable.face_static_011);
        faceMap.put("[发怒]", R.drawable.face_static_012);
        faceMap.put("[调皮]", R.drawable.face_static_013);
        faceMap.put("[呲牙]", R.drawable.face_static_014);
        faceMap.put("[惊讶]", R.drawable.face_static_015);
        faceMap.put("[难过]", R.drawable.face_static_016);
        faceMap.put("[囧]", R.drawable.face_static_017);
        faceMap.put("[抓狂]", R.drawable.face_static_018);
        faceMap.put("[吐]", R.drawable.face_static_019);
        faceMap.put("[偷笑]", R.drawable.face_static_020);
        faceMap.put("[愉快]", R.drawable.face_static_021);
        faceMap.put("[白眼]", R.drawable.face_static_022);
        faceMap.put("[傲慢]", R.drawable.face_static_023);
        faceMap.put("[困]", R.drawable.face_static_024);
        faceMap.put("[惊恐]", R.drawable.face_static_025);
        faceMap.put("[流汗]", R.drawable.face_static_026);
        faceMap.put("[憨笑]", R.drawable.face_static_027);
        faceMap.put("[悠闲]", R.drawable.face_static_028);
        faceMap.put("[奋斗]", R.drawable.face_static_029);
        faceMap.put("[咒骂]", R.drawable.face_static_030);
        faceMap.put("[疑问]", R.drawable.face_static_031);
        faceMap.put("[嘘]", R.drawable.face_static_032);
        faceMap.put("[晕]", R.drawable.face_static_033);
        faceMap.put("[衰]", R.drawable.face_static_034);
        faceMap.put("[骷髅]", R.drawable.face_static_035);
        faceMap.put("[敲打]", R.drawable.face_static_036);
        faceMap.put("[再见]", R.drawable.face_static_037);
        faceMap.put("[擦汗]", R.drawable.face_static_038);
        faceMap.put("[抠鼻]", R.drawable.face_static_039);
        faceMap.put("[鼓掌]", R.drawable.face_static_040);
        faceMap.put("[坏笑]", R.drawable.face_static_041);
        faceMap.put("[左哼哼]", R.drawable.face_static_042);
        faceMap.put("[右哼哼]", R.drawable.face_static_043);
        faceMap.put("[哈欠]", R.drawable.face_static_044);
        faceMap.put("[鄙视]", R.drawable.face_static_045);
        faceMap.put("[委屈]", R.drawable.face_static_046);
        faceMap.put("[快哭了]", R.drawable.face_static_047);
        faceMap.put("[阴险]", R.drawable.face_static_048);
        faceMap.put("[亲亲]", R.drawable.face_static_049);
        faceMap.put("[可怜]", R.drawable.face_static_050);
        faceMap.put("[菜刀]", R.drawable.face_static_051);
        faceMap.put("[西瓜]", R.drawable.face_static_052);
        faceMap.put("[啤酒]", R.drawable.face_static_053);
        faceMap.put("[咖啡]", R.drawable.face_static_054);
        faceMap.put("[猪头]", R.drawable.face_static_055);
        faceMap.put("[玫瑰]", R.drawable.face_static_056);
        faceMap.put("[凋谢]", R.drawable.face_static_057);
        faceMap.put("[嘴唇]", R.drawable.face_static_058);
        faceMap.put("[爱心]", R.drawable.face_static_059);
        faceMap.put("[心碎]", R.drawable.face_static_060);
        faceMap.put("[蛋糕]", R.drawable.face_static_061);
        faceMap.put("[炸弹]", R.drawable.face_static_062);
        faceMap.put("[便便]", R.drawable.face_static_063);
        faceMap.put("[月亮]", R.drawable.face_static_064);
        faceMap.put("[太阳]", R.drawable.face_static_065);
        faceMap.put("[拥抱]", R.drawable.face_static_066);
        faceMap.put("[强]", R.drawable.face_static_067);
        faceMap.put("[弱]", R.drawable.face_static_068);
        faceMap.put("[握手]", R.drawable.face_static_069);
        faceMap.put("[胜利]", R.drawable.face_static_070);
        faceMap.put("[抱拳]", R.drawable.face_static_071);
        faceMap.put("[勾引]", R.drawable.face_static_072);
        faceMap.put("[拳头]", R.drawable.face_static_073);
        faceMap.put("[OK]", R.drawable.face_static_074);
        faceMap.put("[跳跳]", R.drawable.face_static_075);
        faceMap.put("[发抖]", R.drawable.face_static_076);
        faceMap.put("[怄火]", R.drawable.face_static_077);
        faceMap.put("[转圈]", R.drawable.face_static_078);
        faceMap.put("[咧嘴笑]", R.drawable.face_static_079);
        faceMap.put("[感冒]", R.drawable.face_static_080);
        faceMap.put("[破涕为笑]", R.drawable.face_static_081);
        faceMap.put("[鬼脸]", R.drawable.face_static_082);
        faceMap.put("[脸红]", R.drawable.face_static_083);
        faceMap.put("[惊吓]", R.drawable.face_static_084);
        faceMap.put("[忧郁]", R.drawable.face_static_085);
        faceMap.put("[一脸不快]", R.drawable.face_static_086);
        faceMap.put("[嘿哈]", R.drawable.face_static_087);
        faceMap.put("[捂脸]", R.drawable.face_static_088);
        faceMap.put("[奸笑]", R.drawable.face_static_089);
        faceMap.put("[机智]", R.drawable.face_static_090);
        faceMap.put("[皱眉]", R.drawable.face_static_091);
        faceMap.put("[耶]", R.drawable.face_static_092);
        faceMap.put("[幽灵]", R.drawable.face_static_093);
        faceMap.put("[祈福]", R.drawable.face_static_094);
        faceMap.put("[强壮]", R.drawable.face_static_095);
        faceMap.put("[派对]", R.drawable.face_static_096);
        faceMap.put("[礼物]", R.drawable.face_static_097);
        faceMap.put("[红包]", R.drawable.face_static_098);
        faceMap.put("[發]", R.drawable.face_static_099);
        faceMap.put("[可爱]", R.drawable.face_static_100);
        faceMap.put("[开饭]", R.drawable.face_static_101);
    }

    // 关闭 FileUriExposure 检查，允许通过 file:// 在应用之间分享文件
    @SuppressLint("NewApi")
    private void disableFileUriExposure() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        // Installs a policy built with no detections, which replaces the VM policy that was active
        // before.
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }

    private void allowHiddenApi() {
        // 禁用隐藏 API 的警告弹框
        try {
            // Each reflective step has its own try block, so a failure here does not skip the
            // ActivityThread step below.
            Class<?> package_Class = Class.forName("android.content.pm.PackageParser$Package");
            Constructor<?> constructor = package_Class.getDeclaredConstructor(String.class);
            constructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class<?> activityThread_Class = Class.forName("android.app.ActivityThread");
            Method method_currentActivityThread = activityThread_Class.getDeclaredMethod("currentActivityThread");
            method_currentActivityThread.setAccessible(true);
            // currentActivityThread is static, so invoke takes null as its receiver.
            Object currentActivityThread = method_currentActivityThread.invoke(null);

            Field mHiddenApiWarningShown = activityThread_Class.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            // Marks the hidden-API warning as already shown on the current ActivityThread.
            mHiddenApiWarningShown.setBoolean(currentActivityThread, true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
