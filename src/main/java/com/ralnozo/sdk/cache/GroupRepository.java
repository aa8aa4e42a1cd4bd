package com.ralnozo.sdk.cache;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralnozo.sdk.model.GroupChatInfo;
import com.ralnozo.sdk.utils.GroupUtil;
import com.ralnozo.sdkjar.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The groups the signed-in user belongs to, kept in the "imCache" preferences. A group is added
 * when GroupUtil fetches it; when a push says it changed, it is dropped and fetched again.
 */
public class GroupRepository {

    /** Set while a group is being fetched because a push named an unknown or changed group. */
    public static boolean syncing = false;
    /** Set when the group list must be shown afresh. */
    public static boolean groupTypeChanged = false;

    private static Context context;
    private static List<GroupChatInfo> groups = new ArrayList<GroupChatInfo>();
    private static List<UserInfo> members = new ArrayList<UserInfo>();

    public static void load(Context c) {
        context = c.getApplicationContext();
        try {
            String json = context.getSharedPreferences("imCache", Context.MODE_PRIVATE).getString("groups", "");
            if (!TextUtils.isEmpty(json)) {
                List<GroupChatInfo> saved = new Gson().fromJson(json, new TypeToken<List<GroupChatInfo>>() {
                }.getType());
                if (saved != null) {
                    groups = saved;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static List<GroupChatInfo> getGroups() {
        return groups;
    }

    /**
     * The group with this id, or null.
     */
    public static GroupChatInfo findGroup(String groupId) {
        for (GroupChatInfo group : new ArrayList<GroupChatInfo>(groups)) {
            if (group != null && TextUtils.equals(group.getGroupId(), groupId)) {
                return group;
            }
        }
        return null;
    }

    /**
     * Adds the group, or replaces the one with the same id, and keeps the list.
     */
    public static void saveGroup(GroupChatInfo group) {
        if (group == null) {
            return;
        }
        GroupChatInfo old = findGroup(group.getGroupId());
        if (old != null) {
            groups.remove(old);
        }
        groups.add(group);
        persist();
    }

    /**
     * Marks a group as changed on the server (sync true): its kept copy is dropped and the group
     * is fetched again, kept when the user is still in it.
     */
    public static void updateSync(String groupId, boolean sync) {
        if (!sync) {
            return;
        }
        GroupChatInfo old = findGroup(groupId);
        if (old != null) {
            groups.remove(old);
            persist();
        }
        if (context == null) {
            return;
        }
        GroupUtil.getInstance(context).fetchGroup(groupId, new GroupUtil.GroupListCallback() {
            @Override
            public void onGroupsLoaded(List<GroupChatInfo> loaded) {
            }

            @Override
            public void onGroupLoaded(GroupChatInfo group) {
                saveGroup(group);
            }
        }, null);
    }

    /**
     * The members of the group whose details are open.
     */
    public static void setMembers(List<UserInfo> list) {
        members = list;
    }

    private static void persist() {
        if (context == null) {
            return;
        }
        try {
            context.getSharedPreferences("imCache", Context.MODE_PRIVATE).edit()
                    .putString("groups", new Gson().toJson(groups)).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
