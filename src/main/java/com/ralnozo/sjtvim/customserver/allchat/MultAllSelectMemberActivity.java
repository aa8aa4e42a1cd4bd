/*
 * Lists every cached contact except the signed-in user, sorted by sort key, and toggles a pick on
 * each tap. Confirm joins the picks and the user's own id and starts JitsiMeetingAtivity on a
 * fresh room, with settings that depend on whether the call is voice only, then closes.
 */
package com.ralnozo.sjtvim.customserver.allchat;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnozo.sdk.AccountManager;
import com.ralnozo.sdk.cache.ContactRepository;
import com.ralnozo.sdk.view.JitsiMeetingAtivity;
import com.ralnozo.sdkjar.model.UserInfo;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.customserver.MemberListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Multi-person call: pick colleagues (no group needed), then the call screen opens on a new room
 * and invites them. Extra isAudioChat: a voice call instead of a video call.
 */
public class MultAllSelectMemberActivity extends BaseActivity {

    private List<UserInfo> contacts = new ArrayList<UserInfo>();
    /**
     * Insertion order is kept and duplicates cannot occur, so the id list follows the order of the
     * taps; the same set drives the adapter's checkboxes.
     */
    private Set<String> selected = new LinkedHashSet<String>();
    private MemberListAdapter adapter;
    private TextView confirmText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_select_activity);
        final boolean isAudioChat = getIntent().getBooleanExtra("isAudioChat", false);
        ((TextView) findViewById(R.id.member_select_title)).setText("多人通话");
        findViewById(R.id.left_bnt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        for (UserInfo user : ContactRepository.getUsers()) {
            // The user's own id is left out of the list and added back once at confirm.
            if (!TextUtils.equals(user.getUserId(), AccountManager.getInstance().getUserId())) {
                contacts.add(user);
            }
        }
        Collections.sort(contacts, UserInfo.SORT_BY_SORT_KEY);
        ListView listView = (ListView) findViewById(R.id.member_select_list);
        adapter = new MemberListAdapter(this, contacts, selected);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String userId = contacts.get(position).getUserId();
                // remove returns false when the id was absent, in which case it is added, so each
                // tap flips the pick.
                if (!selected.remove(userId)) {
                    selected.add(userId);
                }
                adapter.notifyDataSetChanged();
                // confirmText is assigned further down in onCreate, which finishes before any tap
                // can arrive.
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
                // Example: picking B then A sends memberids "B,A,me", where me is the signed-in
                // id.
                ids.add(AccountManager.getInstance().getUserId());
                // Voice calls use 2 and video calls 1, for both type and finishType; a voice call
                // also starts with video muted.
                int type = isAudioChat ? 2 : 1;
                Intent intent = new Intent(MultAllSelectMemberActivity.this, JitsiMeetingAtivity.class);
                // A random UUID with its dashes removed, 32 hex characters, so each confirm opens
                // a new room.
                intent.putExtra("roomName", UUID.randomUUID().toString().replace("-", ""));
                intent.putExtra("type", type);
                intent.putExtra("finishType", type);
                intent.putExtra("isVideoMuted", isAudioChat);
                intent.putExtra("isSendVideo", true);
                intent.putExtra("memberids", TextUtils.join(",", ids));
                intent.putExtra("isWaitMember", false);
                intent.putExtra("titleType", 1);
                startActivity(intent);
                // Finishing here means leaving the call does not return to the picker.
                finish();
            }
        });
    }
}
