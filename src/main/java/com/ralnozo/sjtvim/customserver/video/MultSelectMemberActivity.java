package com.ralnozo.sjtvim.customserver.video;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnozo.sdk.AccountManager;
import com.ralnozo.sdk.cache.GroupRepository;
import com.ralnozo.sdk.model.GroupChatInfo;
import com.ralnozo.sdk.view.JitsiMeetingAtivity;
import com.ralnozo.sdkjar.model.UserInfo;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.customserver.MemberListAdapter;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Group video call: pick the members of the group (extra groupid) to call, then the call screen
 * opens on a new room and invites them.
 */
public class MultSelectMemberActivity extends BaseActivity {

    private List<UserInfo> members = new ArrayList<UserInfo>();
    private Set<String> selected = new LinkedHashSet<String>();
    private MemberListAdapter adapter;
    private TextView confirmText;
    private String groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_select_activity);
        groupId = getIntent().getStringExtra("groupid");
        ((TextView) findViewById(R.id.member_select_title)).setText("选择通话成员");
        findViewById(R.id.left_bnt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        GroupChatInfo group = GroupRepository.findGroup(groupId);
        if (group != null) {
            for (UserInfo member : group.getMembers()) {
                if (!TextUtils.equals(member.getUserId(), AccountManager.getInstance().getUserId())) {
                    members.add(member);
                }
            }
        }
        ListView listView = (ListView) findViewById(R.id.member_select_list);
        adapter = new MemberListAdapter(this, members, selected);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String userId = members.get(position).getUserId();
                if (!selected.remove(userId)) {
                    selected.add(userId);
                }
                adapter.notifyDataSetChanged();
                confirmText.setText(selected.isEmpty() ? "确定" : "确定(" + selected.size() + ")");
            }
        });
        confirmText = (TextView) findViewById(R.id.group_select_confirm_textview);
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selected.isEmpty()) {
                    showToastOnActivity("请选择成员");
                    return;
                }
                List<String> ids = new ArrayList<String>(selected);
                ids.add(AccountManager.getInstance().getUserId());
                Intent intent = new Intent(MultSelectMemberActivity.this, JitsiMeetingAtivity.class);
                intent.putExtra("roomName", UUID.randomUUID().toString().replace("-", ""));
                intent.putExtra("type", 1);
                intent.putExtra("finishType", 1);
                intent.putExtra("isVideoMuted", false);
                intent.putExtra("isSendVideo", true);
                intent.putExtra("memberids", TextUtils.join(",", ids));
                intent.putExtra("multID", groupId);
                intent.putExtra("isWaitMember", false);
                intent.putExtra("titleType", 1);
                startActivity(intent);
                finish();
            }
        });
    }
}
