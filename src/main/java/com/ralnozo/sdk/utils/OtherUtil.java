/*
 * Sends the IM API's account and message requests: loading a user, recalling and collecting
 * messages, and profile and privacy settings. It also handles device-token reporting, logout and
 * registration. Each request runs its blocking call on a new worker thread through background. A
 * result that must reach a caller is handed to the main thread through post. The static helpers
 * isOk, rows, result and parseUser read the SDK's reply form and are also used by FriendUtil and
 * GroupUtil. loadUser clears ContactRepository.syncing when it ends, and uploadHeadPhoto updates
 * and saves the signed-in account.
 */
package com.ralnozo.sdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ralnozo.sdk.AccountManager;
import com.ralnozo.sdk.cache.ContactRepository;
import com.ralnozo.sdk.cache.RecentRecordRepository;
import com.ralnozo.sdk.model.GroupChatInfo;
import com.ralnozo.sdk.view.BaseActivity;
import com.ralnozo.sdkjar.chat.HashUtil;
import com.ralnozo.sdkjar.chat.ImUrls;
import com.ralnozo.sdkjar.database.MessageDatabase;
import com.ralnozo.sdkjar.http.ImApi;
import com.ralnozo.sdkjar.http.UrlHelper;
import com.ralnozo.sdkjar.model.AppConfig;
import com.ralnozo.sdkjar.model.ContentItem;
import com.ralnozo.sdkjar.model.ItemList;
import com.ralnozo.sdkjar.model.UserInfo;
import com.ralnozo.sjtvim.business.NameValuePair;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The account and message requests of the IM API (ImUrls), each run on its own thread with the
 * callback on the main thread. Replies have the SDK's form {"code":{"result_code":"0000",
 * "code_describe":...},"result":...}; lists come in "options" (or as the result array), and a user
 * carries the keys of the login reply (ID, NickName, HeadImg, Remark, Signature, Gender, Account).
 */
public class OtherUtil {

    public interface ResultCallback {
        void onResult(UserInfo userInfo);
    }

    public interface CompletionCallback {
        void onComplete();
    }

    public interface Callback {
        void onSuccess();
    }

    public interface SwitchCallback {
        void onSuccess();

        void onFailure();
    }

    public interface StatusCallback {
        void onStatus(String status);
    }

    public interface HideStateCallback {
        void onResult(boolean enabled);
    }

    public interface RegisterListener {
        void onRegistered();
    }

    private static OtherUtil instance;
    /**
     * The one main-looper handler behind post; every callback here that is handed to post runs on
     * the main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;

    public static OtherUtil getInstance(Context context) {
        if (instance == null) {
            instance = new OtherUtil();
        }
        // Every call stores the application context of its argument, so the static instance does
        // not hold a passed Activity; later requests use the latest one.
        instance.context = context.getApplicationContext();
        return instance;
    }

    /** True for a reply whose code.result_code is "0000". */
    public static boolean isOk(String reply) {
        try {
            // An empty reply, a reply that is not JSON, a missing "code" object or a missing
            // result_code all end in false. For example {"code":{"result_code":"0000"}} gives true
            // and "0001" gives false.
            return !TextUtils.isEmpty(reply)
                    && "0000".equals(new JSONObject(reply).getJSONObject("code").getString("result_code"));
        } catch (Exception e) {
            return false;
        }
    }

    /** The list of a reply: "options", or "result" when that is an array; null when neither. */
    public static JSONArray rows(String reply) {
        try {
            if (TextUtils.isEmpty(reply)) {
                return null;
            }
            JSONObject object = new JSONObject(reply);
            // The result code is not looked at, so a failed reply that still carries a list
            // returns it. When "options" is absent and "result" is an object or missing, the
            // answer is null.
            JSONArray rows = object.optJSONArray("options");
            return rows != null ? rows : object.optJSONArray("result");
        } catch (Exception e) {
            return null;
        }
    }

    /** The "result" of a reply as text, or "" when the reply failed. */
    private static String result(String reply) {
        try {
            // Only a reply that passes isOk gives its result, so callers cannot tell a failed
            // request from an empty result.
            return isOk(reply) ? new JSONObject(reply).optString("result") : "";
        } catch (Exception e) {
            return "";
        }
    }

    public static UserInfo parseUser(JSONObject json) {
        UserInfo user = new UserInfo();
        user.setUserId(json.optString("ID"));
        user.setNickName(json.optString("NickName"));
        user.setHeadImgUrl(json.optString("HeadImg"));
        user.setRemark(json.optString("Remark"));
        user.setSignature(json.optString("Signature"));
        // A missing Gender becomes -1, keeping it apart from any value the server sends; the other
        // fields become "" when missing.
        user.setGender(json.optInt("Gender", -1));
        user.setAccount(json.optString("Account"));
        return user;
    }

