/*
 * Registers and unregisters this device with a vendor push service chosen by matching
 * Build.MANUFACTURER case-insensitively; a device that matches no branch is left alone. Results
 * arrive asynchronously, from a background thread, a vivo listener or the oppoCallback adapter. On
 * the Huawei, vivo and OPPO success paths the code works out a psid (the logged-in user id, or "0"
 * when CommonUtils.loadLoginInfo returns false), stores the token in registrationId and reports it
 * with UrlBuilder.editPhoneModel. register stores its Context in appContext, so the static OPPO
 * callback can reach a Context later.
 */
package com.ralnozo.sjtvim.push;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hms.aaid.HmsInstanceId;
import com.meizu.cloud.pushsdk.PushManager;
import com.ralnozo.sjtvim.business.UrlBuilder;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;

import java.util.Arrays;
import java.util.List;

public class PushRegistrar {
    /**
     * Read by oppoCallback.onRegister, which gets no Context of its own; it is set at the start of
     * every register call, before any branch runs.
     */
    private static Context appContext;
    /**
     * Holds the latest token from whichever vendor path succeeded. It is written from a background
     * thread or an SDK callback and stays empty until one of them succeeds.
     */
    public static String registrationId = "";

    public static void register(Context context) {
        try {
            appContext = context;
            if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) { //小米注册
                // Xiaomi registration runs only in the process whose name equals the package name,
                // so other processes of the app skip it.
                if (isMainProcess(context)) {
                    com.xiaomi.mipush.sdk.MiPushClient.registerPush(context, "YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY");
                }
            } else if (Build.MANUFACTURER.equalsIgnoreCase("meizu")) { //魅族注册
                PushManager.register(context, "YOUR_MEIZU_APP_ID", "YOUR_MEIZU_APP_KEY");
            } else if (Build.MANUFACTURER.equalsIgnoreCase("huawei")) { //华为注册
                // The blocking getToken call runs on a new thread, not the caller's. Failures
                // inside run() are caught there, because the outer catch in register has already
                // finished by then.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            // The app id is read from the AGConnect services configuration under
                            // the key client/app_id and passed to getToken with the scope HCM.
                            String appId = com.huawei.agconnect.config.AGConnectServicesConfig.fromContext(context).getString("client/app_id");
                            String token = HmsInstanceId.getInstance(context).getToken(appId, "HCM");//通过getToken方法，传入AppId和Scope参数的方式，同步获取token
                            // A null or empty token is ignored, so nothing is stored or reported.
                            if (!TextUtils.isEmpty(token)) {
                                Log.e(
                                        "---getToken---", token);//获取token成功，需要将token上报到应用服务器中。
                                String psid = "";
                                // psid starts empty so that concatenation turns the id into text:
                                // an id of 42 becomes "42". Without login info psid is "0".
                                if (CommonUtils.loadLoginInfo(context))
                                    psid = psid + AppState.loginInfo.getData().getId();
                                else
                                    psid = "0";

                                registrationId = token;
                                UrlBuilder.editPhoneModel(psid, token, Build.MANUFACTURER);  //编辑手机推送（上报给服务器)
                            }
                        } catch (Exception e) {
                            Log.e("---getToken---", "get token failed, " + e);//获取token失败
                        }
                    }
                }.start();
            } else if (Build.MANUFACTURER.equalsIgnoreCase("vivo")) { //vivo推送注册
                // turnOnPush reports its result later through onStateChanged. Only state 0 leads
                // to reading the regId from the same client and reporting it.
                PushClient.getInstance(context).turnOnPush(new IPushActionListener() {
                    @Override
                    public void onStateChanged(int i) {
                        // 0代表成功
                        if (i == 0) { //打开push成功
                            Log.e("-----vivo onpush------", "打开push成功");
                            String psid = "";
                            if (CommonUtils.loadLoginInfo(context))
                                psid = psid + AppState.loginInfo.getData().getId();
                            else
                                psid = "0";

                            registrationId = PushClient.getInstance(context).getRegId();
                            UrlBuilder.editPhoneModel(psid, registrationId, Build.MANUFACTURER);  //编辑手机推送（上报给服务器)
                        } else {
                            Log.e("-----vivo onpush-----", "打开push异常[" + i + "]"); //打开push异常
                        }
                    }
                });
            } else if (Build.MANUFACTURER.equalsIgnoreCase("oppo")) {
                try {
                    // The registration result arrives later in oppoCallback.onRegister, not
                    // here.
                    com.coloros.mcssdk.PushManager.getInstance().register(context, "YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET", oppoCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same manufacturer branches as register. The Huawei branch does nothing, and the
     * vivo and OPPO results only reach the logs or oppoCallback.onUnRegister. registrationId is
     * not cleared here.
     */
    public static void unregister(Context context) {
        try {
            if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
                // Uses the same main-process check as registration, so only the process that
                // registered also unregisters.
                if (isMainProcess(context)) {
                    com.xiaomi.mipush.sdk.MiPushClient.unregisterPush(context);
                }
            } else if (Build.MANUFACTURER.equalsIgnoreCase("meizu")) {
                PushManager.unRegister(context, "YOUR_MEIZU_APP_ID", "YOUR_MEIZU_APP_KEY");
            } else if (Build.MANUFACTURER.equalsIgnoreCase("huawei")) {
                // 华为无需注销
            } else if (Build.MANUFACTURER.equalsIgnoreCase("vivo")) {
                PushClient.getInstance(context).turnOffPush(new IPushActionListener() {
                    @Override
                    public void onStateChanged(int state) {
                        if (state == 0) {
                            Log.e("----vivo offpush----", "关闭push成功");
                        } else {
                            Log.e("----vivo offpush----", "关闭push异常[" + state + "]");
                        }
                    }
                });
            } else if (Build.MANUFACTURER.equalsIgnoreCase("oppo")) {
                // The result comes back through oppoCallback.onUnRegister, which only logs it.
                com.coloros.mcssdk.PushManager.getInstance().unRegister();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created when the class loads, before any register call. Most overrides only log. Only onRegister
     * changes state or reports to the server.
     */
    private static com.coloros.mcssdk.callback.PushCallback oppoCallback = new com.coloros.mcssdk.callback.PushAdapter() {
        @Override
        public void onSetPushTime(int resultMessage, String result) {
            Log.e("SetPushTime", "code=" + resultMessage + ",result:" + result);
        }

        @Override
        public void onUnsetAliases(int code, List<com.coloros.mcssdk.mode.SubscribeResult> list) {
            if (code == 0) {
                // Arrays.toString formats each SubscribeResult through its own toString.
                Log.e("取消别名成功", "code=" + code + ",msg=" + Arrays.toString(list.toArray()));
            } else {
                Log.e("取消别名失败", "code=" + code);
            }

        }

        @Override
        public void onGetPushStatus(int code, int status) {
            // The state counts as normal only when both code and status are 0; any other pair
            // takes the error branch.
            if (code == 0 && status == 0) {
                Log.e("Push状态正常", "code=" + code + ",status=" + status);
            } else {
                Log.e("Push状态错误", "code=" + code + ",status=" + status);
            }
        }

        @Override
        public void onGetNotificationStatus(int code, int status) {
            if (code == 0 && status == 0) {
                Log.e("通知状态正常", "code=" + code + ",status=" + status);
            } else {
                Log.e("通知状态错误", "code=" + code + ",status=" + status);
            }
        }

        @Override
        public void onGetAliases(int code, List<com.coloros.mcssdk.mode.SubscribeResult> list) {
            if (code == 0) {
                // 获取别名成功
                Log.e("获取别名成功", "code=" + code + ",msg=" + Arrays.toString(list.toArray()));
            } else {
                Log.e("获取别名失败", "code=" + code);
            }
        }

        @Override
        public void onSetTags(int code, List<com.coloros.mcssdk.mode.SubscribeResult> list) {
            if (code == 0) {
                // 设置标签成功

                Log.e("设置标签成功", "code=" + code + ",msg=" + Arrays.toString(list.toArray()));
            } else {
                Log.e("设置标签失败", "code=" + code);
            }
        }

        @Override
        public void onRegister(int code, String registerId) {

            // Code 0 means success. Any other code logs, calls getRegister() on the same client and leaves
            // registrationId as it was.
            if (code == 0) {
                Log.e("---oppo token 注册成功---", "registerId:" + registerId);
                String psid = "";
                // Uses the appContext saved by register. This callback is only passed to the
                // register call, so register has already set appContext when it runs.
                if (CommonUtils.loadLoginInfo(appContext))
                    psid = psid + AppState.loginInfo.getData().getId();
                else
                    psid = "0";
                // registrationId is overwritten before reporting, so it reflects this token even
                // if the report fails.
                registrationId = registerId;
                UrlBuilder.editPhoneModel(psid, registerId, Build.MANUFACTURER);  //编辑手机推送（上报给服务器
            } else {
                Log.e("---oppo token 注册失败---", "code=" + code + ",msg=" + registerId);//注册失败
                com.coloros.mcssdk.PushManager.getInstance().getRegister();
            }

        }

        @Override
        public void onUnsetTags(int code, List<com.coloros.mcssdk.mode.SubscribeResult> list) {
            if (code == 0) {
                // 取消标签成功
                Log.e("取消标签成功", "code=" + code + ",msg=" + Arrays.toString(list.toArray()));
            } else {
                Log.e("取消标签失败", "code=" + code);
            }
        }

        @Override
        public void onGetTags(int code, List<com.coloros.mcssdk.mode.SubscribeResult> list) {
            if (code == 0) {
                // 表示获取成功
                Log.e("获取标签成功", "code=" + code + ",msg=" + Arrays.toString(list.toArray()));
            } else {
                Log.e("获取标签失败", "code=" + code);
            }
        }

        @Override
        public void onUnRegister(int code) {
            if (code == 0) {
                // 注销成功
                Log.e("---oppo注销成功---", "code=" + code);
            } else {
                // 注销失败
                Log.e("---oppo注销失败---", "code=" + code);
            }
        }

        @Override
        public void onSetAliases(int code, List<com.coloros.mcssdk.mode.SubscribeResult> list) {
            if (code == 0) {
                Log.e("设置别名成功", "code=" + code + ",msg=" + Arrays.toString(list.toArray()));
            } else {
                Log.e("设置别名失败", "code=" + code);
            }
        }
    };

    // 判断当前进程是否为应用主进程
    private static boolean isMainProcess(Context context) {
        // An empty process list gives false.
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .getRunningAppProcesses();
        // The main process is the one whose pid matches this process and whose name is exactly the
        // package name. A process named like com.example:push fails the name check.
        String packageName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : runningAppProcesses) {
            if (info.pid == myPid && packageName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }
}
