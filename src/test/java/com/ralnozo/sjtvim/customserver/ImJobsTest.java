/*
 * Drives the app's IM features end to end under Robolectric: each test gets a new ImSession in
 * setup and stops it afterwards, so server log, socket state and signed-in account start fresh
 * every time. Tests act only through the app's screens (clicks, typed text, answered activity
 * results) or through peers calling the server. They then check three places: the server's log
 * lines, the frames a peer received on its socket, and the app's local stores such as the contact
 * repository and message database. Sends, pushes and fetches finish on other threads, so checks
 * after an action wait with until instead of asserting at once.
 */
package com.ralnozo.sjtvim.customserver;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralnozo.sdk.AccountManager;
import com.ralnozo.sdk.PushSessionManager;
import com.ralnozo.sdkjar.database.MessageDatabase;
import com.ralnozo.sdkjar.model.ContentItem;
import com.ralnozo.sdkjar.model.ItemList;
import com.ralnozo.sjtvim.voice.AudioRecorderButton;
import com.ralnozo.sdk.cache.ContactRepository;
import com.ralnozo.sdk.cache.GroupRepository;
import com.ralnozo.sdkjar.model.UserInfo;
import com.ralnozo.sdkjar.push.PushService;
import com.ralnozo.sjtvim.MainActivity;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.accounts.Login;
import com.ralnozo.sjtvim.customserver.forward.ForwardMessageActivity;
import com.ralnozo.sjtvim.friend.FriendAddActivity;
import com.ralnozo.sjtvim.group.assistant.GroupAssistantSendActivity;
import com.ralnozo.sjtvim.friend.FriendNewActivity;
import com.ralnozo.sjtvim.friend.FriendPersinalInformation;
import com.ralnozo.sdk.view.JitsiMeetingAtivity;
import com.ralnozo.sdk.view.SingleDealVideoRequestActivity;
import com.ralnozo.sjtvim.personal.PersonalInformationSetting;
import com.ralnozo.sjtvim.personal.PersonalMainSetting;
import com.ralnozo.sjtvim.sjtv.startapp.StartAppActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.ralnozo.sjtvim.customserver.ImSession.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The IM jobs from the app's own screens, against the server replacement's IM server. */
@RunWith(RobolectricTestRunner.class)
public class ImJobsTest {

    /**
     * The session of the running test; reassigned in startServer and stopped in stopServer, so no
     * server, peer or service state carries over between tests.
     */
    private ImSession im;

    @Before
    public void startServer() throws Exception {
        // Built before every test, so each test signs up its own numbers; reusing 13800000001
        // across tests only works because of this.
        im = new ImSession();
    }

    @After
    public void stopServer() {
        // JUnit runs this after a failing test too, so a failed assertion still stops the session.
        im.stop();
    }

    private boolean logged(String line) {
        // An exact match against whole log lines: callers must pass the complete line text, and a
        // prefix or part of a line never counts.
        return im.server.logLines().contains(line);
    }

    /** Sign up (again: refused), sign in (an unknown number: refused; the socket connects), sign out. */
    @Test
    public void imAccountSignUpSignInAndOut() throws Exception {
        // The second sign-up with the same number must be refused, and the toast text is the only
        // check of that refusal.
        im.signUp("13800000001", "secret1");
        im.signUp("13800000001", "other");
        assertEquals("该账号已注册", ShadowToast.getTextOfLatestToast());
        // The login screen is driven by hand here to try a number that was never signed up.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.login_name_edittext)).setText("13900000009");
        ((EditText) login.findViewById(R.id.login_pwd_edittext)).setText("secret1");
        login.findViewById(R.id.login_btn).performClick();
        // The refusal comes back after a server round trip, so the test waits for the toast
        // instead of asserting right after the click.
        until("the unknown number refused", () -> "账号不存在，请先注册".equals(ShadowToast.getTextOfLatestToast()), 5);

        // signIn returns the IM id the server assigned; the expected log lines below embed it.
        String id = im.signIn("13800000001", "secret1");
        assertTrue(logged("im: registered 13800000001 as user " + id));
        assertTrue(logged("im socket: " + id + " connected"));
        // The SDK's account singleton must hold that same id, showing the client side took the
        // sign-in and not just the server.
        assertEquals(id, AccountManager.getInstance().getUserId());

        // The exit item on the settings screen must stop the push service, read back from the
        // shadow application's queue of stopped services.
        Robolectric.buildActivity(PersonalMainSetting.class).setup().get()
                .findViewById(R.id.personal_main_setting_exit).performClick();
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(PushService.class.getName(), stopped.getComponent().getClassName());
        // The shadow only records the stop request, so the session's own service is destroyed here
        // and the field cleared so it is not used again.
        im.service.destroy();
        im.service = null;
        // Both the socket's sign-out line and the online state 0 line must appear before the
        // server-side and client-side checks below.
        until("the sign-out", () -> logged("im socket: " + id + " signed out") && logged("im: user " + id + " online state 0"), 5);
        assertFalse(im.server.imSocket.isOnline(id));
        assertFalse(AccountManager.isLoggedIn());
    }

