package com.ralnozo.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.ralnozo.sdkjar.model.LoginUserStore;
import com.ralnozo.sdkjar.model.UserInfo;
import com.ralnozo.sdkjar.push.PushService;

/**
 * The signed-in IM account. The user is kept in the "loginUser" preferences (LoginUserStore),
 * where a login saves it; loadAccount reads it back after a restart.
 */
public class AccountManager {

    private static final AccountManager instance = new AccountManager();
    private static UserInfo currentUser = new UserInfo();

    public static AccountManager getInstance() {
        return instance;
    }

    public String getUserId() {
        return currentUser.getUserId();
    }

    public String getAccount() {
        return currentUser.getAccount();
    }

    public static UserInfo getCurrentUser() {
        return currentUser;
    }

    public static void setCurrentUser(UserInfo userInfo) {
        currentUser = userInfo;
    }

    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(currentUser.getUserId());
    }

    public static void loadAccount(Context context) {
        currentUser = LoginUserStore.loadUser(context);
    }

    public static void saveAccount(Context context) {
        LoginUserStore.saveUser(context, currentUser);
    }

    /**
     * Forgets the saved user and closes the IM connection.
     */
    public static void logout(Context context) {
        try {
            context.getSharedPreferences("loginUser", Context.MODE_PRIVATE).edit().clear().commit();
            // LoginUserStore hands every caller one shared copy; it must not keep the old id.
            LoginUserStore.loadUser(context).setUserId("");
            currentUser = new UserInfo();
            PushService.stop(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
