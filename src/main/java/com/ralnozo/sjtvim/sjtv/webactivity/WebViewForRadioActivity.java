/*
 * Shows a web page, chosen by the intent's type, in an X5 WebView between a native title bar and a
 * bottom bar with like, collection, share and comment controls. onCreate reads the intent and
 * fetches like and collection state, and onResume loads the page once and registers a JsCallback.
 * Through that callback the page sets reply targets, comment availability, share data and the
 * volume and brightness overlays, and passes payloads that are decoded and sent back into page
 * functions. Like, collection and comment requests send login fields encrypted by DesCipher and
 * update both local state and the page. Rotation and keyboard listeners share isLandscape,
 * bottomVisible and commentType to decide which bar controls show.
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
import android.util.Base64;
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
import com.ralnozo.sjtvim.sjtv.share.ShareDialogHelper;
import com.ralnozo.sjtvim.sjtv.callback.HttpCallback;
import com.ralnozo.sjtvim.sjtv.bean.Base_S_Bean;
import com.ralnozo.sjtvim.sjtv.bean.DetLikeAndCollBean;
import com.ralnozo.sjtvim.sjtv.bean.ToNextViewTypeBean;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.DesCipher;
import com.ralnozo.sjtvim.sjtv.util.GsonUtil;
import com.ralnozo.sjtvim.sjtv.util.HttpHelper;
import com.ralnozo.sjtvim.sjtv.util.KeyboardVisibilityHelper;
import com.ralnozo.sjtvim.sjtv.util.LoadingDialog;
import com.ralnozo.sjtvim.sjtv.util.PrefsUtil;
import com.ralnozo.sjtvim.sjtv.util.ShareHelper;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.sjtv.util.WebViewUtil;
import com.ralnozo.sjtvim.sjtv.user.LoginActivity;
import com.ralnozo.sjtvim.work.FileChooserHelper;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专门的RadioWebView Activity
 */

public class WebViewForRadioActivity extends BaseActivity implements WebViewUtil.X5WebChromeClient.X5FileChooserCallback {

    private static String emptyString = "";

    /**
     * One overlay serves both volume and brightness: onVolumeChanged and onBrightnessChanged each
     * swap volumeIcon's image and drive volumeSeekBar as a 0 to 100 percentage display.
     */
    private LinearLayout volumeLayout;
    private ImageView volumeIcon;
    private SeekBar volumeSeekBar;

    /**
     * maxVolume and currentVolume are read from the music stream in initAudio. currentVolume is a
     * double so that fractional steps from the page add up between calls before being truncated
     * for setVolume.
     */
    private AudioManager audioManager;
    private int maxVolume;
    private double currentVolume;

    /**
     * File chooser results are delivered through one of these callbacks. onFileChosen stores the
     * array form, and resetFilePathCallbacks passes null to whichever is set so the page's chooser
     * request is closed.
     */
    public ValueCallback<Uri> filePathCallback;
    public ValueCallback<Uri[]> filePathCallbacks;
    /**
     * Kept because FileChooserHelper.getFilePath needs the intent that launched the picker
     * together with the returned result intent.
     */
    private Intent pickerIntent;

    // 网页链接
    private WebView webView; // X5
    // Whether onResume has set up and loaded the page.
    private boolean pageSetUp = false;

    // 标题布局
    private ImageButton leftButton;
    private TextView titleView;
    private ImageButton rightButton;
    private ImageButton pullButton;
    private RelativeLayout rootLayout;

    // 评论布局
    private LinearLayout commentLayout;
    /**
     * Background images of zanButton and collectionButton mirror likeAndCollBean: the *_on image
     * when the flag is set, the plain image otherwise.
     */
    private ImageButton zanButton;
    private ImageButton collectionButton;
    private RelativeLayout bottomLayout;

    // 赞和收藏
    private DetLikeAndCollBean likeAndCollBean;

    private ShareHelper shareHelper;

    /**
     * Shown only around the comment request in addComment and hidden in both of its callbacks.
     */
    private LoadingDialog loadingDialog;

    /**
     * Guards the title bar's right button: it is cleared on a tap and set again only after the 500
     * ms delay thread has posted the share dialog, so taps in between are ignored.
     */
    private boolean clickable = true;

    // 防止暴力点击屏蔽
    private volatile boolean actionEnabled = true;

    /**
     * Item id taken from the intent for most types; it is sent as newsid or replyId in every
     * request and passed to the page by sendAndroidContent.
     */
    private String id = "";

    /**
     * Intent selector read in initViews; onAddComment later overwrites it with the page's reply
     * type.
     */
    private String type;
    /**
     * Start address picked in initViews and loaded in onResume. handleBack compares the WebView's
     * current URL against it and sets it to about:blank before finishing.
     */
    private String url = "";
    /**
     * Filled from the intent, from onGetShareUrl or onShareMessage; showShareDialog falls back to
     * url when it is still empty.
     */
    private String shareUrl = "";
    private String title = "";
    private String shareSubtitle;
    private String shareTitle;
    /**
     * Default summary, restored by every share path whenever the intent or page leaves the summary
     * empty.
     */
    private String summary = "城市之声，最沈阳。";

    private ImageButton sendButton;
    private EditText commentEdit;
    private TextView commentText;

    /**
     * Stays -1 until the first onConfigurationChanged; then it holds the last orientation so
     * onKeyDown knows whether back should leave full screen or navigate.
     */
    private int orientationState = -1;

    /**
     * Read from the intent extra "showStype"; a value of 1 switches the right button to the menu
     * icon and makes showShareDialog offer the collection toggle.
     */
    private int showStyle = -1;

    /**
     * Parsed from onShareMessage; a type of "18" also selects the dialog with the collection
     * toggle.
     */
    private ToNextViewTypeBean shareBean;

    /**
     * Sent as channel with like and collection requests; onShareMessage switches it between "1"
     * and "18" and reloads the state.
     */
    private String channel = "1";

    /**
     * Reply target set by the page through onAddComment and sent with the next comment; addComment
     * clears all five after a successful post so the following comment is not a reply.
     */
    private String parentId;
    private String toUserId;
    private String firstCommentId;
    private String toUserName;
    private String toUserImgUrl;

    /**
     * Comment availability from the page via onCollect: "0" hides the comment bar, "1" and "2"
     * enable it. It stays null until the page reports, and then none of the checks match.
     */
    private String commentType;
    private boolean isLandscape = false;

