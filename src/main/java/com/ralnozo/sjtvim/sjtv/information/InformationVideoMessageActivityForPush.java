/*
 * Shows a news or live item in an embedded web page and wraps it with native controls: a title
 * bar, a bottom bar for commenting, liking, favoriting and sharing, and a gesture overlay for
 * volume and brightness. onCreate reads the launch extras to pick the page URL and share defaults,
 * fetches the like/favorite state and wires the listeners. onResume then sets up the web view with
 * a callback object through which the page reports comment permission, share data, reply targets
 * and gestures. The click handlers, page callbacks and background request threads share several
 * fields, notably commentType, the reply context, the share fields, likeCollBean and
 * canLikeCollect. A login screen opened for result triggers a reload of the like/favorite state.
 */
package com.ralnozo.sjtvim.sjtv.information;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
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
import com.ralnozo.sjtvim.sjtv.view.MyWebView;
import com.ralnozo.sjtvim.sjtv.webactivity.WebViewActivity;
import com.ralnozo.sjtvim.work.FileChooserHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is also the web view's file chooser callback: onFileChosen launches a picker, and
 * onActivityResult hands the picked file, or null, back to the page.
 */
public class InformationVideoMessageActivityForPush extends BaseActivity implements WebViewUtil.SystemWebChromeClient.SystemFileChooserCallback {

    private ImageButton leftButton;
    private TextView titleView;

    private ImageButton shareButton;
    private RelativeLayout topLayout;
    private MyWebView webView;

    private ImageButton pullButton;
    private ImageButton zanButton;
    private ImageButton collectionButton;
    private ImageButton sendButton;

    private EditText commentEdit;
    private TextView commentView;
    private LinearLayout commentLayout;
    private RelativeLayout bottomLayout;

    /**
     * Id of the item shown. It is sent through DesCipher.encrypt as newsid or replyId in the
     * server requests here and handed to the page when the page asks for it. initData overwrites
     * the empty default with the "id" extra, which may be null.
     */
    private String newsId = "";
    private String type;
    /**
     * URL handed to the web view setup in onResume. goBack compares the web view's current URL
     * against it, and leaving the screen replaces it with about:blank.
     */
    private String pageUrl = "";
    /**
     * Empty until the page supplies a URL through onGetShareUrl or onShareMessage. The title-bar
     * share button stays hidden while the page has not delivered a non-empty one.
     */
    private String shareUrl = "";
    private String title = "";
    private String shareTitle;

    /**
     * Reply context filled by the page's onAddComment. sendComment posts parentId, toUserId,
     * toUserName, toUserImg and firstId with the next comment, and a successful send clears those
     * five.
     */
    private String replyCommentId;
    private String parentId;
    private String toUserId;
    private String toUserName;
    private String toUserImg;
    private String firstId;

    /**
     * Default share summary. The "Zhaiyao" extra can replace it, and each share path restores this
     * text when it has become empty.
     */
    private String summary = "掌上新闻，最沈阳。";
    /**
     * Request code for the login screen opened from the like and favorite buttons. Only an OK
     * result with this code reloads the like/favorite state.
     */
    private static final int REQUEST_CODE_LOGIN = 995;
    private int backState = -1; // -1 可退回, 1: 屏幕旋转, 2: 全屏播放

    /**
     * Cleared on the UI thread before a like/favorite request and set back by a separate thread
     * two seconds later. It is volatile so that cross-thread write becomes visible to the click
     * handlers.
     */
    private volatile boolean canLikeCollect = true; // 避免连续双击
    private DetLikeAndCollBean likeCollBean;
    private String commentType; // 是否可以评论
    /**
     * Taken from the "yellowCar" extra. It is passed to the web view setup, and it lets goBack
     * close the screen without blanking the page once the web view has left pageUrl.
     */
    private boolean isYellowCar; // 是否是黄色小车界面
    private boolean isLandscape = false; // 是否横屏状态下
    /**
     * The bottom-bar visibility the page last asked for. Keyboard hiding and the return to
     * portrait restore the bar from this value instead of showing it unconditionally.
     */
    private boolean isBottomVisible = true; // 是否底部可见

    private LoadingDialog loadingDialog;

    // 音量控制
    private LinearLayout volumeLayout;
    private ImageView volumeIcon;
    private SeekBar volumeSeekBar;
    private AudioManager audioManager;
    private int maxVolume;
    /**
     * Kept as a double so small gesture steps add up across events; only its integer part is
     * applied to the stream.
     */
    private double currentVolume;

    public ValueCallback<Uri> uploadMessage;
    /**
     * Pending file-chooser callback from the web view. It is answered with a file or with null and
     * then cleared, so the page's file input is not left waiting.
     */
    public ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * The picker intent is kept because FileChooserHelper.getFilePath takes it together with the
     * result intent to resolve the chosen path.
     */
    private Intent fileChooserIntent;

