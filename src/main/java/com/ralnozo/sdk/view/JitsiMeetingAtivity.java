/*
 * onCreate reads the call's setup from the intent and sends an invite if asked to. Three inputs
 * can end the call: the hang-up button and the back key call hangUp, Jitsi's terminate callback
 * calls hangUp unless the call is already over, and received signals reach onCallSignal. The
 * shared ended flag makes the call signal its end at most once. Both hangUp and endCall only leave
 * the room, and the screen is finished in onConferenceTerminated alone. waiting decides whether a
 * local hang-up sends cancel or hang-up.
 */
package com.ralnozo.sdk.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralnozo.sdk.cache.ContactRepository;
import com.ralnozo.sdkjar.model.UserInfo;
import com.ralnozo.sdkjar.push.PushListener;
import com.ralnozo.sjtvim.R;

import org.jitsi.meet.sdk.JitsiMeetConferenceOptions;
import org.jitsi.meet.sdk.JitsiMeetView;
import org.jitsi.meet.sdk.JitsiMeetViewListener;

import java.util.Map;

/**
 * The call screen: joins the conference room roomName and, with isSendVideo, first invites the
 * others to it. Extras: roomName; toUserID (the peer of a one-to-one call); type 1 video, 2 audio
 * (the invite); finishType 1 video, 2 audio (the hang-up signal); isVideoMuted; memberids (with
 * or without multID, the group: a group or member-list call); isWaitMember (the caller waits
 * for the answer before the call counts as up); titleType 0 shows the peer's name.
 * A one-to-one call ends when the peer refuses, is busy or hangs up, and when hang-up is tapped.
 */
public class JitsiMeetingAtivity extends BaseActivity {

    private JitsiMeetView meetView;
    private TextView stateText;
    private PushListener signalListener;

