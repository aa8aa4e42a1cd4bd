package com.ralnozo.sdk.utils;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.ralnozo.sdk.AccountManager;
import com.ralnozo.sdk.model.GroupChatInfo;
import com.ralnozo.sdk.repository.RecentRecordRepository;
import com.ralnozo.sdk.view.BaseActivity;
import com.ralnozo.sdkjar.PushFacade;
import com.ralnozo.sdkjar.chat.HashUtil;
import com.ralnozo.sdkjar.chat.MessageVerifier;
import com.ralnozo.sdkjar.chat.PrefsStore;
import com.ralnozo.sdkjar.database.ChatStore;
import com.ralnozo.sdkjar.model.ContentItem;
import com.ralnozo.sdkjar.model.ItemList;
import com.ralnozo.sdkjar.push.PushListener;
import com.ralnozo.sdkjar.push.PushService;
import com.ralnozo.sdkjar.push.model.PushResult;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class PushUtil extends BaseActivity {
	public static String tag = "";
	private static Context appContext;
	public static boolean paused;
	private static PushUtil instance;
	private static ChatStore messageStore;
	private static PrefsStore sender;

	public static final PushUtil getInstance(Context mContext) {
		appContext = mContext;
		messageStore = new ChatStore(mContext);
		sender = new PrefsStore(mContext, "");
		if (instance == null)
			instance = new PushUtil();
		return instance;
	}

	public static void startPushService(Context context) {
		PushService.stop(context);
	}

	public static void showNotification(Context context, int id, Notification n) {
		try {
			ActivityNavigator.showNotification(context, id, n);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static String saveMessage(String msgType, String fromId, String toId, String text,
									 String length, boolean isGroup, int groupSize) {
		String token = "";
		try {
			token = UUID.randomUUID().toString().replaceAll("-", "");
			ContentItem contentItem = new ContentItem();
			contentItem.setToken(token);
			contentItem.setFromMyself(true);
			if (msgType.equals("5000")) {
				contentItem.setType(9);
				contentItem.setText(text);
			} else if (msgType.equals("5001")) {
				contentItem.setType(10);
				contentItem.setText(text);
			} else if (msgType.equals("5002")) {
				contentItem.setType(11);
				contentItem.setText(text);
			} else if ("0105".equals(msgType)) {
				contentItem.setText(text);
				contentItem.setType(6);
			} else if ("0100".equals(msgType)) {
				contentItem.setText(text);
				contentItem.setType(1);
				contentItem.setContactId(groupSize);
			} else if (msgType.equals("0315")) {
				contentItem.setType(100);
				contentItem.setText(text);
			} else if (msgType.equals("0316")) {
				contentItem.setType(101);
				contentItem.setText(text);
			} else if (msgType.equals("0355")) {
				contentItem.setType(102);
				contentItem.setText(text);
			} else if (msgType.equals("0356")) {
				contentItem.setType(103);
				contentItem.setText(text);
			} else if ("0103".equals(msgType)) {
				String[] imagePath = text.split(",");
				contentItem.setLocalImage(imagePath[0]);
				if (imagePath.length > 1)
					contentItem.setLocalOriginalImage(imagePath[1]);
				contentItem.setType(2);
				contentItem.setContactId(groupSize);
			} else if ("0101".equals(msgType)) {
				contentItem.setLocalFilePath(text);
				contentItem.setType(3);
				contentItem.setFileLength(Integer.valueOf(length));
				contentItem.setContactId(groupSize);
			} else if ("0108".equals(msgType)) {
				contentItem.setType(31);
				contentItem.setFileUrl(text);
				contentItem.setFileLength(Integer.valueOf(length));
			} else if ("0102".equals(msgType)) {
				contentItem.setLocalAudioPath(text);
				contentItem.setType(5);
				contentItem.setContactId(groupSize);
			} else if ("0104".equals(msgType)) {
				if (text.contains("jpg") || text.contains("png")
						|| text.contains("jpeg") || text.contains("gif")) {
					String[] imagePath = text.split(",");
					contentItem.setLocalImage(imagePath[0]);
					if (imagePath.length > 1)
						contentItem.setLocalOriginalImage(imagePath[1]);
					contentItem.setType(2);
				} else {
					contentItem.setLocalAttachmentPath(text);
					contentItem.setType(4);
					contentItem.setLengthText(length);
				}
			} else if ("0106".equals(msgType)) {
				contentItem.setLocalLocationImage(text);
				contentItem.setType(7);
				String[] location = length.split(",");
				contentItem.setLatitude(Double.valueOf(location[0]));
				contentItem.setLongitude(Double.valueOf(location[1]));
				contentItem.setLocationName(location[2]);
				if (location.length > 3)
					contentItem.setAddress(location[3]);
			} else if ("0107".equals(msgType)) {
				contentItem.setText(text);
				contentItem.setType(8);
				contentItem.setCardInfo(length);
			} else if (msgType.equals("0150")) {
				contentItem.setType(12);
				contentItem.setText(text);
				contentItem.setExtraInfo(length);
			} else {
				return "";
			}
			contentItem.setDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.format(new Date()));
			contentItem.setTimestamp(System.currentTimeMillis());
			contentItem.setSenderId(fromId);

			ItemList list = new ItemList(isGroup);
			list.setChatId(Integer.valueOf(toId));
			list.addItem(contentItem);

			new ChatStore(appContext).save(list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return token;
	}

	private static String saveMessage(String msgType, String fromId, String toId, String text,
									  String localPath, String length, boolean isGroup) {
		String token = "";
		try {
			token = UUID.randomUUID().toString().replaceAll("-", "");
			ContentItem contentItem = new ContentItem();
			contentItem.setToken(token);
			contentItem.setFromMyself(true);
			if (msgType.equals("5000")) {
				contentItem.setType(9);
				contentItem.setText(text);
			} else if (msgType.equals("5001")) {
				contentItem.setType(10);
				contentItem.setText(text);
			} else if (msgType.equals("5002")) {
				contentItem.setType(11);
				contentItem.setText(text);
			} else if ("0105".equals(msgType)) {
				contentItem.setText(text);
				contentItem.setType(6);
			} else if ("0100".equals(msgType)) {
				contentItem.setText(text);
				contentItem.setType(1);
			} else if (msgType.equals("0315")) {
				contentItem.setType(100);
				contentItem.setText(text);
			} else if (msgType.equals("0316")) {
				contentItem.setType(101);
				contentItem.setText(text);
			} else if (msgType.equals("0355")) {
				contentItem.setType(102);
				contentItem.setText(text);
			} else if (msgType.equals("0356")) {
				contentItem.setType(103);
				contentItem.setText(text);
			} else if ("0103".equals(msgType)) {
				String[] files = text.split(",");
				String[] thumbs = localPath.split(",");
				contentItem.setLocalImage(files[0]);
				contentItem.setImageUrl(thumbs[0]);
				if (files.length > 1)
					contentItem.setLocalOriginalImage(files[1]);
				if (thumbs.length > 1)
					contentItem.setOriginalImageUrl(thumbs[1]);
				contentItem.setType(2);
			} else if ("0101".equals(msgType)) {
				contentItem.setLocalFilePath(text);
				contentItem.setFileUrl(localPath);
				contentItem.setType(3);
				contentItem.setFileLength(Integer.valueOf(length));
			} else if ("0108".equals(msgType)) {
				contentItem.setType(31);
				contentItem.setFileUrl(localPath);
				contentItem.setFileLength(Integer.valueOf(length));
			} else if ("0102".equals(msgType)) {
				contentItem.setLocalAudioPath(text);
				contentItem.setAudioUrl(localPath);
				contentItem.setType(5);
			} else if ("0104".equals(msgType)) {
				if (text.contains("jpg") || text.contains("png")
						|| text.contains("jpeg") || text.contains("gif")) {
					String[] urls = text.split(",");
					String[] thumbs = localPath.split(",");
					contentItem.setLocalImage(urls[0]);
					contentItem.setImageUrl(thumbs[0]);
					if (urls.length > 1)
						contentItem.setLocalOriginalImage(urls[1]);
					if (thumbs.length > 1)
						contentItem.setOriginalImageUrl(thumbs[1]);
					contentItem.setType(2);
				} else {
					contentItem.setLocalAttachmentPath(text);
					contentItem.setAttachmentUrl(localPath);
					contentItem.setType(4);
					contentItem.setLengthText(length);
				}
			} else if ("0106".equals(msgType)) {
				contentItem.setLocalLocationImage(text);
				contentItem.setLocationImageUrl(localPath);
				contentItem.setType(7);
				String[] location = length.split(",");
				contentItem.setLatitude(Double.valueOf(location[0]));
				contentItem.setLongitude(Double.valueOf(location[1]));
				contentItem.setLocationName(location[2]);
				if (location.length > 3)
					contentItem.setAddress(location[3]);
			} else if ("0107".equals(msgType)) {
				contentItem.setText(text);
				contentItem.setType(8);
				contentItem.setCardInfo(length);
			} else if (msgType.equals("0150")) {
				contentItem.setType(12);
				contentItem.setText(text);
				contentItem.setExtraInfo(length);
			} else {
				return "";
			}
			contentItem.setDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.format(new Date()));
			contentItem.setTimestamp(System.currentTimeMillis());
			contentItem.setSenderId(fromId);

			ItemList list = new ItemList(isGroup);
			list.setChatId(Integer.valueOf(toId));
			list.addItem(contentItem);

			new ChatStore(appContext).save(list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return token;
	}

	public static void handleReceived(String msgType, PushResult result) {
		try {
			if (!result.isSuccess())
				return;

			String msgId = result.getLocalToken();
			String action = result.getServerToken();
			String time = result.getDate();
			long serialNo = result.getTime();
			String text = result.getUrl();
			String length = result.getOriginalUrl();
			if ("DELETE".equals(action))
				return;

			String task;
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
				task = "";
			} else if ("0103".equals(msgType)) {
				task = text + "," + length;
			} else {
				task = text;
			}
			new ChatStore(appContext).updateMessage(msgId, action, task, time, serialNo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static PushResult sendMessage(String msgType, String fromId,
										 String toId, String text, String length, String groupSize) {
		PushResult result = PushFacade.send(msgType, fromId, toId, text,
				length, groupSize, "");
		String msgId = saveMessage(msgType, fromId, toId, text, length, true, 0);
		result.setLocalToken(msgId);
		handleReceived(msgType, result);
		return result;
	}

	public static PushResult sendMessage(PrefsStore sender, String msgType, String fromId,
										 String toId, String text, String length, String groupSize, String msgId) {
		PushResult result = PushFacade.send(msgType, fromId, toId, text,
				length, groupSize, msgId);
		String localId = saveMessage(msgType, fromId, toId, text, length, true, 0);
		result.setLocalToken(localId);
		handleReceived(msgType, result);
		if (!TextUtils.isEmpty(msgId))
			sender.put(localId, msgId);
		return result;
	}

	public static PushResult sendMessage(String msgType, String fromId,
										 String toId, String text, String localPath, String length,
										 String groupSize) {
		if (TextUtils.isEmpty(localPath))
			return sendMessage(msgType, fromId, toId, text, length, groupSize);

		PushResult result = PushFacade.send(msgType, fromId, toId, text,
				localPath, length, groupSize, "");
		String msgId = saveMessage(msgType, fromId, toId, text, localPath,
				length, true);
		result.setLocalToken(msgId);
		handleReceived(msgType, result);
		return result;
	}

	public PushResult sendMessage(String msgType, String fromId,
								  String toId, String text, String length, String groupSize,
								  String msgId, String pushSign) {
		PushResult result = PushFacade.resend(msgType, fromId, toId, text,
				length, groupSize, msgId, pushSign);
		if (TextUtils.isEmpty(msgId))
			msgId = saveMessage(msgType, fromId, toId, text, length, true, 0);
		result.setLocalToken(msgId);
		handleReceived(msgType, result);
		return result;
	}

	public static PushResult sendMessage(String msgType, String fromId,
										 String toId, String text, String length, int groupSize) {
		PushResult result = PushFacade.send(msgType, fromId, toId, text,
				length, groupSize);
		String msgId = saveMessage(msgType, fromId, toId, text, length, false,
				groupSize);
		result.setLocalToken(msgId);
		handleReceived(msgType, result);
		return result;
	}

	public static PushResult sendMessage2(String msgType, String fromId,
										  String toId, String text, String localPath, String length) {
		PushResult result = PushFacade.send(msgType, fromId, toId, text,
				localPath, length);
		String msgId = "";
		if (TextUtils.isEmpty(msgId))
			msgId = saveMessage(msgType, fromId, toId, text, localPath, length,
					false);
		result.setLocalToken(msgId);
		handleReceived(msgType, result);
		return result;
	}

	public static void sendMessage(String msgType, String fromId, String toId,
								   String text, String length, String audioPath, String device,
								   boolean isGroup) {
		PushFacade.startPushIfEnabled(msgType, fromId, toId, text, length,
				audioPath, device, isGroup);
	}

	public static PushResult sendMessage(String msgType, String fromId,
										 String toId, String text, String length) {
		return PushFacade.sendCommand(msgType, fromId, toId, text,
				length);
	}

	public static PushResult sendMessage(String msgType, String fromId,
										 String toId, String text, String length, String localPath,
										 int groupSize) {
		PushResult result = PushFacade.send(msgType, fromId, toId, text,
				length, localPath, groupSize);
		String msgId = localPath;
		if (TextUtils.isEmpty(msgId))
			msgId = saveMessage(msgType, fromId, toId, text, length, false,
					groupSize);
		result.setLocalToken(msgId);
		handleReceived(msgType, result);
		return result;
	}

	public static PushResult sendMessage2(String msgType, String fromId,
										  String toId, String text, String length) {
		return PushFacade.send(msgType, fromId, toId, text,
				length);
	}

	public void onPushMessage(String input) {
		try {
			if (paused)
				return;
			if (NotificationHelper.isChatActivityOpen())
				return;
			if (TextUtils.isEmpty(input))
				return;
			if ("1777".equals(input))
				return;

			String[] items = input.split("\\$\\$\\$");
			String message = items[0];
			if (items.length < 2 || !MessageVerifier.verify(items[1]))
				return;
			if (message.startsWith("0315")) {
				String[] args = message.split(",");
				NotificationHelper.startSingleVideoCall(args[1], args[2]);
			} else if (message.startsWith("0355")) {
				String[] args = message.split(",");
				NotificationHelper.startSingleAudioCall(args[1], args[2]);
			} else {
				NotificationHelper.handlePushMessage(message);
			}
			ChatUtil.getInstance(this).loadMessages(new ChatUtil.MessageListener() {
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
			GroupUtil.getInstance(this).loadMessages(new GroupUtil.MessageListener() {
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

	private void parseJsonMessage(JSONObject obj, boolean isGroup) {
		try {
			String receiver = obj.getString("UserID");
			String msgType = obj.getString("Type");
			String ptFieldOne = obj.getString("StrText");
			String ptFieldTwo = obj.getString("Length");
			String createDate = obj.getString("ServerDate");
			String creator = obj.getString("FriendID");
			String localPath = "";
			if (obj.has("yuantu"))
				localPath = obj.getString("yuantu");
			long serialNo = obj.getLong("");
			String extData = obj.optString("Remark");
			// 判断 conversation 和 聊天对象id
			boolean fromMyself = false;
			if (isGroup) {
				if (receiver.equals(AccountManager.getInstance().getUserId())) {
					fromMyself = true;
				}
			} else {
				if (creator.equals(AccountManager.getInstance().getUserId())) {
					fromMyself = true;
					creator = receiver;
				}
			}
			ItemList list = new ItemList(isGroup);
			list.setChatId(Integer.valueOf(creator));
			ContentItem contentItem = new ContentItem();
			if (msgType.equals("5000")) {
				contentItem.setType(9);
				contentItem.setText(ptFieldOne);
			} else if (msgType.equals("5001")) {
				contentItem.setType(10);
				contentItem.setText(ptFieldOne);
			} else if (msgType.equals("5002")) {
				contentItem.setType(11);
				contentItem.setText(ptFieldOne);
			} else if (msgType.equals("0105")) {
				contentItem.setType(6);
				contentItem.setText(ptFieldOne);
			} else if (msgType.equals("0100")) {
				contentItem.setType(1);
				contentItem.setText(ptFieldOne);
			} else if (msgType.equals("0315")) {
				contentItem.setType(100);
				contentItem.setText(ptFieldOne);
				contentItem.setLengthText(ptFieldTwo);
			} else if (msgType.equals("0316")) {
				contentItem.setType(101);
				contentItem.setText(ptFieldOne);
				contentItem.setLengthText(ptFieldTwo);
			} else if (msgType.equals("0355")) {
				contentItem.setType(102);
				contentItem.setText(ptFieldOne);
				contentItem.setLengthText(ptFieldTwo);
			} else if (msgType.equals("0356")) {
				contentItem.setType(103);
				contentItem.setText(ptFieldOne);
				contentItem.setLengthText(ptFieldTwo);
			} else if (msgType.equals("0103")) {
				contentItem.setType(2);
				contentItem.setImageUrl(ptFieldOne);
				contentItem.setOriginalImageUrl(localPath);
			} else if (msgType.equals("0101")) {
				contentItem.setType(3);
				contentItem.setFileUrl(ptFieldOne);
				contentItem.setFileLength(Integer.valueOf(ptFieldTwo));
			} else if (msgType.equals("0108")) {
				contentItem.setType(31);
				contentItem.setFileUrl(ptFieldOne);
				contentItem.setFileLength(Integer.valueOf(ptFieldTwo));
			} else if (msgType.equals("0104")) {
				if (ptFieldOne.contains("jpg") || ptFieldOne.contains("png") || ptFieldOne.contains("jpeg")
					|| ptFieldOne.contains("gif")) {
					contentItem.setType(2);
					contentItem.setImageUrl(ptFieldOne);
					contentItem.setOriginalImageUrl(localPath);
				} else {
					contentItem.setType(4);
					contentItem.setAttachmentUrl(ptFieldOne);
					contentItem.setAttachmentPath(ptFieldOne);
					contentItem.setLengthText(ptFieldTwo);
				}
			} else if (msgType.equals("0102")) {
				contentItem.setType(5);
				contentItem.setAudioUrl(ptFieldOne);
			} else if (msgType.equals("0106")) {
				contentItem.setType(7);
				contentItem.setLocationImageUrl(ptFieldOne);
				String[] items = ptFieldTwo.split(",");
				contentItem.setLatitude(Double.valueOf(items[0]));
				contentItem.setLongitude(Double.valueOf(items[1]));
				contentItem.setLocationName(items[2]);
				if (items.length > 3)
					contentItem.setAddress(items[3]);
			} else if (msgType.equals("0107")) {
				contentItem.setType(8);
				contentItem.setText(ptFieldOne);
				contentItem.setCardInfo(ptFieldTwo);
			} else if (msgType.equals("0150")) {
				contentItem.setType(12);
				contentItem.setText(ptFieldOne);
				contentItem.setExtraInfo(ptFieldTwo);
			}

			if (isGroup) {
				contentItem.setSenderId(receiver);
			} else {
				contentItem.setSenderId(creator);
			}
			contentItem.setDate(createDate);
			contentItem.setTimestamp(serialNo);
			contentItem.setFromMyself(fromMyself);
			if (fromMyself) {
				contentItem.setStatus(3);
				contentItem.setRead(true);
			} else {
				list.notifyUnread(appContext);
				contentItem.setRead(false);
			}
			contentItem.setToken(obj.getString("Token"));
			contentItem.setRemark(extData);
			list.addItem(contentItem);

			messageStore.save(list);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void sendThumbnailMessage(final boolean isGroup, final String imagePath,
									 final GroupChatInfo groupInfo, final String fromId, final String toId,
									 final String thumbImagePath, final int contactId, final Callback2 callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				PushResult result;
				try {
					result = new PushResult();
					if (isGroup)
						result = PushUtil.sendMessage("0103",
								fromId, toId, thumbImagePath + "," + imagePath, "",
								groupInfo.getGroupCode());
					else
						result = PushUtil.sendMessage("0103",
								fromId, toId, thumbImagePath + "," + imagePath, "",
								contactId);

					final PushResult _item = result;
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							final ContentItem item = RecentRecordRepository.createItem(
									isGroup, groupInfo);
							item.setType(2);
							item.setLocalImage(thumbImagePath);
							item.setLocalOriginalImage(imagePath);
							item.setContactId(contactId);
							callback.onSent(item);

							if (_item.isSuccess()) {
								item.setStatus(3);
								item.setToken(_item.getServerToken());
								item.setDate(_item.getDate());
								item.setTimestamp(_item.getTime());
								item.setImageUrl(_item.getUrl());
								item.setOriginalImageUrl(_item.getOriginalUrl());
								callback.onDelivered(item);
							} else {
								item.setStatus(2);
								item.setToken(_item.getLocalToken());
								if ("DELETE".equals(_item.getState())) {
									item.setValid(false);
									messageStore.deleteMessage(_item.getLocalToken());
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

	public void sendTextMessage(final boolean isGroup, final GroupChatInfo groupInfo,
								final String textMessage, final String fromId, final String toId,
								final List<String> toIdList, final int contactId, final Callback2 callback) {
		final ContentItem item = RecentRecordRepository
				.createItem(isGroup, groupInfo);
		item.setText(textMessage);
		item.setType(1);
		item.setContactId(contactId);
		callback.onSent(item);
		new Thread(new Runnable() {
			@Override
			public void run() {
				PushResult result;
				try {
					result = new PushResult();
					if (isGroup)
						result = PushUtil.sendMessage(sender, "0100",
								fromId, toId, textMessage, "", groupInfo.getGroupCode(), HashUtil.hash(toIdList));
					else
						result = PushUtil.sendMessage("0100",
								fromId, toId, textMessage, "", contactId);

					final PushResult _item = result;
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (_item.isSuccess()) {
								item.setStatus(3);
								item.setToken(_item.getServerToken());
								item.setDate(_item.getDate());
								item.setTimestamp(_item.getTime());
								callback.onDelivered(item);
							} else {
								item.setStatus(2);
								item.setToken(_item.getLocalToken());
								if ("DELETE".equals(_item.getState())) {
									item.setValid(false);
									messageStore.deleteMessage(_item.getLocalToken());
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

	public void sendFileMessage(final boolean isGroup, final GroupChatInfo groupInfo,
								final String filePath, final int fileSize, final String fromId,
								final String toId, final int contactId, final Callback2 callback) {
		try {
			File file = new File(filePath);
			long len = FileUtil.getFileSize(file);
			if (len <= 0)
				return;
			final ContentItem item = RecentRecordRepository
					.createItem(isGroup, groupInfo);
			item.setType(3);
			item.setLocalFilePath(filePath);
			item.setFileLength(fileSize);
			item.setContactId(contactId);
			callback.onSent(item);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(500);
						PushResult result;
						result = new PushResult();
						if (isGroup)
							result = PushUtil.sendMessage(
									"0101", fromId, toId,
									filePath, fileSize + "", groupInfo.getGroupCode());
						else
							result = PushUtil.sendMessage(
									"0101", fromId, toId,
									filePath, fileSize + "", contactId);

						final PushResult _item = result;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (_item.isSuccess()) {
									item.setStatus(3);
									item.setToken(_item.getServerToken());
									item.setDate(_item.getDate());
									item.setTimestamp(_item.getTime());
									item.setFileUrl(_item.getUrl());
									callback.onDelivered(item);
								} else {
									item.setStatus(2);
									item.setToken(_item.getLocalToken());
									if ("DELETE"
											.equals(_item.getState())) {
										item.setValid(false);
										messageStore.deleteMessage(_item.getLocalToken());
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

	public void resendMessage(final boolean isGroup, final String fromId,
							  final String toId, final GroupChatInfo groupInfo,
							  final ContentItem item, final int contactId, final Callback2 callback) {
		try {
			if (item.getStatus() != 2 || !item.isFromMyself()
					|| item.getType() == 6
					|| item.getType() == 9
					|| item.getType() == 10
					|| item.getType() == 11)
				return;
			item.setStatus(1);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String type = "";
						String qtext = "";
						String length = "";
						int ipMode = 0;
						switch (item.getType()) {
							case 1:
								type = "";
								qtext = item.getText();
								ipMode = contactId;
								break;
							case 2:
								type = "";
								qtext = item.getLocalImage() + "," + item.getLocalOriginalImage();
								ipMode = contactId;
								break;
							case 3:
								type = "";
								qtext = item.getLocalFilePath();
								length = item.getFileLength() + "";
								ipMode = contactId;
								break;
							case 4:
								type = "";
								qtext = item.getLocalAttachmentPath();
								length = item.getLengthText();
								break;
							case 5:
								type = "";
								qtext = item.getLocalAudioPath();
								ipMode = contactId;
								break;
							case 7:
								type = "";
								qtext = item.getLocalLocationImage();
								length = item.getLatitude() + ","
										+ item.getLongitude() + ","
										+ item.getLocationName() + ","
										+ item.getAddress();
								break;
							case 8:
								type = "";
								qtext = item.getText();
								length = item.getCardInfo();
								break;
							case 100:
							case 101:
							case 102:
							case 103:
								type = "";
								qtext = item.getText();
								break;
							case 31:
								type = "";
								qtext = item.getLocalFilePath();
								length = item.getFileLength() + "";
								break;
							case 12:
								type = "";
								qtext = item.getText();
								length = item.getExtraInfo();
								break;
							default:
								break;
						}

						PushResult result = new PushResult();
						if (isGroup) {
							String pushSign = sender.get(item.getToken());
							result = PushUtil.this.sendMessage(type,
									fromId, toId, qtext, length, groupInfo.getGroupCode(), item.getToken(), pushSign);
						} else {
							result = PushUtil.sendMessage(
									type, fromId, toId, qtext, length, item.getToken(), ipMode);
						}

						final PushResult _item = result;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (_item.isSuccess()) {
									item.setStatus(3);
									item.setToken(_item.getServerToken());
									item.setDate(_item.getDate());
									item.setTimestamp(_item.getTime());
									callback.onDelivered(item);
								} else {
									item.setStatus(2);
									item.setToken(_item.getLocalToken());
									if ("DELETE"
											.equals(_item.getState())) {
										item.setValid(false);
										messageStore.deleteMessage(_item.getLocalToken());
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
						item.setType(7);
						item.setLocalLocationImage(localUrl);
						item.setLatitude(lat);
						item.setLongitude(lon);
						item.setAddress(address);
						item.setLocationName(name);

						PushUtil.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								callback.onSent(item);
							}
						});

						// 发送坐标值
						String tag = lat + "," + lon + "," + name + ","
								+ item.getAddress();
						PushResult result = new PushResult();
						if (isGroup)
							result = PushUtil.sendMessage(
									"0106", fromId, toId,
									localUrl, tag, groupInfo.getGroupCode());
						else
							result = PushUtil.sendMessage(
									"0106", fromId, toId,
									localUrl, tag, 0);

						final PushResult _item = result;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (_item.isSuccess()) {
									item.setStatus(3);
									item.setToken(_item.getServerToken());
									item.setDate(_item.getDate());
									item.setTimestamp(_item.getTime());
									item.setLocationImageUrl(_item.getUrl());
									callback.onDelivered(item);
								} else {
									item.setStatus(2);
									item.setToken(_item.getLocalToken());
									if ("DELETE"
											.equals(_item.getState())) {
										item.setValid(false);
										messageStore.deleteMessage(_item.getLocalToken());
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
							cursor.moveToFirst();
							filePath = cursor.getString(cursor
									.getColumnIndex(MediaStore.Images.Media.DATA));
							cursor.close();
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
					String size = FileUtil.formatSize(len);
					final ContentItem item = RecentRecordRepository
							.createItem(isGroup, groupInfo);
					item.setType(4);
					item.setLocalAttachmentPath(filePath);
					item.setAttachmentPath(filePath);
					item.setLengthText(size);

					PushUtil.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							callback.onSent(item);
						}
					});
					PushResult result = new PushResult();
					if (isGroup)
						result = PushUtil.sendMessage(
								"0104",
								fromId, toId, filePath, size, groupInfo.getGroupCode());
					else
						result = PushUtil.sendMessage(
								"0104",
								fromId, toId, filePath, size, 0);

					final PushResult _item = result;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (_item.isSuccess()) {
								item.setStatus(3);
								item.setToken(_item.getServerToken());
								item.setDate(_item.getDate());
								item.setTimestamp(_item.getTime());
								item.setAttachmentUrl(_item.getUrl());
								callback.onDelivered(item);
							} else {
								item.setStatus(2);
								item.setToken(_item.getLocalToken());
								if ("DELETE".equals(_item.getState())) {
									item.setValid(false);
									messageStore.deleteMessage(_item.getLocalToken());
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

	public void sendAudioMessage(final String path, final boolean isGroup,
								 final GroupChatInfo groupInfo, final String fromId, final String toId,
								 final int contactId, final Callback2 callback) {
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
					item.setType(5);
					item.setLocalAudioPath(path);
					item.setContactId(contactId);
					PushUtil.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							callback.onSent(item);
						}
					});
					PushResult result;
					result = new PushResult();
					if (isGroup)
						result = PushUtil.sendMessage(
								"0102", fromId, toId,
								path, "", groupInfo.getGroupCode());
					else
						result = PushUtil.sendMessage(
								"0102", fromId, toId,
								path, "", contactId);
					final PushResult _item = result;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (_item.isSuccess()) {
								item.setStatus(3);
								item.setToken(_item.getServerToken());
								item.setDate(_item.getDate());
								item.setTimestamp(_item.getTime());
								item.setAudioUrl(_item.getUrl());
								callback.onDelivered(item);
							} else {
								item.setStatus(2);
								item.setToken(_item.getLocalToken());
								if ("DELETE".equals(_item.getState())) {
									item.setValid(false);
									messageStore.deleteMessage(_item.getLocalToken());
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
		PushFacade.addPushListener(l);
	}

	public static void removePushListener(PushListener l) {
		PushFacade.removePushListener(l);
	}

	public interface Callback2 {
		void onSent(ContentItem item);

		void onDelivered(ContentItem item);

		void onFailed(ContentItem item);
	}
}
