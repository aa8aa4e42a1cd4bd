/*
 * Builds friend-management request paths and hands each to UrlHelper.fetchSigned. The signing
 * scheme is the same as ChatApi's: HashUtil.hash of the app id joined with the millisecond
 * timestamp, sent with the user id, app id and timestamp. Most methods return fetchSigned's
 * string, and clearUnreadFlag discards it. getInstance must run first to set the static context
 * that every method reads.
 */
package com.ralnozo.sdkjar.chat;

import android.content.Context;

import com.ralnozo.sdkjar.http.UrlHelper;
import com.ralnozo.sdkjar.model.AppConfig;
import com.ralnozo.sdkjar.model.LoginUserStore;

public class FriendApi {

    private static FriendApi instance;
    private static Context context;

    /**
     * Each call overwrites the static context, so the singleton always uses the Context from the
     * latest call.
     */
    public final static FriendApi getInstance(Context _context) {
        context = _context;
        if (instance == null) {
            instance = new FriendApi();
        }
        return instance;
    }

    //好友列表
    public String getFriendsListUrl() {
        // Timestamp and sign are computed fresh on every call, so two calls produce different
        // query strings.
        long timestamp = System.currentTimeMillis();
        String sign = HashUtil.hash(AppConfig.getAppId(context) + timestamp);

        StringBuilder result = new StringBuilder();
        result.append("/im-sdk/admin/GetFriendsList?userid=").append(LoginUserStore.loadUser(context).getUserId())
                .append("&appid=").append(AppConfig.getAppId(context)).append("&timestamp=").append(timestamp)
                .append("&sign=").append(sign);
        return UrlHelper.fetchSigned(result.toString());
    }

    //申请好友
    public String getApplyFriendUrl(String userid){
        // The logged-in user is the applicant, and the passed id goes in friendid.
        long timestamp = System.currentTimeMillis();
        String sign = HashUtil.hash(AppConfig.getAppId(context) + timestamp);

        StringBuilder result = new StringBuilder();
        result.append("/im-sdk/admin/ApplyFriend?userid=").append(LoginUserStore.loadUser(context).getUserId())
                .append("&friendid=").append(userid).append("&appid=").append(AppConfig.getAppId(context))
                .append("&timestamp=").append(timestamp).append("&sign=").append(sign);
        return UrlHelper.fetchSigned(result.toString());
    }

    /**
     * Both the friend id and the caller-supplied token are sent, together with the logged-in user
     * id.
     */
    public String getP2PUnreadListUrl(String friendId, String token){
        long timestamp = System.currentTimeMillis();
        String sign = HashUtil.hash(AppConfig.getAppId(context) + timestamp);

        StringBuilder result = new StringBuilder();
        result.append("/im-sdk/talk/P2PLyNotReadItemList?userid=").append(LoginUserStore.loadUser(context).getUserId())
                .append("&friendid=").append(friendId).append("&token=").append(token).append("&appid=")
                .append(AppConfig.getAppId(context)).append("&timestamp=").append(timestamp).append("&sign=").append(sign);
        return UrlHelper.fetchSigned(result.toString());
    }
    //获取好友列表
    public String getFriendsListV2Url(){
        // The endpoint here is GetFrindsList, distinct from GetFriendsList used above; both send
        // the same parameters.
        long timestamp = System.currentTimeMillis();
        String sign = HashUtil.hash(AppConfig.getAppId(context) + timestamp);

        StringBuilder result = new StringBuilder();
        result.append("/im-sdk/admin/GetFrindsList?userid=").append(LoginUserStore.loadUser(context).getUserId())
                .append("&appid=").append(AppConfig.getAppId(context)).append("&timestamp=").append(timestamp)
                .append("&sign=").append(sign);
        return UrlHelper.fetchSigned(result.toString());
    }

