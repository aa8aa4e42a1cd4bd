/*
 * Handles vivo push callbacks. A clicked notification's skip content goes straight to
 * PushMessageHandler.handlePush. A new registration id is stored in PushRegistrar.registrationId
 * and reported through UrlBuilder.editPhoneModel, along with the user id and device maker.
 */
package com.ralnozo.sjtvim.push;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.ralnozo.sdk.utils.PushUtil;
import com.ralnozo.sjtvim.business.UrlBuilder;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class VivoPushReceiver extends OpenClientPushMessageReceiver {
    public static final String TAG = "VivoPushReceiver";

    @Override//通知栏点击
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg)
    {
       String customContent = msg.getSkipContent();//获取跳转内容
        Log.e("-----vivo clicked----", "通知点击 msgId " + msg.getMsgId() + " ;content=" + customContent);

        try {

            Log.e("---isRunning----",PushUtil.running+"");
            // Unlike the Meizu and Mi receivers, clicks always go to handlePush. PushUtil.running
            // is only logged here.
            PushMessageHandler.handlePush(context, customContent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override//token返回接口
    public void onReceiveRegId(Context context, String regId)
    {

        Log.e("----vivo token----", regId);
        // Without a loaded login the id is reported with user id "0".
        String puid = "0";
        if (CommonUtils.loadLoginInfo(context)) {//已登录
            puid= AppState.loginInfo.getData().getId()+"";
        }
        // The id is stored before the server report, in the same order as the Meizu and Mi
        // receivers.
        PushRegistrar.registrationId = regId;
        UrlBuilder.editPhoneModel(puid, regId, Build.MANUFACTURER);

    }
}
