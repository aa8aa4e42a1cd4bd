/*
 * Part of the stand-in for the app's backend (see StubServer): the activity square's list
 * (information.MoreActivity). Data: activities.json.
 */
package com.ralnozo.stubserver;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;

class ActivityPaths {

    private final StubServer server;

    ActivityPaths(StubServer server) {
        this.server = server;
        server.on("Activity/ActivityList", this::activityList);
    }

    /** Every activity, the newest first. */
    private Object activityList(Request request) throws IOException {
        List<JsonObject> activities = Data.objects(server.data.array("activities.json"));
        activities.sort((a, b) -> Data.text(b, "addDateTime").compareTo(Data.text(a, "addDateTime")));
        return StubServer.ok("获取成功", activities);
    }
}
