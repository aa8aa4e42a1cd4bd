/*
 * Robolectric tests of the chat screens that work from local data: the signed-in member ME,
 * contacts and groups in the repositories, the message store and the phone's contact provider.
 * signIn points sjtv.server at a port that was taken from a ServerSocket and closed at once, so
 * every request fails without waiting on a network. The repositories, the recent list and the
 * activity list are statics, so signIn clears them before reloading, and signOut destroys the chat
 * screen that openChat built. idleUntil runs the main looper in 100 ms steps while the app's
 * background threads work, and nextScreen uses it to wait for a started intent.
 */
package com.ralnozo.sjtvim.customserver;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnozo.sdk.AccountManager;
import com.ralnozo.sdk.cache.ContactRepository;
import com.ralnozo.sdk.cache.GroupRepository;
import com.ralnozo.sdk.cache.RecentRecordRepository;
import com.ralnozo.sdk.model.GroupChatInfo;
import com.ralnozo.sdkjar.database.MessageDatabase;
import com.ralnozo.sdkjar.model.ContentItem;
import com.ralnozo.sdkjar.model.ItemList;
import com.ralnozo.sdkjar.model.LoginUserStore;
import com.ralnozo.sdkjar.model.UserInfo;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.contacts.LocalPhoneContactsList;
import com.ralnozo.sjtvim.contacts.model.Contact;
import com.ralnozo.sjtvim.customserver.forward.ForwardContact;
import com.ralnozo.sjtvim.customserver.forward.ForwardMessageActivity;
import com.ralnozo.sjtvim.personal.PersonalMainSetting;
import com.ralnozo.sjtvim.search.SearchItem;
import com.ralnozo.sjtvim.search.SearchMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat side's screens on what the app keeps, signed in as ME with no server (requests go to a closed port:
 * a send fails and stays). What goes through the IM server replacement is in ImJobsTest.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    /**
     * The signed-in member's id; it also names the per-user speakerphone preferences read in the
     * last test.
     */
    private static final String ME = "1001";
    private final Context app = RuntimeEnvironment.getApplication();
    private ActivityController<?> chat;

    @Before
    public void signIn() throws Exception {
        // The socket is closed as soon as its port is read, leaving a local port that nothing
        // listens on.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("sjtv.server", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
        // Saved and then loaded, as an app start after a sign-in would do.
        LoginUserStore.saveUser(app, user(ME, "我"));
        AccountManager.loadAccount(app);
        // The repositories are cleared before loading, since their statics keep entries from the
        // previous test.
        ContactRepository.getUsers().clear();
        GroupRepository.getGroups().clear();
        RecentRecordRepository.saveAll(new ArrayList<>());
        BaseActivity.activities.clear();
        ContactRepository.load(app);
        GroupRepository.load(app);
        ContactRepository.saveUser(user("2002", "张三"));
        ContactRepository.saveUser(user("2003", "李四"));
    }

    @After
    public void signOut() throws Exception {
        if (chat != null) {
            chat.destroy(); // the chat screen keeps its list and adapter in statics until then
        }
        System.clearProperty("sjtv.server");
    }

    private static UserInfo user(String id, String name) {
        UserInfo user = new UserInfo();
        user.setUserId(id);
        user.setNickName(name);
        return user;
    }

    /** Runs the main looper while the app's threads work, until done (at most seconds). */
    private static boolean idleUntil(int seconds, BooleanSupplier done) throws InterruptedException {
        // At most seconds*10 steps: the sleep gives other threads real time, and idleFor moves the
        // looper's clock on by the same 100 ms.
        for (int i = 0; i < seconds * 10 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // A last idle runs anything posted during the final step before done is read.
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }

    private Intent nextScreen(int seconds) throws InterruptedException {
        Intent[] next = new Intent[1];
        // getNextStartedActivity takes the intent off the queue, so the found intent is kept in
        // next[0] and not polled for again.
        idleUntil(seconds, () -> next[0] != null || (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    private ListView openChat() {
        // userid goes in as an int, while the repositories hold the id as the string "2002".
        chat = Robolectric.buildActivity(CustomServiceListDetail.class, new Intent(app, CustomServiceListDetail.class)
                .putExtra("userid", 2002).putExtra("isGroupChat", false).putExtra("toNickName", "张三")).setup();
        return ((CustomServiceListDetail) chat.get()).findViewById(R.id.custom_service_detail_listView);
    }

    private static ContentItem row(ListView list, int position) {
        return (ContentItem) list.getAdapter().getItem(position);
    }

    /** After a restart the recent list holds the text that just came; the 29 before it are in the store. */
    @Test
    public void chatScreenPagesTheStoredConversationInWithItsUnreadTip() {
        MessageDatabase store = new MessageDatabase(app);
        ItemList latest = null;
        // Thirty unread texts, each saved as its own one-item list, numbered 0 to 29 with
        // timestamps one second apart.
        for (int i = 0; i < 30; i++) { // texts from 2002, unread, as the push router stores them
            ContentItem item = new ContentItem();
            item.setState(1);
            item.setDescription("消息" + i);
            item.setRemark("token" + i);
            item.setCategory("2002");
            item.setVisible(false);
            item.setTimestamp(1700000000000L + i * 1000L);
            latest = new ItemList(false);
            latest.setTotal(2002);
            latest.getItems().add(item);
            latest.setSelectedItem(item);
            store.saveMessage(latest);
        }
        // Only the newest text goes into the recent list; the other 29 exist only in the store.
        RecentRecordRepository.saveAll(new ArrayList<>(Collections.singletonList(latest)));
        ListView list = openChat();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("张三", ((TextView) chat.get().findViewById(R.id.tv_title)).getText().toString());
        assertEquals(1, list.getAdapter().getCount());
        TextView tip = chat.get().findViewById(R.id.custom_service_detail_unread_text);
        // The tip counts all thirty unread texts, and opening the chat has already marked them
        // read in the store.
        assertEquals("30条新消息", tip.getText().toString());
        assertEquals(0, store.countUnread("2002", false));

        tip.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The tap loads the 20 stored texts before the one shown: 21 rows, with text 9 at the top
        // (texts 9 to 28, then 29).
        assertEquals(21, list.getAdapter().getCount());
        assertEquals("消息9", row(list, 0).getDescription());
        assertEquals(View.GONE, tip.getVisibility());
    }

    /** A sent text shows at once and is stored as the user's own. */
    @Test
    public void chatScreenShowsAndStoresASentText() throws Exception {
        ListView list = openChat();
        chat.get().findViewById(R.id.custom_service_detail_bottom_voice).performClick(); // voice to text input
        EditText input = chat.get().findViewById(R.id.custom_service_detail_bottom_edit);
        input.setText("你好");
        chat.get().findViewById(R.id.custom_service_detail_bottom_select).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        idleUntil(5, () -> list.getAdapter() != null && !list.getAdapter().isEmpty()); // the chat's list is set up off the main thread
        assertEquals("你好", row(list, 0).getDescription());
        // The input box is emptied once the text is sent.
        assertEquals("", input.getText().toString());

        // Waits until the row's level moves off 1, then reads the store.
        idleUntil(5, () -> row(list, 0).getLevel() != 1);
        // loadMessages gives back lists of items; the first item of the first list is the text
        // just sent.
        ContentItem own = new MessageDatabase(app).loadMessages("2002", false).get(0).getItems().get(0);
        assertEquals("你好", own.getDescription());
        assertTrue(own.isEnabled());
        // The same remark ties the row on screen to the stored message.
        assertEquals(row(list, 0).getRemark(), own.getRemark());
    }

    @Test
    public void searchFindsACachedContactByNameAndByPinyinAndOpensItsChat() throws Exception {
        GroupChatInfo group = new GroupChatInfo();
        group.setGroupId("3001");
        group.setName("羽毛球");
        group.setMembers(Collections.singletonList(user("2004", "王五")));
        GroupRepository.saveGroup(group);
        SearchMainActivity search = Robolectric.buildActivity(SearchMainActivity.class).setup().get();
        EditText input = search.findViewById(R.id.search_main_edittext);
        ListView friends = search.findViewById(R.id.serach_friend_list);
        ListView groups = search.findViewById(R.id.serach_group_list);
        input.setText("张");
        // One match in all: the friend, and no group.
        assertEquals("张三", ((SearchItem) friends.getAdapter().getItem(0)).getNickName());
        assertEquals(1, friends.getAdapter().getCount() + groups.getAdapter().getCount());
        input.setText("YuMao"); // a group by its pinyin and by a member's name
        assertEquals(1, groups.getAdapter().getCount());
        input.setText("王五");
        assertEquals(1, groups.getAdapter().getCount());
        // With no friend matching, the friends section is hidden.
        assertEquals(View.GONE, search.findViewById(R.id.serach_friend_list_linearLayout).getVisibility());

        // Pinyin written without spaces finds the contact as well.
        input.setText("lisi");
        assertEquals("李四", ((SearchItem) friends.getAdapter().getItem(0)).getNickName());
        friends.performItemClick(null, 0, 0);
        Intent open = nextScreen(1);
        assertEquals(CustomServiceListDetail.class.getName(), open.getComponent().getClassName());
        // The contact's string id is sent on as an int extra.
        assertEquals(2003, open.getIntExtra("userid", -1));
        assertEquals("李四", open.getStringExtra("toNickName"));
        assertFalse(open.getBooleanExtra("isGroupChat", true));
    }

    @Test
    public void phoneContactsAreListedOncePerNumberSortedByPinyinAndATapDials() throws Exception {
        RoboCursor rows = new RoboCursor(); // the provider's rows: a row per number
        rows.setColumnNames(Arrays.asList(Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.SORT_KEY_PRIMARY, Phone.CONTACT_ID));
        // The first and third rows share a number, so the list shows one entry for it.
        rows.setResults(new Object[][]{{1, "张三", "13800000001", "zhang", 11}, {2, "李四", "13900000003", "li", 12},
                {3, "张三(公司)", "13800000001", "zhang", 13}, {4, "Anna", "13700000002", "anna", 14}});
        shadowOf(app.getContentResolver()).setCursor(Phone.CONTENT_URI, rows);
        LocalPhoneContactsList screen = Robolectric.buildActivity(LocalPhoneContactsList.class).setup().get();
        ListView list = screen.findViewById(R.id.contact_list);
        assertTrue("the phone rows were not listed", idleUntil(5, () -> list.getAdapter() != null));
        // Sorted by sort key: the Latin name first, then li before zhang.
        String[] names = {"Anna", "李四", "张三"};
        assertEquals(names.length, list.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((Contact) list.getAdapter().getItem(i)).getDisplayName());
        }
        ((EditText) screen.findViewById(R.id.contact_list_search_content)).setText("zhangsan");
        list.performItemClick(null, 0, 0);
        assertEquals("tel:13800000001", nextScreen(1).getDataString());
    }

    /**
     * Clicks the first row with the given name; clicking a picked contact again unpicks it.
     */
    static void pick(ForwardMessageActivity screen, String name) {
        ListView list = screen.findViewById(R.id.contact_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((ForwardContact) list.getAdapter().getItem(i)).getName())) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        fail(name + " is not in the list");
    }

    /** A shared text with a link goes to the picked contact as a link (state 8): recent list and store. */
    @Test
    public void aSharedTextLinkIsForwardedToThePickedContact() throws Exception {
        // ACTION_SEND with text/plain, the way another app's share arrives.
        ForwardMessageActivity screen = Robolectric.buildActivity(ForwardMessageActivity.class, new Intent(Intent.ACTION_SEND)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, "周末看展 https://news.example.com/a/1")).setup().get();
        pick(screen, "李四");
        screen.findViewById(R.id.group_select_confirm_textview).performClick();
        // The dialog shown at the end marks the share as finished.
        assertTrue("the share did not end", idleUntil(10, () -> ShadowAlertDialog.getLatestAlertDialog() != null));

        List<ContentItem> recent = RecentRecordRepository.findSession("2003", false).getItems();
        // The forwarded message is the last one in the session.
        ContentItem sent = recent.get(recent.size() - 1);
        assertEquals(8, sent.getState());
        assertEquals("https://news.example.com/a/1", sent.getDescription());
        // The text before the link goes into location, and the link itself into description.
        assertEquals("周末看展 ", sent.getLocation());
        ContentItem stored = new MessageDatabase(app).loadMessages("2003", false).get(0).getItems().get(0);
        assertEquals("https://news.example.com/a/1", stored.getDescription());
        assertTrue(stored.isEnabled());
    }

    /**
     * Mended slips: the forward search matched a hash of the name, not its pinyin; unpicking left the avatar
     * in the strip's map (keyed by id and group flag, removed by the view); the voice switch of the settings
     * showed the "off" image while on, unlike the other switches.
     */
    @Test
    public void mendedSlipsOfTheForwardPickerAndTheSettings() throws Exception {
        ForwardMessageActivity forward = Robolectric.buildActivity(ForwardMessageActivity.class).setup().get();
        ((EditText) forward.findViewById(R.id.forward_search_edittext)).setText("lisi");
        ListView list = forward.findViewById(R.id.contact_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("李四", ((ForwardContact) list.getAdapter().getItem(0)).getName());
        ViewGroup strip = forward.findViewById(R.id.forward_select_headphoto_linearLayout);
        // avatarViews is private, so it is read through reflection.
        Field avatars = ForwardMessageActivity.class.getDeclaredField("avatarViews");
        avatars.setAccessible(true);
        pick(forward, "李四");
        assertEquals(1, strip.getChildCount());
        // A second pick of the same contact unpicks it; the strip and the map must then both be
        // empty.
        pick(forward, "李四");
        assertEquals(0, strip.getChildCount());
        assertTrue(((Map<?, ?>) avatars.get(forward)).isEmpty());

        PersonalMainSetting settings = Robolectric.buildActivity(PersonalMainSetting.class).setup().get();
        View voice = settings.findViewById(R.id.personal_main_setting_voice_image);
        // The voice switch starts on and shows its on image.
        assertEquals(R.drawable.personal_main_setting_voice_image_on, shadowOf(voice.getBackground()).getCreatedFromResId());
        settings.findViewById(R.id.personal_main_setting_voice).performClick();
        assertEquals(R.drawable.personal_main_setting_voice_image_off, shadowOf(voice.getBackground()).getCreatedFromResId());
        // The preference file is named speak_phone followed by ME, and the default of true makes
        // an unwritten value fail the check.
        assertFalse(app.getSharedPreferences("speak_phone" + ME, Context.MODE_PRIVATE).getBoolean("Speakerphone", true));
    }
}
