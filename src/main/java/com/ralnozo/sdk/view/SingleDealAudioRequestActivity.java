/*
 * Supplies the voice details of the incoming-call screen and addresses every signal to inviter's
 * id, so inviter must be set before the screen is created and kept until the user answers.
 */
package com.ralnozo.sdk.view;

import android.content.Intent;
import android.text.TextUtils;

import com.ralnozo.sdkjar.model.UserInfo;

/**
 * An incoming one-to-one voice call (1350). The caller is set in inviter before the screen
 * starts; extra roomName.
 */
public class SingleDealAudioRequestActivity extends IncomingCallActivity {

    public static UserInfo inviter;

    @Override
    protected UserInfo caller() {
        return inviter;
    }

    @Override
    protected String kind() {
        return "邀请你语音通话";
    }

    @Override
    protected void sendAccept() {
        CallSignal.sendSingle(this, CallSignal.AUDIO_ACCEPT, inviter.getUserId(), roomName);
    }

    @Override
    protected void sendRefuse() {
        CallSignal.sendSingle(this, CallSignal.AUDIO_REFUSE, inviter.getUserId(), roomName);
    }

    @Override
    protected Intent callIntent() {
        // Type 2 opens the call screen with video muted and with audio hang-up codes sent back to
        // the caller.
        return meetingIntent(2).putExtra("toUserID", inviter.getUserId());
    }

    @Override
    protected boolean isCancelled(String code, String senderId) {
        // Only the audio cancel from this caller closes the ringing screen; the same code from
        // anyone else is ignored.
        return "1302".equals(code) && TextUtils.equals(senderId, inviter.getUserId());
    }
}
