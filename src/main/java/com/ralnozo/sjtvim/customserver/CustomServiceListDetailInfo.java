/*
 * Reads the chat's id and kind from the intent, names the colleague from the cached contacts, and
 * wires three taps: back closes, the user row loads a fresh profile and opens it for a result, and
 * the clear row asks before wiping the chat. Clearing removes the stored messages and empties the
 * cached recent session, then finishes with RESULT_OK. A result of 5 from the profile is passed
 * back unchanged so the caller can close too.
 */
package com.ralnozo.sjtvim.customserver;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralnozo.sdk.cache.ContactRepository;
import com.ralnozo.sdk.cache.RecentRecordRepository;
import com.ralnozo.sdk.utils.OtherUtil;
import com.ralnozo.sdkjar.database.MessageDatabase;
import com.ralnozo.sdkjar.model.ItemList;
import com.ralnozo.sdkjar.model.UserInfo;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.friend.FriendPersinalInformation;

/**
 * Details of a one-to-one chat (extras friendid, isGroupChat, isHasData): the colleague, whose
 * profile opens on a tap, and clearing the chat's records (offered when it has any). A profile
 * that ends the colleagueship (result 5) closes the chat as well.
 */
public class CustomServiceListDetailInfo extends BaseActivity {

    private String friendId;
    private boolean isGroupChat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_service_list_detail_info);
        friendId = getIntent().getStringExtra("friendid");
        isGroupChat = getIntent().getBooleanExtra("isGroupChat", false);
        findViewById(R.id.left_bnt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A friend missing from the contact cache shows the raw id instead of a nickname.
        final UserInfo friend = ContactRepository.findUser(friendId);
        ((TextView) findViewById(R.id.detail_info_name)).setText(friend != null ? friend.getNickName() : friendId);
        findViewById(R.id.detail_info_user_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile is loaded anew rather than taken from the cache; a null result means
                // the load failed, and the profile screen is not opened.
                OtherUtil.getInstance(CustomServiceListDetailInfo.this).loadUser(friendId, new OtherUtil.ResultCallback() {
                    @Override
                    public void onResult(UserInfo userInfo) {
                        if (userInfo == null) {
                            showToastOnActivity("获取资料失败");
                            return;
                        }
                        // The profile screen gets its user through this static field, so it has to
                        // be set before the activity starts.
                        FriendPersinalInformation.userInfo = userInfo;
                        Intent intent = new Intent(CustomServiceListDetailInfo.this, FriendPersinalInformation.class);
                        intent.putExtra("isFromListDetail", true);
                        startActivityForResult(intent, 5);
                    }
                }, null);
            }
        });
        View clear = findViewById(R.id.detail_info_clear_record);
        // The extra defaults to false, so a caller that leaves it out gets a disabled clear row.
        clear.setEnabled(getIntent().getBooleanExtra("isHasData", false));
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(CustomServiceListDetailInfo.this)
                        .setMessage("确定清空聊天记录吗？")
                        .setPositiveButton("清空", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Both the database rows and the in-memory session list are
                                // cleared, so a screen reading the cached session does not keep
                                // showing the deleted messages.
                                new MessageDatabase(CustomServiceListDetailInfo.this).deleteSession(friendId, isGroupChat);
                                ItemList session = RecentRecordRepository.findSession(friendId, isGroupChat);
                                if (session != null) {
                                    session.getItems().clear();
                                }
                                setResult(RESULT_OK);
                                finish();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, not the request code; the one request started here also
        // uses 5.
        if (resultCode == 5) {
            setResult(5);
            finish();
        }
    }
}