    private static void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * A new thread per request: nothing queues or limits them, so concurrent requests may finish
     * in any order.
     */
    private static void background(Runnable runnable) {
        new Thread(runnable).start();
    }

    /**
     * Fetches a user (Admin/GetInfo). result gets the user, or null when the request failed; then
     * the contact sync flag is cleared and completion, when given, follows.
     */
    public void loadUser(final String userId, final ResultCallback result, final CompletionCallback completion) {
        background(new Runnable() {
            @Override
            public void run() {
                UserInfo user = null;
                try {
                    String reply = ImUrls.getInstance(context).getAdminInfoUrl(userId);
                    if (isOk(reply)) {
                        JSONObject object = new JSONObject(reply);
                        // The user is taken from a "result" object. When result is not an object,
                        // the first row of the list is used instead, e.g. {"result":[{"ID":"5"}]}
                        // gives the user with ID "5".
                        JSONObject json = object.optJSONObject("result");
                        JSONArray list = rows(reply);
                        if (json == null && list != null && list.length() > 0) {
                            json = list.getJSONObject(0);
                        }
                        if (json != null) {
                            user = parseUser(json);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final UserInfo loaded = user;
                post(new Runnable() {
                    @Override
                    public void run() {
                        // result is always called, with null when the request or parsing failed.
                        // The sync flag is cleared only after it, and then completion, which may
                        // be null.
                        result.onResult(loaded);
                        ContactRepository.syncing = false;
                        if (completion != null) {
                            completion.onComplete();
                        }
                    }
                });
            }
        });
    }

    /**
     * Takes back a sent message on the server (group or one-to-one); callback runs when it did.
     */
    public void recallMessage(final String token, final boolean isGroup, String peerId, GroupChatInfo group,
                              final Callback callback) {
        background(new Runnable() {
            @Override
            public void run() {
                ImUrls urls = ImUrls.getInstance(context);
                // The recall path is chosen by isGroup; it is then sent through
                // UrlHelper.fetchSigned below.
                String path = isGroup ? urls.cancelGroupMessageUrl(token) : urls.cancelP2PMessageUrl(token);
                // On failure nothing is called, so a caller waiting for the callback hears
                // nothing.
                if (isOk(UrlHelper.fetchSigned(path))) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess();
                        }
                    });
                }
            }
        });
    }

    /**
     * Adds a message to the user's favourites (InsertToCollection), named by its server token.
     */
    public void collectMessage(final ContentItem item, final boolean isGroup, final String peerId) {
        background(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new NameValuePair("userid", AccountManager.getInstance().getUserId()));
                params.add(new NameValuePair("friendid", peerId));
                params.add(new NameValuePair("isgroup", isGroup + ""));
                // The message's remark is what goes as the server token of the item collected.
                params.add(new NameValuePair("token", item.getRemark()));
                String reply = ImUrls.getInstance(context).insertCollectionUrl(params);
                final boolean ok = isOk(reply);
                // Called from the worker thread and not through post; the toast shows one of two
                // fixed texts, chosen by the reply's code.
                BaseActivity.showToastOnActivity(context, ok ? "收藏成功" : "收藏失败");
            }
        });
    }

    /**
     * Deletes every stored message of the user and empties the recent conversations.
     */
    public void deleteChatRecords() {
        // Runs synchronously on the caller's thread, unlike the requests here. The recent
        // conversations are then saved as an empty list.
        new MessageDatabase(context).deleteBeforeServerData("");
        RecentRecordRepository.saveAll(new ArrayList<ItemList>());
    }

    /**
     * Tells the server that the account went offline.
     */
    public void logout(String account) {
        background(new Runnable() {
            @Override
            public void run() {
                // The server is told state "0"; the reply is not checked.
                ImUrls.getInstance(context).setUserOnlineStateUrl("0");
            }
        });
    }

    /**
     * Reports the device's push token and maker (DoEditPhoneModel).
     */
    public void updateDeviceToken(final String token, final String phoneType) {
        background(new Runnable() {
            @Override
            public void run() {
                ImUrls.getInstance(context).editPhoneModel(token, phoneType);
            }
        });
    }

    /**
     * Changes profile fields; fields is "&name=value" text, e.g. "&nickname=Li".
     */
    public void updateUserInfo(final String fields, final Callback callback) {
        background(new Runnable() {
            @Override
            public void run() {
                // fields is passed as given, without encoding. The callback runs only on success,
                // and a failure calls nothing.
                if (isOk(ImUrls.getInstance(context).editUserUrl(fields))) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess();
                        }
                    });
                }
            }
        });
    }

    /**
     * Uploads a new profile picture and sets it as the user's; the signed-in user keeps its url.
     */
    public void uploadHeadPhoto(final String path) {
        background(new Runnable() {
            @Override
            public void run() {
                ImUrls urls = ImUrls.getInstance(context);
                // Two requests in order: the upload gives the new image's url in its result, and
                // only a non-empty url is then set as the user's picture.
                String url = result(urls.headImgUrl(path));
                if (!TextUtils.isEmpty(url) && isOk(urls.editUserHeadImgUrl(url))) {
                    // The account is changed and saved only when both requests succeeded. It keeps
                    // the server url and the local file path as its thumbnail.
                    AccountManager.getCurrentUser().setHeadImgUrl(url);
                    AccountManager.getCurrentUser().setHeadImgThumb(path);
                    AccountManager.saveAccount(context);
                }
            }
        });
    }

    /**
     * Whether the user's profile is shown to others (IsShowUserInfo).
     */
    public void getHideState(final HideStateCallback callback) {
        background(new Runnable() {
            @Override
            public void run() {
                String state = result(ImUrls.getInstance(context).isShowUserInfoUrl());
                // A failed request gives "" and so false, which reads the same as a profile set to
                // hidden.
                final boolean shown = "true".equalsIgnoreCase(state) || "1".equals(state);
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(shown);
                    }
                });
            }
        });
    }

    /**
     * Sets whether the profile is shown (SetShowInfo); callback gets whether the server took it.
     */
    public void setHideState(final boolean shown, final HideStateCallback callback) {
        background(new Runnable() {
            @Override
            public void run() {
                // The callback gets whether the server accepted the change, not the new setting;
                // shown is sent as "1" or "0".
                final boolean ok = isOk(ImUrls.getInstance(context).setShowInfoUrl(shown ? "1" : "0"));
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(ok);
                    }
                });
            }
        });
    }

    /**
     * Whether adding the user as a contact needs approval (GetUserIsPass): "1" or "0".
     */
    public void getVerificationState(final StatusCallback callback) {
        background(new Runnable() {
            @Override
            public void run() {
                // A failed request passes "" to the callback, in place of "1" or "0".
                final String status = result(ImUrls.getInstance(context).getUserIsPassUrl());
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onStatus(status);
                    }
                });
            }
        });
    }

    /**
     * Sets whether adding the user needs approval (SetUserIsPass, the setter beside GetUserIsPass).
     */
    public void setVerificationState(final boolean enabled, final SwitchCallback callback) {
        background(new Runnable() {
            @Override
            public void run() {
                // The path is built by hand with a millisecond timestamp and sign = hash(appId +
                // timestamp), without the app token used in register. For example, appId "app" at
                // 1000 gives hash("app1000").
                long timestamp = System.currentTimeMillis();
                String appId = AppConfig.getAppId(context);
                String path = "/im-sdk/admin/SetUserIsPass?userid=" + AccountManager.getInstance().getUserId()
                        + "&state=" + (enabled ? "1" : "0") + "&appid=" + appId + "&timestamp=" + timestamp
                        + "&sign=" + HashUtil.hash(appId + timestamp);
                final boolean ok = isOk(UrlHelper.fetchSigned(path));
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            callback.onSuccess();
                        } else {
                            callback.onFailure();
                        }
                    }
                });
            }
        });
    }

    /**
     * Registers an account (UserRegistrationAccount), signed like the login: sign =
     * hash(appid + apptoken + timestamp). A refusal shows the server's reason.
     */
    public void register(final String phone, final String password, final String company, final String appId,
                         final String appToken, final RegisterListener listener) {
        background(new Runnable() {
            @Override
            public void run() {
                long timestamp = System.currentTimeMillis();
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new NameValuePair("account", phone));
                params.add(new NameValuePair("password", password));
                params.add(new NameValuePair("company", company));
                params.add(new NameValuePair("appid", appId));
                params.add(new NameValuePair("apptoken", appToken));
                params.add(new NameValuePair("timestamp", timestamp + ""));
                // The same timestamp value goes into the timestamp field and into the hash, which
                // keeps the two matching. For example, appid "a", apptoken "b" at 1000 give
                // hash("ab1000").
                params.add(new NameValuePair("sign", HashUtil.hash(appId + appToken + timestamp)));
                String reply = ImApi.postForm(ImUrls.getRegisterUrl(), params);
                if (isOk(reply)) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onRegistered();
                        }
                    });
                } else {
                    // A refusal calls no listener. It shows code.code_describe, or a fixed failure
                    // text when the reply has none or cannot be parsed; the toast is raised from
                    // the worker thread.
                    String reason = "";
                    try {
                        reason = new JSONObject(reply).getJSONObject("code").optString("code_describe");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    BaseActivity.showToastOnActivity(context, TextUtils.isEmpty(reason) ? "注册失败" : reason);
                }
            }
        });
    }
}
