/*
 * Sends the IM API's contact requests: whether a user is a contact, marking a one-to-one
 * conversation read, fetching per-message unread counts and sending a contact request. Each
 * request starts its own worker thread and makes a blocking FriendApi call there. The outcome is
 * posted through the shared main-thread handler, so the callbacks given here run on the main
 * thread. The instance is a lazily built singleton whose context is replaced on each getInstance
 * call; markRead and the storing requestReadCount also write to MessageDatabase.
 */
package com.ralnozo.sdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ralnozo.sdkjar.chat.FriendApi;
import com.ralnozo.sdkjar.database.MessageDatabase;
import com.ralnozo.sdkjar.model.MessageStatus;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The contact requests of the IM API (FriendApi), each on its own thread with the callbacks on
 * the main thread.
 */
public class FriendUtil {

    public interface CheckCallback {
        void onNotFriend();

        void onFriend();
    }

    public interface ActionCallback {
        void onSuccess();

        void onFailure();
    }

    public interface ReadCountCallback {
        /** The token to ask from next time, and whether any count came back. */
        void onNext(String token, boolean needsRefresh);

        void onCount(String token, int count);

        void onComplete(boolean needsRefresh);
    }

    private static FriendUtil instance;
    /**
     * One handler on the main looper, static and shared by every request; each callback in this
     * class is posted through it.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;

    public static FriendUtil getInstance(Context context) {
        if (instance == null) {
            instance = new FriendUtil();
        }
        // Each call swaps in the application context of the argument, so the static instance does
        // not keep an Activity that was passed in. Later requests use whichever context the latest
        // call gave.
        instance.context = context.getApplicationContext();
        return instance;
    }

    /**
     * Whether the user has the signed-in user among their contacts (IsFriends; result true or
     * "1").
     */
    public void checkFriend(final String userId, final CheckCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A blocking network call, which is why it runs on the worker thread and not on
                // the caller's.
                String reply = FriendApi.getInstance(context).getIsFriendUrl(userId);
                String result = "";
                try {
                    if (OtherUtil.isOk(reply)) {
                        result = new JSONObject(reply).optString("result");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A contact only when the reply succeeded and its result reads "true" (in any
                // case) or "1". For example {"result":"TRUE"} gives onFriend, while "0", a failed
                // reply or a parse error all give onNotFriend.
                final boolean isFriend = "true".equalsIgnoreCase(result) || "1".equals(result);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isFriend) {
                            callback.onFriend();
                        } else {
                            callback.onNotFriend();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Marks the conversation read, here and on the server (updateP2PUserReadDate).
     */
    public void markRead(final String friendId, final String token) {
        // The local store is updated first and synchronously on the caller's thread, so it shows
        // the conversation as read before the server answers; the server's reply is never checked.
        new MessageDatabase(context).markRead(friendId);
        markMessageRead(friendId, token, true, true);
    }

    /**
     * Tells the server that the messages of friendId up to token were read.
     */
    public void markMessageRead(final String friendId, final String token, boolean isRead, boolean notify) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                FriendApi.getInstance(context).getUpdateReadDateUrl(friendId, token);
            }
        }).start();
    }

    /**
     * Asks which sent messages after token the friend has not read (P2PLyNotReadItemList, rows of
     * Token and Count).
     */
    public void requestReadCount(final String friendId, final String token, final ReadCountCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // rows is null when the reply is empty, unparsable or has no list; that case still
                // reaches the callback below and is reported as no counts.
                final JSONArray rows = OtherUtil.rows(FriendApi.getInstance(context).getP2PUnreadListUrl(friendId, token));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The callbacks come in a fixed order: one onCount per object row, then
                        // onNext with the last row's token, or the starting token when there were
                        // none, then onComplete. For example, rows
                        // [{Token:"t1",Count:2},{Token:"t2",Count:0}] give onCount(t1,2),
                        // onCount(t2,0), onNext(t2,true) and onComplete(true).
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
                });
            }
        }).start();
    }

    /**
     * The same request, with the counts stored straight into the message store.
     */
    public void requestReadCount(String friendId, String token, boolean needsRefresh, boolean notify) {
        // The counts are gathered in onCount and written in one batch at onComplete. All three
        // callbacks run on the main thread, so the list is only touched there; with no rows an
        // empty list is written.
        final List<MessageStatus> statuses = new ArrayList<MessageStatus>();
        requestReadCount(friendId, token, new ReadCountCallback() {
            @Override
            public void onNext(String next, boolean refresh) {
            }

            @Override
            public void onCount(String messageToken, int count) {
                MessageStatus status = new MessageStatus();
                status.setToken(messageToken);
                status.setCount(count);
                statuses.add(status);
            }

            @Override
            public void onComplete(boolean refresh) {
                new MessageDatabase(context).updateMessageStatuses(statuses);
            }
        });
    }

    /**
     * Asks the user to accept the signed-in user as a contact (ApplyFriend).
     */
    public void sendVerifyRequest(final String userId, final ActionCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // An empty reply, a parse error or any code other than "0000" reports onFailure.
                final boolean ok = OtherUtil.isOk(FriendApi.getInstance(context).getApplyFriendUrl(userId));
                mainHandler.post(new Runnable() {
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
        }).start();
    }
}
