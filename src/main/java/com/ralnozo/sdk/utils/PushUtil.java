/*
 * Sends chat messages of several types through PushFacade, records outgoing messages in the local
 * MessageDatabase, and stores incoming chat and group messages loaded after a push arrives. Most
 * sendMessage overloads first get a PushResult from PushFacade. saveMessage then writes a local
 * record under a fresh token, and handleReceived rewrites that record with the server token, date
 * and file URLs. The instance send methods build a ContentItem for the UI, run the send on a new
 * thread and report back through Callback2. getInstance must run before the other calls, because
 * it sets the shared context and stores that saving, parsing and the failure paths use.
 */
package com.ralnozo.sdk.utils;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.ralnozo.sdk.AccountManager;
import com.ralnozo.sdk.model.GroupChatInfo;
import com.ralnozo.sdk.cache.RecentRecordRepository;
import com.ralnozo.sdk.view.BaseActivity;
import com.ralnozo.sdkjar.PushFacade;
import com.ralnozo.sdkjar.chat.HashUtil;
import com.ralnozo.sdkjar.chat.MessageVerifier;
import com.ralnozo.sdkjar.chat.PrefsStore;
import com.ralnozo.sdkjar.database.MessageDatabase;
import com.ralnozo.sdkjar.model.ContentItem;
import com.ralnozo.sdkjar.model.ItemList;
import com.ralnozo.sdkjar.push.PushListener;
import com.ralnozo.sdkjar.push.PushService;
import com.ralnozo.sdkjar.push.model.PushResult;
import com.ralnozo.sjtvim.util.FileUtils;
import com.ralnozo.sjtvim.util.NoticeFlagUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Extends BaseActivity so the instance send methods can post results with runOnUiThread; the
 * object itself is created with new in getInstance.
 */
public class PushUtil extends BaseActivity {
	public static String tag = "";
	/**
	 * Set by every getInstance call and read by saveMessage, handleReceived, onPushMessage and
	 * sendAttachmentMessage, so it stays null until getInstance has run.
	 */
	private static Context appContext;
	/**
	 * When true, onPushMessage returns at once without handling the push.
	 */
	public static boolean running;
	private static PushUtil instance;
	/**
	 * Shared store used by parseJsonMessage and by the failure paths that delete records; replaced
	 * by a new MessageDatabase on every getInstance call.
	 */
	private static MessageDatabase messageStore;
	/**
	 * Maps a local message token to the joined at-user ids of a group text message; written by the
	 * at-user sendMessage overload and read back by resendMessage.
	 */
	private static PrefsStore atUserStore;

	/**
	 * Every call replaces the shared context and both stores, even when the singleton already
	 * exists; only the PushUtil object itself is created once.
	 */
	public static final PushUtil getInstance(Context mContext) {
		appContext = mContext;
		messageStore = new MessageDatabase(mContext);
		atUserStore = new PrefsStore(mContext, "");
		if (instance == null)
			instance = new PushUtil();
		return instance;
	}

	public static void stopPushService(Context context) {
		PushService.stop(context);
	}

