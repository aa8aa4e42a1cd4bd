/*
 * Part of the stand-in for the IM server (see StubServer, ImState): the friend ("colleague") paths
 * under im-sdk/admin/ of the SDK's FriendApi. ApplyFriend asks the other user (told 1110 on the
 * socket); when the other had asked first, or does not want to answer requests (SetUserIsPass 0), it
 * makes the two friends at once. GetFrindsList gives the requests waiting for the user's answer (State
 * 0) and then the friends (State 1); RemoveApplyFriendListUserInfo refuses a request; DelFriend ends a
 * friendship; SelPCFrind finds users by account or nickname (not those who hide their profile).
 */
package com.ralnozo.stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class ImFriendPaths {

    private final StubServer server;
    private final ImState im;

    ImFriendPaths(StubServer server) {
        this.server = server;
        this.im = server.im;
        server.on("im-sdk/admin/ApplyFriend", this::apply);
        server.on("im-sdk/admin/RemoveApplyFriendListUserInfo", this::refuse);
        server.on("im-sdk/admin/DelFriend", this::delete);
        server.on("im-sdk/admin/GetFriendsList", this::friends);
        server.on("im-sdk/admin/GetFrindsList", this::requestsAndFriends);
        server.on("im-sdk/admin/DoChangeUserIsReadFlag", this::seen);
        server.on("im-sdk/admin/IsFriends", r -> ImState.ok("成功", im.areFriends(r.get("userid"), r.get("friendid"))));
        server.on("im-sdk/admin/SelPCFrind", this::search);
    }

    private Object apply(Request request) {
        String me = request.get("userid"), other = request.get("friendid");
        ImState.User them = im.user(other);
        if (im.user(me) == null || them == null) {
            return ImState.fail("0004", "用户不存在");
        }
        if (me.equals(other)) {
            return ImState.fail("0006", "不能添加自己为同事");
        }
        if (im.areFriends(me, other)) {
            return ImState.fail("0007", "已经是同事了");
        }
        boolean askedFirst = false;
        for (ImState.FriendRequest waiting : im.requestsTo(me)) {
            askedFirst |= waiting.from.equals(other);
        }
        if (askedFirst || !them.needsPass) {
            im.befriend(me, other);
            server.log("im: " + me + " and " + other + " are friends");
            return ImState.ok("已添加为同事", 1);
        }
        im.request(me, other);
        server.log("im: friend request from " + me + " to " + other);
        server.imSocket.deliver(other, "1110" + ImSocket.pad(me, 20) + ImSocket.pad(other, 20));
        return ImState.ok("已发送同事验证", 0);
    }

    private Object refuse(Request request) {
        String me = request.get("userid"), other = request.get("friendid");
        return im.removeRequest(me, other) ? ImState.ok("已拒绝", null) : ImState.fail("0008", "没有该申请");
    }

    private Object delete(Request request) {
        String me = request.get("userid"), other = request.get("friendid");
        if (!im.unfriend(me, other)) {
            return ImState.fail("0009", "不是同事");
        }
        server.log("im: " + me + " removed friend " + other);
        return ImState.ok("已删除", null);
    }

    private List<JsonObject> friendRows(String me) {
        List<JsonObject> rows = new ArrayList<>();
        synchronized (im) {
            for (String id : im.friends(me)) {
                JsonObject row = im.user(id).json();
                row.addProperty("State", 1);
                rows.add(row);
            }
        }
        return rows;
    }

    private Object friends(Request request) {
        return im.user(request.get("userid")) == null ? ImState.fail("0004", "用户不存在") : ImState.rows(friendRows(request.get("userid")));
    }

    private Object requestsAndFriends(Request request) {
        String me = request.get("userid");
        if (im.user(me) == null) {
            return ImState.fail("0004", "用户不存在");
        }
        List<JsonObject> rows = new ArrayList<>();
        for (ImState.FriendRequest waiting : im.requestsTo(me)) {
            JsonObject row = im.user(waiting.from).json();
            row.addProperty("State", 0);
            row.addProperty("IsRead", waiting.seen ? 1 : 0);
            rows.add(row);
        }
        rows.addAll(friendRows(me));
        return ImState.rows(rows);
    }

    /** The user has seen the requests listed so far. */
    private Object seen(Request request) {
        for (ImState.FriendRequest waiting : im.requestsTo(request.get("userid"))) {
            waiting.seen = true;
        }
        return ImState.ok("成功", null);
    }

    private Object search(Request request) {
        String key = request.get("key");
        if (key.isEmpty()) {
            return ImState.fail("0005", "请输入姓名或账号");
        }
        List<JsonObject> rows = new ArrayList<>();
        for (ImState.User user : im.search(key, request.get("userid"))) {
            rows.add(user.json());
        }
        return ImState.rows(rows);
    }
}
