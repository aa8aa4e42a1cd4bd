/*
 * Part of the stand-in for the IM server that the IM SDK (com.ralnozo.sdkjar, com.ralnozo.sdk) talks to
 * (see StubServer): what its users send, kept in memory for as long as the server runs. Accounts with
 * their ids, sign-in tokens, passwords and profiles; friendships and friend requests; messages with
 * their read marks and recalls; the frames kept for users who are offline; uploaded files. The HTTP
 * path classes (ImAccountPaths, ImFriendPaths, ImTalkPaths ...) and the socket (ImSocket) share it
 * through StubServer.im. Replies of the IM API have the SDK's own shape (ok, rows, fail below).
 */
package com.ralnozo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ImState {

    /** An IM account. The ids are numbers, as the app reads them (Integer.valueOf). */
    public static class User {
        public final String id, account, company;
        public String password, nickName, headImg = "", remark = "", signature = "", token = "", phoneType = "";
        public int gender = -1;
        /** Others may see the profile (SetShowInfo); friend requests need the user's answer (SetUserIsPass). */
        public boolean showInfo = true, needsPass = true;
        public String onlineState = "0";

        User(String id, String account, String password, String company) {
            this.id = id;
            this.account = account;
            this.password = password;
            this.company = company;
            this.nickName = account;
        }

        /** The user as the SDK reads one (OtherUtil.parseUser, SdkManager.saveLoginUser). */
        public JsonObject json() {
            JsonObject json = new JsonObject();
            json.addProperty("ID", id);
            json.addProperty("NickName", nickName);
            json.addProperty("HeadImg", headImg);
            json.addProperty("Remark", remark);
            json.addProperty("Signature", signature);
            json.addProperty("Gender", gender);
            json.addProperty("Account", account);
            return json;
        }
    }

    /** A message as sent to talkmessage (one-to-one) or talkgroupmessage (to: the group id). */
    public static class Message {
        public final String token, from, to;
        public final boolean group;
        public String type, text, length, yt, remark = "", atUsers = "", serverDate;
        public int isqqh;
        public long timeStamp;
        /** Users who read it (one-to-one: the receiver once it read up to it). */
        public final Set<String> readBy = new LinkedHashSet<>();
        /** Users whose copy is deleted (DelChatRecord). */
        public final Set<String> deletedFor = new LinkedHashSet<>();

        Message(String token, String from, String to, boolean group) {
            this.token = token;
            this.from = from;
            this.to = to;
            this.group = group;
        }

        /**
         * The row the SDK reads (NotificationHelper.saveIncomingMessage, PushUtil.parseJsonMessage): in a
         * group UserID is the sender and FriendID the group; one-to-one FriendID is the sender and UserID
         * the receiver (the readers take FriendID equal to the signed-in user as their own message).
         */
        public JsonObject row() {
            JsonObject row = new JsonObject();
            row.addProperty("UserID", group ? from : to);
            row.addProperty("FriendID", group ? to : from);
            row.addProperty("Type", type);
            row.addProperty("StrText", text);
            row.addProperty("Length", length);
            row.addProperty("ServerDate", serverDate);
            row.addProperty("TimeStmp", timeStamp);
            row.addProperty("Token", token);
            row.addProperty("Remark", remark);
            row.addProperty("isqqh", isqqh);
            if (!yt.isEmpty()) {
                row.addProperty("yuantu", yt);
            }
            return row;
        }
    }

    /** A friend request of from to to; State 0 while to has not answered. */
    public static class FriendRequest {
        public final String from, to;
        public boolean seen;

        FriendRequest(String from, String to) {
            this.from = from;
            this.to = to;
        }
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Set<String>> friends = new HashMap<>();
    /** to -> from -> the request. */
    private final Map<String, Map<String, FriendRequest>> requests = new HashMap<>();
    private final List<Message> messages = new ArrayList<>();
    /** user -> tokens of messages to the user that the user has fetched. */
    private final Map<String, Set<String>> fetched = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private int nextUser = 10001, nextMessage = 1, nextFile = 1;

    // --- replies of the IM API ---

    /** {"code":{"result_code":"0000","code_describe":describe},"result":result}. */
    public static JsonObject ok(String describe, Object result) {
        JsonObject reply = code("0000", describe);
        reply.add("result", Data.GSON.toJsonTree(result));
        return reply;
    }

    /** A list reply: the rows in "options" (as the SDK's helpers read lists). */
    public static JsonObject rows(List<JsonObject> rows) {
        JsonObject reply = code("0000", "成功");
        JsonArray options = new JsonArray();
        for (JsonObject row : rows) {
            options.add(row);
        }
        reply.add("options", options);
        return reply;
    }

    /** A refusal: a code other than "0000" with the reason the app shows (code_describe). */
    public static JsonObject fail(String code, String describe) {
        return code(code, describe);
    }

    private static JsonObject code(String code, String describe) {
        JsonObject status = new JsonObject();
        status.addProperty("result_code", code);
        status.addProperty("code_describe", describe);
        JsonObject reply = new JsonObject();
        reply.add("code", status);
        return reply;
    }

    // --- users ---

    /** A new account, or null when the account is taken. */
    public synchronized User register(String account, String password, String company) {
        if (userByAccount(account) != null) {
            return null;
        }
        User user = new User(String.valueOf(nextUser++), account, password, company);
        users.put(user.id, user);
        return user;
    }

    public synchronized User user(String id) {
        return users.get(id);
    }

    public synchronized User userByAccount(String account) {
        for (User user : users.values()) {
            if (user.account.equals(account)) {
                return user;
            }
        }
        return null;
    }

    /** Gives the user a new sign-in token (the old one stops working). */
    public synchronized String signIn(User user) {
        user.token = "tk-" + UUID.randomUUID();
        return user.token;
    }

    /** Users whose account or nickname holds key (not case-sensitive), not hidden ones but me. */
    public synchronized List<User> search(String key, String me) {
        List<User> found = new ArrayList<>();
        String lower = key.toLowerCase();
        for (User user : users.values()) {
            if ((user.showInfo || user.id.equals(me))
                    && (user.account.toLowerCase().contains(lower) || user.nickName.toLowerCase().contains(lower))) {
                found.add(user);
            }
        }
        return found;
    }

    // --- friends ---

    public synchronized boolean areFriends(String a, String b) {
        return friends(a).contains(b);
    }

    /** The user's friends, in the order made. */
    public synchronized Set<String> friends(String user) {
        Set<String> set = friends.get(user);
        if (set == null) {
            set = new LinkedHashSet<>();
            friends.put(user, set);
        }
        return set;
    }

    public synchronized void befriend(String a, String b) {
        friends(a).add(b);
        friends(b).add(a);
        Map<String, FriendRequest> toA = requests.get(a), toB = requests.get(b);
        if (toA != null) {
            toA.remove(b);
        }
        if (toB != null) {
            toB.remove(a);
        }
    }

    public synchronized boolean unfriend(String a, String b) {
        boolean was = friends(a).remove(b);
        friends(b).remove(a);
        return was;
    }

    /** Records from's request to to (again: the same request). */
    public synchronized FriendRequest request(String from, String to) {
        Map<String, FriendRequest> toUser = requests.get(to);
        if (toUser == null) {
            toUser = new LinkedHashMap<>();
            requests.put(to, toUser);
        }
        FriendRequest request = new FriendRequest(from, to);
        toUser.put(from, request);
        return request;
    }

    /** The requests to the user not answered yet. */
    public synchronized List<FriendRequest> requestsTo(String to) {
        Map<String, FriendRequest> toUser = requests.get(to);
        return toUser == null ? new ArrayList<FriendRequest>() : new ArrayList<>(toUser.values());
    }

    public synchronized boolean removeRequest(String to, String from) {
        Map<String, FriendRequest> toUser = requests.get(to);
        return toUser != null && toUser.remove(from) != null;
    }

    // --- messages ---

    /** Keeps a new message under a new token (at most 32 characters, the socket's token field). */
    public synchronized Message add(String from, String to, boolean group) {
        Message message = new Message("m-" + (nextMessage++) + "-" + UUID.randomUUID().toString().substring(0, 8), from, to, group);
        message.timeStamp = System.currentTimeMillis();
        message.serverDate = Store.now();
        messages.add(message);
        return message;
    }

    public synchronized Message message(String token) {
        for (Message message : messages) {
            if (message.token.equals(token)) {
                return message;
            }
        }
        return null;
    }

    /** Takes a message back: it is no more in any list. */
    public synchronized boolean recall(String token) {
        return messages.remove(message(token));
    }

    /** Adds the notice that stands in place of a recalled message: type 0105, its remark the recalled token. */
    public Message addRecallNotice(Message recalled, String text) {
        Message notice = add(recalled.from, recalled.to, recalled.group);
        notice.type = "0105";
        notice.text = text;
        notice.length = "";
        notice.yt = "";
        notice.remark = recalled.token;
        return notice;
    }

    /** The one-to-one messages between a and b that a has not deleted, oldest first. */
    public synchronized List<Message> conversation(String a, String b) {
        List<Message> list = new ArrayList<>();
        for (Message message : messages) {
            if (!message.group && !message.deletedFor.contains(a)
                    && (message.from.equals(a) && message.to.equals(b) || message.from.equals(b) && message.to.equals(a))) {
                list.add(message);
            }
        }
        return list;
    }

    /** The one-to-one messages to the user not fetched yet, oldest first; marks them fetched when take is set. */
    public synchronized List<Message> takeLeft(String user, boolean take) {
        Set<String> taken = fetchedBy(user);
        List<Message> left = new ArrayList<>();
        for (Message message : messages) {
            if (!message.group && message.to.equals(user) && (take ? taken.add(message.token) : !taken.contains(message.token))) {
                left.add(message);
            }
        }
        return left;
    }

    private Set<String> fetchedBy(String user) {
        Set<String> set = fetched.get(user);
        if (set == null) {
            set = new LinkedHashSet<>();
            fetched.put(user, set);
        }
        return set;
    }

    /** All messages (the caller synchronizes on this state to walk them). */
    public List<Message> messages() {
        return Collections.unmodifiableList(messages);
    }

    // --- files ---

    /** Keeps an uploaded file; returns its path under the server (e.g. "im-sdk/file/3/a.jpg"). */
    public synchronized String keepFile(String name, byte[] bytes) {
        String path = "im-sdk/file/" + (nextFile++) + "/" + (name.isEmpty() ? "file" : name);
        files.put(StubServer.normalize(path), bytes);
        return path;
    }

    public synchronized byte[] file(String path) {
        return files.get(StubServer.normalize(path));
    }

    /** The rows of the messages as the SDK reads them. */
    public static List<JsonObject> rowsOf(List<Message> list) {
        List<JsonObject> rows = new ArrayList<>();
        for (Message message : list) {
            rows.add(message.row());
        }
        return rows;
    }
}
