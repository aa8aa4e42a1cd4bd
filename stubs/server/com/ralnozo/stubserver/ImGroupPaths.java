/*
 * Part of the stand-in for the IM server (see StubServer, ImState, ImSocket): group chats. The groups
 * with their members, owner and name are kept here; group messages are kept in ImState (to: the group
 * id) with their read marks, and each member keeps the tokens of the group messages not fetched yet
 * (left messages). Paths under im-sdk/talk/ as the SDK's GroupChatUrls, ImApi and PushService call
 * them. The socket hands a sender's "0200" frame on to the other members as "1200"; changes of a
 * group reach its members as "1212" (the group changed) and "1211" (you left it, or it is gone).
 */
package com.ralnozo.stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ImGroupPaths {

    /** A group chat. Its id is a number, as the app reads it (Integer.valueOf). */
    public static class Group {
        public final String id;
        public String name, owner, headImg = "";
        public final Set<String> members = new LinkedHashSet<>();
        /** user -> the state DoSetUserGroupChatState set ("1" or "0"). */
        public final Map<String, String> chatStates = new HashMap<>();

        Group(String id) {
            this.id = id;
        }

        /** The group as GroupUtil and GroupSelectListActivity read it. */
        public JsonObject json() {
            JsonObject json = new JsonObject();
            json.addProperty("ID", id);
            json.addProperty("GroupName", name);
            json.addProperty("HeadImg", headImg);
            json.addProperty("Remark", "");
            json.addProperty("OwnerID", owner);
            json.addProperty("MemberCount", members.size());
            return json;
        }
    }

    /** A page of group history or read counts. */
    static final int PAGE = 20;

    private final StubServer server;
    private final ImState im;
    private final Map<String, Group> groups = new LinkedHashMap<>();
    /** user -> tokens of group messages to the user not fetched yet, oldest first. */
    private final Map<String, Set<String>> left = new HashMap<>();
    /** user -> when DoActionChangeUserChatDate last ran for the user. */
    private final Map<String, String> chatDates = new HashMap<>();
    private int nextGroup = 30001;

    ImGroupPaths(StubServer server) {
        this.server = server;
        this.im = server.im;
        server.on("im-sdk/talk/CreateGroup", this::create);
        server.on("im-sdk/talk/GetGroupMemberList", this::memberList);
        server.on("im-sdk/talk/EditGroupNameByid", this::rename);
        server.on("im-sdk/talk/InsertIntoGroupUser", this::addMembers);
        server.on("im-sdk/talk/RemoveGroupMemberInfo", this::removeMembers);
        server.on("im-sdk/talk/OutGroupByUserid", this::quit);
        server.on("im-sdk/talk/DoGroupUserDeledate", this::quit);
        server.on("im-sdk/talk/DeleGroupInfo", this::delete);
        server.on("im-sdk/talk/DoSetUserGroupChatState", this::setChatState);
        server.on("im-sdk/talk/talkgroupmessage", this::send);
        server.on("im-sdk/talk/GetGroupLyByUidAndGid", this::takeLeftOfGroup);
        server.on("im-sdk/talk/GetChatGroupLyOffLineMessage", this::takeAllLeft);
        server.on("im-sdk/talk/GetGroupChatMessage", this::history);
        server.on("im-sdk/talk/updateUserReadTime", this::markRead);
        server.on("im-sdk/talk/GetGroupLYNotReadItemList", this::unreadCounts);
        server.on("im-sdk/talk/GetGroupLyReadUserInfo", this::readers);
        server.on("im-sdk/talk/CancelGroupMessageByToken", this::recall);
        server.on("im-sdk/talk/DoActionChangeUserChatDate", this::changeChatDate);
        server.on("im-sdk/talk/SendGroupVideoMessage", this::groupVideo);
        server.imSocket.on("0200", this::relayMessage);
        for (String code : new String[]{"0410", "0411", "0412", "0413", "0414"}) {
            server.imSocket.on(code, this::relayGroupCall);
        }
    }

    /** The group, or null. */
    public synchronized Group group(String id) {
        return groups.get(id);
    }

    /** Whether user is a member of group id now. */
    public synchronized boolean isMember(String id, String user) {
        Group group = groups.get(id);
        return group != null && group.members.contains(user);
    }

    static List<String> ids(String list) {
        List<String> ids = new ArrayList<>();
        for (String id : list.split(",")) {
            if (!id.trim().isEmpty() && !ids.contains(id.trim())) {
                ids.add(id.trim());
            }
        }
        return ids;
    }

    private String nick(String user) {
        ImState.User found = im.user(user);
        return found == null ? user : found.nickName;
    }

    /** Tells the members (but not the one who made the change) that the group changed. */
    private void tellChanged(Group group, String by) {
        for (String member : members(group)) {
            if (!member.equals(by)) {
                server.imSocket.deliver(member, "1212" + ImSocket.pad(by, 20) + ImSocket.pad(group.id, 20));
            }
        }
    }

    /** Tells users that the group is no more theirs. */
    private void tellGone(Group group, String by, List<String> users) {
        for (String user : users) {
            server.imSocket.deliver(user, "1211" + ImSocket.pad(by, 20) + ImSocket.pad(group.id, 20));
        }
    }

    private synchronized List<String> members(Group group) {
        return new ArrayList<>(group.members);
    }

    /** A group whose member user is, or a refusal (as a JsonObject) in reply. */
    private Object memberGroup(Request request, String user) {
        Group group = group(request.get("groupid"));
        if (group == null) {
            return ImState.fail("0301", "群聊不存在");
        }
        if (!isMember(group.id, user)) {
            return ImState.fail("0302", "你不在该群聊中");
        }
        return group;
    }

    /** CreateGroup: userid and memberIds (the creator among them); the others must be friends of the creator. */
    private Object create(Request request) {
        String creator = request.get("userid");
        if (im.user(creator) == null) {
            return ImState.fail("0303", "用户不存在");
        }
        List<String> members = ids(request.get("memberIds"));
        members.remove(creator);
        members.add(0, creator);
        for (String member : members.subList(1, members.size())) {
            if (im.user(member) == null) {
                return ImState.fail("0303", "用户不存在");
            }
            if (!im.areFriends(creator, member)) {
                return ImState.fail("0304", nick(member) + "不是你的好友");
            }
        }
        if (members.size() < 3) {
            server.log("im group of " + members + " refused: fewer than three");
            return ImState.fail("0305", "群聊至少需要三人");
        }
        List<String> names = new ArrayList<>();
        for (String member : members) {
            names.add(nick(member));
        }
        Group group;
        synchronized (this) {
            group = new Group(String.valueOf(nextGroup++));
            group.owner = creator;
            group.name = String.join("、", names);
            group.members.addAll(members);
            groups.put(group.id, group);
        }
        server.log("im group " + group.id + " \"" + group.name + "\" created by " + creator + ": " + members);
        return ImState.ok("创建成功", group.json());
    }

    /** GetGroupMemberList: the members (users as the SDK reads them) in "options", the group in "result". */
    private Object memberList(Request request) {
        Object found = memberGroup(request, request.get("userid"));
        if (!(found instanceof Group)) {
            return found;
        }
        Group group = (Group) found;
        List<JsonObject> rows = new ArrayList<>();
        for (String member : members(group)) {
            ImState.User user = im.user(member);
            if (user != null) {
                rows.add(user.json());
            }
        }
        JsonObject reply = ImState.rows(rows);
        JsonObject info = group.json();
        info.addProperty("State", group.chatStates.getOrDefault(request.get("userid"), "1"));
        reply.add("result", info);
        return reply;
    }

    /** EditGroupNameByid: groupid and the new name (nickname). */
    private Object rename(Request request) {
        Group group = group(request.get("groupid"));
        String name = request.get("nickname");
        if (group == null) {
            return ImState.fail("0301", "群聊不存在");
        }
        if (name.isEmpty()) {
            return ImState.fail("0306", "群聊名称不能为空");
        }
        synchronized (this) {
            group.name = name;
        }
        server.log("im group " + group.id + " renamed \"" + name + "\"");
        tellChanged(group, request.get("userid"));
        return ImState.ok("修改成功", group.json());
    }

    /** InsertIntoGroupUser: a member (userid) adds users (memberIds); those already in are skipped. */
    private Object addMembers(Request request) {
        String by = request.get("userid");
        Object found = memberGroup(request, by);
        if (!(found instanceof Group)) {
            return found;
        }
        Group group = (Group) found;
        List<String> added = new ArrayList<>();
        for (String user : ids(request.get("memberIds"))) {
            if (im.user(user) == null) {
                return ImState.fail("0303", "用户不存在");
            }
            if (!isMember(group.id, user)) {
                added.add(user);
            }
        }
        if (added.isEmpty()) {
            return ImState.fail("0307", "所选成员已在群聊中");
        }
        synchronized (this) {
            group.members.addAll(added);
        }
        server.log("im group " + group.id + ": " + by + " added " + added);
        tellChanged(group, by);
        return ImState.ok("添加成功", group.json());
    }

    /** RemoveGroupMemberInfo: a member (userid) removes others (memberIds). */
    private Object removeMembers(Request request) {
        String by = request.get("userid");
        Object found = memberGroup(request, by);
        if (!(found instanceof Group)) {
            return found;
        }
        Group group = (Group) found;
        List<String> removed = new ArrayList<>();
        for (String user : ids(request.get("memberIds"))) {
            if (!user.equals(by) && isMember(group.id, user)) {
                removed.add(user);
            }
        }
        if (removed.isEmpty()) {
            return ImState.fail("0308", "所选成员不在群聊中");
        }
        for (String user : removed) {
            leave(group, user);
        }
        server.log("im group " + group.id + ": " + by + " removed " + removed);
        tellGone(group, by, removed);
        tellChanged(group, by);
        return ImState.ok("移除成功", group.json());
    }

    /** Takes user out of the group with what was left for them there; an owner hands the group on. */
    private synchronized void leave(Group group, String user) {
        group.members.remove(user);
        if (user.equals(group.owner) && !group.members.isEmpty()) {
            group.owner = group.members.iterator().next();
        }
        Set<String> tokens = left.get(user);
        if (tokens != null) {
            for (Iterator<String> it = tokens.iterator(); it.hasNext(); ) {
                ImState.Message message = im.message(it.next());
                if (message == null || message.to.equals(group.id)) {
                    it.remove();
                }
            }
        }
        if (group.members.isEmpty()) {
            groups.remove(group.id);
        }
    }

    /** OutGroupByUserid (and DoGroupUserDeledate): userid leaves groupid. */
    private Object quit(Request request) {
        String user = request.get("userid");
        Object found = memberGroup(request, user);
        if (!(found instanceof Group)) {
            return found;
        }
        Group group = (Group) found;
        leave(group, user);
        server.log("im group " + group.id + ": " + user + " left");
        tellChanged(group, user);
        return ImState.ok("退出成功", null);
    }

    /** DeleGroupInfo: the group is gone for all its members. */
    private Object delete(Request request) {
        Group group = group(request.get("groupid"));
        if (group == null) {
            return ImState.fail("0301", "群聊不存在");
        }
        List<String> members = members(group);
        for (String member : members) {
            leave(group, member);
        }
        server.log("im group " + group.id + " deleted");
        tellGone(group, request.get("userid"), members);
        return ImState.ok("删除成功", null);
    }

    /** DoSetUserGroupChatState: the member's own state of the group (1 or 0). */
    private Object setChatState(Request request) {
        String user = request.get("userid");
        Object found = memberGroup(request, user);
        if (!(found instanceof Group)) {
            return found;
        }
        synchronized (this) {
            ((Group) found).chatStates.put(user, request.get("state"));
        }
        return ImState.ok("设置成功", null);
    }

    /**
     * talkgroupmessage (ImApi.sendGroupMessageWithAt): keeps the message and leaves it for every other
     * member; the reply's token goes into the sender's "0200" frame. A sender no longer in the group
     * gets the token "DELETE" (the SDK marks the group as left).
     */
    private Object send(Request request) {
        String from = request.get("userid"), groupId = request.get("groupid");
        JsonObject result = new JsonObject();
        if (!isMember(groupId, from)) {
            result.addProperty("token", "DELETE");
            result.addProperty("serDate", Store.now());
            result.addProperty("TimeStmp", System.currentTimeMillis());
            result.addProperty("flag", false);
            server.log("im group " + groupId + ": " + from + " is not a member, message refused");
            return ImState.ok("不在群聊中", result);
        }
        ImState.Message message = im.add(from, groupId, true);
        message.type = request.get("type");
        message.text = request.get("strtext");
        message.length = request.get("length");
        message.yt = request.get("yt");
        message.atUsers = request.get("atUsers");
        message.remark = request.get("remark");
        synchronized (this) {
            Group group = groups.get(groupId);
            for (String member : group == null ? new ArrayList<String>() : group.members) {
                if (!member.equals(from)) {
                    leftFor(member).add(message.token);
                }
            }
        }
        server.log("im group " + groupId + ": " + message.type + " from " + from + " kept as " + message.token);
        result.addProperty("token", message.token);
        result.addProperty("serDate", message.serverDate);
        result.addProperty("TimeStmp", message.timeStamp);
        result.addProperty("flag", true);
        return ImState.ok("发送成功", result);
    }

    private Set<String> leftFor(String user) {
        Set<String> tokens = left.get(user);
        if (tokens == null) {
            tokens = new LinkedHashSet<>();
            left.put(user, tokens);
        }
        return tokens;
    }

    /** The messages left for user (of one group, or of all when groupId is null); when take is set they are no longer left. */
    private List<JsonObject> takeLeft(String user, String groupId, boolean take) {
        List<JsonObject> rows = new ArrayList<>();
        synchronized (this) {
            for (Iterator<String> it = leftFor(user).iterator(); it.hasNext(); ) {
                ImState.Message message = im.message(it.next());
                if (message == null) {
                    it.remove();
                } else if (groupId == null || message.to.equals(groupId)) {
                    rows.add(row(message, user));
                    if (take) {
                        it.remove();
                    }
                }
            }
        }
        return rows;
    }

    /** A group message's row: the SDK's message row, with whether user is named in its @-list. */
    private static JsonObject row(ImState.Message message, String user) {
        JsonObject row = message.row();
        row.addProperty("atUsers", ids(message.atUsers).contains(user));
        return row;
    }

    /** GetGroupLyByUidAndGid: the messages of the group left for userid (a "1200" frame announced them); isUp=false keeps them left. */
    private Object takeLeftOfGroup(Request request) {
        List<JsonObject> rows = takeLeft(request.get("userid"), request.get("groupid"), !"false".equals(request.get("isUp")));
        server.log("im group " + request.get("groupid") + ": " + rows.size() + " messages fetched by " + request.get("userid"));
        return ImState.rows(rows);
    }

    /** GetChatGroupLyOffLineMessage: every group message left for userid while it was away. */
    private Object takeAllLeft(Request request) {
        List<JsonObject> rows = takeLeft(request.get("userid"), null, true);
        server.log("im group messages left for " + request.get("userid") + ": " + rows.size());
        return ImState.rows(rows);
    }

    /** The messages of the group, oldest first. */
    private List<ImState.Message> messagesOf(String groupId) {
        List<ImState.Message> list = new ArrayList<>();
        synchronized (im) {
            for (ImState.Message message : im.messages()) {
                if (message.group && message.to.equals(groupId)) {
                    list.add(message);
                }
            }
        }
        return list;
    }

    /** GetGroupChatMessage: a page of the group's history before token (the newest page without one), oldest first. */
    private Object history(Request request) {
        String user = request.get("userid");
        Object found = memberGroup(request, user);
        if (!(found instanceof Group)) {
            return found;
        }
        List<ImState.Message> list = messagesOf(((Group) found).id);
        int end = list.size();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).token.equals(request.get("token"))) {
                end = i;
            }
        }
        List<JsonObject> rows = new ArrayList<>();
        for (ImState.Message message : list.subList(Math.max(0, end - PAGE), end)) {
            rows.add(row(message, user));
        }
        return ImState.rows(rows);
    }

    /** updateUserReadTime: userid has read the group's messages up to now. */
    private Object markRead(Request request) {
        String user = request.get("userid");
        Object found = memberGroup(request, user);
        if (!(found instanceof Group)) {
            return found;
        }
        int marked = 0;
        synchronized (im) {
            for (ImState.Message message : messagesOf(((Group) found).id)) {
                if (!message.from.equals(user) && message.readBy.add(user)) {
                    marked++;
                }
            }
        }
        server.log("im group " + request.get("groupid") + ": " + user + " read " + marked + " messages");
        return ImState.ok("成功", Store.now());
    }

    /** The members who have not read the message: the group's members now, but the sender. */
    private int unread(ImState.Message message) {
        int count = 0;
        Group group = group(message.to);
        for (String member : group == null ? new ArrayList<String>() : members(group)) {
            synchronized (im) {
                if (!member.equals(message.from) && !message.readBy.contains(member)) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * GetGroupLYNotReadItemList: how many members have not read each of userid's messages in the
     * group (rows of Token and Count), newest first, a page from token back. The chat pages on with
     * the last token of a page, so a token other than the newest is not repeated; the chat stops at
     * an empty page.
     */
    private Object unreadCounts(Request request) {
        String user = request.get("userid"), token = request.get("token");
        Object found = memberGroup(request, user);
        if (!(found instanceof Group)) {
            return found;
        }
        List<ImState.Message> own = new ArrayList<>();
        for (ImState.Message message : messagesOf(((Group) found).id)) {
            if (message.from.equals(user)) {
                own.add(0, message);
            }
        }
        int start = 0;
        for (int i = 0; i < own.size() && !token.isEmpty(); i++) {
            if (own.get(i).token.equals(token)) {
                start = i == 0 ? 0 : i + 1;
            }
        }
        List<JsonObject> rows = new ArrayList<>();
        for (ImState.Message message : own.subList(start, Math.min(own.size(), start + PAGE))) {
            JsonObject row = new JsonObject();
            row.addProperty("Token", message.token);
            row.addProperty("Count", unread(message));
            rows.add(row);
        }
        return ImState.rows(rows);
    }

    /** GetGroupLyReadUserInfo: the members but the sender of the message (token), each with IsRead. */
    private Object readers(Request request) {
        ImState.Message message = im.message(request.get("token"));
        if (message == null || !message.group) {
            return ImState.fail("0309", "消息不存在");
        }
        Group group = group(message.to);
        List<JsonObject> rows = new ArrayList<>();
        for (String member : group == null ? new ArrayList<String>() : members(group)) {
            ImState.User user = im.user(member);
            if (user != null && !member.equals(message.from)) {
                JsonObject row = user.json();
                synchronized (im) {
                    row.addProperty("IsRead", message.readBy.contains(member));
                }
                rows.add(row);
            }
        }
        return ImState.rows(rows);
    }

    /**
     * CancelGroupMessageByToken: takes a group message back; it is left for nobody any more. The other
     * members get a notice in its place (type 0105, as the one-to-one recall), told with "1200".
     */
    private Object recall(Request request) {
        ImState.Message message = im.message(request.get("token"));
        if (message == null || !message.group || !im.recall(message.token)) {
            return ImState.fail("0309", "消息不存在或已撤回");
        }
        ImState.Message notice = im.addRecallNotice(message, nick(message.from) + "撤回了一条消息");
        List<String> others = new ArrayList<>();
        synchronized (this) {
            for (Set<String> tokens : left.values()) {
                tokens.remove(message.token);
            }
            Group group = groups.get(message.to);
            for (String member : group == null ? new ArrayList<String>() : group.members) {
                if (!member.equals(message.from)) {
                    leftFor(member).add(notice.token);
                    others.add(member);
                }
            }
        }
        server.log("im group " + message.to + ": " + message.token + " recalled");
        for (String member : others) {
            server.imSocket.deliver(member, "1200" + ImSocket.pad(message.from, 20) + ImSocket.pad(message.to, 20) + notice.token);
        }
        return ImState.ok("撤回成功", null);
    }

    /** DoActionChangeUserChatDate: the user's last chat time is now. */
    private Object changeChatDate(Request request) {
        String user = request.get("userid");
        if (im.user(user) == null) {
            return ImState.fail("0303", "用户不存在");
        }
        String now = Store.now();
        synchronized (this) {
            chatDates.put(user, now);
        }
        return ImState.ok("成功", now);
    }

    /**
     * SendGroupVideoMessage (PushService.sendGroupVideoMessage): a group call began (type 0315) or
     * ended (0316); remark is the call's frame as members get it, kept for those not connected now.
     */
    private Object groupVideo(Request request) {
        String from = request.get("userid"), frame = request.get("remark");
        if (frame.length() < 4) {
            return ImState.fail("0310", "缺少通话信息");
        }
        int kept = 0;
        for (String member : ids(request.get("memberIds"))) {
            if (!member.equals(from) && !server.imSocket.isOnline(member)) {
                server.imSocket.deliver(member, frame);
                kept++;
            }
        }
        server.log("im group call " + request.get("type") + " from " + from + ", kept for " + kept + " offline members");
        return ImState.ok("成功", null);
    }

    /**
     * A "0200" frame (PushPacketUtil.buildPacketWithExtra): sender, group, the token talkgroupmessage
     * gave, then the member ids. Each other member gets "1200" + sender + group + token.
     */
    private void relayMessage(String sender, String frame) {
        String groupId = ImSocket.field(frame, 24, 20);
        String rest = frame.length() > 44 ? frame.substring(44) : "";
        ImState.Message message = null;
        for (ImState.Message candidate : messagesOf(groupId)) {
            if (rest.startsWith(candidate.token) && (message == null || candidate.token.length() > message.token.length())) {
                message = candidate;
            }
        }
        Group group = group(groupId);
        if (message == null || group == null) {
            server.log("im socket: 0200 from " + sender + " names no message of group " + groupId);
            return;
        }
        for (String member : members(group)) {
            if (!member.equals(sender)) {
                server.imSocket.deliver(member, "1200" + ImSocket.pad(sender, 20) + ImSocket.pad(groupId, 20) + message.token);
            }
        }
    }

    /** A group call frame (0410-0414: sender, group, then room and members): handed on as 14xx to the other members. */
    private void relayGroupCall(String sender, String frame) {
        Group group = group(ImSocket.field(frame, 24, 20));
        if (group == null) {
            server.log("im socket: " + frame.substring(0, 4) + " from " + sender + " for no group");
            return;
        }
        for (String member : members(group)) {
            if (!member.equals(sender)) {
                server.imSocket.deliver(member, "1" + frame.substring(1));
            }
        }
    }

}
