/*
 * Lists every colleague except the current user, sorted by sort key, and lets taps tick or untick
 * them. Two structures hold the picks: selectedIds, which is handed to the adapter, and selected,
 * which keeps the tick order for the extras. On confirm, the picked names and ids are joined with
 * commas and passed to GroupAssistantSendActivity, then the screen closes with RESULT_OK.
 */
package com.ralnozo.sjtvim.group.assistant;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnozo.sdk.AccountManager;
import com.ralnozo.sdk.cache.ContactRepository;
import com.ralnozo.sdkjar.model.UserInfo;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.customserver.MemberListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Picks the receivers of a group-send message among the colleagues, then opens the writing
 * screen with them (extras count, nicknames, userids) and reports RESULT_OK.
 */
public class GroupAssistantSelectListActivity extends BaseActivity {

    private List<UserInfo> contacts = new ArrayList<UserInfo>();
    /**
     * Kept in tick order; the names and ids sent on confirm follow this order.
     */
    private List<UserInfo> selected = new ArrayList<UserInfo>();
    /**
     * Must hold the same users as selected at all times; each tap below updates both.
     */
    private Set<String> selectedIds = new HashSet<String>();
    private MemberListAdapter adapter;
    private TextView confirmText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_select_activity);
        ((TextView) findViewById(R.id.member_select_title)).setText("选择收信人");
        findViewById(R.id.left_bnt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        for (UserInfo user : ContactRepository.getUsers()) {
            if (!TextUtils.equals(user.getUserId(), AccountManager.getInstance().getUserId())) {
                contacts.add(user);
            }
        }
        Collections.sort(contacts, UserInfo.SORT_BY_SORT_KEY);
        ListView listView = (ListView) findViewById(R.id.member_select_list);
        adapter = new MemberListAdapter(this, contacts, selectedIds);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions map straight onto contacts, since no header is added to the list.
                UserInfo user = contacts.get(position);
                // The set's remove result tells whether the user was picked; selected then drops
                // the same object that was added to it.
                if (selectedIds.remove(user.getUserId())) {
                    selected.remove(user);
                } else {
                    selectedIds.add(user.getUserId());
                    selected.add(user);
                }
                adapter.notifyDataSetChanged();
                // For example, two picks show 确定(2), and none shows plain 确定.
                confirmText.setText(selected.isEmpty() ? "确定" : "确定(" + selected.size() + ")");
            }
        });
        // Assigned after the item listener is set up, which works because taps arrive only after
        // onCreate returns.
        confirmText = (TextView) findViewById(R.id.group_select_confirm_textview);
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selected.isEmpty()) {
                    showToastOnActivity("请选择收信人");
                    return;
                }
                List<String> names = new ArrayList<String>();
                List<String> ids = new ArrayList<String>();
                for (UserInfo user : selected) {
                    names.add(user.getNickName());
                    ids.add(user.getUserId());
                }
                Intent intent = new Intent(GroupAssistantSelectListActivity.this, GroupAssistantSendActivity.class);
                // Picking A (id 5) and then B (id 8) sends count 2, nicknames "A,B" and userids
                // "5,8".
                intent.putExtra("count", selected.size());
                intent.putExtra("nicknames", TextUtils.join(",", names));
                intent.putExtra("userids", TextUtils.join(",", ids));
                startActivity(intent);
                // The opener gets RESULT_OK as soon as the send screen starts; this screen does
                // not wait for it.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
