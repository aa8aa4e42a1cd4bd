package com.ralnozo.sdkjar.push.model;

/**
 * Outcome of one send through PushService: whether the server took it, the token it stored the
 * message under with its date and time stamp, the uploaded file urls, "DELETE" when the peer has
 * removed the sender, and the local token the sending side saved the message under.
 */
public class PushResult {

    private boolean success;
    private String token = "";
    private String serverDate = "";
    private long timestamp;
    private String fileUrl = "";
    private String secondFileUrl = "";
    private String deletedToken = "";
    private String localToken = "";

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getServerDate() {
        return serverDate;
    }

    public void setServerDate(String serverDate) {
        this.serverDate = serverDate;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getSecondFileUrl() {
        return secondFileUrl;
    }

    public void setSecondFileUrl(String secondFileUrl) {
        this.secondFileUrl = secondFileUrl;
    }

    public String getDeletedToken() {
        return deletedToken;
    }

    public void setDeletedToken(String deletedToken) {
        this.deletedToken = deletedToken;
    }

    public String getLocalToken() {
        return localToken;
    }

    public void setLocalToken(String localToken) {
        this.localToken = localToken;
    }
}
