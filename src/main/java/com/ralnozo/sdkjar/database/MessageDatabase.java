/*
 * Keeps chat messages in a SQLite file named after the socket host and the logged-in user, and
 * rebuilds them into per-conversation session lists. The writers (saveMessage and the update, mark
 * and delete methods) each open the writable database, change rows matched by token, friend_id or
 * serverdata, and close it again. The readers build SQL and pass it to querySessions, which turns
 * each row into a ContentItem by its type code, groups the items into ItemList sessions by friend
 * id and chat kind, and sorts the sessions. saveMessage and querySessions mirror each other: each
 * message kind is written to and read from the same columns, so changing one mapping needs the
 * matching change in the other.
 */
package com.ralnozo.sdkjar.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.ralnozo.sdkjar.model.ContentItem;
import com.ralnozo.sdkjar.model.ItemList;
import com.ralnozo.sdkjar.model.LoginUserStore;
import com.ralnozo.sdkjar.model.MessageStatus;
import com.ralnozo.sdkjar.model.SocketConfigStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MessageDatabase extends SQLiteOpenHelper {

    /**
     * Every query, insert, update and delete in this class targets this table.
     */
    private final String messageTable = "messagetable";
    private final String friendTable = "friendtable";

    /**
     * All columns but ismyself and sendtype have text affinity, so timestamp and serverdata
     * compare as strings in ORDER BY, < and <=. That keeps numeric order only while values have
     * the same number of digits. The remark columns are general slots: remark1 holds the send
     * status or count, remark2 the position, remark3 the unread count, remark4 the last message
     * and remark5 the update time.
     */
    private final String createMessageTableSql = "create table " + messageTable + "(" +
            "_id integer primary key autoincrement," +
            "message_id text," +
            "user_id text," +
            "friend_id text, " +
            "type text, " +
            "content text, " +
            "size text, " +
            "isread text, " +
            "serverdata text, " +
            "token text, " +
            "ismyself Integer, " +
            "isgroupchat text, " +
            "sendtype Integer, " +
            "localurl text, " +
            "isfriend text, " +
            "timestamp text, " +
            "remark1 text, " +
            "remark2 text, " +
            "remark3 text, " +
            "remark4 text)";

    private final String createFriendTableSql = "create table " + friendTable + "(" +
            "_id integer primary key autoincrement," +
            "user_id text,";

    /**
     * remark5 and remark6 are added by ALTER rather than in the create statement, so a fresh
     * database and one upgraded from version 1 reach the same layout through addRemarkColumns.
     */
    private final String addRemark5Sql = "Alter table messagetable add column remark5 TEXT ";
    private final String addRemark6Sql = "Alter table messagetable add column remark6 TEXT ";

    // Sorts sessions by the server data of their last message, newest first
    private Comparator<ItemList> sessionComparator = new Comparator<ItemList>() {
        // The invite code of each ContentItem holds the row's serverdata, as querySessions sets
        // it. If msg1's last item has "b" and msg2's has "a", then "a".compareTo("b") is negative,
        // so msg1 sorts first.
        public int compare(ItemList msg1, ItemList msg2) {
            int flag = 0;
            try {
                // A session without items makes this lookup throw; the catch then leaves flag at
                // 0, so such sessions compare as equal to any other.
                ContentItem t1 = msg1.getItems().get(msg1.getItems().size() - 1);
                ContentItem t2 = msg2.getItems().get(msg2.getItems().size() - 1);
                flag = t2.getInviteCode().compareTo(t1.getInviteCode());
            } catch (Exception e) {
                e.printStackTrace();
            }

            return flag;
        }
    };

    /**
     * Reassigned from getWritableDatabase at the start of each database method and closed at its
     * end, so no connection stays open between calls.
     */
    private SQLiteDatabase database;

    /**
     * Read once at construction and written as user_id for every non-group message that
     * saveMessage stores.
     */
    private String currentUserId;

    private Context context;

    public MessageDatabase(Context context) {
        // The file name joins the socket config host, an underscore, the user id and "imdb.db".
        // For example, host "abc" and user "42" give "abc_42imdb.db". Version 2 matches the
        // remark5/remark6 columns that onUpgrade adds.
        super(context, SocketConfigStore.loadSocketConfig(context).getHost() + "_" + LoginUserStore.loadUser(context).getUserId() + "imdb.db", null, 2);
        // Kept for ItemList.onAttach, which querySessions calls on unread incoming messages.
        this.context = context;
        this.currentUserId = String.valueOf(LoginUserStore.loadUser(context).getUserId());
    }

    /**
     * Scans the whole list without stopping early, so if several sessions match, the last one
     * wins. A user id that Integer.valueOf cannot parse throws; the catch then returns null and
     * the caller treats the session as new.
     */
    private ItemList findSession(String userId, boolean isGroupChat, List<ItemList> sessions) {
        ItemList session = null;

        try {
            for (int i = 0; i < sessions.size(); i++) {
                if (sessions.get(i).matchesState(Integer.valueOf(userId), isGroupChat)) {
                    session = sessions.get(i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return session;
    }

    /**
     * Must run exactly once per database. A second ALTER for an existing column fails, which is
     * why onUpgrade calls it only when coming from version 1.
     */
    private void addRemarkColumns(SQLiteDatabase db) {
        db.execSQL(addRemark5Sql);
        db.execSQL(addRemark6Sql);
    }

    /**
     * Rows are appended in cursor order, so items inside a session keep the SQL ORDER BY. The
     * sessions are sorted by sessionComparator only after the cursor and database are closed. Each
     * row is parsed inside its own try, so a row that fails to parse is logged and skipped while
     * the rest still load.
     */
    private List<ItemList> querySessions(String sql, String[] selectionArgs) {
        List<ItemList> sessions = new ArrayList();

        try {
            database = getWritableDatabase();
            Cursor c = database.rawQuery(sql, selectionArgs);

            while (c.moveToNext()) {
                try {
                    String userId = c.getString(c.getColumnIndexOrThrow("user_id"));
                    String friendId = c.getString(c.getColumnIndexOrThrow("friend_id"));
                    String type = c.getString(c.getColumnIndexOrThrow("type"));
                    String content = c.getString(c.getColumnIndexOrThrow("content"));
                    String size = c.getString(c.getColumnIndexOrThrow("size"));
                    String serverData = c.getString(c.getColumnIndexOrThrow("serverdata"));
                    String token = c.getString(c.getColumnIndexOrThrow("token"));
                    String localUrl = c.getString(c.getColumnIndexOrThrow("localurl"));
                    String remark1 = c.getString(c.getColumnIndexOrThrow("remark1"));
                    String remark2 = c.getString(c.getColumnIndexOrThrow("remark2"));
                    String remark3 = c.getString(c.getColumnIndexOrThrow("remark3"));
                    String remark4 = c.getString(c.getColumnIndexOrThrow("remark4"));
                    // Requires the remark5 column, which exists only once addRemarkColumns has run
                    // (schema version 2).
                    String remark5 = c.getString(c.getColumnIndexOrThrow("remark5"));

                    long remark5L = 0;

                    // An empty or null remark5 leaves the update time at 0. A non-numeric value
                    // throws, and the whole row is skipped.
                    if (!TextUtils.isEmpty(remark5))
                        remark5L = Long.valueOf(remark5);

                    int sendType = c.getInt(c.getColumnIndexOrThrow("sendtype"));
                    String t = c.getString(c.getColumnIndexOrThrow("timestamp"));
                    long timestamp = 0;
                    if (!TextUtils.isEmpty(t))
                        timestamp = Long.valueOf(t);
                    // Any value other than the exact text "false", including null, counts as read.
                    // group and friend flags below are true only for the exact text "true".
                    boolean isVisible = !"false".equals(c.getString(c.getColumnIndexOrThrow("isread")));
                    boolean isGroupChat = "true".equals(c.getString(c.getColumnIndexOrThrow("isgroupchat")));
                    boolean isFriend = "true".equals(c.getString(c.getColumnIndexOrThrow("isfriend")));
                    ContentItem item = new ContentItem();
                    // Only 1 and 2 set the flag; any other stored value leaves the ContentItem
                    // default untouched.
                    int isMyself = c.getInt(c.getColumnIndexOrThrow("ismyself"));
                    if (isMyself == 1)
                        item.setEnabled(true);
                    else if (isMyself == 2)
                        item.setEnabled(false);

                    // Map the stored type code to the message kind
                    if (!TextUtils.isEmpty(type)) {
                        if (type.equals("5000")) {
                            item.setState(9);
                            item.setDescription(content);
                        } else if (type.equals("5001")) {
                            item.setState(10);
                            item.setDescription(content);
                        } else if (type.equals("5002")) {
                            item.setState(11);
                            item.setDescription(content);
                        } else if (type.equals("0105")) {
                            item.setState(6);
                            item.setDescription(content);

                            try {
                                TextUtils.isEmpty(remark2);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else if (type.equals("0100")) {
                            item.setState(1);
                            item.setDescription(content);
                            // remark2 must be a decimal integer here. Null or empty throws, and
                            // the row is skipped. saveMessage writes the position into remark2 for
                            // each code that reads it here.
                            item.setPosition(Integer.parseInt(remark2));
                            item.setUpdateTime(remark5L);
                        } else if (type.equals("0315")) {
                            item.setState(100);
                            item.setDescription(content);
                        } else if (type.equals("0316")) {
                            item.setState(101);
                            item.setDescription(content);
                        } else if (type.equals("0355")) {
                            item.setState(102);
                            item.setDescription(content);
                        } else if (type.equals("0356")) {
                            item.setState(103);
                            item.setDescription(content);
                        } else if (type.equals("0103")) {
                            item.setState(2);
                            item.setPosition(Integer.parseInt(remark2));
                            item.setUpdateTime(remark5L);

                            // saveMessage stores localurl as "thumbnail,author" and content as
                            // "cover,tag", and split separates them again. For example,
                            // "a.jpg,Bob" gives thumbnail a.jpg and author Bob. split drops
                            // trailing empty parts, so "a.jpg," yields one element and the author
                            // stays unset. A comma inside either value shifts the fields.
                            String[] v = localUrl.split(",");
                            String[] c2 = content.split(",");

                            if (v.length > 0) {
                                item.setThumbnail(v[0]);
                            }

                            if (v.length > 1) {
                                item.setAuthor(v[1]);
                            }

                            if (c2.length > 0) {
                                item.setCoverUrl(c2[0]);
                            }

                            if (c2.length > 1) {
                                item.setTag(c2[1]);
                            }
                        } else if (type.equals("0101")) {
                            item.setState(3);
                            item.setLink(content);
                            // size must parse as an integer, since saveMessage writes getGender()
                            // + "". Any other text throws, and the row is skipped.
                            item.setGender(Integer.valueOf(size));
                            item.setAlias(localUrl);
                            item.setPosition(Integer.parseInt(remark2));
                            item.setUpdateTime(remark5L);
                        } else if (type.equals("0108")) {
                            item.setState(31);
                            item.setLink(content);
                            item.setGender(Integer.valueOf(size));
                            item.setAlias(localUrl);

                        } else if (type.equals("0104")) {
                            // The same content string fills both the phone and the file path.
                            item.setState(4);
                            item.setPhone(content);
                            item.setFilePath(content);
                            item.setEmail(size);
                            item.setDistrict(localUrl);
                        } else if (type.equals("0102")) {
                            item.setState(5);
                            item.setStatusText(content);
                            item.setIntroduction(localUrl);
                            item.setPosition(Integer.parseInt(remark2));
                            item.setUpdateTime(remark5L);
                        } else if (type.equals("0106")) {
                            item.setState(7);
                            item.setShareUrl(content);
                            item.setSourceUrl(localUrl);
                            // size is "latitude,longitude,city,province" as saveMessage writes it.
                            // Fewer than three parts throws, and the row is skipped. A null city
                            // or province was concatenated as the text "null", so
                            // "31.2,121.5,X,null" sets province to "null".
                            String[] array = size.split(",");
                            item.setLatitude(Double.valueOf(array[0]).doubleValue());
                            item.setLongitude(Double.valueOf(array[1]).doubleValue());
                            item.setCity(array[2]);

                            if (array.length > 3)
                                item.setProvince(array[3]);
                        } else if (type.equals("0107")) {
                            item.setState(8);
                            item.setDescription(content);
                            item.setLocation(size);
                        } else if (type.equals("0150")) {
                            item.setState(12);
                            item.setDescription(content);
                            item.setExtra(size);
                        }

                        // These shared fields are set only for rows with a type, so an untyped
                        // row's item keeps its defaults.
                        item.setOnline(isFriend);
                        item.setVisible(isVisible);
                        item.setCategory(userId);
                        item.setInviteCode(serverData);
                        item.setTimestamp(timestamp);
                        item.setRemark(token);
                        item.setLastMessage(remark4);
                        // sendtype is copied to the level, except that 1 is turned into 2. A
                        // stored 3, which updateMessageContent writes, reads back as level 3.
                        item.setLevel(sendType);

                        if (sendType == 1)
                            item.setLevel(2);

                        // remark1 is read as the count, and 1 is turned into 2, matching the
                        // sendtype rule above. A non-numeric remark1 throws, and the row is
                        // skipped.
                        if (!TextUtils.isEmpty(remark1)) {
                            item.setCount(Integer.valueOf(remark1));

                            if (Integer.valueOf(remark1) == 1)
                                item.setCount(2);
                        }

                        if (!TextUtils.isEmpty(remark3)) {
                            item.setUnreadCount(Integer.valueOf(remark3));
                        }
                    }

                    // Rows are grouped by friend_id together with the chat kind, so the same id in
                    // a group chat and a private chat forms two sessions.
                    ItemList session = findSession(friendId, isGroupChat, sessions);

                    if (session == null) {
                        session = new ItemList(isGroupChat);
                        // friend_id must be numeric. saveMessage writes it from
                        // session.getTotal(), so it reads back as the same total.
                        session.setTotal(Integer.valueOf(friendId));
                        List<ContentItem> items = new ArrayList<ContentItem>();

                        // A new session receives its first item only when the row has a type. In
                        // the else branch below, an existing session receives the item whatever
                        // its type.
                        if (!TextUtils.isEmpty(type)) {
                            items.add(item);
                            session.setItems(items);
                        }

                        sessions.add(session);
                    } else {
                        session.getItems().add(item);
                    }

                    // Only unread rows with a type whose sender flag is off trigger onAttach, once
                    // per such row.
                    if (!isVisible && !item.isEnabled() && !TextUtils.isEmpty(type))
                        session.onAttach(context);
                } catch (Throwable e2) {
                    e2.printStackTrace();
                    Log.e("---sqlMsg msg---", e2.getMessage());
                }
            }

            c.close();
            database.close();

            Collections.sort(sessions, sessionComparator);

        } catch (Throwable e) {
            e.printStackTrace();
            Log.e("---sqlMsg msg---", e.getMessage());
        }

        return sessions;
    }

    /**
     * isGroupChat is concatenated as 'true' or 'false', the same text saveMessage stores. The
     * result is the number of unread rows, or 0 if anything fails.
     */
    public int countUnread(String userId, boolean isGroupChat) {
        int count = 0;

        try {
            database = getWritableDatabase();
            String sql = "SELECT * FROM " + messageTable + " where friend_id = ? and isgroupchat = '"
                    + isGroupChat + "' and isread = 'false'";
            Cursor cursor01 = database.rawQuery(sql, new String[]{
                    userId + ""
            });
            count = cursor01.getCount();
            cursor01.close();
            database.close();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return count;
    }

    /**
     * The inner query takes the 20 newest rows strictly older than position, and the outer query
     * re-sorts them oldest first. Passing the smallest timestamp already loaded therefore returns
     * the next older page of up to 20 rows. position is compared as text.
     */
    public List<ItemList> loadRecentMessages(String userId, long position, boolean isGroupChat) {
        String sql = "select * from (select * from " + messageTable + " where timestamp < '" + position + "' and friend_id = ?"
                + " and isgroupchat = '" + isGroupChat + "' order by timestamp desc Limit 20) f order by f.timestamp";

        return querySessions(sql, new String[]{
                userId + ""
        });
    }

    /**
     * Unlike the count and list methods, this matches on friend_id alone, so unread rows for that
     * id are marked read in both group and private chats.
     */
    public void markRead(String userId) {
        try {
            database = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("isread", "true");
            database.update(messageTable, values, "friend_id = ? and isread = ?", new String[]{
                    userId,
                    "false"
            });
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The status goes into remark1, which querySessions reads back as the count, with 1 turned
     * into 2. localurl is replaced only when value is non-empty.
     */
    public void updateSendStatus(String token, int status, String value) {
        try {
            database = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("remark1", status + "");

            if (!TextUtils.isEmpty(value)) {
                values.put("localurl", value);
            }

            database.update(messageTable, values, "token = ?", new String[]{
                    token
            });

            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only when v2 is non-empty is localurl set, to "v1,v2", for example "a.jpg,b". Otherwise
     * values stays empty; SQLiteDatabase.update throws on empty values, the catch absorbs it, and
     * no row changes.
     */
    public void updateLocalUrl(String token, String v1, String v2) {
        try {
            database = getWritableDatabase();
            ContentValues values = new ContentValues();

            if (!TextUtils.isEmpty(v2)) {
                values.put("localurl", v1 + "," + v2);
            }

            database.update(messageTable, values, "token = ?", new String[]{
                    token
            });

            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The row is found by its old token and re-keyed to newToken, and sendtype becomes 3. Content
     * and serverdata change only when non-empty, and the timestamp only when not 0.
     */
    public void updateMessageContent(String token, String newToken, String content, String serverData, long timestamp) {
        try {
            database = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("token", newToken);
            values.put("sendtype", 3);
            if (!TextUtils.isEmpty(content))
                values.put("content", content);
            if (!TextUtils.isEmpty(serverData))
                values.put("serverdata", serverData);
            if (timestamp != 0)
                values.put("timestamp", timestamp + "");
            database.update(messageTable, values, "token = ?", new String[]{
                    token
            });
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs one update per status on a single open connection, without a transaction. If one update
     * throws, the statuses after it are not applied.
     */
    public void updateMessageStatuses(List<MessageStatus> statuses) {
        try {
            database = getWritableDatabase();

            for (int i = 0; i < statuses.size(); i++) {
                MessageStatus status = statuses.get(i);
                ContentValues values = new ContentValues();
                values.put("remark3", status.getCount() + "");
                database.update(messageTable, values, "token = ?", new String[]{
                        status.getToken()
                });
            }

            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A row whose token already exists is not inserted again, and the method returns false. It
     * also returns false when the insert or anything before it fails.
     */
    public boolean saveMessage(ItemList session) {
        boolean flag = false;

        try {
            // The selected item's remark is its token. A null remark is looked up as the text
            // "null".
            ContentItem msg = session.getSelectedItem();

            database = getWritableDatabase();
            Cursor cursor01 = database.rawQuery("SELECT * FROM " + messageTable + " where token = ?", new String[]{
                    msg.getRemark() + ""
            });

            if (cursor01 != null && cursor01.getCount() > 0) {
                cursor01.close();
                database.close();
                return false;
            }

            ContentValues values = new ContentValues();
            // message_id is always stored empty.
            String messageId = "";
            values.put("message_id", messageId);

            // For a remote (group) session, user_id is the sender taken from the item's category;
            // otherwise it is the logged-in user.
            if (session.isRemote()) {
                values.put("user_id", msg.getCategory());
                values.put("isgroupchat", "true");
            } else {
                values.put("user_id", currentUserId);
                values.put("isgroupchat", "false");
            }

            // querySessions uses this value both for grouping and as the rebuilt session's total.
            values.put("friend_id", session.getTotal() + "");

            // Map the message kind to the stored type code
            switch (msg.getState()) {
                case 100:
                    values.put("type", "0315");
                    values.put("content", msg.getDescription());
                    values.put("size", "");
                    break;
                case 101:
                    values.put("type", "0316");
                    values.put("content", msg.getDescription());
                    values.put("size", "");
                    break;
                case 102:
                    values.put("type", "0355");
                    values.put("content", msg.getDescription());
                    values.put("size", "");
                    break;
                case 103:
                    values.put("type", "0356");
                    values.put("content", msg.getDescription());
                    values.put("size", "");
                    break;
                case 10:
                    values.put("type", "5001");
                    values.put("content", msg.getDescription());
                    values.put("size", "");
                    break;
                case 11:
                    values.put("type", "5002");
                    values.put("content", msg.getDescription());
                    values.put("size", "");
                    break;
                case 6:
                    values.put("type", "0105");
                    values.put("content", msg.getDescription());
                    values.put("size", "");
                    break;
                case 7:
                    values.put("type", "0106");
                    values.put("content", msg.getShareUrl());
                    values.put("localurl", msg.getSourceUrl());
                    // Always four comma-joined parts, which the 0106 branch of querySessions
                    // splits back by index.
                    values.put("size", msg.getLatitude() + "," + msg.getLongitude() + "," + msg.getCity() + "," + msg.getProvince());
                    break;
                case 8:
                    values.put("type", "0107");
                    values.put("content", msg.getDescription());
                    values.put("size", msg.getLocation());
                    break;
                case 3:
                    values.put("type", "0101");
                    values.put("localurl", msg.getAlias());
                    values.put("content", msg.getLink());
                    values.put("size", msg.getGender() + "");
                    values.put("remark2", msg.getPosition() + "");
                    break;
                case 2:
                    values.put("type", "0103");
                    values.put("localurl", msg.getThumbnail() + "," + msg.getAuthor());
                    values.put("content", msg.getCoverUrl() + "," + msg.getTag());
                    values.put("size", "");
                    values.put("remark2", msg.getPosition() + "");
                    break;
                case 4:
                    values.put("type", "0104");
                    values.put("localurl", msg.getDistrict());
                    values.put("content", msg.getPhone());
                    values.put("size", msg.getEmail());
                    break;
                case 5:
                    values.put("type", "0102");
                    values.put("localurl", msg.getIntroduction());
                    values.put("content", msg.getStatusText());
                    values.put("size", "");
                    values.put("remark2", msg.getPosition() + "");
                    break;
                case 12:
                    values.put("type", "0150");
                    values.put("content", msg.getDescription());
                    values.put("size", msg.getExtra());
                    break;
                case 1:
                    values.put("type", "0100");
                    values.put("content", msg.getDescription());
                    values.put("size", "");
                    values.put("remark2", msg.getPosition() + "");
                    break;
                case 31:
                    values.put("type", "0108");
                    values.put("localurl", msg.getAlias());
                    values.put("content", msg.getLink());
                    values.put("size", msg.getGender() + "");
                    break;
                case 9:
                    values.put("type", "5000");
                    values.put("content", msg.getDescription());
                    values.put("size", "");
                    break;

            }

            // Stored as 1 or 2 so querySessions can restore the flag; both values are read back.
            if (msg.isEnabled())
                values.put("ismyself", 1);
            else
                values.put("ismyself", 2);

            values.put("remark3", msg.getUnreadCount() + "");
            // Stored in the text column remark1 and parsed back with Integer.valueOf when read.
            values.put("remark1", msg.getCount());
            values.put("sendtype", msg.getLevel());
            // The visibility flag becomes "true" or "false", the exact texts that the unread
            // queries match.
            values.put("isread", msg.isVisible() + "");
            values.put("isfriend", msg.isOnline() + "");
            values.put("serverdata", msg.getInviteCode());
            values.put("timestamp", msg.getTimestamp() + "");
            values.put("token", msg.getRemark());
            values.put("remark4", msg.getLastMessage());
            // Read back through Long.valueOf into the update time; an empty value reads as 0.
            values.put("remark5", msg.getUpdateTime());
            // insert returns -1 on failure, which leaves flag false.
            int id = (int) database.insert(messageTable, null, values);

            if (id != -1)
                flag = true;
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return flag;
    }

    /**
     * Collects the distinct user_id values of unread rows in cursor order. Duplicates are filtered
     * by a list lookup, so the first occurrence decides each id's position.
     */
    public List<String> listUnreadUsers(String friendId, boolean isGroupChat) {
        List<String> userIds = new ArrayList<String>();

        try {
            String sql = "SELECT * FROM " + messageTable + " where friend_id = ? and isgroupchat = '"
                    + isGroupChat + "' and isread = 'false'";
            database = getWritableDatabase();
            Cursor cursor01 = database.rawQuery(sql, new String[]{
                    friendId + ""
            });

            while (cursor01.moveToNext()) {
                String userId = cursor01.getString(cursor01.getColumnIndexOrThrow("user_id"));

                if (!userIds.contains(userId))
                    userIds.add(userId);
            }

            cursor01.close();
            database.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return userIds;
    }

    /**
     * querySessions turns isfriend "false" into online false on the next load.
     */
    public void markNotFriend(String token) {
        try {
            database = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("isfriend", "false");

            database.update(messageTable, values, "token = ?", new String[]{
                    token
            });

            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every row carrying this token; saveMessage's token check keeps this normally to one
     * row.
     */
    public void deleteByToken(String token) {
        try {
            database = getWritableDatabase();

            database.delete(messageTable, "token = ?", new String[]{
                    token
            });

            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * isGroupChat is bound as "true" or "false", the same text saveMessage stores.
     */
    public void deleteSession(String userId, boolean isGroupChat) {
        try {
            database = getWritableDatabase();
            database.delete(messageTable, "friend_id = ? and isgroupchat = ?", new String[]{
                    userId,
                    isGroupChat + ""
            });
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ascending order with limit 1 gives the token of the row with the smallest timestamp,
     * compared as text. With no rows, "" is returned.
     */
    public String getOldestToken(String friendId, boolean isGroupChat) {
        String sql = "select * from " + messageTable + " where friend_id = ? and isgroupchat = '"
                + isGroupChat + "' order by timestamp Limit 1";
        String token = "";

        try {
            database = getWritableDatabase();
            Cursor cursor = database.rawQuery(sql, new String[]{
                    friendId + ""
            });
            // With no matching row the "" set above is returned; a row with a null token column
            // returns null.
            if (cursor.moveToFirst()) {
                token = cursor.getString(cursor.getColumnIndexOrThrow("token"));
                Log.e("---token1---", token);
            }
            cursor.close();
            database.close();
        } catch (Exception e) {
            Log.e("---exception---", e.toString());
            e.printStackTrace();
        }

        return token;
    }

    /**
     * serverdata is compared as text, so every row whose serverdata sorts at or before the
     * argument is removed.
     */
    public void deleteBeforeServerData(String serverData) {
        try {
            database = getWritableDatabase();

            if (!TextUtils.isEmpty(serverData)) {
                database.delete(messageTable, "serverdata <= ?", new String[]{
                        serverData
                });
            } else {
                // SQLiteDatabase.delete with an empty where clause deletes every row in the table.
                database.delete(messageTable, "", new String[]{});
            }

            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the whole conversation oldest first, normally as a single session; unlike
     * loadRecentMessages it has no limit.
     */
    public List<ItemList> loadMessages(String userId, boolean isGroupChat) {
        String sql = "select * from " + messageTable + " where friend_id = ? and isgroupchat = '"
                + isGroupChat + "' order by timestamp";

        return querySessions(sql, new String[]{
                userId + ""
        });
    }

    /**
     * Returns true when at least one row has this token, and false when none does or the query
     * fails.
     */
    public boolean existsToken(String token) {
        int t = 0;

        try {
            String sql = "select count(*) from " + messageTable + " where token = ?";
            database = getWritableDatabase();
            Cursor cursor = database.rawQuery(sql, new String[]{
                    token + ""
            });
            // count(*) always yields exactly one row, so moveToFirst succeeds whenever the query
            // runs.
            cursor.moveToFirst();
            t = cursor.getInt(0);
            cursor.close();
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return t != 0;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // A new database is built in the version 1 layout and then receives the remark columns, so
        // it matches an upgraded one.
        sqLiteDatabase.execSQL(createMessageTableSql);
        addRemarkColumns(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Only a move from version 1 changes the schema; no other old version alters it.
        if (oldVersion == 1) {
            addRemarkColumns(sqLiteDatabase);
        }
    }
}
