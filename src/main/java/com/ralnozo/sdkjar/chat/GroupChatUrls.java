/*
 * Builds signed query paths for the group-chat server endpoints and passes each one to
 * UrlHelper.fetchSigned, returning its string result or, in the void methods, discarding it. Every
 * method follows the same recipe: read the current time in milliseconds, hash the app id joined
 * with that time, and append userid, appid, timestamp and sign as query parameters. All state is
 * static and shared. getInstance stores the Context and a fresh MessageDatabase, which later calls
 * use for the app id, the logged-in user and local sessions, so getInstance must run before any
 * instance method.
 */
package com.ralnozo.sdkjar.chat;

import android.content.Context;
import android.net.Uri;

import com.ralnozo.sdkjar.database.MessageDatabase;
import com.ralnozo.sdkjar.http.UrlHelper;
import com.ralnozo.sdkjar.model.AppConfig;
import com.ralnozo.sdkjar.model.LoginUserStore;

/**
 * 群组
 */

public class GroupChatUrls {

    /**
     * Held statically and overwritten by each getInstance call; every method reads the app id and
     * the logged-in user through it, so it is null until getInstance has run.
     */
    private static Context context;
    /**
     * Replaced with a new MessageDatabase on every getInstance call, even when the singleton
     * already exists; only deleteGroupUser and getGroupChatMessageUrl read it.
     */
    private static MessageDatabase cache;
    private static GroupChatUrls instance;

    /**
     * Returns one shared object but refreshes the static context and database on each call, so
     * every existing reference afterwards works with the most recent caller's Context.
     */
    public static final GroupChatUrls getInstance(Context c) {
        context = c;
        cache = new MessageDatabase(context);
        if (instance == null) {
            instance = new GroupChatUrls();
        }
        return instance;
    }

    /**
     * 获取离线消息
     */
    public String getOfflineMessageUrl() {
        // The signature covers only the app id and this timestamp, so app id A1 at 1000 ms hashes
        // the string A11000; the user id and the other query values are not part of it. The same
        // time value must be used in both the hash and the query, which is why it is read once.
        long timestamp = System.currentTimeMillis();
        String signStr = AppConfig.getAppId(context) + timestamp;
        String sign = HashUtil.hash(signStr);
        String url = "/im-sdk/talk/GetChatGroupLyOffLineMessage?userid=" + LoginUserStore.loadUser(context).getUserId() + "&appid="
                + AppConfig.getAppId(context) + "&timestamp=" + timestamp + "&sign=" + sign;
        return UrlHelper.fetchSigned(url);
    }

    /**
     * 获取群成员列表
     */
    public String getGroupMemberListUrl(String groupId) {
        long timestamp = System.currentTimeMillis();
        String signStr = AppConfig.getAppId(context) + timestamp;
        String sign = HashUtil.hash(signStr);
        String url = "/im-sdk/talk/GetGroupMemberList?userid=" + LoginUserStore.loadUser(context).getUserId() + "&groupid="
                + groupId + "&appid=" + AppConfig.getAppId(context) + "&timestamp=" + timestamp + "&sign=" + sign;
        return UrlHelper.fetchSigned(url);
    }


    /**
     * 获取群未读消息列表
     */
    public String getGroupUnreadItemListUrl(String id, String token) {
        long timestamp = System.currentTimeMillis();
        String signStr = AppConfig.getAppId(context) + timestamp;
        String sign = HashUtil.hash(signStr);
        // The token here comes from the caller, unlike getGroupChatMessageUrl, which reads it from
        // the local database.
        String url = "/im-sdk/talk/GetGroupLYNotReadItemList?userid=" + LoginUserStore.loadUser(context).getUserId() + "&groupid=" + id
                + "&token=" + token + "&appid=" + AppConfig.getAppId(context) + "&timestamp=" + timestamp + "&sign=" + sign;
        return UrlHelper.fetchSigned(url);
    }

