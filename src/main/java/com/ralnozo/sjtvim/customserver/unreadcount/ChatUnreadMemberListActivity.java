package com.ralnozo.sjtvim.customserver.unreadcount;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnozo.sdk.utils.OtherUtil;
import com.ralnozo.sdkjar.chat.GroupChatUrls;
import com.ralnozo.sdkjar.model.UserInfo;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.customserver.MemberListAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Who of the group has not read one of my messages yet (extra token), from
 * GetGroupLyReadUserInfo: each member row carries IsRead. Closing returns the message's token and
 * its unread count, so the chat updates its label.
 */
public class ChatUnreadMemberListActivity extends BaseActivity {

    private String token;
    private int unreadCount = -1;
    private List<UserInfo> unread = new ArrayList<UserInfo>();
    private MemberListAdapter adapter;
    private TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_select_activity);
        token = getIntent().getStringExtra("token");
        titleText = (TextView) findViewById(R.id.member_select_title);
        titleText.setText("未读成员");
        findViewById(R.id.group_select_confirm_textview).setVisibility(View.GONE);
        findViewById(R.id.left_bnt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView listView = (ListView) findViewById(R.id.member_select_list);
        adapter = new MemberListAdapter(this, unread, null);
        listView.setAdapter(adapter);
        load();
    }

    private void load() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<UserInfo> members = new ArrayList<UserInfo>();
                int readCount = 0;
                try {
                    String reply = GroupChatUrls.getInstance(getApplicationContext()).getGroupLyReadUserInfoUrl(token);
                    JSONArray rows = OtherUtil.rows(reply);
                    if (rows == null) {
                        return;
                    }
                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject row = rows.getJSONObject(i);
                        if (row.optBoolean("IsRead", false)) {
                            readCount++;
                        } else {
                            members.add(OtherUtil.parseUser(row));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                final int read = readCount;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        unread.clear();
                        unread.addAll(members);
                        unreadCount = members.size();
                        adapter.notifyDataSetChanged();
                        titleText.setText("未读 " + members.size() + " 人，已读 " + read + " 人");
                    }
                });
            }
        }).start();
    }

    @Override
    public void finish() {
        if (unreadCount >= 0) {
            Intent data = new Intent();
            data.putExtra("token", token);
            data.putExtra("count", unreadCount);
            setResult(RESULT_OK, data);
        }
        super.finish();
    }
}