	/**
	 * Any exception from ActivityNavigator is printed and swallowed, so a badge failure never
	 * reaches the caller.
	 */
	public static void setBadgeCount(Context context, int count, Notification notification) {
		try {
			ActivityNavigator.setBadgeCount(context, count, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Rings the notification sound for a message stored while the app is not running, when the
	 * alert setting allows it.
	 */
	public static void onNewMessage(Context context) {
		try {
			if (NoticeFlagUtils.getNoticeFlag(context)) {
				Ringtone r = RingtoneManager.getRingtone(context,
						RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
				// RingtoneManager.getRingtone returns null when no ringtone can be made for the
				// URI, so play is guarded.
				if (r != null) {
					r.play();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds one ContentItem from an outgoing message, wraps it in a one-item ItemList for
	 * conversation toId and writes it with a new MessageDatabase. The returned token is a UUID
	 * with its dashes removed (32 hex characters) and is stored as the item's remark, so
	 * handleReceived and retries can find the record by it. An unknown msgType returns "" and
	 * stores nothing. sendMode is kept as position only for types 0100, 0103, 0101 and 0102. If
	 * anything fails after the token is made, such as a non-numeric toId, the error is printed and
	 * the token is still returned without a record written.
	 */
	public static String saveMessage(String msgType, String fromId, String toId, String text,
									 String length, boolean isGroup, int sendMode) {
		String token = "";
		try {
			token = UUID.randomUUID().toString().replaceAll("-", "");
			ContentItem contentItem = new ContentItem();
			contentItem.setRemark(token);
			contentItem.setEnabled(true);
			// Types 5000 to 5002, 0105, 0100 and 0315 to 0356 keep only the text as description;
			// they differ only by the state code each one sets.
			if (msgType.equals("5000")) {
				contentItem.setState(9);
				contentItem.setDescription(text);
			} else if (msgType.equals("5001")) {
				contentItem.setState(10);
				contentItem.setDescription(text);
			} else if (msgType.equals("5002")) {
				contentItem.setState(11);
				contentItem.setDescription(text);
			} else if ("0105".equals(msgType)) {
				contentItem.setDescription(text);
				contentItem.setState(6);
			} else if ("0100".equals(msgType)) {
				contentItem.setDescription(text);
				contentItem.setState(1);
				contentItem.setPosition(sendMode);
			} else if (msgType.equals("0315")) {
				contentItem.setState(100);
				contentItem.setDescription(text);
			} else if (msgType.equals("0316")) {
				contentItem.setState(101);
				contentItem.setDescription(text);
			} else if (msgType.equals("0355")) {
				contentItem.setState(102);
				contentItem.setDescription(text);
			} else if (msgType.equals("0356")) {
				contentItem.setState(103);
				contentItem.setDescription(text);
			} else if ("0103".equals(msgType)) {
				// text holds up to two comma-separated paths: "t.jpg,o.jpg" sets thumbnail t.jpg
				// and author o.jpg, while a single path sets only the thumbnail.
				String[] imagePath = text.split(",");
				contentItem.setThumbnail(imagePath[0]);
				if (imagePath.length > 1)
					contentItem.setAuthor(imagePath[1]);
				contentItem.setState(2);
				contentItem.setPosition(sendMode);
			} else if ("0101".equals(msgType)) {
				contentItem.setAlias(text);
				contentItem.setState(3);
				// length must parse as an int here, for example "7"; anything else throws, the
				// save is skipped and the token is still returned.
				contentItem.setGender(Integer.valueOf(length));
				contentItem.setPosition(sendMode);
			} else if ("0108".equals(msgType)) {
				contentItem.setState(31);
				contentItem.setLink(text);
				contentItem.setGender(Integer.valueOf(length));
			} else if ("0102".equals(msgType)) {
				contentItem.setIntroduction(text);
				contentItem.setState(5);
				contentItem.setPosition(sendMode);
			} else if ("0104".equals(msgType)) {
				// The image test is a substring match anywhere in text, so "photo.png" takes the
				// image branch with state 2, and so does any path that merely contains one of
				// these four strings; other text is stored as a file with length kept in email.
				if (text.contains("jpg") || text.contains("png")
						|| text.contains("jpeg") || text.contains("gif")) {
					String[] imagePath = text.split(",");
					contentItem.setThumbnail(imagePath[0]);
					if (imagePath.length > 1)
						contentItem.setAuthor(imagePath[1]);
					contentItem.setState(2);
				} else {
					contentItem.setDistrict(text);
					contentItem.setState(4);
					contentItem.setEmail(length);
				}
			} else if ("0106".equals(msgType)) {
				contentItem.setSourceUrl(text);
				contentItem.setState(7);
				// length is "lat,lon,city[,province]": "31.2,121.4,Town,Road" gives latitude 31.2,
				// longitude 121.4, city Town and province Road; fewer than three parts throws and
				// nothing is saved.
				String[] location = length.split(",");
				contentItem.setLatitude(Double.valueOf(location[0]));
				contentItem.setLongitude(Double.valueOf(location[1]));
				contentItem.setCity(location[2]);
				if (location.length > 3)
					contentItem.setProvince(location[3]);
			} else if ("0107".equals(msgType)) {
				contentItem.setDescription(text);
				contentItem.setState(8);
				contentItem.setLocation(length);
			} else if (msgType.equals("0150")) {
				contentItem.setState(12);
				contentItem.setDescription(text);
				contentItem.setExtra(length);
			} else {
				return "";
			}
			// The local creation time is stored both as a formatted string in inviteCode and as
			// epoch millis in timestamp; fromId goes into category.
			contentItem.setInviteCode(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.format(new Date()));
			contentItem.setTimestamp(System.currentTimeMillis());
			contentItem.setCategory(fromId);

			// toId becomes the list total and must be numeric; the single item is both added to
			// the list and marked selected before the write.
			ItemList list = new ItemList(isGroup);
			list.setTotal(Integer.valueOf(toId));
			list.getItems().add(contentItem);
			list.setSelectedItem(contentItem);

			new MessageDatabase(appContext).saveMessage(list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return token;
	}

	/**
	 * Same type mapping as the public overload, but it also keeps a second value from localPath
	 * for media types and never sets a position. For 0103, text and localPath are each split on
	 * commas: text "a,b" with localPath "c,d" gives thumbnail a, author b, coverUrl c and tag d.
	 * Only the localPath sendMessage overload and sendMessage2 with a path call it.
	 */
	private static String saveMessage(String msgType, String fromId, String toId, String text,
									  String localPath, String length, boolean isGroup) {
		String token = "";
		try {
			token = UUID.randomUUID().toString().replaceAll("-", "");
			ContentItem contentItem = new ContentItem();
			contentItem.setRemark(token);
			contentItem.setEnabled(true);
			if (msgType.equals("5000")) {
				contentItem.setState(9);
				contentItem.setDescription(text);
			} else if (msgType.equals("5001")) {
				contentItem.setState(10);
				contentItem.setDescription(text);
			} else if (msgType.equals("5002")) {
				contentItem.setState(11);
				contentItem.setDescription(text);
			} else if ("0105".equals(msgType)) {
				contentItem.setDescription(text);
				contentItem.setState(6);
			} else if ("0100".equals(msgType)) {
				contentItem.setDescription(text);
				contentItem.setState(1);
			} else if (msgType.equals("0315")) {
				contentItem.setState(100);
				contentItem.setDescription(text);
			} else if (msgType.equals("0316")) {
				contentItem.setState(101);
				contentItem.setDescription(text);
			} else if (msgType.equals("0355")) {
				contentItem.setState(102);
				contentItem.setDescription(text);
			} else if (msgType.equals("0356")) {
				contentItem.setState(103);
				contentItem.setDescription(text);
			} else if ("0103".equals(msgType)) {
				String[] files = text.split(",");
				String[] thumbs = localPath.split(",");
				contentItem.setThumbnail(files[0]);
				contentItem.setCoverUrl(thumbs[0]);
				if (files.length > 1)
					contentItem.setAuthor(files[1]);
				if (thumbs.length > 1)
					contentItem.setTag(thumbs[1]);
				contentItem.setState(2);
			} else if ("0101".equals(msgType)) {
				contentItem.setAlias(text);
				// For voice the local path goes into link, the same field parseJsonMessage fills
				// for a received voice message.
				contentItem.setLink(localPath);
				contentItem.setState(3);
				contentItem.setGender(Integer.valueOf(length));
			} else if ("0108".equals(msgType)) {
				contentItem.setState(31);
				contentItem.setLink(localPath);
				contentItem.setGender(Integer.valueOf(length));
			} else if ("0102".equals(msgType)) {
				contentItem.setIntroduction(text);
				contentItem.setStatusText(localPath);
				contentItem.setState(5);
			} else if ("0104".equals(msgType)) {
				if (text.contains("jpg") || text.contains("png")
						|| text.contains("jpeg") || text.contains("gif")) {
					String[] urls = text.split(",");
					String[] thumbs = localPath.split(",");
					contentItem.setThumbnail(urls[0]);
					contentItem.setCoverUrl(thumbs[0]);
					if (urls.length > 1)
						contentItem.setAuthor(urls[1]);
					if (thumbs.length > 1)
						contentItem.setTag(thumbs[1]);
					contentItem.setState(2);
				} else {
					contentItem.setDistrict(text);
					// A non-image 0104 keeps text in district and localPath in phone, the field
					// sendAttachmentMessage later fills with the server file URL.
					contentItem.setPhone(localPath);
					contentItem.setState(4);
					contentItem.setEmail(length);
				}
			} else if ("0106".equals(msgType)) {
				contentItem.setSourceUrl(text);
				// localPath becomes shareUrl, the field sendLocationMessage sets from the server
				// file URL on success.
				contentItem.setShareUrl(localPath);
				contentItem.setState(7);
				String[] location = length.split(",");
				contentItem.setLatitude(Double.valueOf(location[0]));
				contentItem.setLongitude(Double.valueOf(location[1]));
				contentItem.setCity(location[2]);
				if (location.length > 3)
					contentItem.setProvince(location[3]);
			} else if ("0107".equals(msgType)) {
				contentItem.setDescription(text);
				contentItem.setState(8);
				contentItem.setLocation(length);
			} else if (msgType.equals("0150")) {
				contentItem.setState(12);
				contentItem.setDescription(text);
				contentItem.setExtra(length);
			} else {
				return "";
			}
			contentItem.setInviteCode(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.format(new Date()));
			contentItem.setTimestamp(System.currentTimeMillis());
			contentItem.setCategory(fromId);

			ItemList list = new ItemList(isGroup);
			list.setTotal(Integer.valueOf(toId));
			list.getItems().add(contentItem);
			list.setSelectedItem(contentItem);

			new MessageDatabase(appContext).saveMessage(list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return token;
	}

	/**
	 * Rewrites the local record named by the result's local token with the server token, server
	 * date, timestamp and file content. Nothing changes on an unsuccessful result or when the
	 * server token is "DELETE". The listed types carry no file and store empty content; 0103 joins
	 * both URLs, e.g. "u1,u2"; every other type stores the first file URL alone.
	 */
	public static void handleReceived(String msgType, PushResult result) {
		try {
			if (!result.isSuccess())
				return;

			String localToken = result.getLocalToken();
			String serverToken = result.getToken();
			String serverDate = result.getServerDate();
			long timestamp = result.getTimestamp();
			String fileUrl = result.getFileUrl();
			String secondFileUrl = result.getSecondFileUrl();
			if ("DELETE".equals(serverToken))
				return;

			String content;
			if ("0100".equals(msgType)
					|| "0105".equals(msgType)
					|| "0107".equals(msgType)
					|| "5000".equals(msgType)
					|| "5001".equals(msgType)
					|| "5002".equals(msgType)
					|| "0150".equals(msgType)
					|| "0356".equals(msgType)
					|| "0355".equals(msgType)
					|| "0316".equals(msgType)
					|| "0315".equals(msgType)) {
				content = "";
			} else if ("0103".equals(msgType)) {
				content = fileUrl + "," + secondFileUrl;
			} else {
				content = fileUrl;
			}
			// A new MessageDatabase on appContext is opened for each update rather than the shared
			// messageStore.
			new MessageDatabase(appContext).updateMessageContent(localToken, serverToken, content, serverDate, timestamp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Group send without a local path: the PushFacade result comes first, then the message is
	 * saved with isGroup true and send mode 0.
	 */
	public static PushResult sendMessage(String msgType, String fromId,
										 String toId, String text, String length, String memberIds) {
		PushResult result = PushFacade.createPushTaskWithExtras(msgType, fromId, toId, text,
				length, memberIds, "");
		String msgId = saveMessage(msgType, fromId, toId, text, length, true, 0);
		// The local token has to be in the result before handleReceived runs, since that method
		// uses it to find the record just saved.
		result.setLocalToken(msgId);
		handleReceived(msgType, result);
		return result;
	}

	/**
	 * Group send that carries at-user ids. The parameter atUserStore shadows the static field of
	 * the same name, and sendTextMessage passes the field. The ids are stored under the new local
	 * token only when non-empty, which lets resendMessage send the same mentions again.
	 */
	public static PushResult sendMessage(PrefsStore atUserStore, String msgType, String fromId,
										 String toId, String text, String length, String memberIds, String atUserIds) {
		PushResult result = PushFacade.createPushTaskWithExtras(msgType, fromId, toId, text,
				length, memberIds, atUserIds);
		String localId = saveMessage(msgType, fromId, toId, text, length, true, 0);
		result.setLocalToken(localId);
		handleReceived(msgType, result);
		if (!TextUtils.isEmpty(atUserIds))
			atUserStore.putString(localId, atUserIds);
		return result;
	}

	/**
	 * An empty localPath falls back to the group overload without a path, so the private
	 * saveMessage runs only when a path is given.
	 */
	public static PushResult sendMessage(String msgType, String fromId,
										 String toId, String text, String localPath, String length,
										 String memberIds) {
		if (TextUtils.isEmpty(localPath))
			return sendMessage(msgType, fromId, toId, text, length, memberIds);

		PushResult result = PushFacade.createPushTaskWithDetails(msgType, fromId, toId, text,
				localPath, length, memberIds, "");
		String msgId = saveMessage(msgType, fromId, toId, text, localPath,
				length, true);
		result.setLocalToken(msgId);
		handleReceived(msgType, result);
		return result;
	}

	/**
	 * Instance overload used by resendMessage for group messages. A non-empty msgId names an
	 * existing local record, which is reused instead of saving a copy, so handleReceived updates
	 * the original row.
	 */
	public PushResult sendMessage(String msgType, String fromId,
								  String toId, String text, String length, String memberIds,
								  String msgId, String atUserIds) {
		PushResult result = PushFacade.createAlarmTaskWithDetails(msgType, fromId, toId, text,
				length, memberIds, msgId, atUserIds);
		if (TextUtils.isEmpty(msgId))
			msgId = saveMessage(msgType, fromId, toId, text, length, true, 0);
		result.setLocalToken(msgId);
		handleReceived(msgType, result);
		return result;
	}

	/**
	 * One-to-one send: saves with isGroup false and keeps sendMode as position for the types that
	 * store one.
	 */
	public static PushResult sendMessage(String msgType, String fromId,
										 String toId, String text, String length, int sendMode) {
		PushResult result = PushFacade.createPushTaskWithFlag(msgType, fromId, toId, text,
				length, sendMode);
		String msgId = saveMessage(msgType, fromId, toId, text, length, false,
				sendMode);
		result.setLocalToken(msgId);
		handleReceived(msgType, result);
		return result;
	}

	/**
	 * One-to-one send with a local path, stored through the private saveMessage overload.
	 */
	public static PushResult sendMessage2(String msgType, String fromId,
										  String toId, String text, String localPath, String length) {
		PushResult result = PushFacade.createPushTaskWithChannel(msgType, fromId, toId, text,
				localPath, length);
		String msgId = saveMessage(msgType, fromId, toId, text, localPath, length,
				false);
		result.setLocalToken(msgId);
		handleReceived(msgType, result);
		return result;
	}

	/**
	 * Hands everything to PushFacade.startPushIfEnabled; nothing is saved locally and no result is
	 * returned.
	 */
	public static void sendMessage(String msgType, String fromId, String toId,
								   String text, String length, String audioPath, String device,
								   boolean isGroup) {
		PushFacade.startPushIfEnabled(msgType, fromId, toId, text, length,
				audioPath, device, isGroup);
	}

	/**
	 * Returns the PushFacade result without saving or updating any local record.
	 */
	public static PushResult sendMessage(String msgType, String fromId,
										 String toId, String text, String length) {
		return PushFacade.createAlarmTask(msgType, fromId, toId, text,
				length);
	}

	/**
	 * One-to-one overload used by resendMessage: a non-empty localToken reuses that record, and
	 * only an empty one causes a fresh save.
	 */
	public static PushResult sendMessage(String msgType, String fromId,
										 String toId, String text, String length, String localToken,
										 int sendMode) {
		PushResult result = PushFacade.createPushTaskWithChannelFlag(msgType, fromId, toId, text,
				length, localToken, sendMode);
		String msgId = localToken;
		if (TextUtils.isEmpty(msgId))
			msgId = saveMessage(msgType, fromId, toId, text, length, false,
					sendMode);
		result.setLocalToken(msgId);
		handleReceived(msgType, result);
		return result;
	}

	/**
	 * Like the five-argument sendMessage, this only returns the PushFacade result and touches no
	 * local record.
	 */
	public static PushResult sendMessage2(String msgType, String fromId,
										  String toId, String text, String length) {
		return PushFacade.createPushTask(msgType, fromId, toId, text,
				length);
	}

	/**
	 * Handles a raw push string of the form "message$$$proof". It is dropped while running is
	 * true, while NotificationHelper reports the chat activity open, when the input is empty or
	 * equals "1777", or when the part after "$$$" is absent or fails MessageVerifier. For example
	 * "0315,a,b$$$x" starts a video call with "a" and "b" once x verifies. After dispatching, it
	 * asks ChatUtil and GroupUtil to load messages and stores each returned object through
	 * parseJsonMessage.
	 */
	public void onPushMessage(String input) {
		try {
			if (running)
				return;
			if (NotificationHelper.isChatActivityOpen())
				return;
			if (TextUtils.isEmpty(input))
				return;
			if ("1777".equals(input))
				return;

			// The separator is a regex, so each dollar sign is escaped; splitting "a$$$b" gives
			// "a" and "b".
			String[] items = input.split("\\$\\$\\$");
			String message = items[0];
			if (items.length < 2 || !MessageVerifier.verify(items[1]))
				return;
			// Call pushes need at least three comma-separated fields; fewer throws, the error is
			// printed and the message loads below are skipped as well.
			if (message.startsWith("0315")) {
				String[] args = message.split(",");
				NotificationHelper.startSingleVideoCall(args[1], args[2]);
			} else if (message.startsWith("0355")) {
				String[] args = message.split(",");
				NotificationHelper.startSingleAudioCall(args[1], args[2]);
			} else {
				NotificationHelper.handlePushMessage(message);
			}
			// Both loads pass empty result callbacks, so success and failure are ignored and only
			// each delivered JSON object is acted on.
			ChatUtil.getInstance(appContext).loadMessages(new ChatUtil.MessageCallback() {
						@Override
						public void onMessage(JSONObject result) {
							parseJsonMessage(result, false);
						}
					},
					new ChatUtil.ResultCallback() {
						@Override
						public void onSuccess() {
						}

						@Override
						public void onFailure() {
						}
					});
			GroupUtil.getInstance(appContext).loadMessages(new GroupUtil.MessageCallback() {
						@Override
						public void onMessage(JSONObject result) {
							parseJsonMessage(result, true);
						}
					},
					new GroupUtil.ResultCallback() {
						@Override
						public void onSuccess() {
						}

						@Override
						public void onFailure() {
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns one loaded JSON message into a ContentItem and saves it through the shared
	 * messageStore, so getInstance must have run first. UserID, Type, StrText, Length, ServerDate,
	 * FriendID, TimeStmp and Token are required: if any is absent, getString or getLong throws and
	 * the message is skipped. yuantu and Remark are optional.
	 */
	private void parseJsonMessage(JSONObject obj, boolean isGroup) {
		try {
			String userId = obj.getString("UserID");
			String msgType = obj.getString("Type");
			String text = obj.getString("StrText");
			String length = obj.getString("Length");
			String createDate = obj.getString("ServerDate");
			String friendId = obj.getString("FriendID");
			String localPath = "";
			if (obj.has("yuantu"))
				localPath = obj.getString("yuantu");
			long timestamp = obj.getLong("TimeStmp");
			String remark = obj.optString("Remark");
			// 判断 conversation 和 聊天对象id
			boolean fromMyself = false;
			// In a group the sender is UserID. In a one-to-one chat a FriendID equal to the
			// current user id marks fromMyself and switches the conversation id to UserID, so
			// messages in both directions land under the other party's id.
			if (isGroup) {
				if (userId.equals(AccountManager.getInstance().getUserId())) {
					fromMyself = true;
				}
			} else {
				if (friendId.equals(AccountManager.getInstance().getUserId())) {
					fromMyself = true;
					friendId = userId;
				}
			}
			ItemList list = new ItemList(isGroup);
			// The conversation id must be numeric; a non-numeric value throws and nothing is
			// stored.
			list.setTotal(Integer.valueOf(friendId));
			ContentItem contentItem = new ContentItem();
			// Received messages put server values in the fields that handleReceived and the send
			// callbacks fill for sent ones, such as coverUrl and tag for images and link for
			// voice; a type not listed leaves the item with no state, but it is still saved.
			if (msgType.equals("5000")) {
				contentItem.setState(9);
				contentItem.setDescription(text);
			} else if (msgType.equals("5001")) {
				contentItem.setState(10);
				contentItem.setDescription(text);
			} else if (msgType.equals("5002")) {
				contentItem.setState(11);
				contentItem.setDescription(text);
			} else if (msgType.equals("0105")) {
				contentItem.setState(6);
				contentItem.setDescription(text);
			} else if (msgType.equals("0100")) {
				contentItem.setState(1);
				contentItem.setDescription(text);
			} else if (msgType.equals("0315")) {
				contentItem.setState(100);
				contentItem.setDescription(text);
				contentItem.setEmail(length);
			} else if (msgType.equals("0316")) {
				contentItem.setState(101);
				contentItem.setDescription(text);
				contentItem.setEmail(length);
			} else if (msgType.equals("0355")) {
				contentItem.setState(102);
				contentItem.setDescription(text);
				contentItem.setEmail(length);
			} else if (msgType.equals("0356")) {
				contentItem.setState(103);
				contentItem.setDescription(text);
				contentItem.setEmail(length);
			} else if (msgType.equals("0103")) {
				contentItem.setState(2);
				contentItem.setCoverUrl(text);
				contentItem.setTag(localPath);
			} else if (msgType.equals("0101")) {
				contentItem.setState(3);
				contentItem.setLink(text);
				contentItem.setGender(Integer.valueOf(length));
			} else if (msgType.equals("0108")) {
				contentItem.setState(31);
				contentItem.setLink(text);
				contentItem.setGender(Integer.valueOf(length));
			} else if (msgType.equals("0104")) {
				if (text.contains("jpg") || text.contains("png") || text.contains("jpeg")
					|| text.contains("gif")) {
					contentItem.setState(2);
					contentItem.setCoverUrl(text);
					contentItem.setTag(localPath);
				} else {
					contentItem.setState(4);
					contentItem.setPhone(text);
					contentItem.setFilePath(text);
					contentItem.setEmail(length);
				}
			} else if (msgType.equals("0102")) {
				contentItem.setState(5);
				contentItem.setStatusText(text);
			} else if (msgType.equals("0106")) {
				contentItem.setState(7);
				contentItem.setShareUrl(text);
				String[] items = length.split(",");
				contentItem.setLatitude(Double.valueOf(items[0]));
				contentItem.setLongitude(Double.valueOf(items[1]));
				contentItem.setCity(items[2]);
				if (items.length > 3)
					contentItem.setProvince(items[3]);
			} else if (msgType.equals("0107")) {
				contentItem.setState(8);
				contentItem.setDescription(text);
				contentItem.setLocation(length);
			} else if (msgType.equals("0150")) {
				contentItem.setState(12);
				contentItem.setDescription(text);
				contentItem.setExtra(length);
			}

			// Group items record the sender, one-to-one items record the conversation id.
			if (isGroup) {
				contentItem.setCategory(userId);
			} else {
				contentItem.setCategory(friendId);
			}
			contentItem.setInviteCode(createDate);
			contentItem.setTimestamp(timestamp);
			// enabled mirrors fromMyself, and resendMessage only retries enabled items; own
			// messages get level 3 and are visible, while others call list.onAttach and stay not
			// visible.
			contentItem.setEnabled(fromMyself);
			if (fromMyself) {
				contentItem.setLevel(3);
				contentItem.setVisible(true);
			} else {
				list.onAttach(appContext);
				contentItem.setVisible(false);
			}
			// The server Token becomes the remark, the same key handleReceived gives sent
			// messages, and Remark is kept as lastMessage.
			contentItem.setRemark(obj.getString("Token"));
			contentItem.setLastMessage(remark);
			list.getItems().add(contentItem);
			list.setSelectedItem(contentItem);

			messageStore.saveMessage(list);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends an image on a new thread as type 0103 with text "thumb,image", so the thumbnail path
	 * comes first, as saveMessage expects when it splits. Unlike the other send methods, onSent
	 * fires only after the send returns, inside the same UI runnable as onDelivered or onFailed.
	 * Group sends need groupInfo for its member ids; one-to-one sends carry sendMode.
	 */
	public void sendThumbnailMessage(final boolean isGroup, final String imagePath,
									 final GroupChatInfo groupInfo, final String fromId, final String toId,
									 final String thumbImagePath, final int sendMode, final Callback2 callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final PushResult sent;
				try {
					if (isGroup)
						sent = PushUtil.sendMessage("0103",
								fromId, toId, thumbImagePath + "," + imagePath, "",
								groupInfo.getMemberIds());
					else
						sent = PushUtil.sendMessage("0103",
								fromId, toId, thumbImagePath + "," + imagePath, "",
								sendMode);

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// The item is built on the UI thread from RecentRecordRepository and
							// given the local paths before any callback sees it.
							final ContentItem item = RecentRecordRepository.createItem(
									isGroup, groupInfo);
							item.setState(2);
							item.setThumbnail(thumbImagePath);
							item.setAuthor(imagePath);
							item.setPosition(sendMode);
							callback.onSent(item);

							// On success the item gets level 3 and the server token, date,
							// timestamp and both file URLs.
							if (sent.isSuccess()) {
								item.setLevel(3);
								item.setRemark(sent.getToken());
								item.setInviteCode(sent.getServerDate());
								item.setTimestamp(sent.getTimestamp());
								item.setCoverUrl(sent.getFileUrl());
								item.setTag(sent.getSecondFileUrl());
								callback.onDelivered(item);
							} else {
								// On failure level 2 is the value resendMessage requires, and the
								// local token stays as remark so a retry reuses the saved record.
								// When the result's deleted token is "DELETE", the item is marked
								// offline and its local record removed.
								item.setLevel(2);
								item.setRemark(sent.getLocalToken());
								if ("DELETE".equals(sent.getDeletedToken())) {
									item.setOnline(false);
									messageStore.deleteByToken(sent.getLocalToken());
								}
								callback.onFailed(item);
							}
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * onSent runs on the caller's thread before the send starts; the send and the result handling
	 * follow on a new thread and then the UI thread. Group sends go through the at-user overload
	 * with toIdList joined by HashUtil, so the mentions are stored under the local token for
	 * resendMessage.
	 */
	public void sendTextMessage(final boolean isGroup, final GroupChatInfo groupInfo,
								final String textMessage, final String fromId, final String toId,
								final List<String> toIdList, final int sendMode, final Callback2 callback) {
		final ContentItem item = RecentRecordRepository
				.createItem(isGroup, groupInfo);
		item.setDescription(textMessage);
		item.setState(1);
		item.setPosition(sendMode);
		callback.onSent(item);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final PushResult sent;
				try {
					if (isGroup)
						sent = PushUtil.sendMessage(atUserStore, "0100",
								fromId, toId, textMessage, "", groupInfo.getMemberIds(), HashUtil.joinIds(toIdList));
					else
						sent = PushUtil.sendMessage("0100",
								fromId, toId, textMessage, "", sendMode);

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// Same success and failure handling as sendThumbnailMessage, without
							// file URLs.
							if (sent.isSuccess()) {
								item.setLevel(3);
								item.setRemark(sent.getToken());
								item.setInviteCode(sent.getServerDate());
								item.setTimestamp(sent.getTimestamp());
								callback.onDelivered(item);
							} else {
								item.setLevel(2);
								item.setRemark(sent.getLocalToken());
								if ("DELETE".equals(sent.getDeletedToken())) {
									item.setOnline(false);
									messageStore.deleteByToken(sent.getLocalToken());
								}
								callback.onFailed(item);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Returns quietly, before onSent, when the file size is zero or less. The duration travels as
	 * the length string, so 7 seconds becomes "7", which saveMessage parses back into gender.
	 */
	public void sendVoiceMessage(final boolean isGroup, final GroupChatInfo groupInfo,
								final String filePath, final int seconds, final String fromId,
								final String toId, final int sendMode, final Callback2 callback) {
		try {
			File file = new File(filePath);
			long len = FileUtil.getFileSize(file);
			if (len <= 0)
				return;
			final ContentItem item = RecentRecordRepository
					.createItem(isGroup, groupInfo);
			item.setState(3);
			item.setAlias(filePath);
			item.setGender(seconds);
			item.setPosition(sendMode);
			callback.onSent(item);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// The half-second wait delays only the worker thread; the item has already
						// been handed to onSent.
						Thread.sleep(500);
						final PushResult sent;
						if (isGroup)
							sent = PushUtil.sendMessage(
									"0101", fromId, toId,
									filePath, seconds + "", groupInfo.getMemberIds());
						else
							sent = PushUtil.sendMessage(
									"0101", fromId, toId,
									filePath, seconds + "", sendMode);

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (sent.isSuccess()) {
									item.setLevel(3);
									item.setRemark(sent.getToken());
									item.setInviteCode(sent.getServerDate());
									item.setTimestamp(sent.getTimestamp());
									// On success the server file URL goes into link.
									item.setLink(sent.getFileUrl());
									callback.onDelivered(item);
								} else {
									item.setLevel(2);
									item.setRemark(sent.getLocalToken());
									if ("DELETE"
											.equals(sent.getDeletedToken())) {
										item.setOnline(false);
										messageStore.deleteByToken(sent.getLocalToken());
									}
									callback.onFailed(item);
								}
							}
						});

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Retries only a failed own message: the level must be 2 and the item enabled, and states 6,
	 * 9, 10 and 11 are never resent. Level 1 is set on the calling thread before the worker
	 * starts, and any Throwable from this setup is printed.
	 */
	public void resendMessage(final boolean isGroup, final String fromId,
							  final String toId, final GroupChatInfo groupInfo,
							  final ContentItem item, final int sendMode, final Callback2 callback) {
		try {
			if (item.getLevel() != 2 || !item.isEnabled()
					|| item.getState() == 6
					|| item.getState() == 9
					|| item.getState() == 10
					|| item.getState() == 11)
				return;
			item.setLevel(1);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String type = "";
						String text = "";
						String length = "";
						int mode = 0;
						// Maps the stored state back to its message type and fields, reversing
						// saveMessage; state 7 rebuilds "lat,lon,city,province" from the item.
						// Only states 1, 2, 3 and 5 carry sendMode, the rest send with mode 0, and
						// an unmatched state leaves type empty.
						switch (item.getState()) {
							case 1:
								type = "0100";
								text = item.getDescription();
								mode = sendMode;
								break;
							case 2:
								type = "0103";
								text = item.getThumbnail() + "," + item.getAuthor();
								mode = sendMode;
								break;
							case 3:
								type = "0101";
								text = item.getAlias();
								length = item.getGender() + "";
								mode = sendMode;
								break;
							case 4:
								type = "0104";
								text = item.getDistrict();
								length = item.getEmail();
								break;
							case 5:
								type = "0102";
								text = item.getIntroduction();
								mode = sendMode;
								break;
							case 7:
								type = "0106";
								text = item.getSourceUrl();
								length = item.getLatitude() + ","
										+ item.getLongitude() + ","
										+ item.getCity() + ","
										+ item.getProvince();
								break;
							case 8:
								type = "0107";
								text = item.getDescription();
								length = item.getLocation();
								break;
							case 100:
							case 101:
							case 102:
							case 103:
								// States 100 to 103 index the array: state 102 gives index 2 and
								// type 0355.
								type = new String[]{"0315", "0316", "0355", "0356"}[item.getState() - 100];
								text = item.getDescription();
								break;
							case 31:
								type = "0108";
								text = item.getAlias();
								length = item.getGender() + "";
								break;
							case 12:
								type = "0150";
								text = item.getDescription();
								length = item.getExtra();
								break;
							default:
								break;
						}

						final PushResult sent;
						if (isGroup) {
							// After a failure the remark still holds the local token, the key the
							// at-user overload stored mentions under; passing it as msgId makes
							// both overloads reuse the existing record.
							String atUserIds = atUserStore.getString(item.getRemark());
							sent = PushUtil.this.sendMessage(type,
									fromId, toId, text, length, groupInfo.getMemberIds(), item.getRemark(), atUserIds);
						} else {
							sent = PushUtil.sendMessage(
									type, fromId, toId, text, length, item.getRemark(), mode);
						}

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (sent.isSuccess()) {
									item.setLevel(3);
									item.setRemark(sent.getToken());
									item.setInviteCode(sent.getServerDate());
									item.setTimestamp(sent.getTimestamp());
									callback.onDelivered(item);
								} else {
									item.setLevel(2);
									item.setRemark(sent.getLocalToken());
									if ("DELETE"
											.equals(sent.getDeletedToken())) {
										item.setOnline(false);
										messageStore.deleteByToken(sent.getLocalToken());
									}
									callback.onFailed(item);
								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads localUrl, lat, lon, name and address from the Intent on a new thread; absent
	 * coordinates default to 0 and an absent address becomes empty. The item stores name as city
	 * and address as province, the order saveMessage reads from the location string.
	 */
	public void sendLocationMessage(final Intent data,
									final boolean isGroup, final GroupChatInfo groupInfo, final String fromId,
									final String toId, final Callback2 callback) {
		try {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						final String localUrl = data
								.getStringExtra("localUrl");
						final double lat = data.getDoubleExtra("lat", 0);
						final double lon = data.getDoubleExtra("lon", 0);
						final String name = data.getStringExtra("name");
						String ad = data.getStringExtra("address");
						final String address = TextUtils.isEmpty(ad) ? "" : ad;

						final ContentItem item = RecentRecordRepository
								.createItem(isGroup, groupInfo);
						item.setState(7);
						item.setSourceUrl(localUrl);
						item.setLatitude(lat);
						item.setLongitude(lon);
						item.setProvince(address);
						item.setCity(name);

						PushUtil.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								callback.onSent(item);
							}
						});

						// 发送坐标值
						String locationText = lat + "," + lon + "," + name + ","
								+ item.getProvince();
						// The location string is "lat,lon,name,address", e.g.
						// "31.2,121.4,Park,Road 1"; a comma inside name or address shifts the
						// fields saveMessage reads back.
						final PushResult sent;
						// One-to-one location messages always send with mode 0.
						if (isGroup)
							sent = PushUtil.sendMessage(
									"0106", fromId, toId,
									localUrl, locationText, groupInfo.getMemberIds());
						else
							sent = PushUtil.sendMessage(
									"0106", fromId, toId,
									localUrl, locationText, 0);

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (sent.isSuccess()) {
									item.setLevel(3);
									item.setRemark(sent.getToken());
									item.setInviteCode(sent.getServerDate());
									item.setTimestamp(sent.getTimestamp());
									item.setShareUrl(sent.getFileUrl());
									callback.onDelivered(item);
								} else {
									item.setLevel(2);
									item.setRemark(sent.getLocalToken());
									if ("DELETE"
											.equals(sent.getDeletedToken())) {
										item.setOnline(false);
										messageStore.deleteByToken(sent.getLocalToken());
									}
									callback.onFailed(item);
								}
							}
						});

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resolves a file path from the Intent's URI on a new thread: a URI with an authority is
	 * queried for the MediaStore DATA column, otherwise its path is used, and UriUtil.getPath is
	 * tried when both give nothing. A null cursor ends the method silently, while an empty path
	 * shows a toast. A file of size zero or less stops silently; one over FileUtil's limit shows a
	 * toast.
	 */
	public void sendAttachmentMessage(final Intent data,
									  final boolean isGroup, final GroupChatInfo groupInfo, final String fromId,
									  final String toId, final Callback2 callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String filePath = "";
					if (data != null) {
						Uri uri = data.getData();
						if (!TextUtils.isEmpty(uri.getAuthority())) {
							Cursor cursor = appContext.getContentResolver()
									.query(uri, new String[]{MediaStore.Images.Media.DATA}, null,
											null, null);
							if (null == cursor) {
								return;
							}
							try {
								// Only the first row is read, and the cursor is closed in finally
								// even if the column lookup throws.
								cursor.moveToFirst();
								filePath = cursor.getString(cursor
										.getColumnIndex(MediaStore.Images.Media.DATA));
							} finally {
								cursor.close();
							}
						} else {
							filePath = uri.getPath();
						}
						if (TextUtils.isEmpty(filePath)) {
							filePath = UriUtil.getPath(appContext, uri);
						}
					}
					if (TextUtils.isEmpty(filePath)) {
						showToastOnActivity(appContext, "获取文件失败");
						return;
					}
					File file = new File(filePath);
					long len = FileUtil.getFileSize(file);
					if (len <= 0)
						return;
					if (FileUtil.isOverLimit(len)) {
						showToastOnActivity(appContext, "文件超过大小限制");
						return;
					}
					// The formatted size is shown through email and sent as the length, so
					// saveMessage stores the same text.
					String size = FileUtils.formatSize(len);
					final ContentItem item = RecentRecordRepository
							.createItem(isGroup, groupInfo);
					item.setState(4);
					item.setDistrict(filePath);
					item.setFilePath(filePath);
					item.setEmail(size);

					PushUtil.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							callback.onSent(item);
						}
					});
					final PushResult sent;
					if (isGroup)
						sent = PushUtil.sendMessage(
								"0104",
								fromId, toId, filePath, size, groupInfo.getMemberIds());
					else
						sent = PushUtil.sendMessage(
								"0104",
								fromId, toId, filePath, size, 0);

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (sent.isSuccess()) {
								item.setLevel(3);
								item.setRemark(sent.getToken());
								item.setInviteCode(sent.getServerDate());
								item.setTimestamp(sent.getTimestamp());
								// On success the server file URL goes into phone.
								item.setPhone(sent.getFileUrl());
								callback.onDelivered(item);
							} else {
								item.setLevel(2);
								item.setRemark(sent.getLocalToken());
								if ("DELETE".equals(sent.getDeletedToken())) {
									item.setOnline(false);
									messageStore.deleteByToken(sent.getLocalToken());
								}
								callback.onFailed(item);
							}
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Checks the file size on a new thread and stops silently, before onSent, when it is zero or
	 * less. Sends as type 0102 with the path as text; on success the server file URL goes into
	 * statusText.
	 */
	public void sendVideoMessage(final String path, final boolean isGroup,
								 final GroupChatInfo groupInfo, final String fromId, final String toId,
								 final int sendMode, final Callback2 callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					File file = new File(path);
					long len = FileUtil.getFileSize(file);
					if (len <= 0)
						return;
					final ContentItem item = RecentRecordRepository
							.createItem(isGroup, groupInfo);
					item.setState(5);
					item.setIntroduction(path);
					item.setPosition(sendMode);
					PushUtil.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							callback.onSent(item);
						}
					});
					final PushResult sent;
					if (isGroup)
						sent = PushUtil.sendMessage(
								"0102", fromId, toId,
								path, "", groupInfo.getMemberIds());
					else
						sent = PushUtil.sendMessage(
								"0102", fromId, toId,
								path, "", sendMode);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (sent.isSuccess()) {
								item.setLevel(3);
								item.setRemark(sent.getToken());
								item.setInviteCode(sent.getServerDate());
								item.setTimestamp(sent.getTimestamp());
								item.setStatusText(sent.getFileUrl());
								callback.onDelivered(item);
							} else {
								item.setLevel(2);
								item.setRemark(sent.getLocalToken());
								if ("DELETE".equals(sent.getDeletedToken())) {
									item.setOnline(false);
									messageStore.deleteByToken(sent.getLocalToken());
								}
								callback.onFailed(item);
							}
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Sends type 0120 with text "0002" from the current user on a new thread; saveMessage has no
	 * branch for 0120, so it returns an empty token, no local record is written and the result is
	 * discarded.
	 */
	public void sendUserLeave(final String toId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				PushUtil.sendMessage("0120",
						AccountManager.getInstance().getUserId(), toId,
						"0002", "", 0);
			}
		}).start();
	}

	/**
	 * Same as sendUserLeave but with text "0001".
	 */
	public void sendUserJoin(final String toId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				PushUtil.sendMessage("0120",
						AccountManager.getInstance().getUserId(), toId,
						"0001", "", 0);
			}
		}).start();
	}

	public static void addPushListener(PushListener l) {
		PushFacade.addListener(l);
	}

	public static void removePushListener(PushListener l) {
		PushFacade.removeListener(l);
	}

	/**
	 * onSent fires when the item is first available, then onDelivered or onFailed follows on the
	 * UI thread; onSent runs on the caller's thread in sendTextMessage and sendVoiceMessage and on
	 * the UI thread elsewhere.
	 */
	public interface Callback2 {
		void onSent(ContentItem item);

		void onDelivered(ContentItem item);

		void onFailed(ContentItem item);
	}
}
