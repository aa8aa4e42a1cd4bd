/*
 * Lets the user tick colleagues, then either creates a new group of them plus the current user or
 * adds them to an existing group, depending on whether a groupid extra arrived. onCreate builds
 * the sorted list of candidates. The row holders share the selection map through toggle and
 * isSelected, and the confirm button starts submit. submit sends the ids on a background thread
 * and hands the outcome back to the main thread. On success, loadGroup refreshes the local copy of
 * the group before the screen closes, and the submitting flag makes sure only one request runs at
 * a time.
 */
package com.ralnozo.sjtvim.group;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnozo.sdk.AccountManager;
import com.ralnozo.sdk.cache.ContactRepository;
import com.ralnozo.sdk.cache.GroupRepository;
import com.ralnozo.sdk.model.GroupChatInfo;
import com.ralnozo.sdk.utils.GroupUtil;
import com.ralnozo.sdk.utils.OtherUtil;
import com.ralnozo.sdkjar.chat.GroupChatUrls;
import com.ralnozo.sdkjar.model.UserInfo;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.contacts.view.QuickAlphabeticBar;
import com.ralnozo.sjtvim.customserver.CustomServiceListDetail;
import com.ralnozo.sjtvim.group.adapter.GroupSelectAdapter;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks colleagues for a group chat. Without extras it creates a new group of them and me
 * (CreateGroup) and opens its chat; with extra groupid it adds them to that group
 * (InsertIntoGroupUser), skipping those already in it, and reports RESULT_OK.
 */
public class GroupSelectListActivity extends BaseActivity {