    /**
     * Find a user and ask them (they are told 1110); another's request arrives on the socket and is
     * accepted on the requests screen (the friend is in the contacts); delete that friend. An unknown key
     * finds no one; oneself can't be asked.
     */
    @Test
    public void friendsFoundAskedAcceptedAndDeleted() throws Exception {
        // Two peers acting as other users through the same server; each has an id and its own
        // socket.
        ImSession.Peer zhang = im.peer("13800000002", "张三"), li = im.peer("13800000003", "李四");
        im.signUp("13800000001", "secret1");
        String me = im.signIn("13800000001", "secret1");

        FriendAddActivity add = Robolectric.buildActivity(FriendAddActivity.class).setup().get();
        ListView found = add.findViewById(R.id.friend_add_listView);
        // Three keys, each taking a different path: an unknown name gives the not-found toast,
        // one's own number finds oneself, and "张" finds 张三 by part of the nickname.
        for (String key : new String[]{"王五", "13800000001", "张"}) {
            // Reset per key so a toast left by the previous search cannot end this search's wait
            // early.
            ShadowToast.reset();
            ((EditText) add.findViewById(R.id.friend_add_search_edittext)).setText(key);
            add.findViewById(R.id.friend_add_search_button).performClick();
            // The wait ends on any toast, or on a first row whose nickname plus account contains
            // the key; e.g. for "张" the row 张三 with 13800000002 gives "张三13800000002", which
            // contains it.
            until("the search for " + key, () -> ShadowToast.getLatestToast() != null || found.getCount() > 0
                    && (((UserInfo) found.getItemAtPosition(0)).getNickName() + ((UserInfo) found.getItemAtPosition(0)).getAccount()).contains(key), 5);
            if (key.equals("王五")) {
                assertEquals("没有找到该用户", ShadowToast.getTextOfLatestToast());
                continue;
            }
            // Clicking the first result starts the profile screen, which is then built from the
            // intent the session helper returns.
            found.performItemClick(null, 0, 0);
            FriendPersinalInformation profile = Robolectric.buildActivity(FriendPersinalInformation.class,
                    ImSession.started(FriendPersinalInformation.class, 1)).setup().get();
            View ask = profile.findViewById(R.id.friend_info_add);
            if (key.equals("13800000001")) {
                // For one's own profile the add button is hidden, so no request is sent and the
                // loop moves on.
                assertEquals("oneself can't be asked", View.GONE, ask.getVisibility());
                continue;
            }
            ask.performClick();
            until("the request", () -> "已发送同事验证".equals(ShadowToast.getTextOfLatestToast()), 5);
        }
        // 张三's socket must have received frame 1110 followed by the padded id of the asker.
        until("张三 told", () -> zhang.received().contains("1110" + ImSession.pad(me)), 5);
        // 张三 asking back through the admin API must now be answered with the added-as-colleague
        // text.
        assertTrue(zhang.call("im-sdk/admin/ApplyFriend", "userid=" + zhang.id + "&friendid=" + me).toString().contains("已添加为同事"));

        // 李四's request goes through the server API; the wait below checks the server pushed 1110
        // to the app's user.
        li.call("im-sdk/admin/ApplyFriend", "userid=" + li.id + "&friendid=" + me);
        until("李四's request on the socket", () -> im.server.logLines().contains("im socket: 1110 to " + me), 5);
        FriendNewActivity requests = Robolectric.buildActivity(FriendNewActivity.class).setup().get();
        ListView list = requests.findViewById(R.id.friend_new_listView);
        until("the request listed", () -> list.getCount() == 1, 5);
        assertEquals("李四", ((UserInfo) list.getAdapter().getItem(0)).getNickName());
        // The accept button exists only in a row view, so the row is built through the adapter's
        // getView and its button clicked directly.
        list.getAdapter().getView(0, null, list).findViewById(R.id.friend_new_item_accept).performClick();
        // Both friends must be in the contacts, so the wait covers the contact reload after
        // accepting and not just 李四's insertion.
        until("李四 in the contacts", () -> ContactRepository.findUser(li.id) != null && ContactRepository.findUser(zhang.id) != null, 5);
        assertEquals("已添加为同事", ShadowToast.getTextOfLatestToast());

        // The profile screen takes its user from this static field, so it must be set before the
        // screen is built.
        FriendPersinalInformation.userInfo = ContactRepository.findUser(li.id);
        FriendPersinalInformation profile = Robolectric.buildActivity(FriendPersinalInformation.class).setup().get();
        profile.findViewById(R.id.friend_info_delete).performClick();
        // Deleting asks for confirmation; the positive button of the latest dialog confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until("李四 out of the contacts", () -> ContactRepository.findUser(li.id) == null, 5);
        assertTrue(profile.isFinishing());
        // Server-side check that only 李四's friendship was removed and 张三's survived.
        assertFalse(im.server.im.areFriends(me, li.id));
        assertTrue(im.server.im.areFriends(me, zhang.id));
    }

