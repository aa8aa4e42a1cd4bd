package com.ralnozo.sdkjar.push;

import android.app.Application;

import com.ralnozo.sdk.PushSessionManager;
import com.ralnozo.sdk.utils.NotificationHelper;
import com.ralnozo.sdk.utils.PushUtil;
import com.ralnozo.sdkjar.chat.HashUtil;
import com.ralnozo.sdkjar.database.MessageDatabase;
import com.ralnozo.sdkjar.model.AppConfig;
import com.ralnozo.sdkjar.model.ContentItem;
import com.ralnozo.sdkjar.push.bean.ForwardContact;
import com.ralnozo.sdkjar.push.bean.PushMessage;
import com.ralnozo.sjtvim.customserver.ImSession;
import com.ralnozo.stubserver.ImState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.ralnozo.sjtvim.customserver.ImSession.pad;
import static com.ralnozo.sjtvim.customserver.ImSession.until;
import static org.junit.Assert.assertEquals;

/** PushService against the IM server replacement, signed in through the IM sign-in screens. */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ImSession im;
    private ImSession.Peer zhang;
    private String me;
    private final List<String> raw = new CopyOnWriteArrayList<>();
    private final PushListener listener = new PushListener() {
        public void onRawMessage(String message) { raw.add(message); }
        public void onForwardContact(ForwardContact contact) { }
        public void onMessage(PushMessage message) { }
    };

    @Before
    public void signIn() throws Exception {
        im = new ImSession();
        zhang = im.peer("13800000002", "张三");
        im.signUp("13800000042", "secret42");
        me = im.signIn("13800000042", "secret42");
        im.server.im.befriend(me, zhang.id);
    }

    @After
    public void signOut() {
        PushUtil.removePushListener(listener);
        im.stop();
    }

    private long logged(String line) {
        return im.server.logLines().stream().filter(line::equals).count();
    }

    /** The service's end signs out (0900); the saved login connects again as a boot does; listeners get the frames. */
    @Test
    public void savedLoginConnectsAgainAndFramesReachTheListeners() throws Exception {
        im.service.destroy();
        im.service = null;
        until("the sign-out", () -> logged("im socket: " + me + " signed out") == 1, 5);
        PushSessionManager.getInstance(app).start();
        im.startPushService();
        until("connected again", () -> logged("im socket: " + me + " connected") == 2, 5);
        PushUtil.addPushListener(listener); // a second listener, as a call screen adds one
        zhang.send("0120" + pad(zhang.id) + pad(me) + "0001");
        until("the frame", () -> !raw.isEmpty(), 5);
        assertEquals("\u307c\u2228" + "1120" + pad(zhang.id) + pad(me) + "0001", raw.get(0));
    }

    /** Beats are answered with no listener registered: the service stays on its first connection. */
    @Test
    public void answeredBeatsKeepTheConnectionWithNoListener() throws Exception {
        Field field = NotificationHelper.class.getDeclaredField("pushListener");
        field.setAccessible(true);
        PushListener appListener = (PushListener) field.get(null);
        PushUtil.removePushListener(appListener);
        try { // a beat every 3 s: three unanswered ones would make the tick at 12 s reconnect
            Thread.sleep(13500);
            assertEquals(1, logged("im socket: " + me + " connected"));
        } finally {
            PushUtil.addPushListener(appListener);
        }
    }

    /** A failed message sent again (the chat screen's resend) goes out under its kind's wire type. */
    @Test
    public void resendSendsTheTypeCodeOfTheItemsKind() throws Exception {
        int[] states = {1, 101};
        String[] types = {"0100", "0316"};
        for (int i = 0; i < states.length; i++) {
            ContentItem item = new ContentItem();
            item.setState(states[i]);
            item.setEnabled(true); // an own message: its level can be set
            item.setLevel(2);
            item.setDescription("hello " + i);
            item.setRemark("local-" + i);
            List<ContentItem> delivered = new CopyOnWriteArrayList<>();
            PushUtil.getInstance(app).resendMessage(false, me, zhang.id, null, item, 0, new PushUtil.Callback2() {
                public void onSent(ContentItem it) { }
                public void onDelivered(ContentItem it) { delivered.add(it); }
                public void onFailed(ContentItem it) { }
            });
            until("the resend of " + types[i], () -> !delivered.isEmpty(), 10);
            ImState.Message sent = im.server.im.message(item.getRemark());
            assertEquals(types[i], sent.type);
            assertEquals("hello " + i, sent.text);
            assertEquals(3, item.getLevel());
        }
    }

    /** A vendor wake-up (PushUtil.onPushMessage) fetches what was left while offline and keeps it under its server time. */
    @Test
    public void wakeUpKeepsEachFetchedMessageUnderItsServerTime() throws Exception {
        String token = zhang.call("im-sdk/talk/talkmessage", "userid=" + zhang.id + "&friendid=" + me + "&type=0100&strtext=hi&length=")
                .getAsJsonObject("result").get("token").getAsString(); // no socket frame: left for the app
        PushUtil.running = false;
        PushUtil.getInstance(app).onPushMessage("1112$$$" + HashUtil.hash(AppConfig.getAppId(app)));
        MessageDatabase store = new MessageDatabase(app);
        until("the left message", () -> !store.loadMessages(zhang.id, false).isEmpty(), 10);
        ContentItem item = store.loadMessages(zhang.id, false).get(0).getItems().get(0);
        assertEquals(token, item.getRemark());
        assertEquals(im.server.im.message(token).timeStamp, item.getTimestamp());
    }
}
