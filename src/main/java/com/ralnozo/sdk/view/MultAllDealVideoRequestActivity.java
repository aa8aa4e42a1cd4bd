package com.ralnozo.sdk.view;

import android.content.Intent;

import com.ralnozo.sdkjar.model.UserInfo;

/**
 * An incoming call to a member list without a group (1510/1514). The inviter is set in
 * inviter before the screen starts; extras roomName and memberids.
 */
public class MultAllDealVideoRequestActivity extends IncomingCallActivity {

    public static UserInfo inviter;

    private String memberIds() {
        return getIntent().getStringExtra("memberids");
    }

    @Override
    protected UserInfo caller() {
        return inviter;
    }

    @Override
    protected String kind() {
        return "邀请你加入多人通话";
    }

    @Override
    protected void sendAccept() {
        CallSignal.sendMembers(CallSignal.MEMBERS_ACCEPT, "", memberIds(), roomName, false);
    }

    @Override
    protected void sendRefuse() {
        CallSignal.sendMembers(CallSignal.MEMBERS_LEAVE, "", memberIds(), roomName, false);
    }

    @Override
    protected Intent callIntent() {
        return meetingIntent(1).putExtra("memberids", memberIds()).putExtra("titleType", 1);
    }

    @Override
    protected boolean isCancelled(String code, String senderId) {
        return false;
    }
}
