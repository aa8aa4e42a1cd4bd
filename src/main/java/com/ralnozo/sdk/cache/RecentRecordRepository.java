package com.ralnozo.sdk.cache;

import android.annotation.SuppressLint;

import com.ralnozo.sdk.AccountManager;
import com.ralnozo.sdk.model.GroupChatInfo;
import com.ralnozo.sdkjar.model.ContentItem;
import com.ralnozo.sdkjar.model.ItemList;
import com.ralnozo.sdkjar.model.UserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The recent conversations, most recent first, as the chat list shows them.
 */
public class RecentRecordRepository {

    private static List<ItemList> sessions = new ArrayList<ItemList>();

    public static List<ItemList> getAll() {
        return sessions;
    }

    public static void saveAll(List<ItemList> list) {
        sessions = list;
    }

    /**
     * The conversation with this peer or group, or null.
     */
    public static ItemList findSession(String id, boolean isGroup) {
        try {
            int total = Integer.valueOf(id);
            for (ItemList session : new ArrayList<ItemList>(sessions)) {
                if (session.matchesState(total, isGroup)) {
                    return session;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A new outgoing message of the signed-in user, dated now and still sending (level 1); in a
     * group it carries the members who may read it.
     */
    @SuppressLint("SimpleDateFormat")
    public static ContentItem createItem(boolean isGroup, GroupChatInfo groupInfo) {
        UserInfo me = AccountManager.getCurrentUser();
        ContentItem item = new ContentItem();
        item.setEnabled(true);
        item.setLevel(1);
        item.setVisible(true);
        item.setCategory(me.getUserId());
        item.setExtension(me.getHeadImgThumb());
        item.setBaseName(me.getHeadImgUrl());
        item.setInviteCode(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        item.setTimestamp(System.currentTimeMillis());
        if (isGroup && groupInfo != null) {
            item.setMembers(groupInfo.getMembers());
        }
        return item;
    }
}
