package com.ralnozo.sjtvim.customserver;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralnozo.sdk.AccountManager;
import com.ralnozo.sdk.cache.ContactRepository;
import com.ralnozo.sdk.cache.GroupRepository;
import com.ralnozo.sdk.cache.RecentRecordRepository;
import com.ralnozo.sdk.utils.PushUtil;
import com.ralnozo.sdkjar.model.UserInfo;
import com.ralnozo.sdkjar.push.PushService;
import com.ralnozo.sjtvim.MainActivity;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.accounts.Login;
import com.ralnozo.sjtvim.accounts.Register;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.stubserver.ImSocket;
import com.ralnozo.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The IM tests' host: the server replacement started as StartApp starts it, the app's user signed up
 * and in through the IM sign-in screens (accounts.Register, accounts.Login) with PushService started
 * as Android starts it, and other users played through the replacement (Peer: its HTTP paths and a
 * socket connection of their own).
 */
public final class ImSession {

    public final StubServer server;
    public ServiceController<PushService> service;
    /** The IM id of the app's user once signed in. */
    public String appUser;

    public ImSession() throws Exception {
        server = StubServer.start(0);
        System.setProperty("sjtv.server", server.url());
        ContactRepository.getUsers().clear();
        GroupRepository.getGroups().clear();
        RecentRecordRepository.saveAll(new ArrayList<>());
        BaseActivity.activities.clear();
        AccountManager.setCurrentUser(new UserInfo()); // as after a fresh start: no one signed in
        PushUtil.running = false; // no MainActivity resumed (another test's may have been): messages are stored
        ContactRepository.syncing = false; // no contact or group fetched yet (another test's may have been)
        GroupRepository.syncing = false;
    }

