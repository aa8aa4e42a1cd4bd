/*
 * Holds one entry's id, title, contents, image and link urls, a type, the int flags isLock and
 * isPhone, and a weChatId and weChatUrl. contents and type have setters but no getters, so values
 * written to them cannot be read back through this class.
 */
package com.ralnozo.sjtvim.bybus.bean;

public class ByBusBean {

    private int id;
    /**
     * The String fields start as null, not "", so a getter called before its setter returns null.
     */
    private String title;
    private String contents;
    private String imgURL;
    private String url;
    private int type;
    /**
     * isLock and isPhone are ints, not booleans; this class gives their values no meaning and
     * stores any int unchanged.
     */
    private int isLock;
    private int isPhone;
    private String weChatId;
    private String weChatUrl;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public String getImgURL() {
        return imgURL;
    }

    public void setImgURL(String imgURL) {
        this.imgURL = imgURL;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIsLock() {
        return isLock;
    }

    public void setIsLock(int isLock) {
        this.isLock = isLock;
    }

    public int getIsPhone() {
        return isPhone;
    }

    public void setIsPhone(int isPhone) {
        this.isPhone = isPhone;
    }

    public String getWeChatId() {
        return weChatId;
    }

    public void setWeChatId(String weChatId) {
        this.weChatId = weChatId;
    }

    public String getWeChatUrl() {
        return weChatUrl;
    }

    public void setWeChatUrl(String weChatUrl) {
        this.weChatUrl = weChatUrl;
    }
}
