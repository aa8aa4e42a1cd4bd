/*
 * Holds one live room's data as plain private fields with accessors, and is Serializable so it can
 * travel in an Intent, as LivePushActivity reads it from the extras under "entity". No
 * serialVersionUID is declared, so Java derives one from the class's shape; adding, removing or
 * retyping a field changes it, and an object written before such a change can then fail to read
 * back. Some values that look numeric, such as watchCount, are strings, while the flags isLink,
 * isLive and isShowInfo are ints. This class checks no value and applies no defaults, so any field
 * not set stays null or 0.
 */
package com.ralnozo.sjtvim.openlive.entity;

import java.io.Serializable;

public class LiveEntity implements Serializable {

    /**
     * A numeric id, unlike userId and roomNum, which are strings.
     */
    private int id;
    private String userId;
    private String roomName;
    private String roomNum;
    private String coverUrl;
    private String niceName;
    private String name;
    private String tag;
    /**
     * Kept as a string, so it must be parsed before any counting or comparison.
     */
    private String watchCount;
    private String url;
    private String playUrl;
    private String pushUrl;
    /**
     * Serialized with the other fields, so anything that writes this object out writes the token
     * as well.
     */
    private String token;
    private String content;
    /**
     * Kept as an int code; this class gives its values no meaning.
     */
    private int commentType;
    private String shareUrl;
    private String shareTitle;
    /**
     * isLink, isLive and isShowInfo are ints rather than booleans, and this class assigns no
     * meaning to their values.
     */
    private int isLink;
    private int isLive;
    private int isShowInfo;
    private int udp;
    private String playTime;
    private String goodsTitle;
    private String goodsImgUrl;
    private String goodsLinkUrl;
    private String shoppingBox;
    private String author;
    /**
     * Kept as a string; no date parsing or format is applied here.
     */
    private String date;
    /**
     * Has a getter but no setter, so it gets a value only from outside these methods, for example
     * when a serialized object is read back.
     */
    private String locationUrl;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getRoomNum() {
        return roomNum;
    }

    public void setRoomNum(String roomNum) {
        this.roomNum = roomNum;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getNiceName() {
        return niceName;
    }

    public void setNiceName(String niceName) {
        this.niceName = niceName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getWatchCount() {
        return watchCount;
    }

    public void setWatchCount(String watchCount) {
        this.watchCount = watchCount;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public String getPushUrl() {
        return pushUrl;
    }

    public void setPushUrl(String pushUrl) {
        this.pushUrl = pushUrl;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getCommentType() {
        return commentType;
    }

    public void setCommentType(int commentType) {
        this.commentType = commentType;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    /**
     * shareTitle can be set but has no getter in this class.
     */
    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public int getIsLink() {
        return isLink;
    }

    public void setIsLink(int isLink) {
        this.isLink = isLink;
    }

    /**
     * isLive, isShowInfo, udp and playTime have setters but no getters in this class.
     */
    public void setIsLive(int isLive) {
        this.isLive = isLive;
    }

    public void setIsShowInfo(int isShowInfo) {
        this.isShowInfo = isShowInfo;
    }

    public void setUdp(int udp) {
        this.udp = udp;
    }

    public void setPlayTime(String playTime) {
        this.playTime = playTime;
    }

    public String getGoodsTitle() {
        return goodsTitle;
    }

    public void setGoodsTitle(String goodsTitle) {
        this.goodsTitle = goodsTitle;
    }

    public String getGoodsImgUrl() {
        return goodsImgUrl;
    }

    public void setGoodsImgUrl(String goodsImgUrl) {
        this.goodsImgUrl = goodsImgUrl;
    }

    public String getGoodsLinkUrl() {
        return goodsLinkUrl;
    }

    public void setGoodsLinkUrl(String goodsLinkUrl) {
        this.goodsLinkUrl = goodsLinkUrl;
    }

    /**
     * Returned exactly as stored; this class does not read its contents.
     */
    public String getShoppingBox() {
        return shoppingBox;
    }

    public void setShoppingBox(String shoppingBox) {
        this.shoppingBox = shoppingBox;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getLocationUrl() {
        return locationUrl;
    }
}
