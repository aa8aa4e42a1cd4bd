package com.ralnozo.sdk;

import android.content.Context;

import com.ralnozo.sdkjar.SdkManager;

/**
 * Starts the IM socket session of the saved login (on app start, boot and vendor push wake-ups)
 * and names the account that the next SdkManager.login signs in.
 */
public class PushSessionManager {

    private static PushSessionManager instance;
    private Context context;

    public static PushSessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new PushSessionManager();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    /**
     * Starts PushService from the socket config of the last login; does nothing before a first
     * login.
     */
    public void start() {
        SdkManager.restoreSession(context);
    }

    public void bindAccount(String account) {
        SdkManager.appContext = context;
        SdkManager.userAccount = account;
    }
}
