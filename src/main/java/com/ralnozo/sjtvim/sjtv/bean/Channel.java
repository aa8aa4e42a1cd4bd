package com.ralnozo.sjtvim.sjtv.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class Channel implements MultiItemEntity {

    public String title;
    private String channelType;
    private int itemType;
    private int id;
    private int type;
    private String url;

    /**
     * A channel of the user's own list (item type 3).
     */
    public Channel(String title, String channelType) {
        this(3, title, channelType);
    }

    /**
     * @param itemType 1 and 2 are the group titles, 3 a channel of the user's list, 4 another channel
     */
    public Channel(int itemType, String title, String channelType) {
        this.itemType = itemType;
        this.title = title;
        this.channelType = channelType;
    }

    public String getTitle() {
        return title;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
