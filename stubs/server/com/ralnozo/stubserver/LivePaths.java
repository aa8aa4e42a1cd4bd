/*
 * Part of the stand-in for the app's backend (see StubServer): the live-room paths (the paged and
 * searched list of rooms on air, a room's detail with the chat socket's address, viewers, likes of
 * a room and follows of its anchor, the channel search page with each member's search records,
 * the comment word check) and the anchor's own ones (check the room, cover, open, push, close,
 * goods link). Data: live-rooms.json, words.json; rooms and records change in LiveRooms, likes
 * and follows are kept in the Store.
 */
package com.ralnozo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class LivePaths {

    private final StubServer server;
    private final LiveRooms rooms;

    LivePaths(StubServer server) throws IOException {
        this.server = server;
        rooms = new LiveRooms(server.data);
        server.on("LiveBroadcast/LiveRooms", this::liveRooms);
        server.on("LiveBroadcast/LiveRoomsDetailById", this::roomDetail);
        server.on("LiveBroadcast/LiveRoomsDetailNum", this::viewerCount);
        server.on("LiveBroadcast/VideoLookNum", this::look);
        server.on("LiveBroadcast/IsColl", this::followsAnchor);
        server.on("Advert/AnchorColl", this::likeOrFollow);
        server.on("LiveBroadcast/searchLiveList", this::searchPage);
        server.on("LiveBroadcast/AddSearchRecord", this::addSearchRecord);
        server.on("LiveBroadcast/DeleteSearchRecord", this::deleteSearchRecords);
        server.on("TextCheck/Check", this::checkText);
        server.on("LiveBroadcast/CheckLiveRoom", this::checkRoom);
        server.on("LiveBroadcast/UploadCover", this::uploadCover);
        server.on("LiveBroadcast/OpenLive", this::openLive);
        server.on("LiveBroadcast/PushLive", this::pushLive);
        server.on("LiveBroadcast/CloseLive", this::closeLive);
        server.on("LiveBroadcast/getlinkById", this::goodsLink);
    }

    /** The member the request is sent for (userid with its login token), else null. */
    private String member(Request request, String idName) {
        JsonObject account = server.store.loggedIn(request.get(idName), request.get("token"));
        return account == null ? null : Data.text(account, "id");
    }

    private static JsonObject loginNeeded() {
        return StubServer.reply(10003, "请先登录");
    }

    /** One page of the rooms on air whose name, anchor or type holds the search word ("dimension"). */
    private Object liveRooms(Request request) {
        String word = request.get("dimension").toLowerCase();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject room : rooms.onAir()) {
            for (String name : new String[]{"roomName", "nickname", "typeName"}) {
                if (Data.text(room, name).toLowerCase().contains(word)) {
                    found.add(room);
                    break;
                }
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("total", found.size());
        data.add("lives", Data.GSON.toJsonTree(Data.page(found, request.pageIndex(), request.pageSize())));
        return StubServer.ok("获取成功", data);
    }

    /** A room as a viewer enters it: its stream ("url", a JSON text with m3u8) and the chat socket (ip, port). */
    private Object roomDetail(Request request) {
        JsonObject room = rooms.room(request.get("id"));
        if (room == null) {
            return StubServer.reply(10002, "该直播间不存在");
        }
        JsonObject url = new JsonObject();
        url.addProperty("m3u8", Data.text(room, "m3u8"));
        room.addProperty("url", url.toString());
        room.addProperty("ip", "127.0.0.1");
        room.addProperty("port", server.livePort());
        room.addProperty("T_U_LiveBroadcast_Type_id", Data.number(room, "typeId"));
        room.addProperty("shareurl", "https://h5.sjtv.example/live/" + Data.text(room, "id"));
        return StubServer.ok("获取成功", room);
    }

    private Object viewerCount(Request request) {
        JsonObject room = rooms.room(request.get("id"));
        return room == null ? StubServer.reply(10002, "该直播间不存在")
                : StubServer.ok("获取成功", String.valueOf(Data.number(room, "numberOfViewers")));
    }

    /** A viewer comes into the room. */
    private Object look(Request request) {
        int count = rooms.look(request.get("id"));
        return count < 0 ? StubServer.reply(10002, "该直播间不存在") : StubServer.ok("获取成功", String.valueOf(count));
    }

    /** Whether member usrId follows anchor userId (the first userId sent: the helper adds the member's after it). */
    private Object followsAnchor(Request request) {
        String user = member(request, "usrId");
        if (user == null) {
            return loginNeeded();
        }
        return StubServer.ok("获取成功", server.store.isMarked(user, Store.COLLECT, request.get("userId")));
    }

    /**
     * The room's like (type 1, newsid the room) or the follow of an anchor (type 2, newsid the
     * anchor); istrue 1 adds, 2 takes it back. Likes count on Advert/LikeNum as other likes do.
     */
    private Object likeOrFollow(Request request) {
        String user = member(request, "userid");
        if (user == null) {
            return loginNeeded();
        }
        String id = request.get("newsid");
        int type = request.getInt("type", 0);
        int isTrue = request.getInt("istrue", 0);
        if (id.isEmpty() || (type != Store.LIKE && type != Store.COLLECT) || (isTrue != 1 && isTrue != 2)) {
            return StubServer.reply(10002, "参数错误");
        }
        server.store.mark(user, type, id, request.get("channel"), isTrue == 1);
        String what = type == Store.LIKE ? "点赞" : "关注";
        return StubServer.ok(isTrue == 1 ? what + "成功" : "取消" + what, null);
    }

    /** The channel search page: hot anchors (of the rooms on air), the room types, the member's records (null: none kept). */
    private Object searchPage(Request request) {
        JsonArray anchors = new JsonArray();
        for (JsonObject room : rooms.onAir()) {
            JsonObject anchor = new JsonObject();
            anchor.addProperty("nickname", Data.text(room, "nickname"));
            anchor.addProperty("id", Data.text(room, "t_U_User_Id"));
            anchors.add(anchor);
        }
        JsonArray types = new JsonArray();
        for (String name : rooms.typeNames()) {
            JsonObject type = new JsonObject();
            type.addProperty("name", name);
            types.add(type);
        }
        String user = member(request, "userid");
        List<String> words = user != null ? rooms.records(user) : new ArrayList<>();
        JsonElement records = JsonNull.INSTANCE;
        if (!words.isEmpty()) {
            JsonArray list = new JsonArray();
            for (String word : words) {
                JsonObject record = new JsonObject();
                record.addProperty("soeTitle", word);
                list.add(record);
            }
            records = list;
        }
        JsonObject data = new JsonObject();
        data.add("hotlivelist", anchors);
        data.add("hottypelist", types);
        data.add("recordList", records);
        return StubServer.ok("获取成功", data);
    }

    private Object addSearchRecord(Request request) {
        String user = member(request, "userid");
        if (user == null) {
            return loginNeeded();
        }
        String word = request.get("content");
        if (word.isEmpty()) {
            return StubServer.reply(10002, "请输入搜索内容");
        }
        rooms.addRecord(user, word);
        server.log("search record of " + user + ": " + word);
        return StubServer.ok("添加成功", null);
    }

    private Object deleteSearchRecords(Request request) {
        String user = member(request, "userid");
        if (user == null) {
            return loginNeeded();
        }
        rooms.clearRecords(user);
        server.log("search records of " + user + " deleted");
        return StubServer.ok("删除成功", null);
    }

    /** 10002 with a message for the user when the text holds a word of words.json. */
    private Object checkText(Request request) throws IOException {
        String text = request.get("content");
        for (JsonElement word : server.data.array("words.json")) {
            if (text.contains(word.getAsString())) {
                server.log("text check refused \"" + text + "\"");
                return StubServer.reply(10002, "内容含有敏感词，请修改后再发送");
            }
        }
        return StubServer.ok("检测通过", null);
    }

    /** The anchor's room (made on first asking) with the address the pusher pushes to. */
    private Object checkRoom(Request request) {
        String anchor = member(request, "userid");
        if (anchor == null || !anchor.equals(request.get("t_U_User_Id"))) {
            return loginNeeded();
        }
        JsonObject account = server.store.account(anchor);
        if (Data.number(account, "isAnchor") < 1) {
            return StubServer.reply(10002, "您还不是主播");
        }
        JsonObject room = rooms.roomOf(anchor, Data.text(account, "nickname"), request.get("T_U_LiveBroadcast_Type_id"));
        room.addProperty("pushUrl", "rtmp://push.sjtv.example/live/" + Data.text(room, "number"));
        room.addProperty("shareurl", "https://h5.sjtv.example/live/" + Data.text(room, "id"));
        room.addProperty("sharetitle", Data.text(room, "roomName"));
        room.addProperty("zhaiYao", Data.text(room, "roomName"));
        return StubServer.ok("获取成功", room);
    }

    /** Why the member sending may not change room id (null: it is the member's own). */
    private JsonObject refusal(Request request) {
        String user = member(request, "userid");
        if (user == null) {
            return loginNeeded();
        }
        JsonObject room = rooms.room(request.get("id"));
        if (room == null || !user.equals(Data.text(room, "t_U_User_Id"))) {
            return StubServer.reply(10002, "不是您的直播间");
        }
        return null;
    }

    /** The first address of a value the uploader joins with commas ("url," for one file). */
    private static String firstFile(String files) {
        for (String file : files.split(",")) {
            if (!file.trim().isEmpty()) {
                return file.trim();
            }
        }
        return "";
    }

    private Object uploadCover(Request request) {
        String cover = firstFile(request.get("coverUrl"));
        if (cover.isEmpty()) {
            return StubServer.reply(10002, "请上传封面");
        }
        JsonObject refusal = refusal(request);
        if (refusal != null) {
            return refusal;
        }
        rooms.update(request.get("id"), "headImg", cover);
        server.log("live room " + request.get("id") + " cover " + cover);
        return StubServer.ok("上传成功", null);
    }

    private Object openLive(Request request) {
        JsonObject refusal = refusal(request);
        if (refusal != null) {
            return refusal;
        }
        String name = request.get("roomName");
        String cover = firstFile(request.get("headImg"));
        if (name.isEmpty() || cover.isEmpty()) {
            return StubServer.reply(10002, name.isEmpty() ? "请输入房间名" : "请上传封面");
        }
        rooms.update(request.get("id"), "roomName", name, "headImg", cover, "isLive", 1,
                "playTime", Store.now(), "numberOfViewers", 0);
        server.log("live room " + request.get("id") + " \"" + name + "\" opened by " + request.user() + " with cover " + cover
                + " (chat " + request.get("ip") + ":" + request.get("udp") + ")");
        return StubServer.ok("开播成功", null);
    }

    private Object pushLive(Request request) {
        JsonObject refusal = refusal(request);
        if (refusal != null) {
            return refusal;
        }
        server.log("live room " + request.get("id") + " pushing");
        return StubServer.ok("推流成功", null);
    }

    private Object closeLive(Request request) {
        JsonObject refusal = refusal(request);
        if (refusal != null) {
            return refusal;
        }
        rooms.update(request.get("id"), "isLive", 0);
        server.log("live room " + request.get("id") + " closed after " + request.get("playTime")
                + ", " + request.get("numberOfViewers") + " viewers");
        return StubServer.ok("关播成功", null);
    }

    /** The room's goods link (isLink 1: linkTitle, imgUrl, linkUrl, listlink). */
    private Object goodsLink(Request request) {
        JsonObject room = rooms.room(request.get("id"));
        if (room == null) {
            return StubServer.reply(10002, "该直播间不存在");
        }
        JsonObject data = new JsonObject();
        for (String name : new String[]{"isLink", "linkTitle", "imgUrl", "linkUrl", "listlink"}) {
            if (room.has(name)) {
                data.add(name, room.get(name));
            }
        }
        return StubServer.ok("获取成功", data);
    }
}
