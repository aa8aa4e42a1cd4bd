/*
 * Robolectric tests of MessageDatabase through the paths that feed it: PushUtil.saveMessage for
 * outgoing rows, PushUtil.handleReceived for the server's reply, and saveMessage with a session
 * for incoming rows. Each test opens a fresh store, then reads rows back with loadMessages, which
 * returns sessions holding items. The tests also check the unread, read and delete operations.
 */
package com.ralnozo.sdkjar.database;

import com.ralnozo.sdk.utils.PushUtil;
import com.ralnozo.sdkjar.model.ContentItem;
import com.ralnozo.sdkjar.model.ItemList;
import com.ralnozo.sdkjar.model.MessageStatus;
import com.ralnozo.sdkjar.push.model.PushResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The local chat store (MessageDatabase, the callers' ChatStore) as the send and receive paths use it. */
@RunWith(RobolectricTestRunner.class)
public class MessageDatabaseTest {

    private MessageDatabase store;

    @Before
    public void newStore() {
        // PushUtil is set up with the test application first, because the tests call its static
        // save and receive methods.
        PushUtil.getInstance(RuntimeEnvironment.getApplication());
        store = new MessageDatabase(RuntimeEnvironment.getApplication());
    }

    private ContentItem only(String friendId, boolean group) {
        List<ItemList> sessions = store.loadMessages(friendId, group);
        assertEquals(1, sessions.size());
        assertEquals(1, sessions.get(0).getItems().size());
        return sessions.get(0).getItems().get(0);
    }

    /** A message is kept before it is sent and takes the server's token once the server has it. */
    @Test
    public void sentMessageIsKeptThenTakesTheServersToken() {
        String local = PushUtil.saveMessage("0100", "42", "7", "hello", "", false, 3);
        ContentItem saved = only("7", false);
        // saveMessage returns the local token, which is kept in the remark until the server's
        // token replaces it.
        assertEquals(local, saved.getRemark());
        assertEquals("hello", saved.getDescription());
        assertTrue(saved.isEnabled());

        PushResult reply = new PushResult();
        reply.setSuccess(true);
        reply.setLocalToken(local);
        reply.setToken("srv-1");
        reply.setServerDate("2024-05-01 10:00:00");
        reply.setTimestamp(1714528800000L);
        // The successful reply is matched to the row by its local token. The level passed to
        // saveMessage, 3, is kept, and the server date and timestamp are stored on the row.
        PushUtil.handleReceived("0100", reply);
        ContentItem sent = only("7", false);
        assertEquals("srv-1", sent.getRemark());
        assertEquals(3, sent.getLevel());
        assertEquals("2024-05-01 10:00:00", sent.getInviteCode());
        assertEquals(1714528800000L, sent.getTimestamp());
    }

    /** Each wire type is kept as its kind and read back with the local file where it has one. */
    @Test
    public void wireTypesAreKeptAsTheirKinds() {
        String[][] sends = {{"0100", "text", "", "1"}, {"0103", "/sd/a.jpg,/sd/b.jpg", "", "2"},
                {"0101", "/sd/report.pdf", "2048", "3"}, {"0104", "/sd/notes.txt", "1KB", "4"},
                {"0102", "/sd/voice.amr", "", "5"}, {"0105", "emoji", "", "6"},
                {"0106", "/sd/map.png", "31.2,121.5,Shop,Road 1", "7"}, {"0107", "card", "u-9", "8"},
                {"5000", "joined", "", "9"}, {"0150", "notice", "x", "12"},
                {"0108", "http://f/clip.mp4", "99", "31"}, {"0316", "call", "", "101"}};
        Map<String, String> kindOf = new HashMap<>();
        for (String[] send : sends) {
            // Rows are keyed by the local token each save returns, so the kind can be checked row
            // by row.
            kindOf.put(PushUtil.saveMessage(send[0], "42", "7", send[1], send[2], false, 0), send[3]);
        }
        List<ContentItem> items = store.loadMessages("7", false).get(0).getItems();
        assertEquals(sends.length, items.size());
        Map<String, ContentItem> byKind = new HashMap<>();
        for (ContentItem item : items) {
            // Every wire type in the table lands as the kind in its fourth column; for example,
            // 0103 becomes 2 and 0316 becomes 101.
            assertEquals(kindOf.get(item.getRemark()), item.getState() + "");
            byKind.put(item.getState() + "", item);
        }
        // For a send of several images, only the last path in the comma list is kept as the local
        // file.
        assertEquals("/sd/b.jpg", byKind.get("2").getAuthor());
        assertEquals("/sd/report.pdf", byKind.get("3").getAlias()); // the file a resend uploads again
        // The third field of a file send, 2048, comes back as a number.
        assertEquals(2048, byKind.get("3").getGender());
        assertEquals("/sd/notes.txt", byKind.get("4").getDistrict());
        assertEquals("/sd/voice.amr", byKind.get("5").getIntroduction());
        assertEquals("Road 1", byKind.get("7").getProvince());
        // An unknown wire type gets an empty string back instead of a local token.
        assertEquals("", PushUtil.saveMessage("9999", "42", "7", "?", "", false, 0));
    }

    /** An incoming row as the receive paths build it: from a peer, not read yet. */
    private boolean receive(String token, boolean group) {
        ContentItem item = new ContentItem();
        item.setDescription("hi");
        item.setRemark(token);
        item.setCategory("8");
        item.setVisible(false);
        ItemList session = new ItemList(group);
        // Total 7 places the row in the session that the counts below query under 7. Category 8 is
        // the sender that listUnreadUsers reports.
        session.setTotal(7);
        session.setSelectedItem(item);
        return store.saveMessage(session);
    }

    @Test
    public void unreadCountsMarkReadAndDeleteSession() {
        assertTrue(receive("a", false) && receive("b", false) && receive("c", true));
        assertFalse("one row a token", receive("b", false));
        // Unread rows are counted per session and per kind, single or group: two single rows and
        // one group row; the repeated token b was rejected.
        assertEquals(2, store.countUnread("7", false));
        assertEquals(1, store.countUnread("7", true));
        assertEquals(Collections.singletonList("8"), store.listUnreadUsers("7", true));

        MessageStatus status = new MessageStatus();
        status.setToken("a");
        status.setCount(4);
        // Only the row whose token matches the status takes its count; the others keep 0.
        store.updateMessageStatuses(Collections.singletonList(status));
        for (ContentItem item : store.loadMessages("7", false).get(0).getItems()) {
            assertEquals(item.getRemark(), "a".equals(item.getRemark()) ? 4 : 0, item.getUnreadCount());
        }

        // markRead clears the unread rows of both the single and the group session.
        store.markRead("7");
        assertEquals(0, store.countUnread("7", false));
        assertEquals(0, store.countUnread("7", true));
        store.deleteSession("7", false);
        assertTrue(store.loadMessages("7", false).isEmpty());
        // deleteSession removes only the single session, so group row c is still there.
        assertEquals("c", only("7", true).getRemark());
    }
}
