package com.ralnozo.sdk.view;

import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralnozo.sdkjar.model.UserInfo;
import com.ralnozo.sdkjar.push.PushListener;
import com.ralnozo.sjtvim.R;

/**
 * An incoming call: rings, shows who calls and what kind of call, and answers. Accept signals the
 * caller and opens the call screen on the same room; refuse signals the caller and closes. The
 * screen closes by itself when the caller gives up first.
 */
abstract class IncomingCallActivity extends BaseActivity {

    protected String roomName;
    private Ringtone ringtone;
    private PushListener signalListener;

    /** The caller, as the push router left it. */
    protected abstract UserInfo caller();

    /** What the screen says the call is. */
    protected abstract String kind();

    protected abstract void sendAccept();

    protected abstract void sendRefuse();

    /** The call screen to open once accepted. */
    protected abstract Intent callIntent();

    /** True for a received signal that means the caller gave up. */
    protected abstract boolean isCancelled(String code, String senderId);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_request_activity);
        roomName = getIntent().getStringExtra("roomName");
        UserInfo caller = caller();
        ((TextView) findViewById(R.id.call_request_name)).setText(caller != null ? caller.getNickName() : "");
        ((TextView) findViewById(R.id.call_request_kind)).setText(kind());
        findViewById(R.id.call_request_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopRinging();
                sendAccept();
                startActivity(callIntent());
                finish();
            }
        });
        findViewById(R.id.call_request_refuse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopRinging();
                sendRefuse();
                finish();
            }
        });
        signalListener = CallSignal.listen(this, new CallSignal.Receiver() {
            @Override
            public void onSignal(String code, String senderId) {
                if (isCancelled(code, senderId)) {
                    showToastOnActivity("对方已取消");
                    finish();
                }
            }
        });
        try {
            ringtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
            if (ringtone != null) {
                ringtone.play();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        stopRinging();
        sendRefuse();
        finish();
    }

    private void stopRinging() {
        try {
            if (ringtone != null) {
                ringtone.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        stopRinging();
        CallSignal.stopListening(signalListener);
        super.onDestroy();
    }

    /** The call screen for this room, joined without inviting anyone. */
    protected Intent meetingIntent(int type) {
        Intent intent = new Intent(this, JitsiMeetingAtivity.class);
        intent.putExtra("roomName", roomName);
        intent.putExtra("type", type);
        intent.putExtra("finishType", type);
        intent.putExtra("isVideoMuted", type == 2);
        intent.putExtra("isSendVideo", false);
        intent.putExtra("isWaitMember", false);
        intent.putExtra("titleType", 0);
        return intent;
    }
}
