/*
 * Holds one searchable row, either a contact or a group chat. It carries a display name, avatar
 * fields, a pinyin string and, for groups, the member list. matchesKeyword tests a keyword against
 * the name, the pinyin and then the members.
 */
package com.ralnozo.sjtvim.search;

import android.annotation.SuppressLint;

import com.ralnozo.sdkjar.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/***
 * 好友和群聊列表项实体类
 *
 */
public class SearchItem {
	
	private String userId;
	
	private String nickName;
	
	/**
	 * The cached avatar file name, checked with AppPaths.isCached against photoDir.
	 */
	private String headPhoto;
	
	/**
	 * Source passed to AppPaths.downloadImage when headPhoto is not cached.
	 */
	private String photoDir;
	
	private boolean groupChat;
	
	private String remark;
	
	/**
	 * Starts empty, but setMembers may store null; matchesKeyword checks for that.
	 */
	private List<UserInfo> members = new ArrayList<UserInfo>();
	
	private String pinyin = "";

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getHeadPhoto() {
		return headPhoto;
	}

	public void setHeadPhoto(String headPhoto) {
		this.headPhoto = headPhoto;
	}

	public String getPhotoDir() {
		return photoDir;
	}

	public void setPhotoDir(String photoDir) {
		this.photoDir = photoDir;
	}

	public boolean isGroupChat() {
		return groupChat;
	}

	public void setGroupChat(boolean groupChat) {
		this.groupChat = groupChat;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * Spaces are stripped. A null argument makes replaceAll throw; that is caught, and null is
	 * stored.
	 */
	public void setPinyin(String pinyin) {
        try {
        	pinyin = pinyin.replaceAll(" ", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
		this.pinyin = pinyin;
	}
	
	public void setMembers(List<UserInfo> members) {
		this.members = members;
	}

	@SuppressLint("DefaultLocale")
	public boolean matchesKeyword(String keyword) {
		boolean result = false;
		try {
			keyword = keyword.replaceAll(" ", "");
			if ((nickName != null && (nickName.contains(keyword) || nickName.replaceAll(" ", "").contains(keyword))) || (pinyin != null && (pinyin.contains(keyword) || pinyin.toUpperCase().contains(keyword) || pinyin.toLowerCase().contains(keyword)))) {
				result = true;
			} else if (members != null && members.size() > 0) {
				for (int i = 0; i < members.size(); i++) {
					if (members.get(i).matchesName(keyword)) {
						result = true;
						return result;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
