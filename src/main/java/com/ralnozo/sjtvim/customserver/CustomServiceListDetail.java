/*
 * Drives one chat screen, either one-to-one or a group, chosen by the intent extras that initData
 * reads. onCreate creates the stores and calls initData. initData loads the stored session into
 * messages, wires the input bar, restores the draft and starts paging read counts from the server.
 * Each send started from the input bar goes through PushUtil with a Callback2: onSent appends the
 * item and scrolls, onDelivered records a starting read count through updateReadCount, and
 * onFailed only refreshes. The refresh helpers sort messages by timestamp and either create the
 * static ForwardContactAdapter or post a notify to refreshHandler. exitChat saves the draft and
 * session before finishing, and two queues, voiceQueue and playQueue, let the adapter play
 * messages one after another.
 */
package com.ralnozo.sjtvim.customserver;

import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnozo.sdk.AccountManager;
import com.ralnozo.sdk.model.GroupChatInfo;
import com.ralnozo.sdk.cache.ContactRepository;
import com.ralnozo.sdk.cache.GroupRepository;
import com.ralnozo.sdk.cache.RecentRecordRepository;
import com.ralnozo.sdk.utils.AppPaths;
import com.ralnozo.sdk.utils.FriendUtil;
import com.ralnozo.sdk.utils.GroupUtil;
import com.ralnozo.sdk.utils.NotificationHelper;
import com.ralnozo.sdk.utils.OtherUtil;
import com.ralnozo.sdk.utils.PushUtil;
import com.ralnozo.sdk.view.JitsiMeetingAtivity;
import com.ralnozo.sdkjar.chat.BitmapUtils;
import com.ralnozo.sdkjar.chat.ImUrls;
import com.ralnozo.sdkjar.http.ImApi;
import com.ralnozo.sdkjar.chat.ImageLoader2;
import com.ralnozo.sdkjar.chat.PrefsStore;
import com.ralnozo.sdkjar.database.MessageDatabase;
import com.ralnozo.sdkjar.model.ContentItem;
import com.ralnozo.sdkjar.model.ItemList;
import com.ralnozo.sdkjar.model.MessageStatus;
import com.ralnozo.sdkjar.model.UserInfo;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.accounts.InputHabit;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.business.IMApplication;
import com.ralnozo.sjtvim.customserver.draft.ChatInitializer;
import com.ralnozo.sjtvim.customserver.face.CirclePageIndicator;
import com.ralnozo.sjtvim.customserver.face.FaceGridAdapter;
import com.ralnozo.sjtvim.customserver.face.FacePagerAdapter;
import com.ralnozo.sjtvim.customserver.forward.ForwardMessageActivity;
import com.ralnozo.sjtvim.customserver.location.SendLocation;
import com.ralnozo.sjtvim.customserver.video.MultSelectMemberActivity;
import com.ralnozo.sjtvim.customserver.video.SingleSelectMemberActivity;
import com.ralnozo.sjtvim.customserver.video.VideoOptionDialog;
import com.ralnozo.sjtvim.group.GroupInformationActivity;
import com.ralnozo.sjtvim.selectphoto.activity.AlbumActivity;
import com.ralnozo.sjtvim.util.EmojiSpanUtils;
import com.ralnozo.sjtvim.util.FileUtils;
import com.ralnozo.sjtvim.video.MovieRecorderView_Continuous;
import com.ralnozo.sjtvim.voice.AudioRecorderButton;
import com.ralnozo.sjtvim.voice.AudioRecorderButton_Continuous;
import com.ralnozo.sjtvim.voice.VoiceManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * 聊天详情页
 */
