/*
 * Signs the app in to the IM service and then starts push delivery. The context, credentials,
 * account and login callback sit in static fields that every step reads. init checks the manifest
 * meta-data and then starts a chain of asynchronous requests. The chain runs certification with a
 * signed URL, stores the session token in ApiConfig, then makes a login request whose reply fills
 * a UserInfo and a PushConfig. That PushConfig is saved through SocketConfigStore before
 * PushService starts, and restoreSession later reloads it to restart push without any request.
 * setLoginCallback must run before init, or no success or failure reaches the caller.
 */
package com.ralnozo.sdkjar;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ralnozo.sdkjar.chat.HashUtil;
import com.ralnozo.sdkjar.chat.ImUrls;
import com.ralnozo.sdkjar.http.ApiConfig;
import com.ralnozo.sdkjar.http.ResultCallback;
import com.ralnozo.sdkjar.http.UrlFetchTask;
import com.ralnozo.sdkjar.model.AppConfig;
import com.ralnozo.sdkjar.model.LoginUserStore;
import com.ralnozo.sdkjar.model.SocketConfigStore;
import com.ralnozo.sdkjar.model.UserInfo;
import com.ralnozo.sdkjar.push.PushService;
import com.ralnozo.sdkjar.push.model.PushConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK管理类
 * 1、初始化数据
 * 2、从本地取初始化数据
 */
public class SdkManager {

    /**
     * Set by init and by restoreSession, and read later for toasts and stores. The asynchronous
     * steps need one of these two to have run first.
     */
    public static Context appContext;
    /**
     * Null means that failures and success are reported to nobody.
     */
    public static LoginCallback loginCallback;
    /**
     * appId, appToken and userAccount are assigned only after init's checks pass. They stay null
     * until a successful init.
     */
    public static String appId;
    public static String appToken;
    public static String userAccount;

