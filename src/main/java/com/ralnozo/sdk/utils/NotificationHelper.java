/*
 * Receives raw push payloads, splits them into records and acts on each one by its four-character
 * prefix: sync control, message fetches, contact loads, a sound, group-sync flags, and incoming
 * single, audio and group call invitations. For message records, the sender or group is first put
 * into the repositories, then the messages are pulled through ChatUtil or GroupUtil. Each JSON
 * message becomes a ContentItem appended to a session in the shared static sessions list, and that
 * session is moved to the front. PushUtil.running decides whether the session is saved to the
 * message store and passed to onMessageReceived, or passed to onMessageNotify. init must run
 * first, because every path uses the static context, store and notification manager.
 */
package com.ralnozo.sdk.utils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.ralnozo.sdk.AccountManager;
import com.ralnozo.sdk.R;
import com.ralnozo.sdk.cache.ContactRepository;
import com.ralnozo.sdk.cache.GroupRepository;
import com.ralnozo.sdk.cache.RecentRecordRepository;
import com.ralnozo.sdk.model.GroupChatInfo;
import com.ralnozo.sdk.view.BaseActivity;
import com.ralnozo.sdk.view.JitsiMeetingAtivity;
import com.ralnozo.sdk.view.MultAllDealVideoRequestActivity;
import com.ralnozo.sdk.view.MultDealVideoRequestActivity;
import com.ralnozo.sdk.view.SingleDealAudioRequestActivity;
import com.ralnozo.sdk.view.SingleDealVideoRequestActivity;
import com.ralnozo.sdkjar.chat.ImUrls;
import com.ralnozo.sdkjar.chat.RequestCallback;
import com.ralnozo.sdkjar.database.MessageDatabase;
import com.ralnozo.sdkjar.model.ContentItem;
import com.ralnozo.sdkjar.model.ItemList;
import com.ralnozo.sdkjar.model.UserInfo;
import com.ralnozo.sdkjar.push.PushListener;
import com.ralnozo.sdkjar.push.PushPacketUtil;
import com.ralnozo.sdkjar.push.bean.ForwardContact;
import com.ralnozo.sdkjar.push.bean.PushMessage;
import com.ralnozo.sjtvim.MainActivity;
import com.ralnozo.sjtvim.util.NoticeFlagUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * All members are static, so a single process-wide instance of this state serves every caller;
 * nothing here synchronizes access between the push thread and loader callbacks.
 */
public class NotificationHelper {

	@SuppressLint("StaticFieldLeak")
	private static Context context;
	@SuppressLint("StaticFieldLeak")
	private static MessageDatabase chatStore;
	/**
	 * No method here checks it for null, so setCallback must run before a push reaches a branch
	 * that calls it.
	 */
	private static PushCallback callback;
	/**
	 * Taken in init; cancelNotifications checks it for null, but the show methods and
	 * ensureChannel use it directly.
	 */
	private static NotificationManager notificationManager;
	/**
	 * Shared between startMultiVideoCall and its asynchronous user and group loads;
	 * openGroupCallScreen reads both fields and acts only when both are set.
	 */
	private static UserInfo currentUser;
	/**
	 * Also overwritten by the group load in fetchMessages, so a message fetch and a group call
	 * invitation arriving together write to the same field.
	 */
	private static GroupChatInfo currentGroup;
	/**
	 * Newest-first session list: saveIncomingMessage moves each touched session to index 0 and
	 * hands the whole list to RecentRecordRepository.saveAll.
	 */
	public static List<ItemList> sessions=new ArrayList<>();
	public static int counter = 0;

	/**
	 * onSyncStart fires for a "1001" record when not running, onSync after a busy-call record is
	 * stored, onUserReceived for "1110", onMessageReceived after a store save when not running,
	 * and onMessageNotify when running and not suppressed.
	 */
	public interface PushCallback {
		void onSyncStart();
		void onSync();
		void onUserReceived(UserInfo user);
		void onMessageReceived(ItemList entity,boolean isAt);
		void onMessageNotify(ItemList entity,boolean isAt);
	}

