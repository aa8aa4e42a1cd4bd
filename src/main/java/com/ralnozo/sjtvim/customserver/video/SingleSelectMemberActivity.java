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
import com.ralnozo.sdkjar.model.UserInfo;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.customserver.MemberListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the member of the group (extra groupid) that an "@" in the chat names; the result
 * carries the member as userBean.
 */
public class SingleSelectMemberActivity extends BaseActivity {

    private List<UserInfo> members = new ArrayList<UserInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_select_activity);
        ((TextView) findViewById(R.id.member_select_title)).setText("选择提醒的人");
        findViewById(R.id.group_select_confirm_textview).setVisibility(View.GONE);
        findViewById(R.id.left_bnt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        GroupChatInfo group = GroupRepository.findGroup(getIntent().getStringExtra("groupid"));
        if (group != null) {
            for (UserInfo member : group.getMembers()) {
                if (!TextUtils.equals(member.getUserId(), AccountManager.getInstance().getUserId())) {
                    members.add(member);
                }
            }
        }
        ListView listView = (ListView) findViewById(R.id.member_select_list);
        listView.setAdapter(new MemberListAdapter(this, members, null));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra("userBean", members.get(position));
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
