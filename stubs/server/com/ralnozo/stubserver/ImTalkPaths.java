/*
 * Part of the stand-in for the IM server (see StubServer, ImState): the one-to-one talk paths under
 * im-sdk/talk/ of the SDK's ImApi, ChatApi, FriendApi and ImUrls. talkmessage keeps a message (to a
 * user who is no friend: the token "DELETE", which the SDK reads as "no longer a friend"); the sender's
 * app then tells the receiver on the socket (0100, handed on as 1100), and the receiver fetches what is
 * left for them (GetLeaveMessageListByToken, GetLeaveMessageByUseridByAndroid: each message once).
 * updateP2PUserReadDate marks what the reader got from the friend as read and tells the friend (1112 +
 * reader + friend + token, a frame the app passes over); P2PLyNotReadItemList pages the user's messages
 * with whether the friend still has each unread (Count 1) or read it (0). P2PCancelMessageByToken
 * takes a message back and leaves the receiver a notice (type 0105, announced 1100). GetChatRecord
 * pages the history, DelChatRecord deletes it for the asking user.
 */
package com.ralnozo.stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class ImTalkPaths {

    private static final int PAGE = 20;
    private final StubServer server;
    private final ImState im;

    ImTalkPaths(StubServer server) {
        this.server = server;
        this.im = server.im;
        server.on("im-sdk/talk/talkmessage", this::talk);
        server.on("im-sdk/talk/GetLeaveMessageListByToken", this::leftByToken);
        server.on("im-sdk/talk/GetLeaveMessageByUseridByAndroid", this::left);
        server.on("im-sdk/talk/updateP2PUserReadDate", this::read);
        server.on("im-sdk/talk/P2PLyNotReadItemList", this::unread);
        server.on("im-sdk/talk/P2PCancelMessageByToken", this::recall);
        server.on("im-sdk/talk/GetChatRecord", this::history);
        server.on("im-sdk/talk/DelChatRecord", this::deleteHistory);
        server.on("im-sdk/talk/PhoneBaiduAiVoiceToText", this::voiceToText);
    }

    private static JsonObject sent(String token, ImState.Message message) {
        JsonObject result = new JsonObject();
        result.addProperty("token", token);
        result.addProperty("serDate", message == null ? Store.now() : message.serverDate);
        result.addProperty("TimeStmp", message == null ? System.currentTimeMillis() : message.timeStamp);
        result.addProperty("flag", message != null);
        return result;
    }

    private Object talk(Request request) {
        String from = request.get("userid"), to = request.get("friendid");
        if (im.user(from) == null || im.user(to) == null) {
            return ImState.fail("0004", "用户不存在");
        }
        if (!from.equals(to) && !im.areFriends(from, to)) {
            server.log("im: message from " + from + " to " + to + " refused: not friends");
            return ImState.ok("对方不是你的同事", sent("DELETE", null));
        }
        ImState.Message message = im.add(from, to, false);
        message.type = request.get("type");
        message.text = request.get("strtext");
        message.length = request.get("length");
        message.yt = request.get("yt");
        message.isqqh = request.getInt("isqqh", 0);
        server.log("im: message " + message.token + " (" + message.type + ") from " + from + " to " + to + ": " + message.text);
        return ImState.ok("发送成功", sent(message.token, message));
    }

    /**
     * What a 1100 frame announced: the messages left for the user, and the user's own message of token (isour).
     * With isUp=false they are handed out and stay left.
     */
    private Object leftByToken(Request request) {
        String me = request.get("userid");
        ImState.Message announced = im.message(request.get("token"));
        List<ImState.Message> rows = me.isEmpty() ? new ArrayList<ImState.Message>() : im.takeLeft(me, !"false".equals(request.get("isUp")));
        if (announced != null && !rows.contains(announced) && (me.isEmpty() || announced.from.equals(me))) {
            rows.add(announced);
        }
        return ImState.rows(ImState.rowsOf(rows));
    }

    private Object left(Request request) {
        return ImState.rows(ImState.rowsOf(im.takeLeft(request.get("userid"), true)));
    }

    /** The user (userid) read what fuserid sent them. */
    private Object read(Request request) {
        String reader = request.get("userid"), friend = request.get("fuserid");
        String last = null;
        synchronized (im) {
            for (ImState.Message message : im.conversation(reader, friend)) {
                if (message.from.equals(friend) && message.readBy.add(reader)) {
                    last = message.token;
                }
            }
        }
        if (last != null) {
            server.log("im: " + reader + " read " + friend + "'s messages up to " + last);
            server.imSocket.deliver(friend, "1112" + ImSocket.pad(reader, 20) + ImSocket.pad(friend, 20) + last);
        }
        return ImState.ok("成功", null);
    }

    /**
     * A page of the user's messages to friendid, newest first, from the cursor token on to older ones:
     * Count 1 while the friend has it unread, 0 once read. The app starts at its newest own message
     * (that one is in the page) and goes on from the page's last row (that one is not again), so an empty
     * page ends its paging; an empty or unknown token starts at the newest.
     */
    private Object unread(Request request) {
        String me = request.get("userid"), friend = request.get("friendid"), token = request.get("token");
        List<JsonObject> rows = new ArrayList<>();
        synchronized (im) {
            List<ImState.Message> mine = new ArrayList<>();
            for (ImState.Message message : im.conversation(me, friend)) {
                if (message.from.equals(me)) {
                    mine.add(0, message);
                }
            }
            int start = 0;
            for (int i = 0; i < mine.size(); i++) {
                if (mine.get(i).token.equals(token)) {
                    start = i == 0 ? 0 : i + 1;
                }
            }
            for (ImState.Message message : mine.subList(Math.min(start, mine.size()), Math.min(start + PAGE, mine.size()))) {
                JsonObject row = new JsonObject();
                row.addProperty("Token", message.token);
                row.addProperty("Count", message.readBy.contains(friend) ? 0 : 1);
                rows.add(row);
            }
        }
        server.log("im: unread page of " + me + " to " + friend + " from " + token + ": " + rows.size() + " rows");
        return ImState.rows(rows);
    }

    private Object recall(Request request) {
        ImState.Message message = im.message(request.get("token"));
        if (message == null || message.group || !im.recall(message.token)) {
            return ImState.fail("0010", "消息不存在或已撤回");
        }
        ImState.Message notice = im.addRecallNotice(message, "对方撤回了一条消息");
        server.log("im: " + message.from + " recalled " + message.token);
        server.imSocket.deliver(message.to, "1100" + ImSocket.pad(message.from, 20) + ImSocket.pad(message.to, 20) + notice.token);
        return ImState.ok("撤回成功", null);
    }

    /** The 20 messages before token (the newest 20 when token is empty or unknown), oldest first. */
    private Object history(Request request) {
        List<ImState.Message> all = im.conversation(request.get("userid"), request.get("friendid"));
        int end = all.size();
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).token.equals(request.get("token"))) {
                end = i;
            }
        }
        return ImState.rows(ImState.rowsOf(all.subList(Math.max(0, end - PAGE), end)));
    }

    private Object deleteHistory(Request request) {
        String me = request.get("userid");
        synchronized (im) {
            for (ImState.Message message : im.conversation(me, request.get("friendid"))) {
                message.deletedFor.add(me);
            }
        }
        server.log("im: " + me + " deleted the record with " + request.get("friendid"));
        return ImState.ok("删除成功", null);
    }

    /**
     * Stands in for the speech recognition service behind PhoneBaiduAiVoiceToText, which can't be had
     * here: the recording is not recognised; the reply says so, in the form the app shows.
     */
    private Object voiceToText(Request request) {
        return ImState.ok("成功", "（语音识别服务不可用）");
    }
}
