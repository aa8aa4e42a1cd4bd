/*
 * Part of the stand-in for the app's backend (see StubServer): what users send, kept in memory for
 * as long as the server runs: likes and collections per user, comments, each user's channel order
 * and visit counts; accounts with their login tokens, the picture and SMS codes sent, watch
 * records, which notices each user has read or deleted, and uploaded files.
 */
package com.ralnozo.stubserver;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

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

    /** The user's collections (newsid, channel, addDateTime), the last made first, as copies. */
    public synchronized List<JsonObject> collections(String user) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject mark : marks(user, COLLECT).values()) {
            list.add(0, mark.deepCopy());
        }
        return list;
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

    // ---- accounts, codes, records, notices, uploads (AccountPaths, MyPaths, UploadPaths) ----

    private final Map<String, JsonObject> accounts = new LinkedHashMap<>();
    private int lastUserId = 1000;
    private final Map<String, List<String>> captchas = new HashMap<>();
    /** phone -> the SMS codes sent to it (code, type, smsTokens, sentAt). */
    private final Map<String, List<JsonObject>> smsCodes = new HashMap<>();
    private final Map<String, List<JsonObject>> records = new HashMap<>();
    private int lastRecordId;
    private final Map<String, Set<String>> noticesRead = new HashMap<>();
    private final Map<String, Set<String>> noticesDeleted = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();

    /** A new account for phone (the live object: change it while holding the Store's lock). */
    public synchronized JsonObject addAccount(String phone) {
        return addAccount(phone, lastUserId + 1);
    }

    /** A new account with the given id (that of a data file's account). */
    public synchronized JsonObject addAccount(String phone, int id) {
        lastUserId = Math.max(lastUserId, id);
        JsonObject account = new JsonObject();
        account.addProperty("id", id);
        account.addProperty("phone", phone);
        account.addProperty("username", phone);
        account.addProperty("password", "");
        account.addProperty("nickname", "用户" + phone.substring(Math.max(0, phone.length() - 4)));
        account.addProperty("headImg", "https://img.sjtv.example/avatar/default.png");
        account.addProperty("signature", "");
        account.addProperty("isAnchor", 0);
        account.addProperty("liveType", 0);
        account.addProperty("gender", "0");
        account.addProperty("birthday", "");
        account.addProperty("address", "");
        account.addProperty("wxOpenId", "");
        account.addProperty("qqOpenId", "");
        account.addProperty("mobile", 0);
        account.addProperty("token", "");
        account.addProperty("addDateTime", now());
        accounts.put(String.valueOf(id), account);
        return account;
    }

    /** The account with that id, or null. */
    public synchronized JsonObject account(String id) {
        return accounts.get(id);
    }

    /** The account whose field (phone, qqOpenId, wxOpenId) has value, or null. */
    public synchronized JsonObject accountBy(String field, String value) {
        for (JsonObject account : accounts.values()) {
            if (!value.isEmpty() && value.equals(Data.text(account, field))) {
                return account;
            }
        }
        return null;
    }

    /** The account of id when token is its current login token, else null. */
    public synchronized JsonObject loggedIn(String id, String token) {
        JsonObject account = accounts.get(id);
        return account != null && !token.isEmpty() && token.equals(Data.text(account, "token")) ? account : null;
    }

    /** Gives the account a new login token (the old one stops working). */
    public synchronized String newToken(JsonObject account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        account.addProperty("token", token);
        return token;
    }

    public synchronized void removeAccount(String id) {
        accounts.remove(id);
        marks.remove(id);
        records.remove(id);
        noticesRead.remove(id);
        noticesDeleted.remove(id);
    }

    /** Keeps a picture code sent for phone; the last five stay good (the screens load a new picture after each check). */
    public synchronized void putCaptcha(String phone, String code) {
        List<String> codes = captchas.get(phone);
        if (codes == null) {
            codes = new ArrayList<>();
            captchas.put(phone, codes);
        }
        codes.add(code);
        if (codes.size() > 5) {
            codes.remove(0);
        }
    }

    /** Whether code is one of the picture codes last sent for phone. */
    public synchronized boolean isCaptcha(String phone, String code) {
        List<String> codes = captchas.get(phone);
        return codes != null && codes.contains(code);
    }

    /** Uses up a picture code of phone. */
    public synchronized void dropCaptcha(String phone, String code) {
        List<String> codes = captchas.get(phone);
        if (codes != null) {
            codes.remove(code);
        }
    }

    /** Keeps an SMS code sent to phone for type; gives its smsTokens. */
    public synchronized String putSmsCode(String phone, String type, String code) {
        List<JsonObject> sent = smsCodes.get(phone);
        if (sent == null) {
            sent = new ArrayList<>();
            smsCodes.put(phone, sent);
        }
        JsonObject sms = new JsonObject();
        sms.addProperty("code", code);
        sms.addProperty("type", type);
        sms.addProperty("smsTokens", UUID.randomUUID().toString().replace("-", ""));
        sms.addProperty("sentAt", System.currentTimeMillis());
        sent.add(sms);
        return Data.text(sms, "smsTokens");
    }

    /**
     * Uses up the SMS code sent to phone with smsTokens for one of types: true when it was sent,
     * matches code and is younger than maxAgeMillis; a matching code can't be used again.
     */
    public synchronized boolean useSmsCode(String phone, String code, String smsTokens, long maxAgeMillis,
                                           String... types) {
        List<JsonObject> sent = smsCodes.get(phone);
        if (sent == null) {
            return false;
        }
        for (JsonObject sms : sent) {
            boolean typeFits = false;
            for (String type : types) {
                typeFits |= type.equals(Data.text(sms, "type"));
            }
            if (typeFits && code.equals(Data.text(sms, "code")) && smsTokens.equals(Data.text(sms, "smsTokens"))
                    && System.currentTimeMillis() - sms.get("sentAt").getAsLong() <= maxAgeMillis) {
                sent.remove(sms);
                return true;
            }
        }
        return false;
    }

    /** The user's watch records, the last watched first (live objects). */
    public synchronized List<JsonObject> records(String user) {
        List<JsonObject> list = records.get(user);
        if (list == null) {
            list = new ArrayList<>();
            records.put(user, list);
        }
        return list;
    }

    /** Records that user watched item linkId of channelId now: a new record, or the old one moved to the top. */
    public synchronized JsonObject addRecord(String user, String channelId, String linkId, JsonObject fields) {
        List<JsonObject> list = records(user);
        JsonObject record = null;
        for (JsonObject old : list) {
            if (channelId.equals(Data.text(old, "channelId")) && linkId.equals(Data.text(old, "linkId"))) {
                record = old;
            }
        }
        if (record == null) {
            record = fields;
            record.addProperty("id", ++lastRecordId);
            record.addProperty("channelId", channelId);
            record.addProperty("linkId", linkId);
            record.addProperty("addDateTime", now());
        } else {
            list.remove(record);
        }
        record.addProperty("upDateTime", now());
        list.add(0, record);
        return record;
    }

    private static Set<String> set(Map<String, Set<String>> sets, String user) {
        Set<String> set = sets.get(user);
        if (set == null) {
            set = new HashSet<>();
            sets.put(user, set);
        }
        return set;
    }

    public synchronized void readNotice(String user, String noticeId) {
        set(noticesRead, user).add(noticeId);
    }

    public synchronized boolean isNoticeRead(String user, String noticeId) {
        return set(noticesRead, user).contains(noticeId);
    }

    public synchronized void deleteNotice(String user, String noticeId) {
        set(noticesDeleted, user).add(noticeId);
    }

    public synchronized boolean isNoticeDeleted(String user, String noticeId) {
        return set(noticesDeleted, user).contains(noticeId);
    }

    /** Keeps an uploaded file under its object key (e.g. "file/img/1700000000000.png"). */
    public synchronized void putFile(String key, byte[] bytes) {
        files.put(key, bytes);
    }

    /** The file uploaded under key, or null. */
    public synchronized byte[] file(String key) {
        return files.get(key);
    }
}