    private List<UserInfo> contacts = new ArrayList<UserInfo>();
    /**
     * Keyed by user id, so a colleague is picked at most once; the linked order keeps ids in the
     * order they were ticked, which is the order sent to the server.
     */
    private Map<String, UserInfo> selected = new LinkedHashMap<String, UserInfo>();
    private GroupSelectAdapter adapter;
    private TextView confirmText;
    private String groupId;
    /**
     * Set when a request starts and cleared only on failure, so taps on confirm during a request
     * or after a success do nothing.
     */
    private boolean submitting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_select_list_activity);
        // Null or empty means a new group; any other value is the group to add to, and it decides
        // the title, the member filter below and which request submit sends.
        groupId = getIntent().getStringExtra("groupid");
        ((TextView) findViewById(R.id.group_select_title)).setText(TextUtils.isEmpty(groupId) ? "发起群聊" : "添加成员");
        findViewById(R.id.left_bnt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // When the group is not in the local repository, group stays null and no existing member
        // is filtered out.
        GroupChatInfo group = TextUtils.isEmpty(groupId) ? null : GroupRepository.findGroup(groupId);
        for (UserInfo user : ContactRepository.getUsers()) {
            // The current user is never offered; for a new group, submit adds them itself.
            if (TextUtils.equals(user.getUserId(), AccountManager.getInstance().getUserId())) {
                continue;
            }
            if (group != null && group.getMember(user.getUserId()) != null) {
                continue;
            }
            contacts.add(user);
        }
        Collections.sort(contacts, UserInfo.SORT_BY_SORT_KEY);
        QuickAlphabeticBar alphaBar = (QuickAlphabeticBar) findViewById(R.id.fast_scroller);
        ListView listView = (ListView) findViewById(R.id.group_select_listView);
        adapter = new GroupSelectAdapter(this, contacts, alphaBar);
        listView.setAdapter(adapter);
        alphaBar.setPositionView((TextView) findViewById(R.id.fast_position));
        alphaBar.setListView(listView);
        confirmText = (TextView) findViewById(R.id.group_select_confirm_textview);
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    public boolean isSelected(UserInfo user) {
        return selected.containsKey(user.getUserId());
    }

    public void toggle(UserInfo user) {
        // remove returns the previous value, so null means the user was not picked yet and is
        // added instead; after three picks the button reads 确定(3), and with none it reads 确定.
        if (selected.remove(user.getUserId()) == null) {
            selected.put(user.getUserId(), user);
        }
        confirmText.setText(selected.isEmpty() ? "确定" : "确定(" + selected.size() + ")");
    }

    private void submit() {
        if (submitting) {
            return;
        }
        if (selected.isEmpty()) {
            showToastOnActivity("请选择成员");
            return;
        }
        submitting = true;
        // A snapshot of the picked ids, so taps made while the thread runs cannot change what it
        // sends; the list is also mutable, which the insert of the own id below needs.
        final List<String> ids = new ArrayList<String>(selected.keySet());
        new Thread(new Runnable() {
            @Override
            public void run() {
                GroupChatUrls urls = GroupChatUrls.getInstance(getApplicationContext());
                String id = groupId;
                String reply;
                if (TextUtils.isEmpty(groupId)) {
                    // The own id goes first, so picking users 7 and 9 sends "me,7,9" with me as
                    // the own id.
                    ids.add(0, AccountManager.getInstance().getUserId());
                    reply = urls.createGroupUrl(TextUtils.join(",", ids));
                    // A reply that cannot be parsed gives an empty id, which makes ok false below.
                    id = newGroupId(reply);
                } else {
                    reply = urls.insertGroupUserUrl(groupId, TextUtils.join(",", ids));
                }
                // In the add case, id is the non-empty groupId, so only the reply decides.
                final boolean ok = OtherUtil.isOk(reply) && !TextUtils.isEmpty(id);
                final String resultId = id;
                // The outcome goes back to the main thread because the toast, the refresh and the
                // closing of the screen all run there.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!ok) {
                            // Clearing the flag only on failure lets the user try again.
                            submitting = false;
                            showToastOnActivity("操作失败");
                            return;
                        }
                        loadGroup(resultId);
                    }
                });
            }
        }).start();
    }

    /** The id of a created group: the reply's result, or its ID when the result is the group. */
    private static String newGroupId(String reply) {
        try {
            JSONObject object = new JSONObject(reply);
            JSONObject group = object.optJSONObject("result");
            // Both reply shapes are accepted: {"result":{"ID":"42"}} and {"result":"42"} each give
            // "42"; a reply that is not JSON falls to the catch and gives an empty string.
            return group != null ? group.optString("ID") : object.optString("result");
        } catch (Exception e) {
            return "";
        }
    }

    /** Keeps the group as the server has it now, then opens its chat or goes back. */
    private void loadGroup(final String id) {
        GroupUtil.getInstance(this).fetchGroup(id, new GroupUtil.GroupListCallback() {
            @Override
            public void onGroupsLoaded(List<GroupChatInfo> groups) {
            }

            @Override
            public void onGroupLoaded(GroupChatInfo group) {
                // Each loaded group replaces its local copy, so the chat name read below and later
                // member filters see the server's members.
                GroupRepository.saveGroup(group);
            }
        }, new GroupUtil.CompletionCallback() {
            @Override
            public void onComplete() {
                // onComplete runs after the fetch, so findGroup sees the saved group; if none was
                // saved, the chat opens with an empty name.
                if (TextUtils.isEmpty(groupId)) {
                    GroupChatInfo group = GroupRepository.findGroup(id);
                    Intent intent = new Intent(GroupSelectListActivity.this, CustomServiceListDetail.class);
                    intent.putExtra("isGroupChat", true);
                    // The chat screen gets the group id as an Integer under the userid key,
                    // alongside the isGroupChat flag.
                    intent.putExtra("userid", Integer.valueOf(id));
                    intent.putExtra("toNickName", group != null ? group.getName() : "");
                    startActivity(intent);
                } else {
                    // The caller learns of the change only through RESULT_OK; the fresh member
                    // list is already in the repository.
                    setResult(RESULT_OK);
                }
                finish();
            }
        });
    }
}