    //搜索好友
    public String searchFriendUrl(String key){
        long timestamp = System.currentTimeMillis();
        String sign = HashUtil.hash(AppConfig.getAppId(context) + timestamp);

        StringBuilder result = new StringBuilder();
        // The search key comes first, before userid, and is appended exactly as passed.
        result.append("im-sdk/admin/SelPCFrind?key=").append(key).append("&userid=").append(LoginUserStore.loadUser(context).getUserId())
                .append("&appid=").append(AppConfig.getAppId(context)).append("&timestamp=").append(timestamp)
                .append("&sign=").append(sign);
        return UrlHelper.fetchSigned(result.toString());
    }

    //更新好友消息已读时间
    public String getUpdateReadDateUrl(String friendid,String token){
        long timestamp = System.currentTimeMillis();
        String sign = HashUtil.hash(AppConfig.getAppId(context) + timestamp);

        StringBuilder result = new StringBuilder();
        // The friend id goes under the parameter name fuserid rather than friendid.
        result.append("/im-sdk/talk/updateP2PUserReadDate?userid=").append(LoginUserStore.loadUser(context).getUserId())
                .append("&fuserid=").append(friendid).append("&token=").append(token).append("&appid=")
                .append(AppConfig.getAppId(context)).append("&timestamp=").append(timestamp).append("&sign=")
                .append(sign);
        return UrlHelper.fetchSigned(result.toString());
    }

    //检查是否好友
    public String getIsFriendUrl(String userid){
        long timestamp = System.currentTimeMillis();
        String sign = HashUtil.hash(AppConfig.getAppId(context) + timestamp);

        StringBuilder result = new StringBuilder();
        // Roles are reversed compared with the other methods: the passed id goes in userid, and
        // the logged-in user goes in friendid.
        result.append("/im-sdk/admin/IsFriends?userid=").append(userid)
                .append("&friendid=").append(LoginUserStore.loadUser(context).getUserId()).append("&appid=")
                .append(AppConfig.getAppId(context)).append("&timestamp=").append(timestamp)
                .append("&sign=").append(sign);
        return UrlHelper.fetchSigned(result.toString());
    }

    //清除已读标记
    public void clearUnreadFlag(){
        // The request uses the fixed value state=0, and fetchSigned's result is dropped, so the
        // caller gets no indication of the outcome.
        long timestamp = System.currentTimeMillis();
        String sign = HashUtil.hash(AppConfig.getAppId(context) + timestamp);

        StringBuilder result = new StringBuilder();
        result.append("/im-sdk/admin/DoChangeUserIsReadFlag?userid=").append(LoginUserStore.loadUser(context).getUserId())
                .append("&state=0&appid=").append(AppConfig.getAppId(context)).append("&timestamp=").append(timestamp)
                .append("&sign=").append(sign);
        UrlHelper.fetchSigned(result.toString());
    }

    //删除好友
    public String getDelFriendUrl(String friendid){
        // Removes the given friend for the logged-in user.
        long timestamp = System.currentTimeMillis();
        String sign = HashUtil.hash(AppConfig.getAppId(context) + timestamp);

        StringBuilder result = new StringBuilder();
        result.append("/im-sdk/admin/DelFriend?userid=").append(LoginUserStore.loadUser(context).getUserId())
                .append("&friendid=").append(friendid).append("&appid=")
                .append(AppConfig.getAppId(context)).append("&timestamp=").append(timestamp)
                .append("&sign=").append(sign);
        return UrlHelper.fetchSigned(result.toString());
    }

    //从申请列表删除
    public String getRemoveApplyUrl(String userid){
        long timestamp = System.currentTimeMillis();
        String sign = HashUtil.hash(AppConfig.getAppId(context) + timestamp);

        StringBuilder result = new StringBuilder();
        // Sends the logged-in user id with the given applicant id as friendid.
        result.append("im-sdk/admin/RemoveApplyFriendListUserInfo?userid=").append(LoginUserStore.loadUser(context).getUserId())
                .append("&friendid=").append(userid).append("&appid=")
                .append(AppConfig.getAppId(context)).append("&timestamp=").append(timestamp)
                .append("&sign=").append(sign);
        return UrlHelper.fetchSigned(result.toString());
    }
}
