/*
 * Supplies the group details of the incoming-call screen. Accept and refuse go to every id in
 * memberids under the group multID, with no call record. Accepting opens the call screen as a
 * video group call with the same memberids and multID, so hanging up there sends the group leave
 * signal.
 */
package com.ralnozo.sdk.view;

import android.content.Intent;

import com.ralnozo.sdkjar.model.UserInfo;

/**
 * An incoming group video call (1410/1414). The inviter is set in inviter before the screen
 * starts; extras roomName, multID (the group) and memberids.
 */
public class MultDealVideoRequestActivity extends IncomingCallActivity {

    public static UserInfo inviter;

    private String groupId() {
        return getIntent().getStringExtra("multID");
    }

    private String memberIds() {
        return getIntent().getStringExtra("memberids");
    }

    @Override
    protected UserInfo caller() {
        return inviter;
    }

    @Override
    protected String kind() {
        return "邀请你加入群视频通话";
    }

    @Override
    protected void sendAccept() {
        CallSignal.sendMembers(CallSignal.GROUP_ACCEPT, groupId(), memberIds(), roomName, false);
    }

    @Override
    protected void sendRefuse() {
        CallSignal.sendMembers(CallSignal.GROUP_LEAVE, groupId(), memberIds(), roomName, false);
    }

    @Override
    protected Intent callIntent() {
        return meetingIntent(1).putExtra("memberids", memberIds()).putExtra("multID", groupId()).putExtra("titleType", 1);
    }

    @Override
    protected boolean isCancelled(String code, String senderId) {
        // No received signal withdraws a group invitation, so this screen closes only when the
        // user answers.
        return false;
    }
}
