/*
 * Sends the IM API's group requests: fetching a group with its members, loading group messages
 * (announced or offline), marking a group read and fetching per-message unread counts. Each
 * request makes a blocking GroupChatUrls call on a new worker thread and posts its result through
 * the shared main-thread handler. The helpers deliver and deliverCounts turn a reply's rows into
 * per-row callbacks. storeCounts builds a callback that writes counts into MessageDatabase.
 * fetchGroup also clears GroupRepository.syncing once it is done, whatever the outcome.
 */
package com.ralnozo.sdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ralnozo.sdk.AccountManager;
import com.ralnozo.sdk.cache.GroupRepository;
import com.ralnozo.sdk.model.GroupChatInfo;
import com.ralnozo.sdkjar.chat.GroupChatUrls;
import com.ralnozo.sdkjar.database.MessageDatabase;
import com.ralnozo.sdkjar.model.MessageStatus;
import com.ralnozo.sdkjar.model.UserInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The group requests of the IM API (GroupChatUrls), each on its own thread with the callbacks on
 * the main thread. A group reply lists its members in "options" (users as OtherUtil reads them)
 * and may carry the group's own GroupName and HeadImg in "result".
 */
public class GroupUtil {

    public interface GroupListCallback {
        void onGroupsLoaded(List<GroupChatInfo> groups);

        void onGroupLoaded(GroupChatInfo group);
    }

    public interface CompletionCallback {
        void onComplete();
    }

    public interface MessageCallback {
        void onMessage(JSONObject message);
    }

    public interface ResultCallback {
        void onSuccess();

        void onFailure();
    }

    public interface ReadCountCallback {
        /** The token to ask from next time, and whether any count came back. */
        void onNext(String token, boolean needsRefresh);

        void onCount(String token, int count);

        void onComplete(boolean needsRefresh);
    }

