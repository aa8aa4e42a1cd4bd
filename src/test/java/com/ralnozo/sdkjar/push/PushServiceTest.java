package com.ralnozo.sdkjar.push;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ralnozo.sdk.PushSessionManager;
import com.ralnozo.sdk.cache.GroupRepository;
import com.ralnozo.sdk.utils.NotificationHelper;
import com.ralnozo.sdk.utils.PushUtil;
import com.ralnozo.sdkjar.chat.HashUtil;
import com.ralnozo.sdkjar.database.MessageDatabase;
import com.ralnozo.sdkjar.model.AppConfig;
import com.ralnozo.sdkjar.model.ContentItem;
import com.ralnozo.sdkjar.model.SocketConfigStore;
import com.ralnozo.sdkjar.push.bean.ForwardContact;
import com.ralnozo.sdkjar.push.bean.PushMessage;
import com.ralnozo.sdkjar.push.model.PushConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** PushService started from the saved login as the app starts it, against the test's socket peer on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

    private static final String SEP = "\u307c\u2228";
    private static final String LOGIN = SEP + "0000" + PushPacketUtil.pad("42", 20) + "tok-42";

    private Application app;
    private ServerSocket peer;
    private ServiceController<PushService> service;
    private final List<Link> links = new ArrayList<>();
    private final List<String> raw = new CopyOnWriteArrayList<>();
    private final List<ForwardContact> invites = new CopyOnWriteArrayList<>();
    private final PushListener listener = new PushListener() {
        public void onRawMessage(String message) { raw.add(message); }
        public void onForwardContact(ForwardContact contact) { invites.add(contact); }
        public void onMessage(PushMessage message) { }
    };

    @Before
    public void openPeer() throws Exception {
        System.clearProperty("sjtv.server");
        app = RuntimeEnvironment.getApplication();
        peer = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        GroupRepository.syncing = false;
    }

    @After
    public void closeAll() throws Exception {
        PushUtil.removePushListener(listener);
        if (service != null) {
            service.destroy();
            for (Link link : links) {
                waitFor(() -> link.closed, 3);
            }
            Thread.sleep(200); // the service's close thread clears its socket fields after closing
        }
        for (Link link : links) {
            link.socket.close();
        }
        peer.close();
    }

    /** Saves the login's socket config as SdkManager does, then starts the session as the app does. */
    private Link startFromSavedLogin(String apiUrl, boolean answerBeats) throws Exception {
        PushConfig config = new PushConfig();
        config.setHost("127.0.0.1");
        config.setPort(peer.getLocalPort());
        config.setId("42");
        config.setToken("tok-42");
        config.setUrl(apiUrl);
        SocketConfigStore.saveSocketConfig(app, config);
        while (shadowOf(app).getNextStartedService() != null) {
            // what the application's own start asked for
        }
        PushSessionManager.getInstance(app).start();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PushService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(PushService.class, started).create().startCommand(0, 1);
        Link link = accept(answerBeats, 5000);
        waitFor(() -> link.text().startsWith(LOGIN), 5);
        assertEquals(LOGIN, link.text());
        return link;
    }

    private Link accept(boolean answerBeats, int timeoutMillis) throws Exception {
        peer.setSoTimeout(timeoutMillis);
        Link link = new Link(peer.accept(), answerBeats);
        links.add(link);
        return link;
    }

    @Test
    public void savedLoginLogsInAndServerPacketsReachTheListeners() throws Exception {
        Link link = startFromSavedLogin("http://127.0.0.1:1/", false);
        PushUtil.addPushListener(listener); // a second listener, as a call screen adds one
        String chunk = SEP + "1210" + PushPacketUtil.pad("7", 20)
                + SEP + "1512" + PushPacketUtil.pad("7", 20) + PushPacketUtil.pad("room-1", 32) + "8,9";
        link.send(chunk);
        waitFor(() -> !invites.isEmpty() && GroupRepository.syncing, 5);

        assertTrue("NotificationHelper did not get the group change", GroupRepository.syncing);
        assertEquals("each listener gets the chunk as read", chunk, raw.get(0));
        ForwardContact invite = invites.get(0);
        assertEquals(2, invite.getType());
        assertEquals("7", invite.getSenderId());
        assertEquals("room-1", invite.getToken());
        assertEquals("8,9,7", invite.getContent());

        service.destroy();
        service = null;
        waitFor(() -> link.closed, 3);
        assertEquals(LOGIN + SEP + "0900", link.text());
    }

    /** Beats and the server's reconnect order are handled with no listener registered. */
    @Test
    public void answeredBeatsKeepTheConnectionAndA9999ReconnectsWithNoListener() throws Exception {
        Field field = NotificationHelper.class.getDeclaredField("pushListener");
        field.setAccessible(true);
        PushListener appListener = (PushListener) field.get(null);
        PushUtil.removePushListener(appListener);
        try {
            Link link = startFromSavedLogin("http://127.0.0.1:1/", true);
            try { // a beat every 3 s: three unanswered ones make the tick at 12 s reconnect
                accept(false, 13500);
                fail("the service reconnected although every beat was answered");
            } catch (SocketTimeoutException expected) {
                // still on the first connection
            }
            assertTrue(link.text(), link.text().split(SEP + "0999", -1).length > 3);

            link.send(SEP + "9999");
            Link second = accept(false, 3000);
            waitFor(() -> second.text().startsWith(LOGIN), 3);
            assertEquals(LOGIN, second.text());
        } finally {
            PushUtil.addPushListener(appListener);
        }
    }

    /** A failed message sent again (the chat screen's resend) goes out under its kind's wire type. */
    @Test
    public void resendSendsTheTypeCodeOfTheItemsKind() throws Exception {
        try (ServerSocket api = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            api.setSoTimeout(5000);
            startFromSavedLogin("http://127.0.0.1:" + api.getLocalPort() + "/", false);
            int[] states = {1, 101};
            String[] types = {"0100", "0316"};
            for (int i = 0; i < states.length; i++) {
                ContentItem item = new ContentItem();
                item.setState(states[i]);
                item.setEnabled(true); // an own message: its level can be set
                item.setLevel(2);
                item.setDescription("hello " + i);
                item.setRemark("local-" + i);
                List<ContentItem> failed = new CopyOnWriteArrayList<>();
                PushUtil.getInstance(app).resendMessage(false, "42", "7", null, item, 0, new PushUtil.Callback2() {
                    public void onSent(ContentItem it) { }
                    public void onDelivered(ContentItem it) { }
                    public void onFailed(ContentItem it) { failed.add(it); }
                });
                String form = answer(api, "", "");
                assertTrue(form, form.contains("&type=" + types[i] + "&strtext=hello " + i + "&"));
                waitFor(() -> !failed.isEmpty(), 5);
                assertEquals(2, item.getLevel());
                assertEquals("local-" + i, item.getRemark());
            }
        }
    }

    /** A vendor wake-up (PushUtil.onPushMessage) fetches what was left while offline and keeps it. */
    @Test
    public void wakeUpKeepsEachFetchedMessageUnderItsServerTime() throws Exception {
        try (ServerSocket api = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            api.setSoTimeout(5000);
            startFromSavedLogin("http://127.0.0.1:" + api.getLocalPort() + "/", false);
            AppConfig.saveAppId(app, "app-1");
            PushUtil.paused = false;
            PushUtil.getInstance(app).onPushMessage("1112$$$" + HashUtil.hash("app-1"));
            String row = "{\"UserID\":\"8\",\"FriendID\":\"8\",\"Type\":\"0100\",\"StrText\":\"hi\",\"Length\":\"\","
                    + "\"ServerDate\":\"2024-05-01 10:00:00\",\"TimeStmp\":1714528800000,\"Token\":\"t-1\"}";
            for (int i = 0; i < 2; i++) { // the one-to-one and the group fetch
                answer(api, "GetLeaveMessageByUseridByAndroid", "{\"options\":[" + row + "]}");
            }
            MessageDatabase store = new MessageDatabase(app);
            waitFor(() -> !store.loadMessages("8", false).isEmpty(), 5);
            ContentItem item = store.loadMessages("8", false).get(0).getItems().get(0);
            assertEquals("t-1", item.getRemark());
            assertEquals(1714528800000L, item.getTimestamp());
        }
    }

    /** Reads one HTTP request of the app; answers reply to a path holding path, else 500. Returns "&form&". */
    private static String answer(ServerSocket api, String path, String reply) throws Exception {
        try (Socket s = api.accept()) {
            s.setSoTimeout(5000);
            InputStream in = s.getInputStream();
            StringBuilder head = new StringBuilder();
            while (head.indexOf("\r\n\r\n") < 0) {
                head.append((char) in.read());
            }
            Matcher length = Pattern.compile("(?i)content-length: *(\\d+)").matcher(head);
            byte[] body = new byte[length.find() ? Integer.parseInt(length.group(1)) : 0];
            for (int n = 0; n < body.length; n += in.read(body, n, body.length - n)) {
                // reading the form
            }
            byte[] out = (head.toString().split("\r\n")[0].contains(path) ? reply : "").getBytes(StandardCharsets.UTF_8);
            s.getOutputStream().write(((out.length > 0 ? "HTTP/1.1 200 OK" : "HTTP/1.1 500 Error")
                    + "\r\nContent-Length: " + out.length + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            s.getOutputStream().write(out);
            return "&" + URLDecoder.decode(new String(body, StandardCharsets.UTF_8), "UTF-8") + "&";
        }
    }

    private static void waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 20 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** One connection the app made to the peer: all it sent so far; its beats answered on request. */
    private static final class Link {
        final Socket socket;
        private final StringBuffer received = new StringBuffer();
        private final Writer out;
        volatile boolean closed;

        Link(Socket socket, boolean answerBeats) throws Exception {
            this.socket = socket;
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            Thread reader = new Thread(() -> read(answerBeats));
            reader.setDaemon(true);
            reader.start();
        }

        private void read(boolean answerBeats) {
            try (InputStreamReader in = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)) {
                char[] buffer = new char[4096];
                int answered = 0;
                for (int n; (n = in.read(buffer)) != -1; ) {
                    received.append(buffer, 0, n);
                    int beats = text().split(SEP + "0999", -1).length - 1;
                    for (; answerBeats && answered < beats; answered++) {
                        send(SEP + "1999");
                    }
                }
            } catch (Exception ignored) {
                // the socket was closed
            }
            closed = true;
        }

        synchronized void send(String text) throws Exception {
            out.write(text);
            out.flush();
        }

        String text() {
            return received.toString();
        }
    }
}