    public void stop() {
        if (service != null) {
            try {
                closeApp();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        server.stop();
        System.clearProperty("sjtv.server");
    }

    private void closeApp() throws InterruptedException {
        // The app's last sends (e.g. a chat screen's "left the chat") go out while still connected:
        // a send after the close would connect PushService again to this server.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        service.destroy();
        // PushService keeps its socket in statics: its close thread must be done before the next start.
        until("the app's socket closed", () -> appUser == null || !server.imSocket.isOnline(appUser), 5);
        Thread.sleep(300);
    }

    /** A user id as the socket's frames carry it (20 characters). */
    public static String pad(String id) {
        return ImSocket.pad(id, 20);
    }

    /** Runs the main looper while the app's threads work, until done holds (at most seconds). */
    public static void until(String what, BooleanSupplier done, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("waited " + seconds + " s for: " + what);
    }

    /** The next screen the app started whose class is screen (others are passed over). */
    public static Intent started(Class<?> screen, int seconds) throws InterruptedException {
        Intent[] next = new Intent[1];
        until(screen.getSimpleName() + " to start", () -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                    next[0] = i;
                    return true;
                }
            }
            return false;
        }, seconds);
        return next[0];
    }

    /** Signs up on the Register screen; waits for it to close or to show why not. */
    public void signUp(String phone, String password) throws Exception {
        ShadowToast.reset();
        Activity register = Robolectric.buildActivity(Register.class).setup().get();
        ((EditText) register.findViewById(R.id.register_name_edittext)).setText(phone);
        ((EditText) register.findViewById(R.id.register_pwd_edittext)).setText(password);
        register.findViewById(R.id.register_btn).performClick();
        until("the sign-up", () -> register.isFinishing() || ShadowToast.getLatestToast() != null, 10);
    }

    /** Signs in on the Login screen; starts PushService as asked and waits for its socket. Returns the IM id. */
    public String signIn(String phone, String password) throws Exception {
        Activity login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.login_name_edittext)).setText(phone);
        ((EditText) login.findViewById(R.id.login_pwd_edittext)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        started(MainActivity.class, 10);
        startPushService();
        String id = server.im.userByAccount(phone).id;
        until("the IM socket of " + id, () -> server.imSocket.isOnline(id), 10);
        return appUser = id;
    }

    /** Builds PushService from the start the app asked for, as Android would. */
    public void startPushService() throws InterruptedException {
        Intent[] push = new Intent[1];
        until("PushService asked for", () -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                if (i.getComponent().getClassName().equals(PushService.class.getName())) {
                    push[0] = i;
                    return true;
                }
            }
            return false;
        }, 10); // the IM sign-in may end after MainActivity opened
        service = Robolectric.buildService(PushService.class, push[0]).create().startCommand(0, 1);
    }

    /** Another user, signed up and in through the replacement's HTTP paths, on a socket of its own. */
    public Peer peer(String phone, String nickName) throws Exception {
        return new Peer(phone, nickName);
    }

    public final class Peer {
        public final String id, token;
        private final Socket socket;
        private final StringBuffer received = new StringBuffer();

        Peer(String phone, String nickName) throws Exception {
            String app = "appid=YOUR_APP_ID&apptoken=YOUR_APP_TOKEN";
            call("im-sdk/webapi/UserRegistrationAccount", app + "&company=YOUR_COMPANY_NAME&account=" + phone + "&password=pw-" + phone);
            JsonObject user = call("im-sdk/home/dologin", app + "&login=" + phone).getAsJsonObject("result");
            id = user.get("ID").getAsString();
            token = user.get("Token").getAsString();
            call("im-sdk/admin/EditTuser", "userid=" + id + "&nickname=" + URLEncoder.encode(nickName, "UTF-8"));
            socket = new Socket("127.0.0.1", user.get("SDKApiPort").getAsInt());
            Thread reader = new Thread(() -> {
                try (InputStreamReader in = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)) {
                    char[] buffer = new char[4096];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        received.append(buffer, 0, n);
                    }
                } catch (Exception closed) {
                    // the connection closed
                }
            });
            reader.setDaemon(true);
            reader.start();
            send("0000" + ImSocket.pad(id, 20) + token);
            until("the peer's socket", () -> server.imSocket.isOnline(id), 5);
        }

        /** A path of the replacement, called as this user's app would; the reply's JSON. */
        public JsonObject call(String path, String form) throws Exception {
            HttpURLConnection http = (HttpURLConnection) new URL(server.url() + path).openConnection();
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = http.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStreamReader in = new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(in).getAsJsonObject();
            }
        }

        /** Uploads a file (the bare bytes, kept unnamed); returns its URL from the SDK's reply. */
        public String upload(byte[] bytes) throws Exception {
            HttpURLConnection http = (HttpURLConnection) new URL(server.url() + "im-sdk/Home/FileUpload").openConnection();
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "multipart/form-data");
            try (OutputStream out = http.getOutputStream()) {
                out.write(bytes);
            }
            try (InputStreamReader in = new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(in).getAsJsonObject().get("result").getAsString();
            }
        }

        public synchronized void send(String frame) throws Exception {
            socket.getOutputStream().write((ImSocket.DELIMITER + frame).getBytes(StandardCharsets.UTF_8));
            socket.getOutputStream().flush();
        }

        /** Sends a one-to-one message as the SDK does: talkmessage, then the 0100 frame; returns its token. */
        public String sendMessage(String to, String type, String text, String length) throws Exception {
            JsonObject sent = call("im-sdk/talk/talkmessage", "userid=" + id + "&friendid=" + to + "&type=" + type
                    + "&strtext=" + URLEncoder.encode(text, "UTF-8") + "&length=" + length + "&isqqh=0");
            String token = sent.getAsJsonObject("result").get("token").getAsString();
            send("0100" + ImSocket.pad(id, 20) + ImSocket.pad(to, 20) + token);
            return token;
        }

        /** All the frames the server sent this user so far. */
        public String received() {
            return received.toString();
        }
    }
}
