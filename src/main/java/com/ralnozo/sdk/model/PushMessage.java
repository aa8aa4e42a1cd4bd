package com.ralnozo.sdk.model;

import java.util.HashMap;
import java.util.Map;

/**
 * One message of the group-send assistant: sent to each of userIds (with their nicknames and
 * count) as text, a voice file (voicePath, duration) or an image (imagePath, with extra; once
 * viewed, its coverUrl, author and tag as a chat image keeps them). SdkPushInit keeps the sent
 * ones. recordFailure counts the failed sends per receiver.
 */
public class PushMessage {

    private String msgId = "";
    private long time;
    private int count;
    private String nicknames = "";
    private String userIds = "";
    private String text = "";
    private int duration;
    private String voicePath = "";
    private String imagePath = "";
    private String extra = "";
    private String coverUrl = "";
    private String author = "";
    private String tag = "";
    private Map<String, Integer> failures = new HashMap<String, Integer>();

    /**
     * The kind of message as a chat item state: 2 an image, 3 a voice message, 1 text.
     */
    public int getType() {
        if (imagePath != null && imagePath.length() > 0) {
            return 2;
        }
        if (voicePath != null && voicePath.length() > 0) {
            return 3;
        }
        return 1;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getNicknames() {
        return nicknames;
    }

    public void setNicknames(String nicknames) {
        this.nicknames = nicknames;
    }

    public String getUserIds() {
        return userIds;
    }

    public void setUserIds(String userIds) {
        this.userIds = userIds;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getVoicePath() {
        return voicePath;
    }

    public void setVoicePath(String voicePath) {
        this.voicePath = voicePath;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Counts one more failed send to the receiver and returns the count so far.
     */
    public int recordFailure(String userId) {
        Integer n = failures.get(userId);
        int count = (n == null ? 0 : n) + 1;
        failures.put(userId, count);
        return count;
    }

    public void resetFailure(String userId) {
        failures.remove(userId);
    }
}
