/*
 * Lets the user pick contacts and groups and forward messages to them. The message is either the
 * one held in the static sharedMessage or the ones another app handed over through a send or view
 * intent. onCreate makes sure an account and the contact and group caches are loaded,
 * handleShareIntent turns the intent into pendingMessages, initViews wires the screen and
 * loadForwardTargets fills the list. Taps go through toggleSelection, which keeps selectedContacts
 * and the avatar strip in step. The confirm button starts a worker thread that, for each selected
 * target and message, stores a record copy with addRecordItem, uploads a file once and sends
 * through sendItem; the sending and finishing flags coordinate that thread with the UI.
 */
package com.ralnozo.sjtvim.customserver.forward;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnozo.sdk.AccountManager;
import com.ralnozo.sdk.cache.ContactRepository;
import com.ralnozo.sdk.cache.GroupRepository;
import com.ralnozo.sdk.cache.RecentRecordRepository;
import com.ralnozo.sdk.model.GroupChatInfo;
import com.ralnozo.sdk.utils.AppPaths;
import com.ralnozo.sdk.utils.FileUtil;
import com.ralnozo.sjtvim.util.FileUtils;
import com.ralnozo.sdk.utils.ImageLoadListener;
import com.ralnozo.sdk.utils.PushUtil;
import com.ralnozo.sdkjar.chat.HashUtil;
import com.ralnozo.sdkjar.chat.ImageLoader2;
import com.ralnozo.sdkjar.database.MessageDatabase;
import com.ralnozo.sdkjar.http.ImApi;
import com.ralnozo.sdkjar.model.ContentItem;
import com.ralnozo.sdkjar.model.ItemList;
import com.ralnozo.sdkjar.model.UserInfo;
import com.ralnozo.sdkjar.push.model.PushResult;
import com.ralnozo.sjtvim.MainActivity;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.accounts.Login;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.business.CircleProgressDialog;
import com.ralnozo.sjtvim.business.DeviceInfo;
import com.ralnozo.sjtvim.customserver.CustomServiceListDetail;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Extends the app's BaseActivity, whose static helpers report which activities are open; onCreate
 * and the after-send dialog use them to decide whether the main screen has to be started.
 */
public class ForwardMessageActivity extends BaseActivity {
    /**
     * Read from the "isGroupChat" extra; together with targetUserId it decides which list entry is
     * marked as the chat that opened this screen.
     */
    private boolean isGroupChat;
    private GroupChatInfo groupInfo;

    /**
     * Static, so it outlives this screen. It starts from another class's static value, is cleared
     * in onCreate and is set to true only after a share that reached the open chat.
     */
    public static boolean isRefreshPending = com.ralnozo.sdk.view.BaseActivity.isRefresh;

    /**
     * Id of the chat that opened this screen, from the "toUserID" extra; it may be null when
     * another app launched the screen.
     */
    private String targetUserId;
    private EditText searchEdit;
    private TextView confirmText;
    private ImageView backButton;
    private LinearLayout avatarContainer;
    private ListView contactList;
    /**
     * Created at the end of onCreate and used only by sendItem to delete a local record when the
     * server reports it deleted.
     */
    private MessageDatabase chatStore;
    private AvatarLoadListener avatarListener = new AvatarLoadListener();
    private RelativeLayout loadingLayout;

    /**
     * Users first, then groups; the search filter walks this list, so filtered results show users
     * before groups.
     */
    private List<ForwardContact> contacts = new ArrayList<ForwardContact>();
    /**
     * Groups first, then users; shown whenever the search box is empty.
     */
    private List<ForwardContact> allContacts = new ArrayList<ForwardContact>();
    /**
     * Either the same object as allContacts or a freshly filtered list. The adapter is always
     * built over this list, so a clicked position indexes straight into it.
     */
    private List<ForwardContact> displayedContacts = new ArrayList<ForwardContact>();
    /**
     * Selected targets in tap order; the worker thread sends to them in this order.
     */
    private List<ForwardContact> selectedContacts = new ArrayList<ForwardContact>();

    private ForwardContactAdapter adapter;

    /**
     * Static, set by the caller before starting this screen; it is forwarded only when isSharing
     * is false.
     */
    public static ContentItem sharedMessage;
    /**
     * Messages built from the share intent; each one is sent to every selected target.
     */
    private List<ContentItem> pendingMessages = new ArrayList<ContentItem>();
    /**
     * Set by every share branch of handleShareIntent, even when addFileMessage skipped a file, so
     * pendingMessages can be empty while this is true.
     */
    private boolean isSharing = false;
    /**
     * Set only when the share produced a link message.
     */
    private boolean hasLinkShare = false;

