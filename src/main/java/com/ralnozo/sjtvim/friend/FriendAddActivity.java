/*
 * Searches for users off the main thread and shows the hits through a MemberListAdapter bound to
 * the results list. The search button trims the typed text and calls search. search fetches rows
 * on a worker thread, parses them into a local list, then posts back to the main looper to replace
 * results and refresh the adapter. Tapping a row hands that UserInfo to FriendPersinalInformation
 * through its static userInfo field before starting it.
 */
package com.ralnozo.sjtvim.friend;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.ralnozo.sdk.utils.OtherUtil;
import com.ralnozo.sdkjar.chat.FriendApi;
import com.ralnozo.sdkjar.model.UserInfo;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.customserver.MemberListAdapter;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Add a colleague: search users by name or account (SelPCFrind); a found user's profile opens on
 * a tap, where the colleague request is sent.
 */
public class FriendAddActivity extends BaseActivity {

    private EditText searchEdit;
    /**
     * The adapter reads this list directly, and it is only cleared and refilled inside a
     * main-looper post, so the ListView never sees a half-filled list.
     */
    private List<UserInfo> results = new ArrayList<UserInfo>();
    private MemberListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friend_add_activity);
        findViewById(R.id.left_bnt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchEdit = (EditText) findViewById(R.id.friend_add_search_edittext);
        findViewById(R.id.friend_add_search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(searchEdit.getText().toString().trim());
            }
        });
        ListView listView = (ListView) findViewById(R.id.friend_add_listView);
        adapter = new MemberListAdapter(this, results, null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The static field must be set before startActivity, because the profile screen
                // reads it in onCreate and finishes at once when it is null.
                FriendPersinalInformation.userInfo = results.get(position);
                startActivity(new Intent(FriendAddActivity.this, FriendPersinalInformation.class));
            }
        });
    }

    private void search(final String key) {
        // An empty query never reaches the network, and the trim in the click handler turns input
        // made only of spaces into an empty one.
        if (TextUtils.isEmpty(key)) {
            showToastOnActivity("请输入姓名或账号");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<UserInfo> found = new ArrayList<UserInfo>();
                try {
                    // The key is URL-encoded before it is placed in the request. A null rows
                    // result is turned into an exception, so both kinds of failure reach the same
                    // toast.
                    JSONArray rows = OtherUtil.rows(FriendApi.getInstance(getApplicationContext()).searchFriendUrl(android.net.Uri.encode(key)));
                    if (rows == null) {
                        throw new Exception("search failed");
                    }
                    for (int i = 0; i < rows.length(); i++) {
                        found.add(OtherUtil.parseUser(rows.getJSONObject(i)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            showToastOnActivity("搜索失败，请检查网络后重试");
                        }
                    });
                    // On failure the previous results stay on screen unchanged.
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The list is replaced rather than appended to, so each search shows only
                        // its own hits. An empty result clears the list and also shows the
                        // not-found toast.
                        results.clear();
                        results.addAll(found);
                        adapter.notifyDataSetChanged();
                        if (found.isEmpty()) {
                            showToastOnActivity("没有找到该用户");
                        }
                    }
                });
            }
        }).start();
    }
}
