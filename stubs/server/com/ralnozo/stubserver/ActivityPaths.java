/*
 * Part of the stand-in for the app's backend (see StubServer): the activity square's list
 * (information.MoreActivity) and publishing exposés (help.ShareSelectorActivity's tiles and share
 * link, PublishVideoActivity and PublishMessageActivity through PublishHelper). Data:
 * activities.json, exposure-tips.json; published exposés are kept in Exposes, whence the exposé
 * channel's list and detail (NewsPaths) read them too.
 */
package com.ralnozo.stubserver;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class ActivityPaths {

    private final StubServer server;

    ActivityPaths(StubServer server) {
        this.server = server;
        server.on("Activity/ActivityList", this::activityList);
        server.on("Advert/getExposureTipAttribute", this::exposureTips);
        server.on("Advert/Getshareurl", this::shareLink);
        server.on("Advert/addinfomation", this::publish);
    }

    /** Every activity, the newest first. */
    private Object activityList(Request request) throws IOException {
        List<JsonObject> activities = Data.objects(server.data.array("activities.json"));
        activities.sort((a, b) -> Data.text(b, "addDateTime").compareTo(Data.text(a, "addDateTime")));
        return StubServer.ok("获取成功", activities);
    }

    /** The kinds of exposé the publish page offers (id 1 pictures or video, 2 text only). */
    private Object exposureTips(Request request) throws IOException {
        return StubServer.ok("获取成功", server.data.object("exposure-tips.json").get("tips"));
    }

    /** The link that shares the exposé channel (type 1). */
    private Object shareLink(Request request) throws IOException {
        if (!"1".equals(request.get("type"))) {
            return StubServer.reply(10002, "没有该分享");
        }
        return StubServer.ok("获取成功", server.data.object("exposure-tips.json").get("share"));
    }

    /**
     * A member's exposé in channel 6: contents (10 to 500 characters), phone, userName, address,
     * location ("lat,lng"), and imgs, the uploaded files' addresses joined with commas (videoorimg
     * 2: the one address is a video). It shows in the exposé list at once.
     */
    private Object publish(Request request) {
        JsonObject account = server.store.loggedIn(request.get("userid"), request.get("token"));
        if (account == null) {
            return StubServer.reply(10003, "请先登录");
        }
        String user = Data.text(account, "id");
        String contents = request.get("contents");
        if (contents.length() < 10 || contents.length() > 500) {
            return StubServer.reply(10002, "请输入10-500字的爆料内容");
        }
        if (request.get("phone").isEmpty()) {
            return StubServer.reply(10002, "请填写爆料人手机号");
        }
        if (!"6".equals(request.get("channelId"))) {
            return StubServer.reply(10002, "没有该频道");
        }
        List<String> files = new ArrayList<>();
        for (String file : request.get("imgs").split(",")) {
            if (!file.trim().isEmpty()) {
                files.add(0, file.trim());
            }
        }
        boolean video = "2".equals(request.get("videoorimg"));
        int id = server.exposes.publish(contents, video ? new ArrayList<>() : files, video && !files.isEmpty() ? files.get(0) : "",
                request.get("address"), request.get("location"), request.get("userName"), request.get("phone"));
        server.log("exposé " + id + " by " + user + " at " + request.get("address") + " (" + request.get("location") + "), "
                + files.size() + " file(s): " + contents);
        return StubServer.ok("爆料成功", null);
    }
}
