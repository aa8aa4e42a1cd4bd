/*
 * Part of the stand-in for the app's backend (see StubServer): the paths of the news tab and of the
 * pages that show news (categories, paged lists, keyword search, hot searches, banners, the exposé
 * detail), likes, collections and comments. Data: categories.json (the categories of each channel),
 * news.json (items with the NewsListBean fields plus their categoryId, and isRed for the recommended
 * list), recommend.json, informations.json, adverts.json; what users send is kept in the Store.
 */
package com.ralnozo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class NewsPaths {

    private final StubServer server;

    NewsPaths(StubServer server) {
        this.server = server;
        server.on("Advert/CategoryList", this::categoryList);
        server.on("User/userSaveCateids", this::saveCategoryOrder);
        server.on("Advert/newslist", this::newsList);
        server.on("advert/newslistByRed", this::recommendedNews);
        server.on("Advert/searchnewslist", this::searchNews);
        server.on("Advert/getcatelistishot", this::hotSearches);
        server.on("advert/RecommendCategory", this::recommendCategories);
        server.on("advert/RecommendCategoryandnewslistByCCY", this::recommendBanners);
        server.on("Advert/AdvertHeader", this::advertHeader);
        server.on("Advert/information", this::information);
        server.on("Advert/getlikeandcoll", this::likeAndCollectState);
        server.on("Advert/addorremovelikeandcoll", this::likeOrCollect);
        server.on("Advert/LikeNum", this::likeCount);
        server.on("comment/addcomment", this::addComment);
        server.on("Comment/CommentNumber", this::commentCount);
    }

    private static JsonObject loginNeeded() {
        return StubServer.reply(10003, "请先登录");
    }

    private static boolean isMember(String user) {
        return user != null && !"-100".equals(user);
    }

    private JsonObject channel(String channelId) throws IOException {
        for (JsonElement channel : server.data.object("categories.json").getAsJsonArray("channels")) {
            if (channelId.equals(Data.text(channel.getAsJsonObject(), "channelId"))) {
                return channel.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The categories of a channel, in the user's saved order, else in the order of the cateids
     * sent (a guest's order, kept on the phone), else as the data lists them; ids not named keep
     * their data order after the named ones.
     */
    private Object categoryList(Request request) throws IOException {
        JsonObject channel = channel(request.get("channelid"));
        if (channel == null) {
            return StubServer.reply(10002, "没有该频道");
        }
        String order = isMember(request.user()) ? server.store.channelOrder(request.user()) : null;
        if (order == null) {
            order = request.get("cateids");
        }
        List<JsonObject> rest = Data.objects(channel.getAsJsonArray("categories"));
        List<JsonObject> sorted = new ArrayList<>();
        for (String id : order.split(",")) {
            for (JsonObject category : rest) {
                if (id.trim().equals(Data.text(category, "id"))) {
                    sorted.add(category);
                    rest.remove(category);
                    break;
                }
            }
        }
        sorted.addAll(rest);
        return StubServer.ok("获取成功", sorted);
    }

    /** Saves a member's channel order (category ids joined with commas). */
    private Object saveCategoryOrder(Request request) {
        if (!isMember(request.user())) {
            return loginNeeded();
        }
        String ids = request.get("cateids");
        if (ids.isEmpty()) {
            return StubServer.reply(10002, "请选择频道");
        }
        server.store.saveChannelOrder(request.user(), ids);
        return StubServer.ok("保存成功", null);
    }

    /** The published exposés (newest first), then the data's news. */
    private List<JsonObject> news() throws IOException {
        List<JsonObject> news = server.exposes.news();
        news.addAll(Data.objects(server.data.array("news.json")));
        return news;
    }

    /** One page of a category's news. */
    private Object newsList(Request request) throws IOException {
        String categoryId = request.get("categoryId");
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject item : news()) {
            if (categoryId.equals(Data.text(item, "categoryId"))) {
                items.add(item);
            }
        }
        return StubServer.ok("获取成功", Data.page(items, request.pageIndex(), request.pageSize()));
    }

    /** One page of the recommended news (isRed 1) of every category. */
    private Object recommendedNews(Request request) throws IOException {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject item : news()) {
            if (Data.number(item, "isRed") == 1) {
                items.add(item);
            }
        }
        return StubServer.ok("获取成功", Data.page(items, request.pageIndex(), request.pageSize()));
    }

    /** One page of the news whose title or summary holds the keyword ("content"), in one category (0: all). */
    private Object searchNews(Request request) throws IOException {
        String keyword = request.get("content").toLowerCase();
        String categoryId = request.get("categoryId");
        boolean anyCategory = categoryId.isEmpty() || "0".equals(categoryId);
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject item : news()) {
            boolean inCategory = anyCategory || categoryId.equals(Data.text(item, "categoryId"));
            boolean matches = Data.text(item, "title").toLowerCase().contains(keyword)
                    || Data.text(item, "zhaiYao").toLowerCase().contains(keyword);
            if (inCategory && matches) {
                items.add(item);
            }
        }
        return StubServer.ok("获取成功", Data.page(items, request.pageIndex(), request.pageSize()));
    }

    /**
     * The search page of a channel: its categories as hot tags (cParam tells the app which tab and
     * category a tag opens) and its hot news (ishot 1), of one category when categoryId names one
     * of the channel's.
     */
    private Object hotSearches(Request request) throws IOException {
        JsonObject channel = channel(request.get("channelId"));
        if (channel == null) {
            return StubServer.reply(10002, "没有该频道");
        }
        String categoryId = request.get("categoryId");
        List<String> categoryIds = new ArrayList<>();
        JsonArray hotlist = new JsonArray();
        for (JsonObject category : Data.objects(channel.getAsJsonArray("categories"))) {
            categoryIds.add(Data.text(category, "id"));
            JsonObject cParam = new JsonObject();
            cParam.addProperty("index", Data.number(channel, "tabIndex"));
            cParam.addProperty("cateid", Data.number(category, "id"));
            JsonObject tag = new JsonObject();
            tag.addProperty("title", Data.text(category, "title"));
            tag.addProperty("isHot", Data.number(category, "isHot"));
            tag.addProperty("cParam", cParam.toString());
            hotlist.add(tag);
        }
        if (categoryIds.contains(categoryId)) {
            categoryIds.clear();
            categoryIds.add(categoryId);
        }
        JsonArray list = new JsonArray();
        for (JsonObject item : news()) {
            if (Data.number(item, "ishot") == 1 && categoryIds.contains(Data.text(item, "categoryId"))) {
                list.add(item);
            }
        }
        JsonObject data = new JsonObject();
        data.add("hotlist", hotlist);
        data.add("list", list);
        return StubServer.ok("获取成功", data);
    }

    /** The recommend page's entries of a channel under one parent entry (parentid 0: the top ones). */
    private Object recommendCategories(Request request) throws IOException {
        String channelId = request.get("channelid");
        String parentId = request.get("parentid").isEmpty() ? "0" : request.get("parentid");
        List<JsonObject> entries = new ArrayList<>();
        for (JsonObject entry : Data.objects(server.data.object("recommend.json").getAsJsonArray("categories"))) {
            if (channelId.equals(Data.text(entry, "channelId")) && parentId.equals(Data.text(entry, "parentId"))) {
                entries.add(entry);
            }
        }
        return StubServer.ok("获取成功", entries);
    }

    /** The recommend page's banner news of a channel, under "datalist". */
    private Object recommendBanners(Request request) throws IOException {
        String channelId = request.get("channelid");
        JsonArray banners = new JsonArray();
        for (JsonObject banner : Data.objects(server.data.object("recommend.json").getAsJsonArray("banners"))) {
            if (channelId.equals(Data.text(banner, "channelId"))) {
                banners.add(banner);
            }
        }
        JsonObject reply = StubServer.ok("获取成功", null);
        reply.add("datalist", banners);
        return reply;
    }

    /** The banner adverts at the head of a channel's list, for one terminal (2: phone). */
    private Object advertHeader(Request request) throws IOException {
        String channelId = request.get("channelId");
        String terminal = request.get("terminal");
        List<JsonObject> adverts = new ArrayList<>();
        for (JsonObject advert : Data.objects(server.data.object("adverts.json").getAsJsonArray("headers"))) {
            if (channelId.equals(Data.text(advert, "channelId"))
                    && (terminal.isEmpty() || terminal.equals(Data.text(advert, "terminal")))) {
                adverts.add(advert);
            }
        }
        return StubServer.ok("获取成功", adverts);
    }

    /** One exposé (a user's news tip) with the official replies. */
    private Object information(Request request) throws IOException {
        String id = request.get("infoid");
        List<JsonObject> infos = Data.objects(server.data.array("informations.json"));
        if (server.exposes.detail(id) != null) {
            infos.add(server.exposes.detail(id));
        }
        for (JsonObject info : infos) {
            if (id.equals(Data.text(info, "id"))) {
                info.remove("id");
                return StubServer.ok("获取成功", info);
            }
        }
        return StubServer.reply(10002, "该爆料不存在");
    }

    /** Whether the user likes and has collected an item: {"like":..,"coll":..}. */
    private Object likeAndCollectState(Request request) {
        String user = request.user();
        if (!isMember(user)) {
            return loginNeeded();
        }
        String newsId = request.get("newsid");
        JsonObject data = new JsonObject();
        data.addProperty("like", server.store.isMarked(user, Store.LIKE, newsId));
        data.addProperty("coll", server.store.isMarked(user, Store.COLLECT, newsId));
        return StubServer.ok("获取成功", data);
    }

    /** type 1 like, 2 collect; istrue 1 add, 2 remove. */
    private Object likeOrCollect(Request request) {
        String user = request.user();
        if (!isMember(user)) {
            return loginNeeded();
        }
        String newsId = request.get("newsid");
        int type = request.getInt("type", 0);
        int isTrue = request.getInt("istrue", 0);
        if (newsId.isEmpty() || (type != Store.LIKE && type != Store.COLLECT) || (isTrue != 1 && isTrue != 2)) {
            return StubServer.reply(10002, "参数错误");
        }
        server.store.mark(user, type, newsId, request.get("channel"), isTrue == 1);
        String what = type == Store.LIKE ? "点赞" : "收藏";
        return StubServer.ok(isTrue == 1 ? what + "成功" : "取消" + what, null);
    }

    /** How many users like (type 1) or collected (type 2) an item, as text. */
    private Object likeCount(Request request) {
        int type = request.getInt("type", Store.LIKE);
        return StubServer.ok("获取成功", String.valueOf(server.store.markCount(type, request.get("newsid"))));
    }

    /**
     * Keeps a comment (or a reply: parentid, touserid, tousername, toimgurl, firstid) on item
     * replyId of kind type. Comment types 3, 4 and 5 take guests (userId -100); the others need a
     * member.
     */
    private Object addComment(Request request) {
        String commentType = request.get("commentType");
        boolean guestsToo = "3".equals(commentType) || "4".equals(commentType) || "5".equals(commentType);
        String user = request.user();
        if (!isMember(user) && !guestsToo) {
            return loginNeeded();
        }
        String contents = request.get("contents");
        if (contents.isEmpty()) {
            return StubServer.reply(10002, "评论内容不能为空");
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("userId", user == null ? "-100" : user);
        comment.addProperty("username", request.get("username"));
        comment.addProperty("imgurl", request.get("imgurl"));
        comment.addProperty("type", request.get("type"));
        comment.addProperty("replyId", request.get("replyId"));
        comment.addProperty("commentType", commentType);
        comment.addProperty("contents", contents);
        for (String name : new String[]{"parentid", "touserid", "tousername", "toimgurl", "firstid"}) {
            comment.addProperty(name, request.get(name));
        }
        return StubServer.ok("评论成功", server.store.addComment(comment));
    }

    /** How many comments an item (type + replyid) has, as text. */
    private Object commentCount(Request request) {
        return StubServer.ok("获取成功",
                String.valueOf(server.store.comments(request.get("type"), request.get("replyid")).size()));
    }
}
