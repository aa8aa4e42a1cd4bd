/*
 * Mutable holder for one notice message: an int id, type and num, and string title, contents,
 * image and link URLs, addtime and addtimestr, each set and read through plain accessors. contents
 * and addtime can be written here but have no getter in this class, while every other field has
 * both.
 */
package com.ralnozo.sjtvim.sjtv.bean;

public class NoticeMessageBean {

    private int id;
    private String title;
    private String contents;
    private String imgUrl;
    private String linkUrl;
    /**
     * addtime and addtimestr are separate fields; setting one leaves the other untouched.
     */
    private String addtime;
    private String addtimestr;
    private int type;
    private int num;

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

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getAddtimestr() {
        return addtimestr;
    }

    public void setAddtimestr(String addtimestr) {
        this.addtimestr = addtimestr;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