    private static GroupUtil instance;
    /**
     * Shared by every request; the callbacks given here run on the main thread because they are
     * posted through it.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;

    public static GroupUtil getInstance(Context context) {
        if (instance == null) {
            instance = new GroupUtil();
        }
        // Each call stores the argument's application context, so the static instance does not
        // keep a passed-in Activity; later requests use the context of the latest call.
        instance.context = context.getApplicationContext();
        return instance;
    }

    /**
     * Fetches a group and its members (GetGroupMemberList). The callback is not called when the
     * request fails; either way the group sync flag is cleared at the end.
     */
    public void fetchGroup(final String groupId, final GroupListCallback callback, final CompletionCallback completion) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String reply = GroupChatUrls.getInstance(context).getGroupMemberListUrl(groupId);
                GroupChatInfo group = null;
                JSONArray rows = OtherUtil.rows(reply);
                // A group object is built only when the reply succeeded and has a list. Otherwise
                // loaded stays null and only the sync flag and completion run below.
                if (OtherUtil.isOk(reply) && rows != null) {
                    group = new GroupChatInfo();
                    group.setGroupId(groupId);
                    List<UserInfo> members = new ArrayList<UserInfo>();
                    List<String> ids = new ArrayList<String>();
                    for (int i = 0; i < rows.length(); i++) {
                        // rows() prefers "options", so members come from there; when there are no
                        // options but result is an array, the members come from result.
                        UserInfo member = OtherUtil.parseUser(rows.optJSONObject(i));
                        members.add(member);
                        ids.add(member.getUserId());
                    }
                    group.setMembers(members);
                    // The ids keep the members' order, e.g. members "7" and "9" give "7,9".
                    group.setMemberIds(TextUtils.join(",", ids));
                    try {
                        // Only a "result" object carries the group's own fields; when result is
                        // the member array, optJSONObject gives null and the name, image and
                        // remark stay unset. A parse error here is caught, so the members already
                        // set are kept.
                        JSONObject info = new JSONObject(reply).optJSONObject("result");
                        if (info != null) {
                            group.setName(info.optString("GroupName"));
                            group.setHeadImgUrl(info.optString("HeadImg"));
                            group.setRemark(info.optString("Remark"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                final GroupChatInfo loaded = group;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loaded != null) {
                            List<GroupChatInfo> groups = new ArrayList<GroupChatInfo>();
                            groups.add(loaded);
                            // The same group is reported twice, first as a one-element list and
                            // then on its own, in that order.
                            callback.onGroupsLoaded(groups);
                            callback.onGroupLoaded(loaded);
                        }
                        // Cleared on the main thread after the callbacks and before completion, on
                        // success and failure alike, so a caller waiting on the flag sees it drop
                        // even when nothing loaded.
                        GroupRepository.syncing = false;
                        if (completion != null) {
                            completion.onComplete();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The messages of a group that a 1200 notice from userId announced
     * (GetGroupLyByUidAndGid).
     */
    public void loadGroupMessages(final String userId, final String groupId, final boolean isUp,
                                  final CompletionCallback completion, final MessageCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // TextUtils.equals is null-tolerant, so two null ids also count as the signed-in
                // user's own.
                boolean isOur = TextUtils.equals(userId, AccountManager.getInstance().getUserId());
                final JSONArray rows = OtherUtil.rows(GroupChatUrls.getInstance(context).getGroupLyByUidAndGidUrl(isOur, groupId, isUp));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(rows, callback);
                        // completion runs after every row is delivered, even when the request
                        // failed. Unlike in fetchGroup it is not null-checked, so it must be
                        // given.
                        completion.onComplete();
                    }
                });
            }
        }).start();
    }

    /**
     * The group messages left while offline (GetChatGroupLyOffLineMessage).
     */
    public void loadMessages(final MessageCallback callback, final ResultCallback result) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONArray rows = OtherUtil.rows(GroupChatUrls.getInstance(context).getOfflineMessageUrl());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(rows, callback);
                        // Success means only that the reply had a list, not that its code was
                        // "0000"; an empty list reports success with no messages.
                        if (rows != null) {
                            result.onSuccess();
                        } else {
                            result.onFailure();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Marks the group's messages read, here and on the server (updateUserReadTime).
     */
    public void markRead(final String groupId, boolean isGroup, GroupChatInfo group) {
        // The local store is marked first, synchronously on the caller's thread; the server update
        // that follows is not checked.
        new MessageDatabase(context).markRead(groupId);
        new Thread(new Runnable() {
            @Override
            public void run() {
                GroupChatUrls.getInstance(context).updateUserReadTimeUrl(groupId);
            }
        }).start();
    }

    /**
     * Asks how many members have not read each message after token (GetGroupLYNotReadItemList,
     * rows of Token and Count).
     */
    public void requestReadCount(final String groupId, final String token, final ReadCountCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONArray rows = OtherUtil.rows(GroupChatUrls.getInstance(context).getGroupUnreadItemListUrl(groupId, token));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliverCounts(rows, token, callback);
                    }
                });
            }
        }).start();
    }

    /**
     * The same request, with the counts stored straight into the message store.
     */
    public void requestReadCount(String groupId, String token, String key, boolean needsRefresh) {
        // Each call builds a new storing callback, so the counts of one request are written on
        // their own.
        requestReadCount(groupId, token, storeCounts(context));
    }

    /**
     * Runs on the main thread here; a null rows delivers nothing, and rows that are not objects
     * are skipped.
     */
    static void deliver(JSONArray rows, MessageCallback callback) {
        if (rows == null) {
            return;
        }
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (row != null) {
                callback.onMessage(row);
            }
        }
    }

    /**
     * Order: onCount per object row, then onNext with the last row's token (the starting token
     * when there were none), then onComplete. With rows null or empty, this gives
     * onNext(token,false) and onComplete(false) only.
     */
    static void deliverCounts(JSONArray rows, String token, ReadCountCallback callback) {
        boolean any = rows != null && rows.length() > 0;
        String last = token;
        if (rows != null) {
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.optJSONObject(i);
                if (row != null) {
                    last = row.optString("Token");
                    callback.onCount(last, row.optInt("Count"));
                }
            }
        }
        callback.onNext(last, any);
        callback.onComplete(any);
    }

    /**
     * The list is created once per call and captured, so a returned callback is for one request;
     * reused, it would write earlier counts again next to new ones.
     */
    static ReadCountCallback storeCounts(final Context context) {
        final List<MessageStatus> statuses = new ArrayList<MessageStatus>();
        return new ReadCountCallback() {
            @Override
            public void onNext(String token, boolean needsRefresh) {
            }

            @Override
            public void onCount(String token, int count) {
                MessageStatus status = new MessageStatus();
                status.setToken(token);
                status.setCount(count);
                statuses.add(status);
            }

            @Override
            public void onComplete(boolean needsRefresh) {
                // Written in one batch at the end; with no rows an empty list is passed.
                new MessageDatabase(context).updateMessageStatuses(statuses);
            }
        };
    }
}
