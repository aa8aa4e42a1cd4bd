/*
 * Part of the stand-in for the app's backend (see StubServer): the TV, radio and video paths of the
 * channel screens (the lists that SchChannelResultActivity pages and searches, each programme's
 * detail, and the video address the TV and radio web pages ask for). Data: channels.json ("tvs",
 * "radios", "videos"; imgUrl is a JSON array written as text, as the app parses it).
 */
package com.ralnozo.stubserver;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class ChannelPaths {

    private final StubServer server;

    ChannelPaths(StubServer server) {
        this.server = server;
        server.on("Watch/WatchTVs", request -> list(request, "tvs"));
        server.on("Watch/WatchTVsDetailById", request -> detail(request, "tvs", "该电视节目不存在"));
        server.on("Radio/Radios", request -> list(request, "radios"));
        server.on("Radio/RadioDetailById", request -> detail(request, "radios", "该广播不存在"));
        server.on("Video/Videos", request -> list(request, "videos"));
        server.on("Video/VideoDetailById", request -> detail(request, "videos", "该视频不存在"));
        server.on("Advert/newsanditemPhoneVideo", this::videoAddress);
    }

    private List<JsonObject> items(String kind) throws IOException {
        return Data.objects(server.data.object("channels.json").getAsJsonArray(kind));
    }

    /** One page of a kind, those whose title or presenter holds the search word ("dimension"; empty: all), under total. */
    private Object list(Request request, String kind) throws IOException {
        String word = request.get("dimension").toLowerCase();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject item : items(kind)) {
            if (Data.text(item, "title").toLowerCase().contains(word) || Data.text(item, "author").toLowerCase().contains(word)) {
                found.add(item);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("total", found.size());
        data.add(kind, Data.GSON.toJsonTree(Data.page(found, request.pageIndex(), request.pageSize())));
        return StubServer.ok("获取成功", data);
    }

    private JsonObject find(String kind, String id) throws IOException {
        for (JsonObject item : items(kind)) {
            if (id.equals(Data.text(item, "id"))) {
                return item;
            }
        }
        return null;
    }

    private Object detail(Request request, String kind, String missing) throws IOException {
        JsonObject item = find(kind, request.get("id"));
        return item == null ? StubServer.reply(10002, missing) : StubServer.ok("获取成功", item);
    }

    /**
     * The video address of a programme (typeid: a TV, radio or video id) under data.news.videourl,
     * padded as the web pages expect it: two characters before its last three and three after
     * them, which the app strips again.
     */
    private Object videoAddress(Request request) throws IOException {
        String id = request.get("typeid");
        for (String kind : new String[]{"tvs", "radios", "videos"}) {
            JsonObject item = find(kind, id);
            if (item != null) {
                String url = Data.text(item, "linkUrl");
                JsonObject news = new JsonObject();
                news.addProperty("id", Data.number(item, "id"));
                news.addProperty("title", Data.text(item, "title"));
                news.addProperty("videourl", url.substring(0, url.length() - 3) + "00" + url.substring(url.length() - 3) + "000");
                JsonObject data = new JsonObject();
                data.add("news", news);
                return StubServer.ok("获取成功", data);
            }
        }
        return StubServer.reply(10002, "该节目不存在");
    }
}
