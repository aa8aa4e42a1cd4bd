/*
 * Supplies the video details of the incoming-call screen and addresses every signal to inviter's
 * id, so inviter must be set before the screen is created and kept until the user answers.
 */
package com.ralnozo.sdk.view;

import android.content.Intent;
import android.text.TextUtils;

import com.ralnozo.sdkjar.model.UserInfo;

/**
 * An incoming one-to-one video call (1310). The caller is set in inviter before the screen
 * starts; extra roomName.
 */
public class SingleDealVideoRequestActivity extends IncomingCallActivity {

    public static UserInfo inviter;

    @Override
    protected UserInfo caller() {
        return inviter;
    }

    @Override
    protected String kind() {
        return "邀请你视频通话";
    }

    @Override
    protected void sendAccept() {
        CallSignal.sendSingle(this, CallSignal.VIDEO_ACCEPT, inviter.getUserId(), roomName);
    }

    @Override
    protected void sendRefuse() {
        CallSignal.sendSingle(this, CallSignal.VIDEO_REFUSE, inviter.getUserId(), roomName);
    }

    @Override
    protected Intent callIntent() {
        // Type 1 keeps video on and makes a later hang-up send the video codes to the caller.
        return meetingIntent(1).putExtra("toUserID", inviter.getUserId());
    }

    @Override
    protected boolean isCancelled(String code, String senderId) {
        // Only the video cancel 1300 from this caller closes the screen; the same code from anyone
        // else is ignored.
        return "1300".equals(code) && TextUtils.equals(senderId, inviter.getUserId());
    }
}
