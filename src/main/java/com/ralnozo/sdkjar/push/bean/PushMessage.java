/*
 * A plain holder for one fetched message. Its fields fall into content groups (text, image, voice,
 * file, video, location) plus routing and bookkeeping fields. Each setter stores its argument as
 * given, with no checks or conversion, and each getter returns the field unchanged.
 */
package com.ralnozo.sdkjar.push.bean;

/**
 * A message fetched from the server after a 1100 (one-to-one) or 1200 (group) notice, as
 * PushService hands it to its listeners. type is the item state of the wire type (0100 gives 1,
 * 0103 gives 2, 0101 gives 3 ...); peerId is the other party, or the sender in a group; own is
 * true for one's own messages.
 */
public class PushMessage {

    /**
     * 0 until set, since the field has no initializer, so 0 means "no state assigned" and is not
     * any real state.
     */
    private int type;
    private String text = "";
    private String imageUrl = "";
    private String voiceUrl = "";
    /**
     * An int that stays 0 until set; no unit is applied or checked here.
     */
    private int voiceLength;
    private String fileUrl = "";
    /**
     * Kept as text, not parsed, so any formatting of the size is left to whoever reads it.
     */
    private String fileSize = "";
    private String fileExtension = "";
    private String fileName = "";
    private String videoUrl = "";
    private String location = "";
    /**
     * Latitude and longitude default to 0.0, so a message with no location set reads as 0,0 and
     * cannot be told apart from a real fix at that point.
     */
    private double latitude;
    private double longitude;
    private String address = "";
    private String addressDetail = "";
    private String description = "";
    private String extraInfo = "";
    /**
     * A plain flag; nothing here ties it to groupId, so the two can disagree if a caller sets only
     * one.
     */
    private boolean group;
    private String groupId = "";
    private String peerId = "";
    /**
     * The server's time is held twice: serverDate as text and timestamp as a number. PushResult
     * carries the same pair for a send.
     */
    private String serverDate = "";
    private long timestamp;
    private boolean own;
    /**
     * The message's key. MessageStatus keys read counts by a message token, so this is the value
     * to match against it.
     */
    private String token = "";
    private String remark = "";

    /**
     * Setters do not guard against null: passing null replaces the "" default, and the matching
     * getter then returns null.
     */
    public void setType(int type) {
        this.type = type;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setVoiceUrl(String voiceUrl) {
        this.voiceUrl = voiceUrl;
    }

    public void setVoiceLength(int voiceLength) {
        this.voiceLength = voiceLength;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAddressDetail(String addressDetail) {
        this.addressDetail = addressDetail;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setPeerId(String peerId) {
        this.peerId = peerId;
    }

    public void setServerDate(String serverDate) {
        this.serverDate = serverDate;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setOwn(boolean own) {
        this.own = own;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * A message that never went through a setter reads "" for every String field, 0 for numbers
     * and false for flags.
     */
    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public int getVoiceLength() {
        return voiceLength;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getFileSize() {
        return fileSize;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    public String getFileName() {
        return fileName;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getLocation() {
        return location;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return address;
    }

    public String getAddressDetail() {
        return addressDetail;
    }

    public String getDescription() {
        return description;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public boolean isGroup() {
        return group;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getPeerId() {
        return peerId;
    }

    public String getServerDate() {
        return serverDate;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isOwn() {
        return own;
    }

    public String getToken() {
        return token;
    }

    public String getRemark() {
        return remark;
    }
}
