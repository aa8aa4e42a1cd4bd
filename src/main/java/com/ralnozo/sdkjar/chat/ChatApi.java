/*
 * Builds chat-record and leave-message request paths and returns the string that
 * UrlHelper.fetchSigned gives back for each. Every method signs the same way: it passes the app id
 * joined with the current millisecond timestamp to HashUtil.hash. It then appends the logged-in
 * user's id, the app id, the timestamp and that sign as query parameters. getInstance must be
 * called first, because the methods read the static context and tokenManager it sets.
 */
package com.ralnozo.sdkjar.chat;

import android.content.Context;

import com.ralnozo.sdkjar.database.MessageDatabase;
import com.ralnozo.sdkjar.http.UrlHelper;
import com.ralnozo.sdkjar.model.AppConfig;
import com.ralnozo.sdkjar.model.LoginUserStore;

public class ChatApi {

    private static ChatApi instance;
    private static Context context;
    private static MessageDatabase tokenManager;

    /**
     * Each call replaces the static context and creates a new MessageDatabase even when the
     * singleton already exists, so later requests use the most recent caller's Context.
     */
    public final static ChatApi getInstance(Context _context) {
        context = _context;
        tokenManager = new MessageDatabase(_context);
        if (instance == null) {
            instance = new ChatApi();
        }
        return instance;
    }

    //查询最新留言
    public String getLeaveMessagesUrl() {
        long timestamp = System.currentTimeMillis();
        // The sign covers only the app id and the timestamp: app id 42 with timestamp 123 hashes
        // the string "42123", whatever the other parameters are.
        String sign = HashUtil.hash(AppConfig.getAppId(context) + timestamp);

        StringBuilder result = new StringBuilder();
        // Values are appended exactly as given, without URL encoding.
        result.append("/im-sdk/talk/GetLeaveMessageByUseridByAndroid?userid=").append(LoginUserStore.loadUser(context).getUserId()).append("&appid=")
                .append(AppConfig.getAppId(context)).append("&timestamp=").append(timestamp).append("&sign=").append(sign);
        return UrlHelper.fetchSigned(result.toString());
    }

    public String getChatRecordUrl(String userid){
        long timestamp = System.currentTimeMillis();
        String sign = HashUtil.hash(AppConfig.getAppId(context) + timestamp);
        // Token comes from the local MessageDatabase for this friend; if it returns null,
        // StringBuilder appends the text "null".
        String token = tokenManager.getOldestToken(userid,false);

        StringBuilder result = new StringBuilder();
        result.append("/im-sdk/talk/GetChatRecord?userid=").append(LoginUserStore.loadUser(context).getUserId()).append("&friendid=")
                .append(userid).append("&token=").append(token).append("&appid=").append(AppConfig.getAppId(context))
                .append("&timestamp=").append(timestamp).append("&sign=").append(sign);
        return UrlHelper.fetchSigned(result.toString());
    }

    /**
     * The booleans are appended as the text "true" or "false" for the isUp and isour parameters.
     */
    public String getLeaveMessageListUrl(boolean isOur, String token, boolean isUp){
        long timestamp = System.currentTimeMillis();
        String sign = HashUtil.hash(AppConfig.getAppId(context) + timestamp);

        StringBuilder result = new StringBuilder();
        result.append("/im-sdk/talk/GetLeaveMessageListByToken?userid=").append(LoginUserStore.loadUser(context).getUserId()).append("&token=")
                .append(token).append("&isUp=").append(isUp).append("&isour=").append(isOur).append("&appid=")
                .append(AppConfig.getAppId(context))
                .append("&timestamp=").append(timestamp).append("&sign=").append(sign);
        return UrlHelper.fetchSigned(result.toString());
    }

    /**
     * Sends the friend id with the logged-in user id; the result is whatever fetchSigned returns.
     */
    public String getDelChatRecordUrl(String friendid){
        long timestamp = System.currentTimeMillis();
        String sign = HashUtil.hash(AppConfig.getAppId(context) + timestamp);
        StringBuilder result = new StringBuilder();
        result.append("/im-sdk/talk/DelChatRecord?userid=").append(LoginUserStore.loadUser(context).getUserId()).append("&friendid=")
                .append(friendid).append("&appid=").append(AppConfig.getAppId(context)).append("&timestamp=").append(timestamp)
                .append("&sign=").append(sign);
        return UrlHelper.fetchSigned(result.toString());
    }
}
