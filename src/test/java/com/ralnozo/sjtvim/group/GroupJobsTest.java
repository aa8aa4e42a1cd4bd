/*
 * Drives the app's group features end to end under Robolectric, checking what the app's screens do
 * against the server replacement. Before each test a fresh ImSession signs the app's user up and
 * in, and two peers get sockets of their own and are befriended on the server and in the app's
 * contact cache. Tests press the real screens, then check the outcome in three places: frames a
 * peer's socket received, rows a peer reads back over HTTP, and lines in the server's log. The
 * helpers share the chat controller field, so openChat must run before send. ImSession.until and
 * started run the main looper while they poll, which lets the app's background work and UI
 * callbacks finish.
 */
package com.ralnozo.sjtvim.group;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralnozo.sdk.PushSessionManager;
import com.ralnozo.sdk.cache.ContactRepository;
import com.ralnozo.sdk.cache.GroupRepository;
import com.ralnozo.sdk.utils.OtherUtil;
import com.ralnozo.sdk.view.MultDealVideoRequestActivity;
import com.ralnozo.sdkjar.chat.ImUrls;
import com.ralnozo.sdkjar.database.MessageDatabase;
import com.ralnozo.sdkjar.model.ContentItem;
import com.ralnozo.sdkjar.model.ItemList;
import com.ralnozo.sdkjar.model.UserInfo;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.customserver.CustomServiceListDetail;
import com.ralnozo.sjtvim.customserver.ImSession;
import com.ralnozo.sjtvim.customserver.forward.ForwardContact;
import com.ralnozo.sjtvim.customserver.forward.ForwardMessageActivity;
import com.ralnozo.sjtvim.group.assistant.GroupAssistantListActivity;
import com.ralnozo.sjtvim.group.assistant.GroupAssistantSelectListActivity;
import com.ralnozo.sjtvim.group.assistant.GroupAssistantSendActivity;
import com.ralnozo.sjtvim.customserver.unreadcount.ChatUnreadMemberListActivity;
import com.ralnozo.sjtvim.personal.PersonalInformationChange;
import com.ralnozo.stubserver.ImSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.UUID;

