/*
 * Receives callbacks from the Meizu push SDK. Most callbacks only write a log line, and those that
 * call super keep the base receiver's handling. A successful registration arrives in
 * onRegisterStatus, which stores the push id in PushRegistrar.registrationId and reports it to the
 * server through UrlBuilder.editPhoneModel, along with the user id and device maker. A
 * notification click checks the shared PushUtil.running flag: it either hands the custom content
 * to PushMessageHandler at once or keeps it in PushTokenStore.
 */
package com.ralnozo.sjtvim.push;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;
import com.ralnozo.sdk.utils.PushUtil;
import com.ralnozo.sjtvim.business.UrlBuilder;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;

public class MeiZuPushReceiver extends MzPushMessageReceiver {
    @Override //透传消息做处理回调
    public void onMessage(Context context, String message) {
        // Pass-through messages are only logged. Super is not called, so the base implementation
        // of this overload never runs.
        Log.e("------onMessage------","收到一条Push消息： " + message);
    }

    @Override //通知栏处理回调
    public void onMessage(Context context, Intent intent) {
        Log.e("------onMessage------","收到一条Push消息： " + intent);
        // Unlike the String overload, this one delegates to super after logging, so the base class
        // still handles the intent.
        super.onMessage(context, intent);
    }

    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {
        Log.e("----onPushStatus-----","魅族【onPushStatus】"+pushSwitchStatus.toString());
    }

    @Override
    public void onRegister(Context context, String pushId) {
        // This callback only logs. The id the app keeps is taken from RegisterStatus in
        // onRegisterStatus instead.
        Log.e("----onRegister-----","魅族推送注册成功："+pushId);

    }

    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
        try {

                // The code is compared as the string "200". Any other value leaves PushRegistrar
                // unchanged, and a null code throws into the catch below.
                if(registerStatus.code.equals("200")){
                    // Without a loaded login the id is reported with user id "0". A loaded login
                    // replaces it with the user's id, so id 42 is sent as "42".
                    String puid = "0";
                    if (CommonUtils.loadLoginInfo(context)) {
                        puid = AppState.loginInfo.getData().getId() + "";
                    }
                    String token = registerStatus.getPushId();
                    // The id is stored before the server report, so it stays set even if
                    // editPhoneModel throws.
                    PushRegistrar.registrationId = token;
                    UrlBuilder.editPhoneModel(puid, token, Build.MANUFACTURER);
                    Log.e("---onRegisterStatus----","魅族推送注册成功："+token);
                }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Alias, tag and unregister results get no handling here. All four callbacks below have empty
     * bodies.
     */
    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {
    }

    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {
    }

    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {
    }
    @Override
    public void onUnRegister(Context context, boolean success) {
    }
    @Override
    public void onNotificationArrived(Context context, MzPushMessage message) {
        try {
            // The try/catch keeps any exception from reading or logging the custom content inside
            // this callback.
            Log.e("----notifi arrived----",message.getSelfDefineContentString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //通知栏点击回调
    @Override
    public void onNotificationClicked(Context context, MzPushMessage mzPushMessage) {
        try {
            String content = mzPushMessage.getSelfDefineContentString();
            Log.e("----notifi clicked----",content);
            Log.e("---isRunning----",PushUtil.running+"");
            // When PushUtil.running is true the content is handled at once. Otherwise it is only
            // stored in PushTokenStore, both in memory and through the context.
            if(PushUtil.running){
                PushMessageHandler.handlePush(context, content);
            }else {
                // Unlike the Mi click handler, no activity is started after the content is stored.
                PushTokenStore.setPushContent(content);
                PushTokenStore.saveHuaweiPushContent(context, content);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onNotifyMessageArrived(Context context, String message)
    {
        Log.e("-----meizu------", "onNotifyMessageArrived");
        super.onNotifyMessageArrived(context, message);
    }
    /**
     * 透传
     * @param context
     * @param message
     * @param platformExtra
     */
    @Override
    public void onMessage(Context context, String message, String platformExtra) {
        Log.e("-----meizu------", "onMessage");
        super.onMessage(context, message, platformExtra);
    }

    /**
     * onReceive and onHandleIntent only add a log line before calling super. Removing those calls
     * would skip the base class's processing of the intent.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("-----meizu------", "onReceive");
        super.onReceive(context, intent);
    }

    @Override
    public void onHandleIntent(Context context, Intent intent) {
        Log.e("-----meizu------", "onHandleIntent");
        super.onHandleIntent(context, intent);
    }
    @Override
    public void onUpdateNotificationBuilder(PushNotificationBuilder builder) {
        Log.e("-----meizu------", "onUpdateNotificationBuilder");
        super.onUpdateNotificationBuilder(builder);
    }
}
