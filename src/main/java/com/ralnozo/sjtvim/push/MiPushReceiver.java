/*
 * Receives Xiaomi push SDK callbacks. Arriving notifications and pass-through messages call
 * AccountManager.logout when no login can be loaded. Otherwise they start PushSessionManager and
 * pass the content to PushUtil.onPushMessage. A click checks PushUtil.running and either handles
 * the content at once or stores it and opens StartAppActivity. A successful "register" result
 * stores the id in mRegId and PushRegistrar.registrationId and reports it through
 * UrlBuilder.editPhoneModel.
 */
package com.ralnozo.sjtvim.push;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.ralnozo.sdk.AccountManager;
import com.ralnozo.sdk.PushSessionManager;
import com.ralnozo.sdk.utils.PushUtil;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.business.UrlBuilder;
import com.ralnozo.sjtvim.sjtv.startapp.StartAppActivity;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.List;

/**
 * 接收Push消息
 */
public class MiPushReceiver extends PushMessageReceiver {
	
	/**
	 * Holds the first argument of the last "register" command whose result code was 0. It is also copied
	 * into PushRegistrar.registrationId.
	 */
	private String mRegId;

    /**
     * 消息到达
     * @param context
     * @param message
     */
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        Log.e("NotifiMessageArrived","小米推送通知到达"+message.toString());
        try {
            // The content is read before the login check, but only the logged-in branch uses it.
            String content = message.getContent();

            // When login info cannot be loaded, the account is logged out and the message is
            // dropped.
            if(!CommonUtils.loadLoginInfo(context)){
                AccountManager.logout(context);
            }else{

                PushSessionManager.getInstance(context).start();

                PushUtil pushUtil = PushUtil.getInstance(context);
                pushUtil.onPushMessage(content);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 点击通知
     * @param context
     * @param message
     */
	@Override
	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        try {
            Log.e("-----notifiClicked-----","通知点击message"+message);
            String content = message.getContent();
            Log.e("-----notifiClicked-----","通知点击content"+content);
            Log.e("---isRunning----",PushUtil.running+"");
            // If the home screen runs, the content is handled directly. Otherwise it is stored and
            // StartAppActivity is started from the receiver's context, which needs a new task.
            if(PushUtil.running){
                PushMessageHandler.handlePush(context, content);
            }else {
                PushTokenStore.setPushContent(content);
                PushTokenStore.saveHuaweiPushContent(context, content);
                Intent intent = new Intent(context, StartAppActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

	}

    /**
     * 穿透消息
     * @param context
     * @param message
     */
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        try {
            String content = message.getContent();

            Log.e("ReceiveThroughMessage", "小米收到一条Push消息： " + content);

            if(!CommonUtils.loadLoginInfo(context)){
                AccountManager.logout(context);
            }else{
                // This path differs from the arrived-notification path only by this company-data
                // call, made before the session starts.
                BaseActivity.getLoginCompanyData(context);
                PushSessionManager.getInstance(context).start();

                PushUtil pushUtil = PushUtil.getInstance(context);
                pushUtil.onPushMessage(content);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage cmdMessage) {
        try {
            String command = cmdMessage.getCommand();
            List<String> arguments = cmdMessage.getCommandArguments();
            // cmdArg1 is null when the argument list is null or empty. For a register command the
            // first element is used as the id, so ["abc"] gives "abc".
            String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
            // Calling equals on the literal keeps a null command from throwing. Every command
            // other than "register" is ignored.
            if ("register".equals(command)) {
                // The id is taken only when getResultCode() returns 0L. Any other value leaves mRegId
                // unchanged.
                if (cmdMessage.getResultCode() == 0L) {
                    String puid = "0";
                    // Without a loaded login the id is reported with user id "0".
                    if ( CommonUtils.loadLoginInfo(context)) {//已登录
                        puid= AppState.loginInfo.getData().getId()+"";
                    }
                    // A successful result that has no arguments stores null here and in
                    // PushRegistrar.
                    mRegId = cmdArg1;
                    PushRegistrar.registrationId = mRegId;
                    UrlBuilder.editPhoneModel(puid, mRegId, Build.MANUFACTURER);
                    Log.e("-----mi-----token------","小米推送注册成功："+mRegId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
