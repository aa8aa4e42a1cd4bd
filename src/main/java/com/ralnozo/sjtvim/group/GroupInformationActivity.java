/*
 * Shows the static groupInfo as a member grid plus name, clear-records and quit rows, and reports
 * changes to the opener through setResult. Taps on the member grid are routed by position in
 * onMemberCell, and the trailing cells start the add or remove picker. Renaming and quitting each
 * make one network call on a worker thread and apply the local changes in a main-looper post.
 * Adding and removing are done by the picker screens, after which onActivityResult reloads the
 * group from GroupRepository and redraws it.
 */
package com.ralnozo.sjtvim.group;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.ralnozo.sdk.AccountManager;
import com.ralnozo.sdk.cache.GroupRepository;
import com.ralnozo.sdk.cache.RecentRecordRepository;
import com.ralnozo.sdk.model.GroupChatInfo;
import com.ralnozo.sdk.utils.OtherUtil;
import com.ralnozo.sdkjar.chat.GroupChatUrls;
import com.ralnozo.sdkjar.database.MessageDatabase;
import com.ralnozo.sdkjar.model.ItemList;
import com.ralnozo.sdkjar.model.UserInfo;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.group.adapter.GroupInformationAdapter;
import com.ralnozo.sjtvim.personal.PersonalInformationChange;

/**
 * Details of a group chat (groupInfo, set before the screen starts; extra isHasData): the members,
 * where a tap returns "@name " for the chat's input (extra nickname) and the last cells add or
 * remove members; the group's name, which can be changed; clearing the chat's records; leaving
 * the group, which closes the chat (result 5).
 */
public class GroupInformationActivity extends BaseActivity {

    /**
     * These request codes let onActivityResult tell the three sub-screens apart.
     */
    private static final int REQUEST_ADD = 1, REQUEST_REMOVE = 2, REQUEST_NAME = 3;

    /**
     * GroupDeleteListActivity also reads this static field. onActivityResult replaces it with the
     * repository copy after the members change.
     */
    public static GroupChatInfo groupInfo;

    private GridView memberGrid;
    private TextView titleText;
    private TextView nameText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_information_activity);
        if (groupInfo == null) {
            finish();
            return;
        }
        findViewById(R.id.left_bnt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleText = (TextView) findViewById(R.id.group_information_title);
        nameText = (TextView) findViewById(R.id.group_information_name);
        memberGrid = (GridView) findViewById(R.id.group_information_gridview);
        memberGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onMemberCell(position);
            }
        });
        findViewById(R.id.group_information_name_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupInformationActivity.this, PersonalInformationChange.class);
                intent.putExtra("content", groupInfo.getName());
                intent.putExtra("title", "群聊名称");
                startActivityForResult(intent, REQUEST_NAME);
            }
        });
        View clear = findViewById(R.id.group_information_clear_record);
        // The clear row is disabled unless the opener reports that the chat has records.
        clear.setEnabled(getIntent().getBooleanExtra("isHasData", false));
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm("确定清空聊天记录吗？", new Runnable() {
                    @Override
                    public void run() {
                        // Clearing is local and synchronous, so RESULT_OK can be set and the
                        // screen closed straight after it.
                        clearRecords();
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }
        });
        findViewById(R.id.group_information_quit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm("确定退出该群聊吗？", new Runnable() {
                    @Override
                    public void run() {
                        quit();
                    }
                });
            }
        });
        showGroup();
    }

    private void showGroup() {
        // The count in the title includes every member, the signed-in user among them.
        titleText.setText("群聊信息(" + groupInfo.getMembers().size() + ")");
        nameText.setText(groupInfo.getName());
        // A new adapter is built on every call, so the grid picks up a replaced groupInfo.
        memberGrid.setAdapter(new GroupInformationAdapter(this, groupInfo.getMembers(), true));
    }

    private void onMemberCell(int position) {
        // Cells 0 to n-1 are members, cell n opens the add picker, and any later cell opens the
        // remove picker. For example, with 4 members, position 4 adds and position 5 removes.
        int members = groupInfo.getMembers().size();
        if (position < members) {
            UserInfo member = groupInfo.getMembers().get(position);
            // Tapping your own cell does nothing.
            if (TextUtils.equals(member.getUserId(), AccountManager.getInstance().getUserId())) {
                return;
            }
            Intent data = new Intent();
            // The mention ends with a space, so typing can continue straight after the name; a
            // member named Ann gives "@Ann ".
            data.putExtra("nickname", "@" + member.getNickName() + " ");
            setResult(RESULT_OK, data);
            finish();
        } else if (position == members) {
            Intent intent = new Intent(this, GroupSelectListActivity.class);
            intent.putExtra("groupid", groupInfo.getGroupId());
            startActivityForResult(intent, REQUEST_ADD);
        } else {
            // The remove picker gets no extras; it reads the group from the static groupInfo.
            startActivityForResult(new Intent(this, GroupDeleteListActivity.class), REQUEST_REMOVE);
        }
    }

    private void confirm(String message, final Runnable action) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        action.run();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void clearRecords() {
        // Deletes the stored session and also empties the cached recent-record items, so the cache
        // does not keep messages the database no longer has.
        new MessageDatabase(this).deleteSession(groupInfo.getGroupId(), true);
        ItemList session = RecentRecordRepository.findSession(groupInfo.getGroupId(), true);
        // If no session is cached, there is nothing in memory to clear.
        if (session != null) {
            session.getItems().clear();
        }
    }

    private void quit() {
        final String groupId = groupInfo.getGroupId();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // groupId was copied before the thread started, so a later replacement of
                // groupInfo cannot change which group is left.
                final boolean ok = OtherUtil.isOk(GroupChatUrls.getInstance(getApplicationContext()).outGroupUrl(groupId));
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!ok) {
                            showToastOnActivity("退出失败");
                            return;
                        }
                        // Local records are cleared only after the server accepts the leave; on
                        // failure nothing local changes.
                        clearRecords();
                        GroupRepository.updateSync(groupId, true);
                        setResult(5);
                        finish();
                    }
                });
            }
        }).start();
    }

    private void rename(final String name) {
        final String groupId = groupInfo.getGroupId();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean ok = OtherUtil.isOk(GroupChatUrls.getInstance(getApplicationContext()).editGroupNameUrl(name, groupId));
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!ok) {
                            showToastOnActivity("修改失败");
                            return;
                        }
                        // The new name is written to the shared object and the repository only
                        // after the server accepts it. RESULT_OK is set without finishing, so the
                        // screen stays open and the opener still gets OK when it closes.
                        groupInfo.setName(name);
                        GroupRepository.saveGroup(groupInfo);
                        nameText.setText(name);
                        setResult(RESULT_OK);
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled sub-screen is ignored.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_NAME && data != null) {
            String name = data.getStringExtra("result");
            // An empty returned name is ignored and never sent.
            if (!TextUtils.isEmpty(name)) {
                rename(name);
            }
        } else if (requestCode == REQUEST_ADD || requestCode == REQUEST_REMOVE) {
            // The group is reloaded from the repository after either picker. When none is found,
            // the current groupInfo is kept and redrawn.
            GroupChatInfo updated = GroupRepository.findGroup(groupInfo.getGroupId());
            if (updated != null) {
                groupInfo = updated;
            }
            showGroup();
            setResult(RESULT_OK);
        }
    }
}