    // 是否显示底部按钮栏
    private boolean bottomVisible = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before initViews; initViews must run before initAudio because
        // loadLikeAndCollect sends the id that initViews reads from the intent; the page itself is
        // not loaded until onResume.
        super.onCreate(savedInstanceState);
        // 保持屏幕常亮（防止锁屏）
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        CommonUtils.setStatusBarColor(this, R.color.white, true);
        setContentView(R.layout.activity_web_view_for_radio);
        loadingDialog = new LoadingDialog(this);
        initViews();
        initAudio();
        onClick();
        actionEnabled = true;
    }

    /**
     * 初始化控件信息
     */
    private void initViews() {

        // Finds views and chooses url, title and share fields from the intent's "type" extra. No
        // page is loaded here; onResume loads url the first time it runs.
        volumeLayout = (LinearLayout) findViewById(R.id.gesture_volume_layout);
        volumeIcon = (ImageView) findViewById(R.id.gesture_iv_player);
        volumeSeekBar = (SeekBar) findViewById(R.id.sb_gesture);
        // 防止 seekbar 响应 ontouch
        volumeSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        leftButton = (ImageButton) findViewById(R.id.imgbtn_left);
        titleView = (TextView) findViewById(R.id.tv_title);
        rightButton = (ImageButton) findViewById(R.id.imgbtn_right);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_layout);

        rightButton.setVisibility(View.GONE);
        pullButton = (ImageButton) findViewById(R.id.imgbtn_pull);
        // Share from the bottom bar uses shareTitle for the title, while showShareDialog uses
        // title; the Sina callback here does nothing.
        pullButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CommonUtils.isEmptyString(summary)) {
                    summary = "城市之声，最沈阳。";
                }
                ShareDialogHelper.showShareDialog(WebViewForRadioActivity.this, shareUrl, new ShareDialogHelper.ShareCallback() {
                    @Override
                    public void sharedToWXFriend(String jsonStr) {
                        shareHelper.shareWebToWx(shareTitle, shareUrl, summary, BitmapFactory.decodeResource(getResources(), R.mipmap.img_share_logo_icon), 0);
                    }

                    @Override
                    public void sharedToWXFriendCircle(String jsonStr) {
                        shareHelper.shareWebToWx(shareTitle, shareUrl, summary, BitmapFactory.decodeResource(getResources(), R.mipmap.img_share_logo_icon), 1);
                    }

                    @Override
                    public void sharedToSina(String jsonStr) {

                    }

                    @Override
                    public void sharedToQQFriend(String jsonStr) {
                        shareHelper.shareToQq(shareTitle, summary, shareUrl, "https://admin.portal.example/skin/logo.png", 2);
                    }

                    @Override
                    public void sharedToQQZone(String jsonStr) {
                        shareHelper.shareToQq(shareTitle, summary, shareUrl, "https://admin.portal.example/skin/logo.png", 1);
                    }
                });
            }
        });

        zanButton = (ImageButton) findViewById(R.id.imgbtn_zan);
        collectionButton = (ImageButton) findViewById(R.id.imgbtn_collection);
        sendButton = (ImageButton) findViewById(R.id.imgbtn_send);
        commentEdit = (EditText) findViewById(R.id.edt_comment);
        commentText = (TextView) findViewById(R.id.tv_comment);
        commentLayout = (LinearLayout) findViewById(R.id.ll_comment);
        bottomLayout = (RelativeLayout) findViewById(R.id.rl_buttom);
        // The comment bar starts hidden and disabled with the closed-comments text; only onCollect
        // or a portrait rotation with a known commentType can open it.
        commentLayout.setEnabled(false);
        commentText.setText("暂未开放评论");
        commentLayout.setVisibility(View.GONE);

        rightButton.setVisibility(View.GONE);

        // Each type string selects a page path and which extras are read. Types "5", "6", "7" and
        // "13" all append id to the same detail path, so with id "42" each ends in "YjbDetail/42";
        // type "4" sets nothing.
        type = getIntent().getStringExtra("type");
        showStyle = getIntent().getIntExtra("showStype", -1);
        if ("1".equals(type)) {
            title = getIntent().getStringExtra("title");
            titleView.setText(title);
            url = getIntent().getStringExtra("url");
            shareUrl = getIntent().getStringExtra("shareurl");
            id = getIntent().getStringExtra("id");
            rightButton.setVisibility(View.GONE);
            rightButton.setImageResource(R.mipmap.img_share_icon);
            shareTitle = getIntent().getStringExtra("shareTitle");
            summary = getIntent().getStringExtra("Zhaiyao");
            if (CommonUtils.isEmptyString(summary)) {
                summary = "城市之声，最沈阳。";
            }
        } else if ("2".equals(type)) {
            titleView.setText("鹰眼看路况");
            url = "https://h5.portal.example/#/yy";
            shareTitle = getIntent().getStringExtra("shareTitle");
        } else if ("3".equals(type)) {
            url = "https://h5.portal.example/#/bwg";
            titleView.setText("广电博物馆");
            shareTitle = getIntent().getStringExtra("shareTitle");
        } else if ("4".equals(type)) {

        } else if ("5".equals(type)) {
            // Types "5" to "13" build url from a fixed path plus id, so the intent's "url" extra
            // is used only by type "1".
            id = getIntent().getStringExtra("id");
            url = "https://h5.portal.example/#/YjbDetail/" + id;
            shareTitle = getIntent().getStringExtra("shareTitle");
            titleView.setText("986应急帮");
        } else if ("6".equals(type)) {
            id = getIntent().getStringExtra("id");
            url = "https://h5.portal.example/#/YjbDetail/" + id;
            title = getIntent().getStringExtra("title");
            shareTitle = getIntent().getStringExtra("shareTitle");
            titleView.setText(title);
        } else if ("7".equals(type)) {
            id = getIntent().getStringExtra("id");
            title = getIntent().getStringExtra("title");
            shareTitle = getIntent().getStringExtra("shareTitle");
            url = "https://h5.portal.example/#/YjbDetail/" + id;
            titleView.setText(title);
        } else if ("8".equals(type)) {
            id = getIntent().getStringExtra("id");
            url = "https://h5.portal.example/#/Jm/" + id;
            title = getIntent().getStringExtra("title");
            // Types "8" and "9" share under the page title itself and show the menu icon on the
            // right button.
            shareTitle = title;
            titleView.setText(title);
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setImageResource(R.mipmap.btn_img_right_menu);
            summary = getIntent().getStringExtra("Zhaiyao");
            if (CommonUtils.isEmptyString(summary)) {
                summary = "城市之声，最沈阳。";
            }
        } else if ("9".equals(type)) {
            id = getIntent().getStringExtra("id");
            url = "https://h5.portal.example/#/TvAndRadioDetailTv/" + id;
            title = getIntent().getStringExtra("title");
            shareTitle = title;
            titleView.setText(title);
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setImageResource(R.mipmap.btn_img_right_menu);
            summary = getIntent().getStringExtra("Zhaiyao");
            if (CommonUtils.isEmptyString(summary)) {
                summary = "城市之声，最沈阳。";
            }
        } else if ("10".equals(type)) {
            id = getIntent().getStringExtra("id");
            url = "https://h5.portal.example/#/TvAndRadioShowList/" + id;
            title = getIntent().getStringExtra("title");
            shareTitle = getIntent().getStringExtra("shareTitle");
            titleView.setText(title + "节目单");
        } else if ("11".equals(type)) {
            id = getIntent().getStringExtra("id");
            url = "https://h5.portal.example/#/TvAndRadioShowList/" + id;
            shareTitle = getIntent().getStringExtra("shareTitle");
            title = getIntent().getStringExtra("title");
            titleView.setText(title + "节目单");
        } else if ("12".equals(type)) {
            // Type "12" loads a fixed listing and hides the bottom bar at start; it is the only
            // type that reads "shareurl" besides type "1".
            url = "https://h5.portal.example/#/PastPeriod";
            shareUrl = getIntent().getStringExtra("shareurl");
            id = getIntent().getStringExtra("id");
            rightButton.setVisibility(View.GONE);
            rightButton.setImageResource(R.mipmap.img_share_icon);
            shareTitle = getIntent().getStringExtra("shareTitle");
            titleView.setText("往期回看");
            bottomLayout.setVisibility(View.GONE);
        } else if ("13".equals(type)) {
            id = getIntent().getStringExtra("id");
            title = getIntent().getStringExtra("title");
            shareTitle = getIntent().getStringExtra("shareTitle");
            url = "https://h5.portal.example/#/YjbDetail/" + id;
            titleView.setText(title);
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setImageResource(R.mipmap.img_share_icon);
        }

        // Applied after the type branches, so showStyle 1 overrides the right button icon and
        // title text set above.
        if (1 == showStyle) {
            titleView.setText(title);
            rightButton.setImageResource(R.mipmap.btn_img_right_menu);
        }
        // Only looked up here; onResume configures it and loads url on the first resume.
        webView = (WebView) findViewById(R.id.web_view); // X5
    }

    private void initAudio() {
        // Reads the music stream's maximum and current level once; later page volume steps adjust
        // the cached currentVolume, not a fresh reading.
        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        shareHelper = new ShareHelper(this);
        // 加载赞和收藏
        loadLikeAndCollect();
    }


    /**
     * 设置监听
     */
    private void onClick() {

        // 标题栏左箭头
        leftButton.setOnClickListener(new View.OnClickListener() {

            // Leaves X5 full screen first so the window is not left in full-screen mode, then
            // closes the activity without going back through the page history.
            @Override
            public void onClick(View v) {
                WebViewUtil.exitX5FullScreen(WebViewForRadioActivity.this);
                finish();
            }
        });
        // 标题栏右分享
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounce: the share dialog opens 500 ms after the tap on the UI thread, and
                // clickable is restored in finally whether or not the sleep was interrupted.
                if (clickable) {
                    clickable = false;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(500L);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showShareDialog();
                                    }
                                });
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            } finally {
                                clickable = true;
                            }
                        }
                    }).start();
                }
            }
        });
        // zan
        zanButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A guest is sent to login; a signed-in user whose state has not loaded yet
                // loads it first.
                if (!CommonUtils.loadLoginInfo(WebViewForRadioActivity.this)) {
                    Intent intent = new Intent(WebViewForRadioActivity.this,
                            LoginActivity.class);
                    WebViewForRadioActivity.this.startActivity(intent);
                    return;
                }
                if (likeAndCollBean == null) {
                    loadLikeAndCollect();
                    return;
                }
                // A second tap within the 2-second window after a request is ignored. The request
                // flag "1" means like, and the second argument is "2" when the item is already
                // liked and "1" when it is not.
                if (actionEnabled) {
                    actionEnabled = false;
                    if (likeAndCollBean != null) {
                        if (likeAndCollBean.getData().isLike()) {
                            addOrRemoveLikeOrColl("1", "2");
                        } else {
                            addOrRemoveLikeOrColl("1", "1");
                        }
                    }
                }
            }
        });
        // collection
        collectionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses request code 995 (0x3E3), so onActivityResult reloads like and collection
                // state when login returns RESULT_OK. A tap before the state has loaded is ignored
                // rather than triggering a load as the like button does.
                if (!CommonUtils.loadLoginInfo(WebViewForRadioActivity.this)) {
                    Intent intent = new Intent(WebViewForRadioActivity.this, LoginActivity.class);
                    WebViewForRadioActivity.this.startActivityForResult(intent, 995);
                    return;
                }
                if (likeAndCollBean == null) {
                    return;
                }
                if (actionEnabled) {
                    actionEnabled = false;
                    if (likeAndCollBean.getData().isColl()) {
                        addOrRemoveLikeOrColl("2", "2");
                    } else {
                        addOrRemoveLikeOrColl("2", "1");
                    }
                }
            }
        });

        // 评论
        commentLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Swaps the bar into editing mode (field and send button visible, other buttons
                // hidden) and forces the soft keyboard up. Clearing isLandscape lets the keyboard
                // listener react again.
                commentText.setVisibility(View.GONE);
                commentEdit.setVisibility(View.VISIBLE);
                collectionButton.setVisibility(View.GONE);
                zanButton.setVisibility(View.GONE);
                pullButton.setVisibility(View.GONE);
                sendButton.setVisibility(View.VISIBLE);
                commentEdit.setFocusable(true);
                commentEdit.setFocusableInTouchMode(true);
                commentEdit.requestFocus();
                commentEdit.findFocus();
                InputMethodManager inputManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);

                inputManager.showSoftInput(commentEdit, InputMethodManager.SHOW_FORCED);

                isLandscape = false;
            }
        });
        // 发送
        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Guests go to login; empty text shows a toast. Otherwise the comment is sent with
                // the current reply target and the keyboard is hidden, which triggers keyBoardHide
                // to restore the bar.
                if (!CommonUtils.loadLoginInfo(WebViewForRadioActivity.this)) {
                    Intent intent = new Intent(WebViewForRadioActivity.this,
                            LoginActivity.class);
                    WebViewForRadioActivity.this.startActivity(intent);
                    return;
                }
                String content = commentEdit.getText().toString();
                if (CommonUtils.isEmptyString(content)) {
                    Toast.makeText(WebViewForRadioActivity.this, "请输入评论内容",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                addComment(content);

                InputMethodManager inputManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                if (commentEdit != null) {
                    inputManager.hideSoftInputFromWindow(
                            commentEdit.getWindowToken(), 0);
                }
            }
        });

        // 焦点切换和键盘事件
        KeyboardVisibilityHelper.attach(this, new KeyboardVisibilityHelper.KeyboardListener() {
            @Override
            public void keyBoardShow(int height) {
                // isLandscape is set true in landscape and cleared in portrait or when the
                // comment box opens. While it is true, both keyboard events are ignored, so the
                // bars stay as the rotation left them.
                if (isLandscape) {
                    return;
                }
                // Mirrors the comment-bar click: editing mode while the keyboard is up. When
                // comments are closed ("0"), the field and send button are hidden too, leaving
                // only an empty bar.
                commentText.setVisibility(View.GONE);
                collectionButton.setVisibility(View.GONE);
                zanButton.setVisibility(View.GONE);
                pullButton.setVisibility(View.GONE);
                commentEdit.setVisibility(View.VISIBLE);
                sendButton.setVisibility(View.VISIBLE);
                if ("0".equals(commentType)) {
                    commentEdit.setVisibility(View.GONE);
                    sendButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void keyBoardHide(int height) {
                if (isLandscape) {
                    return;
                }
                // Restores the normal bar. A non-empty draft is copied into commentText as a
                // preview, for example typing "hello" then dismissing the keyboard shows "hello"
                // in the bar until the comment is sent.
                commentText.setVisibility(View.VISIBLE);
                commentEdit.setVisibility(View.GONE);
                collectionButton.setVisibility(View.VISIBLE);
                zanButton.setVisibility(View.VISIBLE);
                pullButton.setVisibility(View.VISIBLE);
                sendButton.setVisibility(View.GONE);
                if ("0".equals(commentType)) {
                    commentText.setVisibility(View.GONE);
                }
                if (!CommonUtils.isEmptyString(commentEdit.getText().toString())) {
                    commentText.setText(commentEdit.getText().toString());
                }
                // The page's last show or hide request wins over the keyboard, so a bar hidden by
                // onHideCommentUI stays hidden after typing.
                if (bottomVisible) {
                    bottomLayout.setVisibility(View.VISIBLE);
                } else {
                    bottomLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 重置key回调事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // orientationState is -1 before any rotation, so back goes straight to handleBack. In
        // landscape, back resets the state and leaves X5 full screen instead of navigating; in
        // portrait it navigates.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (orientationState > 0) {
                switch (orientationState) {
                    case Configuration.ORIENTATION_PORTRAIT:
                        handleBack();
                        break;
                    case Configuration.ORIENTATION_LANDSCAPE:
                        orientationState = -1;
                        WebViewUtil.exitX5FullScreen(WebViewForRadioActivity.this);
                        break;
                }
            } else {
                handleBack();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void handleBack() {
        // When the WebView still shows the start url, or has no history left, the page is replaced
        // with about:blank and the activity finishes; otherwise back moves one step through page
        // history.
        if (TextUtils.equals(webView.getUrl(), url)) {
            url = "about:blank";
            webView.loadUrl(url);
            finish();
        } else if (webView.canGoBack()) {
            webView.goBack();
        } else {
            url = "about:blank";
            webView.loadUrl(url);
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Repositions the overlay and toggles full-screen flags for each orientation. Landscape
        // hides both bars and sets isLandscape so the keyboard listener ignores events; portrait
        // shows the title bar and reapplies commentType and bottomVisible.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) volumeLayout.getLayoutParams();
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE: // 横向
                // Landscape uses 230 dp side and 150 dp top and bottom margins around the overlay,
                // centring it on the wider screen; portrait uses 100 dp and 90 dp.
                int height = CommonUtils.dpToPxSigned(150, this);
                int width = CommonUtils.dpToPxSigned(230, this);
                params.setMargins(width, height, width, height);
                volumeLayout.setLayoutParams(params);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                rootLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                orientationState = Configuration.ORIENTATION_LANDSCAPE;
                InputMethodManager inputManager = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // isLandscape is set before the buttons are reset and the keyboard hidden, so the
                // keyboard-hide event that follows is ignored and the bars stay hidden.
                isLandscape = true;
                if (commentEdit != null) {
                    commentText.setVisibility(View.VISIBLE);
                    if ("0".equals(commentType)) {
                        commentText.setVisibility(View.GONE);
                    }
                    commentEdit.setVisibility(View.GONE);
                    collectionButton.setVisibility(View.VISIBLE);
                    zanButton.setVisibility(View.VISIBLE);
                    pullButton.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.GONE);
                    inputManager.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
                }
                break;
            case Configuration.ORIENTATION_PORTRAIT: // 纵向
                height = CommonUtils.dpToPxSigned(90, this);
                width = CommonUtils.dpToPxSigned(100, this);
                params.setMargins(width, height, width, height);
                volumeLayout.setLayoutParams(params);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                rootLayout.setVisibility(View.VISIBLE);
                isLandscape = false;
                // Same commentType mapping as onCollect: "1" and "2" open the comment bar, "0"
                // closes it; other values leave it as it was.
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
                }
                orientationState = Configuration.ORIENTATION_PORTRAIT;
                if (bottomVisible) {
                    bottomLayout.setVisibility(View.VISIBLE);
                } else {
                    bottomLayout.setVisibility(View.GONE);
                }
                break;
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 加载赞和收藏
     */
    private void loadLikeAndCollect() {
        // Fetches the like and collection flags for id and channel. Guests return at once with no
        // request. The blocking ApiClient.postApi call runs on a new thread, and the result is
        // applied on the UI thread.
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        try {
            if (!CommonUtils.loadLoginInfo(this)) {
                return;
            }

            // Every field, including the constant isPhone "1" and type "0", goes through
            // DesCipher.encrypt before sending.
            params.add(new NameValuePair("userId", DesCipher.encrypt(""
                    + AppState.loginInfo.getData().getId())));
            params.add(new NameValuePair("token", DesCipher
                    .encrypt(AppState.loginInfo.getData().getToken())));
            params.add(new NameValuePair("newsid", DesCipher.encrypt(id)));
            params.add(new NameValuePair("isPhone", DesCipher.encrypt("1")));
            params.add(new NameValuePair("channel", DesCipher.encrypt(channel)));
            params.add(new NameValuePair("type", DesCipher.encrypt("0")));
            new Thread(new Runnable() {

                @Override
                public void run() {
                    final String response = ApiClient.postApi("Advert/getlikeandcoll",
                            params);
                    final Base_S_Bean bean = GsonUtil.fromJson(response,
                            Base_S_Bean.class);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Code 10000 stores the parsed DetLikeAndCollBean, updates the open
                            // share dialog's toggle and the two icons; 10003 is silent; any other
                            // code shows the server message.
                            if (bean != null) {
                                if (10000 == bean.getCode()) {
                                    likeAndCollBean = GsonUtil.fromJson(response,
                                            DetLikeAndCollBean.class);
                                    // ShareDialogHelper.shareDialog is static, so a dialog that is
                                    // already open is updated in place instead of keeping a stale
                                    // toggle.
                                    if (ShareDialogHelper.shareDialog != null && ShareDialogHelper.shareDialog.isShowing()) {
                                        ShareDialogHelper.updateCollectionState(likeAndCollBean.getData().isColl());
                                    }
                                    // Icons are switched on or off to match the loaded state.
                                    if (likeAndCollBean.getData().isLike()) {
                                        zanButton
                                                .setBackgroundResource(R.mipmap.img_zan_on);
                                    } else {
                                        zanButton
                                                .setBackgroundResource(R.mipmap.img_zan);
                                    }
                                    if (likeAndCollBean.getData().isColl()) {
                                        collectionButton
                                                .setBackgroundResource(R.mipmap.img_collection_on);
                                    } else {
                                        collectionButton
                                                .setBackgroundResource(R.mipmap.img_collection);
                                    }
                                } else if (10003 != bean.getCode()) {
                                    Toast.makeText(WebViewForRadioActivity.this,
                                            bean.getMsg(), Toast.LENGTH_SHORT)
                                            .show();
                                }
                                // 获取用户信息
                                CommonUtils
                                        .loadLoginInfo(WebViewForRadioActivity.this);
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
     * Fills empty share fields before building a dialog: shareUrl from url, shareTitle from title,
     * summary from the default. A title of "沈阳新闻" is replaced by shareTitle so that generic
     * heading is not used in the share.
     */
    private void showShareDialog() {
        if (CommonUtils.isEmptyString(shareUrl)) {
            shareUrl = url;
        }
        if (CommonUtils.isEmptyString(shareTitle)) {
            shareTitle = title;
        }
        if ("沈阳新闻".equals(title)) {
            title = shareTitle;
        }
        if (CommonUtils.isEmptyString(summary)) {
            summary = "城市之声，最沈阳。";
        }
        // The collection toggle appears only for showStyle 1 or a page share type of "18"; it
        // starts from likeAndCollBean, or unchecked when the state has not loaded yet.
        if (1 == showStyle
                || (shareBean != null && TextUtils.equals(shareBean.getType(), "18"))) {
            boolean isCollected = false;
            if (likeAndCollBean != null) {
                isCollected = likeAndCollBean.getData().isColl();
            }
            ShareDialogHelper.showShareDialogWithCollection(this, shareUrl, isCollected, new ShareDialogHelper.ShareActionListener() {
                @Override
                public void shareToWXFriend(String shareUrl) {
                    // The callback parameter named shareUrl hides the field, so the field is named
                    // through WebViewForRadioActivity.this to share the URL resolved above.
                    shareHelper.shareWebToWx(title, WebViewForRadioActivity.this.shareUrl, summary, BitmapFactory.decodeResource(getResources(), R.mipmap.img_share_logo_icon), 0);
                }

                @Override
                public void shareToWXFriendCircle(String shareUrl) {
                    shareHelper.shareWebToWx(title, WebViewForRadioActivity.this.shareUrl, summary, BitmapFactory.decodeResource(getResources(), R.mipmap.img_share_logo_icon), 1);
                }

                @Override
                public void shareToQQFriend(String shareUrl) {
                    shareHelper.shareToQq(title, summary, WebViewForRadioActivity.this.shareUrl, "https://admin.portal.example/skin/logo.png", 2);
                }

                @Override
                public void shareToQQZone(String shareUrl) {
                    shareHelper.shareToQq(title, summary, WebViewForRadioActivity.this.shareUrl, "https://admin.portal.example/skin/logo.png", 1);
                }

                @Override
                public void setCollected(boolean isCollected) {
                    // isCollected is the toggle's state before the tap: true sends removal ("2"),
                    // false sends add ("1"). This path skips the actionEnabled check.
                    if (isCollected) {
                        addOrRemoveLikeOrColl("2", "2");
                    } else {
                        addOrRemoveLikeOrColl("2", "1");
                    }
                }
            });
        } else {
            ShareDialogHelper.showShareDialog(this, shareUrl, new ShareDialogHelper.ShareCallback() {
                @Override
                public void sharedToWXFriend(String shareUrl) {
                    shareHelper.shareWebToWx(title, WebViewForRadioActivity.this.shareUrl, summary, BitmapFactory.decodeResource(getResources(), R.mipmap.img_share_logo_icon), 0);
                }

                @Override
                public void sharedToWXFriendCircle(String shareUrl) {
                    shareHelper.shareWebToWx(title, WebViewForRadioActivity.this.shareUrl, summary, BitmapFactory.decodeResource(getResources(), R.mipmap.img_share_logo_icon), 1);
                }

                @Override
                public void sharedToSina(String shareUrl) {
                    // The Sina target shares a fixed download page rather than shareUrl.
                    shareHelper.shareToWeibo(WebViewForRadioActivity.this, title, summary, "https://www.portal.example/h5/download.html");
                }

                @Override
                public void sharedToQQFriend(String shareUrl) {
                    shareHelper.shareToQq(title, summary, WebViewForRadioActivity.this.shareUrl, "https://admin.portal.example/skin/logo.png", 2);
                }

                @Override
                public void sharedToQQZone(String shareUrl) {
                    shareHelper.shareToQq(title, summary, WebViewForRadioActivity.this.shareUrl, "https://admin.portal.example/skin/logo.png", 1);
                }
            });
        }
    }

    /**
     * Sends one add or remove request. type is "1" for like and "2" for collection (it hides the
     * type field); isTrue is "1" to add and "2" to remove. The local flag is flipped on success
     * instead of being refetched.
     */
    private void addOrRemoveLikeOrColl(final String type, final String isTrue) {
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        try {
            // Returning here still runs the finally block, so the 2-second re-enable timer starts
            // even when no request was sent.
            if (!CommonUtils.loadLoginInfo(this)) {
                return;
            }

            params.add(new NameValuePair("userId", DesCipher.encrypt(""
                    + AppState.loginInfo.getData().getId())));
            params.add(new NameValuePair("token", DesCipher
                    .encrypt(AppState.loginInfo.getData().getToken())));
            params.add(new NameValuePair("channel", DesCipher
                    .encrypt(channel)));
            params.add(new NameValuePair("newsid", DesCipher.encrypt(id)));
            params.add(new NameValuePair("isPhone", DesCipher.encrypt("1")));
            params.add(new NameValuePair("type", DesCipher.encrypt(type)));
            params.add(new NameValuePair("istrue", DesCipher.encrypt(isTrue)));
            new Thread(new Runnable() {

                @Override
                public void run() {
                    String response = ApiClient.postApi(
                            "Advert/addorremovelikeandcoll", params);
                    final Base_S_Bean bean = GsonUtil.fromJson(response,
                            Base_S_Bean.class);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Code 10000 toggles the matching icon and bean flag; 10003 clears
                            // stored user prefs and AppState.loginInfo and opens login; any other
                            // code shows the server message.
                            if (10000 == bean.getCode()) {
                                // After a like change the page's IsPcCollect() is called so its
                                // own like display follows; collection changes do not notify the
                                // page.
                                if ("1".equals(type)) { // 赞
                                    if (likeAndCollBean == null) {
                                        return;
                                    }
                                    if (likeAndCollBean.getData().isLike()) {
                                        zanButton
                                                .setBackgroundResource(R.mipmap.img_zan);
                                        likeAndCollBean.getData().setLike(false);
                                    } else {
                                        zanButton
                                                .setBackgroundResource(R.mipmap.img_zan_on);
                                        likeAndCollBean.getData().setLike(true);
                                    }
                                    // 更新赞
                                    webView.evaluateJavascript("javascript:IsPcCollect()",
                                            new com.tencent.smtt.sdk.ValueCallback<String>() {
                                                @Override
                                                public void onReceiveValue(String value) {
                                                    Log.d("onReceiveValue:", value);
                                                }
                                            });
                                } else { // 收藏
                                    // With no loaded state there is nothing to toggle, so only the
                                    // server message is shown.
                                    if (likeAndCollBean == null) {
                                        Toast.makeText(getApplicationContext(),
                                                bean.getMsg(), Toast.LENGTH_SHORT)
                                                .show();
                                        return;
                                    }
                                    if (likeAndCollBean.getData().isColl()) {
                                        collectionButton
                                                .setBackgroundResource(R.mipmap.img_collection);
                                        likeAndCollBean.getData().setColl(false);
                                    } else {
                                        collectionButton
                                                .setBackgroundResource(R.mipmap.img_collection_on);
                                        likeAndCollBean.getData().setColl(true);
                                    }
                                }
                                Toast.makeText(WebViewForRadioActivity.this,
                                        bean.getMsg(), Toast.LENGTH_SHORT).show();
                            } else if (10003 == bean.getCode()) {
                                PrefsUtil
                                        .clearUserPrefs(getApplicationContext());
                                AppState.loginInfo = null;
                                Intent intent = new Intent(WebViewForRadioActivity.this,
                                        LoginActivity.class);
                                WebViewForRadioActivity.this.startActivity(intent);
                            } else {
                                Toast.makeText(WebViewForRadioActivity.this,
                                        bean.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Re-enables the like and collection buttons 2 seconds after the call, whether the
            // request was sent, skipped or threw, and regardless of when the response arrives.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(2000L);
                        actionEnabled = true;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Posts a comment or reply for id. Guests are sent to login before anything is built. Optional
     * reply fields are encrypted when present and sent as empty plain strings when not; a missing
     * firstid is sent as encrypted "0".
     */
    private void addComment(final String content) {
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        try {
            if (!CommonUtils.loadLoginInfo(this)) {//没有登陆。
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                return;
            }
            params.add(new NameValuePair("userId", DesCipher.encrypt(""
                    + AppState.loginInfo.getData().getId())));
            params.add(new NameValuePair("token", DesCipher
                    .encrypt(AppState.loginInfo.getData().getToken())));
            params.add(new NameValuePair("replyId", DesCipher.encrypt(id)));
            params.add(new NameValuePair("isPhone", DesCipher
                    .encrypt("1")));
            params.add(new NameValuePair("type", DesCipher.encrypt("1")));
            params.add(new NameValuePair("username", DesCipher
                    .encrypt(AppState.loginInfo.getData().getNickname())));
            params.add(new NameValuePair("contents", DesCipher.encrypt(content)));
            params.add(new NameValuePair("imgurl", DesCipher
                    .encrypt(AppState.loginInfo.getData().getHeadImg())));
            params.add(new NameValuePair("commentType", DesCipher.encrypt(commentType)));
            if (!CommonUtils.isEmptyString(parentId)) {
                params.add(new NameValuePair("parentid", DesCipher
                        .encrypt(parentId)));
            } else {
                params.add(new NameValuePair("parentid", ""));
            }
            if (!CommonUtils.isEmptyString(toUserId)) {
                params.add(new NameValuePair("touserid", DesCipher
                        .encrypt(toUserId)));
            } else {
                params.add(new NameValuePair("touserid", ""));
            }
            if (!CommonUtils.isEmptyString(toUserName)) {
                params.add(new NameValuePair("tousername", DesCipher
                        .encrypt(toUserName)));
            } else {
                params.add(new NameValuePair("tousername", ""));
            }
            if (!CommonUtils.isEmptyString(toUserImgUrl)) {
                params.add(new NameValuePair("toimgurl", DesCipher
                        .encrypt(toUserImgUrl)));
            } else {
                params.add(new NameValuePair("toimgurl", ""));
            }
            if (!CommonUtils.isEmptyString(firstCommentId)) {
                params.add(new NameValuePair("firstid", DesCipher
                        .encrypt(firstCommentId)));
            } else {
                params.add(new NameValuePair("firstid", DesCipher
                        .encrypt("0")));
            }
            // The dialog is shown only after all parameters encrypt without error; an exception
            // earlier skips both the dialog and the request.
            loadingDialog.showLoading();
            HttpHelper.postForm(this, "https://api.portal.example/comment/addcomment", params,
                    new HttpCallback() {

                        @Override
                        public void onFailure(Call call, IOException e) {
                            loadingDialog.hideLoading();
                        }

                        @Override
                        public void onResponse(Call call, String response, int state) {
                            loadingDialog.hideLoading();
                            final Base_S_Bean bean = GsonUtil.fromJson(response, Base_S_Bean.class);
                            // Success resets the bar text, hint and draft, clears the reply
                            // target, and calls the page's IsPcComment() so its comment list
                            // refreshes.
                            if (10000 == bean.getCode()) {
                                commentText.setText("请写下评论...");
                                commentEdit.setHint("请写下评论...");
                                commentEdit.setText("");

                                parentId = "";
                                toUserId = "";
                                toUserName = "";
                                toUserImgUrl = "";
                                firstCommentId = "";

                                Toast.makeText(getApplicationContext(), bean.getMsg(), Toast.LENGTH_SHORT).show();
                                // 刷新评论
                                webView.evaluateJavascript("javascript:IsPcComment()",
                                        new com.tencent.smtt.sdk.ValueCallback<String>() {
                                            @Override
                                            public void onReceiveValue(String value) {
                                                Log.d("onReceiveValue:", value);
                                            }
                                        });
                            } else if (10003 != bean.getCode()) {
                                // Code 10006 clears the draft without a toast; codes other than
                                // 10000, 10003 and 10006 are only logged.
                                if (10006 == bean.getCode()) {
                                    commentText.setText("请写下评论...");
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
    protected void onResume() {
        // pageSetUp limits setup to the first resume. The JsCallback below is how the page drives
        // this activity; its methods mostly post work through runOnUiThread before touching views.
        super.onResume();
        // The page is set up and loaded once; later resumes (after login, sharing or the file
        // chooser) keep it, so a file picked for upload is not lost to a reload.
        if (!pageSetUp) {
            pageSetUp = true;
            // Passing this as the chooser callback routes page file inputs to onFileChosen; url is
            // whatever initViews selected.
            WebViewUtil.setupX5WebViewWithFileChooser(this, webView, url, this, new WebViewUtil.JsCallback() {
                // Per-callback flags letting only one hide timer run at a time: the overlay hides
                // 2.5 s after the first change of a burst. With changes at 0 s and 2 s, it hides
                // at 2.5 s even though the second change was recent.
                private boolean volumeReady = true;
                private boolean brightnessReady = true;

                // 记录回复对象并打开评论输入框
                @Override
                public void onAddComment(String replyType, final String replyInfo, String parentId, String toUserId, String toUserName, String toUserImgUrl, String firstCommentId) {
                    // Assigns the activity's type field, since the callback has none, and stores
                    // the reply info in shareSubtitle.
                    type = replyType;
                    shareSubtitle = replyInfo;
                    WebViewForRadioActivity.this.parentId = parentId;
                    WebViewForRadioActivity.this.toUserId = toUserId;
                    WebViewForRadioActivity.this.toUserName = toUserName;
                    WebViewForRadioActivity.this.toUserImgUrl = toUserImgUrl;
                    WebViewForRadioActivity.this.firstCommentId = firstCommentId;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A named target changes the bar text and hint to "回复:" plus the name;
                            // without one the previous text stays. The bar then enters editing
                            // mode as the comment-bar click does.
                            if (!CommonUtils.isEmptyString(toUserName)) {
                                commentText.setText("回复:" + toUserName);
                                commentEdit.setHint("回复:" + toUserName);
                            }
                            commentText.setVisibility(View.GONE);
                            commentEdit.setVisibility(View.VISIBLE);
                            collectionButton.setVisibility(View.GONE);
                            zanButton.setVisibility(View.GONE);
                            pullButton.setVisibility(View.GONE);
                            sendButton.setVisibility(View.VISIBLE);
                            commentEdit.setFocusable(true);
                            commentEdit.setFocusableInTouchMode(true);
                            commentEdit.requestFocus();
                            commentEdit.findFocus();
                            InputMethodManager inputManager = (InputMethodManager)
                                    getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.showSoftInput(commentEdit, InputMethodManager.SHOW_FORCED);
                        }
                    });
                }

                // 用户未登陆,要登陆一下
                @Override
                public void onLogin() {
                    Intent intent = new Intent(WebViewForRadioActivity.this, LoginActivity.class);
                    WebViewForRadioActivity.this.startActivity(intent);
                }

                /**
                 扫码结果跳转
                 */
                @Override
                public void onCameraScan(String url) {
                    CommonUtils.handleJumpJson(WebViewForRadioActivity.this, url);
                }

                /**
                 查询收藏
                 */
                @Override
                public void onPageLoaded() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Once the page reports it has loaded, the item id is handed to it
                            // through sendAndroidContent.
                            CommonUtils.sendAndroidContent(webView, id);
                        }
                    });
                }

                /**
                 收藏
                 */
                @Override
                public void onCollect(String commentRange) {
                    Log.d("dd", "### IsColl ==== "+commentRange);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Despite the method name, the value is the comment availability code
                            // and is stored in commentType for the keyboard and rotation handlers.
                            commentType = commentRange;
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
                            }
                        }
                    });
                }

                @Override
                public void onGetShareUrl(final String shareUrl) {
                    Log.d("dd", "### shareurl === "+shareUrl);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!CommonUtils.isEmptyString(shareUrl)) {
                                // A non-empty share URL replaces shareUrl and shows the right
                                // button; an empty one hides it and leaves shareUrl unchanged.
                                WebViewForRadioActivity.this.shareUrl = shareUrl;
                                rightButton.setVisibility(View.VISIBLE);
                            } else {
                                rightButton.setVisibility(View.GONE);
                            }
                        }
                    });
                }

                // 把网络类型传给JS：WIFI 为 0
                @Override
                public void onNetworkTypeSet() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // WIFI is reported as 0; otherwise the logged-in user's mobile value
                            // is sent, or 1 for a guest. For example a guest on mobile data gets
                            // getNetwork(1).
                            int mobile = AppState.loginInfo != null ? AppState.loginInfo.getData().getMobile() : 1;
                            int network = CommonUtils.getNetworkType(WebViewForRadioActivity.this).contains("WIFI") ? 0 : mobile;
                            webView.evaluateJavascript("javascript:getNetwork(" + network + ")",
                                    new com.tencent.smtt.sdk.ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String value) {
                                            Log.d("onReceiveValue:", value);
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
                            // bottomVisible is stored as well as applied so keyboard-hide and
                            // portrait rotation keep to the page's choice.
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
                public void onShareMessage(final String message) {
                    // H5传值
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("dd", "### shareMessage = "+message);
                            // Replaces shareUrl, title, shareTitle and summary with the page's
                            // values. Type "18" uses channel "18" and the menu icon; other types
                            // use channel "1" and the share icon.
                            shareBean = GsonUtil.fromJson(message, ToNextViewTypeBean.class);
                            shareUrl = shareBean.getShareurl();
                            title = shareBean.getTitle();
                            shareTitle = shareBean.getTitle();
                            summary = shareBean.getMsg();
                            if (TextUtils.equals(shareBean.getType(), "18")) {
                                channel = "18";
                                rightButton.setVisibility(View.VISIBLE);
                                rightButton.setImageResource(R.mipmap.btn_img_right_menu);
                            } else {
                                channel = "1";
                                rightButton.setImageResource(R.mipmap.img_share_icon);
                            }
                            // Reloads like and collection state because channel is part of that
                            // request.
                            loadLikeAndCollect();
                        }
                    });
                }

                @Override
                public void onStart() {

                }

                @Override
                public void onShopCarClick(String shopCarMessage) {

                }

                @Override
                public void onNextActivity(String isMachine) {

                }

                @Override
                public void onSetTitle(String title) {

                }

                @Override
                public void onLiveRefresh() {

                }

                @Override
                public void onLiveRefreshData(String params) {
                    // Only the "synews_Type_ID" method is handled: it resends the item id to the
                    // page; other methods and unparsable JSON are ignored.
                    if (!TextUtils.isEmpty(params)) {
                        try {
                            JSONObject jsonObject = new JSONObject(params);
                            if (jsonObject.has("method")) {
                                if (TextUtils.equals(jsonObject.getString("method"), "synews_Type_ID")) {
                                    CommonUtils.sendAndroidContent(webView, id);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onNewsLike(String params) {

                }

                @Override
                public void onOpenFile() {

                }

                @Override
                public void onCloseView() {

                }

                @Override
                public void onShare(String shareTarget, String url, String pageTitle) {

                }

                @Override
                public void onVolumeChanged(final String volumeJson) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(volumeJson)) {
                                try {
                                    // The overlay is shown with the volume icon before parsing, so
                                    // a malformed payload still shows it and still starts the hide
                                    // timer in finally.
                                    volumeLayout.setVisibility(View.VISIBLE);
                                    volumeIcon.setImageResource(R.drawable.icon_volume);

                                    JSONObject jsonObject = new JSONObject(volumeJson);
                                    // The page sends a fraction scaled by 30. With maxVolume 15
                                    // and currentVolume 5, a step of 0.1 adds 3: level 8, bar 53
                                    // (800/15 = 53.3 truncated), and setVolume receives 8.
                                    double addedVolume = jsonObject.getDouble("volume") * 30.0;

                                    currentVolume += addedVolume;
                                    if (currentVolume > maxVolume) {
                                        currentVolume = maxVolume;
                                    }
                                    // Values under 0.01 are clamped to 0 and show the muted icon;
                                    // the maximum clamp keeps the bar at 100 or below.
                                    if (currentVolume < 0.01) {
                                        volumeIcon.setImageResource(R.drawable.icon_not_volume);
                                        currentVolume = 0;
                                    } else {
                                        volumeIcon.setImageResource(R.drawable.icon_volume);
                                    }
                                    int progress = (int) (currentVolume * 100.0 / maxVolume);
                                    volumeSeekBar.setProgress(progress);
                                    CommonUtils.setVolume(WebViewForRadioActivity.this, (int) currentVolume);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } finally {
                                    // volumeReady is cleared before the timer starts and set again
                                    // only on the UI thread when it fires, so later changes in a
                                    // burst do not start more timers.
                                    if (volumeReady) {
                                        volumeReady = false;
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    Thread.sleep(2500L);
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
                public void onBrightnessChanged(final String brightnessJson) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(brightnessJson)) {
                                try {
                                    volumeLayout.setVisibility(View.VISIBLE);
                                    volumeIcon.setImageResource(R.drawable.icon_bright);

                                    JSONObject jsonObject = new JSONObject(brightnessJson);
                                    // Brightness uses a 0 to 255 scale held in the static
                                    // DeviceInfo.screenBrightness, so the level carries over between
                                    // screens. A step of 0.2 adds 60: from 100 it becomes 160, and the
                                    // bar shows 62 (160*100/255 = 62.7, truncated).
                                    double addedValue = jsonObject.getDouble("brightness") * 300.0;

                                    DeviceInfo.screenBrightness += addedValue;
                                    if (DeviceInfo.screenBrightness > 255.0F) {
                                        DeviceInfo.screenBrightness = 255.0F;
                                    }
                                    if (DeviceInfo.screenBrightness < 0.01) {
                                        DeviceInfo.screenBrightness = 0.0F;
                                    }
                                    int progress = (int) (DeviceInfo.screenBrightness * 100.0F / 255.0F);
                                    volumeSeekBar.setProgress(progress);
                                    CommonUtils.setScreenBrightness(WebViewForRadioActivity.this, DeviceInfo.screenBrightness);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    if (brightnessReady) {
                                        brightnessReady = false;
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    Thread.sleep(2500L);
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
                public void onFunctionX(final String infoJson) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (!TextUtils.isEmpty(infoJson)) {
                                    // The payload is decrypted with a fixed key, the result is
                                    // Base64 decoded, and the text is passed to the page's
                                    // js_h5_functionYY as a quoted literal. Any failure in this
                                    // chain is only logged.
                                    byte[] key = "REPLACE_WITH_DES_KEY_24B".getBytes("UTF-8");
                                    String decryptedStr = DesCipher.decrypt(infoJson, key);
                                    String actualStr = new String(Base64.decode(decryptedStr.getBytes(), Base64.DEFAULT));

                                    // 传递给JS
                                    webView.evaluateJavascript("javascript:js_h5_functionYY(" + toJsStringLiteral(actualStr) + ")",
                                            new com.tencent.smtt.sdk.ValueCallback<String>() {
                                                @Override
                                                public void onReceiveValue(String value) {
                                                    Log.d("onReceiveValue:", value);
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
                    // H5传值给原生
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An empty type id is ignored; otherwise loadVideoNews fetches the
                            // video link for the page.
                            if (!TextUtils.isEmpty(typeId)) {
                                loadVideoNews(typeId);
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        // Sets the shared AppState.canOpenTvOrRadio flag back to true, then destroys the WebView
        // before the superclass call.
        AppState.canOpenTvOrRadio = true;
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any non-OK result for the chooser codes 0 and 1 closes the pending chooser with null;
        // other cancelled requests, such as login, are ignored.
        if (Activity.RESULT_OK != resultCode) {
            if (requestCode == 0x00000001 || requestCode == 0x00000000) {
                resetFilePathCallbacks();
            }
            return;
        }
        switch (requestCode) {
            // Chooser results resolve a local path from the picker intent and the result. The
            // array callback gets a one-element array, or null when the file is missing.
            case 0x00000001:
            case 0x00000000:
                try {
                    if (filePathCallback != null) {
                        String filePath = FileChooserHelper.getFilePath(
                                WebViewForRadioActivity.this, pickerIntent, intent);
                        if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
                            Uri uri = Uri.fromFile(new File(filePath));
                            filePathCallback.onReceiveValue(uri);
                        }
                    } else if (filePathCallbacks != null) {
                        String filePath = FileChooserHelper.getFilePath(
                                WebViewForRadioActivity.this, pickerIntent, intent);
                        if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
                            Uri[] uris = {Uri.fromFile(new File(filePath))};
                            filePathCallbacks.onReceiveValue(uris);
                        } else {
                            resetFilePathCallbacks();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // 0x3E3 is 995, the code used when the collection button sends a guest to login; a
            // successful login reloads the like and collection state.
            case 0x000003E3:
                loadLikeAndCollect();
                break;
        }
    }

    /**
     * Sends null to each pending chooser callback and drops it, so the page's file input finishes
     * with no selection.
     */
    private void resetFilePathCallbacks() {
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

    @Override
    public void onFileChosen(ValueCallback<Uri[]> filePathCallbacks, String fileType) {
        // Stores the page's callback and launches the picker with request code 0; onActivityResult
        // finishes the exchange.
        this.filePathCallbacks = filePathCallbacks;
        pickerIntent = FileChooserHelper.createChooserIntent();
        startActivityForResult(pickerIntent, 0x00000000);
    }


    /**
     * Requests video details for the page-supplied type id and sends a derived URL to the page's
     * js_h5_functionWW. Failures and non-10000 codes send nothing.
     */
    private void loadVideoNews(String typeId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        try {
            // This call uses encryptWithKey rather than encrypt, unlike the other requests in this
            // class.
            params.add(new NameValuePair("typeid", DesCipher.encryptWithKey(typeId)));//新闻内部Typeid
            HttpHelper.postForm(this, "https://api.portal.example/Advert/newsanditemPhoneVideo", params, new HttpCallback() {
                @Override
                public void onResponse(Call call, String response, int state) {
                    final Base_S_Bean bean = GsonUtil.fromJson(response, Base_S_Bean.class);
                    if (10000 == bean.getCode()) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String videoUrl = jsonObject.getJSONObject("data").getJSONObject("news").getString("videourl");
                            if (!TextUtils.isEmpty(videoUrl) && videoUrl.length() > 7) {
                                // Keeps all but the last eight characters, then appends the third
                                // to fifth of those eight. For "abcdefghij" the head is "ab" and
                                // the tail "cdefghij" gives "efg", so the result is "abefg";
                                // strings of eight characters or fewer are sent unchanged.
                                videoUrl = videoUrl.substring(0, videoUrl.length() - 8) + videoUrl.substring(videoUrl.length() - 8).substring(0, 5).substring(2);
                                // 链接传递给JS
                                webView.evaluateJavascript("javascript:js_h5_functionWW(" + toJsStringLiteral(videoUrl) + ")",
                                        new com.tencent.smtt.sdk.ValueCallback<String>() {
                                            @Override
                                            public void onReceiveValue(String value) {
                                                Log.e("---onReceiveValue:---", value);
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

    /**
     * JSONObject.quote yields a double-quoted, escaped string; U+2028 and U+2029 are also escaped
     * because older JavaScript engines treat them as line breaks that would end the literal inside
     * evaluateJavascript.
     */
    private static String toJsStringLiteral(String value) {
        return JSONObject.quote(value).replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
