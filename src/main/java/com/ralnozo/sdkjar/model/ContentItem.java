/*
 * Mutable holder for one list entry. Most text fields start as empty strings, so their getters
 * return non-null text until a setter stores null. A few setters apply rules when they store a
 * value, and the level and enabled setters depend on each other. duplicate copies a chosen subset
 * of fields into a new item through those same setters, so the rules apply to the copy too.
 * matchesKeyword searches several text fields for a query.
 */
package com.ralnozo.sdkjar.model;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.util.List;

public class ContentItem {

    private String nickname = "";
    private String tagLine = "";
    private String remark = "";
    private String description = "";
    /**
     * ownerName, inviteCode, category, title, summary, lastMessage and members start as null,
     * unlike most text fields.
     */
    private String ownerName;
    private String inviteCode;
    private String category;
    private boolean enabled = false;
    /**
     * Starts at 1 even though enabled starts false. The first setLevel call, or setEnabled(false),
     * turns it into 3.
     */
    private int level = 1;
    private int state = 1;
    private String extension = "";
    private String baseName = "";
    private boolean verified = false;
    private String thumbnail = "";
    private String coverUrl = "";
    private String subtitle = "";
    private String link = "";
    private String shareUrl = "";
    private String city = "";
    private String province = "";
    private String district = "";
    private String phone = "";
    private String email = "";
    private String alias = "";
    private String displayName = "";
    private String introduction = "";
    private String statusText = "";
    private String location = "";
    private double latitude = 0.0;
    private double longitude = 0.0;
    private int count = 0;
    private boolean favorite;
    /**
     * duplicate does not copy members, so a copy starts with null members.
     */
    private List<UserInfo> members;
    private String tag = "";
    private String author = "";
    private boolean visible = true;
    private long timestamp = 0;
    private long updateTime;
    private String title;
    private String summary;
    private boolean online = true;
    private String extra = "";
    private String sourceUrl = "";
    private boolean selected = false;
    private boolean pinned = false;
    private boolean locked = false;
    /**
     * Starts at -1, a value only the initial state can hold, because setUnreadCount clamps
     * negative input to 0.
     */
    private int unreadCount = -1;
    private int gender = 0;
    private String lastMessage;
    private int position;

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Returns duplicate() rather than calling super.clone, so it never throws
     * CloneNotSupportedException and copies only what duplicate copies.
     */
    @Override
    public Object clone() {
        return duplicate();
    }

