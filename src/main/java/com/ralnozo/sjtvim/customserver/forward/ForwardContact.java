package com.ralnozo.sjtvim.customserver.forward;

/**
 * A target of forwarding: a colleague or a group, shown with its avatar and name; a search text
 * matches the name or its pinyin (nameHash).
 */
public class ForwardContact {

    private String id = "";
    private boolean group;
    private String headPhotoPath = "";
    private String headPhotoUrl = "";
    private String name = "";
    private String nameHash = "";
    private boolean currentChat;
    private String memberIds = "";
    private boolean selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isGroup() {
        return group;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    public String getHeadPhotoPath() {
        return headPhotoPath;
    }

    public void setHeadPhotoPath(String headPhotoPath) {
        this.headPhotoPath = headPhotoPath;
    }

    public String getHeadPhotoUrl() {
        return headPhotoUrl;
    }

    public void setHeadPhotoUrl(String headPhotoUrl) {
        this.headPhotoUrl = headPhotoUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameHash(String nameHash) {
        this.nameHash = nameHash;
    }

    public boolean isCurrentChat() {
        return currentChat;
    }

    public void setCurrentChat(boolean currentChat) {
        this.currentChat = currentChat;
    }

    public String getMemberIds() {
        return memberIds;
    }

    public void setMemberIds(String memberIds) {
        this.memberIds = memberIds;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean matches(String text) {
        String key = text.replaceAll(" ", "").toLowerCase();
        return (name != null && name.toLowerCase().contains(key))
                || (nameHash != null && nameHash.toLowerCase().contains(key));
    }
}
