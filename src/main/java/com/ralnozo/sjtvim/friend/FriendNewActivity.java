/*
 * Loads the pending colleague requests on a worker thread and lists them with an inner adapter
 * whose rows carry accept and refuse buttons. load fetches every row, keeps those whose State is 0
 * and posts the filtered list to the main thread, where it replaces requests. answer sends one
 * network call for a row. After the main thread sees success, it drops that user from requests,
 * and an accept also reloads the contact cache. The requests list is read by the adapter and
 * changed only inside main-looper posts.
 */
package com.ralnozo.sjtvim.friend;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnozo.sdk.cache.ContactRepository;
import com.ralnozo.sdk.utils.NotificationHelper;
import com.ralnozo.sdk.utils.OtherUtil;
import com.ralnozo.sdkjar.chat.FriendApi;
import com.ralnozo.sdkjar.model.UserInfo;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.BaseActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The colleague requests received: the rows of GetFrindsList whose State is 0 (waiting for my
 * answer). Accept sends my request back (ApplyFriend), which makes the two colleagues, and
 * reloads the contacts; refuse takes the request off the list (RemoveApplyFriendListUserInfo).
 * Opening the screen marks the requests as seen (DoChangeUserIsReadFlag). Extra isFromNotify:
 * opened from the request's notification.
 */
public class FriendNewActivity extends BaseActivity {

    /**
     * The UserInfo passed to answer is the same object getView took from this list, so
     * requests.remove(user) finds that row.
     */
    private List<UserInfo> requests = new ArrayList<UserInfo>();
    private RequestAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friend_new_activity);
        if (getIntent().getBooleanExtra("isFromNotify", false)) {
            // Notifications are dismissed only when the screen was opened from one; a normal
            // launch leaves them.
            NotificationHelper.cancelNotifications();
        }
        findViewById(R.id.left_bnt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView listView = (ListView) findViewById(R.id.friend_new_listView);
        adapter = new RequestAdapter();
        listView.setAdapter(adapter);
        load();
    }

    private void load() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<UserInfo> pending = new ArrayList<UserInfo>();
                // loaded becomes true only after every row has parsed. An exception before that
                // point leaves it false, and the main thread then shows a load failure instead of
                // an empty list.
                boolean loaded = false;
                try {
                    FriendApi api = FriendApi.getInstance(getApplicationContext());
                    JSONArray rows = OtherUtil.rows(api.getFriendsListV2Url());
                    if (rows == null) {
                        throw new Exception("GetFrindsList failed");
                    }
                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject row = rows.getJSONObject(i);
                        // A row without State defaults to 1 and is skipped, so only rows that
                        // carry 0 are listed. For example, rows with State 0, 1 and no State give
                        // one request.
                        if (row.optInt("State", 1) == 0) {
                            pending.add(OtherUtil.parseUser(row));
                        }
                    }
                    loaded = true;
                    // loaded is already true at this point, so an exception from clearing the flag
                    // is only logged and the parsed list is still shown.
                    api.clearUnreadFlag();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The value is copied to a final local because the anonymous runnable can only
                // capture final variables.
                final boolean ok = loaded;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!ok) {
                            showToastOnActivity("加载失败");
                            return;
                        }
                        requests.clear();
                        requests.addAll(pending);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    private void answer(final UserInfo user, final boolean accept) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                FriendApi api = FriendApi.getInstance(getApplicationContext());
                // Each tap makes one call: accept uses the apply URL for that user's id, refuse
                // uses the remove-apply URL, and isOk reduces the reply to a single success flag.
                final boolean ok = OtherUtil.isOk(accept ? api.getApplyFriendUrl(user.getUserId())
                        : api.getRemoveApplyUrl(user.getUserId()));
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!ok) {
                            showToastOnActivity("操作失败");
                            return;
                        }
                        // The row disappears only after the server confirms. On failure it stays,
                        // so the user can tap again.
                        requests.remove(user);
                        adapter.notifyDataSetChanged();
                        if (accept) {
                            // Reloading the contacts after an accept lets code that checks
                            // ContactRepository.containsUser, such as the profile screen, treat
                            // this user as a colleague.
                            ContactRepository.load(getApplicationContext());
                            showToastOnActivity("已添加为同事");
                        }
                    }
                });
            }
        }).start();
    }

    private class RequestAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return requests.size();
        }

        @Override
        public Object getItem(int position) {
            return requests.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows keep their views but get new click listeners on every bind, so each
            // button acts on the user at the current position.
            if (convertView == null) {
                convertView = LayoutInflater.from(FriendNewActivity.this).inflate(R.layout.friend_new_item, parent, false);
            }
            final UserInfo user = requests.get(position);
            ((TextView) convertView.findViewById(R.id.friend_new_item_name)).setText(user.getNickName());
            convertView.findViewById(R.id.friend_new_item_accept).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    answer(user, true);
                }
            });
            convertView.findViewById(R.id.friend_new_item_refuse).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    answer(user, false);
                }
            });
            return convertView;
        }
    }
}
