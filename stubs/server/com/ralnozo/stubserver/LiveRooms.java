/*
 * Part of the stand-in for the app's backend (see StubServer): the live rooms as they change while
 * the server runs (read once from live-rooms.json: an anchor opens, names, covers and closes a
 * room, viewers come in), and each member's channel-search records. Kept in memory.
 */
package com.ralnozo.stubserver;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class LiveRooms {

    private final Map<String, JsonObject> rooms = new LinkedHashMap<>();
    private final Map<String, String> typeNames = new HashMap<>();
    private final Map<String, List<String>> records = new HashMap<>();

    LiveRooms(Data data) throws IOException {
        JsonObject file = data.object("live-rooms.json");
        for (JsonObject type : Data.objects(file.getAsJsonArray("types"))) {
            typeNames.put(Data.text(type, "id"), Data.text(type, "name"));
        }
        for (JsonObject room : Data.objects(file.getAsJsonArray("rooms"))) {
            rooms.put(Data.text(room, "id"), room);
        }
    }

    synchronized List<String> typeNames() {
        return new ArrayList<>(typeNames.values());
    }

    /** A copy of the room, with its type's name under typeName; null when there is none. */
    synchronized JsonObject room(String id) {
        JsonObject room = rooms.get(id);
        if (room == null) {
            return null;
        }
        JsonObject copy = room.deepCopy();
        copy.addProperty("typeName", typeNames.get(Data.text(room, "typeId")));
        return copy;
    }

    /** Copies of the rooms on air, most watched first. */
    synchronized List<JsonObject> onAir() {
        List<JsonObject> list = new ArrayList<>();
        for (String id : rooms.keySet()) {
            if (Data.number(rooms.get(id), "isLive") == 1) {
                list.add(room(id));
            }
        }
        list.sort((a, b) -> Data.number(b, "numberOfViewers") - Data.number(a, "numberOfViewers"));
        return list;
    }

    /** The anchor's room, made (closed, unnamed) on first asking, of the anchor's live type. */
    synchronized JsonObject roomOf(String anchor, String nickname, String typeId) {
        for (String id : rooms.keySet()) {
            if (anchor.equals(Data.text(rooms.get(id), "t_U_User_Id"))) {
                return room(id);
            }
        }
        int id = 301 + rooms.size();
        JsonObject room = new JsonObject();
        room.addProperty("id", id);
        room.addProperty("t_U_User_Id", anchor);
        room.addProperty("nickname", nickname);
        room.addProperty("roomName", "");
        room.addProperty("typeId", typeNames.containsKey(typeId) ? Integer.parseInt(typeId) : 1);
        room.addProperty("number", String.valueOf(10000 + id));
        room.addProperty("numberOfViewers", 0);
        room.addProperty("isLive", 0);
        room.addProperty("isMsg", 1);
        room.addProperty("playTime", "");
        room.addProperty("headImg", "");
        room.addProperty("headUrl", "https://img.sjtv.example/avatar/" + anchor + ".jpg");
        room.addProperty("m3u8", "https://live.sjtv.example/room/" + (10000 + id) + ".m3u8");
        room.addProperty("isLink", 0);
        rooms.put(String.valueOf(id), room);
        return room(String.valueOf(id));
    }

    /** Sets values of a room (a String or Number each); false when there is no such room. */
    synchronized boolean update(String id, Object... namesAndValues) {
        JsonObject room = rooms.get(id);
        if (room == null) {
            return false;
        }
        for (int i = 0; i < namesAndValues.length; i += 2) {
            Object value = namesAndValues[i + 1];
            if (value instanceof Number) {
                room.addProperty((String) namesAndValues[i], (Number) value);
            } else {
                room.addProperty((String) namesAndValues[i], String.valueOf(value));
            }
        }
        return true;
    }

    /** One more viewer of the room; its count after that, or -1 when there is no such room. */
    synchronized int look(String id) {
        JsonObject room = rooms.get(id);
        if (room == null) {
            return -1;
        }
        int count = Data.number(room, "numberOfViewers") + 1;
        room.addProperty("numberOfViewers", count);
        return count;
    }

    /** The member's search words, newest first (each once). */
    synchronized List<String> records(String user) {
        List<String> list = records.get(user);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    synchronized void addRecord(String user, String word) {
        List<String> list = records.computeIfAbsent(user, u -> new ArrayList<>());
        list.remove(word);
        list.add(0, word);
    }

    synchronized void clearRecords(String user) {
        records.remove(user);
    }
}
