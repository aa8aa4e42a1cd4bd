/*
 * Keeps drafts in a static in-memory map keyed by chat kind and id; get, save and remove work on
 * that map only, and nothing reaches storage until save writes the whole map as one JSON string.
 */
package com.ralnozo.sjtvim.customserver.draft;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The unsent text of each chat (its draft), kept when a chat screen closes and put back when it
 * opens again. init loads the drafts saved in the "chatDraft" preferences; save writes them back.
 */
public class ChatInitializer {

    private static final String PREFS = "chatDraft";
    private static final String KEY = "drafts";
    private static Map<String, String> drafts = new HashMap<String, String>();

    /**
     * The prefix keeps a group and a user with the same id apart, as "group_42" and "user_42".
     */
    private static String key(String id, boolean isGroupChat) {
        return (isGroupChat ? "group_" : "user_") + id;
    }

    /**
     * A new map is filled and swapped in at the end; if reading fails midway, whatever was read
     * before the failure replaces the current drafts.
     */
    public static void init(Context context) {
        Map<String, String> loaded = new HashMap<String, String>();
        try {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            JSONObject json = new JSONObject(prefs.getString(KEY, "{}"));
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                loaded.put(k, json.optString(k));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        drafts = loaded;
    }

    public static String getDraft(String id, boolean isGroupChat) {
        String draft = drafts.get(key(id, isGroupChat));
        // A chat with no draft yields an empty string, never null.
        return draft == null ? "" : draft;
    }

    public static void saveDraft(String id, String content, boolean isGroupChat) {
        drafts.put(key(id, isGroupChat), content);
    }

    public static void removeDraft(String id, boolean isGroupChat) {
        drafts.remove(key(id, isGroupChat));
    }

    public static void save(Context context) {
        try {
            JSONObject json = new JSONObject();
            for (Map.Entry<String, String> entry : drafts.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
            // apply writes in the background, so the call returns before the data is on disk.
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, json.toString()).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