public class CustomServiceListDetail extends BaseActivity implements View.OnTouchListener{
	/**
	 * Static, so the delayed VoiceManager setup in initVoice runs once per process rather than
	 * once per opened chat; nothing in this class sets it back to false.
	 */
	private static boolean voiceInitStarted = false;
	//消息存贮对象
	private MessageDatabase messageStore;
	//刷新列表
	private Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			adapter.notifyDataSetChanged();
		}
	};
	//软键
	private EditText inputEdit;
	//发送按钮
	private ImageView sendButton;
	//声音与文字的切换
	private ImageView voiceToggleButton;
	//录音按钮
	private AudioRecorderButton voiceRecorderButton;
	/**
	 * Second recorder shown next to voiceRecorderButton in voice mode. onPause stops it if it is
	 * recording and otherwise resets it, and stopIntercom always calls its stopRecord.
	 */
	private AudioRecorderButton_Continuous continuousRecorderButton;
	//表情
	private LinearLayout faceLayout;
	/**
	 * Pager of emoji grids built in initFaceViews; its page changes reach facePage through the
	 * indicator's listener.
	 */
	private ViewPager facePager;
	/**
	 * Index of the emoji page being shown. A grid cell position is turned into an index in
	 * emojiNames by combining it with this value and IMApplication.pageSize.
	 */
	private int facePage = 0;
	/**
	 * Keys of the application's face map, in that set's iteration order; grid cells index into
	 * this list.
	 */
	private List<String> emojiNames;
	/**
	 * Keys of the sticker map, filled in initFaceViews.
	 */
	private List<String> stickerNames;
	//发送视屏
	private ImageView videoButton;
	private ImageView continuousVideoButton;
	/**
	 * Recorder overlay opened by the video buttons and by the mode-1 face dialog. onPause and the
	 * back key hide and close it.
	 */
	private MovieRecorderView_Continuous videoRecorderView;
	//标题
	private TextView titleText;
	//选择器
	private ImageView faceButton;
	private ImageView photoButton;
	private ImageView fileButton;
	private ImageView audioChatButton;
	private ImageView videoChatButton;
	private ImageView locationButton;
	private LinearLayout moreLayout;
	private ImageView silentButton;
	//消息编辑栏
	private RelativeLayout bottomEditLayout;
	//输入法
	private InputMethodManager inputMethodManager;

	/**
	 * Static, like adapter, so that the static highlightMessage can reach the list without an
	 * instance; each new activity overwrites it in initViews.
	 */
	private static ListView listView;

	/**
	 * Created lazily by whichever refresh helper runs first and then reused through setData or
	 * refreshHandler. onDestroy sets it to null, and exitChat releases it first.
	 */
	private static ForwardContactAdapter adapter;

	//是否群聊
	public boolean isGroupChat;

	/**
	 * Group record looked up by userId in loadSession, rightClickListener and
	 * updateTitleAndAvatars. Delivery callbacks use its member count minus one as a message's
	 * starting read count.
	 */
	public GroupChatInfo group;

    /**
     * Group avatar address from the intent, forwarded to the member picker that opens when '@' is
     * typed.
     */
    private String groupHeadImg;

	public MediaPlayer player = new MediaPlayer();

	//记录点聊按钮
	private boolean callInProgress = false;

	//启用对讲机功能
	public static boolean intercomMode =false;
	//播放队列
	private List<ContentItem> voiceQueue = new ArrayList<ContentItem>();
	/**
	 * playQueue holds messages queued for playback one after another, and the line above holds the
	 * intercom queue. For both, the head is compared by identity (isQueueHead, isIntercomPlaying),
	 * removed by removePlayQueueHead or removeIntercomHead, and emptied by clearPlayQueue or
	 * stopIntercom.
	 */
	private List<ContentItem> playQueue = new ArrayList<ContentItem>();
	//定义相关的值
	private final int photoRequestCode = 2;
	/**
	 * Request codes matched in onActivityResult. The member picker (999) and the read-count result
	 * (10) are handled there as literals next to these.
	 */
	private final int fileRequestCode = 3;
	private final int infoRequestCode = 4;
	private final int locationRequestCode = 6;
	public final int forwardRequestCode = 7;
	//会话列表
	public volatile List<ContentItem> messages = new ArrayList<ContentItem>();
	//当前会话
	private ItemList currentSession;
	/**
	 * Chat title: the 'toNickName' extra at first, replaced by the file-transfer string for a
	 * self-chat, the group name or the contact's nickname. saveSession stores it as the session's
	 * cache key.
	 */
	private String titleName = "";
	/**
	 * Parsed with Integer.valueOf in initData. A missing or non-numeric account id throws there,
	 * and the catch sends the activity through exitChat.
	 */
	private int myUserId = -1;
	/**
	 * Peer user id or group id from the 'userid' extra; -1 when the extra is absent.
	 */
	public int userId = -1;
	//是否正在加载更多
	private boolean loadingMore = false;
	/**
	 * Counted once in initData, before the messages are marked read. It drives showUnreadTip and
	 * the scroll listener that hides the tip.
	 */
	private int unreadCount = 0;
	private TextView unreadText;
	/**
	 * Preference store named "sp". loadSession clears a per-session boolean in it.
	 */
	private PrefsStore preferences;
	//输入框新消息和上次消息拦截做比较
	private int lastInputLength = 0;
	/**
	 * beforeTextChanged stores the old length, and onTextChanged keeps the text beyond that
	 * length. Typing "@" at the end of "hi" gives "hi@".substring(2) = "@". When the text shrinks
	 * or keeps its length, newInput keeps its previous value.
	 */
	private String newInput;
	//记录艾特了谁
	private List<String> atUserIds = new ArrayList<>();
	/**
	 * True when chatting with one's own id outside a group. The title becomes the file-transfer
	 * string and the call and silent buttons are hidden.
	 */
	private boolean isSelf = false;
	//正常聊天模式和飞行模式
	private int sendMode = 0;
	private CustomServiceListDetail activity = this;
	/**
	 * Per-message read counts keyed by the message's remark, used as its token. updateReadCount
	 * inserts or overwrites entries, applyReadCounts copies them onto items, and the read-count
	 * onComplete writes them to the message store.
	 */
	private List<MessageStatus> readCounts = new ArrayList<MessageStatus>();
	/**
	 * Stays true while the server reports more read-count pages; reloadReadCounts sets it back to
	 * true.
	 */
	private boolean needsRefresh = true;
	/**
	 * Paging cursor for read counts: the remark of the newest countable message at first, then
	 * whatever each onNext returns.
	 */
	private String lastMessageId = "";
	RelativeLayout rootLayout;

	public ImageLoader2 imageLoader;

	/**
	 * Guards the send button's handler against re-entry. It is cleared when the handler returns,
	 * not when the send completes.
	 */
	private boolean isSending = false;
	/**
	 * 是否输入框为空，如果为空，则直接发语音,否则发文字
	 */
	private boolean inputEmpty=false;
	

	/**
	 * 发送视频消息回调
	 */
	private MovieRecorderView_Continuous.OnRecordFinishListener videoFinishListener=new MovieRecorderView_Continuous.OnRecordFinishListener() {
		@Override
		public void onRecordFinish(final String filePath) {
			// The recorder view passes the finished file path. Only onSent appends the item, so
			// nothing appears in the list until PushUtil reports it sent.
			try {
				PushUtil.getInstance(getApplicationContext()).sendVideoMessage( filePath, isGroupChat, group, myUserId + "", userId + "", sendMode,new PushUtil.Callback2() {
					
					@Override
					public void onSent(ContentItem result) {
						messages.add(result);
						refreshAfterSend();
						listView.setSelection(messages.size());
					}

					@Override
					public void onDelivered(ContentItem result) {
						// Starting read count: a group of 5 members expects 5 - 1 = 4 readers, and
						// a one-to-one chat expects 1.
						updateReadCount(result.getRemark(), isGroupChat ? (group.getMembers().size() - 1) : 1);
						sortAndRefresh();
					}

					@Override
					public void onFailed(ContentItem result) {
						sortAndRefresh();
					}
				});
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * 发语音回调
	 */
	private AudioRecorderButton.AudioFinishRecorderListener audioFinishListener=new AudioRecorderButton.AudioFinishRecorderListener() {
		
		@Override
		public void onFinish(float seconds, String filePath) {
			// The cast truncates the duration to whole seconds, so a 3.8 s clip is sent as 3.
			try {
				PushUtil.getInstance(getApplicationContext()).sendVoiceMessage( isGroupChat, group,filePath, (int)seconds, myUserId + "", userId + "", sendMode,new PushUtil.Callback2() {
					
					@Override
					public void onSent(ContentItem result) {
						messages.add(result);
						refreshAfterSend();
						listView.setSelection(messages.size());
					}

					@Override
					public void onDelivered(ContentItem result) {
						updateReadCount(result.getRemark(), isGroupChat ? (group.getMembers().size() - 1) : 1);
						refreshOnUiThread();
					}

					@Override
					public void onFailed(ContentItem result) {
						refreshOnUiThread();
					}
				});
			}catch (Exception e){
				e.printStackTrace();
			}

		}

		@Override
		public void onRecordCancel() {
			// Cancelling a recording sends sendUserLeave for the peer id instead of a message.
			PushUtil.getInstance(getApplicationContext()).sendUserLeave(userId+"");
		}
	};
	/**
	 * 连续语音发送回调
	 */
	private AudioRecorderButton_Continuous.AudioFinishRecorderListener continuousAudioFinishListener=new AudioRecorderButton_Continuous.AudioFinishRecorderListener() {
		@Override
		public void onFinish(float seconds, String filePath) {
			// Same send as the single recorder's listener, but without a surrounding try/catch, so
			// an exception from sendVoiceMessage reaches the recorder button.
			PushUtil.getInstance(getApplicationContext()).sendVoiceMessage( isGroupChat, group,filePath, (int)seconds, myUserId + "", userId + "", sendMode,new PushUtil.Callback2() {
				
				@Override
				public void onSent(ContentItem result) {
					messages.add(result);
					refreshAfterSend();
					listView.setSelection(messages.size());
				}
				
				@Override
				public void onDelivered(ContentItem result) {
					updateReadCount(result.getRemark(), isGroupChat ? (group.getMembers().size() - 1) : 1);
					refreshOnUiThread();
				}
				
				@Override
				public void onFailed(ContentItem result) {
					refreshOnUiThread();
				}
			});
			
		}
		
		@Override
		public void onRecordCancel() {
			PushUtil.getInstance(getApplicationContext()).sendUserLeave(userId+"");
		}
	};

	/**
	 * 按时间排序消息
	 */
	public Comparator<ContentItem> messageComparator = new Comparator<ContentItem>() {
		@Override
		public int compare(ContentItem lhs, ContentItem rhs) {
			return compareTimestamps(lhs, rhs);
		}

		// Orders by ascending timestamp, using explicit comparisons rather than subtracting two
		// longs and casting to int. If a timestamp getter throws, the pair compares equal, and
		// because Collections.sort is stable those two keep their relative order.
		public int compareTimestamps(ContentItem lhs, ContentItem rhs) {
			long left;
			long right;
			try {
				left = lhs.getTimestamp();
				right = rhs.getTimestamp();
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
			if (left == right) {
				return 0;
			}
			if (left > right) {
				return 1;
			}
			return -1;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		clearSameActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_service_list_detail_layout);

		// Must exist before initData, because loadSession reads it.
		preferences = new PrefsStore(getApplicationContext(),"sp");

		imageLoader = new ImageLoader2(this);

		messageStore = new MessageDatabase(this);
		// Registers this screen's playback callback with the static VoicePlayer; exitChat sets it
		// back to null.
		VoicePlayer.callback = playerCallback;

		// Runs after messageStore and imageLoader exist, because loadSession and the list adapter
		// depend on them.
		initData();//初始化activity
	}

	/**
	 * Order matters here. initViews must come before initFaceViews (faceLayout, moreLayout) and
	 * before loadSession (titleText), and loadSession must fill messages before saveSession,
	 * showUnreadTip and loadReadCounts read it. Any exception sends the activity through
	 * exitChat(true), but the input-mode switch at the end still runs.
	 */
	private void initData(){//初始化界面
		try {
			if(getIntent().getBooleanExtra("isFromNotify", false)){
				//点击了通知消除所有的通知
				NotificationHelper.cancelNotifications();
			}
			isGroupChat=getIntent().getBooleanExtra("isGroupChat", false);
			//获取ID（用户ID／群ID）
			userId = getIntent().getIntExtra("userid", -1);
			//聊天标题（可能为空值）
			titleName = getIntent().getStringExtra("toNickName");
			//群头像地址
			groupHeadImg = getIntent().getStringExtra("groupHeadImg");
			//当前登录用户ID，没有id就抛出异常
			myUserId = Integer.valueOf(AccountManager.getInstance().getUserId());
			// Chatting with oneself outside a group is shown as file transfer.
			if (userId == myUserId&&!isGroupChat) {
				titleName=getResources().getString(R.string.file_transfer);
				isSelf=true;
			}
			//单聊时确认对方是否为好友，不是则关闭页面
			checkFriendship();
			//获取未读消息数量
			unreadCount = messageStore.countUnread(userId + "", isGroupChat);
			// Only chats with unread messages send a read mark. The one-to-one call passes a fresh
			// 32-character hex string: a 36-character UUID with its four dashes removed.
			if(unreadCount>0&&isGroupChat){
				GroupUtil.getInstance(this).markRead(userId+"", isGroupChat,group);
			}else if(unreadCount>0&&!isGroupChat){
				FriendUtil.getInstance(this).markRead(userId+"",UUID.randomUUID().toString().replaceAll("-", ""));
			}
			//界面元素初始化
			initViews();
			//表情初始化
			initFaceViews();
			//导入会话消息
			loadSession(true);
			//保存当前会话
			saveSession();
			//话筒加载
			initVoice();
			//获取输入框草稿
			String content= ChatInitializer.getDraft(userId+"", isGroupChat);
			// The draft may contain emoji names, so it is turned back into emoji spans. The cursor
			// is then placed at content.length(), so a 12-character draft puts it at 12.
			if(!TextUtils.isEmpty(content)){
				inputEdit.setText(EmojiSpanUtils.toEmoticonSpannable(this,content,true));
				inputEdit.setSelection(content.length());
			}
			//未读提示
			showUnreadTip();
			//获取已读数量
			loadReadCounts();
		} catch (Exception e){
			// exitChat(true) still saves the draft and session before finishing.
			exitChat(true);
			e.printStackTrace();
		}
		//根据上次的输入方式切换语音按钮和输入框
		if(InputHabit.isVoiceType()){
			showVoiceInput();
		}else{
			showTextInput();
		}
	}

	/**
	 * Pages read counts from the server starting at lastMessageId. Each onNext moves the cursor
	 * and says whether more pages follow; onComplete persists readCounts and applies them on the
	 * main thread.
	 */
	private void loadReadCounts(){
		// Does nothing once a previous page has reported that no more pages follow.
		if (needsRefresh){
			if (TextUtils.isEmpty(lastMessageId)) {
				// With no cursor yet, scans from the newest message backwards for the first item
				// that is enabled and not in state 6, 9, 10 or 11, and uses its remark as the
				// cursor.
				for (int i = messages.size() - 1;i >= 0; i--){
					ContentItem item = messages.get(i);
					if (item.isEnabled()
							&& item.getState() != 6
							&& item.getState() != 9
							&& item.getState() != 10
							&& item.getState() != 11) {
						lastMessageId = item.getRemark();
						break;
					}
				}
			}
			try {
				// When no such message exists, the request is sent with an empty cursor and no
				// callback, so nothing here updates readCounts from it.
				if (TextUtils.isEmpty(lastMessageId)) {
					if (isGroupChat) {
						GroupUtil.getInstance(getApplicationContext()).requestReadCount(userId + "","", "", false);
					}
					else {
						FriendUtil.getInstance(getApplicationContext()).requestReadCount(userId +"", "", false, false);
					}
				}
				else if (isGroupChat) {
					GroupUtil.getInstance(getApplicationContext()).requestReadCount(userId + "", lastMessageId,new GroupUtil.ReadCountCallback() {

						@Override
						public void onNext(String remark, boolean needsRefresh) {
							// Each page moves the cursor forward and says whether another page is
							// needed.
							lastMessageId = remark;
							CustomServiceListDetail.this.needsRefresh = needsRefresh;
						}

						@Override
						public void onCount(String remark, int count) {
							updateReadCount(remark, count);
						}

						@Override
						public void onComplete(boolean needsRefresh) {
							// Persists the collected counts first, then applies them to the list
							// items on the UI thread.
							messageStore.updateMessageStatuses(readCounts);
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									applyReadCounts();
								}
							});
						}
					});
				}
				else {
					FriendUtil.getInstance(getApplicationContext()).requestReadCount(userId + "", lastMessageId,new FriendUtil.ReadCountCallback() {
						@Override
						public void onNext(String remark, boolean needsRefresh) {
							// Same paging contract as the group branch, with the two fields set in
							// the opposite order.
							CustomServiceListDetail.this.needsRefresh = needsRefresh;
							lastMessageId = remark;
						}

						@Override
						public void onCount(String remark, int count) {
							updateReadCount(remark, count);
						}

						@Override
						public void onComplete(boolean needsRefresh) {
							messageStore.updateMessageStatuses(readCounts);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									applyReadCounts();
								}
							});
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Insert-or-overwrite keyed by token: a matching entry gets the new count, and otherwise a new
	 * entry is appended. TextUtils.equals treats two nulls as equal, so a null remark matches an
	 * entry with a null token. The lookup is a linear scan.
	 */
	private void updateReadCount(String remark, int count){
		try {
			for(int i = 0;i < readCounts.size();i++){
				MessageStatus status = readCounts.get(i);
				if (TextUtils.equals(status.getToken(), remark)){
					status.setCount(count);
					return;
				}
			}
			MessageStatus status = new MessageStatus();
			status.setToken(remark);
			status.setCount(count);
			readCounts.add(status);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据已读数量更新消息的UnreadCount
	 */
	private void applyReadCounts(){
		try {
			// Walks from newest to oldest, and each enabled item takes the count of the entry with
			// the same token. At the first enabled item with no entry, it either asks for another
			// page and stops (while needsRefresh is true) or sets that item's count to 0 and
			// carries on once paging is finished.
			for (int i = messages.size() - 1; i >= 0; i--){
				ContentItem item = messages.get(i);
				if (item.isEnabled()){
					boolean isFound = false;
					for (int j = 0;j < readCounts.size();j++){
						if (TextUtils.equals(item.getRemark(), readCounts.get(j).getToken())){
							item.setUnreadCount(readCounts.get(j).getCount());
							isFound = true;
							break;
						}
					}
					if (!isFound) {
						if (needsRefresh){
							// With a cursor set, the page's onComplete calls applyReadCounts
							// again, so missing entries are filled in page by page until the
							// server reports that none remain.
							loadReadCounts();
							refreshList(true);
							return;
						}
						else {
							item.setUnreadCount(0);
						}
					}
				}
			}
			// Reached only when every enabled item was resolved without starting another page.
			refreshList(true);
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}

	private void checkFriendship(){//单聊且对方不是本地好友时，向服务器确认，不是好友则关闭页面
		if (isGroupChat) {
			return;
		}
		if (userId == myUserId) {
			return;
		}
		// Group chats, self-chats and contacts known locally skip the server check.
		if (ContactRepository.containsUser("" + userId)) {
			return;
		}
		// Both callbacks also clear callInProgress, the flag used by the call buttons.
		FriendUtil.getInstance(getApplicationContext()).checkFriend(userId+"", new FriendUtil.CheckCallback() {
			@Override
			public void onNotFriend() {
				finish();
				callInProgress = false;
			}

			@Override
			public void onFriend() {
				callInProgress = false;
			}
		});
	}

	/**
	 * 判断未读消息滚动
	 */
	private void showUnreadTip() {
		try {
			// More than 20 unread: tapping loads (unreadCount - 20)/20 + 1 older pages and then
			// selects the first unread. 45 unread gives 25/20 + 1 = 2 calls to loadMore, and 39
			// gives 1.
			if (unreadCount > 20) {
				unreadText.setVisibility(View.VISIBLE);
				unreadText.setText(unreadCount + "条新消息");
				unreadText.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						try {
							int count = (unreadCount - 20)/20 + 1;
							for(int i = 0;i < count;i++)
							{
								loadMore();
							}
							// messages.size() - unreadCount is the index of the oldest unread
							// message when the unread messages are the last ones in the list. With
							// 60 loaded and 45 unread, row 15 is selected.
							listView.setSelection(messages.size() - unreadCount);
							unreadText.setVisibility(View.GONE);
						} catch (Exception e) {
							e.printStackTrace();
						}						
					}
				});
			} else if (unreadCount > 10) {	
				unreadText.setVisibility(View.VISIBLE);
				unreadText.setText(unreadCount + "条新消息");
				unreadText.setOnClickListener(new View.OnClickListener() {		
					@Override
					public void onClick(View view) {
						listView.setSelection(messages.size() - unreadCount);
						unreadText.setVisibility(View.GONE);							
					}
				});
			} else {
				// Ten or fewer unread messages show no tip.
				unreadText.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 初始化话筒
	 */
	private void initVoice() {
		if (voiceInitStarted)
			return;
		voiceInitStarted = true;
		// Waits one second on a background thread, then initializes the recorder, player and
		// speaker on the UI thread. Failures are only logged, and because the static flag is
		// already set there is no retry.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				SystemClock.sleep(1000);	// 一秒钟后执行
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						try {
							VoiceManager manager = VoiceManager.getInstance();
							manager.initRecorder();
							manager.initPlayer();
							manager.initSpeaker();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}).start();
	}

	public void scrollToBottom(){
		try {
			// Selecting position messages.size(), one past the last row, is how this class shows
			// the bottom of the list throughout.
			listView.setSelection(messages.size());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadMore(){//加载更多
		try {
			// Guards against re-entry. While the flag is set, refreshList(true) and
			// refreshOnUiThread also skip jumping to the bottom when the adapter already exists.
			if (loadingMore) {
				return;
			}
			loadingMore = true;
			// The oldest loaded message's timestamp bounds the next page from above. An empty list
			// makes get(0) throw, and the catch clears the flag.
			long scrollTime = messages.get(0).getTimestamp();//最早一条消息的时间
			List<ItemList> sessions = messageStore.loadRecentMessages(userId + "", scrollTime, isGroupChat);
			if (sessions != null && sessions.size() > 0) {
				List<ContentItem> loadContent = sessions.get(0).getItems();
				if(loadContent.size()>0){
					messages.addAll(0,loadContent);
					refreshList(true);
					// Selecting the number of prepended rows keeps the previously first message in
					// view; 20 new items select row 20.
					listView.setSelection(loadContent.size());
				}
			}
			// Gives the newly loaded items their read counts.
			applyReadCounts();
			loadingMore = false;
		} catch (Exception e) {
			loadingMore = false;
			e.printStackTrace();
		}
	}

	private void initViews(){
		unreadText = (TextView) findViewById(R.id.custom_service_detail_unread_text);
		rootLayout = (RelativeLayout) findViewById(R.id.custom_service_list_detail_root);
		// One-shot listener: if the root layout is more than 100 px shorter than the window's root
		// view, the list jumps to the bottom. Either way it removes itself after the first global
		// layout.
		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                	int heightDiff = rootLayout.getRootView().getHeight() - rootLayout.getHeight();
                	if (heightDiff > 100) { 
                		listView.setSelection(messages.size());
                	}
                	rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
        });    
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);		
		bottomEditLayout = (RelativeLayout) findViewById(R.id.custom_service_detail_bottom_edit_relativeLayout);
		listView=(ListView)findViewById(R.id.custom_service_detail_listView);
		//添加listView事件
		listView.setOnTouchListener(this);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				try {
					// Image loading pauses while the list is flung or dragged. When the list goes
					// idle, reaching the top loads an older page, the load window is widened by 3
					// rows on each side (visible rows 5 to 14 become 2 to 17), loading resumes,
					// and the list is re-sorted and refreshed.
					switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
						//取消图像的加载
						imageLoader.enabled = false;
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						//取消图像的加载
						imageLoader.enabled = false;
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						if(view.getFirstVisiblePosition() == 0){
							loadMore();
						}
						int start = listView.getFirstVisiblePosition() - 3;
						int last = listView.getLastVisiblePosition() + 3;
						imageLoader.setSize(start, last);
						imageLoader.enabled = true;
						//刷新记录
						Collections.sort(messages, messageComparator);
						refreshHandler.sendMessage(refreshHandler.obtainMessage());
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				try {
					// Once the first unread row scrolls into view the tip hides: with 50 rows and
					// 15 unread, any first visible row at or above 35 hides it.
					if (unreadCount > 10 && totalItemCount >= unreadCount) {
						if (firstVisibleItem <= (totalItemCount - unreadCount)) {
							unreadText.setVisibility(View.GONE);
						}
					}
		        } 
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		//长按事件
		listView.setOnItemLongClickListener(itemLongClickListener);
		//单击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
                	// Tapping any row hands that item to resendMessage. onSent is empty because
                	// the item is already in messages; on delivery the pending @ ids are cleared.
                	ContentItem item = messages.get(position);
					PushUtil.getInstance(getApplicationContext()).resendMessage(isGroupChat, myUserId + "", userId + "", group, item, sendMode, new PushUtil.Callback2() {
						
						@Override
						public void onSent(ContentItem result) {
						}
						
						@Override
						public void onDelivered(ContentItem result) {
							updateReadCount(result.getRemark(), isGroupChat ? (group.getMembers().size() - 1) : 1);
							atUserIds.clear();
							refreshOnUiThread();
						}
						
						@Override
						public void onFailed(ContentItem result) {
							refreshOnUiThread();
						}
					});
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		});
		titleText = (TextView) findViewById(R.id.tv_title);
		inputEdit = (EditText) findViewById(R.id.custom_service_detail_bottom_edit);
		inputEdit.setOnTouchListener(this);
		//TextWatcher监听
		inputEdit.addTextChangedListener(new TextWatcher() {
			//防止发送频繁
			private long lastSendTime = 0;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Keeps only the characters beyond the old length, which is the inserted text when
				// typing at the end.
				if(lastInputLength < s.toString().length()) {
					newInput = s.toString().substring(lastInputLength);	
				}

			}
			//输入前
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				// Records the length before the edit for onTextChanged and for the '@' check in
				// afterTextChanged.
				lastInputLength = s.length();
			}
			//输入后
			@Override
			public void afterTextChanged(Editable s) {
				try {
					String text = s.toString().trim();
					//输入框为空
					if (TextUtils.isEmpty(text)) {
						if (sendMode == 1) {
							sendButton.setImageResource(R.drawable.icon_qqh_cancel);
						}
						else {
							sendButton.setImageResource(R.drawable.custom_service_detail_bottom_select);
						}
						inputEmpty = true;
					}
					//输入框不为空
					else {
						sendButton.setImageResource(R.drawable.custom_service_detail_bottom_send);
						inputEmpty = false;			
						// Trimmed text over 2000 characters is cut to its first 2000 and
						// re-rendered with emoji spans. The setText re-enters this watcher, which
						// then sees exactly 2000 characters and leaves the text alone.
						if (text.length() > 2000) {
							showToastOnActivity("超过输入上限");
							String limited = text.substring(0, 2000);
							inputEdit.setText(EmojiSpanUtils.toEmoticonSpannable(CustomServiceListDetail.this, limited, true));
							inputEdit.setSelection(limited.length());
						}
					}
					//输入@时选择群成员
					if(isGroupChat && newInput.equals("@")) {
						if (s.length() > lastInputLength) {			
							Intent intent = new Intent(CustomServiceListDetail.this, SingleSelectMemberActivity.class);
					        intent.putExtra("groupid", group.getGroupId());
                            intent.putExtra("groupHeadImg", groupHeadImg);
					        startActivityForResult(intent, 999);
						}	
					}
					// Typing notices are throttled to at most one sendUserJoin per second;
					// keystrokes 0.2 s apart send about one per second.
					long currenttime = System.currentTimeMillis();
					if(currenttime - lastSendTime > 1000){
						lastSendTime = currenttime;
						PushUtil.getInstance(getApplicationContext()).sendUserJoin(userId+"");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// 表情按钮
		faceButton = (ImageView) findViewById(R.id.custom_service_detail_bottom_face);
		faceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// In mode 1 the face button opens a choice between picking a photo and
					// recording video, instead of toggling the emoji panel.
					if (sendMode == 1) {
						VideoOptionDialog dialog=new VideoOptionDialog(CustomServiceListDetail.this, new VideoOptionListener() {
							
							@Override
							public void onPickPhoto() {
								pickPhoto();
							}
							
							@Override
							public void onRecordVideo() {
								videoRecorderView.open(0, false);
								videoRecorderView.bringToFront();
								faceLayout.setVisibility(View.GONE);
								moreLayout.setVisibility(View.GONE);
							}
						});
						dialog.show();
					}
					else {
						// Opening the panel first hides the keyboard and waits 80 ms on the UI
						// thread. The next tap hides both panels and asks for the keyboard back.
						if (faceLayout.getVisibility() == View.GONE) {
							inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
							try {
								Thread.sleep(80);
							} catch (InterruptedException exception) {
								exception.printStackTrace();
							}
							faceLayout.setVisibility(View.VISIBLE);
							moreLayout.setVisibility(View.GONE);
							refreshOnUiThread();
						} else {
							faceLayout.setVisibility(View.GONE);
							moreLayout.setVisibility(View.GONE);
							inputMethodManager.showSoftInput(inputEdit, 0);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		//返回按钮
		((ImageView) findViewById(R.id.btn_left)).setOnClickListener(backClickListener);
		ImageView btnRight = (ImageView) findViewById(R.id.btn_right);
		btnRight.setOnClickListener(rightClickListener);

		if (isGroupChat) {
			// Group chats show a group icon on the right button, which opens the group info
			// screen.
			btnRight.setImageResource(R.drawable.custom_service_detail_top_group_right);
		}

		sendButton = (ImageView) findViewById(R.id.custom_service_detail_bottom_select);
		/**
		 * 发送消息按钮
		 */
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// In mode 1 with an empty box the button acts as cancel. It returns to mode 0
					// and normal icons, and picks the voice-toggle icon by whether the text bar is
					// showing.
					if (sendMode == 1 && inputEmpty) {
						sendMode = 0;
						sendButton.setImageResource(R.drawable.custom_service_detail_bottom_select);
						faceButton.setImageResource(R.drawable.custom_service_detail_bottom_face);
						if (bottomEditLayout.getVisibility() == View.VISIBLE) {
							voiceToggleButton.setImageResource(R.drawable.custom_service_detail_bottom_voice);						
						}
						else {
							voiceToggleButton.setImageResource(R.drawable.custom_service_detail_bottom_keyboard);
						}
						return;
					}
					if(isSending){
						return;
					}
					isSending = true;
					String text=inputEdit.getText().toString().trim();
					// Non-empty text is sent together with the collected @ ids; otherwise the
					// button toggles the more panel.
					if(!TextUtils.isEmpty(text)&&!inputEmpty){		
						PushUtil.getInstance(getApplicationContext()).sendTextMessage( isGroupChat, group, text, myUserId + "", userId + "", atUserIds, sendMode ,new PushUtil.Callback2() {
							
							@Override
							public void onSent(ContentItem result) {
								messages.add(result);
								refreshAfterSend();
								// Clears the box only after PushUtil reports the message sent.
								inputEdit.setText("");
								listView.setSelection(messages.size());
							}
							
							@Override
							public void onDelivered(ContentItem result) {
								updateReadCount(result.getRemark(), isGroupChat ? (group.getMembers().size() - 1) : 1);
								refreshOnUiThread();
								atUserIds.clear();
							}
							
							@Override
							public void onFailed(ContentItem result) {
								refreshOnUiThread();
								atUserIds.clear();
							}
						});
					}
					else if(moreLayout.getVisibility() == View.VISIBLE){
						faceLayout.setVisibility(View.GONE);			
						moreLayout.setVisibility(View.GONE);
						inputMethodManager.showSoftInput(inputEdit, 0);
					}
					else if(moreLayout.getVisibility() == View.GONE){
						faceLayout.setVisibility(View.GONE);			
						moreLayout.setVisibility(View.VISIBLE);
						inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
						showTextInput();
						//刷新列表
						refreshOnUiThread();
					}
					isSending = false;
				} catch (Exception e) {
					e.printStackTrace();
					isSending = false;
				}
			}
		});
		voiceToggleButton = (ImageView) findViewById(R.id.custom_service_detail_bottom_voice);
		voiceToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The text bar being visible means text mode, so a tap switches to voice, and
                    // the other way round.
                    if (bottomEditLayout.getVisibility() == View.VISIBLE) {
						showVoiceInput();
                    }
                    else {
						showTextInput();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

		//声音
		voiceRecorderButton=(AudioRecorderButton) findViewById(R.id.id_recorder_button);
		voiceRecorderButton.setAudioFinishRecorderListener(audioFinishListener);
		voiceRecorderButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Tapping the single recorder stops any continuous recording.
				continuousRecorderButton.stopRecord();
			}
		});
		//连续录音
		continuousRecorderButton = (AudioRecorderButton_Continuous) findViewById(R.id.id_recorder_button_continuous);
		continuousRecorderButton.setAudioFinishRecorderListener(continuousAudioFinishListener);
		//标题
		titleText.setText(titleName);
		//视频，语音，文件布局
		moreLayout = (LinearLayout) findViewById(R.id.custom_service_detail_bottom_select_linearLayout);
		videoButton = (ImageView) findViewById(R.id.custom_service_detail_bottom_video_image);
		videoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				try {
					videoRecorderView.open(0,false);
					videoRecorderView.bringToFront();
					faceLayout.setVisibility(View.GONE);
					moreLayout.setVisibility(View.GONE);					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		//连续录像
		continuousVideoButton=(ImageView) findViewById(R.id.custom_service_detail_bottom_video_image_continuous);
		continuousVideoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					videoRecorderView.open(0,true);
					videoRecorderView.bringToFront();					
					faceLayout.setVisibility(View.GONE);
					moreLayout.setVisibility(View.GONE);	
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		//语音聊天
		audioChatButton= (ImageView) findViewById(R.id.custom_service_detail_bottom_audio_chat_image);
		// Self-chats, contacts of level 1 and groups hide the audio-call button; the same test
		// hides the silent button below.
		UserInfo info = ContactRepository.findUser(userId+"");
		// 与自己或文件传输聊天、群聊时不显示
		if (TextUtils.equals(userId+"", AccountManager.getInstance().getUserId()) ||
				(info != null && info.getLevel() == 1) ||
				isSelf ||isGroupChat) {
			audioChatButton.setVisibility(View.INVISIBLE);
		}	
		audioChatButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Ignores taps while a friend check or call launch is pending; each callback
					// branch clears the flag.
					if (callInProgress) {
						return;
					}
					callInProgress = true;
					if (!isGroupChat) {
						FriendUtil.getInstance(getApplicationContext()).checkFriend(userId+"", new FriendUtil.CheckCallback() {
							@Override
							public void onNotFriend() {
								showToastOnActivity("对方未添加你为同事");
								callInProgress = false;
							}

							@Override
							public void onFriend() {
								// A new 32-character hex room name for each call.
								final String roomName = UUID.randomUUID().toString().replace("-", "");
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										try {
											// Audio call: video muted and type and finishType 2.
											// The video button sends unmuted video with 1.
											Intent intent = new Intent(CustomServiceListDetail.this, JitsiMeetingAtivity.class);
											intent.putExtra("roomName", roomName);
											intent.putExtra("toUserID", userId+"");
											intent.putExtra("isVideoMuted", true);
											intent.putExtra("isSendVideo", true);
											intent.putExtra("type", 2);
											intent.putExtra("finishType", 2);
											//组员ID
											intent.putExtra("memberids", "");
											intent.putExtra("isWaitMember", true);
											intent.putExtra("titleType", 0);
											startActivity(intent);
										} catch (Exception e) {
											e.printStackTrace();
										}
										callInProgress = false;
									}
								});
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		videoChatButton= (ImageView) findViewById(R.id.custom_service_detail_bottom_video_chat_image);
		videoChatButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (callInProgress) {
						return;
					}
					callInProgress = true;
					// Group video calls start from a member picker. No callback follows that path,
					// so the finally block clears callInProgress at once for groups.
					if (isGroupChat) {
						Intent intent = new Intent(CustomServiceListDetail.this, MultSelectMemberActivity.class);
						intent.putExtra("groupid", group.getGroupId());		
						intent.putExtra("isAddFriend", false);
						startActivity(intent);
					} else {
						FriendUtil.getInstance(getApplicationContext()).checkFriend(userId + "", new FriendUtil.CheckCallback() {
							@Override
							public void onNotFriend() {
								showToastOnActivity("对方未添加你为同事");
								callInProgress = false;
							}

							@Override
							public void onFriend() {
								final String roomName = UUID.randomUUID().toString().replace("-", "");
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										try {
											Intent intent = new Intent(CustomServiceListDetail.this, JitsiMeetingAtivity.class);
											intent.putExtra("roomName", roomName);
											intent.putExtra("toUserID", userId + "");
											intent.putExtra("isVideoMuted", false);
											intent.putExtra("isSendVideo", true);
											intent.putExtra("type", 1);
											intent.putExtra("finishType", 1);
											intent.putExtra("memberids", "");
											intent.putExtra("isWaitMember", true);
											intent.putExtra("titleType", 0);
											startActivity(intent);
										} catch (Exception e) {
											e.printStackTrace();
										}
										callInProgress = false;
									}
								});
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					callInProgress = false;
				} finally {
					if (isGroupChat) {
						callInProgress = false;
					}
				}
			}
		});
		photoButton=(ImageView) findViewById(R.id.custom_service_detail_bottom_photo_image);
		photoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickPhoto();
			}
		});
		//文件传输
		fileButton=(ImageView) findViewById(R.id.custom_service_detail_bottom_file_image);
		fileButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickFile();
			}
		});

		locationButton=(ImageView) findViewById(R.id.custom_service_detail_bottom_location_image);
		locationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(CustomServiceListDetail.this,SendLocation.class);
				// The chosen location comes back through onActivityResult under
				// locationRequestCode.
				startActivityForResult(intent, locationRequestCode);
			}
		});
		//发送视频
		videoRecorderView = (MovieRecorderView_Continuous) findViewById(R.id.custom_service_detail_video_recored_continuous);
		// Finished recordings arrive in videoFinishListener.
		videoRecorderView.setmOnRecordFinishListener(videoFinishListener);	
		//静音
		silentButton = (ImageView) findViewById(R.id.custom_service_detail_bottom_not_sound_image);
		//与自己或文件传输聊天、群聊时不显示
		if (TextUtils.equals(userId+"", AccountManager.getInstance().getUserId()) ||
				(info != null && info.getLevel() == 1) ||
				isSelf ||isGroupChat) {
			// Same visibility rule as the audio-call button.
			silentButton.setVisibility(View.INVISIBLE);
		}
		silentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches to mode 1: every send that takes a mode then passes 1, and the bottom
				// icons change. The send button with an empty box switches back to 0.
				sendMode = 1;
				voiceToggleButton.setImageResource(R.drawable.icon_qqh_voice);
				faceButton.setImageResource(R.drawable.icon_qqh_dialog);
				sendButton.setImageResource(R.drawable.icon_qqh_cancel);
				moreLayout.setVisibility(View.GONE);
			}
		});
		// 表情
		faceLayout = (LinearLayout) findViewById(R.id.face_ll);
		facePager = (ViewPager) findViewById(R.id.face_pager);
	}

	private void showTextInput(){
		try {
			// Remembers the choice so the next opened chat starts in text mode; onDestroy saves it
			// to preferences.
			InputHabit.setTextType();
			bottomEditLayout.setVisibility(View.VISIBLE);
			voiceRecorderButton.setVisibility(View.GONE);
			continuousRecorderButton.setVisibility(View.GONE);
			
			// With an empty box the send button shows the cancel icon (mode 1) or the more-panel
			// icon, and inputEmpty makes it toggle instead of send.
			String text = inputEdit.getText().toString().trim();
			if(TextUtils.isEmpty(text))
			{
				if (sendMode == 1) {
					voiceToggleButton.setImageResource(R.drawable.icon_qqh_voice);
					sendButton.setImageResource(R.drawable.icon_qqh_cancel);
				}
				else {
					voiceToggleButton.setImageResource(R.drawable.custom_service_detail_bottom_voice);
					sendButton.setImageResource(R.drawable.custom_service_detail_bottom_select);
				}
				inputEmpty=true;
			}
			else
			{
				sendButton.setImageResource(R.drawable.custom_service_detail_bottom_send);
				inputEmpty=false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void showVoiceInput(){
		try {
			InputHabit.setVoiceType();
			// Hides the keyboard and both panels before swapping the text bar for the two recorder
			// buttons.
			inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
			faceLayout.setVisibility(View.GONE);			
			moreLayout.setVisibility(View.GONE);
			
			bottomEditLayout.setVisibility(View.GONE);
			voiceRecorderButton.setVisibility(View.VISIBLE);
			continuousRecorderButton.setVisibility(View.VISIBLE);
			if (sendMode == 1) {
				voiceToggleButton.setImageResource(R.drawable.icon_qqh_keyboard);
				sendButton.setImageResource(R.drawable.icon_qqh_cancel);
			}
			else {
				voiceToggleButton.setImageResource(R.drawable.custom_service_detail_bottom_keyboard);
				sendButton.setImageResource(R.drawable.custom_service_detail_bottom_select);
			}
			// In voice mode the box counts as empty, so the send button cancels mode 1 or toggles
			// the more panel.
			inputEmpty=true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//左上角返回按钮点击事件
	View.OnClickListener backClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Saves the draft and session, then finishes.
			exitChat(true);
		}
	};
	//右上角好友和群详情点击事件
	View.OnClickListener rightClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			try {
				// In a group, the group is looked up again if missing, and the info screen is
				// handed it through GroupInformationActivity.groupInfo and
				// GroupRepository.setMembers before it starts.
				if (isGroupChat) {
					if (group == null) {
						group = GroupRepository.findGroup(String.valueOf(userId));
					}
					if (group != null) {
						GroupInformationActivity.groupInfo =group;
						GroupRepository.setMembers(group.getMembers());
						Intent intent=new Intent(CustomServiceListDetail.this,GroupInformationActivity.class);
						//告知是否有聊天数据
						if (messages != null && messages.size() > 0) {
							intent.putExtra("isHasData", true);
						}
						// A nickname returned from this screen is inserted into the input box;
						// otherwise the chat reloads (see onActivityResult).
						startActivityForResult(intent, infoRequestCode);
					}
				}
				else {
					Intent intent = new Intent(CustomServiceListDetail.this,CustomServiceListDetailInfo.class);
					intent.putExtra("friendid",String.valueOf(userId));
					intent.putExtra("isGroupChat", isGroupChat);
					//告知是否有聊天数据
					if (messages != null && messages.size() > 0) {
						intent.putExtra("isHasData", true);
					}
					startActivityForResult(intent, infoRequestCode);
				}
				// Passing the list view with a null event runs onTouch's list branch, which hides
				// the keyboard and panels without reading the event.
				onTouch(listView, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private boolean timerRunning = false;
	private int tickCount = 0;
	private Handler timerHandler = new Handler();
	/**
	 * Once started, reschedules itself every second while tickCount is at most 3, then clears
	 * timerRunning and puts titleName back as the title. tickCount is not reset in this class.
	 */
	private Runnable timerTask = new Runnable() {
		@Override
		public void run() {
			try {
				tickCount++;
				if (tickCount <= 3) {
					timerRunning = true;
					timerHandler.postDelayed(this, 1000);
				}
				else {
					timerRunning = false;
					titleText.setText(titleName);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
	};

	//语音播放回调
	VoicePlayer.Callback playerCallback = new VoicePlayer.Callback() {
	};

	private int facePageCurrent;

	//消息长按菜单
	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
		// Rows in state 6, 9, 10 or 11 get no menu, but the long press is still consumed by
		// returning true.
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
			try {
				final ContentItem item = messages.get(position);
				if (item.getState() != 6 && item.getState() != 9 && item.getState() != 10 && item.getState() != 11) {
					// Locked messages (position 1) and ones already burning only offer recall and
					// delete, as in the bubble's own menu, and remove from the adapter rather than
					// from messages.
					if (item.getPosition() != 1 && !item.isPinned()) {
						new MessageMenuDialog(CustomServiceListDetail.this, position, new MessageMenuListener() {
							//转发
							@Override
							public void onForward() {
								try {
									// The message is handed to ForwardMessageActivity through a
									// static field. On return, forwardRequestCode reloads the
									// session and read counts.
									ForwardMessageActivity.sharedMessage = item;
									Intent intent = new Intent(CustomServiceListDetail.this, ForwardMessageActivity.class);
									intent.putExtra("toUserID", "" + userId);
									intent.putExtra("isGroupChat", isGroupChat);
									startActivityForResult(intent, forwardRequestCode);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							//复制
							@Override
							public void onCopy() {
								try {
									((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setText(item.getDescription());
									showToastOnActivity("复制成功");
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							//撤回
							@Override
							public synchronized void onRecall() {
								// On a successful recall, the local removal runs on the UI thread
								// through this dialog's own onDelete.
								OtherUtil.getInstance(getApplicationContext()).recallMessage(item.getRemark(), isGroupChat, "" + userId, group, new OtherUtil.Callback() {
									@Override
									public void onSuccess() {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												onDelete();
											}
										});
									}
								});
							}

							//删除
							@Override
							public synchronized void onDelete() {
								try {
									// Removes the message from the store by token, then from
									// messages by identity, so the row index at press time no
									// longer matters.
									messageStore.deleteByToken(item.getRemark());
									// Removes the long-pressed message itself, wherever it now
									// sits in the list.
									messages.remove(item);
									sortAndRefresh();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onCollect() {
								OtherUtil.getInstance(getApplicationContext()).collectMessage(item, isGroupChat, "" + userId);
							}

							//从此条开始播放
							@Override
							public void onPlayFrom() {
								// Queues every playable message from this row to the end.
								playFrom(position);
							}

							//保存视频
							@Override
							public void onSaveVideo() {
								try {
									// Copies the item's introduction path to a file named after
									// the current time in milliseconds plus '.mp4'. An empty
									// result counts as failure, and a saved file is passed to the
									// media scanner.
									String path = FileUtils.saveFile(item.getIntroduction(), System.currentTimeMillis() + ".mp4");
									if (!TextUtils.isEmpty(path)) {
										Toast.makeText(CustomServiceListDetail.this, "文件已保存至" + path, Toast.LENGTH_LONG).show();
										MediaScannerConnection.scanFile(CustomServiceListDetail.this, new String[]{path}, null, null);
									} else {
										Toast.makeText(CustomServiceListDetail.this, "保存失败", Toast.LENGTH_SHORT).show();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onSelect() {
							}
						}, item).show();
					} else {
						// Locked or pinned messages offer only recall and delete. Both delete
						// through a fresh MessageDatabase and adapter.removeMessage rather than
						// messages.remove.
						new DeleteMessageDialog(CustomServiceListDetail.this, new DeleteMessageListener() {
							@Override
							public void onRecall() {
								OtherUtil.getInstance(CustomServiceListDetail.this).recallMessage(item.getRemark(), isGroupChat, "" + userId, group, new OtherUtil.Callback() {
									@Override
									public void onSuccess() {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												new MessageDatabase(CustomServiceListDetail.this).deleteByToken(item.getRemark());
												adapter.removeMessage(item);
											}
										});
									}
								});
							}

							@Override
							public void onDelete() {
								try {
									new MessageDatabase(CustomServiceListDetail.this).deleteByToken(item.getRemark());
									adapter.removeMessage(item);
									Toast.makeText(CustomServiceListDetail.this, "删除成功", Toast.LENGTH_SHORT).show();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, item).show();
					}
					return true;
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
	};

	@Override
	protected void onResume() {
		// Tags PushUtil with this chat's id while it is in the foreground; onPause clears the tag.
		PushUtil.tag=String.valueOf(userId);
		// A forward made from another screen asks for a full reload here; the flag is cleared so
		// the reload happens once.
		if (ForwardMessageActivity.isRefreshPending) {
			loadSession(false);
			ForwardMessageActivity.isRefreshPending = false;
			reloadReadCounts();
		}

		if(intercomMode){
			showToastOnActivity("对讲机模式已开启");
		}
		updateTitleAndAvatars();
		try {
			inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
			if (voiceRecorderButton != null) {
				voiceRecorderButton.resume();
			}
			if(continuousRecorderButton != null)
			{
				// The continuous recorder is reset while the single one resumes.
				continuousRecorderButton.reset();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onResume();
	}

	@Override
	protected void onPause() {
		// Stops playback, closes the video recorder, stops or resets both recorders, ends intercom
		// mode and empties the play queue.
		super.onPause();
		PushUtil.tag="";
		try {
			if (adapter != null) {
				adapter.stopVoice();//停止播放
				adapter.resetPlayState();
			}
			if(videoRecorderView != null)
			{
				videoRecorderView.setVisibility(View.GONE);
				videoRecorderView.close();
			}
			if (continuousRecorderButton != null) {
				if (continuousRecorderButton.isRecording) {
					continuousRecorderButton.stopRecord();
				}
				else {
					continuousRecorderButton.reset();
				}
			}
			if (voiceRecorderButton != null) {
				if (voiceRecorderButton.isRecording) {
					voiceRecorderButton.stopRecord();
				}
				else {
					voiceRecorderButton.reset();
				}
			}
			stopIntercom();
			clearPlayQueue();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//发送图片
	private void pickPhoto(){
		// The album screen's result is handled under photoRequestCode.
		startActivityForResult(new Intent(this, AlbumActivity.class), photoRequestCode);
	}
	//发送文件
	private void pickFile(){
		// Any openable content type can be picked; the result goes to sendFile.
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.setType("*/*");
		i.addCategory(Intent.CATEGORY_OPENABLE);
		startActivityForResult(i, fileRequestCode);
	}

	//Activity返回事件
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// While intercom mode is on, returning from any screen keeps the screen awake.
		if (intercomMode) {
			keepScreenOn();
		}
		// Result code 5 from any launched screen closes the chat without moving the session;
		// exitChat(false) still saves the draft. Any other code besides RESULT_OK is ignored.
		if (resultCode == 5) {	
			exitChat(false);			
			return;
		}
		else if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		// 选人（艾特）
		case 999:
			try {
				// Appends the chosen member's nickname plus a space, moves the cursor to the end
				// and records the id as a mention.
				UserInfo userBean = (UserInfo) data.getSerializableExtra("userBean");
				String lastContent = inputEdit.getText().toString();
				inputEdit.setText(lastContent + userBean.getNickName()+" ");
				inputEdit.setSelection(inputEdit.length());
				atUserIds.add(userBean.getUserId());
			} catch (Throwable e) {
				e.printStackTrace();
			}
			break;
		// 拍照或照片取回
		case photoRequestCode:
			try {
				if (data != null) {
					// A taken photo comes back as one 'url'; gallery picks are read from
					// BitmapUtils.cache, which is cleared after they are all sent. The second
					// sendImage argument is the original path only when 'isSendOriginal' is set,
					// and empty otherwise.
					boolean isTakePhoto = data.getBooleanExtra("isTakePhoto", false);
					boolean isSendOriginal = data.getBooleanExtra("isSendOriginal", false);
					if (isTakePhoto) {
						String fileUri = data.getStringExtra("url");
						if (isSendOriginal) {
							sendImage(fileUri,fileUri);
						}
						else {
							sendImage(fileUri,"");
						}
					}
					else {
						for (int i = 0; i < BitmapUtils.cache.size(); i++) {
							if (isSendOriginal) {
								sendImage(BitmapUtils.cache.get(i).getImagePath(), BitmapUtils.cache.get(i).getImagePath());
							}
							else {
								sendImage(BitmapUtils.cache.get(i).getImagePath(),"");
							}
						}
						BitmapUtils.clearCache();
					}
				}
			} catch (Throwable e) {	
				e.printStackTrace();
			}
			break;

		//文件传输	
		case fileRequestCode:
			try {
				sendFile(data);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			break;
		//会话消息转发
		case forwardRequestCode:
			try {
				// After forwarding, the full item list is reloaded and the read counts are
				// refetched from scratch.
				loadSession(false);
				reloadReadCounts();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			break;
		//群信息
		case infoRequestCode:
			try {
				String nickname = "";
				if (data != null) {
					nickname = data.getStringExtra("nickname");
				}
				// A returned nickname is inserted at the cursor with id "-99", so it is not
				// recorded as a mention. Otherwise the session is reloaded in full, an older page
				// is loaded and read counts are refetched.
				if (!TextUtils.isEmpty(nickname)) {
					insertMention(nickname,"-99");
				}
				else {
					loadSession(false);
					loadMore();
					reloadReadCounts();
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
			break;
		//发送位置
		case locationRequestCode:
			try {
				sendLocation(data);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			break;
		// A result with a 'token' and a 'count' overwrites that message's read count and
		// re-applies counts to the list.
		case 10:
			try {
				if (data != null) {
					int count = data.getIntExtra("count", 0);
					String remark = data.getStringExtra("token");
					if (!TextUtils.isEmpty(remark)) {
						updateReadCount(remark,count);
						applyReadCounts();
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}			
			break;
		default:
			break;
		}
	}

	private void sendLocation(Intent data){
		try {
			// Unlike text, voice, video and image sends, location and file sends take no sendMode.
			PushUtil.getInstance(getApplicationContext()).sendLocationMessage(data,isGroupChat, group,myUserId + "", userId + "", new PushUtil.Callback2() {
				
				@Override
				public void onSent(ContentItem result) {
					messages.add(result);
					refreshAfterSend();
					listView.setSelection(messages.size());
				}
				
				@Override
				public void onDelivered(ContentItem result) {
					updateReadCount(result.getRemark(),isGroupChat ? (group.getMembers().size() - 1) : 1);
					refreshOnUiThread();
				}
				
				@Override
				public void onFailed(ContentItem result) {
					refreshOnUiThread();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//文件
	private void sendFile(Intent data){
		// Has no try/catch of its own; onActivityResult wraps the call.
		PushUtil.getInstance(getApplicationContext()).sendAttachmentMessage(data, isGroupChat, group,myUserId + "", userId + "", new PushUtil.Callback2() {
			@Override
			public void onSent(ContentItem result) {
				messages.add(result);
				refreshAfterSend();
				listView.setSelection(messages.size());
			}

			@Override
			public void onDelivered(ContentItem result) {
				updateReadCount(result.getRemark(),isGroupChat ? (group.getMembers().size() - 1) : 1);
				refreshOnUiThread();
			}

			@Override
			public void onFailed(ContentItem result) {
				refreshOnUiThread();
			}
		});
	}
	//图片
	private void sendImage(String filePath,String originalPath){
		try {
			Bitmap bitmap = BitmapUtils.loadLarge(filePath);
			// The thumbnail is written to AppPaths.imageDir under the current time in milliseconds
			// with a '.jpg1' extension, and its parent folder is created first.
			String thumbPath = AppPaths.imageDir + System.currentTimeMillis() + ".jpg1";
			//创建文件夹
			File folder = new File(thumbPath.substring(0, thumbPath.lastIndexOf('/')));
			folder.mkdirs();	

			ByteArrayOutputStream ops = new ByteArrayOutputStream();
			// Compresses at quality 100, then while the output exceeds 200 KB retries at 80, 60,
			// 40, 20 and 0. For example, 350 KB at 100 and 180 KB at 80 stops after one retry. If
			// quality 0 is still over 200 KB, that last result is written anyway.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ops);
			int options = 80;
			while (ops.toByteArray().length / 1024 > 200 && options >= 0) {
				ops.reset(); // 重置baos即清空baos
				bitmap.compress(Bitmap.CompressFormat.JPEG, options, ops); // 这里压缩options%，把压缩后的数据存放到baos中
				options -= 20;
			}
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(thumbPath);
				out.write(ops.toByteArray());
				// The bitmap is recycled only after its compressed bytes are written.
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
				// Sends the compressed thumbnail path and the original path, which is empty when
				// the original is not requested.
				PushUtil.getInstance(getApplicationContext()).sendThumbnailMessage( isGroupChat, originalPath,group,myUserId + "", userId + "", thumbPath, sendMode,new PushUtil.Callback2() {
					
					@Override
					public void onSent(ContentItem result) {
						messages.add(result);
						refreshAfterSend();
						listView.setSelection(messages.size());
					}
					
					@Override
					public void onDelivered(ContentItem result) {
						updateReadCount(result.getRemark(),isGroupChat ? (group.getMembers().size() - 1) : 1);
						refreshOnUiThread();
					}
					
					@Override
					public void onFailed(ContentItem result) {
						refreshOnUiThread();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				try {
					if (out != null) {
						// Flushes and closes the file whether or not the send call threw.
						out.flush();
						out.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		catch(Throwable e){
			e.printStackTrace();	
		}
	}
	

	//保存草稿并退出
	public void exitChat(boolean isBack) {
		// The draft is stored untrimmed when its trimmed form is non-empty, and removed otherwise;
		// ChatInitializer.save(this) follows either way.
		try {
			String draft = inputEdit.getText().toString().trim();
			if(!TextUtils.isEmpty(draft)){
				ChatInitializer.saveDraft(userId+"", inputEdit.getText().toString(),isGroupChat);
			}
			else{
				ChatInitializer.removeDraft(userId+"", isGroupChat);
			}
			ChatInitializer.save(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// Clears the static player callback and releases the adapter before finishing. With
			// isBack, the session is also saved, which moves it to the top of the recent list.
			VoicePlayer.callback = null;
			if(adapter != null){
				adapter.release();
			}
			if (isBack) {
				saveSession();
			}
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Nulls the static adapter so the next chat screen creates its own, saves the input habit
		// and clears message highlight flags.
		adapter = null;
		InputHabit.saveToPrefs(this);
		clearFlags();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				// Back closes the more panel, the emoji panel or the video recorder first, one per
				// press; only with all of them closed does it leave through exitChat(true).
				if (moreLayout.getVisibility() == View.VISIBLE) {
					moreLayout.setVisibility(View.GONE);
					faceLayout.setVisibility(View.GONE);
					return true;
				}
				if (faceLayout.getVisibility() == View.VISIBLE) {
					moreLayout.setVisibility(View.GONE);
					faceLayout.setVisibility(View.GONE);
					return true;
				}
				if (videoRecorderView.getVisibility() == View.VISIBLE) {
					videoRecorderView.setVisibility(View.GONE);
					videoRecorderView.close();
					return true;
				}
				exitChat(true);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	//更新标题和头像
	private synchronized void updateTitleAndAvatars(){
		// Fills avatar fields only for items that are not enabled and have no extension yet: in a
		// group from the member whose id is the item's category, in a one-to-one chat from the
		// contact. Synchronized on the activity, like the refresh helpers that call it.
		if (isGroupChat) {
			if (group == null) {
				group = GroupRepository.findGroup(String.valueOf(userId));
			}
			if (group != null) {
				titleName = group.getName();
				titleText.setText(titleName);
				for (int i = 0; i < messages.size(); i++) {
					ContentItem item = messages.get(i);
					if (!item.isEnabled() && TextUtils.isEmpty(item.getExtension())) {
						UserInfo memberInfo = group.getMember(item.getCategory());
						//加载头像
						if (memberInfo != null) {
							item.setExtension(memberInfo.getHeadImgThumb());
							item.setBaseName(memberInfo.getHeadImgUrl());
						}
					}
				}
			}
		}
		//获取对话人信息和更新头像
		else {
			UserInfo selected = ContactRepository.findUser(String.valueOf(userId));
			if (selected != null) {
				// A self-chat keeps its file-transfer title.
				if (!isSelf) {
					titleName = selected.getNickName();
				}
				titleText.setText(titleName);
				for (int i = 0; i < messages.size(); i++) {
					ContentItem item = messages.get(i);
					if (!item.isEnabled() && TextUtils.isEmpty(item.getExtension())) {
						item.setExtension(selected.getHeadImgThumb());
						item.setBaseName(selected.getHeadImgUrl());
					}
				}
			}
		}
	}
	public synchronized void sortAndRefresh() {
		try {
			// A single message needs no sort and goes through refreshOnUiThread, which also
			// creates the adapter if needed. Otherwise the list is sorted and a notify is posted.
			if (messages.size() == 1) {
				refreshOnUiThread();
				return;
			}
			Collections.sort(messages, messageComparator);//messages进行排序
			refreshHandler.sendMessage(refreshHandler.obtainMessage());//异步消息刷新
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//刷新页面，更新头像后按时间排序
	public synchronized void refreshList(final boolean scrollToEnd) {
		// Runs on the UI thread, and both branches update avatars, sort, and create or refresh the
		// adapter. With scrollToEnd true, an existing adapter jumps to the bottom only when
		// loadingMore is false; with false, the list always jumps to the bottom.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					listView.setFocusable(true);
					listView.setFocusableInTouchMode(true);
					if (scrollToEnd) {
						updateTitleAndAvatars();//更新头像
						Collections.sort(messages, messageComparator);
						if (adapter == null) {//直接新建一个adapter
							adapter = new ForwardContactAdapter(activity,messages, activity);
							listView.setAdapter(adapter);
							listView.setSelection(messages.size());
						}
						else {
							adapter.setData(messages, activity);
							refreshHandler.sendMessage(refreshHandler.obtainMessage());
							if (!loadingMore) {
								listView.setSelection(messages.size());
							}
						}
					}
					else {
						updateTitleAndAvatars();
						Collections.sort(messages, messageComparator);
						if (adapter == null) {
							adapter = new ForwardContactAdapter(activity,messages, activity);
							listView.setAdapter(adapter);
						}
						else {
							adapter.setData(messages, activity);
							refreshHandler.sendMessage(refreshHandler.obtainMessage());
						}
						listView.setSelection(messages.size());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	//消息发送后更新列表
	private synchronized void refreshAfterSend() {
		// Runs on the caller's thread and does not sort, so a just-appended item stays last until
		// the next sort. An existing adapter is only notified through refreshHandler, not given
		// the list again.
		try {
			listView.setFocusable(true);
			listView.setFocusableInTouchMode(true);
			updateTitleAndAvatars();

			if (adapter == null) {
				adapter = new ForwardContactAdapter(this, messages, this);
				listView.setAdapter(adapter);
			}
			else {
				refreshHandler.sendMessage(refreshHandler.obtainMessage());
			}
			listView.setSelection(messages.size());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private synchronized void refreshOnUiThread() {
		// Posted to the UI thread; follows the same steps as refreshList(true).
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					listView.setFocusable(true);
					listView.setFocusableInTouchMode(true);
					updateTitleAndAvatars();
					Collections.sort(messages, messageComparator);
					if (adapter == null) {
						adapter = new ForwardContactAdapter(CustomServiceListDetail.this,messages, CustomServiceListDetail.this);
						listView.setAdapter(adapter);
						listView.setSelection(messages.size());
					}
					else {
						adapter.setData(messages, CustomServiceListDetail.this);
						refreshHandler.sendMessage(refreshHandler.obtainMessage());
						if (!loadingMore) {
							listView.setSelection(messages.size());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	//把当前会话移到最近会话列表的最前面并保存
	private void saveSession(){
		try {
			//获得全部会话
			List<ItemList> sessions = RecentRecordRepository.getAll();
			// Finds this chat's entry, removes it and re-inserts it at index 0, so an entry at
			// index 3 of 5 moves to the front.
			int index = -1;
			for (int i = 0; i < sessions.size(); i++) {
				if (sessions.get(i).matchesState(userId, isGroupChat)) {
					index = i;
					break;
				}
			}

			ItemList session;
			//存在会话
			if (index >= 0) {
				session = sessions.get(index);
				sessions.remove(index);
			}
			else {
				session = new ItemList(isGroupChat);
			}
			// A group missing from GroupRepository stops without saving. In a one-to-one chat, an
			// unknown contact also stops unless the chat is with oneself.
			if (isGroupChat) {
				GroupChatInfo group = GroupRepository.findGroup(userId + "");
				if (group == null) {
					return;
				}
				session.setCursor(group.getHeadImgThumb());
				session.setNextCursor(group.getHeadImgUrl());
			}
			else {
				UserInfo contactInfo = ContactRepository.findUser(userId + "");
				//找到对应好友信息
				if (contactInfo != null) {
					session.setCursor(contactInfo.getHeadImgThumb());
					session.setNextCursor(contactInfo.getHeadImgUrl());
				}
				else if (!TextUtils.equals(userId + "", AccountManager.getInstance().getUserId())) {
					return;
				}
			}
			//userid和名称
			session.setTotal(userId);
			session.setActiveCount(0);
			session.setCacheKey(titleName);
			session.setItems(messages);
			// Both branches leave the entry first in the list.
			if (sessions.size() > 0) {
				sessions.add(0, session);
			}
			else {
				sessions.add(session);
			}
			RecentRecordRepository.saveAll(sessions);
			//删除未读标示
			messageStore.markRead(userId + "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//导入会话信息
	private void loadSession(boolean isScrollEnd){
		try {
			// A group missing from the repository throws at getName, and the catch ends the load
			// with messages unchanged.
			if(isGroupChat){
				group = GroupRepository.findGroup(userId + "");
				titleName = group.getName();
				titleText.setText(group.getName());
			}
			List<ItemList> sessions = RecentRecordRepository.getAll();
			if(sessions == null || sessions.size() == 0){
				return;
			}
			int index = -1;
			for (int i = 0; i < sessions.size(); i++) {
				if (sessions.get(i).matchesState(userId,isGroupChat)) {
					index = i;
					break;
				}
			}
			if (index < 0) {
				return;
			}
			//赋值会话内容
			currentSession = sessions.get(index);
			// Resets to false a stored flag keyed by the session's id.
			if(preferences.getBoolean(currentSession.getTotal()+"")){
				preferences.putBoolean(currentSession.getTotal()+"", false);
			}
			List<ContentItem> sources = currentSession.getItems();
			// Clears the checked state left on stored items.
			for (ContentItem item : sources) {
				if (item.isChecked()) {
					item.setChecked(false);
				}
			}
			// Opening the chat shows the trimmed item list from trimItems, while reloads take
			// every stored item.
			if (isScrollEnd) {
				messages = currentSession.trimItems();
			}
			else {
				messages = currentSession.getItems();
			}
			refreshOnUiThread();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void reloadReadCounts() {
		// Clears counts, cursor and paging flag so that loadReadCounts starts over from the newest
		// countable message.
		readCounts.clear();
		needsRefresh = true;
		lastMessageId = "";
		loadReadCounts();
	}

	//表情包布局
	private void initFaceViews() {
		// Cell positions map into emojiNames by the face map's key-set iteration order.
		Set<String> keySet = IMApplication.getInstance().getFaceMap().keySet();
		emojiNames = new ArrayList<String>();
		emojiNames.addAll(keySet);
		Set<String> keySet2 = IMApplication.getInstance().getStickerMap().keySet();
		stickerNames = new ArrayList<String>();
		stickerNames.addAll(keySet2);
		//IM聊天表情1的布局list
		List<View> pageViews1 = new ArrayList<View>();
		// Six grids are built with categories 0 to 5, and only pageViews1 is given to the pager.
		for (int i = 0; i < 6; i++) {
			pageViews1.add(createFaceGrid(i,0));
		}
		//IM聊天表情2的布局list
		List<View> pageViews2 = new ArrayList<View>();
		for (int i = 0; i < 1; i++) {
			pageViews2.add(createFaceGrid(i,0));
		}
		final FacePagerAdapter adapter = new FacePagerAdapter(pageViews1);
		facePager.setAdapter(adapter);
		facePager.setCurrentItem(facePage); 
		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(facePager);
		runOnUiThread(new Runnable() {	
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
			}
		});
		faceLayout.setVisibility(View.GONE);
		moreLayout.setVisibility(View.GONE);
		// Page changes are observed through the indicator, which is attached to the pager, and
		// stored in facePage.
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}
			  
            @Override  
            public void onPageSelected(int position) {  
                facePage = position;  
            }  
		});
	}
	private GridView createFaceGrid(int categroy, int start) {
		GridView gridView = new GridView(this);
		// Seven columns; each cell's adapter data comes from FaceGridAdapter for the given
		// category.
		gridView.setNumColumns(7);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setBackgroundColor(Color.TRANSPARENT);
		gridView.setCacheColorHint(0);
		gridView.setHorizontalSpacing(1);
		gridView.setVerticalSpacing(1);
		gridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		gridView.setGravity(Gravity.CENTER);

		// 绑定数据源
		FaceGridAdapter adapter = new FaceGridAdapter(this, categroy);
		gridView.setAdapter(adapter);
		gridView.setOnTouchListener(createMoveBlocker());
		// 表情的单击事件响应。
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// The cell whose position equals IMApplication.pageSize is the delete key; every other
					// cell inserts an emoji name.
					//每页最后一个是删除键
					if (position == IMApplication.pageSize) {
						int selection = inputEdit.getSelectionStart();
						String text = inputEdit.getText().toString();
						// With the cursor at the start, nothing is deleted.
						if (selection > 0) {
							String text2 = text.substring(selection - 1, selection);
							if ("]".equals(text2)) {
								// Deleting after a closing ']' removes back to the last '[' before
								// the cursor; for "x[ab]" with the cursor at 5 this deletes
								// positions 1 to 5.
								int start = text.lastIndexOf("[", selection - 1);
								inputEdit.getText().delete(start, selection);
								return;
							}
							inputEdit.getText().delete(selection - 1, selection);
						}
					}

					else {
						// The emoji index is page × pageSize + cell; with a pageSize of 20, cell 4
						// on page 2 is emojiNames[44].
						int emojiIndex = (facePage *  IMApplication.pageSize) + position;
						String text = inputEdit.getText().toString();
						int index = inputEdit.getSelectionStart(); // 获取光标位置
						StringBuilder sb = new StringBuilder(text);
						sb.insert(index,emojiNames.get(emojiIndex));// 设置到指定位置
						inputEdit.setText(EmojiSpanUtils.toEmoticonSpannable(CustomServiceListDetail.this,sb.toString(),true));
						index += emojiNames.get(emojiIndex).length();
						int size = inputEdit.getEditableText().toString().length();
						// Re-rendering with spans can change the text length, so the cursor is
						// clamped to the new size.
						if (index <= size) {
							inputEdit.setSelection(index);
						}
						else {
							index = size;
							inputEdit.setSelection(index);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		 
		return gridView;
	}
	
	//拦截表情页内的滑动
	private View.OnTouchListener createMoveBlocker() {
		
		return new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming ACTION_MOVE keeps the grid from scrolling. Down and up are not
				// consumed, so taps still reach the item click listener.
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					return true;
				default:
					break;
				}
				return false;
			}
		};
	}
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		try {
			switch (view.getId()) {
			//输入
			case R.id.custom_service_detail_bottom_edit:
				// Shows the keyboard and hides the panels on finger up; returning false leaves the
				// EditText's own touch handling in place.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					inputMethodManager.showSoftInput(inputEdit, 0);
					faceLayout.setVisibility(View.GONE);
					moreLayout.setVisibility(View.GONE);	
				}			
				break;
			case R.id.custom_service_detail_listView:{
					inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
					faceLayout.setVisibility(View.GONE);
					moreLayout.setVisibility(View.GONE);	
					// Any list touch resets the adapter's lastClickTime.
					adapter.lastClickTime = 0L;
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Sends the voice clip at position to the server's speech recognition and shows the text under
	 * its bubble (the clip must be downloaded first).
	 */
	public void convertVoiceToText(int position){
		try {
			final ContentItem item = messages.get(position);
			// The alias holds the local file path and is empty until the clip has been downloaded.
			if (TextUtils.isEmpty(item.getAlias())) {
				showToastOnActivity("语音尚未下载");
				return;
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					String text = "";
					try {
						// Uploads the file to the speech-to-text URL on a worker thread; a reply
						// that passes OtherUtil.isOk yields its 'result' field.
						String reply = ImApi.uploadFileToPath(ImUrls.getInstance(getApplicationContext()).voiceToTextUrl(), item.getAlias());
						if (OtherUtil.isOk(reply)) {
							text = new JSONObject(reply).optString("result");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					final String result = text;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (TextUtils.isEmpty(result)) {
								showToastOnActivity("转换失败");
								return;
							}
							// Stores the text as the item's summary, marks it selected and
							// refreshes; an empty result only shows a failure toast.
							item.setSummary(result);
							item.setSelected(true);
							refreshHandler.sendMessage(refreshHandler.obtainMessage());
						}
					});
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//在光标处插入文字，userid为"-99"时不记录艾特
	public void insertMention(String string, String userid){
		try {
			int index = inputEdit.getSelectionStart(); 
			inputEdit.getEditableText().insert(index, string);// 设置到指定位置	
			// Switches to text input so the inserted text is visible and the send icon updates.
			showTextInput();
			if(!TextUtils.equals(userid, "-99")){
				atUserIds.add(userid);	
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stopVoice() {
		if (adapter != null) {
			// When an intercom clip is playing, its queue head is dropped before playback stops.
			if (adapter.isPlaying() && intercomMode) {
				removeIntercomHead();
			}
			adapter.stopVoice();
			adapter.resetPlayState();
		}
		clearPlayQueue();
	}

	public boolean isIntercomPlaying(ContentItem selectedItem){
		boolean isListenable = false;
		try {
			// True only in intercom mode and only for the queue head (by identity), and false
			// while either recorder is recording.
			if (intercomMode && voiceQueue!=null && voiceQueue.size() > 0 && voiceQueue.get(0) == selectedItem){
				isListenable = true;
			}
			else {
				isListenable = false;
			}
			if (continuousRecorderButton != null && continuousRecorderButton.isRecording) {
				isListenable = false;
			}
			if (voiceRecorderButton != null && voiceRecorderButton.isRecording) {
				isListenable = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isListenable;
	}

	public void stopIntercom(){
		try {
			// Stops continuous recording, lets the screen turn off and shows a toast only if
			// intercom mode was on, then empties the intercom queue.
			continuousRecorderButton.stopRecord();
			if(intercomMode){
				allowScreenOff();
				showToastOnActivity("对讲机模式已关闭");
			}
			intercomMode = false;
			voiceQueue.clear();
			voiceQueue = new ArrayList<>();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void removeIntercomHead(){
		try {
			if(intercomMode){
				// Removes the head only in intercom mode; an empty queue throws, and the catch
				// logs it.
				voiceQueue.remove(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isQueueHead(ContentItem selectedItem){
		boolean isListenable = false;
		try {
			// Compares by identity, so an equal but different ContentItem does not match.
			if (playQueue != null && playQueue.size() > 0 && playQueue.get(0) == selectedItem) {
				isListenable = true;
			}
		}  
		catch (Exception e) {
			e.printStackTrace();
		}
		return isListenable;
	}
	//滚动到下一条语音消息
	public void scrollToNextVoice(int selectedIndex) {
		// Checks and scrolls to the first row after selectedIndex in state 3 or 31; if no such row
		// follows, nothing happens.
		for (int i = selectedIndex + 1; i < messages.size(); i++) {
			if (messages.get(i).getState() == 3 ||
				messages.get(i).getState() == 31) {
				listView.requestFocus(); 
				listView.setItemChecked(i, true); 
				listView.setSelection(i);
				listView.smoothScrollToPosition(i);
				break;
			}
		}
	}
	public void clearPlayQueue(){
		try {
			// Clears the old list and then replaces it with a new one.
			playQueue.clear();
			playQueue = new ArrayList<>();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void removePlayQueueHead(){
		try {
			if (playQueue.size() > 0) {
				playQueue.remove(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void addToPlayQueue(ContentItem selectedItem){
		try {
			// Appends in call order, so playFrom queues messages oldest first.
			playQueue.add(selectedItem);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//从指定位置开始依次播放语音
	public void playFrom(int selectedIndex){
		// Ends intercom mode, queues every state-3 or state-31 message from selectedIndex to the
		// end in list order, then sorts and refreshes the list.
		try {
			stopIntercom();
			for (int i = selectedIndex; i < messages.size(); i++) {
				if (messages.get(i).getState() == 3
						|| messages.get(i).getState() == 31) {
					addToPlayQueue(messages.get(i));
				}
			}
			sortAndRefresh();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//从指定位置开始依次播放收到的语音
	public void playUnheardFrom(int selectedIndex){
		try {
			stopIntercom();
			for (int i = selectedIndex; i < messages.size(); i++) {
				ContentItem item=messages.get(i);
				// Like playFrom, but only items with count 3 that are not enabled are queued.
				if ((item.getState() == 3
						|| item.getState() == 31)
						&& item.getCount() == 3
						&& !item.isEnabled()) {
					addToPlayQueue(messages.get(i));
				}
			}
			sortAndRefresh();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void highlightMessage(final String path,final int keepingPosition,final ContentItem item){
		// Static, reaching the static adapter and listView; it flags the item with the given text
		// and scrolls to keepingPosition.
		item.setFlagged(true);
		item.setFlagText(path);
		adapter.notifyDataSetChanged();
		listView.setSelection(keepingPosition);
	}
	 /**
     * 清除消息标记
     */
	private void clearFlags() {
		// Removes every highlight set by highlightMessage before the screen is destroyed.
		for (ContentItem item : messages) {
			item.setFlagText("");
			item.setFlagged(false);
        }
	}
	public void keepScreenOn(){
		if (rootLayout != null) {
			// Used while intercom mode is on; allowScreenOff undoes it in stopIntercom.
			rootLayout.setKeepScreenOn(true);
		}
    }
	public void allowScreenOff(){
		if (rootLayout != null) {
			rootLayout.setKeepScreenOn(false);
		}
	}

}
