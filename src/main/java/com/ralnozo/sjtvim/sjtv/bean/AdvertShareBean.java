/*
 * Mutable holder for a title, a share URL and a note, each with its own getter and setter. It does
 * not extend Base_S_Bean, so it has no status fields.
 */
package com.ralnozo.sjtvim.sjtv.bean;

public class AdvertShareBean {

    /**
     * All three fields are null until they are set.
     */
    private String title;
    private String shareUrl;
    private String note;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