    /**
     * ownerName, title, summary, members, remark, favorite, online, pinned, selected, updateTime,
     * position, checked, flagged and flagText are not copied, so the copy keeps their defaults. If
     * a setter throws, the exception is printed and the partly filled item is returned.
     */
    public ContentItem duplicate() {
        ContentItem item = new ContentItem();
        try {
            item.setDescription(description);
            item.setAlias(alias);
            item.setDisplayName(displayName);
            item.setEmail(email);
            item.setCategory(category);
            item.setDistrict(district);
            item.setExtension(extension);
            item.setThumbnail(thumbnail);
            item.setIntroduction(introduction);
            item.setSubtitle(subtitle);
            // An empty or null inviteCode is ignored by the setter, so the copy keeps null.
            item.setInviteCode(inviteCode);
            item.setTimestamp(timestamp);
            item.setState(state);
            item.setTagLine(tagLine);
            // setEnabled runs before setLevel, so a disabled source gives the copy level 3. An
            // enabled source keeps its own level.
            item.setEnabled(enabled);
            item.setVerified(verified);
            item.setVisible(visible);
            item.setGender(gender);
            item.setPhone(phone);
            item.setLink(link);
            item.setStatusText(statusText);
            item.setCoverUrl(coverUrl);
            item.setBaseName(baseName);
            item.setLatitude(latitude);
            item.setLongitude(longitude);
            item.setSourceUrl(sourceUrl);
            item.setShareUrl(shareUrl);
            item.setCity(city);
            item.setProvince(province);
            item.setCount(count);
            item.setLevel(level);
            item.setLocation(location);

            item.setTag(tag);
            item.setAuthor(author);
            item.setNickname(nickname);
            item.setExtra(extra);
            // A source still at the initial -1 gives the copy 0.
            item.setUnreadCount(unreadCount);
            item.setLastMessage(lastMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Spaces are removed from the query but not from most fields, and the query keeps its case.
     * Example: nickname "Anna" matches the query "anna" through toLowerCase. Any exception,
     * including one from null text, is printed and counts as no match. A null ownerName is skipped.
     */
    @SuppressLint("DefaultLocale")
    public boolean matchesKeyword(String text) {
        try {
            String keyword = text.replaceAll(" ", "");
            // tagLine, remark, phone, email, subtitle and the other fields are not searched. Any
            // searched field other than ownerName that holds null throws, which makes the whole
            // search return false.
            if ((ownerName != null && (ownerName.contains(keyword) || ownerName.replaceAll(" ", "").contains(keyword)))
                    || nickname.contains(keyword)
                    || nickname.toUpperCase().contains(keyword) || nickname.toLowerCase().contains(keyword)
                    || description.contains(keyword) || city.contains(keyword)
                    || province.contains(keyword) || location.contains(keyword)
                    || displayName.contains(keyword) || alias.contains(keyword)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the stored list reference, which stays null until setMembers is called.
     */
    public List<UserInfo> getMembers() {
        return members;
    }

    public void setMembers(List<UserInfo> members) {
        this.members = members;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        // Negative input becomes 0. For example, -5 is stored as 0.
        this.unreadCount = unreadCount < 0 ? 0 : unreadCount;
    }

    public String getUnreadText() {
        // Zero or below gives the all-read text. A positive count gives the count with the unread
        // suffix, for example 3 gives "3人未读".
        return unreadCount <= 0 ? "全部已读" : unreadCount + "人未读";
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    /**
     * Stores the extension in alias and the base name in displayName, leaving the extension and
     * baseName fields untouched. For example, "/a/b/report.pdf" gives alias "pdf" and displayName
     * "report". The extension is cut from the whole path, so "/a.b/file" gives alias "b/file" and
     * displayName "file". A null path is printed and sets nothing.
     */
    public void setFilePath(String path) {
        try {
            String extension = path.lastIndexOf(".")!=-1 ? path.substring(path.lastIndexOf(".")+1, path.length()) : "";
            String fileName = path.substring(path.lastIndexOf("/") + 1, path.length());
            String baseName = fileName.lastIndexOf(".")!=-1 ? fileName.substring( 0, fileName.lastIndexOf(".")) : fileName;
            setAlias(extension);
            setDisplayName(baseName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getEmail() {
        return email;
    }

    public int getGender() {
        return gender;
    }

    public String getLocation() {
        return location;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getCount() {
        return count;
    }

    /**
     * Disabling forces level 3, and enabling again does not restore the earlier level.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            this.level = 3;
        }
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * An empty or null value is ignored, so the previous invite code stays.
     */
    public void setInviteCode(String inviteCode) {
        if (TextUtils.isEmpty(inviteCode)) {
            return;
        }
        this.inviteCode = inviteCode;
    }

    /**
     * While the item is disabled, any level becomes 3. For example, setLevel(1) stores 3.
     */
    public void setLevel(int level) {
        if (!enabled) {
            level = 3;
        }
        this.level = level;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTagLine(String tagLine) {
        this.tagLine = tagLine;
    }

    /**
     * Spaces are removed before storing. A null argument throws inside the try, the exception is
     * printed, and null is stored anyway.
     */
    public void setNickname(String nickname) {
        try {
            nickname = nickname.replaceAll(" ", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.nickname = nickname;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setBaseName(String baseName) {
        this.baseName = baseName;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public String getExtension() {
        return extension;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getStatusText() {
        return statusText;
    }

    public String getDescription() {
        return description;
    }

    public String getNickname() {
        return nickname;
    }

    public int getLevel() {
        return level;
    }

    public String getTag() {
        return tag;
    }

    public String getCategory() {
        return category;
    }

    public String getPhone() {
        return phone;
    }

    public String getAuthor() {
        return author;
    }

    public String getExtra() {
        return extra;
    }

    public boolean isVerified() {
        return verified;
    }

    public String getDistrict() {
        return district;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getAlias() {
        return alias;
    }

    public String getBaseName() {
        return baseName;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getLink() {
        return link;
    }

    public String getProvince() {
        return province;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public String getSummary() {
        return summary;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    /** Picked in the chat's selection. */
    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /** Marked in the chat list, with flagText as the mark. */
    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public void setFlagText(String flagText) {
        this.flagText = flagText;
    }

    /**
     * checked and flagged are separate from selected and pinned.
     */
    private boolean checked = false;
    private boolean flagged = false;
    private String flagText = "";
}
