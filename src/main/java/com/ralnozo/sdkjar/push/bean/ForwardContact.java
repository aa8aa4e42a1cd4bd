package com.ralnozo.sdkjar.push.bean;

/**
 * A member-list call invite read from the socket: type 1 (1510/1514), 2 (1512) or 3 (1513), the
 * inviter, the room (token) and the member ids followed by the inviter (content).
 */
public class ForwardContact {

    private int type;
    private String senderId = "";
    private String token = "";
    private String content = "";

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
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
}