    /**
     * Keyed by id followed by the group flag, for example "42true" and "42false", so a user and a
     * group with the same id get separate views.
     */
    private HashMap<String, ImageView> avatarViews = new HashMap<String, ImageView>();
    private ImageLoader2 imageLoader;

    /**
     * Shows upload progress and also caches uploaded file URLs by local path, which the send loop
     * reuses.
     */
    private CircleProgressDialog progressDialog;
    /** 是否被finish */
    private boolean finishing = false;
    /** 避免防止多次重复提交消息 */
    private boolean sending = false;

    @Override
    public void finish() {
        // The worker thread checks this flag before each send and stops, so no messages go out
        // after the screen is closing.
        finishing = true;
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forward_message_activity);

        // When the main screen is not running, for example when another app launched this share
        // screen directly, the account and caches have not been loaded yet. Without a login, the
        // app's launch screen is started instead and onCreate returns before any views are set up.
        if (!BaseActivity.isExistActivity(MainActivity.class)) {
            AccountManager.loadAccount(this);
            if (!AccountManager.isLoggedIn()) {
                ForwardMessageActivity.this.finish();
                Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                startActivity(intent);
                return;
            }
            // Loads company data and both repositories so that loadForwardTargets has contacts and
            // groups to list.
            BaseActivity.getLoginCompanyData(ForwardMessageActivity.this);
            ContactRepository.load(this);
            GroupRepository.load(this);
        }
        this.imageLoader = new ImageLoader2(this);
        this.targetUserId = this.getIntent().getStringExtra("toUserID");
        this.isGroupChat = getIntent().getBooleanExtra("isGroupChat", false);
        if (this.isGroupChat) {
            // The id is passed through String.valueOf, so a null id becomes the text "null" rather
            // than null.
            this.groupInfo = GroupRepository.findGroup(String.valueOf(this.targetUserId));
        }
        // The order matters: pendingMessages and isSharing must be set before the confirm button
        // can be pressed, and initViews must find contactList before loadForwardTargets builds the
        // adapter.
        this.handleShareIntent();
        this.initViews();
        this.loadForwardTargets();
        this.chatStore = new MessageDatabase(this);
        // PushUtil's static sends store the sent message with the context that getInstance keeps;
        // a share can come before any chat screen has set it.
        PushUtil.getInstance(getApplicationContext());
        // A new forward starts with no refresh pending; the worker sets this again after a share
        // to the open chat.
        isRefreshPending = false;
    }

    private void handleShareIntent() {
        try {
            Intent intent = this.getIntent();
            Bundle extras = intent.getExtras();
            String action = intent.getAction();
            // Each share action first checks the login, sends the user to Login and finishes this
            // screen when no one is logged in.
            if (Intent.ACTION_SEND.equals(action)) {
                if (!AccountManager.isLoggedIn()) {
                    startActivity(new Intent(this, Login.class));
                    this.finish();
                    return;
                }
                // Text shares are turned into one link message; a stream is used only when the
                // text has no link.
                if (extras.containsKey(Intent.EXTRA_TEXT)) {
                    String title = extras.getString(Intent.EXTRA_SUBJECT);
                    String content = extras.getString(Intent.EXTRA_TEXT);
                    String link = "";
                    boolean isShareText = false;
                    try {
                        if (TextUtils.isEmpty(content)) {
                            // The text can arrive as a spanned CharSequence rather than a String, so
                            // getString returned null and the text is read from the raw extra.
                            // isShareText marks this case for the link loop.
                            content = ((CharSequence) extras.get(Intent.EXTRA_TEXT)).toString();
                            isShareText = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Matcher matcher = Patterns.WEB_URL.matcher(content);
                    while (matcher.find()) {
                        int start = matcher.start();
                        int end = matcher.end();
                        // The link is stored before the skip check. If the spanned text has only
                        // one URL, the loop ends with that URL as the link; if it has two, the
                        // second URL wins.
                        link = content.substring(start, end);
                        if (TextUtils.isEmpty(title)) {
                            // The title is taken from the text before the first match only,
                            // because after that the title is no longer empty.
                            title = content.substring(0, start);
                        }
                        // 富文本分享时跳过第一个匹配到的链接
                        if (isShareText) {
                            isShareText = false;
                            continue;
                        }
                        if (!TextUtils.isEmpty(link)) {
                            break;
                        }
                    }
                    // With no link, a stream extra is shared as a file; with neither, a toast is
                    // shown and the screen closes.
                    if (TextUtils.isEmpty(link)) {
                        if (extras.containsKey(Intent.EXTRA_STREAM)) {
                            Uri uri = (Uri) extras.getParcelable(Intent.EXTRA_STREAM);
                            this.addFileMessage(uri);
                            this.isSharing = true;
                        } else {
                            this.showToastOnActivity("分享没有链接");
                            this.finish();
                        }
                    } else {
                        // The URL becomes the message body and the subject or leading text its
                        // title.
                        this.addLinkMessage(title, link);
                        this.isSharing = true;
                        this.hasLinkShare = true;
                    }
                } else if (extras.containsKey(Intent.EXTRA_STREAM)) {
                    Uri uri = (Uri) extras.getParcelable(Intent.EXTRA_STREAM);
                    this.addFileMessage(uri);
                    this.isSharing = true;
                }
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                if (!AccountManager.isLoggedIn()) {
                    startActivity(new Intent(this, Login.class));
                    this.finish();
                    return;
                }
                // Each URI is added separately; addFileMessage drops the ones it cannot resolve or
                // that are too big, and keeps the rest.
                if (extras.containsKey(Intent.EXTRA_STREAM)) {
                    ArrayList<Uri> uris = intent
                            .getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                    for (int i = 0; i < uris.size(); i++) {
                        Uri uri = uris.get(i);
                        this.addFileMessage(uri);
                    }
                    this.isSharing = true;
                }
            } else if (Intent.ACTION_VIEW.equals(action)) {
                if (!AccountManager.isLoggedIn()) {
                    startActivity(new Intent(this, Login.class));
                    this.finish();
                    return;
                }
                // A view intent carries one file in its data URI.
                Uri uri = intent.getData();
                this.addFileMessage(uri);
                this.isSharing = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a state 8 item, which sendItem reads back as the description (link) for the
     * attachment and the location (title) for the extra.
     */
    private void addLinkMessage(String title, String content) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            ContentItem contentItem = new ContentItem();
            contentItem.setEnabled(true);
            // The category holds the sender's user id.
            contentItem.setCategory(AccountManager.getCurrentUser().getUserId());
            // The invite code holds the creation time as text; the timestamp holds the same moment
            // in milliseconds.
            contentItem.setInviteCode(dateFormat.format(new Date()));
            contentItem.setTimestamp(System.currentTimeMillis());
            contentItem.setState(8);
            contentItem.setDescription(content);
            contentItem.setLocation(title);
            contentItem.setCategory(AccountManager.getCurrentUser().getUserId());
            pendingMessages.add(contentItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addFileMessage(Uri uri) {
        try {
            String filePath = "";
            // A URI with an authority is resolved through the content resolver's data column; a
            // URI without one, such as a file URI, is read as a plain path.
            if (!TextUtils.isEmpty(uri.getAuthority())) {
                Cursor cursor = ForwardMessageActivity.this.getContentResolver().query(
                        uri, new String[] {
                                MediaStore.Images.Media.DATA
                        }, null, null, null);
                // The file is skipped when the provider returns no cursor.
                if (null == cursor) {
                    return;
                }
                try {
                    // The data column is read from the first row only.
                    cursor.moveToFirst();
                    filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                } finally {
                    cursor.close();
                }
            } else {
                filePath = uri.getPath();
            }
            // Files with no resolvable path are skipped without a message.
            if (TextUtils.isEmpty(filePath)) {
                return;
            }
            File file = new File(filePath);
            // Files inside this app's own data directory are never shared out.
            if (isInAppDataDir(file)) {
                return;
            }
            long length = FileUtil.getFileSize(file);
            // Missing or empty files give a size of 0 or less and are skipped silently; too-large
            // files show a toast.
            if (length <= 0) {
                return;
            } else if (FileUtil.isOverLimit(length)) {
                showToastOnActivity("文件超过大小限制");
                return;
            }
            String size = FileUtils.formatSize(length);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            ContentItem contentItem = new ContentItem();
            contentItem.setEnabled(true);
            contentItem.setInviteCode(dateFormat.format(new Date()));
            contentItem.setTimestamp(System.currentTimeMillis());
            // The path goes in district, which the send loop uses both as the upload source and as
            // the upload cache key.
            contentItem.setDistrict(filePath);
            contentItem.setFilePath(filePath);
            // sendItem sends this formatted size text as the extra for state 4.
            contentItem.setEmail(size);//文件大小
            contentItem.setCategory(AccountManager.getCurrentUser().getUserId());
            /******************* 文件分享 ********************/
            contentItem.setState(4);
            pendingMessages.add(contentItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links, so a path such as
     * "/x/app/../app/f" still counts as inside "/x/app".
     */
    private boolean isInAppDataDir(File file) {
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String path = file.getCanonicalPath();
            // Requiring the separator keeps a sibling such as "/x/app2/f" from matching "/x/app".
            // A path equal to the directory itself also counts.
            return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            // When a path cannot be resolved, the file is treated as inside the data directory, so
            // it is refused.
            return true;
        }
    }

    private void loadForwardTargets() {
        try {
            List<GroupChatInfo> groupList = GroupRepository.getGroups();
            List<UserInfo> contactList = ContactRepository.getUsers();
            // The logged-in user appears in the list as the file transfer helper. A renamed copy
            // of that user is added only when the contact list lacks them, and the list is then
            // sorted again.
            boolean fileTransferContact = false;//判断文件助手是否在contactList中
            for (int i = 0; i < contactList.size(); i++) {
                if (TextUtils.equals(contactList.get(i).getUserId(), AccountManager.getCurrentUser().getUserId())) {
                    fileTransferContact = true;
                    break;
                }
            }
            if (AccountManager.isLoggedIn() && !fileTransferContact) {
                UserInfo fileTransfer = AccountManager.getCurrentUser().duplicate();
                fileTransfer.setNickName("文件传输助手");
                contactList.add(fileTransfer);
                Collections.sort(contactList, UserInfo.SORT_BY_SORT_KEY);
            }

            List<ForwardContact> contactItems = new ArrayList<ForwardContact>();
            List<ForwardContact> groupItems = new ArrayList<ForwardContact>();

            for (int i = 0; i < contactList.size(); i++) {
                UserInfo userInfo = contactList.get(i);
                ForwardContact contactItem = new ForwardContact();
                contactItem.setId(userInfo.getUserId());
                contactItem.setGroup(false);
                contactItem.setHeadPhotoPath(userInfo.getHeadImgThumb());
                contactItem.setName(userInfo.getNickName());
                contactItem.setNameHash(HashUtil.toPinyin(userInfo.getNickName()));
                contactItem.setHeadPhotoUrl(userInfo.getHeadImgUrl());
                // Marks the chat that opened the screen, or the chat id held in PushUtil.tag, as
                // current; the worker uses the mark to set RESULT_OK.
                if (userInfo.getUserId().equals(this.targetUserId) && !this.isGroupChat) {
                    contactItem.setCurrentChat(true);
                } else if (userInfo.getUserId().equals("" + PushUtil.tag) && !this.isGroupChat) {
                    contactItem.setCurrentChat(true);
                }
                contactItems.add(contactItem);
            }

            for (int j = 0; j < groupList.size(); j++) {
                GroupChatInfo groupInfo = groupList.get(j);
                ForwardContact contactItem = new ForwardContact();
                contactItem.setId(groupInfo.getGroupId());
                contactItem.setGroup(true);
                contactItem.setHeadPhotoPath(groupInfo.getHeadImgThumb());
                contactItem.setName(groupInfo.getName());
                contactItem.setNameHash(HashUtil.toPinyin(groupInfo.getName()));
                contactItem.setHeadPhotoUrl(groupInfo.getHeadImgUrl());
                contactItem.setMemberIds(groupInfo.getMemberIds());
                // A group counts as current when it is the opening group chat, or when its id
                // matches PushUtil.tag whatever kind of chat opened the screen.
                if (groupInfo.getGroupId().equals(this.targetUserId) && this.isGroupChat) {
                    contactItem.setCurrentChat(true);
                } else if (groupInfo.getGroupId().equals("" + PushUtil.tag)) {
                    contactItem.setCurrentChat(true);
                }
                groupItems.add(contactItem);
            }

            // The two lists get the same items in opposite order: allContacts puts groups first,
            // contacts puts users first.
            allContacts.addAll(groupItems);
            allContacts.addAll(contactItems);
            contacts.addAll(contactItems);
            contacts.addAll(groupItems);
            // This is the same list object, not a copy, so the empty-search view and the default
            // view share it.
            displayedContacts = allContacts;
            this.refreshAdapter();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews(){
        progressDialog = (CircleProgressDialog) findViewById(R.id.circleProgressDialog);
        avatarContainer = (LinearLayout) findViewById(R.id.forward_select_headphoto_linearLayout);
        loadingLayout = (RelativeLayout) findViewById(R.id.RelativeLayoutJiazai);
        // The overlay starts hidden. Tapping it hides only the overlay; the sending flag stays set
        // until resetSending runs.
        this.loadingLayout.setVisibility(View.GONE);
        this.loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingLayout.setVisibility(View.GONE);
            }
        });
        backButton = (ImageView) findViewById(R.id.left_bnt);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        confirmText = (TextView) findViewById(R.id.group_select_confirm_textview);
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sending) { // 消息转发中
                    return;
                }
                sending = true;
                loadingLayout.setVisibility(View.VISIBLE);// 消息转发中
                // The progress dialog is shown only when at least one pending message is a file.
                if (isSharing) {
                    for (int i = 0; i < pendingMessages.size(); i++) {
                        ContentItem item = pendingMessages.get(i);
                        if (item.getState() == 4) {
                            progressDialog.show();//文件分享转发progress
                            break;
                        }
                    }
                }

                // Uploads and sends run off the UI thread; anything that touches views goes back
                // through runOnUiThread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // True when any selected target is the chat that opened the screen.
                            boolean includesOpenChat = false;
                            for (int i = 0; i < selectedContacts.size(); i++) {
                                ForwardContact contactItem = selectedContacts.get(i);
                                if (contactItem.isCurrentChat()) {
                                    includesOpenChat = true;
                                }
                                //isSharing默认false,分享消息进来就是true
                                if (isSharing) {
                                    // Each pending message is recorded and sent to this target.
                                    // With three targets and two messages, six records and six
                                    // sends are made.
                                    for (int j = 0; j < pendingMessages.size(); j++) {
                                        ContentItem originItem = pendingMessages.get(j);
                                        //添加到最近联系人中
                                        ContentItem item = addRecordItem(contactItem,
                                                originItem);
                                        if (originItem.getState() == 4) {
                                            // 已上传过的文件直接复用地址
                                            String attachment = progressDialog.getCachedUrl(originItem.getDistrict());
                                            if (TextUtils.isEmpty(attachment)) {
                                                progressDialog
                                                        .setFileName(new File(originItem.getDistrict()).getName());
                                                attachment = ImApi.uploadFile(originItem.getDistrict(), progressDialog.getProgressListener());
                                            }
                                            if (!TextUtils.isEmpty(attachment)) {
                                                progressDialog.putCachedUrl(originItem.getDistrict(), attachment);
                                                // The URL is written to the shared original, so
                                                // later targets copy it through addRecordItem's
                                                // duplicate.
                                                originItem.setPhone(attachment);
                                            }
                                        }
                                        // This check stops the loop after an upload when the
                                        // screen has started finishing.
                                        if (finishing) { // 如果Activity被销毁则直接返回不继续
                                            return;
                                        }
                                        sendItem(contactItem, item, originItem);
                                    }

                                    // The progress dialog is hidden after the last target's
                                    // messages.
                                    if (i == selectedContacts.size() - 1) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    progressDialog.hide();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }
                                } else {
                                    // A plain forward sends the single static message to each
                                    // target.
                                    ContentItem item = addRecordItem(contactItem,
                                            sharedMessage);
                                    sendItem(contactItem, item, sharedMessage);
                                }
                            }
                            // RESULT_OK tells the caller that its own chat got new messages. For a
                            // share, the static flag is set as well, since there may be no caller
                            // waiting for a result.
                            if (includesOpenChat) {
                                setResult(RESULT_OK);
                                if (isSharing) {
                                    isRefreshPending = true;
                                }
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // After a share, a dialog offers to stay in this app or
                                    // return; a plain forward just closes.
                                    if (isSharing) {
                                        ForwardDialog dialog = new ForwardDialog(
                                                ForwardMessageActivity.this,
                                                new ForwardDialog.ForwardDialogListener() {

                                                    @Override
                                                    public void onStayInApp() {
                                                        // Staying closes the customer-service detail screen
                                                        // if it is open, then shows the main screen. When
                                                        // the main screen is not running, the app's launch
                                                        // intent is used instead.
                                                        if (BaseActivity
                                                                .isExistActivity(CustomServiceListDetail.class)) {
                                                            BaseActivity.finishTheActivity(CustomServiceListDetail.class);
                                                        }
                                                        ForwardMessageActivity.this.finish();
                                                        if (!BaseActivity
                                                                .isExistActivity(MainActivity.class)) {
                                                            Intent intent = getPackageManager()
                                                                    .getLaunchIntentForPackage(
                                                                            ForwardMessageActivity.this
                                                                                    .getPackageName());
                                                            startActivity(intent);
                                                        } else {
                                                            Intent i = new Intent(
                                                                    ForwardMessageActivity.this,
                                                                    MainActivity.class);
                                                            ForwardMessageActivity.this
                                                                    .startActivity(i);
                                                        }
                                                    }

                                                    @Override
                                                    public void onLeave() {
                                                        // Leaving resets the state, closes this screen and
                                                        // moves all of the app's activities to the back,
                                                        // returning the user to the app that shared.
                                                        resetSending();
                                                        ForwardMessageActivity.this.finish();
                                                        BaseActivity
                                                                .moveTaskToBackAllActivitys();
                                                    }
                                                });
                                        dialog.show();
                                    } else {
                                        resetSending();
                                        finish();
                                    }

                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            // On a failure the overlay is cleared and sending is reset, so the
                            // user can press confirm again.
                            resetSending();
                        }
                    }
                }).start();
            }
        });
        contactList = (ListView) findViewById(R.id.contact_list);
        contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The adapter was built over displayedContacts, so the clicked position maps
                    // directly to this list.
                    ForwardContact contactItem = displayedContacts.get(position);
                    toggleSelection(contactItem);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        searchEdit = (EditText) findViewById(R.id.forward_search_edittext);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Whitespace-only input counts as empty and brings back the full list.
                    String text = s.toString().trim();
                    if (!TextUtils.isEmpty(text)) {
                        displayedContacts = new ArrayList<ForwardContact>();
                        for (int i = 0; i < contacts.size(); i++) {
                            // The filter walks contacts, so matches come out with users before
                            // groups.
                            if (contacts.get(i).matches(text)) {
                                displayedContacts.add(contacts.get(i));
                            }
                        }
                    } else {
                        displayedContacts = allContacts;
                    }
                    // A new adapter is built for each change of the text.
                    refreshAdapter();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 重置当前页面状态
     */
    private void resetSending() {
        // Posted to the UI thread because the worker thread calls this method.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    sending = false;
                    loadingLayout.setVisibility(View.GONE);
                    progressDialog.hide();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Turns the original's state into a message type and the attachment and extra strings, sends
     * them to a group or a user, and writes the result into item, the record copy made by
     * addRecordItem.
     */
    private void sendItem(ForwardContact contactItem, ContentItem item, ContentItem originItem) {
        String msgType = "";
        String attachment = "";
        String image = "";
        String extra = "";
        // The switch reads originItem, but the later file URL check reads item, whose state
        // addRecordItem may have changed from 3 to 31.
        switch (originItem.getState()) {
            case 1:
                msgType = "0100";
                attachment = originItem.getDescription();
                break;
            case 2:
                // The local thumbnail and original, as the chat sends a picture.
                msgType = "0103";
                attachment = originItem.getThumbnail() + "," + originItem.getAuthor();
                break;
            case 3:
            case 31:
                // The local voice file and its length in seconds.
                msgType = "0108";
                attachment = originItem.getAlias();
                extra = "" + originItem.getGender();
                break;
            case 4:
                // The local file and its size text.
                msgType = "0104";
                attachment = originItem.getDistrict();
                extra = originItem.getEmail();
                break;
            case 5:
                // The local video file.
                msgType = "0102";
                attachment = originItem.getIntroduction();
                break;
            case 7:
                // The map picture, then latitude, longitude, name and address joined with commas.
                msgType = "0106";
                attachment = originItem.getSourceUrl();
                extra = originItem.getLatitude() + "," + originItem.getLongitude() + ","
                        + originItem.getCity() + "," + originItem.getProvince();
                break;
            // State 8 is what addLinkMessage builds; the link is the attachment and the title the
            // extra.
            case 8:
                msgType = "0107";
                attachment = originItem.getDescription();
                extra = originItem.getLocation();
                break;
            // State 12 sends the description together with the original's extra field.
            case 12:
                msgType = "0150";
                attachment = originItem.getDescription();
                extra = originItem.getExtra();
                break;
            // States 100 to 103 are all sent with the same type as state 1, using only the
            // description.
            case 100:
            case 101:
            case 102:
            case 103:
                msgType = "0100";
                attachment = originItem.getDescription();
                break;
            // Any other state leaves the type, attachment and extra as empty strings.
            default:
                break;
        }
        String current =
                AccountManager.getCurrentUser().getUserId();
        //发送响应
        PushResult pushResult = new PushResult();

        // Group sends also pass the group's member ids; user sends do not.
        if (contactItem.isGroup()) {
            //发送给群组
            pushResult = PushUtil.sendMessage(msgType, current,
                    contactItem.getId(), attachment, image, extra, contactItem.getMemberIds());
        } else {
            //发送给用户
            pushResult = PushUtil.sendMessage2(msgType, current,
                    contactItem.getId(), attachment, image, extra);
        }
        // Level 3 marks a sent record. The server token, server date and timestamp replace the
        // local values, and a file record gets its server URL.
        if (pushResult.isSuccess()) {
            item.setLevel(3);
            item.setRemark(pushResult.getToken());
            item.setInviteCode(pushResult.getServerDate());
            item.setTimestamp(pushResult.getTimestamp());
            if (item.getState() == 4) {
                item.setPhone(pushResult.getFileUrl());
            }
        } else {
            // Level 2 marks a failed send; the record keeps the local token so it can be matched
            // later.
            item.setLevel(2);
            item.setRemark(pushResult.getLocalToken());
            // When the result reports the local message as deleted, the record is marked offline
            // and its row is removed from the local message store.
            if ("DELETE".equals(pushResult.getDeletedToken())) {
                item.setOnline(false);
                this.chatStore.deleteByToken(pushResult.getLocalToken());
            }
        }
    }

    public void toggleSelection(ForwardContact contactItem) {
        // The list and avatar are updated first, then the flag is flipped. Clearing a non-empty
        // search triggers afterTextChanged, which shows the full list again.
        // While a send runs, the worker thread iterates selectedContacts, so it is left as it is.
        if (sending) {
            return;
        }
        try {
            // The new selection is appended, so the avatar strip and the send order both follow
            // the tap order.
            if (!contactItem.isSelected()) {
                selectedContacts.add(contactItem);
                avatarAdd(contactItem);
                String text = this.searchEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(text))
                    searchEdit.setText("");
            } else {
                // Removing relies on ForwardContact's equality, here the same object taken from
                // the list.
                selectedContacts.remove(contactItem);
                removeAvatarView(contactItem);
            }

            contactItem.setSelected(!contactItem.isSelected());
            // The adapter can still be null when a tap happens before loadForwardTargets has built
            // it.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            // Confirm is disabled with no selection; otherwise the label shows the count, for
            // example "确定(3)" for three targets.
            if (this.selectedContacts.size() < 1) {
                confirmText.setEnabled(false);
                confirmText.setTextColor(getResources().getColor(R.color.detail_gray));
                confirmText.setText("确定");
            } else {
                confirmText.setEnabled(true);
                confirmText.setTextColor(getResources().getColor(R.color.white));
                confirmText.setText("确定(" + selectedContacts.size() + ")");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshAdapter() {
        try {
            // A fresh adapter over the current displayedContacts keeps click positions and the
            // shown list in step.
            adapter = new ForwardContactAdapter(this, displayedContacts, this);
            contactList.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // The worker thread reads this field on each pass, so after destroy its inner loop sees an
        // empty list and stops sending.
        this.pendingMessages = new ArrayList<ContentItem>();
        super.onDestroy();
    }

    @SuppressLint("SimpleDateFormat")
    private ContentItem addRecordItem(ForwardContact contactItem, ContentItem item) {
        ContentItem recordItem = item.duplicate();//获取传入的ContentItem的拷贝
        try {
            List<ItemList> itemLists = RecentRecordRepository.getAll();
            int itemListIndex = -1;
            ItemList itemList;
            for (int i = 0; i < itemLists.size(); i++) {
                ItemList tmpList = itemLists.get(i);
                // Ids are parsed as integers; a non-numeric id throws, the recent list is not
                // saved, and the copy is still returned.
                if (tmpList.matchesState(Integer.valueOf(contactItem.getId()), contactItem.isGroup())) {
                    itemListIndex = i;
                    break;
                }
            }
            if (itemListIndex >= 0) {//找到有项目，取出，并移除
                itemList = itemLists.get(itemListIndex);
                itemLists.remove(itemListIndex);
            } else {
                itemList = new ItemList(contactItem.isGroup());
            }
            // Both branches put the conversation at the front; with an empty list, appending and
            // inserting at 0 give the same result.
            if (itemLists.size() > 0) {
                itemLists.add(0, itemList);
            } else {
                itemLists.add(itemList);
            }

            // A forwarded voice message is stored as state 31. sendItem maps 3 and 31 to the same
            // message type.
            if (recordItem.getState() == 3) {
                recordItem.setState(31);
            }
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            recordItem.setInviteCode(dateFormat.format(new Date()));
            recordItem.setTimestamp(System.currentTimeMillis());
            // Level 1 is later replaced by 3 or 2 in sendItem.
            recordItem.setLevel(1);//正在发送
            recordItem.setEnabled(true);
            recordItem.setCategory(AccountManager.getCurrentUser().getUserId());

            // This uses the recipient group from contactItem. For example, 5
            // members gives 4, meaning everyone but the sender.
            GroupChatInfo targetGroup = contactItem.isGroup()
                    ? GroupRepository.findGroup(contactItem.getId()) : null;
            if (targetGroup != null) {
                recordItem.setUnreadCount(targetGroup.getMembers().size() - 1);
            } else {
                // A one-to-one chat, or a group no longer in the repository, counts one unread
                // reader.
                recordItem.setUnreadCount(1);
            }

            // The conversation header keeps the target's thumbnail path, image URL, numeric id and
            // name.
            itemList.setCursor(contactItem.getHeadPhotoPath());
            itemList.setNextCursor(contactItem.getHeadPhotoUrl());
            itemList.setTotal(Integer.valueOf(contactItem.getId()));
            itemList.setCacheKey(contactItem.getName());
            List<ContentItem> messages = itemList.getItems();
            messages.add(recordItem);
            itemList.setItems(messages);
            // The whole list is written back, so the new order and the appended message are stored
            // together.
            RecentRecordRepository.saveAll(itemLists);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return recordItem;
    }

    private void avatarAdd(ForwardContact contactItem) {
        try {
            ImageView imageView = new ImageView(this);
            // Each avatar is a 50dp square with 10dp margins on the left, top and bottom.
            int width = DeviceInfo.dpToPx(this, 50.0F);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
            params.leftMargin = DeviceInfo.dpToPx(this, 10.0F);
            params.topMargin = DeviceInfo.dpToPx(this, 10.0F);
            params.bottomMargin = DeviceInfo.dpToPx(this, 10.0F);
            imageView.setLayoutParams(params);
            avatarContainer.addView(imageView);
            // The view is stored under the same id-plus-group key that removeAvatarView uses.
            avatarViews.put(contactItem.getId() + contactItem.isGroup(), imageView);

            // The file transfer helper, the current user's own entry, always gets a fixed picture.
            if (TextUtils.equals(contactItem.getId(), AccountManager.getCurrentUser().getUserId()) && !contactItem.isGroup()) {
                imageView.setImageResource(R.drawable.file_transfer_headphoto);
            } else if (!TextUtils.isEmpty(contactItem.getHeadPhotoPath())
                    && AppPaths.isCached(contactItem.getHeadPhotoUrl(), contactItem.getHeadPhotoPath())) {
                // The tag is set before loading, so loadCallback can drop a bitmap that arrives
                // for an older path.
                imageView.setTag(contactItem.getHeadPhotoPath());
                imageLoader.display(imageView, "", contactItem.getHeadPhotoPath(), loadCallback);
            } else {
                // Without a cached thumbnail, a placeholder is shown while the picture is fetched;
                // AvatarLoadListener then displays it.
                imageView.setImageResource(R.drawable.touxiang);
                if (!TextUtils.isEmpty(contactItem.getHeadPhotoUrl())) {
                    AppPaths.loadHeadPhoto(imageView, contactItem.getHeadPhotoUrl(), avatarListener);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void removeAvatarView(ForwardContact contactItem) {
        try {
            ImageView imageView = avatarViews.get(contactItem.getId() + contactItem.isGroup());
            avatarContainer.removeView(imageView);
            avatarViews.remove(contactItem.getId() + contactItem.isGroup());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when a head photo download finishes. Every selected contact with that URL and a
     * now-cached file gets the new path, and the picture is shown through the loader.
     */
    public class AvatarLoadListener extends ImageLoadListener {
        @Override
        public void onHeadPhotoLoaded(String url, ImageView imageView, String pathname) {
            try {
                for (int i = 0; i < selectedContacts.size(); i++) {
                    ForwardContact contactItem = selectedContacts.get(i);
                    if ((contactItem.getHeadPhotoUrl().equals(url))
                            && AppPaths.isCached(contactItem.getHeadPhotoUrl(), pathname)) {
                        contactItem.setHeadPhotoPath(pathname);
                        imageView.setTag(pathname);
                        imageLoader.display(imageView, "", pathname, loadCallback);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Sets the bitmap only when params[0] equals the path in the view's tag, so a view reused for
     * another contact keeps its current picture.
     */
    ImageLoader2.LoadCallback loadCallback = new ImageLoader2.LoadCallback() {

        @Override
        public void onImageLoaded(ImageView image, Bitmap bitmap, Object... params) {
            if (image == null || bitmap == null)
                return;
            String path = (String) params[0];

            if (path != null && path.equals((String) image.getTag())) {
                image.setImageBitmap(bitmap);
            }
        }
    };

}
