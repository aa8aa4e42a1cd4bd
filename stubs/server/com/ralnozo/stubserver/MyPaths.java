/*
 * Part of the stand-in for the app's backend (see StubServer): the "my" pages' lists. Collections
 * (made through Advert/addorremovelikeandcoll, see NewsPaths) per channel, followed anchors, watch
 * records, system notices with each user's read and deleted marks. The items collected or watched
 * are looked up in the data (news.json, channels.json, live-rooms.json); notices.json holds the
 * notices. As in the other
 * path groups, a list belongs to the member its userid names; a guest (-100) gets 10003.
 */
package com.ralnozo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class MyPaths {

    private final StubServer server;

    MyPaths(StubServer server) {
        this.server = server;
        on("Collection/GetAll", this::collections);
        on("Advert/removecollectionlist", this::removeCollections);
        on("LiveBroadcast/AnchorCollection", this::followedAnchors);
        on("Record/Add", this::addRecord);
        on("Record/GetAll", this::records);
        on("Record/Delete", this::deleteAllRecords);
        on("Record/DeleteByIds", this::deleteRecords);
        on("user/systemMessage", this::notices);
        on("user/addAnnuse", request -> readNotice(request, false));
        on("user/addAnnuseBySt", request -> readNotice(request, true));
        on("User/deleteAnnuse", this::deleteNotices);
    }

    /** Registers a route whose every request is logged with its path and result code. */
    private void on(String path, StubServer.Route route) {
        server.on(path, request -> {
            JsonObject answer = (JsonObject) route.answer(request);
            server.log(request.path + " -> " + answer.get("code").getAsString());
            return answer;
        });
    }

    /** The member the request is sent for (its userid, as the other path groups take it), or null for a guest. */
    static String member(Request request) {
        String user = request.user();
        return user == null || "-100".equals(user) || "0".equals(user) ? null : user;
    }

    private static JsonObject loginNeeded() {
        return StubServer.reply(10003, "登录已失效，请重新登录");
    }

    /**
     * The item id of a channel as the data holds it, or null (also when its data file isn't there):
     * 1 and -1 (news videos) news.json; 19 and 4 TV, 18 and 5 radio, 7 video (channels.json); 6 a
     * live room (live-rooms.json).
     */
    private JsonObject item(String channel, String id) {
        try {
            JsonArray items;
            if ("1".equals(channel) || "-1".equals(channel)) {
                items = server.data.array("news.json");
            } else if ("6".equals(channel)) {
                items = server.data.object("live-rooms.json").getAsJsonArray("rooms");
            } else {
                String kind = "19".equals(channel) || "4".equals(channel) ? "tvs"
                        : "18".equals(channel) || "5".equals(channel) ? "radios" : "videos";
                items = server.data.object("channels.json").getAsJsonArray(kind);
            }
            for (JsonElement item : items) {
                if (id.equals(Data.text(item.getAsJsonObject(), "id"))) {
                    return item.getAsJsonObject();
                }
            }
        } catch (IOException | RuntimeException missing) {
            // no such data (yet): the item is shown by its id only
        }
        return null;
    }

    /** An item's pictures as [{fileurl}]: its imgUrls list, or its imgUrl (a JSON list as text, or one URL). */
    private static JsonArray pictures(JsonObject item) {
        if (item.has("imgUrls") && item.get("imgUrls").isJsonArray()) {
            return item.getAsJsonArray("imgUrls");
        }
        String imgUrl = Data.text(item, "imgUrl");
        if (imgUrl.startsWith("[")) {
            return JsonParser.parseString(imgUrl).getAsJsonArray();
        }
        JsonArray list = new JsonArray();
        String url = imgUrl.isEmpty() ? Data.text(item, "headImg") : imgUrl;
        if (!url.isEmpty()) {
            JsonObject picture = new JsonObject();
            picture.addProperty("fileurl", url);
            list.add(picture);
        }
        return list;
    }

    private static String firstPicture(JsonObject item) {
        JsonArray pictures = pictures(item);
        return pictures.size() == 0 ? "" : Data.text(pictures.get(0).getAsJsonObject(), "fileurl");
    }

    /** One page of the user's collections of a channel, the last made first, with the items' fields. */
    private Object collections(Request request) {
        String user = member(request);
        if (user == null) {
            return loginNeeded();
        }
        String channel = request.get("channelId");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject mark : server.store.collections(user)) {
            if (!channel.equals(Data.text(mark, "channel"))) {
                continue;
            }
            String id = Data.text(mark, "newsid");
            JsonObject item = item(channel, id);
            JsonObject row = new JsonObject();
            row.addProperty("id", Integer.parseInt(id));
            row.addProperty("title", item == null ? "" : Data.text(item, "title"));
            row.addProperty("zhaiYao", item == null ? "" : Data.text(item, "zhaiYao"));
            row.addProperty("linkUrl", item == null ? "" : Data.text(item, "linkUrl"));
            row.addProperty("shareurl", item == null ? "" : Data.text(item, "shareurl"));
            row.addProperty("titleimg", item == null ? 0 : Data.number(item, "titleimg"));
            row.addProperty("showStyle", item == null ? 0 : Data.number(item, "showStyle"));
            row.add("imgUrls", item == null ? new JsonArray() : pictures(item));
            row.addProperty("addDateTime", Data.text(mark, "addDateTime"));
            rows.add(row);
        }
        JsonObject data = new JsonObject();
        data.addProperty("total", rows.size());
        data.add("collecs", Data.GSON.toJsonTree(Data.page(rows, request.pageIndex(), request.pageSize())));
        return StubServer.ok("获取成功", data);
    }

    /** Removes the collections newsids (joined with commas) of a channel. */
    private Object removeCollections(Request request) {
        String user = member(request);
        if (user == null) {
            return loginNeeded();
        }
        int removed = 0;
        for (String id : request.get("newsids").split(",")) {
            if (!id.trim().isEmpty() && server.store.mark(user, Store.COLLECT, id.trim(), request.get("channel"), false)) {
                removed++;
            }
        }
        if (removed == 0) {
            return AccountPaths.message("请选择要删除的收藏");
        }
        return StubServer.ok("删除成功", removed);
    }

    /** One page of the anchors the user follows (collections of channel 6: the anchors' user ids). */
    private Object followedAnchors(Request request) {
        String user = member(request);
        if (user == null) {
            return loginNeeded();
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject mark : server.store.collections(user)) {
            if ("6".equals(Data.text(mark, "channel"))) {
                String anchorId = Data.text(mark, "newsid");
                JsonObject anchor = server.store.account(anchorId);
                JsonObject row = new JsonObject();
                row.addProperty("id", Integer.parseInt(anchorId));
                row.addProperty("nickname", anchor == null ? "" : Data.text(anchor, "nickname"));
                row.addProperty("headImg", anchor == null ? "" : Data.text(anchor, "headImg"));
                row.addProperty("signature", anchor == null ? "" : Data.text(anchor, "signature"));
                row.addProperty("isLive", isLive(anchorId) ? 1 : 0);
                rows.add(row);
            }
        }
        JsonObject reply = StubServer.ok("获取成功", Data.page(rows, request.pageIndex(), request.pageSize()));
        reply.addProperty("total", rows.size());
        return reply;
    }

    private boolean isLive(String anchorId) {
        try {
            for (JsonObject room : Data.objects(server.data.object("live-rooms.json").getAsJsonArray("rooms"))) {
                if (anchorId.equals(Data.text(room, "t_U_User_Id")) && Data.number(room, "isLive") == 1) {
                    return true;
                }
            }
        } catch (IOException | RuntimeException missing) {
            // no live rooms in the data
        }
        return false;
    }

    /** Records that the user watched (or listened to) infoId of channelId, for second seconds. */
    private Object addRecord(Request request) {
        String user = member(request);
        if (user == null) {
            return loginNeeded();
        }
        String channel = request.get("channelId");
        String infoId = request.get("infoId");
        if (infoId.isEmpty() || channel.isEmpty()) {
            return AccountPaths.message("参数错误");
        }
        JsonObject item = item(channel, infoId);
        JsonObject fields = new JsonObject();
        fields.addProperty("title", item == null ? "" : Data.text(item, "title"));
        fields.addProperty("zhaiYao", item == null ? "" : Data.text(item, "zhaiYao"));
        fields.addProperty("linkUrl", item == null ? "" : Data.text(item, "linkUrl"));
        fields.addProperty("imgUrl", item == null ? "" : firstPicture(item));
        fields.add("imgUrls", item == null ? new JsonArray() : pictures(item));
        fields.addProperty("t_U_User_Id", item == null ? 0 : Data.number(item, "t_U_User_Id"));
        synchronized (server.store) {
            server.store.addRecord(user, channel, infoId, fields).addProperty("second", request.getInt("second", 0));
        }
        return StubServer.ok("记录成功", null);
    }

    /** The records of a channel (-1 news videos, 4, 5, 6, 7, 18, 19), a page of them, each under its item's id. */
    private Object records(Request request) {
        String user = member(request);
        if (user == null) {
            return loginNeeded();
        }
        String channel = request.get("channelId");
        List<JsonObject> rows = new ArrayList<>();
        synchronized (server.store) {
            for (JsonObject record : server.store.records(user)) {
                if (inChannel(record, channel)) {
                    JsonObject row = record.deepCopy();
                    row.addProperty("id", Integer.parseInt(Data.text(record, "linkId")));
                    rows.add(row);
                }
            }
        }
        JsonObject data = new JsonObject();
        data.add("records", Data.GSON.toJsonTree(Data.page(rows, request.pageIndex(), request.pageSize())));
        JsonObject reply = StubServer.ok("获取成功", data);
        reply.addProperty("total", rows.size());
        return reply;
    }

    /**
     * Whether a record belongs to the channel asked for: its own, and for 广播 (18) and 电视 (19)
     * also the listens of the radio player (5, 听广播) and the views of the TV player (4, 看电视).
     */
    private static boolean inChannel(JsonObject record, String channel) {
        String recorded = Data.text(record, "channelId");
        return channel.equals(recorded) || "18".equals(channel) && "5".equals(recorded)
                || "19".equals(channel) && "4".equals(recorded);
    }

    private Object deleteAllRecords(Request request) {
        return deleteRecords(request, null);
    }

    private Object deleteRecords(Request request) {
        return deleteRecords(request, Arrays.asList(request.get("ids").split(",")));
    }

    /** Deletes the user's records of a channel: those of the items ids, or all when ids is null. */
    private Object deleteRecords(Request request, List<String> ids) {
        String user = member(request);
        if (user == null) {
            return loginNeeded();
        }
        String channel = request.get("channelId");
        int deleted = 0;
        synchronized (server.store) {
            List<JsonObject> records = server.store.records(user);
            for (JsonObject record : new ArrayList<>(records)) {
                if (inChannel(record, channel) && (ids == null || ids.contains(Data.text(record, "linkId")))) {
                    records.remove(record);
                    deleted++;
                }
            }
        }
        if (deleted == 0) {
            return AccountPaths.message("没有可删除的记录");
        }
        return StubServer.ok("删除成功", deleted);
    }

    /** The notices of notices.json (type 2: a live room's start, reported with addAnnuseBySt). */
    static List<JsonObject> notices(StubServer server) throws IOException {
        return Data.objects(server.data.array("notices.json"));
    }

    /** The user's notices, the newest first, without the deleted ones; num 1 marks the read ones. */
    private Object notices(Request request) throws IOException {
        String user = member(request);
        if (user == null) {
            return loginNeeded();
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject notice : notices(server)) {
            String id = Data.text(notice, "id");
            if (!server.store.isNoticeDeleted(user, id)) {
                notice.addProperty("num", server.store.isNoticeRead(user, id) ? 1 : 0);
                rows.add(notice);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("count", rows.size());
        data.add("Details", Data.GSON.toJsonTree(Data.page(rows, request.pageIndex(), request.pageSize())));
        return StubServer.ok("获取成功", data);
    }

    /** Marks notice Announcementid read for userid: a live room's notice (bySt) or another one. */
    private Object readNotice(Request request, boolean bySt) throws IOException {
        String user = member(request);
        if (user == null) {
            return loginNeeded();
        }
        String id = request.get("Announcementid");
        for (JsonObject notice : notices(server)) {
            if (id.equals(Data.text(notice, "id")) && bySt == (Data.number(notice, "type") == 2)) {
                server.store.readNotice(user, id);
                return StubServer.ok("已读", null);
            }
        }
        return AccountPaths.message("该通知不存在");
    }

    /** Deletes the notices Announcementid (ids joined with commas) from the user's list. */
    private Object deleteNotices(Request request) {
        String user = member(request);
        if (user == null) {
            return loginNeeded();
        }
        int deleted = 0;
        for (String id : request.get("Announcementid").split(",")) {
            if (!id.trim().isEmpty()) {
                server.store.deleteNotice(user, id.trim());
                deleted++;
            }
        }
        if (deleted == 0) {
            return AccountPaths.message("请选择要删除的通知");
        }
        return StubServer.ok("删除成功", deleted);
    }
}