    private String roomName;
    private String peerId;
    private String memberIds;
    private String groupId;
    private int finishType;
    /**
     * True while an outgoing one-to-one call is unanswered; an accept signal clears it, and member
     * calls never set it.
     */
    private boolean waiting;
    /**
     * Set when the call is over from either side, so hangUp signals at most once and the terminate
     * callback signals nothing more.
     */
    private boolean ended = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jitsi_meeting_activity);
        roomName = getIntent().getStringExtra("roomName");
        peerId = getIntent().getStringExtra("toUserID");
        memberIds = getIntent().getStringExtra("memberids");
        groupId = getIntent().getStringExtra("multID");
        int type = getIntent().getIntExtra("type", 1);
        // finishType defaults to type, so a sender that sets only type gets matching hang-up
        // codes.
        finishType = getIntent().getIntExtra("finishType", type);
        boolean videoMuted = getIntent().getBooleanExtra("isVideoMuted", false);
        boolean sendInvite = getIntent().getBooleanExtra("isSendVideo", false);
        // isMemberCall reads memberIds, so this must follow that assignment; member calls never
        // wait for an answer.
        waiting = getIntent().getBooleanExtra("isWaitMember", false) && !isMemberCall();

        TextView title = (TextView) findViewById(R.id.meeting_title);
        UserInfo peer = TextUtils.isEmpty(peerId) ? null : ContactRepository.findUser(peerId);
        // titleType defaults to 1 here, so only an explicit 0 with a known peer shows the peer's
        // name; otherwise the title depends on whether memberids is set.
        if (getIntent().getIntExtra("titleType", 1) == 0 && peer != null) {
            title.setText(peer.getNickName());
        } else {
            title.setText(isMemberCall() ? "多人通话" : "视频会议");
        }
        stateText = (TextView) findViewById(R.id.meeting_state);
        findViewById(R.id.meeting_hangup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hangUp();
            }
        });

        meetView = new JitsiMeetView(this);
        ((FrameLayout) findViewById(R.id.meeting_container)).addView(meetView);
        meetView.setListener(new JitsiMeetViewListener() {
            @Override
            public void onConferenceJoined(Map<String, Object> data) {
                // An accept that arrived before joining has already cleared waiting, so the text
                // then shows the call as up.
                stateText.setText(waiting ? "等待对方接听…" : "通话中");
            }

            @Override
            public void onConferenceTerminated(Map<String, Object> data) {
                // If the peer ended the call, ended is already true and nothing is sent back;
                // otherwise a termination from Jitsi itself counts as a local hang-up.
                if (!ended) {
                    hangUp();
                }
                finish();
            }

            @Override
            public void onConferenceWillJoin(Map<String, Object> data) {
            }
        });

        signalListener = CallSignal.listen(this, new CallSignal.Receiver() {
            @Override
            public void onSignal(String code, String senderId) {
                onCallSignal(code, senderId);
            }
        });
        // The invite names roomName before this screen joins it, so the peer joins the same room.
        if (sendInvite) {
            invite(type);
        }
        meetView.join(new JitsiMeetConferenceOptions.Builder()
                .setRoom(roomName)
                .setVideoMuted(videoMuted)
                .build());
    }

    private boolean isMemberCall() {
        return !TextUtils.isEmpty(memberIds);
    }

    /**
     * With no memberids this sends a one-to-one invite to peerId (audio for type 2, video
     * otherwise); with memberids it sends a group invite when multID is set and a member-list
     * invite when not, both leaving a call record.
     */
    private void invite(int type) {
        if (!isMemberCall()) {
            CallSignal.sendSingle(this, type == 2 ? CallSignal.AUDIO_INVITE : CallSignal.VIDEO_INVITE, peerId, roomName);
        } else if (!TextUtils.isEmpty(groupId)) {
            CallSignal.sendMembers(CallSignal.GROUP_INVITE, groupId, memberIds, roomName, true);
        } else {
            CallSignal.sendMembers(CallSignal.MEMBERS_INVITE, "", memberIds, roomName, true);
        }
    }

    private void onCallSignal(String code, String senderId) {
        // In member calls only the leave codes 1413 and 1513 are handled, and they show the
        // member's name, or the raw id if the member is unknown; no signal ends a member call.
        if (isMemberCall()) {
            if (("1413".equals(code) || "1513".equals(code)) && !TextUtils.isEmpty(senderId)) {
                UserInfo member = ContactRepository.findUser(senderId);
                showToastOnActivity((member != null ? member.getNickName() : senderId) + " 已离开");
            }
            return;
        }
        // One-to-one calls ignore signals from anyone but the peer, so another user's signals
        // cannot end this call.
        if (!TextUtils.equals(senderId, peerId)) {
            return;
        }
        // Video and audio codes are treated alike: accept marks the call up, busy and refuse end
        // it with a message, and cancel or hang-up of either kind ends it.
        if ("1311".equals(code) || "1351".equals(code)) {
            waiting = false;
            stateText.setText("通话中");
        } else if ("1312".equals(code) || "1352".equals(code)) {
            endCall("对方忙，请稍后再拨");
        } else if ("1313".equals(code) || "1353".equals(code)) {
            endCall("对方已拒绝");
        } else if ("1300".equals(code) || "1301".equals(code) || "1302".equals(code) || "1303".equals(code)) {
            endCall("通话已结束");
        }
    }

    /** The peer ended the call: leave the room without signalling back. */
    private void endCall(String message) {
        ended = true;
        showToastOnActivity(message);
        meetView.leave();
    }

    private void hangUp() {
        if (!ended) {
            ended = true;
            if (isMemberCall()) {
                // Member calls send a leave with no call record, the group kind only when multID
                // is set, and a null groupId goes out as "". One-to-one calls choose audio or
                // video by finishType, and cancel or hang-up by waiting; for example, finishType 2
                // with waiting true sends 0302.
                CallSignal.sendMembers(TextUtils.isEmpty(groupId) ? CallSignal.MEMBERS_LEAVE : CallSignal.GROUP_LEAVE,
                        groupId == null ? "" : groupId, memberIds, roomName, false);
            } else if (TextUtils.isEmpty(peerId)) {
                // a meeting joined by number has no peer to signal
            } else if (finishType == 2) {
                CallSignal.sendSingle(this, waiting ? CallSignal.AUDIO_CANCEL : CallSignal.AUDIO_HANGUP, peerId, roomName);
            } else {
                CallSignal.sendSingle(this, waiting ? CallSignal.VIDEO_CANCEL : CallSignal.VIDEO_HANGUP, peerId, roomName);
            }
        }
        // leave runs even when ended was already set, so a repeated tap leaves the room again
        // without sending another signal.
        meetView.leave();
    }

    @Override
    public void onBackPressed() {
        // Back does not finish the screen directly; it closes once the conference terminates.
        hangUp();
    }

    @Override
    protected void onDestroy() {
        // The listener is removed here so received signals are no longer posted to this screen
        // after it is destroyed.
        CallSignal.stopListening(signalListener);
        meetView.dispose();
        super.onDestroy();
    }
}
