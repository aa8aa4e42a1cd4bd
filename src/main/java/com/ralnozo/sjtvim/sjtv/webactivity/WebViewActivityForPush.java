/*
 * Shows one web page in a WebView and surrounds it with a native title bar, share dialogs, like
 * and collect buttons and a bottom comment bar. The launching intent's "type" extra decides how
 * the page URL, title and share fields are read. onResume configures the page once through
 * WebViewUtil, and its JsCallback lets the page drive the native side: set the title, show or hide
 * the comment bar, supply share data, change volume and brightness, and ask for login. Like and
 * collect requests run on worker threads and return through runOnUiThread, while comments go
 * through HttpHelper callbacks. Click handlers, keyboard callbacks and configuration changes all
 * read the same fields (commentType, showBottom, isLandscape, likeCollData), so a change to one
 * path must keep those fields consistent for the others.
 */
package com.ralnozo.sjtvim.sjtv.webactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.ralnozo.sjtvim.sjtv.share.ShareDialogHelper;
import com.ralnozo.sjtvim.sjtv.callback.HttpCallback;
import com.ralnozo.sjtvim.sjtv.bean.Base_S_Bean;
import com.ralnozo.sjtvim.sjtv.bean.DetLikeAndCollBean;
import com.ralnozo.sjtvim.sjtv.bean.ToNextViewTypeBean;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.DesCipher;
import com.ralnozo.sjtvim.sjtv.util.GsonUtil;
import com.ralnozo.sjtvim.sjtv.util.LoadingDialog;
import com.ralnozo.sjtvim.sjtv.util.HttpHelper;
import com.ralnozo.sjtvim.sjtv.util.PrefsUtil;
import com.ralnozo.sjtvim.sjtv.util.ShareHelper;
import com.ralnozo.sjtvim.sjtv.util.KeyboardVisibilityHelper;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.sjtv.util.WebViewUtil;
import com.ralnozo.sjtvim.sjtv.user.LoginActivity;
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
 * Implements SystemFileChooserCallback so that a file input in the page reaches onFileChosen,
 * which stores the WebView's callback and starts a chooser whose result comes back through
 * onActivityResult.
 */
public class WebViewActivityForPush extends BaseActivity implements WebViewUtil.SystemWebChromeClient.SystemFileChooserCallback {

    /**
     * Static, so every instance of this activity shares one value; onCreate sets it to true each
     * time an instance is created.
     */
    public static boolean isActive = true;

    private SmileyLoadingView loadingView;
    private View loadingContainer;
    private static String emptyText = "";

    /**
     * Called at the end of initViews, so the overlay covers the WebView from creation until
     * onPageLoaded or a tap on the container hides it.
     */
    public void showLoading() {
        loadingContainer.setVisibility(View.VISIBLE);
        loadingView.start();
    }

    /**
     * Stops the animation as well as hiding the container, so the animation does not keep running
     * behind a view that is gone.
     */
    public void hideLoading() {
        loadingContainer.setVisibility(View.GONE);
        loadingView.stop();
    }

    /**
     * Found in initViews, configured once in onResume and destroyed in onDestroy; goBack compares
     * its current URL with pageUrl to decide between stepping back and finishing.
     */
    private WebView webView;
    // Whether onResume has set up and loaded the page.
    private boolean pageSetUp = false;

    private ImageButton leftButton, rightButton;
    private TextView titleView;
    private RelativeLayout titleBar;
    private RelativeLayout bottomLayout;
    private EditText commentInput;
    private TextView commentText;
    private LinearLayout commentLayout;
    /**
     * Display-only: initViews consumes its touches, and its progress is set only by
     * onVolumeChanged and onBrightnessChanged as a percentage from 0 to 100.
     */
    private SeekBar gestureSeekBar;
    private ImageView gestureIcon;
    /**
     * One overlay serves both volume and brightness gestures, so whichever hide timer fires first
     * hides it for both; onConfigurationChanged resizes its margins for each orientation.
     */
    private LinearLayout volumeLayout;

    /**
     * Read from the intent in initViews to choose the URL rule; onAddComment later overwrites it
     * with the value the page passes.
     */
    private String type;                   // 跳转类型标识
    private String replyCommentId;
    /**
     * From the "yellowCar" extra; when true, goBack finishes the activity as soon as the WebView
     * is on any URL other than pageUrl instead of stepping back through history, and the flag is
     * also handed to the WebView setup.
     */
    private boolean yellowCar;
    /**
     * Replaced by onCollect with the value the page sends. "0" closes and hides the comment bar,
     * "1" and "2" open it, "3", "4" and "5" open it and let a comment be sent without login, and
     * any other value hides the bottom layout.
     */
    private String commentType = "1";      // 评论状态
    /**
     * Taken from the "id" extra; for types 8 to 13 it also completes the page route, and it is
     * sent encrypted as "newsid" for like and collect and as "replyId" for comments.
     */
    private String newsId = "";            // 页面新闻ID
    /**
     * Holds the URL handed to the WebView in onResume; goBack compares against it and overwrites
     * it with about:blank just before finishing.
     */
    private String pageUrl = "";           // 页面原Url
    /**
     * May stay empty after initViews; shareWithDialog then copies pageUrl into it, and the page
     * can replace it through onGetShareUrl or onShareMessage.
     */
    private String shareUrl = "";          // 分享链接
    private String title = "";             // 新闻标题
    private String shareTitle;             // 分享标题
    private String summary = "示例台，最沈阳。";    // 摘要
    private String originalUrl;            // 跳转链接
    /**
     * Stays -1 until the first orientation change; onConfigurationChanged then sets 1 in portrait
     * and 2 in landscape, and onKeyDown reads it.
     */
    private int backState = -1;            // 返回键状态(1:返回；2:退出全屏)
    /**
     * Read from the extra spelled "showStype"; decides which share dialog shareWithDialog opens
     * and which icon onGetShareUrl puts on the right button.
     */
    private int showStyle = -1;            // 右上角Icon样式(1:加收藏样式,其他:正常分享样式)
    /**
     * Only the type "1" branch reads this from the intent, so every other type keeps -1 and the
     * checks after the branches leave the right button alone.
     */
    private int imgTitle = -1;             // 标题栏右边Icon显示标志
    /**
     * Set true by a landscape configuration change; while it is true both keyboard callbacks do
     * nothing, and tapping the comment layout or returning to portrait sets it back to false.
     */
    private boolean isLandscape = false;
    /**
     * Remembered so that a keyboard hide or a return to portrait can restore the bottom layout to
     * the last state the page asked for.
     */
    private boolean showBottom = false;    // 底部评论框显示标志位
    /**
     * This field and the four below describe the comment being replied to; onAddComment fills
     * them, postComment sends them, and a successful post clears them to empty strings.
     */
    private String parentId;               // 父评论ID
    private String toUserId;               // 对谁评论
    private String toUserName;             // 对谁评论
    private String toUserImg;              // 对谁评论
    private String firstId;                // 一级评论ID
    /**
     * Used only by postComment, which shows it before the request and hides it in both the
     * response and failure callbacks.
     */
    private LoadingDialog progressDialog;
    private ImageButton pullButton;
    private ShareHelper shareHelper;
    private ImageButton zanButton;
    private ImageButton collectionButton;
    private ImageButton sendButton;
    /**
     * Volatile because a worker thread in postLikeOrCollect sets it back to true 2000 ms later
     * while the UI thread reads it; like and collect share the one flag, so a tap on one blocks
     * the other for that time.
     */
    private volatile boolean canClickLike = true;                // 防止用户连击造成异常
    /**
     * Blocks a second tap on the right button until the 500 ms worker in onClick has posted
     * shareWithDialog and cleared it in its finally block.
     */
    private boolean canClickRight = true;
    /**
     * Null until fetchLikeAndCollState gets a 10000 response; the like and collect handlers need
     * it, and postLikeOrCollect flips its flags after each successful change.
     */
    private DetLikeAndCollBean likeCollData;

