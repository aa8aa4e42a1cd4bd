/*
 * Collects the SDK's account, profile, collection and push requests. Most instance methods sign
 * the app id plus the current millisecond time with HashUtil.hash, append userid, appid, timestamp
 * and sign, and hand the relative path to UrlHelper.fetchSigned. A few instead return the path
 * unsent, post a form through ImApi, or upload a file. Like the group class, it keeps a static
 * Context and MessageDatabase that getInstance overwrites on each call, so getInstance must run
 * before instance methods; the static buildLoginUrl, getRegisterUrl and fetchServerDateTime need
 * no context. checkPushVersion works asynchronously: a ParamsRequestTask result triggers a
 * background thread that builds a ContentItem and reports to a RequestCallback.
 */
package com.ralnozo.sdkjar.chat;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.ralnozo.sdkjar.PushFacade;
import com.ralnozo.sdkjar.database.MessageDatabase;
import com.ralnozo.sdkjar.http.ApiConfig;
import com.ralnozo.sdkjar.http.ImApi;
import com.ralnozo.sdkjar.http.ParamsRequestTask;
import com.ralnozo.sdkjar.http.ResultCallback;
import com.ralnozo.sdkjar.http.UrlHelper;
import com.ralnozo.sdkjar.model.AppConfig;
import com.ralnozo.sdkjar.model.ContentItem;
import com.ralnozo.sdkjar.model.LoginUserStore;
import com.ralnozo.sdkjar.push.PushService;
import com.ralnozo.sdkjar.push.model.PushResult;
import com.ralnozo.sjtvim.business.NameValuePair;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ImUrls {

    /**
     * Static and replaced by each getInstance call; instance methods read the app id and the
     * logged-in user through it.
     */
    private static Context context;
    private static MessageDatabase cache;
    private static ImUrls instance;
    /**
     * Set while a background push for a code other than 0310 or 0350 is running, so
     * checkPushVersion drops further such requests until that thread clears it.
     */
    private boolean pushing;

    /**
     * Returns the one shared instance but replaces the static context and database each time, so
     * the latest caller's Context is used from then on.
     */
    public static final ImUrls getInstance(Context c) {
        context = c;
        cache = new MessageDatabase(context);
        if (instance == null) {
            instance = new ImUrls();
        }
        return instance;
    }


    /**
     * 构建登录地址
     */

    public static String buildLoginUrl(String appId, String appToken, String login) {
        // Signs appId, appToken and the timestamp together, unlike the instance methods, which
        // sign only the app id and timestamp; A1, T9 and 1000 give the string A1T91000.
        long timestamp = System.currentTimeMillis();
        String signStr = appId + appToken + timestamp;
        String sign = HashUtil.hash(signStr);
        // A random UUID with its hyphens removed gives a 32-character hex phonetoken, and each
        // call generates a new one.
        String phonetoken = UUID.randomUUID().toString().replace("-", "");
        String phoneType = Build.MANUFACTURER;
        // Produces an absolute address prefixed with ApiConfig.URL_BASE and returns it without
        // sending anything.
        String url = ApiConfig.URL_BASE + "/im-sdk/home/dologin?login=" + login + "&appid=" + appId
                + "&apptoken=" + appToken + "&sign=" + sign + "&timestamp=" + timestamp
                + "&phonetoken=" + phonetoken + "&phoneType=" + phoneType;
        return url;
    }


    /**
     * 注册接口
     */
    public static String getRegisterUrl() {
        // Returns a fixed absolute address rather than a relative path, so neither
        // ApiConfig.URL_BASE nor UrlHelper is involved.
        String url = "https://api.example/im-sdk/webapi/UserRegistrationAccount";
        return url;
    }

    /**
     * 获取服务器时间
     */
    public static String fetchServerDateTime() {
        // Static and unsigned, so it can be called before getInstance has set a context.
        String url = "/im-sdk/home/GetServerDateTime";
        return UrlHelper.fetchSigned(url);
    }

    /**
     * 更新手机型号
     *
     * @param loginActId token
     * @param phoneType  手机型号
     */
    public void editPhoneModel(String loginActId, String phoneType) {
        long timestamp = System.currentTimeMillis();
        String signStr = AppConfig.getAppId(context) + timestamp;
        String sign = HashUtil.hash(signStr);
        String url = "/im-sdk/home/DoEditPhoneModel?userid=" + LoginUserStore.loadUser(context).getUserId() + "&token=" + loginActId +
                "&phoneType=" + phoneType + "&appid=" + AppConfig.getAppId(context) + "&timestamp=" + timestamp + "&sign=" + sign;
        // The response is discarded.
        UrlHelper.fetchSigned(url);
    }

    /**
     * 验证用户密码
     */
    public String verifyUserPwdUrl(String password) {
        // The password goes through Uri.encode, so characters such as & or = stay inside the pwd
        // value; no appid, timestamp or sign is added.
        String url = "/im-sdk/admin/VerificationUserPwd?pwd=" + Uri.encode(password) + "&userid=" + LoginUserStore.loadUser(context).getUserId();
        return UrlHelper.fetchSigned(url);
    }

    /**
     * 是否显示用户信息
     */
    public String isShowUserInfoUrl() {
        long timestamp = System.currentTimeMillis();
        String signStr = AppConfig.getAppId(context) + timestamp;
        String sign = HashUtil.hash(signStr);
        String url = "/im-sdk/admin/IsShowUserInfo?userid=" + LoginUserStore.loadUser(context).getUserId() + "&appid="
                + AppConfig.getAppId(context) + "&timestamp=" + timestamp + "&sign=" + sign;
        return UrlHelper.fetchSigned(url);
    }

    /**
     * 获取版本信息并推送消息
     */
    public void checkPushVersion(final int action, final String code, final String senderId, final String peerId, final String roomName,
                                 final RequestCallback listener) {
        // The address is built from PushService.apiBaseUrl rather than ApiConfig.URL_BASE, and the
        // request parameters come from HashUtil.requestParams().
        String url = PushService.apiBaseUrl + "/im-sdk/home/GetAppItemVersionText";
        Log.e("----jarpushutil----", url);
        ParamsRequestTask task = new ParamsRequestTask(new ResultCallback() {
            @Override
            public void setRequestResult(String json) {
                // The listener hears nothing when json is empty or cannot be parsed; a
                // JSONException is only printed. code must be non-null, since equals is called on
                // it.
                try {
                    if (!TextUtils.isEmpty(json)) {
                        JSONObject obj = new JSONObject(json).getJSONObject("result");
                        boolean flag = obj.getBoolean("flag");
                        String msg = obj.getString("msg");
                        // The server flag can stop only actions 10 and 11: in that case
                        // listener.exit receives the server message and no push is made. For
                        // action 12 with flag true, the else branch runs and the push goes ahead.
                        if (flag && (action == 10 || action == 11)) {
                            listener.exit(msg);
                        } else {
                            // 0310 与 0350 不受并发标志限制
                            if (!code.equals("0310") && !code.equals("0350")) {
                                if (pushing) {
                                    return;
                                }
                                // Set on the callback thread before the worker starts, so a result
                                // for another guarded code that arrives meanwhile returns without
                                // calling the listener.
                                pushing = true;
                            }
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(500L);
                                        // state starts at 103, which codes 0352 and 0353 keep.
                                        // Code 0310 gives 100, 0312 and 0313 give 101, 0350 gives
                                        // 102, and any other code gives 1; every branch leaves
                                        // title and sound empty.
                                        int state = 103;
                                        String sound = "";
                                        String title;
                                        if (code.equals("0310")) {
                                            title = "";
                                            state = 100;
                                            sound = "";
                                        } else if (code.equals("0313")) {
                                            title = "";
                                            sound = "";
                                            state = 101;
                                        } else if (code.equals("0312")) {
                                            title = "";
                                            sound = "";
                                            state = 101;
                                        } else if (code.equals("0350")) {
                                            title = "";
                                            state = 102;
                                            sound = "";
                                        } else if (code.equals("0353")) {
                                            title = "";
                                            sound = "";
                                        } else if (code.equals("0352")) {
                                            title = "";
                                            sound = "";
                                        } else {
                                            title = "";
                                            state = 1;
                                        }
                                        // The formatted local time becomes the initial inviteCode
                                        // and is replaced by the server date when the push
                                        // succeeds; category holds the logged-in user id and the
                                        // unread count starts at 1.
                                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        ContentItem ci = new ContentItem();
                                        ci.setEnabled(true);
                                        String dateString = dateFormat.format(new Date());
                                        ci.setInviteCode(dateString);
                                        long timestamp = System.currentTimeMillis();
                                        ci.setTimestamp(timestamp);
                                        ci.setCategory(LoginUserStore.loadUser(context).getUserId());
                                        ci.setDescription(title);
                                        ci.setState(state);
                                        ci.setUnreadCount(1);

                                        // A successful result sets level 3 and overwrites token,
                                        // date and timestamp with the server's values; a failure
                                        // sets level 2 with the local token and keeps the locally
                                        // generated date and time.
                                        PushResult result = PushFacade.createPushTaskWithFlag(sound, senderId, peerId, title, roomName, 0);
                                        if (result.isSuccess()) {
                                            ci.setLevel(3);
                                            ci.setRemark(result.getToken());
                                            ci.setInviteCode(result.getServerDate());
                                            ci.setTimestamp(result.getTimestamp());
                                        } else {
                                            ci.setLevel(2);
                                            ci.setRemark(result.getLocalToken());
                                        }

                                        // listener.callback receives the item before the raw
                                        // message or command is sent, and callback2 follows the
                                        // sending; an exception in between skips the remaining
                                        // calls.
                                        listener.callback(ci);

                                        // Action 10 sends a raw message, 11 a raw command, and any
                                        // other action sends nothing beyond the push task.
                                        switch (action) {
                                            case 10:
                                                PushService.sendRawMessage(code, senderId, peerId, roomName);
                                                break;
                                            case 11:
                                                PushService.sendRawCommand(code, senderId, peerId, roomName);
                                                break;
                                            default:
                                                break;
                                        }
                                        listener.callback2();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Placed after the catch, so the guard is cleared even when
                                    // the body throws; the 0310 and 0350 threads also clear it,
                                    // although they never set it.
                                    pushing = false;
                                }
                            }).start();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Starts the request; the callback above runs with whatever result ParamsRequestTask
        // delivers.
        task.execute(url, HashUtil.requestParams());
    }

    /**
     * 获取收藏列表
     */
    public String getCollectionListUrl() {
        long timestamp = System.currentTimeMillis();
        String signStr = AppConfig.getAppId(context) + timestamp;
        String sign = HashUtil.hash(signStr);
        // type and key are sent with no value.
        String url = "im-sdk/talk/CollectionByItem?userid=" + LoginUserStore.loadUser(context).getUserId() + "&appid="
                + AppConfig.getAppId(context) + "&timestamp=" + timestamp
                + "&sign=" + sign + "&type=" + "&key=";
        return UrlHelper.fetchSigned(url);
    }

    /**
     * 撤回群消息
     */
    public String cancelGroupMessageUrl(String token) {
        long timestamp = System.currentTimeMillis();
        String signStr = AppConfig.getAppId(context) + timestamp;
        String sign = HashUtil.hash(signStr);
        String url = "/im-sdk/talk/CancelGroupMessageByToken?token=" + token + "&appid="
                + AppConfig.getAppId(context) + "&timestamp=" + timestamp + "&sign=" + sign;
        // Returns the signed path without sending it, so the caller must issue the request;
        // cancelP2PMessageUrl and voiceToTextUrl do the same.
        return url;
    }

    /**
     * 添加到收藏
     */
    public String insertCollectionUrl(List<NameValuePair> params) {
        long timestamp = System.currentTimeMillis();
        String signStr = AppConfig.getAppId(context) + timestamp;
        String sign = HashUtil.hash(signStr);
        // Appends to the caller's list, so passing the same list twice adds the appid, timestamp
        // and sign pairs twice.
        params.add(new NameValuePair("appid", AppConfig.getAppId(context)));
        params.add(new NameValuePair("timestamp", timestamp + ""));
        params.add(new NameValuePair("sign", sign));
        // Sent as a form post through ImApi rather than as a query string through UrlHelper.
        return ImApi.postFormToApi("/im-sdk/talk/InsertToCollection", params);
    }

    /**
     * 撤回单聊消息
     */
    public String cancelP2PMessageUrl(String token) {
        long timestamp = System.currentTimeMillis();
        String signStr = AppConfig.getAppId(context) + timestamp;
        String sign = HashUtil.hash(signStr);
        String url = "/im-sdk/talk/P2PCancelMessageByToken?token=" + token + "&appid="
                + AppConfig.getAppId(context) + "&timestamp=" + timestamp + "&sign=" + sign;
        return url;
    }

    /**
     * 获取是否通过审核
     */
    public String getUserIsPassUrl() {
        long timestamp = System.currentTimeMillis();
        String signStr = AppConfig.getAppId(context) + timestamp;
        String sign = HashUtil.hash(signStr);
        String url = "/im-sdk/admin/GetUserIsPass?userid=" + LoginUserStore.loadUser(context).getUserId() + "&appid="
                + AppConfig.getAppId(context) + "&timestamp=" + timestamp + "&sign=" + sign;
        return UrlHelper.fetchSigned(url);
    }

    /**
     * 修改是否公开
     */
    public String setShowInfoUrl(String state) {
        long timestamp = System.currentTimeMillis();
        String signStr = AppConfig.getAppId(context) + timestamp;
        String sign = HashUtil.hash(signStr);
        // state is forwarded exactly as the caller formats it.
        String url = "/im-sdk/admin/SetShowInfo?userid=" + LoginUserStore.loadUser(context).getUserId() + "&state=" + state
                + "&appid=" + AppConfig.getAppId(context) + "&timestamp=" + timestamp + "&sign=" + sign;
        return UrlHelper.fetchSigned(url);
    }

    /**
     * 删除收藏
     */

    public String deleteCollectionUrl(String id) {
        long timestamp = System.currentTimeMillis();
        String signStr = AppConfig.getAppId(context) + timestamp;
        String sign = HashUtil.hash(signStr);
        String url = "/im-sdk/talk/DeleteCollection?id=" + id + "&appid=" + AppConfig.getAppId(context)
                + "&timestamp=" + timestamp + "&sign=" + sign;
        return UrlHelper.fetchSigned(url);
    }

    /**
     * 语音转文字
     */
    public String voiceToTextUrl() {
        long timestamp = System.currentTimeMillis();
        String signStr = AppConfig.getAppId(context) + timestamp;
        String sign = HashUtil.hash(signStr);
        String url = "/im-sdk/talk/PhoneBaiduAiVoiceToText?appid=" + AppConfig.getAppId(context)
                + "&timestamp=" + timestamp + "&sign=" + sign;
        return url;
    }

    /**
     * 上传头像
     */
    public String headImgUrl(String filePath) {
        String url = "/im-sdk/home/HeadImgAndroid?appid=" + AppConfig.getAppId(context);
        // Only appid is attached; ImApi.uploadFileToPath uploads the file at filePath and its
        // result is returned.
        return ImApi.uploadFileToPath(url, filePath);
    }

    /**
     * 修改头像
     */
    public String editUserHeadImgUrl(String headImgUrl) {
        long timestamp = System.currentTimeMillis();
        String signStr = AppConfig.getAppId(context) + timestamp;
        String sign = HashUtil.hash(signStr);
        // Uses the same EditTuser endpoint as editUserUrl, with headimg as the only field changed.
        String url = "/im-sdk/admin/EditTuser?userid=" + LoginUserStore.loadUser(context).getUserId() + "&headimg=" + headImgUrl
                + "&appid=" + AppConfig.getAppId(context) + "&timestamp=" + timestamp + "&sign=" + sign;
        return UrlHelper.fetchSigned(url);
    }


    /**
     * 修改用户信息
     */
    public String editUserUrl(String fields) {
        long timestamp = System.currentTimeMillis();
        String signStr = AppConfig.getAppId(context) + timestamp;
        String sign = HashUtil.hash(signStr);
        // fields is appended directly after the user id, so it must start with &. For user 42 and
        // fields &nickname=Bob, the query begins userid=42&nickname=Bob&appid=.
        String url = "/im-sdk/admin/EditTuser?userid=" + LoginUserStore.loadUser(context).getUserId() + fields
                + "&appid=" + AppConfig.getAppId(context) + "&timestamp=" + timestamp + "&sign=" + sign;
        return UrlHelper.fetchSigned(url);
    }

    /**
     * 修改在线状态
     */
    public String setUserOnlineStateUrl(String status) {
        long timestamp = System.currentTimeMillis();
        String signStr = AppConfig.getAppId(context) + timestamp;
        String sign = HashUtil.hash(signStr);
        String url = "/im-sdk/admin/SetUserOnlineState?userid=" + LoginUserStore.loadUser(context).getUserId() + "&status=" + status
                + "&appid=" + AppConfig.getAppId(context) + "&timestamp=" + timestamp + "&sign=" + sign;
        return UrlHelper.fetchSigned(url);
    }

    /**
     * 获取用户信息
     */
    public String getAdminInfoUrl(String userid) {
        long timestamp = System.currentTimeMillis();
        String signStr = AppConfig.getAppId(context) + timestamp;
        String sign = HashUtil.hash(signStr);
        String method = "/im-sdk/Admin/GetInfo?userid=";
        // Queries the user id the caller passes, not the logged-in user.
        String url = method + userid + "&appid=" + AppConfig.getAppId(context) + "&timestamp=" + timestamp + "&sign=" + sign;
        return UrlHelper.fetchSigned(url);
    }


    /**
     * 改变用户聊天时间
     */
    public String changeUserChatDateUrl() {
        long timestamp = System.currentTimeMillis();
        String signStr = AppConfig.getAppId(context) + timestamp;
        String sign = HashUtil.hash(signStr);
        String method = "/im-sdk/talk/DoActionChangeUserChatDate?userid=";
        String url = method + LoginUserStore.loadUser(context).getUserId() + "&appid=" + AppConfig.getAppId(context) + "&timestamp=" + timestamp + "&sign=" + sign;
        return UrlHelper.fetchSigned(url);
    }
    // 更新token
    public void doEditToken(String userid) {
        // Sends only the user id, with no appid, timestamp or sign, and discards the result.
        String method = "/im-sdk/home/DoEditToken?userid=";
        String url =  method + userid;
        UrlHelper.fetchSigned(url);
    }
}
