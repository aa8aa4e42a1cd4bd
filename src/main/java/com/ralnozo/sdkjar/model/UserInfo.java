/*
 * Serializable profile of one user, filled by SdkManager's login parser and by other callers.
 * Setting a nickname also derives a space-free normalized name and a sort key through HashUtil.
 * matchesName searches that normalized name, and SORT_BY_SORT_KEY orders users by the sort key.
 * duplicate builds its copy through the setters, so the normalized name is derived again from the
 * copied nickname.
 */
package com.ralnozo.sdkjar.model;

import android.annotation.SuppressLint;

import com.ralnozo.sdkjar.chat.HashUtil;

import java.io.Serializable;
import java.util.Comparator;

public class UserInfo implements Serializable {

    private String normalizedName = "";
    private String headImgUrl = "";
    private String headImgThumb = "";
    private String nickName = "";
    /**
     * remark, userId, sortKey, account, signature and roomUrl start as null, unlike the
     * empty-string fields.
     */
    private String remark;
    private String userId;
    private String sortKey;
    private String accessToken = "";
    private String sessionToken = "";
    private String account;
    private String signature;
    /**
     * Starts at -1 and stays there unless setGender is called.
     */
    private int gender = -1;
    private boolean loggedIn = false;
    private boolean identityAdmin;
    private boolean muted = false;
    private int level;
    private String appItemId = "";
    private int appVideoCount = 0;
    private String roomUrl;

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public String getAppItemId() {
        return appItemId;
    }

    public void setAppItemId(String appItemId) {
        this.appItemId = appItemId;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public boolean isIdentityAdmin() {
        return identityAdmin;
    }

    public void setIdentityAdmin(boolean identityAdmin) {
        this.identityAdmin = identityAdmin;
    }

    public void setAppVideoCount(int appVideoCount) {
        this.appVideoCount = appVideoCount;
    }

    /**
     * nickName is stored before anything is derived, so it stays set even if the derivation
     * throws. If toPinyin throws, neither derived field changes. If toSortKey throws, only
     * normalizedName is updated.
     */
    public void setNickName(String nickName) {
        this.nickName = nickName;
        try {
            String normalizedName = HashUtil.toPinyin(nickName);
            setNormalizedName(normalizedName);
            String sortKey = HashUtil.toSortKey(nickName);
            setSortKey(sortKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The query has its spaces removed. nickName is checked both as stored and with spaces
     * removed, and normalizedName is checked as stored, upper-cased and lower-cased. For example,
     * a normalizedName of "abc" matches the query "a b". A null query or null nickName throws, and
     * the method returns false.
     */
    @SuppressLint("DefaultLocale")
    public boolean matchesName(String text) {
        try {
            String keyword = text.replaceAll(" ", "");
            if (nickName.contains(keyword) || nickName.replaceAll(" ", "").contains(keyword)
                || normalizedName.contains(keyword)
                || normalizedName.toUpperCase().contains(keyword) || normalizedName.toLowerCase().contains(keyword)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public String getNormalizedName() {
        return normalizedName;
    }

    /**
     * Spaces are removed, so " a b " is stored as "ab". A null value is printed and stored as
     * null.
     */
    public void setNormalizedName(String normalizedName) {
        try {
            normalizedName = normalizedName.replaceAll(" ", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.normalizedName = normalizedName;
    }

    public void setRoomUrl(String roomUrl) {
        this.roomUrl = roomUrl;
    }

    public String getRoomUrl() {
        return roomUrl;
    }

    public int getAppVideoCount() {
        return appVideoCount;
    }

    public String getNickName() {
        return nickName;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public int getGender() {
        return gender;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getSignature() {
        return signature;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public void setHeadImgThumb(String headImgThumb) {
        this.headImgThumb = headImgThumb;
    }

    public String getHeadImgThumb() {
        return headImgThumb;
    }

    /**
     * sessionToken, identityAdmin, appItemId and appVideoCount are not copied, so the copy keeps
     * their defaults. normalizedName is derived again by setNickName instead of being copied.
     */
    public UserInfo duplicate() {
        UserInfo user = new UserInfo();
        try {
            user.setLoggedIn(loggedIn);
            user.setGender(gender);
            user.setHeadImgUrl(headImgUrl);
            user.setUserId(userId);
            user.setHeadImgThumb(headImgThumb);
            user.setAccount(account);
            user.setAccessToken(accessToken);
            user.setNickName(nickName);
            user.setRemark(remark);
            user.setLevel(level);
            user.setMuted(muted);
            user.setSignature(signature);
            // This runs after setNickName, so the source's sortKey overwrites the one just
            // derived.
            user.setSortKey(sortKey);
            user.setRoomUrl(roomUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }

    /**
     * Keys are compared with String.compareTo, which is case-sensitive, so "B" sorts before "a".
     * If either key is null, the exception is caught and the pair compares as 0.
     */
    public static Comparator<UserInfo> SORT_BY_SORT_KEY = new Comparator<UserInfo>() {
        public int compare(UserInfo m1, UserInfo m2) {
            int result;
            try {
                String key1 = m1.getSortKey();
                String key2 = m2.getSortKey();
                result = key1.compareTo(key2);
            } catch (Exception e) {
                e.printStackTrace();
                result = 0;
            }
            return result;
        }
    };
}
