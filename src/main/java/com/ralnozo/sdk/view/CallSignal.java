package com.ralnozo.sdk.view;

import android.app.Activity;
import android.text.TextUtils;

import com.ralnozo.sdk.AccountManager;
import com.ralnozo.sdk.cache.RecentRecordRepository;
import com.ralnozo.sdk.utils.PushUtil;
import com.ralnozo.sdkjar.chat.ImUrls;
import com.ralnozo.sdkjar.chat.RequestCallback;
import com.ralnozo.sdkjar.model.ContentItem;
import com.ralnozo.sdkjar.model.ItemList;
import com.ralnozo.sdkjar.push.PushListener;
import com.ralnozo.sdkjar.push.PushPacketUtil;
import com.ralnozo.sdkjar.push.bean.ForwardContact;
import com.ralnozo.sdkjar.push.bean.PushMessage;

/**
 * The call signalling of the call screens, over the IM socket. A one-to-one video call uses 0310
 * invite, 0311 accept, 0312 busy, 0313 refuse, 0300 cancel (the caller gives up before an answer)
 * and 0301 hang up; an audio call 0350, 0351, 0352, 0353, 0302 and 0303. A group call uses 0410
 * invite, 0411 accept, 0412 busy and 0413 refuse or leave; a call to a member list without a
 * group the same in 05xx. The peer gets each signal with the first digit 1 (1310 and so on): the
 * sender at 4 (20 characters), then, for one-to-one calls, the room at 44.
 */
final class CallSignal {

    static final String VIDEO_INVITE = "0310", VIDEO_ACCEPT = "0311", VIDEO_REFUSE = "0313",
            VIDEO_CANCEL = "0300", VIDEO_HANGUP = "0301";
    static final String AUDIO_INVITE = "0350", AUDIO_ACCEPT = "0351", AUDIO_REFUSE = "0353",
            AUDIO_CANCEL = "0302", AUDIO_HANGUP = "0303";
    static final String GROUP_INVITE = "0410", GROUP_ACCEPT = "0411", GROUP_LEAVE = "0413";
    static final String MEMBERS_INVITE = "0510", MEMBERS_ACCEPT = "0511", MEMBERS_LEAVE = "0513";

    private static final String DELIMITER = "\u307c\u2228";

    /** What a screen hears: each signal code (as received, 1xxx) and its sender. */
    interface Receiver {
        void onSignal(String code, String senderId);
    }

    private CallSignal() {
    }

    static String me() {
        return AccountManager.getInstance().getUserId();
    }

    /**
     * Sends a one-to-one call signal to peerId about room. The server's switch may refuse calls:
     * then its message is shown and the screen closes. The record of a call started or ended goes
     * into the open conversation with the peer.
     */
    static void sendSingle(final Activity screen, String code, final String peerId, String room) {
        int action = code.startsWith("035") || "0302".equals(code) || "0303".equals(code) ? 11 : 10;
        ImUrls.getInstance(screen.getApplicationContext()).checkPushVersion(action, code, me(), peerId, room,
                new RequestCallback() {
                    @Override
                    public void exit(final String message) {
                        screen.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                BaseActivity.showToastOnActivity(screen, message);
                                screen.finish();
                            }
                        });
                    }

                    @Override
                    public void callback(ContentItem item) {
                        if (item.getState() < 100) {
                            return;
                        }
                        ItemList session = RecentRecordRepository.findSession(peerId, false);
                        if (session != null) {
                            session.getItems().add(item);
                        }
                    }

                    @Override
                    public void callback2() {
                    }
                });
    }

    /**
     * Sends a call signal to the members (ids joined by commas) of groupId, or of no group when
     * groupId is empty; record leaves a call record in the group's chat.
     */
    static void sendMembers(String code, String groupId, String memberIds, String room, boolean record) {
        PushUtil.sendMessage(code, me(), "", groupId, "", memberIds, room, record);
    }

    /** Starts passing received signals to the receiver (on the main thread of the screen). */
    static PushListener listen(final Activity screen, final Receiver receiver) {
        PushListener listener = new PushListener() {
            @Override
            public void onRawMessage(String message) {
                if (TextUtils.isEmpty(message)) {
                    return;
                }
                for (final String packet : message.replaceFirst(DELIMITER, "").split(DELIMITER)) {
                    if (packet.length() < 24 || !packet.startsWith("1")) {
                        continue;
                    }
                    final String code = packet.substring(0, 4);
                    final String sender = PushPacketUtil.extract(packet, 4, 20);
                    screen.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            receiver.onSignal(code, sender);
                        }
                    });
                }
            }

            @Override
            public void onForwardContact(ForwardContact contact) {
            }

            @Override
            public void onMessage(PushMessage message) {
            }
        };
        PushUtil.addPushListener(listener);
        return listener;
    }

    static void stopListening(PushListener listener) {
        if (listener != null) {
            PushUtil.removePushListener(listener);
        }
    }
}
