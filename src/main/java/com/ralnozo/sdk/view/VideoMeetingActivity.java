/*
 * Takes a typed room number and opens the call screen on it. This screen is not finished when the
 * call opens, so leaving the call returns here with the number still in the field.
 */
package com.ralnozo.sdk.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ralnozo.sjtvim.R;

/**
 * Video meeting: joins the meeting room whose number is typed in (a meeting shared by its
 * number, with no invitations sent).
 */
public class VideoMeetingActivity extends BaseActivity {

    private EditText roomEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_meeting_activity);
        findViewById(R.id.left_bnt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        roomEdit = (EditText) findViewById(R.id.video_meeting_room);
        findViewById(R.id.video_meeting_join).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String room = roomEdit.getText().toString().trim();
                // The entry is trimmed first, so a blank one is refused with a toast and no call
                // screen opens.
                if (TextUtils.isEmpty(room)) {
                    showToastOnActivity("请输入会议号");
                    return;
                }
                Intent intent = new Intent(VideoMeetingActivity.this, JitsiMeetingAtivity.class);
                intent.putExtra("roomName", room);
                // No toUserID or memberids is set, so the call screen treats this as a meeting
                // with no one to invite or signal on hang-up, and titleType 1 gives the generic
                // title.
                intent.putExtra("type", 1);
                intent.putExtra("isSendVideo", false);
                intent.putExtra("isWaitMember", false);
                intent.putExtra("titleType", 1);
                startActivity(intent);
            }
        });
    }
}
