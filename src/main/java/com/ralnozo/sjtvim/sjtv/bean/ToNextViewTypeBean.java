/*
 * Holder of string values for moving to a next view: type, showtype, id, title, url, share link
 * and title, zhaiYao and msg, with id and type kept as strings rather than numbers. Only id,
 * title, shareTitle and zhaiYao can be changed through this class; the other five have getters
 * alone.
 */
package com.ralnozo.sjtvim.sjtv.bean;

public class ToNextViewTypeBean {

    private String type;
    private String showtype;
    private String id;
    private String title;
    private String url;
    private String shareurl;
    private String shareTitle;
    private String zhaiYao;
    private String msg;

    public String getType() {
        return type;
    }

    public String getShowtype() {
        return showtype;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public String getShareurl() {
        return shareurl;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getZhaiYao() {
        return zhaiYao;
    }

    public void setZhaiYao(String zhaiYao) {
        this.zhaiYao = zhaiYao;
    }

    public String getMsg() {
        return msg;
    }
}