	/**
	 * Must be called before any other method; the store created here is replaced on each message
	 * save made while the home screen is not running.
	 */
	public static void init(Context ctx) {
		context = ctx;
		chatStore = new MessageDatabase(context);
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public static void setCallback(PushCallback cb) {
		callback = cb;
	}

	/**
	 * Registers the listener below, of which only onRawMessage does any work; forwarded contacts
	 * and parsed messages are ignored.
	 */
	public static void registerPush() {
		PushUtil.addPushListener(pushListener);
	}

	private static PushListener pushListener = new PushListener() {
		@Override
		public void onRawMessage(String message) {
			handlePushMessage(message);
		}

		@Override
		public void onForwardContact(ForwardContact contact) {
		}

		@Override
		public void onMessage(PushMessage message) {
		}
	};

	/**
	 * Exceptions are caught outside the loop, so a failure in one record also skips every later
	 * record in the same payload.
	 */
	public static void handlePushMessage(String msg) {
		try {
			// Removes the first delimiter so a payload that begins with one does not split into an
			// empty first record; for example "D1100…D1200…" becomes "1100…D1200…" and splits into
			// two records.
			msg = msg.replaceFirst("\u307c\u2228", "");
			String[] msgArr = msg.split("\u307c\u2228");
			for (int i = 0; i < msgArr.length; i++) {
				String tempMessage = msgArr[i];
				// Records are fixed-position: the user id is 20 characters at offset 4, the group
				// id 20 at 24, the room name 32 at 44, and member ids fill the rest from 76;
				// PushPacketUtil.extract takes an offset and a length.
				if (tempMessage.startsWith("0000")) {
					continue;
				} else if (tempMessage.startsWith("1001")) {
					// The sync-start callback fires only while the home screen is not running, but the push service is
					// stopped either way.
					if (!PushUtil.running) {
						callback.onSyncStart();
					}
					PushUtil.stopPushService(context);
				} else if (tempMessage.startsWith("1100")) { // 单聊
					// While the home screen runs the session list starts empty, so it holds only sessions
					// touched by this batch.
					if (PushUtil.running) {
						// Only this single-chat prefix resets the list; group records at "1200"
						// keep appending to the current one.
						sessions=new ArrayList<>();
					}
					fetchMessages(tempMessage, "1100");
				} else if (tempMessage.startsWith("1110")) {
					// The loaded user goes straight to onUserReceived and is not saved to
					// ContactRepository here.
					final String friendid = PushPacketUtil.extract(tempMessage,
							4, 20);
					OtherUtil.getInstance(context).loadUser(friendid,
							new OtherUtil.ResultCallback() {
						@Override
						public void onResult(UserInfo user) {
							callback.onUserReceived(user);
						}
					}, null);
				} else if (tempMessage.startsWith("1111")) {
					// Plays the default notification sound once, without posting any notification.
					Uri notification = RingtoneManager
							.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
					Ringtone r = RingtoneManager.getRingtone(context,
							notification);
					r.play();
				} else if (tempMessage.startsWith("1112")) {
					// 不做处理
				} else if (tempMessage.startsWith("1200")) { // 群聊
					fetchMessages(tempMessage, "1200");
				} else if (tempMessage.startsWith("1210")) {
					// This flag is also set by the contact or group loaders in fetchMessages.
					// While it is set, running-mode notifications are suppressed in
					// saveIncomingMessage.
					GroupRepository.syncing = true;
				} else if (tempMessage.startsWith("1211")) {
					// Marks the group at offset 24 for resync and suppresses running-mode
					// notifications until the flag is cleared elsewhere.
					final String groupid = PushPacketUtil.extract(tempMessage,
							24, 20);
					GroupRepository.updateSync(groupid, true);
					GroupRepository.syncing = true;
				} else if (tempMessage.startsWith("1212")) {
					String updateid=PushPacketUtil.extract(tempMessage,4, 20);
					// The group is resynced only when the updater id at offset 4 is not the
					// signed-in user, so the user's own changes do not trigger it.
					if (!TextUtils.equals(updateid, AccountManager.getInstance().getUserId())) {
						final String groupid = PushPacketUtil.extract(
								tempMessage, 24, 20);
						GroupRepository.updateSync(groupid, true);
						GroupRepository.syncing = true;
					}
				} else if (tempMessage.startsWith("1310")) { // 单人视频邀请
					// "1310" and "1350" share one layout; the only difference is whether the video
					// or the audio screen handles the invitation.
					final String userid = PushPacketUtil.extract(tempMessage,
							4, 20);
					String roomName = PushPacketUtil
							.extract(tempMessage, 44, 32);
					startSingleVideoCall(userid, roomName);
				} else if (tempMessage.startsWith("1350")) {
					final String userid = PushPacketUtil.extract(tempMessage,
							4, 20);
					String roomName = PushPacketUtil
							.extract(tempMessage, 44, 32);
					startSingleAudioCall(userid, roomName);
				} else if (tempMessage.startsWith("1410")) { // 多人视频邀请
					final String multId = PushPacketUtil.extract(tempMessage,
							24, 20);// 群组id；
					final String userid = PushPacketUtil.extract(tempMessage,
							4, 20);
					String roomName = PushPacketUtil
							.extract(tempMessage, 44, 32);
					// Member ids take everything from offset 76 to the end, so a record of exactly
					// 76 characters yields an empty list.
					String memberids = PushPacketUtil.extract(tempMessage, 76,
							tempMessage.length() - 76);

					startMultiVideoCall(userid,multId,memberids,roomName);

				} else if (tempMessage.startsWith("1414")) {
					final String multId = PushPacketUtil.extract(tempMessage,
							24, 20);// 群组id；
					final String userid = PushPacketUtil.extract(tempMessage,
							4, 20);
					String roomName = PushPacketUtil
							.extract(tempMessage, 44, 32);
					String memberids = PushPacketUtil.extract(tempMessage, 76,
							tempMessage.length() - 76);
					// Adds the inviter to the members, e.g. memberids "7,8" and userid "5" become
					// "7,8,5".
					memberids = memberids + "," + userid;

					startMultiVideoCall(userid,multId,memberids,roomName);
				} else if (tempMessage.startsWith("1510")) {
					// 多人视频邀请
					final String userid = PushPacketUtil.extract(tempMessage,
							4, 20);
					// These records carry no group id, so the room name moves to offset 24 and the
					// member ids start at 56.
					String roomName = PushPacketUtil
							.extract(tempMessage, 24, 32);
					String memberids = PushPacketUtil.extract(tempMessage, 56,
							tempMessage.length() - 56);

					startMultiAllVideoCall(userid,roomName,memberids);

				} else if (tempMessage.startsWith("1514")) {
					final String userid = PushPacketUtil.extract(tempMessage,
							4, 20);
					String roomName = PushPacketUtil
							.extract(tempMessage, 24, 32);
					String memberids = PushPacketUtil.extract(tempMessage, 56,
							tempMessage.length() - 56);
					// As with "1414", the inviter id is appended after the extracted members.
					memberids = memberids + "," + userid;
					startMultiAllVideoCall(userid,roomName,memberids);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Serves as the busy test for every invitation: true when any of the five call or meeting
	 * activities currently exists.
	 */
	public static boolean isChatActivityOpen() {
		return BaseActivity.isExistActivity(MultDealVideoRequestActivity.class) ||
				BaseActivity.isExistActivity(SingleDealVideoRequestActivity.class)||
				BaseActivity.isExistActivity(SingleDealAudioRequestActivity.class)||
				BaseActivity.isExistActivity(MultAllDealVideoRequestActivity.class)||
				BaseActivity.isExistActivity(JitsiMeetingAtivity.class);
	}

	/**
	 * When busy, the call is reported back through checkPushVersion instead of opening a screen;
	 * otherwise the inviter is resolved from the cache or loaded, and then the ringing screen
	 * opens.
	 */
	public static void startSingleVideoCall(final String userid,final String roomName) {
		try {
			if (isChatActivityOpen()) {
				ImUrls.getInstance(context).checkPushVersion(
						10,
						"0312",
						AccountManager.getInstance().getUserId(),
						userid,
						roomName,
						new RequestCallback() {
							@Override
							public void exit(String message) {

							}

							@Override
							public void callback(ContentItem entity) {
								// The record returned for the busy call is appended to the
								// caller's existing session; when no session exists it is dropped.
								ItemList session=RecentRecordRepository.findSession(userid, false);
								if(session!=null){
									session.getItems().add(entity);
								}
							}

							@Override
							public void callback2() {
								callback.onSync();
							}
						});
			} else {
				UserInfo user = ContactRepository.findUser(userid);
				if (user == null) {
					OtherUtil.getInstance(context).loadUser(userid,
							new OtherUtil.ResultCallback() {
								@Override
								public void onResult(UserInfo entity) {
									// A failed load leaves no screen open, so the invitation is
									// lost silently.
									if (entity != null) {
										// The inviter is passed through the activity's static
										// field and the room through the "roomName" extra;
										// NEW_TASK is needed because the start comes from an
										// application context.
										SingleDealVideoRequestActivity.inviter = entity;
										Intent intent = new Intent(context,
												SingleDealVideoRequestActivity.class);
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										intent.putExtra("roomName", roomName);
										context.startActivity(intent);
									}
								}
							}, null);

				} else {
					SingleDealVideoRequestActivity.inviter = user;
					Intent intent = new Intent(context,
							SingleDealVideoRequestActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("roomName", roomName);
					context.startActivity(intent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Mirrors the video path with 11 and "0352"; here the loaded user is also saved to
	 * ContactRepository before the screen opens.
	 */
	public static void startSingleAudioCall(final String userid,final String roomName) {
		try {
			if (isChatActivityOpen()) {
				ImUrls.getInstance(context).checkPushVersion(
						11,
						"0352",
						AccountManager.getInstance().getUserId(),
						userid,
						roomName,
						new RequestCallback() {
							@Override
							public void callback(ContentItem entity) {
								ItemList session=RecentRecordRepository.findSession(userid, false);
								if(session!=null){
									session.getItems().add(entity);
								}
							}

							@Override
							public void callback2() {
								callback.onSync();
							}

							@Override
							public void exit(String message) {

							}
						});
			} else {
				UserInfo user = ContactRepository.findUser(userid);
				if (user == null) {
					OtherUtil.getInstance(context).loadUser(userid,
							new OtherUtil.ResultCallback() {
								@Override
								public void onResult(UserInfo entity) {
									ContactRepository.saveUser(entity);
									SingleDealAudioRequestActivity.inviter = entity;
									Intent intent = new Intent(context,
											SingleDealAudioRequestActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.putExtra("roomName", roomName);
									context.startActivity(intent);
								}
							}, null);

				} else {
					SingleDealAudioRequestActivity.inviter = user;
					Intent intent = new Intent(context,
							SingleDealAudioRequestActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("roomName", roomName);
					context.startActivity(intent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * When busy, sends "0412" to the members. Otherwise it opens the group call screen once both
	 * the inviter and the group are resolved. The user-load callback opens the screen when the
	 * group is already resolved.
	 */
	private static void startMultiVideoCall(final String userid,final String multid,final String memberids,final String roomName) {
		try {
			if (isChatActivityOpen()) {
				PushUtil.sendMessage(
						"0412",
						AccountManager.getInstance().getUserId(),
						"",
						multid,
						"",
						memberids,
						roomName,
						false);
			} else {
				// The user and group lookups run independently: whichever asynchronous load
				// finishes last finds both fields set and opens the screen, and when both are
				// cached the branch at 397 opens it.
				currentUser = ContactRepository.findUser(userid);
				if (currentUser == null) {
					OtherUtil.getInstance(context).loadUser(userid,
							new OtherUtil.ResultCallback() {
								@Override
								public void onResult(UserInfo entity) {
									currentUser = entity;
									openGroupCallScreen(roomName, multid, memberids);
								}
							}, null);

				}
				currentGroup =GroupRepository.findGroup(multid);
				if (currentGroup == null) {
					GroupUtil.getInstance(context).fetchGroup(multid,
							new GroupUtil.GroupListCallback() {
								@Override
								public void onGroupsLoaded(List<GroupChatInfo> groups) {
									// Only the first group of the result is used and saved to the
									// repository.
									currentGroup = groups.get(0);
									GroupRepository.saveGroup(currentGroup);
									openGroupCallScreen(roomName, multid, memberids);
								}

								@Override
								public void onGroupLoaded(GroupChatInfo group) {
								}
							}, null);
				} else {
					// If the user was not cached, currentUser is still null here and nothing
					// opens; the user-load callback then opens the screen.
					openGroupCallScreen(roomName, multid, memberids);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/** Opens the group call screen once both the inviter and the group are resolved. */
	private static void openGroupCallScreen(String roomName, String multid, String memberids) {
		if (currentUser != null && currentGroup != null) {
			MultDealVideoRequestActivity.inviter = currentUser;
			Intent intent = new Intent(context, MultDealVideoRequestActivity.class);
			// NO_USER_ACTION stops the paused activity from receiving onUserLeaveHint, so the
			// pop-up is not treated as the user leaving it.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			intent.putExtra("roomName", roomName);
			intent.putExtra("multID", multid);
			intent.putExtra("memberids", memberids);
			context.startActivity(intent);
		}
	}

	/**
	 * Group-less variant: when busy, "0512" goes to the members with an empty group id; otherwise
	 * only the inviter is resolved, and the screen gets the room and members.
	 */
	private static void startMultiAllVideoCall(final String userid,final String roomName,final String memberids) {
		try {
			if (isChatActivityOpen()) {
				PushUtil.sendMessage(
						"0512",
						AccountManager.getInstance().getUserId(),
						"",
						"",
						"",
						memberids,
						roomName,
						false);
			} else {
				UserInfo user = ContactRepository.findUser(userid);
				if (user == null) {
					OtherUtil.getInstance(context).loadUser(userid,
							new OtherUtil.ResultCallback() {
								@Override
								public void onResult(UserInfo entity) {
									MultAllDealVideoRequestActivity.inviter = entity;
									Intent intent = new Intent(context,
											MultAllDealVideoRequestActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
											| Intent.FLAG_ACTIVITY_NO_USER_ACTION);
									intent.putExtra("roomName", roomName);
									intent.putExtra("memberids", memberids);
									context.startActivity(intent);
								}
							}, null);

				} else {
					MultAllDealVideoRequestActivity.inviter = user;
					Intent intent = new Intent(context,
							MultAllDealVideoRequestActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					intent.putExtra("roomName", roomName);
					intent.putExtra("memberids", memberids);
					context.startActivity(intent);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("SimpleDateFormat")
	private static void fetchMessages(String msg, final String type) {
		try {
			final String userid = PushPacketUtil.extract(msg, 4, 20);//消息发送者id
			final String multid = PushPacketUtil.extract(
					msg, 24, 20);//群组id
			final String serverdate = PushPacketUtil.extract(
					msg, 44, 32);
			// An empty server date ends the fetch before any repository or loader is touched.
			if(TextUtils.isEmpty(serverdate))return;
			final boolean isG=type.equals("1200");
			// An unknown single-chat sender sets ContactRepository.syncing, which keeps
			// running-mode notifications quiet until it is cleared elsewhere.
			if (!isG&&!ContactRepository.containsUser(userid)) {
				//单聊
				ContactRepository.syncing=true;
				OtherUtil.getInstance(context).loadUser(userid, new OtherUtil.ResultCallback() {
					@Override
					public void onResult(UserInfo user) {
						if(user!=null){
							ContactRepository.saveUser(user);
						}

					}
				},null);
			} else if(isG&&GroupRepository.findGroup(multid)==null){
				//群聊
				GroupRepository.syncing=true;
				GroupUtil.getInstance(context).fetchGroup(multid, new GroupUtil.GroupListCallback() {
					@Override
					public void onGroupsLoaded(List<GroupChatInfo> groups) {
						currentGroup = groups.get(0);
						if(currentGroup!=null){
							// The loaded group is added directly to the repository's list; unlike
							// startMultiVideoCall, saveGroup is not called.
							GroupRepository.getGroups().add(currentGroup);
						}
					}

					@Override
					public void onGroupLoaded(GroupChatInfo entity) {
					}
				}, null);
			}

			if (type.equals("1200")) {
				// Stored in the static field; the message callbacks below pass on the local flag.
				isGroup = true;
			} else {
				isGroup = false;
			}
			// Group messages are loaded by sender and group id and single messages by sender and
			// server date; the two loaders take their completion and message callbacks in opposite
			// order.
			if (isGroup) {
				// The third argument is true only while the home screen is not running.
				GroupUtil.getInstance(context).loadGroupMessages(userid, multid, !PushUtil.running,
						new GroupUtil.CompletionCallback() {
					@Override
					public void onComplete() {
					}
						}, new GroupUtil.MessageCallback() {

							@Override
							public void onMessage(JSONObject json) {
								saveIncomingMessage(json, isG);
							}
						});

			} else {
				ChatUtil.getInstance(context).loadChatMessages(userid, serverdate, !PushUtil.running, new ChatUtil.MessageCallback() {
							@Override
							public void onMessage(JSONObject json) {
								saveIncomingMessage(json, isG);
							}
						}, new ChatUtil.CompletionCallback() {

							@Override
							public void onComplete() {
							}
						});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Written by fetchMessages; saveIncomingMessage takes its own parameter of the same name,
	 * which hides this field.
	 */
	static boolean isGroup = false;

	/**
	 * FriendID, UserID, Type, StrText, Length, ServerDate, isqqh, TimeStmp, Token and Remark are
	 * required: a missing key throws JSONException, and the message is dropped before any store or
	 * callback; atUsers and yuantu are optional.
	 */
	private static void saveIncomingMessage(JSONObject json, boolean isGroup) {
		try {
			String friendId = json.getString("FriendID");
			String userId = json.getString("UserID");
			String type = json.getString("Type");
			String text = json.getString("StrText");
			String length = json.getString("Length");
			String serverDate = json.getString("ServerDate");
			int sendMode =json.getInt("isqqh");
			boolean isAt = false;
			if(json.has("atUsers")){
				isAt=json.getBoolean("atUsers");
			}
			String tag="";
			if(json.has("yuantu")){
				tag=json.getString("yuantu");
			}
			long timestamp = json
					.getLong("TimeStmp");
			boolean isOwn = false;
			if (isGroup) {
				if (userId.equals(AccountManager.getInstance().getUserId())) {
					isOwn = true;
				}
			} else {
				// In single chat, when FriendID is the signed-in user, the peer is taken from
				// UserID so the session key is the other party, and the item is marked as own.
				if (friendId.equals(AccountManager.getInstance().getUserId())) {
					isOwn = true;
					friendId=userId;
				}
			}
			ItemList session=null;
			int position=-1;
			// Sessions are matched by numeric id and group flag, so a non-numeric FriendID throws
			// NumberFormatException and the message is dropped.
			for(int k=0;k<sessions.size();k++){
				ItemList candidate=sessions.get(k);
				if(candidate.matchesState(Integer.valueOf(friendId), isGroup)){
					position=k;
					break;
				}
			}
			// The matched session is taken out and put back at index 0; e.g. [A, B, C] with a
			// message for C becomes [C, A, B], and an unmatched id puts a new session first.
			if(position>=0){
				session=sessions.get(position);
				sessions.remove(position);
			}else{
				session=new ItemList(isGroup);
			}
			// Both branches leave the session at index 0, since adding to an empty list places it
			// there too.
			if(sessions.size()>0){
				sessions.add(0, session);
			}else{
				sessions.add(session);
			}
			// In a group the header fields come from the group found by FriendID; in single chat
			// they come from the cached contact, and stay unset when it is not cached.
			if (isGroup) {
				GroupChatInfo group = GroupRepository
						.findGroup(friendId);
				if (group != null) {
					session.setCacheKey(group.getGroupId());
					session.setCursor(group.getHeadImgThumb());
					session.setNextCursor(group.getHeadImgUrl());
					session.setCacheKey(group.getName());
				}
			} else {
				UserInfo user=	ContactRepository.findUser(friendId);
				if(user!=null){
					session.setCursor(user.getHeadImgThumb());
					session.setNextCursor(user.getHeadImgUrl());
					session.setCacheKey(user.getNickName());
				}
			}
			// The numeric peer or group id stored here is later sent as the "userid" extra of the
			// notification tap intent.
			session.setTotal(Integer.valueOf(friendId));
			List<ContentItem> list = session.getItems();
			// A null item list is replaced by a new one, which setItems stores back at 735.
			if (list == null) {
				list = new ArrayList<ContentItem>();
			}
			ContentItem item = new ContentItem();

			// Maps the wire Type to the item's state; a Type matching no branch still produces an
			// item, but with none of the state or content setters called.
			if (type.equals("5000")) {
				item.setState(9);
				item.setDescription(text);
			} else if (type.equals("5001")) {
				item.setState(10);
				item.setDescription(text);
			} else if (type.equals("5002")) {
				item.setState(11);
				item.setDescription(text);
			} else if (type.equals("0105")) {
				item.setState(6);
				item.setDescription(text);
			} else if (type.equals("0100")) { // 文本
				item.setState(1);
				item.setDescription(text);
				// The isqqh mode is kept only for text, image, voice and short video; the
				// notification methods show a placeholder when it is 1.
				item.setPosition(sendMode);
			} else if (type.equals("0315")) {
				item.setState(100);
				item.setDescription(text);
			} else if (type.equals("0316")) {
				item.setState(101);
				item.setDescription(text);
			} else if (type.equals("0355")) {
				item.setState(102);
				item.setDescription(text);
			} else if (type.equals("0356")) {
				item.setState(103);
				item.setDescription(text);
			} else if (type.equals("0103")) { // 图片
				item.setState(2);
				item.setCoverUrl(text);
				item.setTag(tag);
				item.setPosition(sendMode);
			} else if (type.equals("0101")) { // 语音
				item.setState(3);
				item.setLink(text);
				// Length must parse as an integer for "0101" and "0108", otherwise the message is
				// dropped.
				item.setGender(Integer.valueOf(length));
				item.setPosition(sendMode);
			} else if (type.equals("0108")) {
				item.setState(31);
				item.setLink(text);
				item.setGender(Integer.valueOf(length));
			} else if (type.equals("0104")) { // 文件
				// A substring test, so any file text containing one of the four extensions is
				// shown as an image, e.g. ".../a.png" becomes state 2; other files keep Length in
				// the email field.
				if ((text.contains("jpg"))|| (text.contains("png"))||(text.contains("jpeg"))||(text.contains("gif"))) {
						item.setState(2);
						item.setCoverUrl(text);
						item.setTag(tag);
				}else{
					item.setState(4);
					item.setPhone(text);
					item.setFilePath(text);
					item.setEmail(length);
				}
			} else if (type.equals("0102")) { // 小视频
				item.setState(5);
				item.setStatusText(text);
				item.setPosition(sendMode);
			} else if (type.equals("0106")) { // 定位信息
				item.setState(7);
				item.setShareUrl(text);
				// Length holds "lat,lng,city[,province]", e.g. "31.2,121.5,CityA" sets latitude
				// 31.2, longitude 121.5 and the city with no province; fewer than three parts
				// throws and drops the message.
				String[] arry = length.split(",");
				item.setLatitude(Double.valueOf(arry[0]));
				item.setLongitude(Double.valueOf(arry[1]));
				item.setCity(arry[2]);
				if(arry.length>3){
					item.setProvince(arry[3]);
				}
			} else if (type.equals("0107")) { // 链接信息
				item.setState(8);
				item.setDescription(text);
				item.setLocation(length);
			} else if (type.equals("0150")) {
				item.setState(12);
				item.setDescription(text);
				item.setExtra(length);
			}
			// The category holds the sender in a group and the peer in single chat.
			if (isGroup) {
				item.setCategory(userId);
			} else {
				item.setCategory(friendId);
			}
			item.setInviteCode(serverDate);
			item.setTimestamp(timestamp);
			item.setEnabled(isOwn);
			// Own items get level 3 and are marked visible; incoming items are marked not visible,
			// and the session's onAttach is called.
			if (isOwn) {
				item.setLevel(3);
				item.setVisible(true);
			} else {
				item.setVisible(false);
				session.onAttach(context);
			}
			// A group whose id equals the signed-in user id is treated as own, and the category is
			// set to that user.
			if(isGroup){
				if(friendId.equals(AccountManager.getInstance().getUserId())){
					item.setEnabled(true);
					item.setCategory(AccountManager.getInstance().getUserId());
				}
			}
			// Group avatars come from the sending member's entry; in single chat they are copied
			// from the session fields set above.
			if (isGroup) {
				GroupChatInfo group = GroupRepository
						.findGroup(friendId);
				if (group != null) {
					UserInfo user = group.getMember(userId);
					if (user != null) {
						item.setExtension(user.getHeadImgThumb());
						item.setBaseName(user.getHeadImgUrl());
					}
				}
			} else {
				item.setExtension(session.getCursor());
				item.setBaseName(session
						.getNextCursor());
			}
			item.setRemark(json.getString("Token"));
			item.setLastMessage(json.getString("Remark"));
			list.add(item);
			session.setItems(list);
			session.setSelectedItem(item);
			// While the home screen is not running, the session is saved. A failed save takes the item out and calls
			// onDetach. After that, counters, the notification, all sessions and the callback are
			// updated.
			if (!PushUtil.running) {
				// Opened again for the user signed in now: the store of init is that of the app's start.
				chatStore = new MessageDatabase(context);
				// A failed save takes the item back out of the list and calls onDetach, but the
				// session stays first in the list and the callback still runs.
				if(!chatStore.saveMessage(session)){
					list.remove(item);
					session.onDetach(context);
				}
				PushUtil.onNewMessage(context);
				// Passes a count of 0 with no notification, unlike the show methods, which pass
				// the built notification.
				PushUtil.setBadgeCount(context, 0, null);
				RecentRecordRepository.saveAll(sessions);
				callback.onMessageReceived(session, isAt);
			} else {
				// While the home screen runs, nothing is reported when the screen is on and this peer equals
				// PushUtil.tag, or while a contact or group sync is running.
				if ((MainActivity.screenOn&& friendId.equals(PushUtil.tag))||ContactRepository.syncing||GroupRepository.syncing) {
					return;
				} else {
					callback.onMessageNotify(session, isAt);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a one-line summary of the session's last item and posts it under id 1001, so each
	 * call replaces the previous notification; a loaded session is notified only when isAt is set,
	 * and an own last item posts nothing.
	 */
	public static void showChatNotification(ItemList entity,boolean isAt,Class<?> cls) {
		try {
			if (entity.isLoaded()) {
				if (!isAt) {
					return;
				}
			}
			String ticker = "";
			List<ContentItem> list = entity.getItems();
			if(list != null&& list.size() > 0){
				ContentItem lastItem =list.get(list.size()-1);
				boolean isMe = lastItem.isEnabled();
				if(isMe)return;
				int msgType = lastItem.getState();// 消息类型												
				// Items whose position is 1 get a fixed placeholder instead of their content;
				// states 6, 9, 10 and 11 have no case and fall to the description.
				switch (msgType) {
					case 1:// 文本消息
						if (lastItem.getPosition() == 1) {
							ticker= "[\u6084\u6084\u8bdd]";
						} else {
							ticker= lastItem.getDescription();
						}
						break;
					case 2:// 图片消息

						ticker = lastItem.getPosition() == 1 ? "[\u6084\u6084\u8bdd]"
								: "[\u56fe\u7247]";
						break;
					case 3:// 语音消息
						if (lastItem.getPosition() == 1&&3 == lastItem.getState()) {
							ticker= "[\u6084\u6084\u8bdd]";
						} else {
							ticker= "[\u8bed\u97f3]";
						}

						break;
					case 4:// 文件消息
						// File items are labelled from their alias: the four image extensions,
						// "mp4", or otherwise the generic file label.
						if (TextUtils.equals(lastItem.getAlias(), "jpg")
								|| TextUtils.equals(lastItem.getAlias(), "png")
								||TextUtils.equals(lastItem.getAlias(), "jpeg")
								||TextUtils.equals(lastItem.getAlias(), "gif")) {
							ticker = "[\u56fe\u7247]";
						} else if (TextUtils.equals(lastItem.getAlias(), "mp4")) {
							ticker = "[\u89c6\u9891]";
						} else {
							ticker = "[\u6587\u4ef6]";
						}
						break;
					case 5:// 小视频
						ticker = lastItem.getPosition() == 1 ? "[\u6084\u6084\u8bdd]" : "[\u89c6\u9891]";
						break;
					case 7:// 定位
						ticker= "[\u4f4d\u7f6e]";
						break;
					case 8:// 链接
						ticker= "[\u94fe\u63a5]";
						break;
					case 12:
						ticker= lastItem.getPosition() == 1 ? "[\u6084\u6084\u8bdd]" : lastItem
								.getDescription();
						break;
					case 31:
						if (lastItem.getPosition() == 1&&3 == lastItem.getState()) {
							ticker= "[\u6084\u6084\u8bdd]";
						} else {
							ticker= "[\u8bed\u97f3]";
						}
						break;
					case 100:
					case 101:
					case 102:
					case 103:
						ticker= lastItem.getPosition() == 1 ? "[\u6084\u6084\u8bdd]" : lastItem
								.getDescription();
						break;
					default:
						ticker= lastItem.getDescription();
						break;
				}
			}
			// With no target class, the summary is computed but nothing is posted.
			if(cls==null)return;
			Intent intent = new Intent(context,cls);
			intent.putExtra("userid", entity.getTotal());
			intent.putExtra("toNickName", entity.getCacheKey());
			intent.putExtra("isGroupChat", entity.isRemote());
			intent.putExtra("isFromNotify", true);
			// Request code 0 with FLAG_CANCEL_CURRENT replaces the previous pending intent, so
			// only the latest session's extras reach the screen when tapped.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context,ensureChannel(context));
			builder.setAutoCancel(true);
			// An empty session name falls back to a fixed title.
			if (TextUtils.isEmpty(entity.getCacheKey())) {
				builder.setContentTitle("\u65b0\u6d88\u606f");
			}else{
				builder.setContentTitle(entity.getCacheKey());
			}
			builder.setContentText(ticker);
			builder.setContentIntent(pendingIntent);
			builder.setPriority(Notification.PRIORITY_MAX);
			builder.setVisibility(Notification.VISIBILITY_PUBLIC);
			// Sound, vibration and lights are added only when the user's notice flag is on.
			if(NoticeFlagUtils.getNoticeFlag(context)) {
				builder.setDefaults(Notification.DEFAULT_ALL);
			}
			builder.setSmallIcon(R.drawable.ic_launcher);
			Notification notification = builder.build();
			PushUtil.setBadgeCount(context, 0, notification);
			notificationManager.notify(1001,notification);
		}catch (Throwable e){
			e.printStackTrace();
		}
	}

	/**
	 * Same as showChatNotification, except the tap intent adds NEW_TASK, the title is not
	 * defaulted when empty, and PushUtil.setBadgeCount gets the count 1 instead of 0.
	 */
	public static void showChatNotificationWithFlags(ItemList entity,boolean isAt,Class<?> cls) {
		try {
			if (entity.isLoaded()) {
				if (!isAt) {
					return;
				}
			}
			String ticker = "";
			List<ContentItem> list = entity.getItems();
			if(list != null&& list.size() > 0){
				// The list is known to be non-empty here, so p is always size minus one.
				int p=list.size();
				if(p>0){
					p-=1;
				}
				ContentItem lastItem =list.get(p);
				boolean isMe = lastItem.isEnabled();
				if(isMe)return;
				int msgType = lastItem.getState();// 消息类型
				switch (msgType) {
					case 1:// 文本消息
						if (lastItem.getPosition() == 1) {
							ticker= "[\u6084\u6084\u8bdd]";
						} else {
							ticker= lastItem.getDescription();
						}
						break;
					case 2:// 图片消息

						ticker = lastItem.getPosition() == 1 ? "[\u6084\u6084\u8bdd]"
								: "[\u56fe\u7247]";
						break;
					case 3:// 语音消息
						// Here voice and state 31 items test only the position, with no second
						// state check.
						if (lastItem.getPosition() == 1) {
							ticker= "[\u6084\u6084\u8bdd]";
						} else {
							ticker= "[\u8bed\u97f3]";
						}

						break;
					case 4:// 文件消息
						if (TextUtils.equals(lastItem.getAlias(), "jpg")
								|| TextUtils.equals(lastItem.getAlias(), "png")
								||TextUtils.equals(lastItem.getAlias(), "jpeg")
								||TextUtils.equals(lastItem.getAlias(), "gif")) {
							ticker = "[\u56fe\u7247]";
						} else if (TextUtils.equals(lastItem.getAlias(), "mp4")) {
							ticker = "[\u89c6\u9891]";
						} else {
							ticker = "[\u6587\u4ef6]";
						}
						break;
					case 5:// 小视频
						ticker = lastItem.getPosition() == 1 ? "[\u6084\u6084\u8bdd]" : "[\u89c6\u9891]";
						break;
					case 7:// 定位
						ticker= "[\u4f4d\u7f6e]";
						break;
					case 8:// 链接
						ticker= "[\u94fe\u63a5]";
						break;
					case 12:
						ticker= lastItem.getPosition() == 1 ? "[\u6084\u6084\u8bdd]" : lastItem
								.getDescription();
						break;
					case 31:
						if (lastItem.getPosition() == 1) {
							ticker= "[\u6084\u6084\u8bdd]";
						} else {
							ticker= "[\u8bed\u97f3]";
						}
						break;
					case 100:
					case 101:
					case 102:
					case 103:
						ticker= lastItem.getPosition() == 1 ? "[\u6084\u6084\u8bdd]" : lastItem
								.getDescription();
						break;
					default:
						ticker= lastItem.getDescription();
						break;
				}
			}
			if(cls==null)return;
			Intent intent = new Intent(context,cls);
			intent.putExtra("userid", entity.getTotal());
			intent.putExtra("toNickName", entity.getCacheKey());
			intent.putExtra("isGroupChat", entity.isRemote());
			intent.putExtra("isFromNotify", true);
			// NEW_TASK lets the tap start the activity from outside an existing task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context,ensureChannel(context));
			builder.setPriority(Notification.PRIORITY_MAX);
			builder.setVisibility(Notification.VISIBILITY_PUBLIC);
			builder.setAutoCancel(true);
			builder.setContentTitle(entity.getCacheKey());
			builder.setContentText(ticker);
			builder.setContentIntent(pendingIntent);
			if(NoticeFlagUtils.getNoticeFlag(context)) {
				builder.setDefaults(Notification.DEFAULT_ALL);
			}
			builder.setSmallIcon(R.drawable.ic_launcher);
			Notification notification = builder.build();
			PushUtil.setBadgeCount(context, 1, notification);
			notificationManager.notify(1001,notification);
		}catch (Throwable e){
			e.printStackTrace();
		}
	}

	/**
	 * Posts under the same id 1001, so it replaces any chat notification; a null target class
	 * returns before anything is built, and the badge is not updated.
	 */
	public static void showFriendRequestNotification(UserInfo from,Class<?> cls) {
		if(cls==null)return;
		try {
			Intent intent = new Intent(context,cls);
			intent.putExtra("isFromNotify", true);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context,ensureChannel(context));
			builder.setAutoCancel(true);
			builder.setContentTitle(context.getResources().getString(R.string.app_name));
			// The requester's nickname is followed by a fixed suffix; a null sender throws and is
			// only printed.
			builder.setContentText(from.getNickName() + "\u8bf7\u6c42\u6dfb\u52a0\u4f60\u4e3a\u540c\u4e8b");
			builder.setContentIntent(pendingIntent);
			builder.setPriority(Notification.PRIORITY_MAX);
			builder.setVisibility(Notification.VISIBILITY_PUBLIC);
			if(NoticeFlagUtils.getNoticeFlag(context)) {
				builder.setDefaults(Notification.DEFAULT_ALL);
			}
			builder.setSmallIcon(R.drawable.ic_launcher);
			Notification notification  = builder.build();
			notificationManager.notify(1001,notification);
		}catch (Throwable e){
			e.printStackTrace();
		}
	}

	/**
	 * Clears every notification of the app; the null check covers a call made before init.
	 */
	public static void cancelNotifications(){
		try{
			if(notificationManager!=null){
				notificationManager.cancelAll();
			}
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * Returns the single channel id used by all notifications; on Android 8.0 and later the
	 * channel must exist before a notification posted to it is shown.
	 */
	public static String ensureChannel(Context context) {
		String CHANNEL_ID = "channel_01";
		NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
		notificationManagerCompat.areNotificationsEnabled();
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
			NotificationChannel notificationChannel =
				new NotificationChannel(CHANNEL_ID, "channel", NotificationManager.IMPORTANCE_DEFAULT);
			notificationChannel.enableLights(true);
			notificationChannel.setLightColor(Color.RED);
			notificationChannel.enableVibration(true); //是否振动
			// Vibration pattern: no delay, 1000 ms on, no pause, 1000 ms on.
			notificationChannel.setVibrationPattern(new long[]{0,1000,0,1000});
			// Called on every post; recreating an existing channel id does not change its
			// importance, lights or vibration, so edits here do not reach devices that already
			// have it.
			notificationManager.createNotificationChannel(notificationChannel);
		}
		return CHANNEL_ID;
	}


}