    private AudioManager audioManager;
    /**
     * Upper bound of the music stream, read once in initVolume; onVolumeChanged clamps to it and
     * divides by it to get seek bar progress.
     */
    private int maxVolume;
    /**
     * Kept as a double so the small fractional steps from page gestures add up between calls; the
     * integer sent to CommonUtils.setVolume is truncated from it.
     */
    private double currentVolume;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on for as long as this window is shown, for example during video
        // playback in the page.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        CommonUtils.setStatusBarColor(this, R.color.white, true);
        setContentView(R.layout.activity_web_view);

        progressDialog = new LoadingDialog(this);
        // Reset on each creation; the like guard is reset too so a new instance never starts with
        // taps blocked.
        isActive = true;
        canClickLike = true;

        // Order matters: initViews finds the views and reads newsId from the intent, initVolume
        // then creates shareHelper and starts the like/collect fetch with that newsId, and onClick
        // attaches listeners to views that must already exist.
        initViews();
        initVolume();
        onClick();
    }

    private void initViews() {
        volumeLayout = (LinearLayout) findViewById(R.id.gesture_volume_layout);
        gestureIcon = (ImageView) findViewById(R.id.gesture_iv_player);
        gestureSeekBar = (SeekBar) findViewById(R.id.sb_gesture);

        // Returning true consumes every touch event, so the user cannot drag the bar and it only
        // reflects values set by the gesture callbacks.
        gestureSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        leftButton = (ImageButton) findViewById(R.id.imgbtn_left);
        titleView = (TextView) findViewById(R.id.tv_title);
        rightButton = (ImageButton) findViewById(R.id.imgbtn_right);
        titleBar = (RelativeLayout) findViewById(R.id.rl_layout);

        pullButton = (ImageButton) findViewById(R.id.imgbtn_pull);
        // This share path uses shareTitle and shareUrl exactly as they stand when tapped, without
        // the fallbacks that shareWithDialog applies; only the summary gets a default first.
        pullButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CommonUtils.isEmptyString(summary)) {
                    summary = "示例台，最沈阳。";
                }

                ShareDialogHelper.showShareDialog(WebViewActivityForPush.this, shareUrl, new ShareDialogHelper.ShareCallback() {
                    @Override
                    public void sharedToWXFriend(String result) {
                        // The trailing number selects the target inside ShareHelper: 0 for the
                        // friend callback and 1 for the circle callback here, while the shareToQq
                        // calls below pass 2 for friend and 1 for zone.
                        shareHelper.shareWebToWx(shareTitle, shareUrl, summary, BitmapFactory.decodeResource(getResources(), R.mipmap.img_share_logo_icon), 0);
                    }

                    @Override
                    public void sharedToWXFriendCircle(String result) {
                        shareHelper.shareWebToWx(shareTitle, shareUrl, summary, BitmapFactory.decodeResource(getResources(), R.mipmap.img_share_logo_icon), 1);
                    }

                    @Override
                    public void sharedToQQFriend(String result) {
                        shareHelper.shareToQq(shareTitle, summary, shareUrl, "https://admin.app.example/skin/logo.png", 2);
                    }

                    @Override
                    public void sharedToQQZone(String result) {
                        shareHelper.shareToQq(shareTitle, summary, shareUrl, "https://admin.app.example/skin/logo.png", 1);
                    }

                    @Override
                    public void sharedToSina(String result) {
                    }
                });
            }
        });
        zanButton = (ImageButton) findViewById(R.id.imgbtn_zan);
        collectionButton = (ImageButton) findViewById(R.id.imgbtn_collection);
        sendButton = (ImageButton) findViewById(R.id.imgbtn_send);

        commentInput = (EditText) findViewById(R.id.edt_comment);
        commentText = (TextView) findViewById(R.id.tv_comment);
        commentLayout = (LinearLayout) findViewById(R.id.ll_comment);
        bottomLayout = (RelativeLayout) findViewById(R.id.rl_buttom);

        // Starts in the closed comment state with the right button hidden; the page opens comments
        // through onCollect and shows the right button through onGetShareUrl, or the type branches
        // below show it.
        commentLayout.setEnabled(false);
        commentText.setText("暂未开放评论");
        commentLayout.setVisibility(View.GONE);
        rightButton.setVisibility(View.GONE);

        // This value decides which of the branches below reads the rest of the intent; an unknown
        // or missing type matches none, so pageUrl stays empty and the title is left blank.
        type = getIntent().getStringExtra("type");
        showStyle = getIntent().getIntExtra("showStype", -1);
        yellowCar = getIntent().getBooleanExtra("yellowCar", false);

        // Type "1" loads the "url" extra directly and also keeps it as originalUrl; the share
        // button stays hidden unless imgtitle is 3 or -99.
        if ("1".equals(type)) {
            title = getIntent().getStringExtra("title");
            // A missing title shows as an empty bar rather than the text "null".
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            } else {
                titleView.setText("");
            }
            pageUrl = getIntent().getStringExtra("url");
            originalUrl = getIntent().getStringExtra("url");
            shareUrl = getIntent().getStringExtra("shareurl");
            newsId = getIntent().getStringExtra("id");

            rightButton.setVisibility(View.GONE);
            rightButton.setImageResource(R.mipmap.img_share_icon);
            shareTitle = getIntent().getStringExtra("shareTitle");
            summary = getIntent().getStringExtra("Zhaiyao");
            imgTitle = getIntent().getIntExtra("imgtitle", -1);
            if (CommonUtils.isEmptyString(summary)) {
                summary = "示例台，最沈阳。";
            }
        } else if ("8".equals(type)) {
            // Types 8, 9, 10, 11 and 13 build the route by appending the id to a fixed base; types
            // 8 and 9 reuse the title as the share title and show the share button at once.
            newsId = getIntent().getStringExtra("id");
            pageUrl = "https://h5.app.example/#/Jm/" + newsId;
            title = getIntent().getStringExtra("title");
            shareTitle = title;
            titleView.setText(title);

            rightButton.setVisibility(View.VISIBLE);
            rightButton.setImageResource(R.mipmap.img_share_icon);
            summary = getIntent().getStringExtra("Zhaiyao");
            if (CommonUtils.isEmptyString(summary)) {
                summary = "示例台，最沈阳。";
            }
        } else if ("9".equals(type)) {
            newsId = getIntent().getStringExtra("id");
            pageUrl = "https://h5.app.example/#/TvAndRadioDetailTv/" + newsId;
            title = getIntent().getStringExtra("title");
            shareTitle = title;
            titleView.setText(title);

            rightButton.setVisibility(View.VISIBLE);
            rightButton.setImageResource(R.mipmap.img_share_icon);
            summary = getIntent().getStringExtra("Zhaiyao");
            if (CommonUtils.isEmptyString(summary)) {
                summary = "示例台，最沈阳。";
            }
        } else if ("10".equals(type)) {
            newsId = getIntent().getStringExtra("id");
            // Types 10 and 11 differ only in the order they read extras; both add a suffix to the
            // displayed title, while the title field itself keeps the plain value that
            // shareWithDialog falls back on.
            pageUrl = "https://h5.app.example/#/TvAndRadioShowList/" + newsId;
            title = getIntent().getStringExtra("title");
            shareTitle = getIntent().getStringExtra("shareTitle");
            titleView.setText(title + "节目单");
        } else if ("11".equals(type)) {
            newsId = getIntent().getStringExtra("id");
            pageUrl = "https://h5.app.example/#/TvAndRadioShowList/" + newsId;
            shareTitle = getIntent().getStringExtra("shareTitle");
            title = getIntent().getStringExtra("title");
            titleView.setText(title + "节目单");
        } else if ("12".equals(type)) {    // 往期回看
            // Type "12" loads a fixed page that needs no id and hides the bottom bar; showBottom
            // is cleared as well so a keyboard hide or rotation does not bring it back.
            pageUrl = "https://h5.app.example/#/PastPeriod";
            shareUrl = getIntent().getStringExtra("shareurl");
            newsId = getIntent().getStringExtra("id");

            rightButton.setVisibility(View.GONE);
            rightButton.setImageResource(R.mipmap.img_share_icon);
            shareTitle = getIntent().getStringExtra("shareTitle");
            titleView.setText("往期回看");

            // 隐藏评论区域
            showBottom = false;
            bottomLayout.setVisibility(View.GONE);
        } else if ("13".equals(type)) {
            newsId = getIntent().getStringExtra("id");
            title = getIntent().getStringExtra("title");
            shareTitle = getIntent().getStringExtra("shareTitle");
            pageUrl = "https://h5.app.example/#/YjbDetail/" + newsId;
            titleView.setText(title);

            rightButton.setVisibility(View.VISIBLE);
            rightButton.setImageResource(R.mipmap.img_share_icon);
        }
        // Only type "1" sets imgTitle. A value of 3 shows the share button and blanks the title
        // bar, and -99, which onShopCarClick sends for pages it opens, shows the button and keeps
        // the title.
        if (3 == imgTitle) {
            rightButton.setVisibility(View.VISIBLE);
            titleView.setText("");
        } else if (-99 == imgTitle) {
            rightButton.setVisibility(View.VISIBLE);
        }
        // Only found here; it is configured and loaded in onResume, so nothing here depends on
        // page content.
        webView = (WebView) findViewById(R.id.web_view);

        loadingView = (SmileyLoadingView) findViewById(R.id.pb_smiley_loading);
        loadingContainer = findViewById(R.id.pb_view);
        // A tap on the overlay hides it early, so a page that never reports onPageLoaded does not
        // leave the user blocked.
        loadingContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideLoading();
            }
        });

        showLoading();
    }

    /**
     * Reads the current and maximum music volume so onVolumeChanged can apply relative steps. It
     * also creates shareHelper, which every share callback needs before the first tap, and starts
     * the first like/collect state fetch.
     */
    private void initVolume() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        shareHelper = new ShareHelper(this);

        fetchLikeAndCollState();
    }

    /**
     * Attaches every click listener plus the keyboard listener; it has to run after initViews
     * because it uses the views found there.
     */
    private void onClick() {
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hides the soft keyboard before goBack because goBack may finish the activity,
                // which would otherwise leave the keyboard up.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (commentInput != null) {
                    imm.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
                }

                goBack();
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is cleared in the worker's finally block after shareWithDialog is
                // posted, so taps within 500 ms of an accepted tap are ignored.
                if (canClickRight) {
                    canClickRight = false;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(500);

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        shareWithDialog();
                                    }
                                });
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            } finally {
                                canClickRight = true;
                            }
                        }
                    }).start();
                }
            }
        });

        // 点赞
        zanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 读取用户信息
                if (CommonUtils.loadLoginInfo(WebViewActivityForPush.this)) {
                    // When the state has not been fetched, the first tap only starts a fetch and
                    // the user has to tap again to like; the collection button below does nothing
                    // in that case.
                    if (null == likeCollData) {
                        fetchLikeAndCollState();
                    } else if (canClickLike) {
                        canClickLike = false;
                        // postLikeOrCollect takes (kind, action): kind "1" is like and "2" is
                        // collect, action "1" adds and "2" removes, so a liked item sends ("1",
                        // "2").
                        if (likeCollData.getData().isLike()) {  // 已点赞
                            postLikeOrCollect("1", "2");
                        } else {
                            postLikeOrCollect("1", "1");
                        }
                    }
                } else {
                    Intent login = new Intent(WebViewActivityForPush.this, LoginActivity.class);
                    startActivity(login);
                }
            }
        });

        // 收藏
        collectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the like button, this sends the user to login with request code 995, so
                // onActivityResult refetches the like/collect state once login returns RESULT_OK.
                if (CommonUtils.loadLoginInfo(WebViewActivityForPush.this)) {
                    if (null != likeCollData) {
                        if (canClickLike) {
                            canClickLike = false;
                            if (likeCollData.getData().isColl()) {  // 已收藏
                                postLikeOrCollect("2", "2");
                            } else {
                                postLikeOrCollect("2", "1");
                            }
                        }
                    }
                } else {
                    Intent login = new Intent(WebViewActivityForPush.this, LoginActivity.class);
                    startActivityForResult(login, 995);
                }
            }
        });

        // 弹出输入框
        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches the bar into input mode: the preview text and the like, collect and
                // share buttons are hidden, and the input and send button appear. isLandscape is
                // cleared so the keyboard listener reacts to the keyboard this opens.
                commentText.setVisibility(View.GONE);
                commentInput.setVisibility(View.VISIBLE);
                collectionButton.setVisibility(View.GONE);
                zanButton.setVisibility(View.GONE);
                pullButton.setVisibility(View.GONE);
                sendButton.setVisibility(View.VISIBLE);
                commentInput.setFocusable(true);
                commentInput.setFocusableInTouchMode(true);
                commentInput.requestFocus();
                commentInput.findFocus();
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(commentInput, InputMethodManager.SHOW_FORCED);
                isLandscape = false;
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Comment types "3", "4" and "5" skip the login check, and postComment then sends
                // a placeholder user instead of the logged-in user's fields.
                if ("3".equals(commentType) || "4".equals(commentType) || "5".equals(commentType)) {
                    String content = commentInput.getText().toString();
                    if (CommonUtils.isEmptyString(content)) {
                        Toast.makeText(WebViewActivityForPush.this, "请输入评论内容", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    postComment(content);
                } else {
                    if (CommonUtils.loadLoginInfo(WebViewActivityForPush.this)) {
                        String content = commentInput.getText().toString();
                        if (CommonUtils.isEmptyString(content)) {
                            Toast.makeText(WebViewActivityForPush.this, "请输入评论内容", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        postComment(content);
                    } else {
                        Intent login = new Intent(WebViewActivityForPush.this, LoginActivity.class);
                        startActivity(login);
                        return;
                    }
                }

                // Reached only after postComment has started; an empty comment or a redirect to
                // login returns earlier and leaves the keyboard as it is.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (commentInput != null) {
                    imm.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
                }
            }
        });

        // Keeps the bottom bar in step with the soft keyboard: input mode while it is shown,
        // button mode once it is hidden. Both callbacks do nothing in landscape, where
        // onConfigurationChanged sets the views itself.
        KeyboardVisibilityHelper.attach(this, new KeyboardVisibilityHelper.KeyboardListener() {
            @Override
            public void keyBoardShow(int height) {
                if (!isLandscape) {
                    commentText.setVisibility(View.GONE);
                    collectionButton.setVisibility(View.GONE);
                    zanButton.setVisibility(View.GONE);
                    pullButton.setVisibility(View.GONE);
                    commentInput.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.VISIBLE);
                    // With comments closed, the input and send button are hidden again, so the
                    // keyboard shows with only the hidden buttons behind it.
                    if ("0".equals(commentType)) {
                        commentInput.setVisibility(View.GONE);
                        sendButton.setVisibility(View.GONE);
                    }
                }

            }

            @Override
            public void keyBoardHide(int height) {
                if (!isLandscape) {
                    commentText.setVisibility(View.VISIBLE);
                    commentInput.setVisibility(View.GONE);
                    collectionButton.setVisibility(View.VISIBLE);
                    zanButton.setVisibility(View.VISIBLE);
                    pullButton.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.GONE);
                    if ("0".equals(commentType)) {
                        commentText.setVisibility(View.GONE);
                    }
                    // Copies any unsent draft into the preview text so the user can see it once
                    // the input is hidden; an empty draft leaves the previous text in place.
                    if (!CommonUtils.isEmptyString(commentInput.getText().toString())) {
                        commentText.setText(commentInput.getText().toString());
                    }
                    // Restores the bottom layout to the last state the page or type branch chose,
                    // since showing the keyboard may have changed it.
                    if (showBottom) {
                        bottomLayout.setVisibility(View.VISIBLE);
                    } else {
                        bottomLayout.setVisibility(View.GONE);
                    }
                }

            }
        });
    }

    /**
     * Fills the share fields with lasting fallbacks before opening a dialog: an empty shareUrl
     * becomes pageUrl and an empty shareTitle becomes title. Later shares then reuse those values.
     * Unlike the pull button, this dialog shares under title rather than shareTitle.
     */
    private void shareWithDialog() {
        if (CommonUtils.isEmptyString(shareUrl)) {
            shareUrl = pageUrl;
        }
        if (CommonUtils.isEmptyString(shareTitle)) {
            shareTitle = title;
        }
        // When the title equals this literal, title takes the share title, so the dialog below
        // shares under the more specific name.
        if ("沈阳新闻".equals(title)) {
            title = shareTitle;
        }
        if (CommonUtils.isEmptyString(summary)) {
            summary = "示例台，最沈阳。";
        }
        // 收藏分享
        if (1 == showStyle) {
            // With no fetched state the dialog opens with the collected mark off.
            boolean isColl = likeCollData != null ? likeCollData.getData().isColl() : false;
            ShareDialogHelper.showShareDialogWithCollection(WebViewActivityForPush.this, shareUrl, isColl, new ShareDialogHelper.ShareActionListener() {
                @Override
                public void shareToWXFriend(String result) {
                    shareHelper.shareWebToWx(title, shareUrl, summary, BitmapFactory.decodeResource(getResources(), R.mipmap.img_share_logo_icon), 0);
                }

                @Override
                public void shareToWXFriendCircle(String result) {
                    shareHelper.shareWebToWx(title, shareUrl, summary, BitmapFactory.decodeResource(getResources(), R.mipmap.img_share_logo_icon), 1);
                }

                @Override
                public void shareToQQFriend(String result) {
                    shareHelper.shareToQq(title, summary, shareUrl, "https://admin.app.example/skin/logo.png", 2);
                }

                @Override
                public void shareToQQZone(String result) {
                    shareHelper.shareToQq(title, summary, shareUrl, "https://admin.app.example/skin/logo.png", 1);
                }

                // The dialog reports the current collected state: true sends a remove ("2", "2")
                // and false sends an add ("2", "1"). Without login, the login screen opens and
                // nothing is sent.
                @Override
                public void setCollected(boolean collected) {
                    if (!CommonUtils.loadLoginInfo(WebViewActivityForPush.this)) {
                        Intent login = new Intent(WebViewActivityForPush.this, LoginActivity.class);
                        startActivity(login);
                        return;
                    }
                    if (collected) {
                        postLikeOrCollect("2", "2");
                    } else {
                        postLikeOrCollect("2", "1");
                    }
                }
            });
        } else {
            ShareDialogHelper.showShareDialog(WebViewActivityForPush.this, shareUrl, new ShareDialogHelper.ShareCallback() {
                @Override
                public void sharedToWXFriend(String result) {
                    shareHelper.shareWebToWx(title, shareUrl, summary, BitmapFactory.decodeResource(getResources(), R.mipmap.img_share_logo_icon), 0);
                }

                @Override
                public void sharedToWXFriendCircle(String result) {
                    shareHelper.shareWebToWx(title, shareUrl, summary, BitmapFactory.decodeResource(getResources(), R.mipmap.img_share_logo_icon), 1);
                }

                @Override
                public void sharedToQQFriend(String result) {
                    shareHelper.shareToQq(title, summary, shareUrl, "https://admin.app.example/skin/logo.png", 2);
                }

                @Override
                public void sharedToQQZone(String result) {
                    shareHelper.shareToQq(title, summary, shareUrl, "https://admin.app.example/skin/logo.png", 1);
                }

                @Override
                public void sharedToSina(String result) {
                    shareHelper.shareToWeibo(WebViewActivityForPush.this, title, summary, "https://www.app.example/h5/download.html");
                }
            });
        }
    }

    /**
     * Picks one of three exits. For example, with pageUrl "A": on "A" the page is replaced with
     * about:blank and the activity finishes; on "B" with yellowCar set it finishes at once; on "B"
     * without yellowCar it steps back in history when it can, otherwise it blanks the page and
     * finishes.
     */
    private void goBack() {
        if (!TextUtils.isEmpty(webView.getUrl()) && webView.getUrl().equals(pageUrl)) {
            pageUrl = "about:blank";
            webView.loadUrl(pageUrl);
            finish();
        } else if (!TextUtils.equals(webView.getUrl(), pageUrl) && yellowCar) {
            finish();
        } else {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                pageUrl = "about:blank";
                webView.loadUrl(pageUrl);
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In landscape (backState 2) back exits full screen and resets backState to -1, so the
        // next back press runs goBack. In portrait (backState 1) and before any rotation (-1) it
        // runs goBack.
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
                }
            } else {
                goBack();
            }

            // Back is handled entirely here and super is not called for it; every other key goes
            // to the base class.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Moves the volume/brightness overlay by setting margins in dp, converted to pixels for
        // the current screen: 100 by 90 in portrait and 230 by 150 in landscape, which keeps the
        // box centred-looking in each shape.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) volumeLayout.getLayoutParams();
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                int portraitVerticalMargin = CommonUtils.dpToPxSigned(90, this);
                int portraitHorizontalMargin = CommonUtils.dpToPxSigned(100, this);
                layoutParams.setMargins(portraitHorizontalMargin, portraitVerticalMargin, portraitHorizontalMargin, portraitVerticalMargin);
                volumeLayout.setLayoutParams(layoutParams);

                // Swaps the full-screen flags so the status bar returns in portrait and is hidden
                // in landscape; clearing the opposite flag first stops both being set at once.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                titleBar.setVisibility(View.VISIBLE);
                isLandscape = false;
                // Rebuilds the comment bar from commentType using the same mapping as onCollect,
                // except that an unknown value leaves the bar as it is.
                if ("1".equals(commentType)) {
                    commentLayout.setEnabled(true);
                    commentText.setText("请写下评论...");
                    commentLayout.setVisibility(View.VISIBLE);
                } else if ("0".equals(commentType)) {
                    commentLayout.setEnabled(false);
                    commentText.setText("暂未开放评论");
                    commentLayout.setVisibility(View.GONE);
                } else if ("2".equals(commentType)) {
                    commentLayout.setEnabled(true);
                    commentText.setText("请写下评论...");
                    commentLayout.setVisibility(View.VISIBLE);
                } else if ("3".equals(commentType) || "4".equals(commentType) || "5".equals(commentType)) {
                    commentLayout.setEnabled(true);
                    commentText.setText("请写下评论...");
                    commentLayout.setVisibility(View.VISIBLE);
                }
                // Records portrait so the next back press runs goBack rather than a full-screen
                // exit.
                backState = 1;
                if (showBottom) {
                    bottomLayout.setVisibility(View.VISIBLE);
                } else {
                    bottomLayout.setVisibility(View.GONE);
                }
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                int landscapeVerticalMargin = CommonUtils.dpToPxSigned(150, this);
                int landscapeHorizontalMargin = CommonUtils.dpToPxSigned(230, this);
                layoutParams.setMargins(landscapeHorizontalMargin, landscapeVerticalMargin, landscapeHorizontalMargin, landscapeVerticalMargin);
                volumeLayout.setLayoutParams(layoutParams);

                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                titleBar.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                // Records landscape so the next back press leaves full screen through WebViewUtil
                // instead of leaving the page.
                backState = 2;

                InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Set before the keyboard is hidden below, so the resulting keyBoardHide callback
                // is ignored; the bar's views are restored by hand here instead.
                isLandscape = true;
                if (commentInput != null) {
                    commentText.setVisibility(View.VISIBLE);
                    if ("0".equals(commentType)) {
                        commentText.setVisibility(View.GONE);
                    }
                    commentInput.setVisibility(View.GONE);
                    collectionButton.setVisibility(View.VISIBLE);
                    zanButton.setVisibility(View.VISIBLE);
                    pullButton.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.GONE);
                    imm2.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
                }
                break;
        }
        // The base handler runs after the layout changes, so the activity's own handling sees the
        // updated views.
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Does nothing unless a user is logged in. Otherwise it posts the encrypted user, token and
     * news id on a worker thread and applies the result on the UI thread. It runs from initVolume,
     * from every onResume, after a 995 login result, and from a like tap with no state yet.
     */
    private void fetchLikeAndCollState() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        try {
            if (CommonUtils.loadLoginInfo(WebViewActivityForPush.this)) {
                // Each value goes through DesCipher.encrypt; the numeric user id is turned into a
                // string first by appending an empty string.
                params.add(new NameValuePair("userId", DesCipher.encrypt(AppState.loginInfo.getData().getId() + "")));
                params.add(new NameValuePair("token", DesCipher.encrypt(AppState.loginInfo.getData().getToken())));
                params.add(new NameValuePair("newsid", DesCipher.encrypt(newsId)));
                params.add(new NameValuePair("isPhone", DesCipher.encrypt("1")));
                params.add(new NameValuePair("channel", DesCipher.encrypt("1")));
                params.add(new NameValuePair("type", DesCipher.encrypt("0")));

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Blocking network call, which is why it runs on a separate thread;
                        // parsing also happens here so the UI thread only updates views.
                        final String response = ApiClient.postApi("Advert/getlikeandcoll", params);
                        final Base_S_Bean baseBean = GsonUtil.fromJson(response, Base_S_Bean.class);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A response that does not parse leaves likeCollData unchanged and
                                // shows nothing.
                                if (baseBean != null) {
                                    if (10000 == baseBean.getCode()) {
                                        likeCollData = GsonUtil.fromJson(response, DetLikeAndCollBean.class);
                                        // Only switches icons on; icons already on are not reset
                                        // when the server reports false, since postLikeOrCollect
                                        // handles switching them off.
                                        if (likeCollData.getData().isLike()) {
                                            zanButton.setBackgroundResource(R.mipmap.img_zan_on);
                                        }
                                        if (likeCollData.getData().isColl()) {
                                            collectionButton.setBackgroundResource(R.mipmap.img_collection_on);
                                        }
                                    } else if (10003 != baseBean.getCode()) {
                                        Toast.makeText(WebViewActivityForPush.this, baseBean.getMsg(), Toast.LENGTH_SHORT).show();
                                    }
                                    CommonUtils.loadLoginInfo(WebViewActivityForPush.this);
                                }
                            }
                        });
                    }
                }).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles like (kind "1") or collect (kind "2") on the server and, on success, flips the local
     * flag and button icon to match. Callers set canClickLike to false first, and the finally
     * block below re-enables it.
     */
    private void postLikeOrCollect(final String type, final String isTrue) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        try {
            if (CommonUtils.loadLoginInfo(WebViewActivityForPush.this)) {
                params.add(new NameValuePair("userId", DesCipher.encrypt(AppState.loginInfo.getData().getId() + "")));
                params.add(new NameValuePair("token", DesCipher.encrypt(AppState.loginInfo.getData().getToken())));
                params.add(new NameValuePair("channel", DesCipher.encrypt("1")));
                params.add(new NameValuePair("newsid", DesCipher.encrypt(newsId)));
                params.add(new NameValuePair("isPhone", DesCipher.encrypt("1")));
                params.add(new NameValuePair("type", DesCipher.encrypt(type)));
                params.add(new NameValuePair("istrue", DesCipher.encrypt(isTrue)));

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String response = ApiClient.postApi("Advert/addorremovelikeandcoll", params);
                        final Base_S_Bean baseBean = GsonUtil.fromJson(response, Base_S_Bean.class);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 10000 is success, 10003 clears the stored login and opens the
                                // login screen, and any other code shows the server message.
                                if (10000 == baseBean.getCode()) {
                                    if ("1".equals(type)) {           // 点赞
                                        // Without fetched state there is nothing to flip, so the
                                        // method returns before the toast.
                                        if (null == likeCollData) {
                                            return;
                                        }
                                        if (likeCollData.getData().isLike()) {
                                            zanButton.setBackgroundResource(R.mipmap.img_zan);
                                            likeCollData.getData().setLike(false);
                                        } else {
                                            zanButton.setBackgroundResource(R.mipmap.img_zan_on);
                                            likeCollData.getData().setLike(true);
                                        }
                                        // After a like change the page is asked to refresh through
                                        // IsPcCollect; a collect change does not call the page.
                                        webView.evaluateJavascript("javascript:IsPcCollect()", new com.tencent.smtt.sdk.ValueCallback() {

                                            @Override
                                            public void onReceiveValue(Object o) {
                                                logResult((String) o);
                                            }

                                            public void logResult(String result) {
                                                Log.d("onReceiveValue:", result);
                                            }
                                        });

                                    } else {              // 收藏
                                        if (null == likeCollData) {
                                            return;
                                        }
                                        if (likeCollData.getData().isColl()) {
                                            collectionButton.setBackgroundResource(R.mipmap.img_collection);
                                            likeCollData.getData().setColl(false);
                                        } else {
                                            collectionButton.setBackgroundResource(R.mipmap.img_collection_on);
                                            likeCollData.getData().setColl(true);
                                        }
                                    }
                                    Toast.makeText(WebViewActivityForPush.this, baseBean.getMsg(), Toast.LENGTH_SHORT).show();
                                } else if (10003 == baseBean.getCode()) {
                                    // Clears the saved user prefs and the in-memory login
                                    // together, so loadLoginInfo will not report a logged-in user
                                    // afterwards.
                                    PrefsUtil.clearUserPrefs(getApplicationContext());
                                    AppState.loginInfo = null;
                                    Intent login = new Intent(WebViewActivityForPush.this, LoginActivity.class);
                                    startActivity(login);
                                } else {
                                    Toast.makeText(WebViewActivityForPush.this, baseBean.getMsg(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 防止多次提交
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(2000);
                        canClickLike = true;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Builds the comment form and posts it. Comment types "3", "4" and "5" fall back to the
     * placeholder user -100 with empty fields when nobody is logged in; other types open login and
     * send nothing.
     */
    private void postComment(final String content) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        try {
            if ("3".equals(commentType) || "4".equals(commentType) || "5".equals(commentType)) {
                if (CommonUtils.loadLoginInfo(WebViewActivityForPush.this)) {
                    params.add(new NameValuePair("userId", DesCipher.encrypt(AppState.loginInfo.getData().getId() + "")));
                    params.add(new NameValuePair("token", DesCipher.encrypt(AppState.loginInfo.getData().getToken())));
                    params.add(new NameValuePair("imgurl", DesCipher.encrypt(AppState.loginInfo.getData().getHeadImg())));
                    params.add(new NameValuePair("username", DesCipher.encrypt(AppState.loginInfo.getData().getNickname())));
                } else {
                    params.add(new NameValuePair("userId", DesCipher.encrypt("-100")));
                    params.add(new NameValuePair("token", ""));
                    params.add(new NameValuePair("imgurl", ""));
                    params.add(new NameValuePair("username", ""));
                }
            } else {
                if (CommonUtils.loadLoginInfo(WebViewActivityForPush.this)) {
                    params.add(new NameValuePair("userId", DesCipher.encrypt(AppState.loginInfo.getData().getId() + "")));
                    params.add(new NameValuePair("token", DesCipher.encrypt(AppState.loginInfo.getData().getToken())));
                    params.add(new NameValuePair("imgurl", DesCipher.encrypt(AppState.loginInfo.getData().getHeadImg())));
                    params.add(new NameValuePair("username", DesCipher.encrypt(AppState.loginInfo.getData().getNickname())));
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    return;
                }
            }
            // The news id is sent as replyId, and type is fixed at "1"; commentType goes along so
            // the server gets the mode the page chose.
            params.add(new NameValuePair("replyId", DesCipher.encrypt(newsId)));
            params.add(new NameValuePair("isPhone", DesCipher.encrypt("1")));
            params.add(new NameValuePair("type", DesCipher.encrypt("1")));
            params.add(new NameValuePair("contents", DesCipher.encrypt(content)));
            params.add(new NameValuePair("commentType", DesCipher.encrypt(commentType)));
            // Empty reply fields are sent as plain empty strings rather than encrypted ones;
            // firstid is the exception and falls back to an encrypted "0".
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
            if (!CommonUtils.isEmptyString(toUserName)) {
                params.add(new NameValuePair("tousername", DesCipher.encrypt(toUserName)));
            } else {
                params.add(new NameValuePair("tousername", ""));
            }
            if (!CommonUtils.isEmptyString(toUserImg)) {
                params.add(new NameValuePair("toimgurl", DesCipher.encrypt(toUserImg)));
            } else {
                params.add(new NameValuePair("toimgurl", ""));
            }
            if (!CommonUtils.isEmptyString(firstId)) {
                params.add(new NameValuePair("firstid", DesCipher.encrypt(firstId)));
            } else {
                params.add(new NameValuePair("firstid", DesCipher.encrypt("0")));
            }

            // The dialog is hidden in both onResponse and onFailure so it cannot stay on screen.
            progressDialog.showLoading();
            HttpHelper.postForm(this, "https://api.app.example/comment/addcomment", params, new HttpCallback() {
                @Override
                public void onResponse(Call call, String responseBody, int code) {
                    progressDialog.hideLoading();
                    Base_S_Bean baseBean = GsonUtil.fromJson(responseBody, Base_S_Bean.class);
                    // On success the input, hint and reply target are reset, so the next comment
                    // goes to the news item itself rather than the last reply target, and the page
                    // is told to reload its comments through IsPcComment.
                    if (10000 == baseBean.getCode()) {
                        commentText.setText("请写下评论...");
                        commentInput.setHint("请写下评论...");
                        commentInput.setText("");
                        parentId = "";
                        toUserId = "";
                        toUserName = "";
                        toUserImg = "";
                        firstId = "";
                        Toast.makeText(getApplicationContext(), baseBean.getMsg(), Toast.LENGTH_SHORT).show();

                        webView.evaluateJavascript("javascript:IsPcComment()", new com.tencent.smtt.sdk.ValueCallback() {
                            @Override
                            public void onReceiveValue(Object o) {
                                logResult((String) o);
                            }

                            public void logResult(String result) {
                                Log.d("onReceiveValue:", result);
                            }
                        });
                    } else if (10003 != baseBean.getCode()) {
                        // Code 10006 also clears the draft and preview; 10003 is ignored, and
                        // other codes are only logged.
                        if (10006 == baseBean.getCode()) {
                            commentText.setText("请写下评论...");
                            commentInput.getText().clear();
                        } else {
                            Log.e("---inforMsgAct---", baseBean.getMsg());
                        }
                    }
                }

                @Override
                public void onFailure(Call call, IOException exception) {
                    progressDialog.hideLoading();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("---webviewPushUrl--", pageUrl);
        // The page is set up and loaded once; later resumes (after login, sharing or the file
        // chooser) keep it, so a file picked for upload is not lost to a reload.
        if (!pageSetUp) {
            pageSetUp = true;
            WebViewUtil.setupSystemWebViewWithUrlRule(this, yellowCar, webView, pageUrl, this,
                    new WebViewUtil.JsCallback() {
                        // Per-listener flags, one for each gesture, so that only one hide timer
                        // runs at a time for that gesture's overlay.
                        private boolean volumeReady = true;
                        private boolean brightnessReady = true;

                        @Override
                        public void onCloseView() {
                        }

                        @Override
                        public void onLogin() {
                            Intent intent = new Intent(WebViewActivityForPush.this, LoginActivity.class);
                            startActivity(intent);
                        }

                        @Override
                        public void onOpenFile() {
                        }

                        @Override
                        public void onCameraScan(String scanType) {
                        }

                        @Override
                        public void onAddComment(String type, final String commentId, final String parentid, final String touserid, final String tousername, final String toimgurl, final String firstid) {
                            // Overwrites the activity's type field with the page's value; the
                            // reply target is stored before the UI work is posted, so a send that
                            // comes after it always uses it.
                            WebViewActivityForPush.this.type = type;
                            replyCommentId = commentId;

                            parentId = parentid;
                            toUserId = touserid;
                            toUserName = tousername;
                            toUserImg = toimgurl;
                            firstId = firstid;

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The reply label is shown only when the page gives a name;
                                    // otherwise the previous preview and hint stay.
                                    if (!CommonUtils.isEmptyString(tousername)) {
                                        commentText.setText("回复:" + tousername);
                                        commentInput.setHint("回复:" + tousername);
                                    }
                                    commentText.setVisibility(View.GONE);
                                    commentInput.setVisibility(View.VISIBLE);
                                    collectionButton.setVisibility(View.GONE);
                                    zanButton.setVisibility(View.GONE);
                                    pullButton.setVisibility(View.GONE);
                                    sendButton.setVisibility(View.VISIBLE);
                                    commentInput.setFocusable(true);
                                    commentInput.setFocusableInTouchMode(true);
                                    commentInput.requestFocus();
                                    commentInput.findFocus();
                                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    inputManager.showSoftInput(commentInput, InputMethodManager.SHOW_FORCED);
                                }
                            });
                        }

                        @Override
                        public void onShare(String channel, String url, String pageTitle) {
                            Log.d("dd", "### url == " + url);
                            // The page's title fills shareTitle only when it is empty, but this
                            // share itself uses the page's title and url directly, not the stored
                            // fields.
                            if (CommonUtils.isEmptyString(shareTitle)) {
                                shareTitle = pageTitle;
                            }
                            // 0:微信好友 1:微信朋友圈 2:QQ好友 3:QQ空间
                            if ("0".equals(channel)) {
                                // Only the two Wx channels check for the app first; an unknown
                                // channel value does nothing.
                                if (!CommonUtils.isWeChatInstalled(WebViewActivityForPush.this)) {
                                    Toast.makeText(WebViewActivityForPush.this, "请先安装微信后，再次尝试", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                shareHelper.shareWebToWx(pageTitle, url, summary, BitmapFactory.decodeResource(getResources(), R.mipmap.img_share_logo_icon), 0);
                            } else if ("1".equals(channel)) {
                                if (!CommonUtils.isWeChatInstalled(WebViewActivityForPush.this)) {
                                    Toast.makeText(WebViewActivityForPush.this, "请先安装微信后，再次尝试", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                shareHelper.shareWebToWx(pageTitle, url, summary, BitmapFactory.decodeResource(getResources(), R.mipmap.img_share_logo_icon), 1);
                            } else if ("2".equals(channel)) {
                                shareHelper.shareToQq(pageTitle, summary, url, "https://admin.app.example/skin/logo.png", 2);
                            } else if ("3".equals(channel)) {
                                shareHelper.shareToQq(pageTitle, summary, url, "https://admin.app.example/skin/logo.png", 1);
                            }
                        }

                        @Override
                        public void onStart() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Wi-Fi时传0，否则取用户设置（未登录为1）
                                    int networkFlag = AppState.loginInfo != null ? AppState.loginInfo.getData().getMobile() : 1;
                                    String strNetworkType = CommonUtils.getNetworkType(WebViewActivityForPush.this);
                                    if (strNetworkType.contains("WIFI")) {
                                        networkFlag = 0;
                                    }

                                    webView.evaluateJavascript(("javascript:getNetwork(" + networkFlag + ")"), new com.tencent.smtt.sdk.ValueCallback() {
                                        @Override
                                        public void onReceiveValue(Object o) {
                                            logResult((String) o);
                                        }

                                        public void logResult(String result) {
                                            Log.d("onReceiveValue:", result);
                                        }
                                    });
                                }
                            });
                        }

                        @Override
                        public void onNetworkTypeSet() {
                        }

                        // Runs on the UI thread because it calls the WebView. An empty payload is
                        // skipped; otherwise the payload is decrypted with the bytes of the fixed
                        // key string, Base64-decoded, and passed to the page as a quoted argument.
                        @Override
                        public void onFunctionX(final String encryptedPayload) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (!TextUtils.isEmpty(encryptedPayload)) {
                                            String secKey = "DES_KEY_PLACEHOLDER_0000";
                                            byte[] bytes = secKey.getBytes("UTF-8");
                                            String info = DesCipher.decrypt(encryptedPayload, bytes);
                                            String base64String = new String(android.util.Base64.decode(info.getBytes(), android.util.Base64.DEFAULT));

                                            // JSONObject.quote escapes quotes, backslashes and
                                            // control characters, so the decoded text arrives as a
                                            // single valid script string whatever it contains.
                                            webView.evaluateJavascript("javascript:js_h5_functionYY(" + JSONObject.quote(base64String) + ")", new com.tencent.smtt.sdk.ValueCallback() {

                                                @Override
                                                public void onReceiveValue(Object o) {
                                                    logResult((String) o);
                                                }

                                                public void logResult(String result) {
                                                    Log.d("onReceiveValue:", result);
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
                        public void onFunctionZ(final String typeId) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // An empty type id sends no request, so loadNewsVideo always
                                    // has a value to encrypt.
                                    if (!TextUtils.isEmpty(typeId)) {
                                        loadNewsVideo(typeId);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onSetTitle(final String title) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    titleView.setText(title);
                                }
                            });
                        }

                        @Override
                        public void onLiveRefresh() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Reloads the current WebView URL, which may differ from
                                    // pageUrl after navigation.
                                    webView.reload();
                                }
                            });
                        }

                        @Override
                        public void onLiveRefreshData(final String param) {
                            // Runs on the calling thread; only a JSON object whose "method" equals
                            // the literal below leads to sending newsId to the page, and bad JSON
                            // is caught and dropped.
                            Log.e("---webParamWithKey---", param);
                            if (!TextUtils.isEmpty(param)) {
                                try {
                                    JSONObject obj = new JSONObject(param);
                                    if (obj.has("method") && TextUtils.equals(obj.getString("method"), "synews_Type_ID")) {
                                        CommonUtils.sendAndroidContent(webView, newsId);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // The page sends relative changes. For example, with maxVolume 15 and
                        // currentVolume 5, a step of 0.1 adds 3 to give 8, progress becomes 8 *
                        // 100 / 15 = 53, and the stream volume is set to 8.
                        @Override
                        public void onVolumeChanged(final String param) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!TextUtils.isEmpty(param)) {
                                        try {
                                            volumeLayout.setVisibility(View.VISIBLE);
                                            gestureIcon.setImageResource(R.drawable.icon_volume);

                                            double v = new JSONObject(param).getDouble("volume");
                                            // The factor 30 turns the page's fractional value into
                                            // stream volume steps; the upper clamp keeps progress
                                            // at or below 100.
                                            currentVolume += 30 * v;
                                            if (currentVolume > maxVolume) {
                                                currentVolume = maxVolume;
                                            }
                                            // Values below 0.01, including negative results, snap
                                            // to exactly 0 and switch to the muted icon, so the
                                            // volume cannot drift below zero across steps.
                                            if (currentVolume < 0.01) {
                                                gestureIcon.setImageResource(R.drawable.icon_not_volume);
                                                currentVolume = 0;
                                            } else {
                                                gestureIcon.setImageResource(R.drawable.icon_volume);
                                            }

                                            int progress = (int) (currentVolume * 100 / maxVolume);
                                            gestureSeekBar.setProgress(progress);
                                            // The cast truncates, so 8.7 accumulated sets volume 8
                                            // while the fraction is kept for the next step.
                                            CommonUtils.setVolume(WebViewActivityForPush.this, (int) currentVolume);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        } finally {
                                            // Only the first change in a burst starts a timer, so
                                            // the overlay hides 2.5 s after that first change, not
                                            // after the last one.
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

                        // Same pattern as volume, but the value is the static
                        // DeviceInfo.screenBrightness on a scale of 0 to 255. For example, 128
                        // plus 0.2 times 300 gives 188, and progress becomes 188 * 100 / 255 = 73.
                        @Override
                        public void onBrightnessChanged(final String param) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!TextUtils.isEmpty(param)) {
                                        try {
                                            volumeLayout.setVisibility(View.VISIBLE);
                                            gestureIcon.setImageResource(R.drawable.icon_bright);

                                            double v = new JSONObject(param).getDouble("brightness");
                                            // The factor is 300 here rather than 30 because the
                                            // brightness range is 255 rather than the stream's
                                            // maximum volume.
                                            DeviceInfo.screenBrightness += 300 * v;
                                            if (DeviceInfo.screenBrightness > 255) {
                                                DeviceInfo.screenBrightness = 255;
                                            }
                                            if (DeviceInfo.screenBrightness < 0.01) {
                                                DeviceInfo.screenBrightness = 0;
                                            }
                                            // Dividing by 255 maps full brightness to progress
                                            // 100; the clamps above keep the result between 0 and
                                            // 100.
                                            int progress = (int) (DeviceInfo.screenBrightness * 100 / 255);
                                            gestureSeekBar.setProgress(progress);
                                            CommonUtils.setScreenBrightness(WebViewActivityForPush.this, DeviceInfo.screenBrightness);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        } finally {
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
                        public void onShareMessage(String param) {
                            Log.d("dd", "### shareMessage = " + param);
                            // Replaces all four share fields with the page's values; an empty
                            // message leaves summary empty, and shareWithDialog refills it with
                            // the default before sharing.
                            ToNextViewTypeBean result = GsonUtil.fromJson(param, ToNextViewTypeBean.class);
                            shareUrl = result.getShareurl();
                            WebViewActivityForPush.this.title = result.getTitle();
                            shareTitle = result.getTitle();
                            summary = result.getMsg();
                        }

                        @Override
                        public void onShopCarClick(String param) {
                            Log.e("---tag---", "小黄车:" + param);
                            // Opens another web activity with extras that mirror the ones
                            // initViews reads for type "1": imgtitle -99 and yellowCar true. If
                            // "url" or "title" is missing, getString throws, the exception is
                            // caught and nothing opens.
                            if (!TextUtils.isEmpty(param)) {
                                try {
                                    JSONObject obj = new JSONObject(param);
                                    String pushUrl = obj.getString("url");
                                    String pushTitle = obj.getString("title");
                                    Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
                                    intent.putExtra("title", pushTitle);
                                    intent.putExtra("url", pushUrl);
                                    intent.putExtra("type", "1");
                                    intent.putExtra("imgtitle", -99);
                                    intent.putExtra("shareurl", pushUrl);
                                    intent.putExtra("shareTitle", pushTitle);
                                    intent.putExtra("yellowCar", true);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onNewsLike(String param) {
                            // 读取用户信息
                            if (CommonUtils.loadLoginInfo(WebViewActivityForPush.this)) {
                                if (null != likeCollData) {
                                    if (canClickLike) {
                                        canClickLike = false;
                                        if (likeCollData.getData().isLike()) {  // 已点赞
                                            postLikeOrCollect("1", "2");
                                        } else {
                                            postLikeOrCollect("1", "1");
                                        }
                                    }
                                } else {
                                    fetchLikeAndCollState();
                                }
                            } else {
                                Intent login = new Intent(WebViewActivityForPush.this, LoginActivity.class);
                                startActivity(login);
                            }
                        }

                        @Override
                        public void onShowCommentUI() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Stored as well as applied, so keyboard hides and portrait
                                    // changes restore the bar the page asked for.
                                    showBottom = true;
                                    bottomLayout.setVisibility(View.VISIBLE);
                                }
                            });
                        }

                        @Override
                        public void onHideCommentUI() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showBottom = false;
                                    bottomLayout.setVisibility(View.GONE);
                                }
                            });
                        }

                        @Override
                        public void onGetShareUrl(final String url) {
                            Log.d("dd", "### shareurl === " + url);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A non-empty URL becomes the share URL and shows the right
                                    // button, with the menu icon for showStyle 1 and the share
                                    // icon otherwise; an empty URL hides the button.
                                    if (!CommonUtils.isEmptyString(url)) {
                                        shareUrl = url;
                                        rightButton.setVisibility(View.VISIBLE);
                                        if (1 == showStyle) {
                                            rightButton.setImageResource(R.mipmap.btn_img_right_menu);
                                        } else {
                                            rightButton.setImageResource(R.mipmap.img_share_icon);
                                        }
                                    } else {
                                        rightButton.setVisibility(View.GONE);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onCollect(final String param) {
                            Log.d("dd", "### IsColl ==== " + param);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Stored before the UI is updated, so the send button and
                                    // keyboard callbacks see the new comment mode; an unknown
                                    // value hides the whole bottom layout and clears showBottom.
                                    commentType = param;
                                    if ("1".equals(commentType)) {
                                        commentLayout.setEnabled(true);
                                        commentText.setText("请写下评论...");
                                        commentLayout.setVisibility(View.VISIBLE);
                                    } else if ("0".equals(commentType)) {
                                        commentLayout.setEnabled(false);
                                        commentText.setText("暂未开放评论");
                                        commentLayout.setVisibility(View.GONE);
                                    } else if ("2".equals(commentType)) {
                                        commentLayout.setEnabled(true);
                                        commentText.setText("请写下评论...");
                                        commentLayout.setVisibility(View.VISIBLE);
                                    } else if ("3".equals(commentType) || "4".equals(commentType) || "5".equals(commentType)) {
                                        commentLayout.setEnabled(true);
                                        commentText.setText("请写下评论...");
                                        commentLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        showBottom = false;
                                        bottomLayout.setVisibility(View.GONE);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onPageLoaded() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Lets CommonUtils finish page setup with the original pageUrl
                                    // and newsId, then removes the loading overlay.
                                    CommonUtils.onTbsWebViewPageFinished(webView, pageUrl, newsId);
                                    hideLoading();
                                }
                            });
                        }

                        @Override
                        public void onNextActivity(String param) {
                            // The page's JSON describes the next screen, and
                            // CommonUtils.handleJumpJson starts it from this activity.
                            CommonUtils.handleJumpJson(WebViewActivityForPush.this, param);
                        }
                    }, new WebViewUtil.JsResultListener() {
                        @Override
                        public void onReturnResult(int resultStatus) {
                        }

                        @Override
                        public void onBwgYyDetail(String paramString) {
                        }

                        @Override
                        public void onEntryPermit() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // With no login the page gets user id -100 and a fixed visitor
                                    // label instead of a phone number; both are quoted so each
                                    // arrives as a script string argument.
                                    int userId;
                                    String phone;
                                    if (AppState.loginInfo != null) {
                                        userId = AppState.loginInfo.getData().getId();
                                        phone = AppState.loginInfo.getData().getPhone();
                                    } else {
                                        userId = -100;
                                        phone = "示例台游客";
                                    }

                                    webView.evaluateJavascript(("javascript:js_h5_function_EntryPermitParam(" + JSONObject.quote(String.valueOf(userId)) + ", " + JSONObject.quote(String.valueOf(phone)) + ")"), new com.tencent.smtt.sdk.ValueCallback() {
                                        @Override
                                        public void onReceiveValue(Object o) {
                                            logResult((String) o);
                                        }

                                        public void logResult(String result) {
                                            Log.e("---onReceiveValue:---", result);
                                        }
                                    });
                                }
                            });
                        }
                    });
        }
        // Called on every resume, including the first, to match the webView.onPause call in
        // onPause.
        webView.onResume();
        // Gives back the audio focus taken in onPause; it is cleared to null so onDestroy does not
        // give it back a second time.
        if (focusAudioManager != null) {
            focusAudioManager.abandonAudioFocus(audioFocusListener);
            focusAudioManager = null;
        }
        // Refetches on every resume so the like and collect icons reflect a login or change made
        // on another screen.
        fetchLikeAndCollState();
    }

    /**
     * Non-null only from onPause until the next onResume or onDestroy, which is what those methods
     * check before giving up focus.
     */
    private AudioManager focusAudioManager;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;

    @Override
    protected void onPause() {
        // Takes transient music focus with an empty listener while the activity is paused, and
        // holds it until onResume or onDestroy gives it back.
        focusAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
            }
        };
        focusAudioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        // The WebView is paused before super.onPause, while the activity is still in its resumed
        // state.
        webView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Releases focus still held from a pause that had no following resume, then destroys the
        // WebView before the base class tears the activity down.
        if (focusAudioManager != null) {
            focusAudioManager.abandonAudioFocus(audioFocusListener);
            focusAudioManager = null;
        }
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed chooser still has to answer the WebView; the WebView expects every
        // file callback to get a value, null when nothing was picked, before it will open another
        // chooser.
        if (resultCode != Activity.RESULT_OK) {
            if (requestCode == 1 || requestCode == 0) {
                clearFileCallbacks();
            }
            return;
        }

        switch (requestCode) {
            case 0:
            case 1:
                try {
                    // Handles either callback form: a single Uri or an array of Uris. A resolved
                    // path is delivered only if that file exists on disk, and the delivered
                    // callback is set to null.
                    if (filePathCallback != null) {
                        String filePath = FileChooserHelper.getFilePath(this, chooserIntent, data);
                        if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
                            final Uri result = Uri.fromFile(new File(filePath));
                            filePathCallback.onReceiveValue(result);
                            filePathCallback = null;
                        }
                    } else if (filePathCallbacks != null) {
                        String filePath = FileChooserHelper.getFilePath(this, chooserIntent, data);
                        if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
                            final Uri[] result = new Uri[]{Uri.fromFile(new File(filePath))};
                            filePathCallbacks.onReceiveValue(result);
                            filePathCallbacks = null;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after any delivery. Callbacks already answered are null by then, so it only
                // sends null to one still pending, for example when the path could not be
                // resolved.
                clearFileCallbacks();
                break;

            // Return from the login opened by the collection button; the state is fetched again
            // for the user who just logged in.
            case 995:
                // 重新查询状态
                fetchLikeAndCollState();
                break;
        }
    }

    /**
     * Sends null to any pending file callback and drops it, so the page sees a cancel; errors
     * thrown by the callback are caught and logged.
     */
    private void clearFileCallbacks() {
        try {
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }
            if (filePathCallbacks != null) {
                filePathCallbacks.onReceiveValue(null);
                filePathCallbacks = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set by onFileChosen and answered exactly once in onActivityResult, either with a file or
     * with null.
     */
    public ValueCallback<Uri> filePathCallback;
    public ValueCallback<Uri[]> filePathCallbacks;
    /**
     * Kept so FileChooserHelper.getFilePath can read the chooser intent together with the returned
     * data to locate the picked file.
     */
    private Intent chooserIntent;

    @Override
    public void onFileChosen(ValueCallback<Uri[]> uploadMsg, String acceptType) {
        // Stores the WebView's callback before starting the chooser with request code 0, which
        // onActivityResult handles in the same case as 1.
        filePathCallbacks = uploadMsg;
        chooserIntent = FileChooserHelper.createChooserIntent();
        startActivityForResult(chooserIntent, 0);
    }

    // 加载视频
    private void loadNewsVideo(String typeId) {
        // Asks the server for the video of a type id and hands the cleaned URL to the page. Unlike
        // the other requests, the id is encrypted with encryptWithKey rather than encrypt.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        try {
            params.add(new NameValuePair("typeid", DesCipher.encryptWithKey(typeId)));

            HttpHelper.postForm(this, "https://api.app.example/Advert/newsanditemPhoneVideo", params, new HttpCallback() {
                @Override
                public void onResponse(Call call, final String responseBody, int code) {
                    final Base_S_Bean result = GsonUtil.fromJson(responseBody, Base_S_Bean.class);
                    // Only code 10000 is read further; the URL sits at data.news.videourl, and a
                    // missing key throws a JSONException that is caught and logged.
                    if (10000 == result.getCode()) {
                        try {
                            JSONObject object = new JSONObject(responseBody);
                            JSONObject data = object.getJSONObject("data");
                            JSONObject news = data.getJSONObject("news");
                            String videoUrl = news.getString("videourl");
                            // Keeps all but the last 8 characters and then three of those eight,
                            // the ones at positions 2 to 4. For example, "abcdefghijklmnop" gives
                            // "abcdefgh" + "klm" = "abcdefghklm". At exactly 8 characters the
                            // prefix is empty.
                            if (!TextUtils.isEmpty(videoUrl) && videoUrl.length() > 7) {
                                // 去除多余字符
                                String first = videoUrl.substring(0, videoUrl.length() - 8);
                                String second = videoUrl.substring(videoUrl.length() - 8);
                                String third = second.substring(0, 5);
                                String fourth = third.substring(2);
                                String finalUrl = first + fourth;

                                // The cleaned URL is quoted so it arrives in the page as a single
                                // script string argument.
                                webView.evaluateJavascript("javascript:js_h5_functionWW(" + JSONObject.quote(finalUrl) + ")", new com.tencent.smtt.sdk.ValueCallback() {

                                    @Override
                                    public void onReceiveValue(Object o) {
                                        logResult((String) o);
                                    }

                                    public void logResult(String result) {
                                        Log.e("---onReceiveValue:---", result);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call call, IOException exception) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