    /**
     * 获取群聊天记录
     */
    public String getGroupLyByUidAndGidUrl(boolean isOur, String id, boolean isUp) {
        long timestamp = System.currentTimeMillis();
        String signStr = AppConfig.getAppId(context) + timestamp;
        String sign = HashUtil.hash(signStr);
        // Both flags are concatenated as the literals true or false, so isUp false and isOur true
        // give isUp=false&isour=true; setUserGroupChatState instead sends 1 or 0.
        String url = "/im-sdk/talk/GetGroupLyByUidAndGid?groupid=" + id + "&userid=" + LoginUserStore.loadUser(context).getUserId() + "&isUp="
                + isUp + "&isour=" + isOur + "&appid=" + AppConfig.getAppId(context) + "&timestamp=" + timestamp
                + "&sign=" + sign;
        return UrlHelper.fetchSigned(url);
    }

    /**
     * 设置群聊状态
     */
    public void setUserGroupChatState(boolean state, String id) {
        long timestamp = System.currentTimeMillis();
        String signStr = AppConfig.getAppId(context) + timestamp;
        String sign = HashUtil.hash(signStr);
        // A true state is sent as 1 and false as 0.
        String url = "/im-sdk/talk/DoSetUserGroupChatState?userid=" + LoginUserStore.loadUser(context).getUserId() + "&groupid=" + id
                + "&state=" + (state ? 1 : 0) + "&appid=" + AppConfig.getAppId(context) + "&timestamp=" + timestamp + "&sign=" + sign;
        // The response is discarded, so callers get no indication of success or failure.
        UrlHelper.fetchSigned(url);
    }

    /**
     * 创建群聊
     */
    public String createGroupUrl(String memberIds) {
        long timestamp = System.currentTimeMillis();
        String signStr = AppConfig.getAppId(context) + timestamp;
        String sign = HashUtil.hash(signStr);
        // memberIds is inserted as given, so a list such as 3,7,9 arrives as a single memberIds
        // value.
        String url = "/im-sdk/talk/CreateGroup?userid=" + LoginUserStore.loadUser(context).getUserId() + "&memberIds=" + memberIds + "&appid="
                + AppConfig.getAppId(context) + "&timestamp=" + timestamp + "&sign=" + sign;
        return UrlHelper.fetchSigned(url);
    }

    /**
     * 修改群聊名称
     *
     * @param name 新名
     * @param groupId 群聊id
     */
    public String editGroupNameUrl(String name, String groupId) {
        long timestamp = System.currentTimeMillis();
        String signStr = AppConfig.getAppId(context) + timestamp;
        String sign = HashUtil.hash(signStr);
        // Only the new name goes through Uri.encode, so spaces or an & in it stay inside the
        // nickname value; this request carries no userid.
        String url = "/im-sdk/talk/EditGroupNameByid?groupid=" + groupId + "&nickname=" + Uri.encode(name) + "&appid=" + AppConfig.getAppId(context)
                + "&timestamp=" + timestamp + "&sign=" + sign;
        return UrlHelper.fetchSigned(url);
    }

    /**
     * 获取群已读列表
     */
    public String getGroupLyReadUserInfoUrl(String token) {
        long timestamp = System.currentTimeMillis();
        String signStr = AppConfig.getAppId(context) + timestamp;
        String sign = HashUtil.hash(signStr);
        String url = "/im-sdk/talk/GetGroupLyReadUserInfo?token=" + token + "&userid=" + LoginUserStore.loadUser(context).getUserId() + "&appid="
                + AppConfig.getAppId(context) + "&timestamp=" + timestamp + "&sign=" + sign;
        return UrlHelper.fetchSigned(url);
    }

    /**
     * 群聊踢人
     *
     * @param gid 群id
     * @param memberIds 成员id(逗号隔开)
     */
    public String removeGroupMemberUrl(String gid, String memberIds) {
        long timestamp = System.currentTimeMillis();
        String signStr = AppConfig.getAppId(context) + timestamp;
        String sign = HashUtil.hash(signStr);
        // The members to remove and the acting user's id travel as separate parameters, with
        // memberIds passed through unchanged.
        String url = "/im-sdk/talk/RemoveGroupMemberInfo?groupid=" + gid + "&memberIds=" + memberIds + "&userid="
                + LoginUserStore.loadUser(context).getUserId() + "&appid=" + AppConfig.getAppId(context)
                + "&timestamp=" + timestamp + "&sign=" + sign;
        return UrlHelper.fetchSigned(url);
    }