    /** Lets a screen's first requests come back. */
    private static void settle() throws InterruptedException {
        // A fixed half-second lets background replies arrive, then idling the main looper runs the
        // callbacks they posted; unlike until it does not poll, so a slower reply can be missed.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app's user signed in, with 张三 (a peer) as a friend; returns the user's IM id. */
    private String signedInWithFriend(ImSession.Peer friend) throws Exception {
        // Fixed credentials; tests calling this must not sign up 13800000001 themselves, or the
        // second sign-up is refused.
        im.signUp("13800000001", "secret1");
        String me = im.signIn("13800000001", "secret1");
        // The friendship is made directly on the server, skipping the request flow, so the client
        // must reload its contacts to see it.
        im.server.im.befriend(me, friend.id);
        ContactRepository.load(RuntimeEnvironment.getApplication());
        // Returns only once the friend is in the contact cache, since chat screens and
        // notifications look the friend up there.
        until("the contacts", () -> ContactRepository.findUser(friend.id) != null, 5);
        return me;
    }

    private ActivityController<CustomServiceListDetail> openChat(ImSession.Peer friend) {
        // The user id extra is an int parsed from the peer's string id, so a non-numeric id throws
        // NumberFormatException; the shown nickname is always 张三, whatever peer is passed.
        return Robolectric.buildActivity(CustomServiceListDetail.class, new Intent(RuntimeEnvironment.getApplication(),
                CustomServiceListDetail.class).putExtra("userid", Integer.parseInt(friend.id)).putExtra("isGroupChat", false)
                .putExtra("toNickName", "张三")).setup();
    }

    /** The stored messages of the conversation with peer, as "state:text". */
    private static List<String> stored(String peer) {
        List<String> texts = new ArrayList<>();
        // Opens the app's message database directly, bypassing any screen, and walks every stored
        // session for that peer.
        for (ItemList session : new MessageDatabase(RuntimeEnvironment.getApplication()).loadMessages(peer, false)) {
            for (ContentItem item : session.getItems()) {
                // States 2 and 3 are shown as "picture" and "voice" because their descriptions are
                // file references; other states keep their text, e.g. a text gives "1:你好" and a
                // recall notice "6:对方撤回了一条消息".
                texts.add(item.getState() + ":" + (item.getState() == 2 ? "picture" : item.getState() == 3 ? "voice" : item.getDescription()));
            }
        }
        return texts;
    }

    /**
     * One-to-one chat, first part: a text, a picture and a voice message each way through the socket; the friend's
     * read marks show on reopening, and opening what the friend sent tells the friend; the friend takes a
     * message back and the notice arrives.
     */
    @Test
    public void oneToOneChatBothWaysReadMarksAndRecall() throws Exception {
        ImSession.Peer zhang = im.peer("13800000002", "张三");
        String me = signedInWithFriend(zhang);
        ActivityController<CustomServiceListDetail> screen = openChat(zhang);
        CustomServiceListDetail chat = screen.get();
        // The voice button toggles the input mode; the chat opens in voice mode, so the first
        // click switches to the text box.
        chat.findViewById(R.id.custom_service_detail_bottom_voice).performClick(); // to text input
        ((EditText) chat.findViewById(R.id.custom_service_detail_bottom_edit)).setText("你好");
        chat.findViewById(R.id.custom_service_detail_bottom_select).performClick();

        // A small real JPEG is written so the photo path later reads an actual image file.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        chat.findViewById(R.id.custom_service_detail_bottom_photo_image).performClick();
        // Answers the picker that the photo button started with RESULT_OK and the file path, as a
        // taken photo would return.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("isTakePhoto", true).putExtra("url", photo.getPath()));

        chat.findViewById(R.id.custom_service_detail_bottom_voice).performClick(); // to voice input
        AudioRecorderButton record = chat.findViewById(R.id.id_recorder_button);
        // Pressing down starts recording; the button's private filePath field is then read by
        // reflection and a short file with an AMR header is written there, so a clip exists to
        // send.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Field recording = AudioRecorderButton.class.getDeclaredField("filePath"); // the microphone's clip
        recording.setAccessible(true);
        Files.write(new File((String) recording.get(record)).toPath(), new byte[]{'#', '!', 'A', 'M', 'R', '\n', 1, 2});
        // Advancing the main looper two seconds gives the recording a length before the release at
        // 2000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        record.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 1, 1, 0));

        // Splitting the received frames on the 1100 marker with the padded sender id yields one
        // more piece than there are frames, so length 4 means exactly three frames.
        until("three frames to 张三", () -> zhang.received().split("1100" + ImSession.pad(me)).length == 4, 10);
        JsonObject got = zhang.call("im-sdk/talk/GetLeaveMessageByUseridByAndroid", "userid=" + zhang.id);
        // types gives StrText for text rows and Type for others, so the expected list means text,
        // picture and voice in sending order.
        assertEquals("[你好, 0103, 0101]", types(got, "StrText", "0100") );

        ListView sent = chat.findViewById(R.id.custom_service_detail_listView);
        // All three rows must exist and each own row must carry its server token before read marks
        // can apply to them.
        until("the three delivered", () -> sent.getCount() == 3 && delivered(sent), 10);
        // 张三 marks the conversation read through the API, and the server must push 1112 to the
        // app's user.
        zhang.call("im-sdk/talk/updateP2PUserReadDate", "userid=" + zhang.id + "&fuserid=" + me);
        assertTrue(im.server.logLines().contains("im socket: 1112 to " + me));
        // The chat is closed and reopened so the list is rebuilt and shows the read state the
        // socket delivered.
        screen.pause().stop().destroy();
        screen = openChat(zhang);
        ListView list = screen.get().findViewById(R.id.custom_service_detail_listView);
        // unread returns -1 when no own row has that state, so a missing row keeps the wait going
        // instead of passing.
        until("the read marks", () -> unread(list, 1) == 0 && unread(list, 2) == 0 && unread(list, 3) == 0, 10);
        screen.pause().stop().destroy();

        // One upload serves as the content of both the picture and the voice message sent next.
        String upload = zhang.upload(new byte[]{'#', '!', 'A', 'M', 'R', '\n', 3});
        zhang.sendMessage(me, "0100", "收到", "");
        zhang.sendMessage(me, "0103", upload, "");
        // sendMessage returns the message's token, which the recall call below needs.
        String voice = zhang.sendMessage(me, "0101", upload, "3");
        until("the three stored", () -> stored(zhang.id).containsAll(Arrays.asList("1:收到", "2:picture", "3:voice")), 10);
        zhang.call("im-sdk/talk/P2PCancelMessageByToken", "token=" + voice);
        // A recalled message shows up in the store as a state 6 notice.
        until("the recall notice", () -> stored(zhang.id).contains("6:对方撤回了一条消息"), 10);
        // Opening the chat with 张三's unread messages must send 张三 frame 1112 with the padded id of
        // the app's user.
        screen = openChat(zhang); // read now: 张三 is told
        until("张三's read mark", () -> zhang.received().contains("1112" + ImSession.pad(me)), 10);
        screen.pause().stop().destroy();
    }

    /**
     * One-to-one chat, second part: the history shows after reopening the chat; what the friend sends while the app
     * is offline arrives once it connects again; the settings delete the record.
     */
    @Test
    public void historyLeftMessagesAndDeletedRecord() throws Exception {
        ImSession.Peer zhang = im.peer("13800000002", "张三");
        String me = signedInWithFriend(zhang);
        ActivityController<CustomServiceListDetail> screen = openChat(zhang);
        // Switches from voice to text input, as in the first chat test.
        screen.get().findViewById(R.id.custom_service_detail_bottom_voice).performClick(); // to text input
        ((EditText) screen.get().findViewById(R.id.custom_service_detail_bottom_edit)).setText("早上好");
        screen.get().findViewById(R.id.custom_service_detail_bottom_select).performClick();
        until("sent", () -> zhang.received().contains("1100" + ImSession.pad(me)), 10);
        screen.pause().stop().destroy();
        screen = openChat(zhang);
        ListView list = screen.get().findViewById(R.id.custom_service_detail_listView);
        // After reopening, the first list row must be the text sent before closing, loaded from
        // stored history.
        assertEquals("早上好", ((ContentItem) list.getAdapter().getItem(0)).getDescription());
        screen.pause().stop().destroy();

        // Destroying the service drops the socket, so the server marks the user offline and keeps
        // frames for later delivery.
        im.service.destroy(); // offline
        until("offline", () -> !im.server.imSocket.isOnline(me), 5);
        zhang.sendMessage(me, "0100", "晚安", "");
        until("the frame kept", () -> im.server.logLines().contains("im socket: kept 1100 for " + me + " (offline)"), 5);
        // The push session is started before the service, as a boot or wake-up does; on
        // reconnecting the server sends the one kept frame.
        PushSessionManager.getInstance(RuntimeEnvironment.getApplication()).start(); // as a boot or wake-up does
        im.startPushService();
        until("the left message", () -> stored(zhang.id).contains("1:晚安"), 10);
        assertTrue(im.server.logLines().contains("im socket: " + me + " connected, 1 kept frames sent"));

        Robolectric.buildActivity(PersonalMainSetting.class).setup().get().findViewById(R.id.personal_main_delete_chat_record).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the deletion the dialog posted before the store is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new ArrayList<String>(), stored(zhang.id));
    }

