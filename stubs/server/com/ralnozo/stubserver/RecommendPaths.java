/*
 * Part of the stand-in for the app's backend (see StubServer): the two paths of the service tab's
 * recommend feed (bybus.RecommendFragment) that the news paths don't serve: the news recommended to
 * the user (user/getRecommList) and the district news choice (advert/DistrictCate). Data:
 * news.json, districts.json.
 */
package com.ralnozo.stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class RecommendPaths {

    private final StubServer server;

    RecommendPaths(StubServer server) {
        this.server = server;
        server.on("user/getRecommList", this::recommendList);
        server.on("advert/DistrictCate", this::districts);
    }

    /**
     * The hot news among the recommended ones (isRed and ishot), newest first, without those the
     * user (a member) has liked already.
     */
    private Object recommendList(Request request) throws Exception {
        String user = request.user();
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject item : Data.objects(server.data.array("news.json"))) {
            boolean liked = user != null && server.store.isMarked(user, Store.LIKE, Data.text(item, "id"));
            if (Data.number(item, "isRed") == 1 && Data.number(item, "ishot") == 1 && !liked) {
                items.add(item);
            }
        }
        items.sort((a, b) -> Data.text(b, "addDateTime").compareTo(Data.text(a, "addDateTime")));
        return StubServer.ok("获取成功", Data.page(items, request.pageIndex(), request.pageSize()));
    }

    /** The districts whose news the user can choose; isphone 1 (the phone app) gets them all. */
    private Object districts(Request request) throws Exception {
        List<JsonObject> districts = Data.objects(server.data.object("districts.json").getAsJsonArray("districts"));
        if (!"1".equals(request.get("isphone"))) {
            districts.removeIf(d -> Data.number(d, "isPhone") == 1);
        }
        return StubServer.ok("获取成功", districts);
    }
}
