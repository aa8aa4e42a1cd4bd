/*
 * Part of the stand-in for the app's backend (see StubServer): what users send, kept in memory for
 * as long as the server runs: likes and collections per user, comments, each user's channel order
 * and visit counts.
 */
package com.ralnozo.stubserver;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {

    /** Kinds of a user's mark on an item, as the app's "type" value sends them. */
    public static final int LIKE = 1, COLLECT = 2;

    /** user -> kind -> item id -> the mark (newsid, channel, addDateTime), in the order made. */
    private final Map<String, Map<Integer, Map<String, JsonObject>>> marks = new HashMap<>();
    private final List<JsonObject> comments = new ArrayList<>();
    private final Map<String, String> channelOrders = new HashMap<>();
    private final Map<String, Integer> visits = new HashMap<>();

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private Map<String, JsonObject> marks(String user, int kind) {
        Map<Integer, Map<String, JsonObject>> kinds = marks.get(user);
        if (kinds == null) {
            kinds = new HashMap<>();
            marks.put(user, kinds);
        }
        Map<String, JsonObject> items = kinds.get(kind);
        if (items == null) {
            items = new LinkedHashMap<>();
            kinds.put(kind, items);
        }
        return items;
    }

    public synchronized boolean isMarked(String user, int kind, String newsId) {
        return marks(user, kind).containsKey(newsId);
    }

    /** Adds (on) or removes a like or collection of user; false when there was nothing to change. */
    public synchronized boolean mark(String user, int kind, String newsId, String channel, boolean on) {
        Map<String, JsonObject> items = marks(user, kind);
        if (!on) {
            return items.remove(newsId) != null;
        }
        if (items.containsKey(newsId)) {
            return false;
        }
        JsonObject mark = new JsonObject();
        mark.addProperty("newsid", newsId);
        mark.addProperty("channel", channel);
        mark.addProperty("addDateTime", now());
        items.put(newsId, mark);
        return true;
    }

    /** How many users like (or collect) the item. */
    public synchronized int markCount(int kind, String newsId) {
        int count = 0;
        for (String user : marks.keySet()) {
            if (marks(user, kind).containsKey(newsId)) {
                count++;
            }
        }
        return count;
    }

    /** Keeps a comment; gives it its id and time. */
    public synchronized JsonObject addComment(JsonObject comment) {
        comment.addProperty("id", comments.size() + 1);
        comment.addProperty("addDateTime", now());
        comments.add(comment);
        return comment.deepCopy();
    }

    /** The comments on one item (type + replyId), oldest first. */
    public synchronized List<JsonObject> comments(String type, String replyId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject comment : comments) {
            if (type.equals(Data.text(comment, "type")) && replyId.equals(Data.text(comment, "replyId"))) {
                list.add(comment.deepCopy());
            }
        }
        return list;
    }

    /** The user's channel order: category ids joined with commas, or null when never saved. */
    public synchronized String channelOrder(String user) {
        return channelOrders.get(user);
    }

    public synchronized void saveChannelOrder(String user, String cateIds) {
        channelOrders.put(user, cateIds);
    }

    /** Counts one visit of a page; returns the page's count so far. */
    public synchronized int visit(String page) {
        Integer count = visits.get(page);
        count = count == null ? 1 : count + 1;
        visits.put(page, count);
        return count;
    }
}
