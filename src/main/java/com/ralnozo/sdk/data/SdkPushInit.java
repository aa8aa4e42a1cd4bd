package com.ralnozo.sdk.data;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralnozo.sdk.model.PushMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages sent through the group-send assistant, kept in the "imCache" preferences and read
 * back at start (init).
 */
public class SdkPushInit {

    private static List<PushMessage> sessions = new ArrayList<PushMessage>();

    public static void init(Context context) {
        try {
            String json = context.getSharedPreferences("imCache", Context.MODE_PRIVATE).getString("assistant", "");
            if (!TextUtils.isEmpty(json)) {
                List<PushMessage> saved = new Gson().fromJson(json, new TypeToken<List<PushMessage>>() {
                }.getType());
                if (saved != null) {
                    sessions = saved;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static List<PushMessage> getChatSessions() {
        return sessions;
    }

    public static void saveMessage(PushMessage message) {
        sessions.add(message);
    }

    public static void saveChatSessions(Context context) {
        try {
            context.getSharedPreferences("imCache", Context.MODE_PRIVATE).edit()
                    .putString("assistant", new Gson().toJson(sessions)).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the list after a send, so that the assistant's list shows the new message.
     */
    public static void notifyRefresh(Context context) {
        saveChatSessions(context);
    }
}
