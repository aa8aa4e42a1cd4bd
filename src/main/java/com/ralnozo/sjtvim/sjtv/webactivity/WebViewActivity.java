/*
 * Shows a web page in a WebView with a native title bar, a bottom bar for comment, like, collect
 * and share, and an overlay for volume and brightness gestures. initView reads the launch Intent
 * and uses its "type" extra to pick the URL, title and button state. The first onResume loads the
 * page through WebViewUtil and registers two listeners, a JsCallback and a JsResultListener, whose
 * handlers let the page drive the native UI and send data back through evaluateJavascript. newsId
 * and channel are shared by the like/collect query, the like/collect toggle and comment posting,
 * and each of these encrypts its parameter values with DesCipher before posting off the UI thread.
 * The activity also answers the page's file chooser through onFileChosen and onActivityResult, and
 * holds transient audio focus while paused.
 */
package com.ralnozo.sjtvim.sjtv.webactivity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.ApiClient;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.business.DeviceInfo;
import com.ralnozo.sjtvim.business.NameValuePair;
import com.ralnozo.sjtvim.sjtv.bean.Base_S_Bean;
import com.ralnozo.sjtvim.sjtv.bean.DetLikeAndCollBean;
import com.ralnozo.sjtvim.sjtv.bean.ToNextViewTypeBean;
import com.ralnozo.sjtvim.sjtv.callback.HttpCallback;
import com.ralnozo.sjtvim.sjtv.information.InformationMessageActivity;
import com.ralnozo.sjtvim.sjtv.share.ShareDialogHelper;
import com.ralnozo.sjtvim.sjtv.user.LoginActivity;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.sjtv.util.DesCipher;
import com.ralnozo.sjtvim.sjtv.util.GsonUtil;
import com.ralnozo.sjtvim.sjtv.util.HttpHelper;
import com.ralnozo.sjtvim.sjtv.util.KeyboardVisibilityHelper;
import com.ralnozo.sjtvim.sjtv.util.LoadingDialog;
import com.ralnozo.sjtvim.sjtv.util.PrefsUtil;
import com.ralnozo.sjtvim.sjtv.util.ShareHelper;
import com.ralnozo.sjtvim.sjtv.util.WebViewUtil;
import com.ralnozo.sjtvim.util.NetworkUtil;
import com.ralnozo.sjtvim.util.SmileyLoadingView;
import com.ralnozo.sjtvim.work.FileChooserHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the file chooser callback, so WebViewUtil's chrome client hands the page's file-input
 * requests to onFileChosen. The pending callback then waits in fileCallbacks until
 * onActivityResult answers it.
 */
public class WebViewActivity extends BaseActivity implements WebViewUtil.SystemWebChromeClient.SystemFileChooserCallback {

    /**
     * Static, so every instance of the activity shares it; onCreate sets it to true.
     */
    public static boolean activityActive = true;
    /**
     * Gate for the right title button. A tap clears it, and the worker thread sets it back about
     * 500 ms later, so taps in between are ignored.
     */
    private boolean rightClickEnabled = true;

    // 系统浏览器
    private WebView webView;
    // Whether onResume has set up and loaded the page.
    private boolean pageSetUp = false;

    private ImageButton backButton;
    private TextView titleView;
    private ImageButton rightButton;
    private RelativeLayout mainLayout;
    private ImageButton pullButton;
    private ImageButton likeButton;
    private ImageButton collectionButton;
    private ImageButton sendButton;
    private EditText commentEdit;
    private TextView commentTextView;
    private LinearLayout commentLayout;
    private RelativeLayout bottomLayout;

    private String pageType;
    private String commentId;
    private String parentId;
    private String toUserId;
    private String toUsername;
    private String toAvatar;
    private String firstId;
    /**
     * Comment mode from the page's onCollect. "0" closes comments, "1" to "5" open the bar, and
     * "3" to "5" also let guests post. The initial "1" only affects the send and login rules until
     * the page reports a mode.
     */
    private String commentType = "1";

    // 传新闻(视频)数据时使用
    private String newsId = "";
    /**
     * Filled from the Intent, onGetShareUrl or onShareMessage; shareCurrentPage falls back to url
     * when it is empty.
     */
    private String shareUrl = "";
    private String title = "";
    private String summary = "悦城通，最沈阳。";
    private String shareTitle;

    // 返回状态
    private int backState = -1;
    /**
     * Taken from the "showStype" extra, spelled exactly as in the key. 1 switches the right button
     * to the menu icon and makes shareCurrentPage use the dialog with a collect toggle.
     */
    private int showStyle = -1;
    /**
     * Sent with the like/collect query and the toggle requests; onShareMessage switches it between
     * "1" and "19".
     */
    private String channel = "1";
    /**
     * Read from the Intent only for type "1" pages, so it stays -1 for all other types. 3 shows
     * the right button with an empty title, and -99 only shows the right button.
     */
    private int titleImageType = -1;
    /**
     * While true, the keyboard listener leaves the bottom bar alone. Orientation changes set it,
     * and a tap on the comment bar clears it.
     */
    private boolean isLandscape = false;
    /**
     * Remembered visibility of the bottom bar, restored after the keyboard hides or the screen
     * returns to portrait.
     */
    private boolean bottomVisible = false;

    /**
     * Volatile because a worker thread in updateLikeOrCollect sets it back to true 2 s after each
     * call. While it is false, like and collect taps do nothing.
     */
    private volatile boolean actionEnabled = true;
    private LoadingDialog loadingDialog;

    /**
     * From the "isCamera" extra; when set, initView requests camera and audio permission unless
     * CommonUtils reports that all permissions are held.
     */
    private boolean isCamera = false;
    private boolean needRefresh = false;
    private String originalUrl;

    private SmileyLoadingView loadingView;
    private View loadingContainer;

    private int pendingCount = 0;

    /**
     * Start URL, loaded on the first resume. goBack compares the WebView's current URL with it and
     * overwrites it with about:blank when leaving.
     */
    private String url = "";
    /**
     * Set for pages opened by onShopCarClick. Once the WebView has moved off the start URL, goBack
     * finishes the activity directly instead of walking the history.
     */
    private boolean yellowCar;

    /**
     * Last share message from the page; type "19" in it selects the share dialog with a collect
     * toggle.
     */
    private ToNextViewTypeBean toNextViewType;

    /**
     * Like/collect state from the server. It is null until loadLikeAndCollState succeeds, and
     * while it is null the like and collect buttons ignore taps.
     */
    private DetLikeAndCollBean likeCollBean;

    /**
     * Non-null only from onPause until the next onResume or onDestroy, which marks that transient
     * audio focus is held.
     */
    private AudioManager audioFocusManager;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;

    // 控制音量
    private LinearLayout volumeLayout;
    private ImageView volumeIcon;
    private SeekBar volumeSeekBar;
    private AudioManager audioManager; // 音量管理器
    private int maxVolume;
    /**
     * A double, so fractional gesture steps add up across calls; it is truncated to int only when
     * applied to the stream.
     */
    private double currentVolume;


    /**
     * Created in initData, which runs after initView registers the share listeners. Those
     * listeners only use it on click, and by then it exists.
     */
    private ShareHelper shareHelper;

    /**
     * Shows the overlay container and starts its animation. initView calls it so the overlay is up
     * while the page loads; tapping the overlay or the page's close-view call hides it.
     */
    public void showLoadingView() {
        loadingContainer.setVisibility(View.VISIBLE);
        loadingView.start();
    }

    public void hideLoadingView() {
        loadingContainer.setVisibility(View.GONE);
        loadingView.stop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen awake while this activity's window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        CommonUtils.setStatusBarColor(this, R.color.white, true);
        setContentView(R.layout.activity_web_view);
        loadingDialog = new LoadingDialog(this);
        // activityActive is static, so it is set again for each new instance.
        activityActive = true;
        actionEnabled = true;
        needRefresh = false;
        // Order matters. initView binds the views and sets newsId from the Intent, initData then
        // uses newsId for the first like/collect query, and onClick attaches listeners to the
        // views initView found.
        initView();
        initData();
        onClick();
    }

