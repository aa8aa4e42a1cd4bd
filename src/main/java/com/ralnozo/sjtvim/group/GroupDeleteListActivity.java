/*
 * Builds the list of removable members from the static group, skipping the signed-in user, sorts
 * it by sort key and shows it with an alphabetic fast scroller. isSelected and toggle are the
 * public entry points for reading and flipping one member's selection. Selections are kept in an
 * insertion-ordered map keyed by user id. submit joins the selected ids with commas and sends one
 * removal request on a worker thread. It then refetches the group, saves it to the repository, and
 * returns RESULT_OK only after that fetch completes.
 */
package com.ralnozo.sjtvim.group;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnozo.sdk.AccountManager;
import com.ralnozo.sdk.cache.GroupRepository;
import com.ralnozo.sdk.model.GroupChatInfo;
import com.ralnozo.sdk.utils.GroupUtil;
import com.ralnozo.sdk.utils.OtherUtil;
import com.ralnozo.sdkjar.chat.GroupChatUrls;
import com.ralnozo.sdkjar.model.UserInfo;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.contacts.view.QuickAlphabeticBar;
import com.ralnozo.sjtvim.group.adapter.GroupDeleteAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks members to remove from the group whose details are open (GroupInformationActivity's
 * groupInfo), removes them (RemoveGroupMemberInfo) and reports RESULT_OK.
 */
public class GroupDeleteListActivity extends BaseActivity {

    private List<UserInfo> members = new ArrayList<UserInfo>();
    /**
     * The map is keyed by user id, so toggling the same user twice removes them again.
     * LinkedHashMap keeps the tap order, which becomes the order of ids in the request.
     */
    private Map<String, UserInfo> selected = new LinkedHashMap<String, UserInfo>();
    private GroupDeleteAdapter adapter;
    private TextView confirmText;
    private GroupChatInfo group;
    /**
     * This flag blocks a second submit while a request is in flight. It is reset only on failure,
     * because success closes the screen.
     */
    private boolean submitting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_select_list_activity);
        group = GroupInformationActivity.groupInfo;
        ((TextView) findViewById(R.id.group_select_title)).setText("删除成员");
        findViewById(R.id.left_bnt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // With no group, the list stays empty and submit returns at once.
        if (group != null) {
            for (UserInfo member : group.getMembers()) {
                if (!TextUtils.equals(member.getUserId(), AccountManager.getInstance().getUserId())) {
                    members.add(member);
                }
            }
        }
        Collections.sort(members, UserInfo.SORT_BY_SORT_KEY);
        QuickAlphabeticBar alphaBar = (QuickAlphabeticBar) findViewById(R.id.fast_scroller);
        ListView listView = (ListView) findViewById(R.id.group_select_listView);
        adapter = new GroupDeleteAdapter(this, members, alphaBar);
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
        // remove returns null when the id was not selected, so one call both deselects a member
        // and detects a new pick.
        if (selected.remove(user.getUserId()) == null) {
            selected.put(user.getUserId(), user);
        }
        // The button label carries the count: three picks append (3), and an empty selection shows
        // the bare label.
        confirmText.setText(selected.isEmpty() ? "删除" : "删除(" + selected.size() + ")");
    }

    private void submit() {
        if (submitting || group == null) {
            return;
        }
        if (selected.isEmpty()) {
            showToastOnActivity("请选择成员");
            return;
        }
        submitting = true;
        // For ids 12 and 7 picked in that order, the request carries "12,7".
        final String ids = TextUtils.join(",", selected.keySet());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean ok = OtherUtil.isOk(GroupChatUrls.getInstance(getApplicationContext())
                        .removeGroupMemberUrl(group.getGroupId(), ids));
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!ok) {
                            submitting = false;
                            showToastOnActivity("操作失败");
                            return;
                        }
                        // After a successful removal the group is refetched, so the repository
                        // holds the new member list. The opener reads that list back from
                        // GroupRepository when it gets RESULT_OK.
                        GroupUtil.getInstance(GroupDeleteListActivity.this).fetchGroup(group.getGroupId(), new GroupUtil.GroupListCallback() {
                            @Override
                            public void onGroupsLoaded(List<GroupChatInfo> groups) {
                            }

                            @Override
                            public void onGroupLoaded(GroupChatInfo loaded) {
                                GroupRepository.saveGroup(loaded);
                            }
                        }, new GroupUtil.CompletionCallback() {
                            @Override
                            public void onComplete() {
                                // The result is set only once fetchGroup reports completion, not
                                // as soon as the removal reply arrives.
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                    }
                });
            }
        }).start();
    }
}
