package com.ralnozo.sdk.model;

import com.ralnozo.sdkjar.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A chat group: its id and name, its picture (local copy and url), its members and their ids
 * joined by commas, which the server fans group messages out to.
 */
public class GroupChatInfo {

    private String groupId = "";
    private String name = "";
    private String headImgThumb = "";
    private String headImgUrl = "";
    private String memberIds = "";
    private String remark = "";
    private List<UserInfo> members = new ArrayList<UserInfo>();

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeadImgThumb() {
        return headImgThumb;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public String getMemberIds() {
        return memberIds;
    }

    public void setMemberIds(String memberIds) {
        this.memberIds = memberIds;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public List<UserInfo> getMembers() {
        return members;
    }

    public void setMembers(List<UserInfo> members) {
        this.members = members;
    }

    /**
     * The member with this user id, or null.
     */
    public UserInfo getMember(String userId) {
        for (UserInfo member : members) {
            if (userId != null && userId.equals(member.getUserId())) {
                return member;
            }
        }
        return null;
    }
}
