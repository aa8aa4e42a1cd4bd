/*
 * Shows a news or video page in a web view and wraps it in native chrome: a title bar with back
 * and share buttons, a bottom bar for like, collect, share and comments, and a gesture overlay for
 * volume and brightness. onCreate finds the views and reads the intent extras. onResume then hands
 * the page url to WebViewUtil with a JsCallback whose methods let the page set the share data, the
 * comment range, reply targets, the bottom bar's visibility and the gesture values. Those
 * callbacks and the button listeners share mutable fields such as shareUrl, commentType, the reply
 * fields and likeAndCollBean. The network methods read these fields when they build their
 * encrypted form parameters, and like and collect results are posted back with runOnUiThread
 * before any view changes.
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
 * 新闻点击界面
 */

public class InformationVideoMessageActivity extends BaseActivity implements WebViewUtil.SystemWebChromeClient.SystemFileChooserCallback {
    /**
     * Created in onCreate before initViews; sendComment shows it before posting and hides it in
     * both the failure and the response callback.
     */
    private LoadingDialog loadingDialog;
    /**
     * Read from the yellowCar extra in initData. goBack and the WebViewUtil setup in onResume both
     * consult it, and onShopCarClick starts WebViewActivity with this extra set to true.
     */
    private boolean isYellowCar;

    /**
     * The order of the three init calls matters. initViews finds the title bar, web view and
     * gesture views that initData writes to, and initData finds the like, collect, send and
     * comment views whose listeners onClick installs; calling onClick first would dereference null
     * fields.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CommonUtils.setStatusBarColor(this, R.color.white, true);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        setContentView(R.layout.activity_my_knock_out);
        loadingDialog = new LoadingDialog(this);
        initViews();
        initData();
        onClick();
        clickEnabled = true;
    }

    private void initViews() {
        volumeLayout = (LinearLayout) findViewById(R.id.gesture_volume_layout);
        gestureIcon = (ImageView) findViewById(R.id.gesture_iv_player);
        gestureSeekBar = (SeekBar) findViewById(R.id.sb_gesture);
        // The listener consumes every touch by returning true, so the seek bar cannot be dragged
        // and only shows the level set by onVolumeChanged and onBrightnessChanged.
        gestureSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        leftButton = (ImageButton) this.findViewById(R.id.imgbtn_left);
        titleView = (TextView) this.findViewById(R.id.tv_title);
        rightButton = (ImageButton) this.findViewById(R.id.imgbtn_right);
        // The share icon is set here but initData hides the button; only onGetShareUrl makes it
        // visible again, once the page reports a non-empty share url.
        rightButton.setImageResource(R.mipmap.img_share_icon);

        rootLayout = (RelativeLayout) this.findViewById(R.id.rl_layout);

        webView = (MyWebView) this.findViewById(R.id.wb_view);

        CommonUtils.lastClickTime = 0;
    }

    /**
     * Reads the music stream's maximum and current volume for the gesture overlay, then picks
     * title, share text and url from the intent extras and finds the bottom-bar views. It ends by
     * loading the like and collect state, which returns early when no login is stored.
     */
    private void initData() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        titleView.setText("沈阳新闻");
        rightButton.setVisibility(View.GONE);

        isYellowCar = getIntent().getBooleanExtra("yellowCar", false);

