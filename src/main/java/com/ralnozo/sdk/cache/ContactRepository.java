/*
 * Keeps the contact list in memory and in the "imCache" preferences under "contacts". load must
 * run first: it sets the context that persist needs, reads the saved copy, and then refreshes the
 * list from the friend list on a background thread. The refresh and saveUser both hold the class
 * lock, so a contact saved while the fetch is running is merged over the server's rows.
 */
package com.ralnozo.sdk.cache;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralnozo.sdk.utils.OtherUtil;
import com.ralnozo.sdkjar.chat.FriendApi;
import com.ralnozo.sdkjar.model.UserInfo;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's contacts. load reads the copy kept in the "imCache" preferences and then
 * fetches the friend list (GetFriendsList) on a thread, keeping what the server returns.
 */
public class ContactRepository {

    /** Set while a contact is being fetched because a message came from an unknown sender. */
    public static boolean syncing = false;

    private static Context context;
    private static List<UserInfo> users = new ArrayList<UserInfo>();

    public static void load(Context c) {
        context = c.getApplicationContext();
        try {
            // An empty or missing entry leaves users as it was, and a parse failure is only
            // logged.
            String json = context.getSharedPreferences("imCache", Context.MODE_PRIVATE).getString("contacts", "");
            if (!TextUtils.isEmpty(json)) {
                List<UserInfo> saved = new Gson().fromJson(json, new TypeToken<List<UserInfo>>() {
                }.getType());
                if (saved != null) {
                    users = saved;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Snapshot of the list as loaded. An entry in users that is not in this snapshot was added
        // by saveUser while the fetch ran.
        final List<UserInfo> before;
        synchronized (ContactRepository.class) {
            before = new ArrayList<UserInfo>(users);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray rows = OtherUtil.rows(FriendApi.getInstance(context).getFriendsListUrl());
                    // On a null result the kept list is left unchanged and nothing is persisted.
                    if (rows != null) {
                        List<UserInfo> fetched = new ArrayList<UserInfo>();
                        for (int i = 0; i < rows.length(); i++) {
                            fetched.add(OtherUtil.parseUser(rows.getJSONObject(i)));
                        }
                        synchronized (ContactRepository.class) {
                            // Example: the saved list is [A, B], saveUser(C) runs during the
                            // fetch, and the server returns rows for A and C. The server's C is
                            // removed and the local C is appended, which gives [A, C] with B gone.
                            for (UserInfo user : users) {
                                if (user == null || before.contains(user)) {
                                    continue;
                                }
                                for (int j = fetched.size() - 1; j >= 0; j--) {
                                    UserInfo f = fetched.get(j);
                                    if (f != null && TextUtils.equals(f.getUserId(), user.getUserId())) {
                                        fetched.remove(j);
                                    }
                                }
                                fetched.add(user);
                            }
                            // The fetched list replaces the old one, so a contact the server no
                            // longer returns disappears here.
                            users = fetched;
                            persist();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Returns the live list, not a copy.
     */
    public static List<UserInfo> getUsers() {
        return users;
    }

    /**
     * The contact with this user id, or null.
     */
    public static UserInfo findUser(String userId) {
        // Scans a copy, so a concurrent saveUser does not disturb the loop. A null userId matches
        // only a contact whose id is null.
        for (UserInfo user : new ArrayList<UserInfo>(users)) {
            if (user != null && TextUtils.equals(user.getUserId(), userId)) {
                return user;
            }
        }
        return null;
    }

    public static boolean containsUser(String userId) {
        return findUser(userId) != null;
    }

    /**
     * Adds the user, or replaces the contact with the same id, and keeps the list.
     */
    public static synchronized void saveUser(UserInfo user) {
        // A null user is ignored. The method takes the class lock that the refresh also holds, so
        // a save never interleaves with the merge.
        if (user == null) {
            return;
        }
        UserInfo old = findUser(user.getUserId());
        if (old != null) {
            users.remove(old);
        }
        users.add(user);
        persist();
    }

    private static void persist() {
        // Until load has set the context, changes stay in memory only.
        if (context == null) {
            return;
        }
        try {
            context.getSharedPreferences("imCache", Context.MODE_PRIVATE).edit()
                    .putString("contacts", new Gson().toJson(users)).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