import static com.ralnozo.sjtvim.customserver.ImSession.started;
import static com.ralnozo.sjtvim.customserver.ImSession.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Groups, the group assistant, forwarding and collecting from the app's screens, signed in as ImSession signs in, with friends played by the replacement. */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {

    /**
     * Created anew in the Before method and stopped after each test, so tests share no server or
     * sockets.
     */
    private ImSession im;
    /**
     * The app's user's IM id as signIn returned it; it goes into frames and into userid form
     * fields.
     */
    private String me;
    private ImSession.Peer zhang, li;
    /**
     * Set by openChat, which replaces it without destroying the previous screen, so tests destroy
     * it themselves before reopening and stop destroys the last one.
     */
    private ActivityController<CustomServiceListDetail> chat;

    @Before
    public void signInWithTwoFriends() throws Exception {
        im = new ImSession();
        im.signUp("13800000001", "secret1");
        // The app's user must be signed in first: befriend needs me, and signIn has PushService
        // connected before any peer sends frames.
        me = im.signIn("13800000001", "secret1");
        // Peers sign up through the server's HTTP paths, not the app's screens, and the
        // constructor returns only once the server shows their socket online.
        zhang = im.peer("13800000002", "张三");
        li = im.peer("13800000003", "李四");
        befriend(zhang, "张三");
        befriend(li, "李四");
    }

    private void befriend(ImSession.Peer peer, String name) {
        // The friendship is recorded on the server, and separately a UserInfo with the peer's id
        // and nickname is saved in the app's ContactRepository.
        im.server.im.befriend(me, peer.id);
        UserInfo user = new UserInfo();
        user.setUserId(peer.id);
        user.setNickName(name);
        ContactRepository.saveUser(user);
    }

    @After
    public void stop() {
        // Null when the test never opened a chat, as in the group assistant test.
        if (chat != null) {
            chat.destroy();
        }
        // Stopping the session comes after the chat is destroyed; im.stop idles the looper and
        // waits before destroying PushService, so what the chat sends on close still goes out.
        im.stop();
    }

    private boolean logged(String line) {
        // Callers poll this through until, so a line that never appears ends in until's
        // AssertionError once the time runs out.
        return im.server.logLines().contains(line);
    }

    /** Taps the row of a picker list (GroupSelectListActivity, GroupDeleteListActivity) that shows name. */
    private static void pick(Activity screen, String name) {
        // Only the first row whose nickname matches is tapped, and every adapter item must be a
        // UserInfo or the cast fails.
        ListView list = screen.findViewById(R.id.group_select_listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((UserInfo) list.getAdapter().getItem(i)).getNickName())) {
                // The click goes to the item layout inside a row view the adapter builds for that
                // position, not through the ListView's item click.
                list.getAdapter().getView(i, null, list).findViewById(R.id.group_select_item_layout).performClick();
                return;
            }
        }
        // Failing here names the missing person, rather than leaving a later wait to time out.
        throw new AssertionError(name + " is not in the list");
    }

    /** Creates a group of me, 张三 and 李四 on 发起群聊 (MainActivity's menu) and opens its chat. */
    private Intent createGroup() throws Exception {
        // With the app's user included, picking two friends gives three members; the test that
        // picks one friend expects a refusal instead.
        Activity select = Robolectric.buildActivity(GroupSelectListActivity.class).setup().get();
        pick(select, "张三");
        pick(select, "李四");
        select.findViewById(R.id.group_select_confirm_textview).performClick();
        // The started chat intent is the result: it carries the group id as an int under userid
        // and the joined member names under toNickName.
        return started(CustomServiceListDetail.class, 10);
    }

    private ListView openChat(Intent open) {
        // setup runs the screen's whole start-up sequence, so the returned list belongs to a
        // resumed screen.
        chat = Robolectric.buildActivity(CustomServiceListDetail.class, open).setup();
        return chat.get().findViewById(R.id.custom_service_detail_listView);
    }

    private static ContentItem last(ListView list) {
        // Takes the adapter's final item as the newest row; an empty adapter gives index -1.
        return (ContentItem) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
    }

    /** Sends a text on the open chat; its token once sent. */
    private String send(ListView list, String text) throws Exception {
        chat.get().findViewById(R.id.custom_service_detail_bottom_voice).performClick(); // voice to text input
        ((EditText) chat.get().findViewById(R.id.custom_service_detail_bottom_edit)).setText(text);
        chat.get().findViewById(R.id.custom_service_detail_bottom_select).performClick();
        // Level 3 is what this wait treats as sent; the remark is read only after that, and the
        // first test looks for it as the token in the peers' 1200 frames.
        until("the text to be sent", () -> last(list).getLevel() == 3, 10);
        return last(list).getRemark();
    }

    /** A member's text to the group, sent as the SDK sends it: talkgroupmessage, then the 0200 frame. */
    private void says(ImSession.Peer peer, String group, String text) throws Exception {
        // The peer posts the text over HTTP first to get a token, then names that token in the
        // 0200 frame.
        String token = peer.call("im-sdk/talk/talkgroupmessage", "userid=" + peer.id + "&groupid=" + group
                + "&type=0100&strtext=" + URLEncoder.encode(text, "UTF-8") + "&length=" + text.length())
                .getAsJsonObject("result").get("token").getAsString();
        // The frame always lists me, 张三 and 李四 as the members, so this helper fits only groups of
        // exactly those three.
        peer.send("0200" + ImSocket.pad(peer.id, 20) + ImSocket.pad(group, 20) + token + me + "," + zhang.id + "," + li.id);
    }

    /** A one-to-one text the peer got: the 1100 frame, then the row its left messages hold. */
    private JsonObject received(ImSession.Peer peer, String from) throws Exception {
        // The wait matches only the 1100 frame's head, sender then receiver each padded to 20
        // characters.
        until("the 1100 frame to " + peer.id, () -> peer.received().contains("1100" + ImSocket.pad(from, 20) + ImSocket.pad(peer.id, 20)), 10);
        JsonArray rows = peer.call("im-sdk/talk/GetLeaveMessageByUseridByAndroid", "userid=" + peer.id).getAsJsonArray("options");
        // Exactly one left message is expected, so a second text to the same peer within a test
        // would fail here.
        assertEquals(1, rows.size());
        return rows.get(0).getAsJsonObject();
    }

    /** A group with two friends; a text to it reaches both; one reads it; a member's text comes back. */
    @Test
    public void groupWithTwoFriendsTalksAndShowsWhoRead() throws Exception {
        Intent open = createGroup();
        // The id comes from an int extra; -1 is what getIntExtra gives when the extra is missing.
        String group = String.valueOf(open.getIntExtra("userid", -1));
        assertEquals("13800000001、张三、李四", open.getStringExtra("toNickName"));
        // The app's group cache must already hold all three members when the chat starts.
        assertEquals(3, GroupRepository.findGroup(group).getMembers().size());

        ListView list = openChat(open);
        String token = send(list, "周末打球");
        // Each member gets the same 1200 frame: sender and group, each padded to 20 characters,
        // then the token held in the chat's row.
        String frame = "1200" + ImSocket.pad(me, 20) + ImSocket.pad(group, 20) + token;
        until("the 1200 frames", () -> zhang.received().contains(frame) && li.received().contains(frame), 5);
        // Besides the frame, the text must be stored on the server where 李四 can read it back.
        JsonObject left = li.call("im-sdk/talk/GetGroupLyByUidAndGid", "userid=" + li.id + "&groupid=" + group);
        assertEquals("周末打球", left.getAsJsonArray("options").get(0).getAsJsonObject().get("StrText").getAsString());
        // Only 张三 marks the group read, so of the two other members one has read the text and one
        // has not.
        zhang.call("im-sdk/talk/updateUserReadTime", "userid=" + zhang.id + "&groupid=" + group);

        chat.destroy(); // reopened, the chat asks who has read its texts
        ListView again = openChat(open);
        // The count is polled, not read once; the expected 1 is 李四.
        until("the read count", () -> last(again).getUnreadCount() == 1, 5);
        TextView label = again.getAdapter().getView(again.getAdapter().getCount() - 1, null, again)
                .findViewById(R.id.custom_service_item_right_unread_count);
        assertEquals("1人未读", label.getText().toString());
        // Robolectric only records the start, so the recorded intent is used below to build the
        // unread list screen by hand.
        label.performClick();
        Activity unread = Robolectric.buildActivity(ChatUnreadMemberListActivity.class,
                started(ChatUnreadMemberListActivity.class, 2)).setup().get();
        TextView title = unread.findViewById(R.id.member_select_title);
        // The title's prefix is awaited before its whole text is checked.
        until("the readers", () -> title.getText().toString().startsWith("未读 1"), 5);
        assertEquals("未读 1 人，已读 1 人", title.getText().toString());

        says(zhang, group, "好啊");
        until("the app to fetch it", () -> logged("im group " + group + ": 1 messages fetched by " + me), 10);
        until("the app to store it", () -> { // the server logs the fetch before the app has its reply
            // Reads the app's message store directly and scans every item loaded for the group.
            for (ItemList session : new MessageDatabase(RuntimeEnvironment.getApplication()).loadMessages(group, true)) {
                for (ContentItem item : session.getItems()) {
                    if ("好啊".equals(item.getDescription())) {
                        return true;
                    }
                }
            }
            return false;
        }, 10);
        chat.destroy();
        // A freshly opened chat must show the member's reply as its newest row.
        assertEquals("好啊", last(openChat(open)).getDescription());
    }

    /** A member's text to the group while the app is offline is left for it and comes once it connects again. */
    @Test
    public void aGroupTextLeftWhileOfflineArrivesAfterReconnecting() throws Exception {
        Intent open = createGroup();
        String group = String.valueOf(open.getIntExtra("userid", -1));
        im.service.destroy(); // offline
        // Cleared so that stop does not try to close the app a second time, since ImSession.stop
        // closes it only while service is set.
        im.service = null;
        // Waits until the server sees the socket gone, so the text below cannot be delivered live.
        until("offline", () -> !im.server.imSocket.isOnline(me), 5);
        says(zhang, group, "晚上见");
        // The server must report keeping the 1200 frame, which shows the text took the offline
        // path this test is about.
        until("the frame kept", () -> logged("im socket: kept 1200 for " + me + " (offline)"), 5);
        PushSessionManager.getInstance(RuntimeEnvironment.getApplication()).start(); // as a boot or wake-up does
        // Builds a new PushService from the start the session manager asked for; its new
        // connection is what fetches the kept text.
        im.startPushService();
        until("the left text fetched", () -> logged("im group " + group + ": 1 messages fetched by " + me), 10);
        ListView list = openChat(open);
        // The rows are awaited before last is read, since last fails on an empty adapter.
        until("the chat's rows", () -> list.getAdapter() != null && !list.getAdapter().isEmpty(), 5);
        assertEquals("晚上见", last(list).getDescription());
    }

    /** 张三's group with 王五, no contact of the app's user, known to the app from a text; 王五's group video call rings with its room. */
    @Test
    public void aGroupCallFromAMemberOutsideTheContactsRings() throws Exception {
        ImSession.Peer wang = im.peer("13800000004", "王五"); // 张三's friend only
        im.server.im.befriend(zhang.id, wang.id);
        // 张三 makes the group over HTTP, so the app learns of it only through the text below; the
        // reply's result ID is the group's id.
        String group = zhang.call("im-sdk/talk/CreateGroup", "userid=" + zhang.id + "&memberIds=" + me + "," + wang.id)
                .getAsJsonObject("result").get("ID").getAsString();
        says(zhang, group, "晚上视频");
        // The app must have the group cached once the text arrives.
        until("the group known to the app", () -> GroupRepository.findGroup(group) != null, 10);
        String room = UUID.randomUUID().toString().replace("-", ""); // as the app names a call's room
        // 王五, who is not in the app's contacts, sends the 0410 frame: sender and group padded to
        // 20 characters, then the room and the member list.
        wang.send("0410" + ImSocket.pad(wang.id, 20) + ImSocket.pad(group, 20) + room + zhang.id + "," + me + "," + wang.id);
        Intent ringing = started(MultDealVideoRequestActivity.class, 10);
        // The ringing screen must carry both the room name and the group id as they were sent.
        assertEquals(room, ringing.getStringExtra("roomName"));
        assertEquals(group, ringing.getStringExtra("multID"));
    }

    /** Passes the result of a screen the test pressed through back to the screen that started it. */
    private static void returnTo(Activity parent, Intent started, Activity child) {
        // Robolectric does not deliver a finished screen's result on its own, so the child's code
        // and data are handed to the parent along with the intent that started the child.
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** A group of two is refused; on the group's details, rename it, add 王五 and remove him again (his texts are refused then), quit. */
    @Test
    public void groupRenamedMemberAddedAndRemovedThenQuit() throws Exception {
        ImSession.Peer wang = im.peer("13800000004", "王五");
        befriend(wang, "王五");
        Activity two = Robolectric.buildActivity(GroupSelectListActivity.class).setup().get();
        pick(two, "王五");
        two.findViewById(R.id.group_select_confirm_textview).performClick();
        // A group of the app's user and one friend would have two members, which the app refuses
        // with this toast.
        until("the refusal of a group of two", () -> "操作失败".equals(ShadowToast.getTextOfLatestToast()), 5);
        Intent open = createGroup();
        String group = String.valueOf(open.getIntExtra("userid", -1));
        openChat(open).getAdapter();
        // The chat's right title button opens the group's details.
        chat.get().findViewById(R.id.btn_right).performClick();
        Intent details = started(GroupInformationActivity.class, 2);
        Activity info = Robolectric.buildActivity(GroupInformationActivity.class, details).setup().get();
        TextView title = info.findViewById(R.id.group_information_title);
        // The title counts the members: three before any change.
        assertEquals("群聊信息(3)", title.getText().toString());

        info.findViewById(R.id.group_information_name_layout).performClick();
        Intent naming = started(PersonalInformationChange.class, 2);
        Activity change = Robolectric.buildActivity(PersonalInformationChange.class, naming).setup().get();
        ((EditText) change.findViewById(R.id.personal_change_edittext)).setText("周末羽毛球");
        change.findViewById(R.id.personal_change_save).performClick();
        returnTo(info, naming, change);
        TextView name = info.findViewById(R.id.group_information_name);
        // The details screen gets the new name through the result passed back just above.
        until("the new name", () -> "周末羽毛球".equals(name.getText().toString()), 5);
        // The expected 1212 frame carries an empty sender padded to 20 characters, then the group.
        String changed = "1212" + ImSocket.pad("", 20) + ImSocket.pad(group, 20);
        until("the change to reach 张三", () -> zhang.received().contains(changed), 5);

        GridView members = info.findViewById(R.id.group_information_gridview);
        members.performItemClick(null, 3, 3); // the add cell after the three members
        Intent adding = started(GroupSelectListActivity.class, 2);
        Activity add = Robolectric.buildActivity(GroupSelectListActivity.class, adding).setup().get();
        pick(add, "王五");
        add.findViewById(R.id.group_select_confirm_textview).performClick();
        // The picker finishes once the add is done, and only then is its result passed back.
        until("the member to be added", add::isFinishing, 10);
        returnTo(info, adding, add);
        // Checked right after the result is passed back, without a wait.
        assertEquals("群聊信息(4)", title.getText().toString());

        members.performItemClick(null, 5, 5); // the remove cell after the add cell
        Intent removing = started(GroupDeleteListActivity.class, 2);
        Activity remove = Robolectric.buildActivity(GroupDeleteListActivity.class, removing).setup().get();
        pick(remove, "王五");
        remove.findViewById(R.id.group_select_confirm_textview).performClick();
        until("the member to be removed", remove::isFinishing, 10);
        returnTo(info, removing, remove);
        assertEquals("群聊信息(3)", title.getText().toString());
        // 王五 must receive a 1211 frame from the app's user for this group once removed.
        until("王五 to be told", () -> wang.received().contains("1211" + ImSocket.pad(me, 20) + ImSocket.pad(group, 20)), 5);
        JsonObject refused = wang.call("im-sdk/talk/talkgroupmessage", "userid=" + wang.id + "&groupid=" + group + "&type=0100&strtext=hi");
        // The server answers a removed member's post with DELETE where a token would be.
        assertEquals("DELETE", refused.getAsJsonObject("result").get("token").getAsString());

        info.findViewById(R.id.group_information_quit).performClick();
        // Quitting takes effect only after the confirm dialog's positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until("the quit", info::isFinishing, 5);
        assertEquals(5, shadowOf(info).getResultCode());
        JsonObject left = zhang.call("im-sdk/talk/GetGroupMemberList", "userid=" + zhang.id + "&groupid=" + group);
        // After the app's user quits, 张三 sees two members left and is the owner.
        assertEquals(2, left.getAsJsonArray("options").size());
        assertEquals(zhang.id, left.getAsJsonObject("result").get("OwnerID").getAsString());
        // The request goes through 李四's connection but asks as the app's user; only its result
        // code is checked.
        assertEquals("0302", li.call("im-sdk/talk/GetGroupMemberList", "userid=" + me + "&groupid=" + group)
                .getAsJsonObject("code").get("result_code").getAsString());
    }

    /** The group assistant (its list, the pick of friends, the send screen) sends one text to each. */
    @Test
    public void groupAssistantSendsTheTextToEachPickedFriend() throws Exception {
        Activity records = Robolectric.buildActivity(GroupAssistantListActivity.class).setup().get();
        // The list screen's confirm button opens the friend picker.
        records.findViewById(R.id.group_select_confirm_textview).performClick();
        Intent picking = started(GroupAssistantSelectListActivity.class, 2);
        Activity select = Robolectric.buildActivity(GroupAssistantSelectListActivity.class, picking).setup().get();
        ListView friends = select.findViewById(R.id.member_select_list);
        friends.performItemClick(null, 0, 0);
        // Rows 0 and 1 are picked; the checks below expect them to be 张三 and 李四, the only two
        // friends saved.
        friends.performItemClick(null, 1, 1);
        select.findViewById(R.id.group_select_confirm_textview).performClick();
        Intent sending = started(GroupAssistantSendActivity.class, 2);
        // The count extra passed to the send screen is the number of friends picked.
        assertEquals(2, sending.getIntExtra("count", 0));
        Activity send = Robolectric.buildActivity(GroupAssistantSendActivity.class, sending).setup().get();
        send.findViewById(R.id.custom_service_detail_bottom_voice).performClick(); // voice to text input
        ((EditText) send.findViewById(R.id.custom_service_detail_bottom_edit)).setText("周五开会");
        send.findViewById(R.id.custom_service_detail_bottom_select).performClick();
        // The send screen finishes when its sends end; each friend must then hold exactly one left
        // message.
        until("the send to end", send::isFinishing, 10);
        assertEquals("周五开会", received(zhang, me).get("StrText").getAsString());
        assertEquals("周五开会", received(li, me).get("StrText").getAsString());
    }

    /** The group's text forwarded to 李四; collected (once only), recalled (a notice left instead), still in the collection, deleted from it. */
    @Test
    public void aTextForwardedThenCollectedListedAndDeleted() throws Exception {
        ListView list = openChat(createGroup());
        String token = send(list, "周末打球");
        // row is the index of the text just sent; after the recall the list must shrink back to
        // exactly this count.
        int row = list.getAdapter().getCount() - 1;
        // The long-press listener is called directly; it opens the row's menu as a dialog, whose
        // items are chosen by position.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 转发
        Intent forwarding = started(ForwardMessageActivity.class, 2);
        Activity forward = Robolectric.buildActivity(ForwardMessageActivity.class, forwarding).setup().get();
        ListView targets = forward.findViewById(R.id.contact_list);
        for (int i = 0; i < targets.getAdapter().getCount(); i++) {
            if ("李四".equals(((ForwardContact) targets.getAdapter().getItem(i)).getName())) {
                // Every target named 李四 is tapped, not only the first.
                targets.performItemClick(null, i, i);
            }
        }
        forward.findViewById(R.id.group_select_confirm_textview).performClick();
        until("the forward", forward::isFinishing, 10);
        // The forward reaches 李四 as a one-to-one text from the app's user.
        assertEquals("周末打球", received(li, me).get("StrText").getAsString());

        for (String toast : new String[]{"收藏成功", "收藏失败"}) { // a second time: collected already
            list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4); // 收藏
            until(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()), 5);
            // Reset so the next round waits for a fresh toast instead of matching this one.
            ShadowToast.reset();
        }
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // 撤回: 李四 has a notice left in its place
        until("the recall", () -> list.getAdapter().getCount() == row, 5);
        // The group id is taken from the open chat's own intent.
        JsonArray left = li.call("im-sdk/talk/GetGroupLyByUidAndGid", "userid=" + li.id + "&groupid="
                + chat.get().getIntent().getIntExtra("userid", -1)).getAsJsonArray("options");
        assertEquals(1, left.size());
        // In place of the text, 李四 finds a notice naming the account that recalled it.
        assertEquals("13800000001撤回了一条消息", left.get(0).getAsJsonObject().get("StrText").getAsString());
        // The collection keeps its copy. The app has no collection screen: its collection requests are ImUrls' own.
        ImUrls urls = ImUrls.getInstance(chat.get());
        // The collection list call returns the reply's body, which parses as JSON with an options
        // array.
        JsonArray kept = JsonParser.parseString(urls.getCollectionListUrl()).getAsJsonObject().getAsJsonArray("options");
        assertEquals(1, kept.size());
        assertEquals("周末打球", kept.get(0).getAsJsonObject().get("StrText").getAsString());
        // The kept copy carries the token of the original send, which ties it to the recalled
        // text.
        assertEquals(token, kept.get(0).getAsJsonObject().get("Token").getAsString());
        // Deleting by the entry's ID must succeed, after which the collection lists nothing.
        assertTrue(OtherUtil.isOk(urls.deleteCollectionUrl(kept.get(0).getAsJsonObject().get("ID").getAsString())));
        assertEquals(0, JsonParser.parseString(urls.getCollectionListUrl()).getAsJsonObject().getAsJsonArray("options").size());
    }
}
