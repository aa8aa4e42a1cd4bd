/*
 * Part of the stand-in for the app's backend (see StubServer): the push path. A vendor push carries
 * a short text that the backend's push sender wrote, e.g. {"type":1,"id":101} (type 1 a news item,
 * web page or video of news.json; 2 a live room of live-rooms.json, the app enters it by its id and
 * anchor t_U_User_Id; 4 the knockout page; 5 a notice of notices.json, opened at its url (linkUrl);
 * nid, when given, the announcement the push belongs to, which the app then marks read with
 * user/addAnnuse or, for a live room, user/addAnnuseBySt; a notice push belongs to its notice). When it is clicked the app sends that text, DES-encrypted, as jsonStr to
 * Advert/pushShow (PushMessageHandler, HuaWeiPushActivity, OppoPushActivity) and opens what the
 * reply names: "jsonStr" the notice as a JSON string (type, nid), "data" the item with the fields
 * those classes read.
 */
package com.ralnozo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

class PushPaths {

    /** The kinds of push, as the push text's "type" and the app's switch name them. */
    static final int NEWS = 1, LIVE = 2, KNOCKOUT = 4, NOTICE = 5;

    private final StubServer server;

    PushPaths(StubServer server) {
        this.server = server;
        server.on("Advert/pushShow", this::pushShow);
    }

    private Object pushShow(Request request) throws Exception {
        JsonObject push;
        int type;
        String id;
        try {
            push = JsonParser.parseString(request.get("jsonStr")).getAsJsonObject();
            type = Data.number(push, "type");
            id = Data.text(push, "id");
        } catch (RuntimeException e) {
            return StubServer.reply(10002, "推送内容无效");
        }
        JsonObject item = null;
        if (type == NEWS) {
            item = find(server.data.array("news.json"), id);
        } else if (type == LIVE) {
            item = find(server.data.object("live-rooms.json").getAsJsonArray("rooms"), id);
        } else if (type == NOTICE) {
            item = find(server.data.array("notices.json"), id);
            if (item != null) {
                item.addProperty("url", Data.text(item, "linkUrl"));
            }
        }
        if (item == null && type != KNOCKOUT) {
            server.log("push " + push + ": no such item");
            return StubServer.reply(10002, "该内容不存在");
        }
        JsonObject notice = new JsonObject();
        notice.addProperty("type", type);
        if (push.has("nid") || type == NOTICE) {
            notice.addProperty("nid", push.has("nid") ? Data.text(push, "nid") : id);
        }
        server.log("push " + push + " shows " + (item == null ? "type " + type : Data.text(item, type == LIVE ? "roomName" : "title")));
        JsonObject reply = StubServer.ok("获取成功", item);
        reply.addProperty("jsonStr", notice.toString());
        return reply;
    }

    private static JsonObject find(JsonArray items, String id) {
        for (JsonElement item : items) {
            if (id.equals(Data.text(item.getAsJsonObject(), "id"))) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }
}
