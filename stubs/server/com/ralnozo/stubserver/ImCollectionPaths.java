/*
 * Part of the stand-in for the IM server (see StubServer, ImState): each user's collection of chat
 * messages (the chat screen's "收藏"), kept in memory. A collected message is copied, so it stays in
 * the collection after it is recalled. Paths under im-sdk/talk/ as the SDK's ImUrls calls them.
 */
package com.ralnozo.stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ImCollectionPaths {

    private final StubServer server;
    private final ImState im;
    private final ImGroupPaths groups;
    /** Every user's collected messages, in the order collected. */
    private final List<JsonObject> collections = new ArrayList<>();
    private int nextId = 1;

    ImCollectionPaths(StubServer server, ImGroupPaths groups) {
        this.server = server;
        this.im = server.im;
        this.groups = groups;
        server.on("im-sdk/talk/InsertToCollection", this::collect);
        server.on("im-sdk/talk/CollectionByItem", this::list);
        server.on("im-sdk/talk/DeleteCollection", this::delete);
    }

    /**
     * InsertToCollection (OtherUtil.collectMessage): userid collects the message its token names, one
     * of its own conversation (friendid: the peer or, with isgroup, the group).
     */
    private Object collect(Request request) {
        String user = request.get("userid");
        ImState.Message message = im.message(request.get("token"));
        if (message == null) {
            return ImState.fail("0401", "消息不存在");
        }
        boolean mine = message.group ? groups.isMember(message.to, user) : message.from.equals(user) || message.to.equals(user);
        if (!mine) {
            return ImState.fail("0402", "不能收藏这条消息");
        }
        JsonObject row = message.row();
        synchronized (this) {
            for (JsonObject kept : collections) {
                if (Data.text(kept, "CollectUserID").equals(user) && Data.text(kept, "Token").equals(message.token)) {
                    return ImState.fail("0403", "已经收藏过了");
                }
            }
            row.addProperty("ID", String.valueOf(nextId++));
            row.addProperty("CollectUserID", user);
            row.addProperty("IsGroup", message.group);
            row.addProperty("CollectDate", Store.now());
            ImState.User sender = im.user(message.from);
            row.addProperty("NickName", sender == null ? "" : sender.nickName);
            row.addProperty("HeadImg", sender == null ? "" : sender.headImg);
            collections.add(row);
        }
        server.log("im collection " + Data.text(row, "ID") + ": " + user + " collected " + message.token);
        return ImState.ok("收藏成功", row);
    }

    /** CollectionByItem: userid's collection, newest first; type (a message type) and key (in the text) filter it. */
    private Object list(Request request) {
        String user = request.get("userid"), type = request.get("type"), key = request.get("key").toLowerCase();
        List<JsonObject> rows = new ArrayList<>();
        synchronized (this) {
            for (JsonObject row : collections) {
                if (Data.text(row, "CollectUserID").equals(user) && (type.isEmpty() || type.equals(Data.text(row, "Type")))
                        && Data.text(row, "StrText").toLowerCase().contains(key)) {
                    rows.add(0, row.deepCopy());
                }
            }
        }
        return ImState.rows(rows);
    }

    /** DeleteCollection: the collected message with this id is dropped. */
    private Object delete(Request request) {
        String id = request.get("id");
        synchronized (this) {
            for (Iterator<JsonObject> it = collections.iterator(); it.hasNext(); ) {
                if (Data.text(it.next(), "ID").equals(id)) {
                    it.remove();
                    server.log("im collection " + id + " deleted");
                    return ImState.ok("删除成功", null);
                }
            }
        }
        return ImState.fail("0404", "收藏不存在");
    }
}