        // getStringExtra returns null when an extra is absent, so newsId loses its empty default
        // if the caller sends no id; the value is later encrypted into the like, collect and
        // comment requests.
        newsId = getIntent().getStringExtra("id");
        type = getIntent().getStringExtra("type");
        title = getIntent().getStringExtra("title");        //标题
        shareTitle = getIntent().getStringExtra("shareTitle");    //分享标题
        // summary keeps its field default unless a Zhaiyao extra is present; the empty checks
        // below refill it if the extra was empty.
        if (getIntent().hasExtra("Zhaiyao")) {
            summary = getIntent().getStringExtra("Zhaiyao");
        }
        // A non-empty type means the caller supplies url and title directly, and the share title
        // is fixed to the live label. Without a type, the page uses the fixed VideoDetailList
        // address, type becomes "2", and missing share text gets defaults, with a shareTitle of
        // "undefined" treated like an empty one.
        if (!CommonUtils.isEmptyString(type)) {
            titleView.setText(title);
            url = getIntent().getStringExtra("url");
            try {
                shareTitle = "现场直播";
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (CommonUtils.isEmptyString(shareTitle)) {
                shareTitle = "沈阳新闻";
            }
            if ("undefined".equals(shareTitle)) {
                shareTitle = "沈阳新闻";
            }
            if (CommonUtils.isEmptyString(summary)) {
                summary = "掌上资讯，最沈阳。";
            }
            // The address is used as is, with no news id appended; the id reaches the page later
            // through onPageLoaded and onLiveRefreshData.
            url = "https://web.news-portal.example/#/VideoDetailList/";
            type = "2";
        }

        // Opens the same share dialog as the title bar's share button. shareUrl stays empty until
        // onGetShareUrl or onShareMessage sets it, and an empty shareTitle falls back to the page
        // title.
        pullButton = (ImageButton) this.findViewById(R.id.imgbtn_pull);
        pullButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.isEmptyString(shareTitle)) {
                    shareTitle = title;
                }
                if (CommonUtils.isEmptyString(summary)) {
                    summary = "掌上资讯，最沈阳。";
                }
                final ShareHelper shareHelper = new ShareHelper(InformationVideoMessageActivity.this);
                // Each callback reads shareTitle, summary and shareUrl at the moment a target is
                // picked, and sharedToSina does nothing. The last argument is the only value that
                // differs between the two Wx targets (0 and 1) and the two Qq targets (2 and 1).
                ShareDialogHelper.showShareDialog(InformationVideoMessageActivity.this, shareUrl, new ShareDialogHelper.ShareCallback() {
                    @Override
                    public void sharedToSina(String type) {
                    }

                    @Override
                    public void sharedToWXFriend(String type) {
                        shareHelper.shareWebToWx(shareTitle, shareUrl, summary, BitmapFactory.decodeResource(getResources(), R.mipmap.img_share_logo_icon), 0);
                    }

                    @Override
                    public void sharedToWXFriendCircle(String type) {
                        shareHelper.shareWebToWx(shareTitle, shareUrl, summary, BitmapFactory.decodeResource(getResources(), R.mipmap.img_share_logo_icon), 1);
                    }

                    @Override
                    public void sharedToQQFriend(String type) {
                        shareHelper.shareToQq(shareTitle, summary, shareUrl, "https://admin.news-portal.example/skin/logo.png", 2);
                    }

                    @Override
                    public void sharedToQQZone(String type) {
                        shareHelper.shareToQq(shareTitle, summary, shareUrl, "https://admin.news-portal.example/skin/logo.png", 1);
                    }
                });
            }
        });
        zanButton = (ImageButton) this.findViewById(R.id.imgbtn_zan);
        collectionButton = (ImageButton) this.findViewById(R.id.imgbtn_collection);
        sendButton = (ImageButton) this.findViewById(R.id.imgbtn_send);
        commentEdit = (EditText) this.findViewById(R.id.edt_comment);
        commentText = (TextView) this.findViewById(R.id.tv_comment);
        commentLayout = (LinearLayout) this.findViewById(R.id.ll_comment);
        bottomLayout = (RelativeLayout) this.findViewById(R.id.rl_buttom);
        //评论范围未知前先禁评
        commentLayout.setEnabled(false);
        commentText.setText("暂未开放评论");
        commentLayout.setVisibility(View.GONE);
        // Called after the like and collect buttons are found, because its success path sets their
        // backgrounds.
        loadLikeAndCollect();

    }

    /**
     * Installs the listeners for the title bar, the bottom bar and the keyboard. The like and
     * collect listeners clear the clickEnabled guard before calling addOrRemoveLikeAndColl, whose
     * finally block sets it back about 2 seconds later.
     */
    private void onClick() {
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loading about:blank and then finishing matches the last step of goBack, but this
                // button skips the web history check and always leaves.
                url = "about:blank";
                webView.loadUrl(url);

                finish();
            }
        });
        // Same share flow as the pull button; this button is visible only after onGetShareUrl has
        // received a non-empty url.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.isEmptyString(shareTitle)) {
                    shareTitle = title;
                }
                if (CommonUtils.isEmptyString(summary)) {
                    summary = "掌上资讯，最沈阳。";
                }
                final ShareHelper shareHelper = new ShareHelper(InformationVideoMessageActivity.this);
                ShareDialogHelper.showShareDialog(InformationVideoMessageActivity.this, shareUrl, new ShareDialogHelper.ShareCallback() {
                    @Override
                    public void sharedToSina(String type) {
                    }

                    @Override
                    public void sharedToWXFriend(String type) {
                        shareHelper.shareWebToWx(shareTitle, shareUrl, summary, BitmapFactory.decodeResource(getResources(), R.mipmap.img_share_logo_icon), 0);
                    }

                    @Override
                    public void sharedToWXFriendCircle(String type) {
                        shareHelper.shareWebToWx(shareTitle, shareUrl, summary, BitmapFactory.decodeResource(getResources(), R.mipmap.img_share_logo_icon), 1);
                    }

                    @Override
                    public void sharedToQQFriend(String type) {
                        shareHelper.shareToQq(shareTitle, summary, shareUrl, "https://admin.news-portal.example/skin/logo.png", 2);
                    }

                    @Override
                    public void sharedToQQZone(String type) {
                        shareHelper.shareToQq(shareTitle, summary, shareUrl, "https://admin.news-portal.example/skin/logo.png", 1);
                    }
                });
            }
        });

        zanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a stored login, or while the like state has not loaded, the tap opens
                // LoginActivity with request code 995. A RESULT_OK for that code reloads the like
                // and collect state in onActivityResult.
                if (!CommonUtils.loadLoginInfo(InformationVideoMessageActivity.this) || likeAndCollBean == null) {
                    Intent intent = new Intent(InformationVideoMessageActivity.this, LoginActivity.class);
                    startActivityForResult(intent, 995);
                } else {
                    // Sends istrue "2" when the item is already liked and "1" otherwise, so each
                    // tap asks the server for the opposite of the local state; the local flag
                    // flips only after a 10000 reply.
                    if (clickEnabled) {
                        clickEnabled = false;
                        if (likeAndCollBean.getData().isLike()) {
                            addOrRemoveLikeAndColl("1", "2");
                        } else {
                            addOrRemoveLikeAndColl("1", "1");
                        }
                    }
                }
            }
        });
        collectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommonUtils.loadLoginInfo(InformationVideoMessageActivity.this)) {
                    Intent intent = new Intent(InformationVideoMessageActivity.this, LoginActivity.class);
                    startActivityForResult(intent, 995);
                } else {
                    // Unlike the like button, a logged-in tap with no loaded state does nothing
                    // instead of opening login.
                    if (likeAndCollBean != null && clickEnabled) {
                        clickEnabled = false;
                        if (likeAndCollBean.getData().isColl()) {
                            addOrRemoveLikeAndColl("2", "2");
                        } else {
                            addOrRemoveLikeAndColl("2", "1");
                        }
                    }
                }
            }
        });
        // Tapping the collapsed bar switches it to edit mode: the prompt and the like, collect and
        // share buttons hide, the editor and send button show, and the soft keyboard is forced
        // open. The keyboard listener below keeps this layout while the keyboard stays up.
        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                //弹出输入法
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(commentEdit, InputMethodManager.SHOW_FORCED);
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is required unless commentType is "3", "4" or "5", the ranges for which
                // sendComment posts without a login as user -100. A missing login here only opens
                // LoginActivity, with no result handling.
                if (!CommonUtils.loadLoginInfo(InformationVideoMessageActivity.this)
                        && !("3".equals(commentType) || "4".equals(commentType) || "5".equals(commentType))) {
                    Intent intent = new Intent(InformationVideoMessageActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    String comment = commentEdit.getText().toString();
                    if (CommonUtils.isEmptyString(comment)) {
                        Toast.makeText(InformationVideoMessageActivity.this, "请输入评论内容", Toast.LENGTH_SHORT).show();
                    } else {
                        // The keyboard is hidden after sendComment has started its request; the
                        // editor text is cleared only when the server answers 10000 or 10006.
                        sendComment(comment);
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (commentEdit != null) {
                            imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0); //强制隐藏键盘
                        }
                    }
                }
            }
        });

        // Both handlers act only in portrait, since landscape hides the bottom bar entirely. Show
        // switches the bar to edit mode; hide restores the collapsed bar, copies any unsent draft
        // into commentText and reapplies bottomVisible.
        KeyboardVisibilityHelper.attach(this, new KeyboardVisibilityHelper.KeyboardListener() {
            @Override
            public void keyBoardShow(int height) {
                if (!isLandscape) {
                    commentText.setVisibility(View.GONE);
                    collectionButton.setVisibility(View.GONE);
                    zanButton.setVisibility(View.GONE);
                    pullButton.setVisibility(View.GONE);
                    commentEdit.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.VISIBLE);
                    // With commentType "0" comments are closed, so the editor and send button are
                    // hidden again right after being shown.
                    if ("0".equals(commentType)) {
                        commentEdit.setVisibility(View.GONE);
                        sendButton.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void keyBoardHide(int height) {
                if (!isLandscape) {
                    commentText.setVisibility(View.VISIBLE);
                    commentEdit.setVisibility(View.GONE);
                    collectionButton.setVisibility(View.VISIBLE);
                    zanButton.setVisibility(View.VISIBLE);
                    pullButton.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.GONE);
                    // Closed comments keep the prompt text hidden as well.
                    if ("0".equals(commentType)) {
                        commentText.setVisibility(View.GONE);
                    }
                    // A non-empty draft replaces the prompt so the collapsed bar shows what was
                    // typed; an empty editor leaves the previous text, such as a reply prompt.
                    if (!CommonUtils.isEmptyString(commentEdit.getText().toString())) {
                        commentText.setText(commentEdit.getText().toString());
                    }
                    if (bottomVisible) {
                        bottomLayout.setVisibility(View.VISIBLE);
                    } else {
                        bottomLayout.setVisibility(View.GONE);
                    }
                }
            }
        });

    }

    // 设置回退
    // 覆盖Activity类的onKeyDown(int keyCoder,KeyEvent event)方法
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed. backState 2, set in landscape, leaves system full
        // screen and resets to -1 so the next press navigates; 1, set in portrait, and the initial
        // -1 both call goBack.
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
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Steps back through web history first. With no history left, a yellowCar page that has moved
     * away from its starting url finishes at once, and every other case loads about:blank and then
     * finishes. Example: starting url A, current page B, no history, isYellowCar true gives finish
     * without loading about:blank.
     */
    private void goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            if (!TextUtils.equals(webView.getUrl(), url) && isYellowCar) {
                finish();
            } else {
                url = "about:blank";
                webView.loadUrl(url);
                finish();
            }
        }
    }

    /**
     * Moves the gesture overlay and switches the chrome for the new orientation, and sets
     * backState so the back key knows whether to leave full screen first. Landscape hides the
     * title and bottom bars, enters full screen and collapses an open comment editor. Portrait
     * reverses the full-screen flags, rebuilds the comment bar from commentType and shows the
     * bottom bar only if bottomVisible.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        //获取当前屏幕状态、超前更改layout对齐属性
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) volumeLayout.getLayoutParams();
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                // Landscape margins are 230 dp left and right and 150 dp top and bottom; portrait
                // uses 100 dp and 90 dp.
                int margin = CommonUtils.dpToPxSigned(150f, this);
                int margin_left = CommonUtils.dpToPxSigned(230f, this);
                rl.setMargins(margin_left, margin, margin_left, margin);
                volumeLayout.setLayoutParams(rl);
                //横屏
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                rootLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                // backState 2 makes the next back press call WebViewUtil.exitSystemFullScreen
                // instead of navigating.
                backState = 2;
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                isLandscape = true;
                // Restores the collapsed bar and closes any open keyboard, so returning to
                // portrait starts without the editor showing.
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
                    inputMethodManager.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0); //强制隐藏键盘
                }
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                int top_margin = CommonUtils.dpToPxSigned(90f, this);
                int right_margin = CommonUtils.dpToPxSigned(100f, this);
                rl.setMargins(right_margin, top_margin, right_margin, top_margin);
                volumeLayout.setLayoutParams(rl);
                //竖屏
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                rootLayout.setVisibility(View.VISIBLE);
                isLandscape = false;
                // Same mapping as onCollect: "0" hides and disables the bar, "1" to "5" show it
                // with the prompt, and a commentType that is still null because the page has not
                // reported one leaves the bar unchanged.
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
                backState = 1;

                // bottomVisible holds the page's last show or hide request, so returning from
                // landscape does not override it.
                if (bottomVisible) {
                    bottomLayout.setVisibility(View.VISIBLE);
                } else {
                    bottomLayout.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }

        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the url and both callback objects are passed to WebViewUtil
        // again each time the activity returns to the foreground, including after LoginActivity or
        // a file chooser closes.
        WebViewUtil.setupSystemWebViewWithUrlRule(this, isYellowCar, webView, url, this, new WebViewUtil.JsCallback() {

            @Override
            public void onSetTitle(String title) {

            }

            // Expects a JSON object with url and title. A missing key or bad JSON throws, is
            // caught and printed, and no page opens. Otherwise WebViewActivity opens with the url
            // as both page and share url, type "1", yellowCar true and imgtitle -99.
            @Override
            public void onShopCarClick(String json) {
                Log.e("---tag---", "小黄车:" + json);
                if (!TextUtils.isEmpty(json)) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        String url = jsonObject.getString("url");
                        String title = jsonObject.getString("title");

                        Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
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

            // The page controls the bottom bar; bottomVisible remembers its choice so the keyboard
            // hide handler and the portrait branch can restore it.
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
            public void onNewsLike(String json) {
            }

            // Overwrites shareUrl, title, shareTitle and summary from the page's JSON, so a later
            // tap on either share button uses the page's values. These assignments run on the
            // calling thread, not through runOnUiThread.
            @Override
            public void onShareMessage(String json) {
                Log.d("dd", "### shareMessage = " + json);
                ToNextViewTypeBean detBean = GsonUtil.fromJson(json, ToNextViewTypeBean.class);
                shareUrl = detBean.getShareurl();
                title = detBean.getTitle();
                shareTitle = title;
                summary = detBean.getMsg();
            }

            @Override
            public void onLiveRefreshData(String json) {

                // Only a JSON object whose method is synews_Type_ID gets an answer, which sends
                // newsId back to the page. Other messages and parse errors are ignored.
                if (!TextUtils.isEmpty(json)) {
                    try {
                        JSONObject obj = new JSONObject(json);
                        if (obj.has("method")) {
                            if (TextUtils.equals(obj.getString("method"), "synews_Type_ID")) {
                                //回调数据
                                CommonUtils.sendAndroidContent(webView, newsId);

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onLogin() {
                Intent intent = new Intent(InformationVideoMessageActivity.this, LoginActivity.class);
                startActivity(intent);
            }

            // Stores the reply target from the page in the fields that sendComment reads, then
            // opens the editor on the UI thread. The type argument overwrites this activity's type
            // field. When userName is empty, the prompt and hint keep their current text.
            @Override
            public void onAddComment(String type, String commentUser, String parentCommentId, String userId, String userName, String userImg, String firstCommentId) {
                InformationVideoMessageActivity.this.type = type;
                InformationVideoMessageActivity.this.commentAuthor = commentUser;
                InformationVideoMessageActivity.this.parentCommentId = parentCommentId;
                InformationVideoMessageActivity.this.toUserId = userId;
                InformationVideoMessageActivity.this.toUserName = userName;
                InformationVideoMessageActivity.this.toUserImgUrl = userImg;
                InformationVideoMessageActivity.this.firstCommentId = firstCommentId;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!CommonUtils.isEmptyString(userName)) {
                            commentText.setText("回复:" + userName);
                            commentEdit.setHint("回复:" + userName);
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
                        //弹出输入法
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.showSoftInput(commentEdit, InputMethodManager.SHOW_FORCED);
                    }
                });
            }

            @Override
            public void onPageLoaded() {
                // Posted to the UI thread before the web view is touched; the url passed is the
                // field's current value.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //调用js方法给出新闻id
                        CommonUtils.onTbsWebViewPageFinished(webView, url, newsId);
                    }
                });
            }

            // The argument is the comment range, stored in commentType; the send button, the
            // keyboard handlers and sendComment all branch on it.
            @Override
            public void onCollect(String commentRange) {
                Log.d("dd", "### IsColl ==== " + commentRange);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // "0" hides and disables the comment bar, and "1" to "5" show it. Any
                        // other value leaves the bar as it was.
                        commentType = commentRange;
                        //评论范围，0 为禁评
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
                    }
                });
            }

            @Override
            public void onShare(String shareTarget, String url, String pageTitle) {

            }

            // The only place rightButton becomes visible. An empty url hides it again but keeps
            // the previous shareUrl.
            @Override
            public void onGetShareUrl(String url) {
                Log.d("dd", "### share url = " + url);
                runOnUiThread(new Runnable() {
                    @Override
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

            // Reports a value to the page's getNetwork function: 0 when the network type text
            // contains WIFI, otherwise the logged-in user's getMobile value, or 1 without a login.
            // Example: logged in with getMobile 2 on a non-WIFI network calls getNetwork(2); on
            // WIFI it calls getNetwork(0).
            @Override
            public void onStart() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int ret = 1;    //未登录时默认为 1
                        if (AppState.loginInfo != null) {
                            ret = AppState.loginInfo.getData().getMobile();
                        }
                        if (CommonUtils.getNetworkType(InformationVideoMessageActivity.this).contains("WIFI")) {
                            ret = 0;
                        }
                        // The callback only logs whatever value the script returns.
                        webView.evaluateJavascript("javascript:getNetwork(" + ret + ")", new com.tencent.smtt.sdk.ValueCallback() {
                            @Override
                            public void onReceiveValue(Object value) {
                                logReceived((String) value);
                            }

                            public void logReceived(String msg) {
                                Log.d("onReceiveValue:", msg);
                            }
                        });
                    }
                });
            }

            @Override
            public void onCloseView() {

            }

            @Override
            public void onLiveRefresh() {

            }

            @Override
            public void onNetworkTypeSet() {

            }

            @Override
            public void onFunctionX(String str) {

            }

            @Override
            public void onFunctionZ(String str) {

            }

            @Override
            public void onNextActivity(String str) {
                // Navigation requested by the page is delegated to CommonUtils.handleJumpJson with
                // the raw string.
                CommonUtils.handleJumpJson(InformationVideoMessageActivity.this, str);
            }

            @Override
            public void onOpenFile() {

            }

            // Shared by all volume events. While a hide is pending no new timer starts, so the
            // overlay hides 2.5 seconds after the first event of a burst, not the last.
            private boolean volumeReady = true;

            @Override
            public void onVolumeChanged(final String json) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty json does nothing, not even the hide timer, because the finally
                        // block sits inside this check.
                        if (!TextUtils.isEmpty(json)) {
                            try {
                                volumeLayout.setVisibility(View.VISIBLE);
                                gestureIcon.setImageResource(R.drawable.icon_volume);
                                JSONObject object = new JSONObject(json);
                                double volume = object.getDouble("volume");
                                // The page sends a relative change, scaled by 30, added to
                                // currentVolume, then clamped to maxVolume and to 0 below 0.01.
                                // Example: maxVolume 15, currentVolume 5, volume 0.1 gives 8, seek
                                // bar 8 * 100 / 15 = 53, setVolume(8). From 8, a volume of -0.5
                                // gives -7, clamped to 0 with the muted icon.
                                volume = volume * 30;
                                currentVolume += volume;
                                if (currentVolume > maxVolume) {
                                    currentVolume = maxVolume;
                                }
                                if (currentVolume < 0.01) {
                                    gestureIcon.setImageResource(R.drawable.icon_not_volume);
                                    currentVolume = 0;
                                } else {
                                    gestureIcon.setImageResource(R.drawable.icon_volume);
                                }
                                int tempVolume = (int) (currentVolume * 100 / maxVolume);
                                gestureSeekBar.setProgress(tempVolume);
                                // currentVolume stays a double between events, so small steps
                                // accumulate even though setVolume receives the truncated int.
                                CommonUtils.setVolume(InformationVideoMessageActivity.this, (int) currentVolume);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } finally {
                                if (volumeReady) {
                                    volumeReady = false;
                                    // The sleep runs on a plain thread and the hide is posted back
                                    // with runOnUiThread, since views may only change on the UI
                                    // thread.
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

            // Same one-pending-hide rule as volumeReady, with its own flag. Both hide the same
            // volumeLayout, so a brightness timer can hide the overlay while volume events are
            // still arriving.
            private boolean brightnessReady = true;

            @Override
            public void onBrightnessChanged(final String json) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(json)) {
                            try {
                                // The overlay is shared with volume; only its icon differs.
                                volumeLayout.setVisibility(View.VISIBLE);
                                gestureIcon.setImageResource(R.drawable.icon_bright);
                                JSONObject object = new JSONObject(json);
                                double brightness = object.getDouble("brightness");
                                // Brightness works like volume but is scaled by 300 and clamped to
                                // [0, 255] in the shared DeviceInfo.screenBrightness. Example: 128 +
                                // 0.1 * 300 = 158, and the seek bar shows 158 * 100 / 255 = 61.
                                brightness = brightness * 300;
                                DeviceInfo.screenBrightness += brightness;
                                if (DeviceInfo.screenBrightness > 255) {
                                    DeviceInfo.screenBrightness = 255;
                                }
                                if (DeviceInfo.screenBrightness < 0.01) {
                                    DeviceInfo.screenBrightness = 0;
                                }
                                int tempB = (int) (DeviceInfo.screenBrightness * 100 / 255);
                                gestureSeekBar.setProgress(tempB);
                                // The level accumulates in DeviceInfo.screenBrightness instead of
                                // a field of this activity, and that value is what gets applied to
                                // the window.
                                CommonUtils.setScreenBrightness(InformationVideoMessageActivity.this, DeviceInfo.screenBrightness);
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
            public void onCameraScan(String type) {

            }
        }, new WebViewUtil.JsResultListener() {
            @Override
            public void onReturnResult(int quality) {

            }

            @Override
            public void onBwgYyDetail(String result) {

            }

            @Override
            public void onEntryPermit() {

            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Fetches whether the logged-in user has liked and collected newsId, returning before any
     * request without a stored login and leaving likeAndCollBean null. The post runs on a new
     * thread and the result is applied on the UI thread. 10000 stores the bean and lights the
     * buttons that are on, 10003 is ignored, other codes show the server message, and an
     * unparsable response does nothing.
     */
    private void loadLikeAndCollect() {
        final List<NameValuePair> params = new ArrayList<>();
        try {
            if (!CommonUtils.loadLoginInfo(InformationVideoMessageActivity.this)) {
                return;
            }
            // Every value, including the fixed isPhone, channel and type flags, is encrypted with
            // DesCipher before sending.
            params.add(new NameValuePair("userId", DesCipher.encrypt("" + AppState.loginInfo.getData().getId())));
            params.add(new NameValuePair("token", DesCipher.encrypt(AppState.loginInfo.getData().getToken())));
            params.add(new NameValuePair("newsid", DesCipher.encrypt(newsId)));

            params.add(new NameValuePair("isPhone", DesCipher.encrypt("1")));
            params.add(new NameValuePair("channel", DesCipher.encrypt("1")));
            params.add(new NameValuePair("type", DesCipher.encrypt("0")));

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    final String response = ApiClient.postApi("Advert/getlikeandcoll", params);
                    final Base_S_Bean base_S_bean = GsonUtil.fromJson(response, Base_S_Bean.class);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (base_S_bean != null) {
                                if (10000 == base_S_bean.getCode()) {
                                    likeAndCollBean = GsonUtil.fromJson(response, DetLikeAndCollBean.class);
                                    // Only the on images are set; a false flag leaves the current
                                    // background as it is.
                                    if (likeAndCollBean.getData().isLike()) {
                                        zanButton.setBackgroundResource(R.mipmap.img_zan_on);
                                    }
                                    if (likeAndCollBean.getData().isColl()) {
                                        collectionButton.setBackgroundResource(R.mipmap.img_collection_on);
                                    }
                                } else if (10003 != base_S_bean.getCode()) {
                                    Toast.makeText(InformationVideoMessageActivity.this, base_S_bean.getMsg(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                }
            });
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * type "1" targets the like and "2" the collect; istrueValue "1" adds and "2" removes, as the
     * click listeners choose from the current state. Example: a collect tap while isColl is true
     * sends type 2, istrue 2, and a 10000 reply switches the icon to img_collection and the flag
     * to false.
     */
    private void addOrRemoveLikeAndColl(final String type, final String istrueValue) {
        final List<NameValuePair> params = new ArrayList<>();
        try {
            // Returning here still runs the finally block, so clickEnabled is re-armed even when
            // no request is sent.
            if (!CommonUtils.loadLoginInfo(InformationVideoMessageActivity.this)) {
                return;
            }
            params.add(new NameValuePair("userId", DesCipher.encrypt("" + AppState.loginInfo.getData().getId())));
            params.add(new NameValuePair("token", DesCipher.encrypt(AppState.loginInfo.getData().getToken())));
            params.add(new NameValuePair("channel", DesCipher.encrypt("1")));
            params.add(new NameValuePair("newsid", DesCipher.encrypt(newsId)));
            params.add(new NameValuePair("isPhone", DesCipher.encrypt("1")));
            params.add(new NameValuePair("type", DesCipher.encrypt(type)));
            params.add(new NameValuePair("istrue", DesCipher.encrypt(istrueValue)));

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    final String response = ApiClient.postApi("Advert/addorremovelikeandcoll", params);
                    final Base_S_Bean base_S_bean = GsonUtil.fromJson(response, Base_S_Bean.class);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (base_S_bean != null) {
                                if (10000 == base_S_bean.getCode()) {
                                    // type 1 为点赞, type 2 为收藏
                                    if ("1".equals(type)) {
                                        // The like state is flipped only when a bean is loaded;
                                        // returning here also skips the message toast.
                                        if (likeAndCollBean == null) return;
                                        if (likeAndCollBean.getData().isLike()) {
                                            zanButton.setBackgroundResource(R.mipmap.img_zan);
                                            likeAndCollBean.getData().setLike(false);
                                        } else {
                                            zanButton.setBackgroundResource(R.mipmap.img_zan_on);
                                            likeAndCollBean.getData().setLike(true);
                                        }
                                        // After a like change the page's IsPcCollect function is
                                        // called; its result is only logged.
                                        webView.evaluateJavascript("javascript:IsPcCollect()", new com.tencent.smtt.sdk.ValueCallback() {
                                            @Override
                                            public void onReceiveValue(Object value) {
                                                logReceived((String) value);
                                            }

                                            public void logReceived(String msg) {
                                                Log.d("onReceiveValue:", msg);
                                            }
                                        });
                                    } else {
                                        if (likeAndCollBean.getData().isColl()) {
                                            collectionButton.setBackgroundResource(R.mipmap.img_collection);
                                            likeAndCollBean.getData().setColl(false);
                                        } else {
                                            collectionButton.setBackgroundResource(R.mipmap.img_collection_on);
                                            likeAndCollBean.getData().setColl(true);
                                        }
                                    }
                                    Toast.makeText(InformationVideoMessageActivity.this, base_S_bean.getMsg(), Toast.LENGTH_SHORT).show();
                                } else if (10003 == base_S_bean.getCode()) {
                                    //未登录
                                    PrefsUtil.clearUserPrefs(getApplicationContext());
                                    AppState.loginInfo = null;
                                    Intent intent = new Intent(InformationVideoMessageActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(InformationVideoMessageActivity.this, base_S_bean.getMsg(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                }
            });
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The re-arm thread starts in finally, independent of the request thread, so clicks
            // stay blocked for 2 seconds after a tap whether the reply is fast, slow or never
            // comes.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(2000);
                        clickEnabled = true;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Posts a comment or reply for newsId. commentType "3", "4" or "5" allows posting without a
     * login as userId -100 with empty token, image and name; every other range, including null,
     * needs a login and otherwise opens LoginActivity. Reply fields from onAddComment are sent
     * when set and as empty strings when empty, while firstid falls back to an encrypted "0".
     */
    private void sendComment(String comment) {
        List<NameValuePair> params = new ArrayList<>();
        try {
            if ("3".equals(commentType) || "4".equals(commentType) || "5".equals(commentType)) {
                if (CommonUtils.loadLoginInfo(InformationVideoMessageActivity.this)) {
                    params.add(new NameValuePair("userId", DesCipher.encrypt("" + AppState.loginInfo.getData().getId())));
                    params.add(new NameValuePair("token", DesCipher.encrypt(AppState.loginInfo.getData().getToken())));
                    params.add(new NameValuePair("imgurl", DesCipher.encrypt(AppState.loginInfo.getData().getHeadImg())));
                    params.add(new NameValuePair("username", DesCipher.encrypt(AppState.loginInfo.getData().getNickname())));
                } else {
                    params.add(new NameValuePair("userId", DesCipher.encrypt("-100")));
                    // These empty values are sent unencrypted, unlike the anonymous userId.
                    params.add(new NameValuePair("token", ""));
                    params.add(new NameValuePair("imgurl", ""));
                    params.add(new NameValuePair("username", ""));
                }
            } else {
                if (!CommonUtils.loadLoginInfo(InformationVideoMessageActivity.this)) {
                    Intent intent = new Intent(InformationVideoMessageActivity.this, LoginActivity.class);
                    startActivity(intent);
                    return;
                }
                params.add(new NameValuePair("userId", DesCipher.encrypt("" + AppState.loginInfo.getData().getId())));
                params.add(new NameValuePair("token", DesCipher.encrypt(AppState.loginInfo.getData().getToken())));
                params.add(new NameValuePair("imgurl", DesCipher.encrypt(AppState.loginInfo.getData().getHeadImg())));
                params.add(new NameValuePair("username", DesCipher.encrypt(AppState.loginInfo.getData().getNickname())));
            }


            params.add(new NameValuePair("replyId", DesCipher.encrypt(newsId)));
            params.add(new NameValuePair("isPhone", DesCipher.encrypt("1")));
            // The request type is always "1"; the activity's type field is not sent.
            params.add(new NameValuePair("type", DesCipher.encrypt("1")));
            params.add(new NameValuePair("contents", DesCipher.encrypt(comment)));
            params.add(new NameValuePair("commentType", DesCipher.encrypt(commentType)));
            if (!CommonUtils.isEmptyString(parentCommentId)) {
                params.add(new NameValuePair("parentid", DesCipher.encrypt(parentCommentId)));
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
            if (!CommonUtils.isEmptyString(toUserImgUrl)) {
                params.add(new NameValuePair("toimgurl", DesCipher.encrypt(toUserImgUrl)));
            } else {
                params.add(new NameValuePair("toimgurl", ""));
            }
            if (!CommonUtils.isEmptyString(firstCommentId)) {
                params.add(new NameValuePair("firstid", DesCipher.encrypt(firstCommentId)));
            } else {
                params.add(new NameValuePair("firstid", DesCipher.encrypt("0")));
            }

            // The dialog is hidden in both callbacks, so a failed or unparsable response still
            // clears it; on failure the editor keeps its text.
            loadingDialog.showLoading();
            HttpHelper.postForm(InformationVideoMessageActivity.this, "https://api.news-portal.example/comment/addcomment", params, new HttpCallback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    loadingDialog.hideLoading();
                }

                @Override
                public void onResponse(Call call, final String response, int backCode) {
                    loadingDialog.hideLoading();
                    final Base_S_Bean base_S_bean = GsonUtil.fromJson(response, Base_S_Bean.class);
                    if (base_S_bean == null) return;
                    // Success resets the prompt, hint and editor and clears every reply field, so
                    // the next comment is posted at the top level unless the page calls
                    // onAddComment again.
                    if (10000 == base_S_bean.getCode()) {
                        commentText.setText("请写下评论...");
                        commentEdit.setHint("请写下评论...");
                        commentEdit.setText("");

                        parentCommentId = "";
                        toUserId = "";
                        toUserName = "";
                        toUserImgUrl = "";
                        firstCommentId = "";

                        Toast.makeText(getApplicationContext(), base_S_bean.getMsg(), Toast.LENGTH_SHORT).show();

                        //调用js方法告诉前端评论提交
                        webView.evaluateJavascript("javascript:IsPcComment()", new com.tencent.smtt.sdk.ValueCallback() {
                            @Override
                            public void onReceiveValue(Object value) {
                                logReceived((String) value);
                            }

                            public void logReceived(String msg) {
                                Log.d("onReceiveValue:", msg);
                            }
                        });

                    } else if (10003 != base_S_bean.getCode()) {
                        if (10006 == base_S_bean.getCode()) {
                            commentText.setText("请写下评论...");
                            commentEdit.getText().clear();
                        } else {
                            Log.e("---inforMsgAct---", base_S_bean.getMsg());
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ImageView gestureIcon;      //滑动提示图标

    private SeekBar gestureSeekBar;     //滑动seekbar

    private LinearLayout volumeLayout;      //声音提示layout

    /**
     * Used only in initData to read the music stream's maximum and current volume; changes go
     * through CommonUtils.setVolume.
     */
    private AudioManager audioManager;
    private int maxVolume;  //用户设置的最大音量 stream = stream_music
    private double currentVolume;   //操作完成后的当前音量

    /**
     * Kept from onFileChosen so onActivityResult can pass it to FileChooserHelper.getFilePath
     * together with the result data.
     */
    private Intent chooserIntent;
    /**
     * File callbacks are answered once, in onActivityResult or clearFileCallbacks, and then set to
     * null.
     */
    public ValueCallback<Uri> uploadMessage;
    public ValueCallback<Uri[]> uploadMessageArray;

    private ImageButton leftButton;
    private TextView titleView;
    private ImageButton rightButton;
    private RelativeLayout rootLayout;

    private MyWebView webView;
    private ImageButton pullButton;
    private ImageButton zanButton;
    private ImageButton collectionButton;
    private ImageButton sendButton;
    private EditText commentEdit;
    private TextView commentText;
    private LinearLayout commentLayout;
    private RelativeLayout bottomLayout;

    private String newsId = "";
    private String type;
    /**
     * Null until the page calls onCollect; "0" closes comments, "3" to "5" allow anonymous
     * posting.
     */
    private String commentType;     //评论类型
    /**
     * Null until loadLikeAndCollect gets a 10000 reply; addOrRemoveLikeAndColl flips its flags
     * after each successful change so the next tap sends the opposite request.
     */
    private DetLikeAndCollBean likeAndCollBean;
    /**
     * The starting address from initData. goBack compares the current page against it, and it
     * becomes about:blank just before the activity finishes.
     */
    private String url = "";
    private String shareUrl = "";
    private String shareTitle;
    private String title = "";
    private String summary = "掌上资讯，最沈阳。";

    private String commentAuthor;
    private String parentCommentId;
    private String toUserId;
    private String toUserName;
    private String toUserImgUrl;
    private String firstCommentId;

    private int backState = -1;//-1初始，1一般收回，2收回横屏

    private boolean isLandscape = false;    //  是否为横屏

    /**
     * The page's last request from onShowCommentUI or onHideCommentUI; starts visible.
     */
    private boolean bottomVisible = true;

    /**
     * Volatile because it is set back to true on a background thread and read by the click
     * listeners on the UI thread.
     */
    private volatile boolean clickEnabled = true;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A file result takes only the first non-null callback. A path that is empty or points to
        // no file answers that callback with null.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 995:
                    //登录后重新获取点赞收藏状态
                    loadLikeAndCollect();
                    break;
                case 0:
                // Request codes 0 and 1 are handled alike; onFileChosen starts its chooser with 0.
                case 1:
                    try {
                        if (uploadMessage != null) {
                            String chooseFile = FileChooserHelper.getFilePath(this, chooserIntent, data);
                            Uri uri = null;
                            if (!TextUtils.isEmpty(chooseFile) && new File(chooseFile).exists()) {
                                uri = Uri.fromFile(new File(chooseFile));
                            }
                            uploadMessage.onReceiveValue(uri);
                            uploadMessage = null;
                        } else if (uploadMessageArray != null) {
                            String chooseFile = FileChooserHelper.getFilePath(this, chooserIntent, data);
                            Uri[] results = null;
                            if (!TextUtils.isEmpty(chooseFile) && new File(chooseFile).exists()) {
                                Uri uri = Uri.fromFile(new File(chooseFile));
                                results = new Uri[1];
                                results[0] = uri;
                            }
                            uploadMessageArray.onReceiveValue(results);
                            uploadMessageArray = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        } else if (requestCode == 1 || requestCode == 0) {
            clearFileCallbacks();
        }
    }

    /**
     * Answering with null before clearing tells each pending callback that the choice ended, and
     * clearing ensures no callback is answered twice.
     */
    private void clearFileCallbacks() {
        try {
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }
            if (uploadMessageArray != null) {
                uploadMessageArray.onReceiveValue(null);
                uploadMessageArray = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any callback still pending from an earlier chooser and starts a fresh chooser
     * intent with request code 0; the reply arrives in onActivityResult.
     */
    @Override
    public void onFileChosen(ValueCallback<Uri[]> filePathCallback, String fileChooserParams) {
        uploadMessageArray = filePathCallback;
        chooserIntent = FileChooserHelper.createChooserIntent();
        startActivityForResult(chooserIntent, 0);
    }
}