    /**
     * One-to-one chat, third part: a text that comes while the home screen lives raises its notification only; the
     * next fetch once it has ended stores it with the next text, and the chat shows both.
     */
    @Test
    public void aTextWhileTheHomeScreenLivesIsNotifiedThenStored() throws Exception {
        ImSession.Peer zhang = im.peer("13800000002", "张三");
        String me = signedInWithFriend(zhang);
        // The home screen stays alive while a text arrives.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        NotificationManager notices = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        zhang.sendMessage(me, "0100", "我先出门了，回头联系", "");
        until("the notification", () -> shadowOf(notices).getNotification(1001) != null, 10);
        // With the home screen alive, the text raises notification 1001 carrying its content, yet
        // nothing is stored, as the empty list below checks.
        assertEquals("我先出门了，回头联系", shadowOf(shadowOf(notices).getNotification(1001)).getContentText());
        assertEquals(new ArrayList<String>(), stored(zhang.id));

        // Once the home screen ends, the next text triggers a fetch that stores the earlier text
        // and the new one in arrival order.
        home.pause().stop().destroy();
        zhang.sendMessage(me, "0100", "到了", "");
        until("both stored", () -> stored(zhang.id).equals(Arrays.asList("1:我先出门了，回头联系", "1:到了")), 10);
        ActivityController<CustomServiceListDetail> chat = openChat(zhang);
        ListView list = chat.get().findViewById(R.id.custom_service_detail_listView);
        List<String> rows = new ArrayList<>();
        // Collects every row's description; containsAll ignores order and extra rows, and the
        // assertion message prints the rows when it fails.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(((ContentItem) list.getAdapter().getItem(i)).getDescription());
        }
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("我先出门了，回头联系", "到了")));
        chat.pause().stop().destroy();
    }

    /**
     * While the home screen lives, a group rename by another member and a text from a friend made
     * since the contacts were loaded each start a fetch; once it ends, texts are notified again.
     */
    @Test
    public void textsAreNotifiedAgainOnceAGroupOrContactFetchEnds() throws Exception {
        ImSession.Peer zhang = im.peer("13800000002", "张三");
        ImSession.Peer li = im.peer("13800000003", "李四");
        String me = signedInWithFriend(zhang);
        // The peers are made friends on the server before 张三 creates the group with both as
        // members.
        im.server.im.befriend(zhang.id, li.id);
        JsonObject group = zhang.call("im-sdk/talk/CreateGroup", "userid=" + zhang.id + "&memberIds=" + me + "," + li.id);
        // The group id is read from the create reply's result object, field ID.
        String groupId = group.getAsJsonObject("result").get("ID").getAsString();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        NotificationManager notices = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        zhang.call("im-sdk/talk/EditGroupNameByid", "userid=" + zhang.id + "&groupid=" + groupId + "&nickname=球队");
        // The rename by another member must reach the group cache with the new name while the home
        // screen lives.
        until("the renamed group fetched", () -> GroupRepository.findGroup(groupId) != null
                && "球队".equals(GroupRepository.findGroup(groupId).getName()), 10);
        // After that group fetch ends, a text must still raise its notification.
        zhang.sendMessage(me, "0100", "球衣到了", "");
        until("球衣到了 notified", () -> notified(notices, "球衣到了"), 10);

        // 李四 becomes a friend on the server after the contacts were loaded, so the client does not
        // yet know 李四.
        im.server.im.befriend(me, li.id);
        li.sendMessage(me, "0100", "你好，我是李四", "");
        // 李四's first text makes the client fetch contacts until 李四 is in the cache.
        until("李四 loaded", () -> ContactRepository.findUser(li.id) != null, 10);
        li.sendMessage(me, "0100", "明天见", "");
        // Texts from 李四 and then 张三 must still be notified after that contact fetch ends.
        until("明天见 notified", () -> notified(notices, "明天见"), 10);
        zhang.sendMessage(me, "0100", "今晚一起吃饭吗", "");
        until("今晚一起吃饭吗 notified", () -> notified(notices, "今晚一起吃饭吗"), 10);
        home.pause().stop().destroy();
    }

    private static boolean notified(NotificationManager notices, String text) {
        // Only one notification lives under id 1001, so this checks the latest text, e.g. 今晚一起吃饭吗
        // replacing 明天见.
        Notification notice = shadowOf(notices).getNotification(1001);
        return notice != null && text.equals(shadowOf(notice).getContentText());
    }

    /** True when every own message of the list has its server token. */
    private static boolean delivered(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ContentItem item = (ContentItem) list.getAdapter().getItem(i);
            // Rows with isEnabled true are treated as own messages; each needs a remark starting
            // with "m-", and an empty list counts as delivered.
            if (item.isEnabled() && (item.getRemark() == null || !item.getRemark().startsWith("m-"))) {
                return false;
            }
        }
        return true;
    }

    /** The unread count the list shows on the own message of state (1 text, 2 picture, 3 voice). */
    private static int unread(ListView list, int state) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ContentItem item = (ContentItem) list.getAdapter().getItem(i);
            // Returns the count of the first own row of that state; later rows of the same state
            // are never looked at.
            if (item.isEnabled() && item.getState() == state) {
                return item.getUnreadCount();
            }
        }
        // -1 means no matching row, which no check treats as zero unread.
        return -1;
    }

    /** The StrText of text rows and the Type of the others, in order. */
    private static String types(JsonObject reply, String textKey, String textType) {
        List<String> list = new ArrayList<>();
        // Walks the reply's options array in server order, so the result keeps the sending order.
        for (JsonElement row : reply.getAsJsonArray("options")) {
            JsonObject json = row.getAsJsonObject();
            // Rows of the text type contribute their text field; all others contribute their type
            // code.
            list.add(json.get("Type").getAsString().equals(textType) ? json.get(textKey).getAsString() : json.get("Type").getAsString());
        }
        return list.toString();
    }

    /**
     * Friend verification off (a request then makes friends at once), the profile hidden (a search
     * no longer finds it), a new avatar (uploaded, the profile's and the signed-in user's URL), in the start
     * command's graphics mode.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imSettingsVerificationProfileAndAvatar() throws Exception {
        ImSession.Peer zhang = im.peer("13800000002", "张三");
        im.signUp("13800000001", "secret1");
        String me = im.signIn("13800000001", "secret1");

        PersonalMainSetting settings = Robolectric.buildActivity(PersonalMainSetting.class).setup().get();
        // The settings screen reads the current state first; clicking before that reply could
        // toggle from a stale value.
        settle(); // the screen reads the state first
        // Clicking the verification item turns friend verification off, which the server logs as
        // 0.
        settings.findViewById(R.id.personal_main_setting_verification).performClick();
        until("verification off", () -> im.server.logLines().contains("im: user " + me + " friend verification 0"), 5);
        // With verification off, 张三's request makes them friends at once, shown by the added text
        // in the reply.
        assertTrue(zhang.call("im-sdk/admin/ApplyFriend", "userid=" + zhang.id + "&friendid=" + me).toString().contains("已添加为同事"));

        Activity profile = Robolectric.buildActivity(PersonalInformationSetting.class).setup().get();
        // Before hiding, searching for the number finds exactly one user.
        assertEquals(1, zhang.call("im-sdk/admin/SelPCFrind", "userid=" + zhang.id + "&key=13800000001").getAsJsonArray("options").size());
        settle();
        profile.findViewById(R.id.personal_information_hide_relayoutlayout).performClick();
        until("hidden", () -> im.server.logLines().contains("im: user " + me + " profile shown 0"), 5);
        // Once the profile is hidden, the same search returns no rows.
        assertEquals(0, zhang.call("im-sdk/admin/SelPCFrind", "userid=" + zhang.id + "&key=13800000001").getAsJsonArray("options").size());

        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A real 20 by 20 JPEG is written so the picker result points to a readable image.
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        profile.findViewById(R.id.personal_information_photo_relativelayout).performClick();
        // The first result answers the image picker with the file's URI; the second answers the
        // crop screen, which the app starts after the pick.
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(picked)));
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivity(), Activity.RESULT_OK, new Intent()); // cropped
        // The server's stored avatar URL must be non-empty and equal the signed-in user's URL on
        // the client.
        until("the avatar", () -> !im.server.im.user(me).headImg.isEmpty()
                && im.server.im.user(me).headImg.equals(AccountManager.getCurrentUser().getHeadImgUrl()), 10);
        // The avatar URL must point under the server's file path, showing it was uploaded and not
        // kept local.
        assertTrue(im.server.im.user(me).headImg.startsWith(im.server.url() + "im-sdk/file/"));
    }

    /** A file shared from another app to 张三: the forward's upload (with progress) and the send's both go as the SDK's form, under the file's name. */
    @Test
    public void aSharedFileIsUploadedUnderItsNameAndSentToThePickedFriend() throws Exception {
        ImSession.Peer zhang = im.peer("13800000002", "张三");
        signedInWithFriend(zhang);
        File shared = new File(System.getProperty("java.io.tmpdir"), "notes.txt");
        // The file holds five bytes, matching the "(5 bytes)" the server's upload line must end
        // with.
        Files.write(shared.toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        // The forward screen is opened as another app's share would open it, with the file as the
        // stream extra.
        ForwardMessageActivity screen = Robolectric.buildActivity(ForwardMessageActivity.class, new Intent(Intent.ACTION_SEND)
                .setType("text/plain").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared))).setup().get();
        // Picks 张三 in the forward screen's list through the other test class's helper.
        ChatJobsTest.pick(screen, "张三");
        screen.findViewById(R.id.group_select_confirm_textview).performClick();
        // Exactly two uploads under the file's name: one by the forward step and one by the send.
        until("both uploads", () -> im.server.logLines().stream()
                .filter(line -> line.startsWith("im: stored upload ") && line.endsWith("/notes.txt (5 bytes)")).count() == 2, 10);
    }

    /** 张三 calls twice; the incoming-call screen answers the first (the call screen opens) and declines the second. */
    @Test
    public void incomingCallAnsweredThenDeclined() throws Exception {
        ImSession.Peer zhang = im.peer("13800000002", "张三");
        String me = signedInWithFriend(zhang);
        String[] rooms = {"1f2e3d4c5b6a79880796a5b4c3d2e1f0", "2f2e3d4c5b6a79880796a5b4c3d2e1f0"}; // 32 characters
        for (String room : rooms) {
            // An incoming call frame: 0310, the padded caller id, the padded callee id, then the
            // room.
            zhang.send("0310" + ImSession.pad(zhang.id) + ImSession.pad(me) + room);
            ActivityController<SingleDealVideoRequestActivity> screen = Robolectric.buildActivity(
                    SingleDealVideoRequestActivity.class, ImSession.started(SingleDealVideoRequestActivity.class, 10)).setup();
            SingleDealVideoRequestActivity ringing = screen.get();
            assertEquals("张三", ((TextView) ringing.findViewById(R.id.call_request_name)).getText().toString());
            // The first room is answered and the second declined, so both paths run in one test.
            boolean answer = room.equals(rooms[0]);
            ringing.findViewById(answer ? R.id.call_request_accept : R.id.call_request_refuse).performClick();
            // The reply puts the app's user first and the caller second: 1311 for answering, 1313
            // for declining.
            String signal = (answer ? "1311" : "1313") + ImSession.pad(me) + ImSession.pad(zhang.id) + room;
            until("张三 hears " + signal.substring(0, 4), () -> zhang.received().contains(signal), 10);
            if (answer) {
                // Answering must start the call screen with the same room name.
                assertEquals(room, ImSession.started(JitsiMeetingAtivity.class, 1).getStringExtra("roomName"));
            }
            // The ringing screen closes after either answer.
            assertTrue(ringing.isFinishing());
            screen.pause().stop().destroy();
        }
    }

    /** A second caller finds us busy (told 1312); only the first caller's cancel closes the call screen. */
    @Test
    public void aSecondCallerFindsUsBusyAndOnlyTheCallersCancelClosesTheScreen() throws Exception {
        ImSession.Peer zhang = im.peer("13800000002", "张三"), li = im.peer("13800000003", "李四");
        String me = signedInWithFriend(zhang);
        String room = "9f1c2e3d4b5a69788796a5b4c3d2e1f0";
        zhang.send("0310" + ImSession.pad(zhang.id) + ImSession.pad(me) + room);
        ActivityController<SingleDealVideoRequestActivity> screen = Robolectric.buildActivity(
                SingleDealVideoRequestActivity.class, ImSession.started(SingleDealVideoRequestActivity.class, 10)).setup();
        // A second call while the first is ringing; 李四 must be answered 1312 for the same room.
        li.send("0310" + ImSession.pad(li.id) + ImSession.pad(me) + room);
        until("李四 told busy", () -> li.received().contains("1312" + ImSession.pad(me) + ImSession.pad(li.id) + room), 10);
        // 李四 cancels with 0300; the server logs it, yet the ringing screen belongs to 张三's call
        // and must stay open.
        li.send("0300" + ImSession.pad(li.id) + ImSession.pad(me) + room);
        until("李四's cancel", () -> im.server.logLines().contains("im socket: 0300 from " + li.id + " for " + me), 5);
        // Gives the client time to handle the cancel before checking the screen is still open.
        settle();
        assertFalse(screen.get().isFinishing());
        // Only 张三's cancel closes the screen and shows the cancelled toast.
        zhang.send("0300" + ImSession.pad(zhang.id) + ImSession.pad(me) + room);
        until("the cancel closes the screen", () -> screen.get().isFinishing(), 10);
        assertEquals("对方已取消", ShadowToast.getTextOfLatestToast());
        screen.pause().stop().destroy();
    }

    /** The group assistant's text reaches the friend once; to a non-friend (refused) it is tried again three times. */
    @Test
    public void groupAssistantRetriesARefusedSendThreeTimes() throws Exception {
        ImSession.Peer zhang = im.peer("13800000002", "张三"), wang = im.peer("13800000004", "王五");
        String me = signedInWithFriend(zhang);
        // count, nicknames and userids describe the two receivers; the comma lists are matched by
        // position.
        GroupAssistantSendActivity screen = Robolectric.buildActivity(GroupAssistantSendActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupAssistantSendActivity.class).putExtra("count", 2)
                        .putExtra("nicknames", "张三,王五").putExtra("userids", zhang.id + "," + wang.id)).setup().get();
        screen.findViewById(R.id.custom_service_detail_bottom_voice).performClick(); // to text input
        ((EditText) screen.findViewById(R.id.custom_service_detail_bottom_edit)).setText("周五开会");
        screen.findViewById(R.id.custom_service_detail_bottom_select).performClick();
        // The screen finishes once the sending is over, which can take all four tries to 王五.
        until("the send", screen::isFinishing, 15);
        // Mended slip: the failure count was reset before the check, so a failed send was retried forever.
        assertEquals(1, im.server.logLines().stream().filter(l -> l.endsWith("from " + me + " to " + zhang.id + ": 周五开会")).count());
        // 王五 is not a friend, so each send is refused; four refusals mean one try and three
        // retries.
        assertEquals("a try and three retries", 4,
                im.server.logLines().stream().filter(l -> l.equals("im: message from " + me + " to " + wang.id + " refused: not friends")).count());
    }

    /** The account signed in on another device: the app is told 1001, signs out and opens the launcher screen. */
    @Test
    public void signingInElsewhereSignsTheAppOut() throws Exception {
        ImSession.Peer zhang = im.peer("13800000002", "张三");
        im.signUp("13800000001", "secret1");
        String me = im.signIn("13800000001", "secret1");
        // 张三's client signs in as the app's number, as another device would.
        zhang.call("im-sdk/home/dologin", "appid=YOUR_APP_ID&apptoken=YOUR_APP_TOKEN&login=13800000001"); // the other device
        // Being told 1001, the app must sign out and stop the push service.
        until("signed out", () -> !AccountManager.isLoggedIn(), 5);
        assertTrue(im.server.logLines().contains("im socket: 1001 to " + me));
        assertEquals(PushService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        ImSession.started(StartAppActivity.class, 1);
    }
}
