/*
 * Searches the locally cached contacts and groups. loadData copies the repositories into
 * SearchItem lists once, at creation. Each edit of the search box filters those lists into fresh
 * result lists, sets visibility on both sections and builds new adapters. Row clicks index into
 * the same result lists to open a chat with CustomServiceListDetail. The current account always
 * appears as a "file transfer" contact, and it is added if the contact list lacks it.
 */
package com.ralnozo.sjtvim.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralnozo.sdk.AccountManager;
import com.ralnozo.sdk.model.GroupChatInfo;
import com.ralnozo.sdk.cache.ContactRepository;
import com.ralnozo.sdk.cache.GroupRepository;
import com.ralnozo.sdkjar.chat.HashUtil;
import com.ralnozo.sdkjar.model.UserInfo;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.customserver.CustomServiceListDetail;
import com.ralnozo.sjtvim.widget.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

public class SearchMainActivity extends BaseActivity {

    private EditText searchEdit;

    private ListViewForScrollView friendList;
    private ListViewForScrollView groupList;

    /**
     * Full lists built once by loadData; they are not reloaded while the screen is open.
     */
    private List<SearchItem> contacts = new ArrayList<SearchItem>();
    private List<SearchItem> groups = new ArrayList<SearchItem>();

    /**
     * Replaced with new lists on each edit. The click handlers read the same lists the adapters
     * were given, so a click position maps to the right item.
     */
    private List<SearchItem> filteredContacts = new ArrayList<SearchItem>();
    private List<SearchItem> filteredGroups = new ArrayList<SearchItem>();

    /**
     * Both show methods overwrite this, so it holds whichever adapter was set last.
     */
    private SearchResultAdapter adapter;
    private LinearLayout friendLayout;
    private LinearLayout groupLayout;
    
    /**
     * Set when the contact list already contains the current account, so the file-transfer entry
     * is not added twice.
     */
    private boolean hasFileTransfer = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_main_activity);
        bindViews();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hasFileTransfer = false;
    }

    private void loadData() {
        // Everything shares one try, so a repository failure leaves partly filled lists and also
        // skips the file-transfer append.
        try {
            List<GroupChatInfo> groupList = GroupRepository.getGroups();
            List<UserInfo> contactList = ContactRepository.getUsers();
            for (int i = 0; i < groupList.size(); i++) {
                GroupChatInfo group = groupList.get(i);
                SearchItem item = new SearchItem();
                item.setUserId(group.getGroupId());
                item.setGroupChat(true);
                item.setHeadPhoto(group.getHeadImgThumb());
                item.setNickName(group.getName());
                item.setPhotoDir(group.getHeadImgUrl());
                item.setRemark(group.getRemark());
                item.setMembers(group.getMembers());
                item.setPinyin(HashUtil.toPinyin(group.getName()));
                groups.add(item);
            }
            for (int i = 0; i < contactList.size(); i++) {
                UserInfo contact = contactList.get(i);
                SearchItem item = new SearchItem();
                
                // 当前账号自身显示为文件传输
                if (TextUtils.equals(contact.getUserId(), AccountManager.getInstance().getUserId())) {
                    hasFileTransfer = true;
                    item.setUserId(AccountManager.getInstance().getUserId());
                    item.setGroupChat(false);
                    item.setNickName(getResources().getString(R.string.file_transfer));
                } else {
                	item.setUserId(contact.getUserId());
                    item.setGroupChat(false);
                    item.setHeadPhoto(contact.getHeadImgThumb());
                    item.setNickName(contact.getNickName());
                    item.setPhotoDir(contact.getHeadImgUrl());
                    item.setPinyin(HashUtil.toPinyin(contact.getNickName()));
                }
                
                contacts.add(item);
            }
            // Makes sure the file-transfer entry exists even when the contacts lack the current
            // account.
            if (!hasFileTransfer) {
                SearchItem item = new SearchItem();
                item.setUserId(AccountManager.getInstance().getUserId());
                item.setGroupChat(false);
                item.setNickName(getResources().getString(R.string.file_transfer));
                contacts.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showGroupResults() {
        try {
            adapter = new SearchResultAdapter(this, filteredGroups);
            groupList.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showFriendResults() {
        try {
            adapter = new SearchResultAdapter(this, filteredContacts);
            friendList.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindViews() {

        ImageView backBtn = (ImageView) findViewById(R.id.left_bnt);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        friendList = (ListViewForScrollView) findViewById(R.id.serach_friend_list);
        friendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                try {
                    SearchItem item = filteredContacts.get(position);
                    Intent intent = new Intent(SearchMainActivity.this, CustomServiceListDetail.class);
                    intent.putExtra("isGroupChat", item.isGroupChat());
                    // A non-numeric id makes Integer.valueOf throw NumberFormatException; it is
                    // caught, and nothing opens.
                    intent.putExtra("userid", Integer.valueOf(item.getUserId()));
                    intent.putExtra("toNickName", item.getNickName());
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        groupList = (ListViewForScrollView) findViewById(R.id.serach_group_list);
        groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                try {
                    SearchItem item = filteredGroups.get(position);
                    Intent intent = new Intent(SearchMainActivity.this, CustomServiceListDetail.class);
                    intent.putExtra("isGroupChat", item.isGroupChat());
                    intent.putExtra("userid", Integer.valueOf(item.getUserId()));
                    intent.putExtra("toNickName", item.getNickName());
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        searchEdit = (EditText) findViewById(R.id.search_main_edittext);
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Leading and trailing blanks are trimmed. An all-blank entry takes the empty
                    // branch, which clears and hides both sections.
                    String keyword = s.toString().trim();
                    if (!TextUtils.isEmpty(keyword)) {
                        filteredContacts = new ArrayList<SearchItem>();
                        filteredGroups = new ArrayList<SearchItem>();
                        for (int i = 0; i < contacts.size(); i++) {
                            if (contacts.get(i).matchesKeyword(keyword)) {
                                filteredContacts.add(contacts.get(i));
                            }
                        }
                        if (filteredContacts.size() > 0) {
                            friendLayout.setVisibility(View.VISIBLE);
                        } else {
                            friendLayout.setVisibility(View.GONE);
                        }
                        for (int i = 0; i < groups.size(); i++) {
                            if (groups.get(i).matchesKeyword(keyword)) {
                                filteredGroups.add(groups.get(i));
                            }
                        }
                        if (filteredGroups.size() > 0) {
                            groupLayout.setVisibility(View.VISIBLE);
                        } else {
                            groupLayout.setVisibility(View.GONE);
                        }
                        // The toast fires on each edit that leaves both sections empty.
                        if (filteredGroups.size() == 0 && filteredContacts.size() == 0) {
                            showToastOnActivity("没有搜索结果");
                        }
                    } else {
                        filteredContacts = new ArrayList<SearchItem>();
                        filteredGroups = new ArrayList<SearchItem>();
                        friendLayout.setVisibility(View.GONE);
                        groupLayout.setVisibility(View.GONE);
                    }
                    // Both adapters are rebuilt on every edit, each with its own new ImageLoader2.
                    showFriendResults();
                    showGroupResults();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
        // These are assigned after the watcher is attached. The watcher runs only on later edits,
        // so they are set before it first reads them.
        friendLayout = (LinearLayout)findViewById(R.id.serach_friend_list_linearLayout);
        groupLayout = (LinearLayout)findViewById(R.id.serach_group_list_linearLayout);
        friendLayout.setVisibility(View.GONE);
        groupLayout.setVisibility(View.GONE);
    }
}