    /**
     * A failed check shows a toast and returns without calling loginCallback. Any exception is
     * printed and swallowed with no callback. For example, a manifest with no meta-data leaves
     * appInfo.metaData null, so getString throws.
     */
    public static void init(Context context, String memberCode) {
        try {
            // appContext is replaced before validation, so it changes even when init returns
            // early.
            appContext = context;
            //获取APPID和APPTOKEN
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            String appId = appInfo.metaData.getString("APP_ID");
            String appToken = appInfo.metaData.getString("APP_TOKEN");
            String companyCode = appInfo.metaData.getString("COMPANY_NAME");

            // All four values must be non-empty. memberCode comes from the caller, and the other
            // three come from the APP_ID, APP_TOKEN and COMPANY_NAME meta-data keys.
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appToken)
                    || TextUtils.isEmpty(memberCode) || TextUtils.isEmpty(companyCode)) {
                Toast.makeText(appContext, "传值异常", Toast.LENGTH_SHORT).show();
                return;
            }
            //初始化数据
            SdkManager.appId = appId;
            SdkManager.appToken = appToken;
            SdkManager.userAccount = memberCode;
            // Starts the asynchronous chain, so init returns before any reply arrives.
            requestAuth(companyCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses the config that saveSdkConfig stored. If no client id was saved, push does not start
     * and ApiConfig.sessionToken keeps its current value.
     */
    public static void restoreSession(Context context) {
        appContext = context;
        PushConfig pushConfig = SocketConfigStore.loadSocketConfig(context);
        String clientId = pushConfig.getId();
        if (!TextUtils.isEmpty(clientId)) {
            // The session token is restored into ApiConfig before PushService.start, the same
            // order the login path follows.
            ApiConfig.sessionToken = pushConfig.getSessionToken();
            PushService.start(context, pushConfig);
        }
    }

    /**
     * Called only from parseAuthResponse, after the session token is stored. It builds the login
     * URL from the static credentials and account.
     */
    private static void requestInitData() {
        final String url = ImUrls.buildLoginUrl(appId, appToken, userAccount);
        UrlFetchTask task = new UrlFetchTask(new ResultCallback() {
            @Override
            public void setRequestResult(String result) {
                //解析数据
                parseInitResponse(result);
            }
        });
        task.execute(url);
    }

    /**
     * Success requires code.result_code to equal "0000". For example,
     * {"code":{"result_code":"0000"},"result":{...}} goes on to saveLoginUser and then
     * saveSdkConfig. Any other code clears the saved app id and toasts code_describe without
     * calling onLoginFailed.
     */
    private static void parseInitResponse(String result) {
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject object = new JSONObject(result);
                JSONObject resultObj = object.getJSONObject("code");
                String resultCode = resultObj.getString("result_code");
                if (TextUtils.equals(resultCode, "0000")) {
                    JSONObject jsonObj = object.getJSONObject("result");
                    Log.e("----parseJsonForData---", resultCode);
                    //保存初始化数据
                    if (saveLoginUser(jsonObj)) {
                        saveSdkConfig(jsonObj);
                    }
                    // The app id is saved even when saveLoginUser returned false.
                    AppConfig.saveAppId(appContext, appId);
                } else {
                    AppConfig.saveAppId(appContext, "");
                    String describe = resultObj.getString("code_describe");
                    Toast.makeText(SdkManager.appContext, describe, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (loginCallback != null) {
                    loginCallback.onLoginFailed("SDK初始化失败");
                }
            }
        } else {
            Log.e("---parseJsonForData---", "SDK初始化失败");
            if (loginCallback != null) {
                loginCallback.onLoginFailed("SDK初始化失败");
            }
        }
    }

    /**
     * Every key read with get is required, and only roomUrl is optional. A missing key or wrong
     * type throws, so onLoginFailed fires, false is returned and nothing is stored. The one Token
     * value fills both accessToken and sessionToken.
     */
    private static boolean saveLoginUser(JSONObject jsonObj) {
        UserInfo userInfo = new UserInfo();
        try {
            Log.e("---initLoginUser---", jsonObj.optString("ID"));
            userInfo.setGender(jsonObj.getInt("Gender"));
            userInfo.setHeadImgUrl(jsonObj.getString("HeadImg"));
            userInfo.setUserId(jsonObj.getString("ID"));
            userInfo.setNickName(jsonObj.getString("NickName"));
            userInfo.setRemark(jsonObj.getString("Remark"));
            userInfo.setSignature(jsonObj.getString("Signature"));
            userInfo.setAccount(jsonObj.getString("Account"));
            userInfo.setAccessToken(jsonObj.getString("Token"));
            userInfo.setSessionToken(jsonObj.getString("Token"));
            userInfo.setIdentityAdmin(jsonObj.getBoolean("IdentityAdmin"));
            userInfo.setAppItemId(jsonObj.getString("App_item_ID"));
            userInfo.setAppVideoCount(jsonObj.getInt("AppVideoCount"));
            if (jsonObj.has("roomUrl")) {
                String roomUrl = jsonObj.getString("roomUrl");
                userInfo.setRoomUrl(roomUrl);
            }
            //登录成功
            if (loginCallback != null) {
                loginCallback.onLoginSuccess(userInfo);
            }
            //保存对象
            LoginUserStore.saveUser(appContext, userInfo);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            if (loginCallback != null) {
                loginCallback.onLoginFailed("SDK初始化失败");
            }
            return false;
        }
    }

    /**
     * Reads the same result object that saveLoginUser used. The session token comes from
     * ApiConfig, where parseAuthResponse set it. A missing key is printed and skips both saving
     * and starting, and no callback follows because onLoginSuccess has already fired.
     */
    private static void saveSdkConfig(JSONObject jsonObj) {
        PushConfig pushConfig = new PushConfig();
        try {
            pushConfig.setPort(jsonObj.getInt("SDKApiPort"));
            pushConfig.setHost(jsonObj.getString("SDKApiSocket"));
            pushConfig.setCompanyId(jsonObj.getString("App_item_ID"));
            pushConfig.setId(jsonObj.getString("ID"));
            pushConfig.setToken(jsonObj.getString("Token"));
            pushConfig.setUrl(jsonObj.getString("SDKApiUrl"));
            pushConfig.setSessionToken(ApiConfig.sessionToken);
            pushConfig.setNeedParse(false);

            //保存SDK数据
            SocketConfigStore.saveSocketConfig(appContext, pushConfig);
            //启动SDK
            PushService.start(appContext, pushConfig);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * One timestamp goes into both the sign and the query, so both come from a single
     * currentTimeMillis read. The sign is HashUtil.hash over companyCode, appId, appToken and that
     * timestamp, joined in that order.
     */
    private static void requestAuth(String companyCode) {
        try {
            long timeStamp = System.currentTimeMillis();
            String sign = HashUtil.hash(companyCode + appId + appToken + timeStamp);
            String url = "https://im-api.example/im-sdk/auth/certification?username=" + companyCode
                    + "&appid=" + appId + "&apptoken=" + appToken + "&sign=" + sign + "&timestamp=" + timeStamp;
            // The log line leaves out apptoken and sign.
            Log.e("---requestAuth---", "username=" + companyCode + "&appid=" + appId + "&timestamp=" + timeStamp);
            UrlFetchTask task = new UrlFetchTask(new ResultCallback() {
                @Override
                public void setRequestResult(String result) {
                    parseAuthResponse(result);
                }
            });
            task.execute(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On "0000", the result field is read as a plain string and stored as the session token.
     * requestInitData then starts, and saveSdkConfig later copies that token into PushConfig. Any
     * other code clears the app id and toasts, with no callback.
     */
    private static void parseAuthResponse(String result) {
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject object = new JSONObject(result);
                JSONObject resultObj = object.getJSONObject("code");
                String resultCode = resultObj.getString("result_code");
                if (TextUtils.equals(resultCode, "0000")) {
                    //保存ServiceToken
                    ApiConfig.sessionToken = object.getString("result");
                    requestInitData();
                } else {
                    AppConfig.saveAppId(appContext, "");
                    String describe = resultObj.getString("code_describe");
                    Toast.makeText(SdkManager.appContext, describe, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (loginCallback != null) {
                    loginCallback.onLoginFailed("认证失败");
                }
            }
        } else {
            Log.e("---parseJson---", "认证失败");
            if (loginCallback != null) {
                loginCallback.onLoginFailed("认证失败");
            }
        }
    }

    /**
     * Each call replaces the previous callback, and passing null turns off notification.
     */
    public static void setLoginCallback(LoginCallback callback) {
        loginCallback = callback;
    }

    /**
     * Signs in the account that PushSessionManager.bindAccount named, reporting to callback.
     */
    public static void login(LoginCallback callback) {
        // Reuses appContext and userAccount from an earlier init or restoreSession. If init never
        // passed its checks, userAccount is null and only the toast appears. If appContext is
        // null, the exception is printed and nothing else happens.
        setLoginCallback(callback);
        init(appContext, userAccount);
    }
}