    /**
     * Binds the views, picks URL, title and button state from the Intent's "type" extra, and shows
     * the loading overlay. The page itself is not loaded here; onResume loads the url chosen
     * below.
     */
    private void initView() {
        // 控制音量部分
        volumeLayout = (LinearLayout) this.findViewById(R.id.gesture_volume_layout);
        volumeIcon = (ImageView) this.findViewById(R.id.gesture_iv_player);
        volumeSeekBar = (SeekBar) this.findViewById(R.id.sb_gesture);

        // Consuming every touch makes the seek bar display-only; only the volume and brightness
        // handlers move its progress.
        volumeSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        backButton = (ImageButton) findViewById(R.id.imgbtn_left);
        titleView = (TextView) findViewById(R.id.tv_title);
        rightButton = (ImageButton) findViewById(R.id.imgbtn_right);
        mainLayout = (RelativeLayout) findViewById(R.id.rl_layout);
        pullButton = (ImageButton) findViewById(R.id.imgbtn_pull);

        // This share path sends shareTitle as the title, while shareCurrentPage sends title after
        // its fallbacks; both fill an empty summary with the default first.
        pullButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.isEmptyString(summary)) {
                    summary = "悦城通，最沈阳。";
                }
                ShareDialogHelper.showShareDialog(WebViewActivity.this, shareUrl, new ShareDialogHelper.ShareCallback() {
                    @Override
                    public void sharedToWXFriend(String shareExtInfo) {
                        shareHelper.shareWebToWx(shareTitle, shareUrl, summary, BitmapFactory.decodeResource(getResources(), R.mipmap.img_share_logo_icon), 0);
                    }

                    @Override
                    public void sharedToWXFriendCircle(String shareExtInfo) {
                        shareHelper.shareWebToWx(shareTitle, shareUrl, summary, BitmapFactory.decodeResource(getResources(), R.mipmap.img_share_logo_icon), 1);
                    }

                    @Override
                    public void sharedToQQFriend(String shareExtInfo) {
                        shareHelper.shareToQq(shareTitle, summary, shareUrl, "https://admin.cityapp.example/skin/logo.png", 2);
                    }

                    @Override
                    public void sharedToQQZone(String shareExtInfo) {
                        shareHelper.shareToQq(shareTitle, summary, shareUrl, "https://admin.cityapp.example/skin/logo.png", 1);
                    }

                    @Override
                    public void sharedToSina(String shareExtInfo) {
                    }

                });

            }
        });

        likeButton = (ImageButton) findViewById(R.id.imgbtn_zan);
        collectionButton = (ImageButton) findViewById(R.id.imgbtn_collection);
        sendButton = (ImageButton) findViewById(R.id.imgbtn_send);
        commentEdit = (EditText) findViewById(R.id.edt_comment);
        commentTextView = (TextView) findViewById(R.id.tv_comment);
        commentLayout = (LinearLayout) findViewById(R.id.ll_comment);
        bottomLayout = (RelativeLayout) findViewById(R.id.rl_buttom);
        // The comment bar starts disabled and hidden, and the right button starts hidden. The type
        // branches below, or the page's onCollect and onGetShareUrl calls, turn them on.
        commentLayout.setEnabled(false);
        commentTextView.setText("暂未开放评论");
        commentLayout.setVisibility(View.GONE);
        rightButton.setVisibility(View.GONE);

        pageType = getIntent().getStringExtra("type");
        showStyle = getIntent().getIntExtra("showStype", -1);
        yellowCar = getIntent().getBooleanExtra("yellowCar", false);
        isCamera = getIntent().getBooleanExtra("isCamera", false);
        // Only pages launched with isCamera ask for camera and microphone, and the request is made
        // before the page loads on the first resume.
        if (isCamera && !CommonUtils.hasAllPermissions(this))
            NetworkUtil.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO});

        // Set before the type branches, so a branch that sets its own icon (types 1, 8, 9, 12, 13
        // and 16) overrides it. For example, showStyle 1 with type "13" ends with the share icon.
        if (1 == showStyle) {
            rightButton.setImageResource(R.mipmap.btn_img_right_menu);
        }
        // Type "1" takes the URL as given and is the only branch that reads imgtitle and the
        // Intent's summary together with a share URL.
        if ("1".equals(pageType)) {
            title = getIntent().getStringExtra("title");
            titleView.setText(TextUtils.isEmpty(title) ? "" : title);
            url = getIntent().getStringExtra("url");
            originalUrl = getIntent().getStringExtra("url");
            shareUrl = getIntent().getStringExtra("shareurl");

            newsId = getIntent().getStringExtra("id");

            rightButton.setVisibility(View.GONE);
            rightButton.setImageResource(R.mipmap.img_share_icon);

            shareTitle = getIntent().getStringExtra("shareTitle");
            summary = getIntent().getStringExtra("Zhaiyao");
            titleImageType = getIntent().getIntExtra("imgtitle", -1);
            if (CommonUtils.isEmptyString(summary)) {
                summary = "悦城通，最沈阳。";
            }
        } else if ("8".equals(pageType)) {
            newsId = getIntent().getStringExtra("id");
            url = "https://vue.cityapp.example/#/Jm/" + newsId;
            title = getIntent().getStringExtra("title");
            shareTitle = title;
            titleView.setText(title);
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setImageResource(R.mipmap.btn_img_right_menu);
            summary = getIntent().getStringExtra("Zhaiyao");
            if (CommonUtils.isEmptyString(summary)) {
                summary = "悦城通，最沈阳。";
            }
        } else if ("9".equals(pageType)) {
            newsId = getIntent().getStringExtra("id");
            url = "https://vue.cityapp.example/#/TvAndRadioDetailTv/" + newsId;
            title = getIntent().getStringExtra("title");
            shareTitle = title;
            titleView.setText(title);
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setImageResource(R.mipmap.btn_img_right_menu);
            summary = getIntent().getStringExtra("Zhaiyao");
            if (CommonUtils.isEmptyString(summary)) {
                summary = "悦城通，最沈阳。";
            }
        } else if ("10".equals(pageType)) {
            newsId = getIntent().getStringExtra("id");
            url = "https://vue.cityapp.example/#/TvAndRadioShowList/" + newsId;
            title = getIntent().getStringExtra("title");
            shareTitle = getIntent().getStringExtra("shareTitle");
            titleView.setText(title + "节目单");
        } else if ("11".equals(pageType)) {
            newsId = getIntent().getStringExtra("id");
            url = "https://vue.cityapp.example/#/TvAndRadioShowList/" + newsId;
            shareTitle = getIntent().getStringExtra("shareTitle");

            title = getIntent().getStringExtra("title");
            titleView.setText(title + "节目单");
        } else if ("12".equals(pageType)) {
            // 往期回看
            url = "https://vue.cityapp.example/#/PastPeriod";
            shareUrl = getIntent().getStringExtra("shareurl");
            newsId = getIntent().getStringExtra("id");
            rightButton.setVisibility(View.GONE);
            rightButton.setImageResource(R.mipmap.img_share_icon);
            shareTitle = getIntent().getStringExtra("shareTitle");
            titleView.setText("往期回看");
            bottomVisible = false;
            bottomLayout.setVisibility(View.GONE);
        } else if ("13".equals(pageType)) {
            newsId = getIntent().getStringExtra("id");
            title = getIntent().getStringExtra("title");

            shareTitle = getIntent().getStringExtra("shareTitle");
            url = "https://vue.cityapp.example/#/YjbDetail/" + newsId;
            titleView.setText(title);
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setImageResource(R.mipmap.img_share_icon);
        } else if ("16".equals(pageType)) {
            newsId = getIntent().getStringExtra("id");
            url = getIntent().getStringExtra("url");
            title = getIntent().getStringExtra("title");
            shareTitle = getIntent().getStringExtra("shareTitle");
            titleView.setText(title);
            rightButton.setVisibility(View.GONE);
            rightButton.setImageResource(R.mipmap.img_share_icon);
        }

        // Applied after the type branches, so it overrides their right-button visibility. Any type
        // not listed above leaves url empty.
        if (3 == titleImageType) {
            rightButton.setVisibility(View.VISIBLE);
            titleView.setText("");
        } else if (-99 == titleImageType) {
            rightButton.setVisibility(View.VISIBLE);
        }
        webView = (WebView) findViewById(R.id.web_view);
        loadingView = (SmileyLoadingView) findViewById(R.id.pb_smiley_loading);
        loadingContainer = findViewById(R.id.pb_view);
        // Tapping the overlay dismisses it before the page reports that it is done.
        loadingContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideLoadingView();
            }
        });
        showLoadingView();
    }

    /**
     * Reads the music stream's maximum and current volume once. After that, onVolumeChanged
     * updates currentVolume itself instead of reading the system value again.
     */
    private void initData() {
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE); // 获取系统音量管理器
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC); // 获取系统最大音量
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC); // 获取当前值

        shareHelper = new ShareHelper(this);

        loadLikeAndCollState();
    }

    /**
     * Registers the title bar, bottom bar and keyboard listeners; all of them use views bound in
     * initView, so this must run after it.
     */
    private void onClick() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before goBack, so it does not stay open while the page or
                // the activity goes away.
                InputMethodManager imm = (InputMethodManager) WebViewActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                // 隐藏键盘
                if (commentEdit != null) {
                    imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
                }
                goBack();
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 确保点击不频繁
                if (rightClickEnabled) { // 检查是否允许点击
                    rightClickEnabled = false; // 禁用点击

                    // 启动一个新线程来处理延时
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(500); // 延时 500ms
                                runOnUiThread(new Runnable() { // 在主线程中执行 UI 操作
                                    @Override
                                    public void run() {
                                        shareCurrentPage(); // 调用分享方法
                                    }
                                });
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            } finally {
                                rightClickEnabled = true; // 恢复点击
                            }
                        }
                    }).start();
                }
            }
        });

        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A like needs a login and a loaded state. Without a login it opens LoginActivity
                // (onResume reloads the state on return); with no state yet the tap is ignored. If
                // the item is currently liked it sends istrue "2", otherwise "1".
                if (CommonUtils.loadLoginInfo(WebViewActivity.this)) {
                    if (actionEnabled && likeCollBean != null) {
                        actionEnabled = false;
                        if (likeCollBean != null) {
                            if (likeCollBean.getData().isLike()) {
                                updateLikeOrCollect("1", "2");
                            } else {
                                updateLikeOrCollect("1", "1");
                            }
                        }
                    }
                } else {
                    Intent intent = new Intent(WebViewActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        collectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works like the like button, except that the login screen is started for result
                // 995 so onActivityResult reloads the state.
                if (CommonUtils.loadLoginInfo(WebViewActivity.this)) {
                    if (likeCollBean != null) {
                        if (actionEnabled) {
                            actionEnabled = false;
                            if (likeCollBean.getData().isColl()) {
                                updateLikeOrCollect("2", "2");
                            } else {
                                updateLikeOrCollect("2", "1");
                            }
                        }
                    }
                } else {
                    Intent intent = new Intent(WebViewActivity.this, LoginActivity.class);
                    startActivityForResult(intent, 995);
                }
            }
        });
        // Switches the bar to edit mode and forces the keyboard up. isLandscape is cleared so the
        // keyboard listener manages the bar again.
        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentTextView.setVisibility(View.GONE);
                commentEdit.setVisibility(View.VISIBLE);
                collectionButton.setVisibility(View.GONE);
                likeButton.setVisibility(View.GONE);
                pullButton.setVisibility(View.GONE);
                sendButton.setVisibility(View.VISIBLE);

                commentEdit.setFocusable(true);// 这两个属性设置了编辑框可编辑
                commentEdit.setFocusableInTouchMode(true);
                commentEdit.requestFocus();
                commentEdit.findFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(commentEdit, InputMethodManager.SHOW_FORCED); // 强制软键盘显示出来

                isLandscape = false;
            }
        });
        // Comment types 3, 4 and 5 can post without a login, and sendComment then posts as a
        // guest; other types send the user to login first. Empty text only shows a toast.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String commentText;
                if ("3".equals(commentType) || "4".equals(commentType) || "5".equals(commentType)) {
                    commentText = commentEdit.getText().toString();
                    if (CommonUtils.isEmptyString(commentText)) {
                        Toast.makeText(WebViewActivity.this, "请输入评论内容", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    sendComment(commentText);
                } else {
                    if (CommonUtils.loadLoginInfo(WebViewActivity.this)) {
                        commentText = commentEdit.getText().toString();
                        if (CommonUtils.isEmptyString(commentText)) {
                            Toast.makeText(WebViewActivity.this, "请输入评论内容", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        sendComment(commentText);
                    } else {
                        Intent intent = new Intent(WebViewActivity.this, LoginActivity.class);
                        startActivity(intent);
                        return;
                    }
                }

                // Reached only after a post was started; the early returns above leave the
                // keyboard open.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // 隐藏键盘
                if (commentEdit != null) {
                    imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
                }
            }
        });

        // Keyboard show and hide switch the bottom bar between edit mode and button mode, except
        // in landscape. With comments closed ("0"), the editor and send button stay hidden even
        // while the keyboard is up.
        KeyboardVisibilityHelper.attach(this, new KeyboardVisibilityHelper.KeyboardListener() {
            @Override
            public void keyBoardShow(int height) {
                if (!isLandscape) {
                    commentTextView.setVisibility(View.GONE);
                    collectionButton.setVisibility(View.GONE);
                    likeButton.setVisibility(View.GONE);
                    pullButton.setVisibility(View.GONE);
                    commentEdit.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.VISIBLE);
                    if ("0".equals(commentType)) {
                        commentEdit.setVisibility(View.GONE);
                        sendButton.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void keyBoardHide(int height) {
                if (!isLandscape) {
                    commentTextView.setVisibility(View.VISIBLE);
                    commentEdit.setVisibility(View.GONE);
                    collectionButton.setVisibility(View.VISIBLE);
                    likeButton.setVisibility(View.VISIBLE);
                    pullButton.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.GONE);

                    if ("0".equals(commentType)) {
                        commentTextView.setVisibility(View.GONE);
                    }
                    // A non-empty draft is copied into the placeholder text, so it stays visible
                    // after the keyboard closes; the EditText keeps the text as well.
                    if (!CommonUtils.isEmptyString(commentEdit.getText().toString())) {
                        commentTextView.setText(commentEdit.getText().toString());
                    }
                    // 底部栏是否可见
                    if (bottomVisible) {
                        bottomLayout.setVisibility(View.VISIBLE);
                    } else {
                        bottomLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Fills empty share fields from the page fields (shareUrl from url, shareTitle from title,
     * summary from the default), then shows one of two dialogs. The dialog with a collect toggle
     * is used when showStyle is 1 or the last share message had type "19"; otherwise the plain
     * share dialog is used.
     */
    private void shareCurrentPage() {
        if (CommonUtils.isEmptyString(shareUrl)) {
            shareUrl = url;
        }
        if (CommonUtils.isEmptyString(shareTitle)) {
            shareTitle = title;
        }
        // When title equals this literal, it is replaced by shareTitle, so the shares below send
        // shareTitle. shareTitle was already filled from title above if it was empty.
        if ("沈阳新闻".equals(title)) {
            title = shareTitle;
        }
        if (CommonUtils.isEmptyString(summary)) {
            summary = "悦城通，最沈阳。";
        }
        // 自身消息（类型19）显示带收藏的菜单，其余显示普通分享
        if (1 != showStyle && (toNextViewType == null || !TextUtils.equals(toNextViewType.getType(), "19"))) {
            ShareDialogHelper.showShareDialog(this, shareUrl, new ShareDialogHelper.ShareCallback() {
                @Override
                public void sharedToWXFriend(String shareExtInfo) {
                    shareHelper.shareWebToWx(title, shareUrl, summary, BitmapFactory.decodeResource(getResources(), R.mipmap.img_share_logo_icon), 0);
                }

                @Override
                public void sharedToWXFriendCircle(String shareExtInfo) {
                    shareHelper.shareWebToWx(title, shareUrl, summary, BitmapFactory.decodeResource(getResources(), R.mipmap.img_share_logo_icon), 1);
                }

                @Override
                public void sharedToQQFriend(String shareExtInfo) {
                    shareHelper.shareToQq(title, summary, shareUrl, "https://admin.cityapp.example/skin/logo.png", 2);
                }

                @Override
                public void sharedToQQZone(String shareExtInfo) {
                    shareHelper.shareToQq(title, summary, shareUrl, "https://admin.cityapp.example/skin/logo.png", 1);
                }

                @Override
                public void sharedToSina(String shareExtInfo) {
                    shareHelper.shareToWeibo(WebViewActivity.this, title, summary, "https://www.cityapp.example/h5/download.html");
                }
            });
        } else {
            // Without a loaded state the dialog starts as not collected. setCollected then maps
            // collected true to istrue "2" and false to "1", the same mapping the collect button
            // uses for its current state.
            boolean isColl = likeCollBean != null ? likeCollBean.getData().isColl() : false;
            ShareDialogHelper.showShareDialogWithCollection(this, shareUrl, isColl, new ShareDialogHelper.ShareActionListener() {
                @Override
                public void shareToWXFriend(String shareExtInfo) {
                    shareHelper.shareWebToWx(title, shareUrl, summary, BitmapFactory.decodeResource(getResources(), R.mipmap.img_share_logo_icon), 0);
                }

                @Override
                public void shareToWXFriendCircle(String shareExtInfo) {
                    shareHelper.shareWebToWx(title, shareUrl, summary, BitmapFactory.decodeResource(getResources(), R.mipmap.img_share_logo_icon), 1);
                }

                @Override
                public void shareToQQFriend(String shareExtInfo) {
                    shareHelper.shareToQq(title, summary, shareUrl, "https://admin.cityapp.example/skin/logo.png", 2);
                }

                @Override
                public void shareToQQZone(String shareExtInfo) {
                    shareHelper.shareToQq(title, summary, shareUrl, "https://admin.cityapp.example/skin/logo.png", 1);
                }

                @Override
                public void setCollected(boolean collected) {
                    if (collected) {
                        updateLikeOrCollect("2", "2");
                    } else {
                        updateLikeOrCollect("2", "1");
                    }
                }
            });
        }
    }

    /**
     * Loads the page on the first resume only. On every resume it also resumes the WebView, gives
     * up the audio focus taken in onPause, and queries the like/collect state again, which picks
     * up a login done in LoginActivity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The page is set up and loaded once; later resumes (after login, sharing or the file
        // chooser) keep it, so a file picked for upload is not lost to a reload.
        if (!pageSetUp) {
            pageSetUp = true;
            // Each JsCallback method runs when the page calls the matching bridge function.
            // Handlers that touch views post their work to the UI thread with runOnUiThread.
            WebViewUtil.setupSystemWebViewWithUrlRule(this, yellowCar, webView, url, this, new WebViewUtil.JsCallback() {

                // volumeReady and brightnessReady each allow only one pending 2.5 s hide timer for
                // the overlay.
                private double lastValue = 0.0;
                private boolean volumeReady = true;
                private boolean brightnessReady = true;

                @Override
                public void onStart() {
                }

                /**
                 * addComment
                 * 回复评论 （type，id，parentid，touserid，tousername，toimgurl，firstId）
                 */
                @Override
                public void onAddComment(String type, String commentId, String parentId, String toUserId, String toUsername, String toAvatar, String firstId) {
                    pageType = type;
                    WebViewActivity.this.commentId = commentId;
                    WebViewActivity.this.parentId = parentId;
                    WebViewActivity.this.toUserId = toUserId;
                    WebViewActivity.this.toUsername = toUsername;
                    WebViewActivity.this.toAvatar = toAvatar;
                    WebViewActivity.this.firstId = firstId;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!CommonUtils.isEmptyString(toUsername)) {
                                commentTextView.setText("回复:" + toUsername);
                                commentEdit.setHint("回复:" + toUsername);
                            }
                            commentTextView.setVisibility(View.GONE);
                            commentEdit.setVisibility(View.VISIBLE);
                            collectionButton.setVisibility(View.GONE);
                            likeButton.setVisibility(View.GONE);
                            pullButton.setVisibility(View.GONE);
                            sendButton.setVisibility(View.VISIBLE);

                            commentEdit.setFocusable(true);// 这两个属性设置了编辑框可编辑
                            commentEdit.setFocusableInTouchMode(true);
                            commentEdit.requestFocus();
                            commentEdit.findFocus();
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(commentEdit, InputMethodManager.SHOW_FORCED); // 强制软键盘显示出来
                        }
                    });
                }

                @Override
                public void onShare(String shareTarget, String link, String pageTitle) {
                    Log.d("dd", "### url == " + link);

                    if (CommonUtils.isEmptyString(shareTitle)) {
                        shareTitle = pageTitle;
                    }
                    if ("0".equals(shareTarget)) {
                        if (CommonUtils.isWeChatInstalled(WebViewActivity.this)) {
                            shareHelper.shareWebToWx(pageTitle, link, summary, BitmapFactory.decodeResource(getResources(), R.mipmap.img_share_logo_icon), 0);
                        } else {
                            Toast.makeText(WebViewActivity.this, "请先安装微信后，再次尝试", Toast.LENGTH_SHORT).show();
                        }

                    } else if ("1".equals(shareTarget)) {
                        if (CommonUtils.isWeChatInstalled(WebViewActivity.this)) {
                            shareHelper.shareWebToWx(pageTitle, link, summary, BitmapFactory.decodeResource(getResources(), R.mipmap.img_share_logo_icon), 1);
                        } else {
                            Toast.makeText(WebViewActivity.this, "请先安装微信后，再次尝试", Toast.LENGTH_SHORT).show();
                        }

                    } else if ("2".equals(shareTarget)) {
                        shareHelper.shareToQq(pageTitle, summary, link, "https://admin.cityapp.example/skin/logo.png", 2);
                    } else if ("3".equals(shareTarget)) {
                        shareHelper.shareToQq(pageTitle, summary, link, "https://admin.cityapp.example/skin/logo.png", 1);
                    }
                }


                /**
                 * IsColl
                 * 评论类型 isComment
                 * @param isComment
                 */
                @Override
                public void onCollect(String isComment) {
                    Log.d("dd", "### IsColl ==== " + isComment);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            commentType = isComment;
                            if ("1".equals(commentType)) {
                                commentLayout.setEnabled(true);
                                commentTextView.setText("请写下评论...");
                                commentLayout.setVisibility(View.VISIBLE);
                            } else if ("0".equals(commentType)) {
                                commentLayout.setEnabled(false);
                                commentTextView.setText("暂未开放评论");
                                commentLayout.setVisibility(View.GONE);
                            } else if ("2".equals(commentType)) {
                                commentLayout.setEnabled(true);
                                commentTextView.setText("请写下评论...");
                                commentLayout.setVisibility(View.VISIBLE);
                            } else if ("3".equals(commentType) || "4".equals(commentType) || "5".equals(commentType)) {
                                commentLayout.setEnabled(true);
                                commentTextView.setText("请写下评论...");
                                commentLayout.setVisibility(View.VISIBLE);
                            } else {
                                bottomVisible = false;
                                bottomLayout.setVisibility(View.GONE);
                            }
                        }
                    });

                }

                /**
                 * share url
                 *
                 * @param url
                 */
                @Override
                public void onGetShareUrl(String url) {
                    Log.d("dd", "### shareurl === " + url);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (!CommonUtils.isEmptyString(url)) {
                                shareUrl = url;
                                rightButton.setVisibility(View.VISIBLE);
                            } else {
                                rightButton.setVisibility(View.GONE);
                            }
                        }
                    });
                }

                @Override
                public void onNetworkTypeSet() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int mobile = 1;
                            if (AppState.loginInfo != null) {
                                mobile = AppState.loginInfo.getData().getMobile();
                            }
                            String networkState = CommonUtils.getNetworkType(WebViewActivity.this);
                            // The network type is matched by substring, so any type string
                            // containing WIFI counts.
                            if (networkState.contains("WIFI")) {
                                mobile = 0;
                            }
                            webView.evaluateJavascript("javascript:getNetwork(" + mobile + ")", new com.tencent.smtt.sdk.ValueCallback() {
                                @Override
                                public void onReceiveValue(Object value) {
                                    logResult((String) value);
                                }

                                private void logResult(String resultValue) {
                                    Log.d("onReceiveValue:", resultValue);
                                }

                            });
                        }
                    });
                }

                @Override
                public void onShowCommentUI() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bottomVisible = true;
                            bottomLayout.setVisibility(View.VISIBLE);
                        }
                    });
                }

                @Override
                public void onHideCommentUI() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bottomVisible = false;
                            bottomLayout.setVisibility(View.GONE);
                        }
                    });
                }

                @Override
                public void onSetTitle(String title) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            titleView.setText(title);
                        }
                    });
                }

                // Parses the page's share message into toNextViewType and takes the share URL and
                // title from it, and the summary too when one is given. Type "19" sets channel 19
                // and shows the menu button, which selects the collect dialog. The like/collect
                // state is then queried again for the new channel.
                @Override
                public void onShareMessage(String jsonObj) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("dd", "### shareMessage = " + jsonObj);
                            toNextViewType = GsonUtil.fromJson(jsonObj, ToNextViewTypeBean.class);
                            shareUrl = toNextViewType.getShareurl();
                            title = toNextViewType.getTitle();
                            shareTitle = toNextViewType.getTitle();


                            // 如果接口缺摘要则保留默认
                            if (!TextUtils.isEmpty(toNextViewType.getMsg())) {
                                summary = toNextViewType.getMsg();
                            }

                            // 自身消息浏览频道为19
                            if (TextUtils.equals(toNextViewType.getType(), "19")) {
                                channel = "19";
                                rightButton.setImageResource(R.mipmap.btn_img_right_menu);
                                rightButton.setVisibility(View.VISIBLE);
                            } else {
                                channel = "1";
                                rightButton.setImageResource(R.mipmap.img_share_icon);
                            }

                            loadLikeAndCollState();
                        }
                    });
                }

                @Override
                public void onOpenFile() {
                }

                // 新闻点赞
                @Override
                public void onNewsLike(String s) {
                    if (CommonUtils.loadLoginInfo(WebViewActivity.this)) {
                        if (likeCollBean != null) {
                            if (actionEnabled) {
                                actionEnabled = false;
                                if (likeCollBean.getData().isLike()) {
                                    updateLikeOrCollect("1", "2");
                                } else {
                                    updateLikeOrCollect("1", "1");
                                }
                            }
                        } else {
                            loadLikeAndCollState();
                        }
                    } else {
                        //直接跳转登录
                        Intent intent = new Intent(WebViewActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                }

                @Override
                public void onLogin() {
                    //直接跳转登录
                    Intent intent = new Intent(WebViewActivity.this, LoginActivity.class);
                    startActivity(intent);
                }

                @Override
                public void onFunctionX(String encryptedPayload) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 解密 获取链接
                            try {
                                if (!TextUtils.isEmpty(encryptedPayload)) {
                                    String key = "REPLACE_WITH_24BYTE_KEY!";//秘钥
                                    byte[] des_key = key.getBytes("UTF-8");//秘钥转换成字节
                                    String jsonStr = DesCipher.decrypt(encryptedPayload, des_key);
                                    //解码base64
                                    String decoded = new String(Base64.decode(jsonStr.getBytes(), Base64.DEFAULT));

                                    // JSONObject.quote wraps the text in double quotes and escapes
                                    // quotes and backslashes, so it stays a single JS string
                                    // argument.
                                    webView.evaluateJavascript("javascript:js_h5_functionYY(" + JSONObject.quote(decoded) + ")", new com.tencent.smtt.sdk.ValueCallback() {
                                        @Override
                                        public void onReceiveValue(Object value) {
                                            logResult((String) value);
                                        }

                                        private void logResult(String resultValue) {
                                            Log.e("---onReceiveValue:---", resultValue);
                                        }

                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }

                @Override
                public void onNextActivity(String s) {
                    CommonUtils.handleJumpJson(WebViewActivity.this, s);
                }

                @Override
                public void onCameraScan(String value) {
                }

                // Sends newsId to the page through CommonUtils.sendAndroidContent and hides the
                // loading overlay; the worker thread does nothing but post this back to the UI
                // thread.
                @Override
                public void onCloseView() {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                              public void run() {
                                                  CommonUtils.sendAndroidContent(webView, newsId);
                                                  hideLoadingView();
                                              }
                                          }
                            );
                        }
                    }).start();
                }

                @Override
                public void onPageLoaded() {
                }

                @Override
                public void onVolumeChanged(final String value) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(value)) {
                                // {"volume":-0.14772815480694043}
                                try {
                                    volumeLayout.setVisibility(View.VISIBLE); // 音量布局显示出来
                                    volumeIcon.setImageResource(R.drawable.icon_volume);
                                    JSONObject jsonObject = new JSONObject(value);
                                    // The gesture delta is scaled by 30 and added up. For example,
                                    // currentVolume 10 with a delta of -0.1477 gives 10 - 4.43 =
                                    // 5.57; with maxVolume 15 the bar shows (int)(557 / 15) = 37,
                                    // and the stream is set to (int)5.57 = 5.
                                    double volume = jsonObject.getDouble("volume") * 30;
                                    currentVolume = currentVolume + volume;
                                    if (currentVolume > maxVolume) {
                                        currentVolume = maxVolume;
                                    }
                                    // Values below 0.01 count as mute. The value snaps to 0, so a
                                    // later positive delta starts from zero, and the icon changes
                                    // to the no-sound icon.
                                    if (currentVolume < 0.01) {
                                        volumeIcon.setImageResource(R.drawable.icon_not_volume); // 音量icon设置为没声音icon
                                        currentVolume = 0;
                                    } else {
                                        volumeIcon.setImageResource(R.drawable.icon_volume); // 否则还是原来的icon
                                    }

                                    int percentage = (int) ((currentVolume * 100) / maxVolume); // 百分比
                                    volumeSeekBar.setProgress(percentage);

                                    CommonUtils.setVolume(WebViewActivity.this, (int) currentVolume);


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } finally {
                                    // 2.5秒后隐藏音量布局
                                    if (volumeReady) {
                                        volumeReady = false;
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    Thread.sleep(2500);
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            volumeLayout.setVisibility(View.GONE);
                                                            volumeReady = true;
                                                        }
                                                    });
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }).start();
                                    }
                                }
                            }
                        }
                    });
                }

                @Override
                public void onBrightnessChanged(final String value) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(value)) {
                                try {
                                    volumeLayout.setVisibility(View.VISIBLE); // 音量布局显示出来
                                    volumeIcon.setImageResource(R.drawable.icon_bright);
                                    JSONObject jsonObject = new JSONObject(value);
                                    // Brightness uses a 0 to 255 scale and a factor of 300. For
                                    // example, 128 plus a delta of 0.1 gives 158, and the bar
                                    // shows 15800 / 255 = 61. The value lives in the shared
                                    // DeviceInfo field, not in this activity.
                                    double brightness = jsonObject.getDouble("brightness") * 300;
                                    DeviceInfo.screenBrightness += brightness;
                                    if (DeviceInfo.screenBrightness > 255) {
                                        DeviceInfo.screenBrightness = 255;
                                    }
                                    if (DeviceInfo.screenBrightness < 0.01) {
                                        DeviceInfo.screenBrightness = 0;
                                    }
                                    // 百分比
                                    int percentage = (int) ((DeviceInfo.screenBrightness * 100) / 255);
                                    volumeSeekBar.setProgress(percentage);
                                    CommonUtils.setScreenBrightness(WebViewActivity.this, DeviceInfo.screenBrightness);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    // 2.5秒后隐藏布局
                                    if (brightnessReady) {
                                        brightnessReady = false;
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    Thread.sleep(2500);
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            volumeLayout.setVisibility(View.GONE);
                                                            brightnessReady = true;
                                                        }
                                                    });
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }).start();
                                    }
                                }
                            }
                        }
                    });

                }

                @Override
                public void onLiveRefresh() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.reload();
                        }
                    });
                }

                @Override
                public void onLiveRefreshData(String s) {
                    if (!TextUtils.isEmpty(s)) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            if (jsonObject.has("method") && TextUtils.equals(jsonObject.getString("method"), "synews_Type_ID")) {
                                CommonUtils.sendAndroidContent(webView, newsId);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onShopCarClick(String jsonObj) {
                    Log.e("---tag---", "小黄车:" + jsonObj);
                    if (!TextUtils.isEmpty(jsonObj)) {
                        try {
                            JSONObject json = new JSONObject(jsonObj);
                            String mUrl = json.getString("url");
                            String mTitle = json.getString("title");

                            Intent intent = new Intent(getApplicationContext(),
                                    WebViewActivity.class);
                            intent.putExtra("title", mTitle);
                            intent.putExtra("url", mUrl);
                            intent.putExtra("type", "1");
                            intent.putExtra("yellowCar", true);
                            intent.putExtra("imgtitle", -99);
                            intent.putExtra("shareurl", mUrl);
                            intent.putExtra("shareTitle", mTitle);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFunctionZ(String jsonObj) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(jsonObj)) {
                                loadPhoneVideo(jsonObj);
                            }
                        }
                    });
                }
            }, new WebViewUtil.JsResultListener() {

                @Override
                public void onReturnResult(int result) {

                }

                @Override
                public void onEntryPermit() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String phone = "悦城通游客";
                            int id = -100;
                            if (AppState.loginInfo != null) {
                                id = AppState.loginInfo.getData().getId();
                                phone = AppState.loginInfo.getData().getPhone();
                            }
                            webView.evaluateJavascript("javascript:js_h5_function_EntryPermitParam('" + id + "', " + JSONObject.quote(String.valueOf(phone)) + ")", new com.tencent.smtt.sdk.ValueCallback() {
                                @Override
                                public void onReceiveValue(Object value) {
                                    logResult((String) value);
                                }

                                private void logResult(String resultValue) {
                                    Log.e("---onReceiveValue:---", resultValue);
                                }
                            });
                        }
                    });
                }

                @Override
                public void onBwgYyDetail(String jsonObj) {
                    if (!TextUtils.isEmpty(jsonObj)) {
                        try {
                            JSONObject json = new JSONObject(jsonObj);
                            String mUrl = json.getString("url");
                            String mTitle = json.getString("title");

                            Intent intent = new Intent(getApplicationContext(), InformationMessageActivity.class);
                            intent.putExtra("id", "");
                            intent.putExtra("url", mUrl);
                            intent.putExtra("shareurl", mUrl);
                            intent.putExtra("title", mTitle);
                            intent.putExtra("imgtitle", 3);
                            intent.putExtra("shareTitle", mTitle);
                            intent.putExtra("Zhaiyao", "");
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
        // Runs on every resume, not only the first, to restart the WebView paused in onPause.
        webView.onResume();
        // Releases the transient focus requested in onPause and clears the manager reference,
        // which marks that no focus is held.
        if (audioFocusManager != null) {
            audioFocusManager.abandonAudioFocus(audioFocusListener);
            audioFocusManager = null;
        }
        // Queried again on each resume, so a login or a change made on another screen shows in the
        // icons.
        loadLikeAndCollState();
    }

    @Override
    protected void onPause() {
        audioFocusManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
            }

        };
        audioFocusManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        webView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (audioFocusManager != null) {
            audioFocusManager.abandonAudioFocus(audioFocusListener);
            audioFocusManager = null;
        }
        webView.destroy();
        super.onDestroy();
    }

    /**
     * Checks four cases in order. On the start URL, it blanks the WebView and finishes. On a
     * yellowCar page that has moved off the start URL, it finishes. Otherwise it steps back in the
     * WebView history if it can, and failing that it blanks and finishes. For example, with url A
     * and the page moved from A to B, the first back returns to A and the next back finishes.
     */
    private void goBack() {
        if (!TextUtils.isEmpty(webView.getUrl()) &&
                webView.getUrl().equals(url)) {
            // Overwriting url means the start-URL comparison no longer matches after this point.
            url = "about:blank";
            webView.loadUrl(url);
            WebViewActivity.this.finish();
        } else if (!TextUtils.equals(webView.getUrl(), url) && yellowCar) {
            // 小黄车页面，直接finish()
            this.finish();
        } else if (webView.canGoBack()) {
            // 判断webView是否可以后退
            webView.goBack();
        } else {
            url = "about:blank";
            webView.loadUrl(url);
            WebViewActivity.this.finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (backState > 0) {
                switch (backState) {
                    case 1:
                        goBack();

                        break;
                    case 2:
                        backState = -1;
                        WebViewUtil.exitSystemFullScreen(this);
                        break;
                    default:
                        break;
                }
            } else {
                goBack();
            }

            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        RelativeLayout.LayoutParams lyParams = (RelativeLayout.LayoutParams) volumeLayout.getLayoutParams();
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE: {
                int margin = CommonUtils.dpToPxSigned(150, this);
                int margins = CommonUtils.dpToPxSigned(230, this);
                lyParams.setMargins(margins, margin, margins, margin);
                volumeLayout.setLayoutParams(lyParams);

                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                mainLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                // Back now leaves full screen first.
                backState = 2;
                // 隐藏键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Set before the bar is reset, so the keyboard-hide callback that follows leaves
                // the bottom bar hidden.
                isLandscape = true;
                if (commentEdit != null) {
                    commentTextView.setVisibility(View.VISIBLE);
                    if ("0".equals(commentType)) {
                        commentTextView.setVisibility(View.GONE);
                    }
                    commentEdit.setVisibility(View.GONE);
                    collectionButton.setVisibility(View.VISIBLE);
                    likeButton.setVisibility(View.VISIBLE);
                    pullButton.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.GONE);
                    imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
                }
                break;
            }
            case Configuration.ORIENTATION_PORTRAIT: {
                int margin = CommonUtils.dpToPxSigned(90, this);
                int margins = CommonUtils.dpToPxSigned(100, this);
                lyParams.setMargins(margins, margin, margins, margin);
                volumeLayout.setLayoutParams(lyParams);

                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                mainLayout.setVisibility(View.VISIBLE);
                isLandscape = false;
                // The same mapping as onCollect, except that an unknown mode leaves the comment
                // bar as it is. bottomVisible then decides whether the bottom bar shows.
                if ("1".equals(commentType)) {
                    commentLayout.setEnabled(true);
                    commentTextView.setText("请写下评论...");
                    commentLayout.setVisibility(View.VISIBLE);
                } else if ("0".equals(commentType)) {
                    commentLayout.setEnabled(false);
                    commentTextView.setText("暂未开放评论");
                    commentLayout.setVisibility(View.GONE);
                } else if ("2".equals(commentType)) {
                    commentLayout.setEnabled(true);
                    commentTextView.setText("请写下评论...");
                    commentLayout.setVisibility(View.VISIBLE);
                } else if ("3".equals(commentType) || "4".equals(commentType) || "5".equals(commentType)) {
                    commentLayout.setEnabled(true);
                    commentTextView.setText("请写下评论...");
                    commentLayout.setVisibility(View.VISIBLE);
                }
                // Back navigates again in portrait.
                backState = 1;

                if (bottomVisible) {
                    bottomLayout.setVisibility(View.VISIBLE);
                } else {
                    bottomLayout.setVisibility(View.GONE);
                }

                break;
            }
            default:
                break;
        }

        super.onConfigurationChanged(newConfig);
    }

    //获取点赞和收藏状态
    private void loadLikeAndCollState() {
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        try {
            // 如果没有登陆信息，直接退出
            if (!CommonUtils.loadLoginInfo(this)) {
                // Without a login no request is made and likeCollBean keeps its previous value.
                return;
            }
            params.add(new NameValuePair("userId", DesCipher.encrypt(AppState.loginInfo.getData().getId() + "")));
            params.add(new NameValuePair("token", DesCipher.encrypt(AppState.loginInfo.getData().getToken())));
            params.add(new NameValuePair("newsid", DesCipher.encrypt(newsId)));
            params.add(new NameValuePair("isPhone", DesCipher.encrypt("1")));
            params.add(new NameValuePair("channel", DesCipher.encrypt(channel)));
            params.add(new NameValuePair("type", DesCipher.encrypt("0")));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // 查询点赞和收藏的状态
                    String response = ApiClient.postApi("Advert/getlikeandcoll", params);
                    final Base_S_Bean bean = GsonUtil.fromJson(response, Base_S_Bean.class);
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // A null bean leaves the state and the icons unchanged.
                            if (bean != null) {
                                if (10000 == bean.getCode()) {
                                    likeCollBean = GsonUtil.fromJson(response, DetLikeAndCollBean.class);
                                    // shareDialog is a static reference; an open collect dialog is
                                    // updated in place to the new state.
                                    if (ShareDialogHelper.shareDialog != null && ShareDialogHelper.shareDialog.isShowing()) {
                                        ShareDialogHelper.updateCollectionState(likeCollBean.getData().isColl());
                                    }
                                    if (likeCollBean.getData().isLike()) {
                                        likeButton.setBackgroundResource(R.mipmap.img_zan_on);
                                    } else {
                                        likeButton.setBackgroundResource(R.mipmap.img_zan);
                                    }
                                    if (likeCollBean.getData().isColl()) {
                                        collectionButton.setBackgroundResource(R.mipmap.img_collection_on);
                                    } else {
                                        collectionButton.setBackgroundResource(R.mipmap.img_collection);
                                    }
                                } else if (10003 != bean.getCode()) {
                                    Toast.makeText(WebViewActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                                }

                                // 加载相应的登录信息
                                CommonUtils.loadLoginInfo(WebViewActivity.this);
                            }
                        }
                    });
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 点赞和收藏
    private void updateLikeOrCollect(String likeAndCollType, String isTrue) {
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        try {
            // 如果没有登陆信息，直接退出
            if (!CommonUtils.loadLoginInfo(this)) {
                // This early return still runs the finally block, so actionEnabled is restored 2 s
                // later on every path.
                return;
            }
            params.add(new NameValuePair("userId", DesCipher.encrypt(AppState.loginInfo.getData().getId() + "")));
            params.add(new NameValuePair("token", DesCipher.encrypt(AppState.loginInfo.getData().getToken())));
            params.add(new NameValuePair("channel", DesCipher.encrypt(channel)));
            params.add(new NameValuePair("newsid", DesCipher.encrypt(newsId)));
            params.add(new NameValuePair("isPhone", DesCipher.encrypt("1")));
            params.add(new NameValuePair("type", DesCipher.encrypt(likeAndCollType)));
            params.add(new NameValuePair("istrue", DesCipher.encrypt(isTrue)));

            new Thread(new Runnable() {
                @Override
                public void run() {
                    String response = ApiClient.postApi("Advert/addorremovelikeandcoll", params);
                    final Base_S_Bean bean = GsonUtil.fromJson(response, Base_S_Bean.class);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (10000 == bean.getCode()) {
                                if ("1".equals(likeAndCollType)) {
                                    if (likeCollBean == null) {
                                        // A like success with no cached state returns without a
                                        // toast, while the collect branch still shows the message.
                                        return;
                                    }
                                    if (likeCollBean.getData().isLike()) {
                                        likeButton.setBackgroundResource(R.mipmap.img_zan);
                                        likeCollBean.getData().setLike(false);
                                    } else {
                                        likeButton.setBackgroundResource(R.mipmap.img_zan_on);
                                        likeCollBean.getData().setLike(true);
                                    }
                                    webView.evaluateJavascript("javascript:IsPcCollect()", new com.tencent.smtt.sdk.ValueCallback() {
                                        @Override
                                        public void onReceiveValue(Object value) {
                                            logResult((String) value);
                                        }

                                        private void logResult(String resultValue) {
                                            Log.d("onReceiveValue:", resultValue);
                                        }
                                    });
                                } else {
                                    if (likeCollBean == null) {
                                        Toast.makeText(getApplicationContext(), bean.getMsg(), Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    if (likeCollBean.getData().isColl()) {
                                        collectionButton.setBackgroundResource(R.mipmap.img_collection);
                                        likeCollBean.getData().setColl(false);
                                    } else {
                                        collectionButton.setBackgroundResource(R.mipmap.img_collection_on);
                                        likeCollBean.getData().setColl(true);
                                    }
                                }
                                Toast.makeText(WebViewActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                            } else if (10003 == bean.getCode()) {
                                // 清除登陆信息
                                PrefsUtil.clearUserPrefs(getApplicationContext());
                                AppState.loginInfo = null;
                                // 启动登陆窗口
                                Intent intent = new Intent(WebViewActivity.this, LoginActivity.class);
                                startActivity(intent);
                            } else {
                                Toast.makeText(WebViewActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            //点赞收藏2秒后重置，快速点击处理
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(2000);
                        actionEnabled = true;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    // 发送评论
    private void sendComment(final String content) {
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        try {
            if ("3".equals(commentType) || "4".equals(commentType) || "5".equals(commentType)) {
                if (CommonUtils.loadLoginInfo(this)) {
                    params.add(new NameValuePair("userId", DesCipher.encrypt(AppState.loginInfo.getData().getId() + "")));
                    params.add(new NameValuePair("token", DesCipher.encrypt(AppState.loginInfo.getData().getToken())));
                    params.add(new NameValuePair("imgurl", DesCipher.encrypt(AppState.loginInfo.getData().getHeadImg())));
                    params.add(new NameValuePair("username", DesCipher.encrypt(AppState.loginInfo.getData().getNickname())));
                } else {
                    // 游客评论
                    params.add(new NameValuePair("userId", DesCipher.encrypt("-100")));
                    params.add(new NameValuePair("token", ""));
                    params.add(new NameValuePair("imgurl", ""));
                    params.add(new NameValuePair("username", ""));
                }
            } else {
                // 如果没有登陆信息，直接退出
                if (!CommonUtils.loadLoginInfo(this)) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    // A plain startActivity, so the text stays in the editor for after the login.
                    return;
                }
                params.add(new NameValuePair("userId", DesCipher.encrypt(AppState.loginInfo.getData().getId() + "")));
                params.add(new NameValuePair("token", DesCipher.encrypt(AppState.loginInfo.getData().getToken())));
                params.add(new NameValuePair("imgurl", DesCipher.encrypt(AppState.loginInfo.getData().getHeadImg())));
                params.add(new NameValuePair("username", DesCipher.encrypt(AppState.loginInfo.getData().getNickname())));
            }

            params.add(new NameValuePair("replyId", DesCipher.encrypt(newsId)));
            params.add(new NameValuePair("isPhone", DesCipher.encrypt("1")));
            params.add(new NameValuePair("type", DesCipher.encrypt("1")));
            params.add(new NameValuePair("contents", DesCipher.encrypt(content)));
            params.add(new NameValuePair("commentType", DesCipher.encrypt(commentType)));
            // A reply set by onAddComment sends all five reply fields encrypted. A new comment
            // sends four empty strings and firstid as an encrypted "0".
            if (!CommonUtils.isEmptyString(parentId)) {
                params.add(new NameValuePair("parentid", DesCipher.encrypt(parentId)));
            } else {
                params.add(new NameValuePair("parentid", ""));
            }
            if (!CommonUtils.isEmptyString(toUserId)) {
                params.add(new NameValuePair("touserid", DesCipher.encrypt(toUserId)));
            } else {
                params.add(new NameValuePair("touserid", ""));
            }

            if (!CommonUtils.isEmptyString(toUsername)) {
                params.add(new NameValuePair("tousername", DesCipher.encrypt(toUsername)));
            } else {
                params.add(new NameValuePair("tousername", ""));
            }
            if (!CommonUtils.isEmptyString(toAvatar)) {
                params.add(new NameValuePair("toimgurl", DesCipher.encrypt(toAvatar)));
            } else {
                params.add(new NameValuePair("toimgurl", ""));
            }
            if (!CommonUtils.isEmptyString(firstId)) {
                params.add(new NameValuePair("firstid", DesCipher.encrypt(firstId)));
            } else {
                params.add(new NameValuePair("firstid", DesCipher.encrypt("0")));
            }
            loadingDialog.showLoading();
            // The loading dialog is hidden on both failure and response; a failure shows nothing
            // else.
            HttpHelper.postForm(WebViewActivity.this, "https://api.cityapp.example/comment/addcomment", params, new HttpCallback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    loadingDialog.hideLoading();
                }

                @Override
                public void onResponse(Call call, String respone, int code) {
                    loadingDialog.hideLoading();
                    final Base_S_Bean bean = GsonUtil.fromJson(respone, Base_S_Bean.class);
                    // On success the reply target is cleared, so the next post is a top-level
                    // comment, and the page is told through IsPcComment. 10006 clears the draft,
                    // 10003 does nothing, and any other code is only logged.
                    if (10000 == bean.getCode()) {
                        commentTextView.setText("请写下评论...");
                        commentEdit.setHint("请写下评论...");
                        commentEdit.setText("");
                        parentId = "";
                        toUserId = "";
                        toUsername = "";
                        toAvatar = "";
                        firstId = "";
                        Toast.makeText(getApplicationContext(), bean.getMsg(), Toast.LENGTH_SHORT).show();
                        // 发送评论脚本
                        webView.evaluateJavascript("javascript:IsPcComment()", new com.tencent.smtt.sdk.ValueCallback() {
                            @Override
                            public void onReceiveValue(Object value) {
                                logResult((String) value);
                            }

                            private void logResult(String resultValue) {
                                Log.d("onReceiveValue:", resultValue);
                            }
                        });
                    } else if (10003 != bean.getCode()) {
                        if (10006 == bean.getCode()) {
                            commentTextView.setText("请写下评论...");
                            commentEdit.getText().clear();
                        } else {
                            Log.e("---inforMsgAct---", bean.getMsg());
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 995:
                    loadLikeAndCollState();
                    break;
                case 0:
                case 1:
                    try {
                        if (fileCallback != null) {
                            String path = FileChooserHelper.getFilePath(WebViewActivity.this, chooserIntent, data);
                            if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                                Uri uri = Uri.fromFile(new File(path));
                                fileCallback.onReceiveValue(uri);
                            }
                        } else if (fileCallbacks != null) {
                            String path = FileChooserHelper.getFilePath(WebViewActivity.this, chooserIntent, data);
                            if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                                Uri uri = Uri.fromFile(new File(path));
                                Uri[] uris = new Uri[1];
                                uris[0] = uri;
                                fileCallbacks.onReceiveValue(uris);
                            } else {
                                // A missing path answers the array callback with null, so the
                                // page's request completes instead of staying open.
                                clearFileCallbacks();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        } else if (requestCode == 1 || requestCode == 0) {
            // 选择器被取消要处理为null
            clearFileCallbacks();
        }
    }

    /**
     * Answers each pending callback with null and clears it, so a callback is not answered twice.
     */
    private void clearFileCallbacks() {
        try {
            if (fileCallback != null) {
                fileCallback.onReceiveValue(null);
                fileCallback = null;
            }
            if (fileCallbacks != null) {
                fileCallbacks.onReceiveValue(null);
                fileCallbacks = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pending file chooser callbacks; onFileChosen sets fileCallbacks, and onActivityResult or
     * clearFileCallbacks answers them.
     */
    public ValueCallback<Uri> fileCallback;
    public ValueCallback<Uri[]> fileCallbacks;
    /**
     * Kept so onActivityResult can pass the same intent to FileChooserHelper.getFilePath along
     * with the result data.
     */
    private Intent chooserIntent;

    @Override
    public void onFileChosen(ValueCallback<Uri[]> fileChooser, String mimeTypes) {
        fileCallbacks = fileChooser;
        chooserIntent = FileChooserHelper.createChooserIntent();
        startActivityForResult(chooserIntent, 0);
    }

    /**
     * Posts the id, encrypted with DesCipher.encryptWithKey, and on code 10000 reads
     * data.news.videourl and passes a rewritten URL to the page's js_h5_functionWW. Other codes
     * and network failures do nothing.
     */
    private void loadPhoneVideo(String id) {
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        try {
            params.add(new NameValuePair("typeid", DesCipher.encryptWithKey(id)));

            HttpHelper.postForm(this, "https://api.cityapp.example/Advert/newsanditemPhoneVideo", params, new HttpCallback() {
                @Override
                public void onResponse(Call call, String respone, int statusCode) {
                    final Base_S_Bean bean = GsonUtil.fromJson(respone, Base_S_Bean.class);
                    if (10000 == bean.getCode()) {
                        try {
                            JSONObject json = new JSONObject(respone);
                            // getJSONObject and getString throw when a key is missing; the catch
                            // logs the error and nothing is sent to the page.
                            JSONObject data = json.getJSONObject("data");
                            JSONObject news = data.getJSONObject("news");
                            String videoUrl = news.getString("videourl");
                            if (!TextUtils.isEmpty(videoUrl) && videoUrl.length() > 7) {
                                // Keeps all but the last 8 characters and, of those 8, only the
                                // characters at positions 2 to 4. For example, "abcdefgh12345678"
                                // becomes "abcdefgh" + "345" = "abcdefgh345". The length check
                                // above makes sure the 8-character tail exists.
                                final String finalVideoUrl = videoUrl.substring(0, videoUrl.length() - 8) + videoUrl.substring(videoUrl.length() - 8).substring(0, 5).substring(2);
                                webView.evaluateJavascript("javascript:js_h5_functionWW(" + JSONObject.quote(finalVideoUrl) + ")", new com.tencent.smtt.sdk.ValueCallback() {
                                    @Override
                                    public void onReceiveValue(Object value) {
                                        logResult((String) value);
                                    }

                                    private void logResult(String resultValue) {
                                        Log.e("---onReceiveValue:---", resultValue);
                                    }

                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }

                @Override
                public void onFailure(Call call, IOException e) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