    /**
     * 更新用户群组最后阅读时间
     *
     * @param groupId 群id
     */
    public String updateUserReadTimeUrl(String groupId) {
        long timestamp = System.currentTimeMillis();
        String signStr = AppConfig.getAppId(context) + timestamp;
        String sign = HashUtil.hash(signStr);
        String url = "/im-sdk/talk/updateUserReadTime?userid=" + LoginUserStore.loadUser(context).getUserId() + "&groupid=" + groupId
                + "&appid=" + AppConfig.getAppId(context) + "&timestamp=" + timestamp + "&sign=" + sign;
        return UrlHelper.fetchSigned(url);
    }

    /**
     * 添加群成员
     *
     * @param gid 群id
     * @param memberIds 成员id
     */
    public String insertGroupUserUrl(String gid, String memberIds) {
        long timestamp = System.currentTimeMillis();
        String signStr = AppConfig.getAppId(context) + timestamp;
        String sign = HashUtil.hash(signStr);
        String url = "/im-sdk/talk/InsertIntoGroupUser?groupid=" + gid + "&memberIds=" + memberIds + "&userid="
                + LoginUserStore.loadUser(context).getUserId()  + "&appid=" + AppConfig.getAppId(context)
                + "&timestamp=" + timestamp + "&sign=" + sign;
        return UrlHelper.fetchSigned(url);
    }

    /**
     * 退出群聊
     *
     * @param groupId 群id
     */
    public void deleteGroupUser(String groupId) {
        long timestamp = System.currentTimeMillis();
        String signStr = AppConfig.getAppId(context) + timestamp;
        String sign = HashUtil.hash(signStr);
        String url = "/im-sdk/talk/DoGroupUserDeledate?groupid=" + groupId
                + "&userid=" + LoginUserStore.loadUser(context).getUserId() + "&appid=" + AppConfig.getAppId(context)
                + "&timestamp=" + timestamp + "&sign=" + sign;
        // The server response is ignored, and the local session is removed on the next line
        // whatever it was.
        UrlHelper.fetchSigned(url);
        // Deletes the group's session from the local MessageDatabase once the request call has
        // returned.
        cache.deleteSession(groupId, true);
    }

    /**
     * 删除群聊
     */
    public String deleteGroupInfoUrl(String groupId) {
        long timestamp = System.currentTimeMillis();
        String signStr = AppConfig.getAppId(context) + timestamp;
        String sign = HashUtil.hash(signStr);
        // Only the group id and the signature fields are sent; unlike most requests here, there is
        // no userid.
        String url = "/im-sdk/talk/DeleGroupInfo?groupid=" + groupId + "&appid=" + AppConfig.getAppId(context)
                + "&timestamp=" + timestamp + "&sign=" + sign;
        return UrlHelper.fetchSigned(url);
    }

    /**
     * 退出群聊
     */
    public String outGroupUrl(String groupId) {
        long timestamp = System.currentTimeMillis();
        String signStr = AppConfig.getAppId(context) + timestamp;
        String sign = HashUtil.hash(signStr);
        String url = "/im-sdk/talk/OutGroupByUserid?groupid=" + groupId + "&userid="
                + LoginUserStore.loadUser(context).getUserId() + "&appid=" + AppConfig.getAppId(context)
                + "&timestamp=" + timestamp + "&sign=" + sign;
        return UrlHelper.fetchSigned(url);
    }

    /**
     * 获取群消息列表
     */
    public String getGroupChatMessageUrl(String id) {
        long timestamp = System.currentTimeMillis();
        String signStr = AppConfig.getAppId(context) + timestamp;
        String sign = HashUtil.hash(signStr);
        // The token is read from the local MessageDatabase for this group before the query is
        // built, so the request depends on what is already stored locally; it passes the same
        // second argument, true, that deleteGroupUser passes to deleteSession.
        String token = cache.getOldestToken(id, true);
        String url = "/im-sdk/talk/GetGroupChatMessage?userid=" + LoginUserStore.loadUser(context).getUserId() + "&groupid=" + id
                + "&token=" + token + "&appid=" + AppConfig.getAppId(context) + "&timestamp=" + timestamp + "&sign=" + sign;
        return UrlHelper.fetchSigned(url);
    }

}
