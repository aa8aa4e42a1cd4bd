package com.ralnozo.sdkjar.model;

/**
 * The read count of one sent message, keyed by its token (MessageDatabase keeps it in remark3).
 */
public class MessageStatus {

    private String token = "";
    private int count;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
