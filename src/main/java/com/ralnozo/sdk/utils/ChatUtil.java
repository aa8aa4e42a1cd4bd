/*
 * Runs the offline-message queries on a new thread for each call and passes every JSON object row
 * to a MessageCallback on the main thread, followed by a completion or result callback. The
 * singleton keeps the application context from its latest getInstance call and uses it for the
 * ChatApi requests.
 */
package com.ralnozo.sdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ralnozo.sdk.AccountManager;
import com.ralnozo.sdkjar.chat.ChatApi;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches one-to-one messages (ChatApi) on a thread and hands each message row (UserID,
 * FriendID, Type, StrText, Length, ServerDate, TimeStmp, Token, Remark ...) to the caller on the
 * main thread.
 */
public class ChatUtil {

    public interface MessageCallback {
        void onMessage(JSONObject message);
    }

    public interface CompletionCallback {
        void onComplete();
    }

    public interface ResultCallback {
        void onSuccess();

        void onFailure();
    }

    private static ChatUtil instance;
    /**
     * Bound to the main looper, so every callback runs on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;

    public static ChatUtil getInstance(Context context) {
        if (instance == null) {
            instance = new ChatUtil();
        }
        // Each call replaces the stored context with the application context, so the singleton
        // never holds an Activity.
        instance.context = context.getApplicationContext();
        return instance;
    }

    /**
     * The messages that a 1100 notice from userId announced, from its token on
     * (GetLeaveMessageListByToken).
     */
    public void loadChatMessages(final String userId, final String token, final boolean isUp,
                                 final MessageCallback callback, final CompletionCallback completion) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The request variant depends on whether the notice's user is the signed-in user.
                boolean isOur = TextUtils.equals(userId, AccountManager.getInstance().getUserId());
                final JSONArray rows = OtherUtil.rows(ChatApi.getInstance(context).getLeaveMessageListUrl(isOur, token, isUp));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(rows, callback);
                        // completion runs even when the request returned no rows.
                        completion.onComplete();
                    }
                });
            }
        }).start();
    }

    /**
     * The user's messages left while offline (GetLeaveMessageByUseridByAndroid).
     */
    public void loadMessages(final MessageCallback callback, final ResultCallback result) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONArray rows = OtherUtil.rows(ChatApi.getInstance(context).getLeaveMessagesUrl());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(rows, callback);
                        // A null rows counts as failure. An empty array counts as success, with no
                        // messages delivered.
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

    static void deliver(JSONArray rows, MessageCallback callback) {
        if (rows == null) {
            return;
        }
        for (int i = 0; i < rows.length(); i++) {
            // optJSONObject gives null for an entry that is not an object, and such an entry is
            // skipped.
            JSONObject row = rows.optJSONObject(i);
            if (row != null) {
                callback.onMessage(row);
            }
        }
    }
}
