/*
 * Part of the stand-in for the app's backend (see StubServer): the paths of the app's start
 * (StartAppActivity, AppUpdater, MainActivity's window advert) and its two report paths (visit counts
 * from ApiClient.recordVisitAsync, crash logs from CrashHandler). Data: app-edition.json,
 * guides.json, adverts.json.
 */
package com.ralnozo.stubserver;

import com.google.gson.JsonElement;

class StartPaths {

    private final StubServer server;

    StartPaths(StubServer server) {
        this.server = server;
        server.on("user/appEdition", this::appEdition);
        server.on("advert/getadvertlist", this::guidePages);
        server.on("user/Advertisement", this::startAdverts);
        server.on("Advert/getadvert", this::windowAdvert);
        server.on("Passenger/LogUserVisitCount", this::logVisit);
        server.on("Home/InsertErrorLog", this::insertErrorLog);
    }

    /** The edition of the app for versionId (1 Android): version, update notes and URL, secretKey. */
    private Object appEdition(Request request) throws Exception {
        String versionId = request.get("versionId");
        for (JsonElement edition : server.data.object("app-edition.json").getAsJsonArray("editions")) {
            if (versionId.equals(Data.text(edition.getAsJsonObject(), "versionId"))) {
                return StubServer.ok("获取成功", edition);
            }
        }
        return StubServer.reply(10002, "没有该版本");
    }

    /** The first-run guide pages (imgUrl, showTimes, linkUrl, title, isLink). */
    private Object guidePages(Request request) throws Exception {
        return StubServer.ok("获取成功", server.data.array("guides.json"));
    }

    /** The start-up advert; the app shows the first one for showTimes seconds. */
    private Object startAdverts(Request request) throws Exception {
        return StubServer.ok("获取成功", server.data.object("adverts.json").get("start"));
    }

    /** The small window advert of the home screen (isStatus 1: shown). */
    private Object windowAdvert(Request request) throws Exception {
        return StubServer.ok("获取成功", server.data.object("adverts.json").get("window"));
    }

    /** Counts one visit of the page that ActionControllerName names. */
    private Object logVisit(Request request) {
        String page = request.get("ActionControllerName");
        if (page.isEmpty()) {
            return StubServer.reply(10002, "缺少页面名称");
        }
        int count = server.store.visit(page);
        server.log("visit " + page + " #" + count + " by member " + request.get("ActionMemID")
                + " (" + request.get("ActionPhoneType") + ") " + request.get("ActionTitle") + " " + request.get("ActionUrl"));
        return StubServer.ok("记录成功", count);
    }

    /** Writes an uploaded crash report to the server's log. */
    private Object insertErrorLog(Request request) {
        String error = request.get("errorMsg");
        if (error.isEmpty()) {
            return StubServer.reply(10002, "缺少错误信息");
        }
        server.log("error log from " + request.get("phoneType") + " " + request.get("phoneModel") + ":\n" + error);
        return StubServer.ok("提交成功", null);
    }
}
