/*
 * Part of the stand-in for the app's backend (see StubServer): the exposés users publish
 * (Advert/addinfomation), kept in memory while the server runs. Each is both an item of the exposé
 * channel's news (category 6, read by NewsPaths' lists with the data's news) and an exposé detail
 * (read by Advert/information with informations.json), under one id from 1001 on.
 */
package com.ralnozo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class Exposes {

    private final List<JsonObject> news = new ArrayList<>();
    private final List<JsonObject> details = new ArrayList<>();

    /** Keeps a published exposé: its text, the pictures' or video's addresses, where and who. */
    synchronized int publish(String contents, List<String> pictures, String video, String address, String location,
                             String userName, String phone) {
        int id = 1001 + news.size();
        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        item.addProperty("categoryId", 6);
        item.addProperty("title", contents.length() > 20 ? contents.substring(0, 20) + "…" : contents);
        item.addProperty("zhaiYao", address);
        item.addProperty("showStyle", 2);
        item.addProperty("titleimg", 2);
        item.addProperty("isLink", 1);
        item.addProperty("ishot", 0);
        item.addProperty("isRed", 0);
        item.addProperty("addDateTime", Store.now());
        item.addProperty("linkUrl", "https://h5.sjtv.example/expose/" + id + ".html");
        item.addProperty("shareurl", "https://h5.sjtv.example/share/expose/" + id + ".html");
        item.addProperty("sharetitle", Data.text(item, "title"));
        item.addProperty("seoDescription", "");
        item.addProperty("source", "曝光台");
        item.addProperty("gxid", 0);
        item.addProperty("cParam", "");
        JsonArray images = new JsonArray();
        for (String picture : pictures) {
            JsonObject image = new JsonObject();
            image.addProperty("fileurl", picture);
            images.add(image);
        }
        item.add("imgArr", images);
        item.add("jsonlist", new JsonArray());
        news.add(0, item);

        JsonObject information = new JsonObject();
        information.addProperty("imgUrl", String.join(",", pictures));
        information.addProperty("videourl", video);
        information.addProperty("contents", contents);
        information.addProperty("address", address);
        information.addProperty("location", location);
        information.addProperty("userName", userName);
        information.addProperty("phone", phone);
        information.addProperty("area", "");
        JsonObject detail = new JsonObject();
        detail.addProperty("id", id);
        detail.add("information", information);
        detail.add("informationReply", new JsonArray());
        details.add(detail);
        return id;
    }

    /** Copies of the published exposés as news items, the newest first. */
    public synchronized List<JsonObject> news() {
        List<JsonObject> copies = new ArrayList<>();
        for (JsonObject item : news) {
            copies.add(item.deepCopy());
        }
        return copies;
    }

    /** A copy of the published exposé's detail (with its id), or null. */
    public synchronized JsonObject detail(String id) {
        for (JsonObject detail : details) {
            if (id.equals(Data.text(detail, "id"))) {
                return detail.deepCopy();
            }
        }
        return null;
    }
}