    /**
     * The order of the setup calls matters. initViews finds the title and share views that
     * initData writes to. onClick attaches listeners to buttons that initData looks up, so calling
     * it earlier would hit null fields.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while this window is in front, so playback is not cut off by the
        // screen timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.activity_my_knock_out);
        loadingDialog = new LoadingDialog(this);

        CommonUtils.setStatusBarColor(this, R.color.white, true);

        initViews();
        initData();
        onClick();

        canLikeCollect = true; // 初次打开界面 可以点赞/评论
    }

    /**
     * Finds the views that must exist before initData runs. The seek bar only displays the
     * overlay's level; the gesture handlers set its progress.
     */
    private void initViews() {
        volumeLayout = (LinearLayout) findViewById(R.id.gesture_volume_layout);
        volumeIcon = (ImageView) findViewById(R.id.gesture_iv_player);
        volumeSeekBar = (SeekBar) findViewById(R.id.sb_gesture);
        volumeSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true; // block user dragging
            }
        });
        leftButton = (ImageButton) findViewById(R.id.imgbtn_left);
        titleView = (TextView) findViewById(R.id.tv_title);
        shareButton = (ImageButton) findViewById(R.id.imgbtn_right);
        shareButton.setImageResource(R.mipmap.img_share_icon);
        topLayout = (RelativeLayout) findViewById(R.id.rl_layout);
        webView = (MyWebView) findViewById(R.id.wb_view);

        CommonUtils.lastClickTime = 0; // 新闻界面 点击事件 保存的点击时间清零
    }

    /**
     * Reads the launch extras, chooses which page to load and the share defaults, finds the
     * bottom-bar views, and starts the like/favorite lookup.
     */
    private void initData() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Maximum and current volume are read only here. Later gestures adjust the cached
        // currentVolume rather than re-reading the stream, so a change made with the hardware keys
        // is not seen by the next gesture.
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC); //最大音量
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC); //当前的音量

        titleView.setText("沈阳新闻");
        shareButton.setVisibility(View.GONE);

        isYellowCar = getIntent().getBooleanExtra("yellowCar", false);

        newsId = getIntent().getStringExtra("id");
        type = getIntent().getStringExtra("type");
        title = getIntent().getStringExtra("title");
        shareTitle = getIntent().getStringExtra("shareTitle");
        if (getIntent().hasExtra("Zhaiyao")) {
            summary = getIntent().getStringExtra("Zhaiyao");
        }

        // A non-empty "type" extra selects the live page, shows the incoming title and fixes the
        // share title. Without it, the video page is used, type becomes "2", and the share title
        // and summary fall back to defaults.
        if (!CommonUtils.isEmptyString(type)) {
            titleView.setText(title);
            pageUrl = "https://web.newsportal.example/#/LiveDetail";
            try {
                shareTitle = "现场直播";
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // An empty value and the literal string "undefined" both fall back to the default
            // share title.
            if (CommonUtils.isEmptyString(shareTitle)) {
                shareTitle = "沈阳新闻";
            }
            if ("undefined".equals(shareTitle)) {
                shareTitle = "沈阳新闻";
            }
            if (CommonUtils.isEmptyString(summary)) {
                summary = "掌上新闻，最沈阳。";
            }
            pageUrl = "https://web.newsportal.example/#/VideoDetailList/";
            type = "2";
        }

        pullButton = (ImageButton) findViewById(R.id.imgbtn_pull);
        // Opens the same share dialog as the title-bar share button. Each target callback reads
        // shareTitle, shareUrl and summary when it is tapped, so values the page sends while the
        // dialog is open are still used.
        pullButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty share title falls back to the title from the extras, or the one set by
                // onShareMessage.
                if (CommonUtils.isEmptyString(shareTitle)) {
                    shareTitle = title;
                }
                if (CommonUtils.isEmptyString(summary)) {
                    summary = "掌上新闻，最沈阳。";
                }
                final ShareHelper shareHelper = new ShareHelper(InformationVideoMessageActivityForPush.this);
                ShareDialogHelper.showShareDialog(InformationVideoMessageActivityForPush.this, shareUrl, new ShareDialogHelper.ShareCallback() {
                    @Override
                    public void sharedToSina(String url) {
                        // none
                    }

                    @Override
                    public void sharedToWXFriend(String url) {
                        // The target callbacks ignore their url argument and share the shareUrl
                        // field instead, together with a logo decoded from resources on each tap.
                        shareHelper.shareWebToWx(shareTitle, shareUrl, summary,
                                BitmapFactory.decodeResource(getResources(), R.mipmap.img_share_logo_icon), 0);
                    }

                    @Override
                    public void sharedToWXFriendCircle(String url) {
                        shareHelper.shareWebToWx(shareTitle, shareUrl, summary,
                                BitmapFactory.decodeResource(getResources(), R.mipmap.img_share_logo_icon), 1);
                    }

                    @Override
                    public void sharedToQQFriend(String url) {
                        shareHelper.shareToQq(shareTitle, summary, shareUrl, "https://admin.newsportal.example/skin/logo.png", 2);
                    }

                    @Override
                    public void sharedToQQZone(String url) {
                        shareHelper.shareToQq(shareTitle, summary, shareUrl, "https://admin.newsportal.example/skin/logo.png", 1);
                    }
                });
            }
        });
        zanButton = (ImageButton) findViewById(R.id.imgbtn_zan);
        collectionButton = (ImageButton) findViewById(R.id.imgbtn_collection);
        sendButton = (ImageButton) findViewById(R.id.imgbtn_send);

        commentEdit = (EditText) findViewById(R.id.edt_comment);
        commentView = (TextView) findViewById(R.id.tv_comment);
        commentLayout = (LinearLayout) findViewById(R.id.ll_comment);
        bottomLayout = (RelativeLayout) findViewById(R.id.rl_buttom);

        // The comment entry starts disabled and hidden. It is enabled only once the page reports
        // its comment permission through onCollect, or when a return to portrait re-applies a
        // known commentType.
        commentLayout.setEnabled(false);
        commentView.setText("暂未开放评论");
        commentLayout.setVisibility(View.GONE);
        // Does nothing without a login. In that case the like and favorite buttons keep their
        // default icons and likeCollBean stays null.
        loadLikeAndCollect();
    }

    /**
     * Attaches the click handlers and the keyboard listener. The bottom bar switches between a
     * button mode (comment hint, like, favorite, share) and an input mode (edit field and send
     * button).
     */
    private void onClick() {
        // Leaves at once without walking the web history, unlike the back key, which goes through
        // goBack.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 结束掉视频/新闻 播放
                pageUrl = "about:blank";
                webView.loadUrl(pageUrl);
                finish();
            }
        });

        // This button is shown only after onGetShareUrl has delivered a non-empty URL; otherwise
        // it behaves like the pull button.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.isEmptyString(shareTitle)) {
                    shareTitle = title;
                }
                if (CommonUtils.isEmptyString(summary)) {
                    summary = "掌上新闻，最沈阳。";
                }
                final ShareHelper shareHelper = new ShareHelper(InformationVideoMessageActivityForPush.this);
                ShareDialogHelper.showShareDialog(InformationVideoMessageActivityForPush.this, shareUrl, new ShareDialogHelper.ShareCallback() {
                    @Override
                    public void sharedToSina(String url) {
                        // none
                    }

                    @Override
                    public void sharedToWXFriend(String url) {
                        shareHelper.shareWebToWx(shareTitle, shareUrl, summary,
                                BitmapFactory.decodeResource(getResources(), R.mipmap.img_share_logo_icon), 0);
                    }

                    @Override
                    public void sharedToWXFriendCircle(String url) {
                        shareHelper.shareWebToWx(shareTitle, shareUrl, summary,
                                BitmapFactory.decodeResource(getResources(), R.mipmap.img_share_logo_icon), 1);
                    }

                    @Override
                    public void sharedToQQFriend(String url) {
                        shareHelper.shareToQq(shareTitle, summary, shareUrl, "https://admin.newsportal.example/skin/logo.png", 2);
                    }

                    @Override
                    public void sharedToQQZone(String url) {
                        shareHelper.shareToQq(shareTitle, summary, shareUrl, "https://admin.newsportal.example/skin/logo.png", 1);
                    }
                });
            }
        });

        zanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Liking needs both a login and a loaded likeCollBean. If the user is logged in
                // but the bean has not arrived yet, this branch also opens the login screen, and
                // an OK result from it reloads the bean.
                if (CommonUtils.loadLoginInfo(InformationVideoMessageActivityForPush.this) && likeCollBean != null) {
                    if (canLikeCollect) {
                        // The flag blocks further taps while a request may be in flight. The
                        // cached like state decides the second argument: "2" when already liked,
                        // "1" otherwise. addOrRemoveLikeOrCollect resets the flag after two
                        // seconds, whatever the result.
                        canLikeCollect = false;
                        if (likeCollBean.getData().isLike()) {
                            addOrRemoveLikeOrCollect("1", "2");
                        } else {
                            addOrRemoveLikeOrCollect("1", "1");
                        }
                    }
                } else {
                    Intent intent = new Intent(InformationVideoMessageActivityForPush.this, LoginActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_LOGIN);
                }
            }
        });

        // Unlike the like button, a logged-in user whose likeCollBean has not loaded yet gets no
        // reaction here.
        collectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommonUtils.loadLoginInfo(InformationVideoMessageActivityForPush.this)) {
                    Intent intent = new Intent(InformationVideoMessageActivityForPush.this, LoginActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_LOGIN);
                } else {
                    // Favorites follow the same pattern as likes, with type "2". The choice
                    // between "2" and "1" comes from the cached isColl flag.
                    if (likeCollBean != null && canLikeCollect) {
                        canLikeCollect = false;
                        if (likeCollBean.getData().isColl()) {
                            addOrRemoveLikeOrCollect("2", "2");
                        } else {
                            addOrRemoveLikeOrCollect("2", "1");
                        }
                    }
                }
            }
        });

        // Switches the bar to input mode and forces the soft keyboard up. The keyboard listener
        // below then keeps the bar in input mode while the keyboard is shown.
        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentView.setVisibility(View.GONE);
                commentEdit.setVisibility(View.VISIBLE);
                collectionButton.setVisibility(View.GONE);
                zanButton.setVisibility(View.GONE);
                pullButton.setVisibility(View.GONE);

                sendButton.setVisibility(View.VISIBLE);

                // The edit field has to be focusable and focused before showSoftInput, otherwise
                // the keyboard has no target to attach to.
                commentEdit.setFocusable(true);
                commentEdit.setFocusableInTouchMode(true);
                commentEdit.requestFocus();
                commentEdit.findFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(commentEdit, InputMethodManager.SHOW_FORCED);
            }
        });

        // Guests may send only when commentType is "3", "4" or "5". Users without a login in other
        // cases are sent to the login screen, not for result, so nothing is reloaded when they
        // come back.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommonUtils.loadLoginInfo(InformationVideoMessageActivityForPush.this)
                        && !("3".equals(commentType) || "4".equals(commentType) || "5".equals(commentType))) {
                    Intent intent = new Intent(InformationVideoMessageActivityForPush.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    String content = commentEdit.getText().toString();
                    // Text that CommonUtils.isEmptyString treats as empty only shows a toast, and
                    // nothing is sent.
                    if (CommonUtils.isEmptyString(content)) {
                        Toast.makeText(InformationVideoMessageActivityForPush.this, "请输入评论内容", Toast.LENGTH_SHORT).show();
                    } else {
                        sendComment(content);

                        // The keyboard is hidden right after the request is started, before its
                        // result is known. The typed text stays in the field until a successful
                        // response clears it.
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (commentEdit != null) {
                            imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
                        }
                    }
                }
            }
        });

        // Both handlers do nothing in landscape, where onConfigurationChanged controls the bar.
        // Showing the keyboard switches to input mode, except when commentType is "0": then
        // neither the edit field nor the send button appears.
        KeyboardVisibilityHelper.attach(InformationVideoMessageActivityForPush.this, new KeyboardVisibilityHelper.KeyboardListener() {
            @Override
            public void keyBoardShow(int height) {
                if (!isLandscape) {
                    commentView.setVisibility(View.GONE);
                    collectionButton.setVisibility(View.GONE);
                    zanButton.setVisibility(View.GONE);
                    pullButton.setVisibility(View.GONE);

                    commentEdit.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.VISIBLE);

                    // 如果是不可以评论，键盘状态下的状态
                    if ("0".equals(commentType)) {
                        commentEdit.setVisibility(View.GONE);
                        sendButton.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void keyBoardHide(int height) {
                if (!isLandscape) {
                    commentView.setVisibility(View.VISIBLE);
                    commentEdit.setVisibility(View.GONE);
                    collectionButton.setVisibility(View.VISIBLE);
                    zanButton.setVisibility(View.VISIBLE);
                    pullButton.setVisibility(View.VISIBLE);

                    sendButton.setVisibility(View.GONE);

                    // 如果是不可以评论，键盘状态下的状态
                    if ("0".equals(commentType)) {
                        commentView.setVisibility(View.GONE);
                    }

                    // On hide, a non-empty draft is copied into the hint view so it stays visible.
                    // A successful send later resets the hint text.
                    if (!CommonUtils.isEmptyString(commentEdit.getText().toString())) {
                        commentView.setText(commentEdit.getText().toString());
                    }

                    // Restores the bottom bar to the visibility the page last asked for, since
                    // showing the keyboard does not change isBottomVisible.
                    if (isBottomVisible) {
                        bottomLayout.setVisibility(View.VISIBLE);
                    } else {
                        bottomLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Consumes the back key in every state. With backState 2 (set in landscape), it only leaves
     * system full screen and resets the state to -1. With 1, -1 or any other value, it goes
     * through goBack.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (backState > 0) {
                switch (backState) {
                    case 1:
                        goBack();
                        break;
                    // After this exit backState is -1, so the next back press uses goBack unless
                    // another configuration change sets it again.
                    case 2:
                        backState = -1;
                        WebViewUtil.exitSystemFullScreen(this);
                        break;
                }
            } else {
                goBack();
            }
            return true; // 自行处理返回键
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Walks the web history first. With no history left, a yellow-car screen whose web view has
     * moved off pageUrl simply finishes. Every other case blanks the page before finishing.
     */
    private void goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else if (!TextUtils.equals(webView.getUrl(), pageUrl) && isYellowCar) {
            // Example: a yellow-car page that redirected to another URL and has no history
            // finishes here without loading about:blank.
            finish();
        } else {
            // 结束掉视频/新闻 播放
            pageUrl = "about:blank";
            webView.loadUrl(pageUrl);
            finish();
        }
    }

    /**
     * 横竖屏设置
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Runs because the activity handles orientation changes itself. Both branches reposition
        // the overlay, set the window flags, toggle the bars and update backState.
        super.onConfigurationChanged(newConfig);

        // The overlay gets symmetric margins for each orientation: 230dp horizontal and 150dp
        // vertical in landscape, 100dp and 90dp in portrait, converted by
        // CommonUtils.dpToPxSigned.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) volumeLayout.getLayoutParams();

        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                int landscapeVerticalMargin = CommonUtils.dpToPxSigned(150f, this);
                int landscapeHorizontalMargin = CommonUtils.dpToPxSigned(230f, this);
                layoutParams.setMargins(landscapeHorizontalMargin, landscapeVerticalMargin, landscapeHorizontalMargin, landscapeVerticalMargin); // 四个参数分别表示left,top,right,bottm
                volumeLayout.setLayoutParams(layoutParams);

                // Landscape swaps force-not-fullscreen for fullscreen and hides both bars, leaving
                // only the page. The portrait branch reverses the window flags.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

                topLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);

                // Marks full-screen playback, so the back key leaves full screen instead of
                // leaving the page.
                backState = 2;
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                // Set before the composer reset below, so keyboard callbacks caused by hiding the
                // keyboard leave the bar alone.
                isLandscape = true;

                // Resets the composer to button mode and hides the keyboard, so input mode never
                // carries into landscape.
                if (commentEdit != null) {

                    commentView.setVisibility(View.VISIBLE);
                    // 如果是不可以评论，键盘状态下的状态
                    if ("0".equals(commentType)) {
                        commentView.setVisibility(View.GONE);
                    }
                    commentEdit.setVisibility(View.GONE);
                    collectionButton.setVisibility(View.VISIBLE);
                    zanButton.setVisibility(View.VISIBLE);
                    pullButton.setVisibility(View.VISIBLE);

                    sendButton.setVisibility(View.GONE);

                    imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
                }
                break;
            // Portrait re-applies the comment permission, restores the top bar, and restores the
            // bottom bar from isBottomVisible.
            case Configuration.ORIENTATION_PORTRAIT:

                int portraitVerticalMargin = CommonUtils.dpToPxSigned(90f, this);
                int portraitHorizontalMargin = CommonUtils.dpToPxSigned(100f, this);
                layoutParams.setMargins(portraitHorizontalMargin, portraitVerticalMargin, portraitHorizontalMargin, portraitVerticalMargin); // 四个参数分别表示left,top,right,bottm
                volumeLayout.setLayoutParams(layoutParams);

                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

                topLayout.setVisibility(View.VISIBLE);
                isLandscape = false;

                // Uses the same mapping as onCollect. "1" to "5" enable and show the comment
                // entry, "0" disables and hides it, and any other value, including null before the
                // page has reported, leaves the current state. Any reply hint in commentView is
                // replaced by the default prompt.
                if ("1".equals(commentType)) { // 可以评论
                    commentLayout.setEnabled(true);
                    commentView.setText("请写下评论...");
                    commentLayout.setVisibility(View.VISIBLE);
                } else if ("0".equals(commentType)) { // 不可以评论
                    commentLayout.setEnabled(false);
                    commentView.setText("暂未开放评论");
                    commentLayout.setVisibility(View.GONE);
                } else if ("2".equals(commentType)) {
                    commentLayout.setEnabled(true);
                    commentView.setText("请写下评论...");
                    commentLayout.setVisibility(View.VISIBLE);
                } else if ("3".equals(commentType) || "4".equals(commentType) || "5".equals(commentType)) {
                    commentLayout.setEnabled(true);
                    commentView.setText("请写下评论...");
                    commentLayout.setVisibility(View.VISIBLE);
                }

                // backState 1 sends the back key through goBack, the same as -1. It differs from
                // -1 only in being positive.
                backState = 1;

                if (isBottomVisible) {
                    bottomLayout.setVisibility(View.VISIBLE);
                } else {
                    bottomLayout.setVisibility(View.GONE);
                }

                break;
        }
    }

    /**
     * The web view is set up again on every resume, with a new JsCallback each time, so that
     * object's overlay flags start fresh. Handlers that touch views post their work through
     * runOnUiThread.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Passes the pageUrl chosen in initData, the yellow-car flag, this activity as file
        // chooser callback, a JsCallback for page events, and a JsResultListener.
        WebViewUtil.setupSystemWebViewWithUrlRule(this, isYellowCar, webView, pageUrl, this, new WebViewUtil.JsCallback() {
            // Each flag lets only one delayed hide of the gesture overlay be pending at a time for
            // its gesture kind.
            private boolean volumeReady = true;
            private boolean brightnessReady = true;

            // The page asks to reply to a comment. The reply context and the activity's type field
            // are written on the calling thread and read later by sendComment. The view changes
            // run on the UI thread: input mode, plus a reply hint when a target name is given.
            @Override
            public void onAddComment(String type, final String commentId, final String parentid, final String touserid,
                                     final String tousername, final String toimgurl, final String firstid) {
                // 评论内容的输入框

                InformationVideoMessageActivityForPush.this.type = type;
                replyCommentId = commentId;
                InformationVideoMessageActivityForPush.this.parentId = parentid;
                InformationVideoMessageActivityForPush.this.toUserId = touserid;
                toUserName = tousername;
                toUserImg = toimgurl;
                InformationVideoMessageActivityForPush.this.firstId = firstid;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Without a target name, the previous hint stays, for example the default
                        // prompt for a top-level comment.
                        if (!CommonUtils.isEmptyString(tousername)) {
                            commentView.setText("回复:" + tousername);
                            commentEdit.setHint("回复:" + tousername);
                        }

                        commentView.setVisibility(View.GONE);
                        commentEdit.setVisibility(View.VISIBLE);
                        collectionButton.setVisibility(View.GONE);
                        zanButton.setVisibility(View.GONE);
                        pullButton.setVisibility(View.GONE);

                        sendButton.setVisibility(View.VISIBLE);

                        commentEdit.setFocusable(true);
                        commentEdit.setFocusableInTouchMode(true);
                        commentEdit.requestFocus();
                        commentEdit.findFocus();
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.showSoftInput(commentEdit, InputMethodManager.SHOW_FORCED);
                    }
                });
            }

            // Opens the login screen without a request code, so a login made from here does not
            // reload the like/favorite state.
            @Override
            public void onLogin() {
                Intent intent = new Intent(InformationVideoMessageActivityForPush.this, LoginActivity.class);
                startActivity(intent);
            }

            // Jump targets from the page are handed to CommonUtils.handleJumpJson exactly as
            // received.
            @Override
            public void onNextActivity(String nextUrl) {
                CommonUtils.handleJumpJson(InformationVideoMessageActivityForPush.this, nextUrl);
            }

            // When the page reports it has loaded, CommonUtils gets the web view, pageUrl and
            // newsId on the UI thread.
            @Override
            public void onPageLoaded() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CommonUtils.onTbsWebViewPageFinished(webView, pageUrl, newsId);
                    }
                });
            }

            // The value reported here becomes commentType. It decides the bottom bar here and on
            // rotation, whether guests may send, and the commentType field of sendComment.
            @Override
            public void onCollect(final String commentRange) {
                Log.d("dd", "### IsColl ==== " + commentRange);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Example: "0" disables and hides the comment entry, while "4" enables it
                        // and also lets a guest post under userId "-100".
                        commentType = commentRange;

                        if ("1".equals(commentType)) { // 可以评论
                            commentLayout.setEnabled(true);
                            commentView.setText("请写下评论...");
                            commentLayout.setVisibility(View.VISIBLE);
                        } else if ("0".equals(commentType)) { // 不可以评论
                            commentLayout.setEnabled(false);
                            commentView.setText("暂未开放评论");
                            commentLayout.setVisibility(View.GONE);
                        } else if ("2".equals(commentType)) {
                            commentLayout.setEnabled(true);
                            commentView.setText("请写下评论...");
                            commentLayout.setVisibility(View.VISIBLE);
                        } else if ("3".equals(commentType) || "4".equals(commentType) || "5".equals(commentType)) {
                            commentLayout.setEnabled(true);
                            commentView.setText("请写下评论...");
                            commentLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            // A non-empty URL is stored as shareUrl and reveals the share button. An empty one
            // hides the button but keeps any shareUrl stored earlier.
            @Override
            public void onGetShareUrl(final String url) {
                Log.d("dd", "### share url = " + url);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!CommonUtils.isEmptyString(url)) {
                            shareUrl = url;
                            shareButton.setVisibility(View.VISIBLE);
                        } else {
                            shareButton.setVisibility(View.GONE);
                        }
                    }
                });
            }

            // Tells the page which network type to assume, 0 or 1, by calling its getNetwork
            // function. The return value of that call is only logged.
            @Override
            public void onStart() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Starts at 1. A logged-in user's stored getMobile value replaces it, and
                        // a network name containing "WIFI" forces 0 over both. Example: logged in
                        // with a stored 1 on a WIFI connection gives 0.
                        int networkType = 1;
                        if (AppState.loginInfo != null) {
                            // 0 表示wifi网络，1 表示非wifi网络，
                            networkType = AppState.loginInfo.getData().getMobile();
                        }
                        String netName = CommonUtils.getNetworkType(InformationVideoMessageActivityForPush.this);
                        if (netName.contains("WIFI")) {
                            networkType = 0;
                        }
                        webView.evaluateJavascript("javascript:getNetwork(" + networkType + ")",
                                new com.tencent.smtt.sdk.ValueCallback() {
                                    @Override
                                    public void onReceiveValue(Object value) {
                                        logResult((String) value);
                                    }

                                    public void logResult(String result) {
                                        Log.d("onReceiveValue:", result);
                                    }
                                });
                    }
                });
            }

            @Override
            public void onShare(String shareTarget, String url, String pageTitle) {
                // none
            }

            // Records the page's request in isBottomVisible, so later keyboard hiding and the
            // return to portrait keep the bar shown.
            @Override
            public void onShowCommentUI() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isBottomVisible = true;
                        bottomLayout.setVisibility(View.VISIBLE);
                    }
                });
            }

            // Records the hidden state too, so the keyboard listener and rotation keep the bar
            // hidden until the page shows it again.
            @Override
            public void onHideCommentUI() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isBottomVisible = false;
                        bottomLayout.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onCloseView() {
                // none
            }

            // Replaces shareUrl, title, shareTitle and summary from the page's JSON at once, so
            // later shares use the page's values. The handler touches no views, so it runs on the
            // calling thread.
            @Override
            public void onShareMessage(String json) {
                Log.d("dd", "### shareMessage = " + json);
                ToNextViewTypeBean sjtvMessage = GsonUtil.fromJson(json, ToNextViewTypeBean.class);
                shareUrl = sjtvMessage.getShareurl();
                title = sjtvMessage.getTitle();
                shareTitle = title;
                summary = sjtvMessage.getMsg();
            }

            @Override
            public void onNetworkTypeSet() {
                // none
            }

            // Opens the shop page in WebViewActivity with yellowCar set and the same URL as its
            // share URL. Both "url" and "title" must be present; if either is missing, getString
            // throws and the exception is only printed.
            @Override
            public void onShopCarClick(String param) {
                Log.e("---tag---", "小黄车:" + param);
                if (!TextUtils.isEmpty(param)) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(param);
                        String url = jsonObject.getString("url");
                        String title = jsonObject.getString("title");

                        Intent intent = new Intent(
                                getApplicationContext(), WebViewActivity.class);
                        intent.putExtra("title", title);
                        intent.putExtra("url", url);
                        intent.putExtra("type", "1");
                        intent.putExtra("yellowCar", true);
                        intent.putExtra("imgtitle", -99);
                        intent.putExtra("shareurl", url);
                        intent.putExtra("shareTitle", title);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onLiveRefresh() {
                // none
            }

            @Override
            public void onOpenFile() {
                // none
            }

            @Override
            public void onCameraScan(String url) {
                // none
            }

            // Only a "method" equal to "synews_Type_ID" has an effect: newsId is sent back to the
            // page. A missing key leaves method empty, so nothing happens.
            @Override
            public void onLiveRefreshData(final String json) {
                if (!TextUtils.isEmpty(json)) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        String method = "";
                        if (jsonObject.has("method")) {
                            method = jsonObject.getString("method");
                        }
                        if (TextUtils.equals(method, "synews_Type_ID")) {
                            CommonUtils.sendAndroidContent(webView, newsId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Each event's "volume" value is scaled by 30 and added to the cached level, then
            // clamped and applied. Example: with maxVolume 15, currentVolume 5 and volume 0.1, the
            // level becomes 8, the progress is (int)(800/15)=53, and the stream is set to 8.
            @Override
            public void onVolumeChanged(final String json) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(json)) {
                            try {
                                volumeLayout.setVisibility(View.VISIBLE);
                                volumeIcon.setImageResource(R.drawable.icon_volume);
                                JSONObject jsonObject = new JSONObject(json);
                                double volume = jsonObject.getDouble("volume");

                                // 手势改变音量
                                currentVolume += volume * 30;
                                // Clamps at the stream maximum, so a large upward gesture stops at
                                // full volume.
                                if (currentVolume > maxVolume) {
                                    currentVolume = maxVolume;
                                }

                                // Any total below 0.01, including negative ones, snaps to 0 and
                                // shows the muted icon. This is the only lower bound.
                                if (currentVolume < 0.01) {
                                    volumeIcon.setImageResource(R.drawable.icon_not_volume);
                                    currentVolume = 0;
                                } else {
                                    volumeIcon.setImageResource(R.drawable.icon_volume);
                                }
                                // Progress is the level as a percentage of maxVolume, truncated
                                // toward zero.
                                int progress = (int) (currentVolume * 100 / maxVolume);
                                volumeSeekBar.setProgress(progress);
                                CommonUtils.setVolume(InformationVideoMessageActivityForPush.this, (int) currentVolume);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } finally {
                                // Placed in finally, so the overlay is hidden even when the JSON
                                // fails to parse. Only the first event of a burst schedules the
                                // hide, so the overlay disappears 2.5 seconds after that first
                                // event even if the gesture continues.
                                if (volumeReady) {
                                    volumeReady = false;
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // The two-and-a-half-second wait runs on its own
                                                // thread, and only the view change returns to the UI
                                                // thread.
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
            public void onBrightnessChanged(final String json) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(json)) {
                            try {
                                volumeLayout.setVisibility(View.VISIBLE);
                                volumeIcon.setImageResource(R.drawable.icon_bright);
                                JSONObject jsonObject = new JSONObject(json);
                                double brightness = jsonObject.getDouble("brightness");

                                // Brightness uses a 0 to 255 range, and the delta is scaled by
                                // 300. Example: a level of 100 with a delta of 0.2 gives 160, a
                                // progress of (int)(16000/255)=62, and 160 passed to
                                // CommonUtils.setScreenBrightness. The level lives in a static
                                // DeviceInfo field, so it persists across instances of this
                                // screen.
                                DeviceInfo.screenBrightness += brightness * 300;

                                if (DeviceInfo.screenBrightness > 255) {
                                    DeviceInfo.screenBrightness = 255;
                                }

                                // Values below 0.01 snap to 0, matching the volume handler's lower
                                // bound.
                                if (DeviceInfo.screenBrightness < 0.01) {
                                    DeviceInfo.screenBrightness = 0;
                                }

                                int progress = (int) (DeviceInfo.screenBrightness * 100 / 255);
                                volumeSeekBar.setProgress(progress);
                                CommonUtils.setScreenBrightness(InformationVideoMessageActivityForPush.this, DeviceInfo.screenBrightness);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // Follows the same single-pending-hide scheme as the volume
                                // handler, but with its own flag.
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
            public void onFunctionZ(String param) {
                // none
            }

            @Override
            public void onFunctionX(String param) {
                // none
            }

            @Override
            public void onSetTitle(String title) {
                // none
            }

            @Override
            public void onNewsLike(String urlStr) {
                // none
            }
        }, new WebViewUtil.JsResultListener() {
            @Override
            public void onEntryPermit() {
                // none
            }

            @Override
            public void onBwgYyDetail(String url) {
                // none
            }

            @Override
            public void onReturnResult(int result) {
                // none
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Fetches whether the logged-in user has liked or favorited newsId, and returns silently
     * without a login. Each form value passes through DesCipher.encrypt. This request sends type
     * "0", unlike the change request.
     */
    private void loadLikeAndCollect() {
        final List<NameValuePair> postForm = new ArrayList<>();

        try {
            if (!CommonUtils.loadLoginInfo(this)) {
                return;
            }

            postForm.add(new NameValuePair("userId", DesCipher.encrypt("" + AppState.loginInfo.getData().getId())));
            postForm.add(new NameValuePair("token", DesCipher.encrypt(AppState.loginInfo.getData().getToken())));
            postForm.add(new NameValuePair("newsid", DesCipher.encrypt(newsId)));
            postForm.add(new NameValuePair("isPhone", DesCipher.encrypt("1")));
            // app channel = 1
            postForm.add(new NameValuePair("channel", DesCipher.encrypt("1")));
            postForm.add(new NameValuePair("type", DesCipher.encrypt("0")));

            // The blocking ApiClient.postApi call and the JSON parsing run on a separate thread.
            // Only the field and icon updates go through runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final String resp = ApiClient.postApi("Advert/getlikeandcoll", postForm);
                    // 应用在这里完成Json数据的 泛型/实体类 转换
                    final Base_S_Bean bs = GsonUtil.fromJson(resp, Base_S_Bean.class);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (bs != null) {
                                // Only code 10000 stores likeCollBean, which the like and favorite
                                // buttons need before they act. Icons are only switched on here,
                                // never off, since a fresh screen starts with the off icons.
                                if (10000 == bs.getCode()) {
                                    likeCollBean = GsonUtil.fromJson(resp, DetLikeAndCollBean.class);
                                    if (likeCollBean.getData().isLike()) {
                                        zanButton.setBackgroundResource(R.mipmap.img_zan_on);
                                    }
                                    if (likeCollBean.getData().isColl()) {
                                        collectionButton.setBackgroundResource(R.mipmap.img_collection_on);
                                    }
                                } else {
                                    // Code 10003 is skipped silently here, unlike in
                                    // addOrRemoveLikeOrCollect. Any other code shows the server's
                                    // message.
                                    if (10003 == bs.getCode()) { // token 已经失效
                                    } else {
                                        Toast.makeText(InformationVideoMessageActivityForPush.this, bs.getMsg(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }
                    });
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one like or favorite change. On success it flips the cached flag and the icon instead
     * of fetching the state again. type "1" targets likes and "2" favorites; callers pass istrue
     * "2" when the cached flag is already set.
     */
    private void addOrRemoveLikeOrCollect(final String type, final String istrue) {
        final List<NameValuePair> postForm = new ArrayList<>();

        try {
            // Without a login this returns early, but the finally block still schedules the
            // two-second reset of canLikeCollect.
            if (!CommonUtils.loadLoginInfo(this)) {
                return;
            }

            postForm.add(new NameValuePair("userId", DesCipher.encrypt("" + AppState.loginInfo.getData().getId())));
            postForm.add(new NameValuePair("token", DesCipher.encrypt(AppState.loginInfo.getData().getToken())));
            // app channel = 1
            postForm.add(new NameValuePair("channel", DesCipher.encrypt("1")));
            postForm.add(new NameValuePair("newsid", DesCipher.encrypt(newsId)));
            postForm.add(new NameValuePair("isPhone", DesCipher.encrypt("1")));
            // 类型标示( 1点赞 2收藏)
            postForm.add(new NameValuePair("type", DesCipher.encrypt(type)));
            // 是否取消(1点赞 2取消)
            postForm.add(new NameValuePair("istrue", DesCipher.encrypt(istrue)));

            // Uses the same thread pattern as loadLikeAndCollect: post and parse off the UI
            // thread, then apply the result through runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final String resp = ApiClient.postApi("Advert/addorremovelikeandcoll", postForm);
                    // 应用在这里完成Json数据的 泛型/实体类 转换
                    final Base_S_Bean bs = GsonUtil.fromJson(resp, Base_S_Bean.class);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (bs == null) {
                                return;
                            }
                            if (10000 == bs.getCode()) {
                                if ("1".equals(type)) { // 点赞/取消 赞
                                    // For likes, a missing bean stops the update before the toast.
                                    if (likeCollBean == null) {
                                        return;
                                    }
                                    // Example: with isLike true, a successful removal sets the
                                    // plain icon and stores false, so the next tap sends istrue
                                    // "1".
                                    if (likeCollBean.getData().isLike()) {
                                        zanButton.setBackgroundResource(R.mipmap.img_zan);
                                        likeCollBean.getData().setLike(false);
                                    } else {
                                        zanButton.setBackgroundResource(R.mipmap.img_zan_on);
                                        likeCollBean.getData().setLike(true);
                                    }
                                    // After a like change, the page's IsPcCollect function is
                                    // called; its result is only logged. Favorite changes do not
                                    // call it.
                                    webView.evaluateJavascript("javascript:IsPcCollect()",
                                            new com.tencent.smtt.sdk.ValueCallback() {
                                                @Override
                                                public void onReceiveValue(Object value) {
                                                    logResult((String) value);
                                                }

                                                public void logResult(String result) {
                                                    Log.d("onReceiveValue:", result);
                                                }
                                            });
                                } else {
                                    if (likeCollBean.getData().isColl()) {
                                        collectionButton.setBackgroundResource(R.mipmap.img_collection);
                                        likeCollBean.getData().setColl(false);
                                    } else {
                                        collectionButton.setBackgroundResource(R.mipmap.img_collection_on);
                                        likeCollBean.getData().setColl(true);
                                    }
                                }

                                Toast.makeText(InformationVideoMessageActivityForPush.this, bs.getMsg(), Toast.LENGTH_SHORT).show();
                            } else {
                                // An expired token clears the stored login, both in the
                                // preferences and in AppState.loginInfo, before the login screen
                                // opens, not for result.
                                if (10003 == bs.getCode()) { // token 已经失效，重新登录
                                    PrefsUtil.clearUserPrefs(getApplicationContext());
                                    AppState.loginInfo = null;
                                    Intent intent = new Intent(InformationVideoMessageActivityForPush.this, LoginActivity.class);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(InformationVideoMessageActivityForPush.this, bs.getMsg(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The reset runs in finally, two seconds after the call, whether the request
            // succeeded, failed or never started. Example: a tap at time 0 blocks further like and
            // favorite taps until about two seconds later.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(2000);
                        canLikeCollect = true;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Builds the comment form, with every set value passed through DesCipher.encrypt, and posts it
     * with HttpHelper. The identity fields depend on commentType and on whether a user is logged
     * in.
     */
    private void sendComment(final String content) {
        final List<NameValuePair> postForm = new ArrayList<>();

        try {
            // For "3", "4" and "5", a guest posts with the encrypted userId "-100" and an empty
            // token, avatar and name.
            if ("3".equals(commentType) || "4".equals(commentType) || "5".equals(commentType)) {
                if (CommonUtils.loadLoginInfo(this)) { // 登录用户
                    postForm.add(new NameValuePair("userId", DesCipher.encrypt("" + AppState.loginInfo.getData().getId())));
                    postForm.add(new NameValuePair("token", DesCipher.encrypt(AppState.loginInfo.getData().getToken())));
                    postForm.add(new NameValuePair("imgurl", DesCipher.encrypt(AppState.loginInfo.getData().getHeadImg())));
                    postForm.add(new NameValuePair("username", DesCipher.encrypt(AppState.loginInfo.getData().getNickname())));
                } else { // 游客用户
                    postForm.add(new NameValuePair("userId", DesCipher.encrypt("-100")));
                    postForm.add(new NameValuePair("token", ""));
                    postForm.add(new NameValuePair("imgurl", ""));
                    postForm.add(new NameValuePair("username", ""));
                }
            } else {
                // All other comment types need a login; without one the login screen opens and
                // nothing is sent.
                if (!CommonUtils.loadLoginInfo(this)) {
                    startActivity(new Intent(this, LoginActivity.class));
                    return;
                }
                postForm.add(new NameValuePair("userId", DesCipher.encrypt("" + AppState.loginInfo.getData().getId())));
                postForm.add(new NameValuePair("token", DesCipher.encrypt(AppState.loginInfo.getData().getToken())));
                postForm.add(new NameValuePair("imgurl", DesCipher.encrypt(AppState.loginInfo.getData().getHeadImg())));
                postForm.add(new NameValuePair("username", DesCipher.encrypt(AppState.loginInfo.getData().getNickname())));
            }

            // The item id goes out as replyId, with fixed encrypted values for isPhone and type.
            // commentType is passed as last reported by the page.
            postForm.add(new NameValuePair("replyId", DesCipher.encrypt(newsId)));
            postForm.add(new NameValuePair("isPhone", DesCipher.encrypt("1")));
            postForm.add(new NameValuePair("type", DesCipher.encrypt("1")));
            postForm.add(new NameValuePair("contents", DesCipher.encrypt(content)));
            postForm.add(new NameValuePair("commentType", DesCipher.encrypt(commentType))); // 是否可以评论
            // Reply fields are encrypted only when set, and sent as empty strings otherwise.
            // firstid instead defaults to the encrypted "0". So a top-level comment goes out with
            // an empty parentid and firstid encrypt("0").
            if (!CommonUtils.isEmptyString(parentId)) {
                postForm.add(new NameValuePair("parentid", DesCipher.encrypt(parentId)));
            } else {
                postForm.add(new NameValuePair("parentid", ""));
            }
            if (!CommonUtils.isEmptyString(toUserId)) {
                postForm.add(new NameValuePair("touserid", DesCipher.encrypt(toUserId)));
            } else {
                postForm.add(new NameValuePair("touserid", ""));
            }
            if (!CommonUtils.isEmptyString(toUserName)) {
                postForm.add(new NameValuePair("tousername", DesCipher.encrypt(toUserName)));
            } else {
                postForm.add(new NameValuePair("tousername", ""));
            }
            if (!CommonUtils.isEmptyString(toUserImg)) {
                postForm.add(new NameValuePair("toimgurl", DesCipher.encrypt(toUserImg)));
            } else {
                postForm.add(new NameValuePair("toimgurl", ""));
            }
            if (!CommonUtils.isEmptyString(firstId)) {
                postForm.add(new NameValuePair("firstid", DesCipher.encrypt(firstId)));
            } else {
                postForm.add(new NameValuePair("firstid", DesCipher.encrypt("0")));
            }

            // The loading dialog is hidden in both callbacks, including when the response does not
            // parse.
            loadingDialog.showLoading();
            HttpHelper.postForm(InformationVideoMessageActivityForPush.this, "https://api.newsportal.example/comment/addcomment", postForm, new HttpCallback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    loadingDialog.hideLoading();
                }

                @Override
                public void onResponse(Call call, String s, int statusCode) {
                    loadingDialog.hideLoading();
                    final Base_S_Bean bs = GsonUtil.fromJson(s, Base_S_Bean.class);
                    if (bs == null) {
                        return;
                    }

                    // On code 10000, the input, both hint texts and the reply context are reset,
                    // so the next comment is top-level again. Then the page's IsPcComment function
                    // is called.
                    if (10000 == bs.getCode()) {
                        commentView.setText("请写下评论...");
                        commentEdit.setHint("请写下评论...");
                        commentEdit.setText(""); // 清空评论
                        parentId = ""; // 恢复评论默认参数
                        toUserId = "";
                        toUserName = "";
                        toUserImg = "";
                        firstId = "";

                        Toast.makeText(getApplicationContext(), bs.getMsg(), Toast.LENGTH_SHORT).show();
                        webView.evaluateJavascript("javascript:IsPcComment()",
                                new com.tencent.smtt.sdk.ValueCallback() {
                                    @Override
                                    public void onReceiveValue(Object value) {
                                        logResult((String) value);
                                    }

                                    public void logResult(String result) {
                                        Log.d("onReceiveValue:", result);
                                    }
                                });
                    } else {
                        if (10003 == bs.getCode()) { // token 已经失效
                        } else {
                            // Code 10006 clears the input and resets the hint without a toast.
                            // 10003 does nothing, and other codes only log the server's message.
                            if (10006 == bs.getCode()) {
                                commentView.setText("请写下评论...");
                                commentEdit.getText().clear(); // 清空输入框
                            } else {
                                Log.e("---inforMsgAct---", bs.getMsg());
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles both the login screen's result and the file picker's result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any non-OK result for request code 0 or 1 answers the pending file callbacks with null.
        // A cancelled login just returns.
        if (resultCode != RESULT_OK) {
            if (requestCode == 1 || requestCode == 0) {
                clearFileCallbacks();
            }
            return;
        }
        switch (requestCode) {
            // A successful login reloads the like/favorite state, so the buttons can act without
            // reopening the screen.
            case REQUEST_CODE_LOGIN: // 处理登录
                // 重新获取当前活动的点赞和收藏
                loadLikeAndCollect();
                break;
            case 0:
            case 1:
                try {
                    // The single-Uri callback is checked first. Either callback receives the file
                    // only when the resolved path is non-empty and exists on disk.
                    if (null != uploadMessage) {
                        String path = FileChooserHelper.getFilePath(this, fileChooserIntent, intent);
                        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                            Uri uri = Uri.fromFile(new File(path));
                            uploadMessage.onReceiveValue(uri);
                            uploadMessage = null;
                        }
                    } else if (null != uploadMessageAboveL) {
                        String path = FileChooserHelper.getFilePath(this, fileChooserIntent, intent);
                        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                            Uri[] uris = new Uri[]{Uri.fromFile(new File(path))};
                            uploadMessageAboveL.onReceiveValue(uris);
                            uploadMessageAboveL = null;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after delivery. Callbacks that already got a file are null by then, so this
                // only answers with null when no valid path was found.
                clearFileCallbacks();
                break;
            default:
                break;
        }
    }

    /**
     * Answers each pending callback with null and clears it; exceptions are printed and swallowed.
     */
    private void clearFileCallbacks() {
        try {
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }
            if (uploadMessageAboveL != null) {
                uploadMessageAboveL.onReceiveValue(null);
                uploadMessageAboveL = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the page's callback and starts the picker from FileChooserHelper. Request code 0
     * routes the result to the file branch of onActivityResult.
     */
    @Override
    public void onFileChosen(ValueCallback<Uri[]> filePathCallback, String acceptTypes) {
        uploadMessageAboveL = filePathCallback;
        fileChooserIntent = FileChooserHelper.createChooserIntent();
        startActivityForResult(fileChooserIntent, 0);
    }
}
