/*
 * Displays a news article in a WebView, opened from an intent that carries its url, id, title and
 * share data, and bridges the page's script calls to native UI. initData appends login parameters
 * to the url and loadWebPage wires a JsCallback. Through that callback the page sets the title,
 * the share data, the comment mode and reply targets, and asks for sharing, login or file picking.
 * The bottom bar's like, collect and comment actions post encrypted form fields off the main
 * thread, then return to it to update icons and cached state. onResume refreshes the like/collect
 * state and, when logged in, reloads the page; image pick, crop and upload, and the page's file
 * chooser, all finish in onActivityResult.
 */
package com.ralnozo.sjtvim.sjtv.information;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.ApiClient;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.business.NameValuePair;
import com.ralnozo.sjtvim.sjtv.bean.Base_S_Bean;
import com.ralnozo.sjtvim.sjtv.bean.DetLikeAndCollBean;
import com.ralnozo.sjtvim.sjtv.bean.ModityImgBean;
import com.ralnozo.sjtvim.sjtv.bean.ReponseGetOssTokenBean;
import com.ralnozo.sjtvim.sjtv.bean.ToNextViewTypeBean;
import com.ralnozo.sjtvim.sjtv.callback.HttpCallback;
import com.ralnozo.sjtvim.sjtv.share.ShareDialogHelper;
import com.ralnozo.sjtvim.sjtv.user.LoginActivity;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.sjtv.util.DesCipher;
import com.ralnozo.sjtvim.sjtv.util.GsonUtil;
import com.ralnozo.sjtvim.sjtv.util.HttpHelper;
import com.ralnozo.sjtvim.sjtv.util.ImageCrop;
import com.ralnozo.sjtvim.sjtv.util.ImagePicker;
import com.ralnozo.sjtvim.sjtv.util.KeyboardVisibilityHelper;
import com.ralnozo.sjtvim.sjtv.util.LoadingDialog;
import com.ralnozo.sjtvim.sjtv.util.OssUploader;
import com.ralnozo.sjtvim.sjtv.util.PrefsUtil;
import com.ralnozo.sjtvim.sjtv.util.ShareHelper;
import com.ralnozo.sjtvim.sjtv.util.WebViewUtil;
import com.ralnozo.sjtvim.work.FileChooserHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * Implements the system file chooser callback, so WebViewUtil hands page file-input requests to
 * onFileChosen, which stores the callback and shows the capture/gallery chooser.
 */
public class InformationMessageActivityForPush extends BaseActivity implements WebViewUtil.SystemWebChromeClient.SystemFileChooserCallback{
    private ImageButton btnLeft, btnRight;
    private TextView titleView;
    private LinearLayout mainLayout;
    private ImageButton pullButton;
    private ImageButton zanButton;
    private ImageButton collectionButton;
    private ImageButton sendButton;

    private EditText commentEdit;
    private TextView commentView;
    private LinearLayout commentLayout;

    private WebView webView;
    private RelativeLayout bottomLayout, rootLayout;

    private String url;
    private String title;
    private String shareTitle;
    /**
     * Summary text for shares; initData overwrites it with the "Zhaiyao" extra and falls back to
     * this same default when that extra is empty.
     */
    private String shareMsg = "示例资讯，最新鲜。";
    private String newsId;
    /**
     * Read from the intent extra "showStype". The value 1 uses the intent title and the menu icon
     * on the right button, and opens the share dialog that also has a collect toggle.
     */
    private int showStyle = -1;

    /**
     * Set by onConfigurationChanged; both keyboard listener callbacks do nothing while it is true,
     * so landscape full screen keeps the bar layout it set.
     */
    private boolean isLandscape = false;

    // 文章评论相关
    private LoadingDialog loadingDialog;
    /**
     * Set by the page through onShowCommentUI, onHideCommentUI and onCollect; after the keyboard
     * hides and after a return to portrait it alone decides whether the bottom bar is visible.
     */
    private boolean commentEnabled = false;
    /**
     * Comment mode string sent by the page in onCollect. "0" hides the comment entry, while "3",
     * "4" and "5" let a comment be sent without logging in. Any other value, or null before the
     * page calls onCollect, requires login.
     */
    private String commentType;

    // 文章收藏点赞相关
    private DetLikeAndCollBean likeCollBean;
    /**
     * Cleared by a tap before doLikeOrCollect runs and set back by a separate thread about 2000 ms
     * later; volatile because that thread writes it while the main thread reads it.
     */
    private volatile boolean clickAllowed = true;

    // 专门用来存储原始url链接
    private String originalUrl;

    /**
     * Reply target filled by the page's onAddComment and read by addComment; addComment resets the
     * parent, user and first-comment fields after a comment is accepted.
     */
    private String replyType, replyCommentId, replyParentId, toUserId, toUserName, toUserImg, firstCommentId;

    private String shareUrl;

    /**
     * Intent extra "imgtitle"; the value 3 hides the bottom bar and leaves url without login
     * parameters.
     */
    private int imgTitleType = -1;
    private boolean firstLoad = true;

    private ShareHelper shareHelper;

    /**
     * -1 until the first orientation change, then 1 for portrait and 2 for landscape; onKeyDown
     * uses 2 to leave full screen instead of going back.
     */
    private int orientationState = -1;

    /**
     * Crop output target, named by the current time in milliseconds under AppState.storagePath;
     * startImageUpload rebuilds the path from cropFileName, so both must stay in step.
     */
    private File cropFile;

    private String cropFileName;

    private Uri cropUri;

    /**
     * A new uploader is made for each image in startImageUpload and cancelled once the server has
     * answered.
     */
    private OssUploader ossUploader;

    /**
     * The intent that launched the capture or gallery screen, kept so
     * FileChooserHelper.getFilePath can find the picked or captured file when the result comes
     * back.
     */
    private Intent chooserIntent;

    /**
     * Pending answers to the page's file input. Whichever is set receives the chosen file in
     * onActivityResult, and clearFileCallbacks answers any still pending with null.
     */
    public ValueCallback<Uri> uploadCallback;
    public ValueCallback<Uri[]> uploadCallbacks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ADJUST_RESIZE shrinks the window when the keyboard opens, so the comment bar at the
        // bottom is pushed above it instead of being covered.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        //设置屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_information_message);
        // 初始化自定义Loading
        loadingDialog = new LoadingDialog(this);

        CommonUtils.setStatusBarColor(this, R.color.white, true);

        firstLoad = true;
        clickAllowed = true;

        // Order matters: initData writes to titleView and btnRight and loadWebPage needs webView,
        // so the views must be found first; listeners are attached last.
        initViews();
        initData();
        onClick();

    }

    private void initViews(){
        btnLeft = (ImageButton) findViewById(R.id.imgbtn_left);
        btnRight = (ImageButton) findViewById(R.id.imgbtn_right);
        titleView = (TextView) findViewById(R.id.tv_title);
        mainLayout = (LinearLayout) findViewById(R.id.ll_main_layout);
        pullButton = (ImageButton) findViewById(R.id.imgbtn_pull);
        zanButton = (ImageButton) findViewById(R.id.imgbtn_zan);
        collectionButton = (ImageButton) findViewById(R.id.imgbtn_collection);
        sendButton = (ImageButton) findViewById(R.id.imgbtn_send);
        commentEdit = (EditText) findViewById(R.id.edt_comment);
        commentView = (TextView) findViewById(R.id.tv_comment);
        commentLayout = (LinearLayout) findViewById(R.id.ll_comment);
        webView = (WebView) findViewById(R.id.wv_msg);
        bottomLayout = (RelativeLayout) findViewById(R.id.rl_buttom);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_layout);

        // The comment entry starts disabled and hidden; it only appears once the page reports a
        // comment mode through onCollect.
        commentLayout.setEnabled(false);
        commentView.setText("暂未开放评论");
        commentLayout.setVisibility(View.GONE);

        shareHelper = new ShareHelper(this);
    }

    private void initData() {
        // Reads the launch extras. url and originalUrl start equal; url is then changed below
        // while originalUrl keeps the bare link.
        if (getIntent() != null) {
            url = getIntent().getStringExtra("url");
            originalUrl = getIntent().getStringExtra("url");
            newsId = getIntent().getStringExtra("id");
            title = getIntent().getStringExtra("title");
            imgTitleType = getIntent().getIntExtra("imgtitle", -1);
            shareUrl = getIntent().getStringExtra("shareurl");
            shareTitle = getIntent().getStringExtra("shareTitle");
            showStyle = getIntent().getIntExtra("showStype", -1);

            shareMsg = getIntent().getStringExtra("Zhaiyao");

            // isEmptyString covers a missing extra as well, so a share always has a summary line.
            if (CommonUtils.isEmptyString(shareMsg)) {
                shareMsg = "示例资讯，最新鲜。";
            }

            if (1 == showStyle) {
                titleView.setText(title);

                btnRight.setImageResource(R.mipmap.btn_img_right_menu);
            }
        }

        // Without a share url the right button is hidden; onGetShareUrl can show it later when the
        // page supplies one.
        if (CommonUtils.isEmptyString(shareUrl)) {
            btnRight.setVisibility(View.GONE);
        } else {
            btnRight.setVisibility(View.VISIBLE);
            if (1 == showStyle) {
                btnRight.setImageResource(R.mipmap.btn_img_right_menu);
            } else {
                btnRight.setImageResource(R.mipmap.img_share_icon);
            }
        }

        try {
            if (CommonUtils.loadLoginInfo(this)) {
                String userId = AppState.loginInfo.getData().getId() + "";
                String token = AppState.loginInfo.getData().getToken();

                if(3 == imgTitleType){
                    bottomLayout.setVisibility(View.GONE);
                } else {
                    // Urls containing the excluded host are loaded unchanged. Otherwise the login
                    // values are appended from originalUrl, using "&" when a query exists:
                    // "page?id=7" with user 42 and token "t" becomes
                    // "page?id=7&userid=42&token=t&isApp=1", and "page" becomes
                    // "page?userid=42&token=t&isApp=1".
                    if (!url.contains("weixin.qq.com")) {
                        if (url.contains("?")) {
                            url = originalUrl + "&userid=" + userId + "&token=" + token + "&isApp=1";
                        } else {
                            url = originalUrl + "?userid=" + userId + "&token=" + token + "&isApp=1";
                        }
                    }
                }
            } else {
                // Logged out: both icons show the unset state, and the url carries userid=0 with
                // an empty token so the page still gets isApp=1.
                zanButton.setBackgroundResource(R.mipmap.img_zan);
                collectionButton.setBackgroundResource(R.mipmap.img_collection);

                if(3 == imgTitleType){
                    bottomLayout.setVisibility(View.GONE);
                } else {
                    if (!url.contains("weixin.qq.com")) {
                        if (url.contains("?")) {
                            url = originalUrl + "&userid=0&token=" + "&isApp=1";
                        } else {
                            url = originalUrl + "?userid=0&token=" + "&isApp=1";
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        loadWebPage();
    }

    /**
     * 加载页面
     */
    private void loadWebPage() {
        // Hands the url, this activity as file chooser callback, and a JsCallback to WebViewUtil.
        // Callbacks that change views wrap the work in runOnUiThread, so it runs on the main
        // thread whichever thread the bridge calls from.
        WebViewUtil.setupSystemWebView(InformationMessageActivityForPush.this, webView, url, this, new WebViewUtil.JsCallback() {
            @Override
            public void onSetTitle(final String aTitle) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        titleView.setText(aTitle);
                    }
                });
            }

            @Override
            public void onShareMessage(String smessage) {

                Log.d("dd","### shareMessage = " + smessage);

                // Parses the page's JSON into ToNextViewTypeBean and replaces the share url, title
                // and summary that showShareDialog uses; no view changes here, so there is no hop
                // to the main thread.
                ToNextViewTypeBean bean = GsonUtil.fromJson(smessage, ToNextViewTypeBean.class);

                shareUrl = bean.getShareurl();

                title = bean.getTitle();
                shareTitle = bean.getTitle();
                shareMsg = bean.getMsg();

            }

            @Override
            public void onAddComment(final String type, final String commentId
                    , final String inReplyParentId, final String inToUserId, final String inToUserName, final String inToUserImg, final String inFirstCommentId) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Stores the reply target the page picked, then switches the bar into
                        // typing mode exactly as a tap on the comment box does.
                        replyType = type;
                        replyCommentId = commentId;
                        replyParentId = inReplyParentId;
                        toUserId = inToUserId;
                        toUserName = inToUserName;
                        toUserImg = inToUserImg;
                        firstCommentId = inFirstCommentId;
                        // The reply label and hint change only when a user name came with the
                        // request; otherwise the previous text stays.
                        if (!CommonUtils.isEmptyString(toUserName)) {
                            commentView.setText("回复:" + toUserName);
                            commentEdit.setHint("回复:" + toUserName);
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
                        InputMethodManager imm = (InputMethodManager) getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        // SHOW_FORCED opens the keyboard even though the focus change came from
                        // the page rather than a user touch.
                        imm.showSoftInput(commentEdit, InputMethodManager.SHOW_FORCED);

                    }
                });
            }

            @Override
            public void onShare(final String type, final String url, final String title) {
                Log.d("dd","### url == " + url);
                // Only fills shareTitle when it is still empty. The actual share below uses the
                // title and url passed by the page, and shareMsg as the summary.
                if (CommonUtils.isEmptyString(shareTitle)) {
                    shareTitle = title;
                }
                // Types "0" and "1" share to the chat app with the last argument 0 or 1 and first
                // check that the app is installed. Types "2" and "3" share through the QQ helper
                // with 2 or 1. Any other type does nothing.
                if ("0".equals(type)) {
                    if (!CommonUtils.isWeChatInstalled(InformationMessageActivityForPush.this)) {
                        Toast.makeText(InformationMessageActivityForPush.this, "请先安装微信后，再次尝试", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    shareHelper.shareWebToWx(title, url, shareMsg, BitmapFactory.decodeResource(getResources(), R.mipmap.img_share_logo_icon), 0);
                } else if ("1".equals(type)) {
                    if (!CommonUtils.isWeChatInstalled(InformationMessageActivityForPush.this)) {
                        Toast.makeText(InformationMessageActivityForPush.this, "请先安装微信后，再次尝试", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    shareHelper.shareWebToWx(title, url, shareMsg, BitmapFactory.decodeResource(getResources(), R.mipmap.img_share_logo_icon), 1);
                } else if ("2".equals(type)) {
                    shareHelper.shareToQq(title, shareMsg, url,"https://admin.newsapp.example/skin/logo.png",2);
                } else if ("3".equals(type)) {
                    shareHelper.shareToQq(title, shareMsg, url,"https://admin.newsapp.example/skin/logo.png",1);
                }
            }

            @Override
            public void onGetShareUrl(final String aShareUrl) {
                Log.d("dd","### shareurl === " + aShareUrl);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty url from the page hides the share button but keeps the previous
                        // shareUrl value, so the bottom bar's share button still has a target.
                        if (!CommonUtils.isEmptyString(aShareUrl)) {
                            shareUrl = aShareUrl;
                            btnRight.setVisibility(View.VISIBLE);
                        } else {
                            btnRight.setVisibility(View.GONE);
                        }
                    }
                });
            }

            @Override
            public void onNextActivity(String nextPageUrl) {
                // The page's jump payload is handed unchanged to CommonUtils.handleJumpJson, which
                // decides where to go.
                CommonUtils.handleJumpJson(InformationMessageActivityForPush.this, nextPageUrl);
            }

            @Override
            public void onLogin() {
                Intent intent = new Intent(InformationMessageActivityForPush.this, LoginActivity.class);
                startActivity(intent);
            }

            @Override
            public void onShowCommentUI() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // commentEnabled is stored together with the visibility so the keyboard
                        // and orientation handlers restore the same state later.
                        commentEnabled = true;
                        bottomLayout.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onHideCommentUI() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        commentEnabled = false;
                        bottomLayout.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onCollect(final String TYPE) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Every branch shows the bottom bar and turns commentEnabled on. Only "0"
                        // disables and hides the comment entry; every other value, known or not,
                        // enables it with the prompt text.
                        commentType = TYPE;
                        commentEnabled = true;

                        if ("1".equals(commentType)) {//允许评论
                            bottomLayout.setVisibility(View.VISIBLE);
                            commentLayout.setEnabled(true);
                            commentView.setText("请写下评论...");
                            commentLayout.setVisibility(View.VISIBLE);
                        } else if ("0".equals(commentType)) {//不允许评论
                            bottomLayout.setVisibility(View.VISIBLE);
                            commentLayout.setEnabled(false);
                            commentView.setText("暂未开放评论");
                            commentLayout.setVisibility(View.GONE);
                        } else if ("2".equals(commentType)) {
                            bottomLayout.setVisibility(View.VISIBLE);
                            commentLayout.setEnabled(true);
                            commentView.setText("请写下评论...");
                            commentLayout.setVisibility(View.VISIBLE);
                        } else if ("3".equals(commentType)) {
                            bottomLayout.setVisibility(View.VISIBLE);
                            commentLayout.setEnabled(true);
                            commentView.setText("请写下评论...");
                            commentLayout.setVisibility(View.VISIBLE);
                        } else if ("4".equals(commentType)) {
                            bottomLayout.setVisibility(View.VISIBLE);
                            commentLayout.setEnabled(true);
                            commentView.setText("请写下评论...");
                            commentLayout.setVisibility(View.VISIBLE);
                        } else if ("5".equals(commentType)) {
                            bottomLayout.setVisibility(View.VISIBLE);
                            commentLayout.setEnabled(true);
                            commentView.setText("请写下评论...");
                            commentLayout.setVisibility(View.VISIBLE);
                        } else {
                            bottomLayout.setVisibility(View.VISIBLE);
                            commentLayout.setEnabled(true);
                            commentView.setText("请写下评论...");
                            commentLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });

            }

            @Override
            public void onPageLoaded() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Passes the current url, including any appended login parameters, and the
                        // news id to the shared page-finished handler.
                        CommonUtils.onTbsWebViewPageFinished(webView, url, newsId);
                    }
                });
            }

            @Override
            public void onNewsLike(final String inNewsId) {
                // Mirrors the like button. With no cached state yet the first call only fetches it
                // and toggles nothing, and calls arriving inside the 2 s lock after a toggle are
                // dropped.
                if (CommonUtils.loadLoginInfo(InformationMessageActivityForPush.this)) {
                    if (null != likeCollBean) {
                        if (clickAllowed) {
                            clickAllowed = false;

                            if (likeCollBean.getData().isLike()) {
                                doLikeOrCollect("1", "2");
                            } else {
                                doLikeOrCollect("1", "1");
                            }
                        }
                    } else {
                        loadLikeCollState();
                    }
                } else {
                    Intent intent = new Intent(InformationMessageActivityForPush.this, LoginActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onNetworkTypeSet() {

            }

            @Override
            public void onStart() {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Tells the page the network kind: 0 on Wi-Fi, else the mobile value from
                        // login data, or 1 when logged out. For example, a logged-out user on
                        // Wi-Fi makes the page run getNetwork(0).
                        int Mobile = 1;
                        if (AppState.loginInfo != null) {
                            Mobile = AppState.loginInfo.getData().getMobile();
                        }

                        String netWork = CommonUtils.getNetworkType(InformationMessageActivityForPush.this);

                        if(netWork.contains("WIFI")) Mobile = 0;

                        webView.evaluateJavascript("javascript:getNetwork(" + Mobile + ")", new com.tencent.smtt.sdk.ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                //此处为 js 返回的结果
                                logResult(value);
                            }
                            private void logResult(String result){
                                Log.d("onReceiveValue:",result);
                            }
                        });
                    }
                });

            }

            @Override
            public void onCloseView() {

            }

            @Override
            public void onShopCarClick(String shopCarUrl) {

            }

            @Override
            public void onCameraScan(String ssucceseUrl) {

            }

            @Override
            public void onLiveRefresh() {

            }

            @Override
            public void onVolumeChanged(String volumeNumber) {

            }

            @Override
            public void onBrightnessChanged(String brightnessNumber) {

            }

            @Override
            public void onFunctionX(String funcXturl) {

            }

            @Override
            public void onFunctionZ(String funcZturl) {

            }

            @Override
            public void onLiveRefreshData(String dataJson) {
                // Only a JSON object whose "method" equals "synews_Type_ID" makes the activity
                // send the news id back to the page; bad JSON is caught and printed.
                if (!TextUtils.isEmpty(dataJson)) {
                    try {
                        JSONObject object = new JSONObject(dataJson);
                        if (object.has("method")) {
                            if (TextUtils.equals(object.getString("method"), "synews_Type_ID")) {
                                CommonUtils.sendAndroidContent(webView, newsId);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }


            @Override
            public void onOpenFile() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Opens the album/camera picker with photoFile as the camera target; the
                        // choice returns to onActivityResult under REQ_ALBUM or REQ_CAMERA and
                        // goes on to crop and upload.
                        ImagePicker.showImagePicker(InformationMessageActivityForPush.this, photoFile, REQ_ALBUM, REQ_CAMERA);
                    }
                });
            }
        });
    }

    /**
     * Attaches all button and keyboard listeners; runs once from onCreate after the views exist.
     */
    private void onClick(){
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 分享
                showShareDialog();
            }
        });

        pullButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 分享
                showShareDialog();
            }
        });

        zanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three outcomes: logged in with cached state toggles the like (sending "2" when
                // already liked, else "1"), logged in without state fetches it first, and logged
                // out opens LoginActivity.
                if (CommonUtils.loadLoginInfo(InformationMessageActivityForPush.this) && null != likeCollBean) {
                    if (clickAllowed) {
                        clickAllowed = false;
                        if (likeCollBean.getData().isLike()) {
                            doLikeOrCollect("1", "2");
                        } else {
                            doLikeOrCollect("1", "1");
                        }
                    }
                } else if (CommonUtils.loadLoginInfo(InformationMessageActivityForPush.this)) {
                    loadLikeCollState();
                } else {
                    Intent intent = new Intent(InformationMessageActivityForPush.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        collectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the like button but reads isColl and sends type "2"; repeated
                // taps inside the 2 s lock are ignored.
                if (CommonUtils.loadLoginInfo(InformationMessageActivityForPush.this)) {
                    if (null != likeCollBean) {
                        if (clickAllowed) {
                            clickAllowed = false;
                            if (likeCollBean.getData().isColl()) {
                                doLikeOrCollect("2", "2");
                            } else {
                                doLikeOrCollect("2", "1");
                            }
                        }
                    } else {
                        loadLikeCollState();
                    }
                } else {
                    Intent intent = new Intent(InformationMessageActivityForPush.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches the bar to typing mode by hiding the summary, like, collect and share
                // controls and showing the edit box and send button.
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
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(commentEdit, InputMethodManager.SHOW_FORCED);
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Modes "3", "4" and "5" skip the login check; other modes open LoginActivity
                // first when logged out. Empty text shows a toast and returns before the keyboard
                // is hidden.
                if ("3".equals(commentType) || "4".equals(commentType) || "5".equals(commentType)) {
                    String contents = commentEdit.getText().toString();
                    if (CommonUtils.isEmptyString(contents)) {
                        Toast.makeText(InformationMessageActivityForPush.this, "请输入评论内容", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    addComment(contents);
                } else {
                    if (!CommonUtils.loadLoginInfo(InformationMessageActivityForPush.this)) {
                        Intent intent = new Intent(InformationMessageActivityForPush.this, LoginActivity.class);
                        startActivity(intent);
                        return;
                    }

                    String contents = commentEdit.getText().toString();
                    if (CommonUtils.isEmptyString(contents)) {
                        Toast.makeText(InformationMessageActivityForPush.this, "请输入评论内容", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    addComment(contents);
                }

                // The keyboard is closed only after a send attempt; its hide event then restores
                // the bar through the keyboard listener.
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (commentEdit != null) {
                    imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
                }

            }
        });

        // Keeps the bottom bar in step with the keyboard in portrait. Showing it switches to
        // typing mode, except that mode "0" hides the edit box and send button as well; hiding it
        // restores the normal controls.
        KeyboardVisibilityHelper.attach(this, new KeyboardVisibilityHelper.KeyboardListener() {
            @Override
            public void keyBoardShow(int height) {
                if (!isLandscape) {
                    commentView.setVisibility(View.GONE);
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

                    if ("0".equals(commentType)) {
                        commentView.setVisibility(View.GONE);
                    }
                    // Text still typed but not sent is copied into the summary view, so the
                    // collapsed bar shows a preview of the pending comment.
                    if (!CommonUtils.isEmptyString(commentEdit.getText().toString())) {
                        commentView.setText(commentEdit.getText().toString());
                    }
                    // Visibility of the whole bar is reset from commentEnabled, undoing any change
                    // made while typing.
                    if (commentEnabled) {
                        bottomLayout.setVisibility(View.VISIBLE);
                    } else {
                        bottomLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops and destroys the WebView before super.onDestroy so the page stops running and its
        // resources are released with the activity.
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs after onCreate too and after returning from LoginActivity, so the icons pick up a
        // login made elsewhere; the fetch does nothing when logged out.
        loadLikeCollState();
        firstLoad = false;

        // When login data exists, url is rebuilt from originalUrl and the page set up again, so it
        // sees the current user; with no login data only the WebView is resumed.
        if (AppState.loginInfo != null) {
            try {
                if (CommonUtils.loadLoginInfo(this)) {
                    String userId = AppState.loginInfo.getData().getId() + "";
                    String token = AppState.loginInfo.getData().getToken();

                    if(3 == imgTitleType){
                        bottomLayout.setVisibility(View.GONE);
                    } else {
                        if (!url.contains("weixin.qq.com")) {
                            // The logged-in branch tests originalUrl for "?", so the rebuilt url
                            // matches the one built in initData for the same user.
                            if (originalUrl.contains("?")) {
                                url = originalUrl + "&userid=" + userId + "&token=" + token + "&isApp=1";
                            } else {
                                url = originalUrl + "?userid=" + userId + "&token=" + token + "&isApp=1";
                            }
                        }
                    }
                } else {
                    zanButton.setBackgroundResource(R.mipmap.img_zan);
                    collectionButton.setBackgroundResource(R.mipmap.img_collection);

                    if(3 == imgTitleType){
                        bottomLayout.setVisibility(View.GONE);
                    } else {
                        // The logged-out branch skips urls that already carry isApp, which
                        // initData adds to every url that is neither the excluded host nor image
                        // title type 3.
                        if (!url.contains("weixin.qq.com") && !url.contains("isApp")) {
                            if (url.contains("?")) {
                                url = originalUrl + "&userid=0&token=&isApp=1";
                            } else {
                                url = originalUrl + "?userid=0&token=&isApp=1";
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            loadWebPage();
        }

        // Resumes the WebView's timers and media along with the activity.
        webView.onResume();
    }

    /**
     * Fetches whether this user has liked and collected the article and sets both icons. Returns
     * with no request when logged out; every field is encrypted with DesCipher, and an encryption
     * error is caught so nothing is sent.
     */
    private void loadLikeCollState() {
        final List<NameValuePair> params = new ArrayList<>();

        try {
            if (!CommonUtils.loadLoginInfo(this)) {
                return;
            }
            params.add(new NameValuePair("userId", (DesCipher.encrypt(AppState.loginInfo.getData().getId() + ""))));
            params.add(new NameValuePair("token", (DesCipher.encrypt(AppState.loginInfo.getData().getToken()))));
            params.add(new NameValuePair("newsid", (DesCipher.encrypt(newsId))));
            params.add(new NameValuePair("isPhone", (DesCipher.encrypt("1"))));
            params.add(new NameValuePair("channel", (DesCipher.encrypt("1"))));
            params.add(new NameValuePair("type", (DesCipher.encrypt("0"))));

            // ApiClient.postApi blocks, so it runs on a new thread; parsing is done there and only
            // the view updates go back to the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final String data = ApiClient.postApi("Advert/getlikeandcoll", params);
                    final Base_S_Bean bean = GsonUtil.fromJson(data, Base_S_Bean.class);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null bean means the response did not parse, and nothing is shown.
                            // Code 10000 stores the state and sets both icons, 10003 is ignored
                            // silently, and any other code shows the server message.
                            if (null != bean) {
                                if (10000 == bean.getCode()) {
                                    likeCollBean = GsonUtil.fromJson(data, DetLikeAndCollBean.class);

                                    if (likeCollBean.getData().isLike()) {
                                        zanButton.setBackgroundResource(R.mipmap.img_zan_on);
                                    } else {
                                        zanButton.setBackgroundResource(R.mipmap.img_zan);
                                    }

                                    if (likeCollBean.getData().isColl()) {
                                        collectionButton.setBackgroundResource(R.mipmap.img_collection_on);
                                    } else {
                                        collectionButton.setBackgroundResource(R.mipmap.img_collection);
                                    }
                                } else if (10003 != bean.getCode()) {
                                    Toast.makeText(InformationMessageActivityForPush.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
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
     * Toggles like (type "1") or collect (any other type, "2" at the call sites). isTrue is "2"
     * when the cached state is already set and "1" when it is not.
     */
    private void doLikeOrCollect(final String type,final  String isTrue) {
        final List<NameValuePair> params = new ArrayList<>();

        try {
            if (!CommonUtils.loadLoginInfo(this)) {
                return;
            }
            params.add(new NameValuePair("userId", (DesCipher.encrypt(AppState.loginInfo.getData().getId() + ""))));
            params.add(new NameValuePair("token", (DesCipher.encrypt(AppState.loginInfo.getData().getToken()))));
            params.add(new NameValuePair("channel", (DesCipher.encrypt("1"))));
            params.add(new NameValuePair("newsid", (DesCipher.encrypt(newsId))));
            params.add(new NameValuePair("isPhone", (DesCipher.encrypt("1"))));
            params.add(new NameValuePair("type", (DesCipher.encrypt(type))));
            params.add(new NameValuePair("istrue", (DesCipher.encrypt(isTrue))));

            new Thread(new Runnable() {
                @Override
                public void run() {
                    final String data = ApiClient.postApi("Advert/addorremovelikeandcoll", params);
                    final Base_S_Bean bean = GsonUtil.fromJson(data, Base_S_Bean.class);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (null == bean) {
                                Toast.makeText(InformationMessageActivityForPush.this, "数据请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // On 10000 the cached flag and icon are flipped locally instead of
                            // fetched again; for a like the page's IsPcCollect script is also run.
                            // Without cached state a toast shows and the state is fetched.
                            if (10000 == bean.getCode()) {
                                if ("1".equals(type)) {
                                    if (null != likeCollBean) {
                                        if (likeCollBean.getData().isLike()) {
                                            zanButton.setBackgroundResource(R.mipmap.img_zan);
                                            likeCollBean.getData().setLike(false);
                                        } else {
                                            zanButton.setBackgroundResource(R.mipmap.img_zan_on);
                                            likeCollBean.getData().setLike(true);
                                        }

                                        webView.evaluateJavascript("javascript:IsPcCollect()", new com.tencent.smtt.sdk.ValueCallback<String>() {
                                            @Override
                                            public void onReceiveValue(String value) {
                                                //此处为 js 返回的结果
                                                logResult(value);
                                            }
                                            private void logResult(String result){
                                                Log.d("onReceiveValue:",result);
                                            }
                                        });
                                    } else {
                                        Toast.makeText(InformationMessageActivityForPush.this, "数据请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
                                        loadLikeCollState();

                                        return;
                                    }
                                } else {
                                    if (null == likeCollBean) {
                                        Toast.makeText(InformationMessageActivityForPush.this, "数据请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
                                        loadLikeCollState();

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

                                Toast.makeText(InformationMessageActivityForPush.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                            } else if (10003 == bean.getCode()) {
                                PrefsUtil.clearUserPrefs(getApplicationContext());
                                AppState.loginInfo = null;
                                Intent intent = new Intent(InformationMessageActivityForPush.this, LoginActivity.class);
                                startActivity(intent);
                            } else {
                                Toast.makeText(InformationMessageActivityForPush.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 2 秒后恢复可点击状态
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // This runs in finally, so the reset is scheduled even after an early
                        // return for a logged-out user or an encryption error. A tap at t=0
                        // re-enables taps at about t=2 s, whether the request has answered or not.
                        Thread.sleep(2000);
                        clickAllowed = true;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    private void showShareDialog() {
        // Falls back to the page url (with login parameters) and to the current title when the
        // page or intent gave no share url or share title.
        if (CommonUtils.isEmptyString(shareUrl)) {
            shareUrl = url;
        }
        if (CommonUtils.isEmptyString(shareTitle)) {
            shareTitle = title;
        }

        // Style 1 shows the dialog with a collect toggle, seeded from the cached state (false when
        // not fetched); the toggle goes through doLikeOrCollect but skips the clickAllowed lock.
        if (1 == showStyle) {
            boolean isCollected = false;
            if (null == likeCollBean) {
                isCollected = false;
            } else {
                isCollected = likeCollBean.getData().isColl();
            }

            ShareDialogHelper.showShareDialogWithCollection(this, shareUrl, isCollected, new ShareDialogHelper.ShareActionListener() {
                @Override
                public void shareToWXFriend(String shareUrl) {
                    // The listener parameter shadows the field, so the activity's shareUrl is
                    // reached through the qualified this; the url the dialog passes in is not
                    // used.
                    shareHelper.shareWebToWx(shareTitle, InformationMessageActivityForPush.this.shareUrl, shareMsg, BitmapFactory.decodeResource(getResources(), R.mipmap.img_share_logo_icon), 0);
                }

                @Override
                public void shareToWXFriendCircle(String shareUrl) {
                    shareHelper.shareWebToWx(shareTitle, InformationMessageActivityForPush.this.shareUrl, shareMsg, BitmapFactory.decodeResource(getResources(), R.mipmap.img_share_logo_icon), 1);
                }

                @Override
                public void shareToQQFriend(String shareUrl) {
                    shareHelper.shareToQq(shareTitle, shareMsg, InformationMessageActivityForPush.this.shareUrl,"https://admin.newsapp.example/skin/logo.png",2);
                }

                @Override
                public void shareToQQZone(String shareUrl) {
                    shareHelper.shareToQq(shareTitle, shareMsg, InformationMessageActivityForPush.this.shareUrl,"https://admin.newsapp.example/skin/logo.png",1);
                }

                @Override
                public void setCollected(boolean isCollected) {
                    if (!CommonUtils.loadLoginInfo(InformationMessageActivityForPush.this)) {
                        Intent intent = new Intent(InformationMessageActivityForPush.this, LoginActivity.class);
                        startActivity(intent);
                        return;
                    } else {
                        if (isCollected) {
                            doLikeOrCollect("2", "2");
                        } else {
                            doLikeOrCollect("2", "1");
                        }
                    }
                }
            });
        } else {
            ShareDialogHelper.showShareDialog(this, shareUrl, new ShareDialogHelper.ShareCallback() {
                @Override
                public void sharedToWXFriend(String shareUrl) {
                    shareHelper.shareWebToWx(shareTitle, InformationMessageActivityForPush.this.shareUrl, shareMsg, BitmapFactory.decodeResource(getResources(), R.mipmap.img_share_logo_icon), 0);
                }

                @Override
                public void sharedToWXFriendCircle(String shareUrl) {
                    shareHelper.shareWebToWx(shareTitle, InformationMessageActivityForPush.this.shareUrl, shareMsg, BitmapFactory.decodeResource(getResources(), R.mipmap.img_share_logo_icon), 1);
                }

                @Override
                public void sharedToQQFriend(String shareUrl) {
                    shareHelper.shareToQq(shareTitle, shareMsg, InformationMessageActivityForPush.this.shareUrl,"https://admin.newsapp.example/skin/logo.png",2);
                }

                @Override
                public void sharedToQQZone(String shareUrl) {
                    shareHelper.shareToQq(shareTitle, shareMsg, InformationMessageActivityForPush.this.shareUrl,"https://admin.newsapp.example/skin/logo.png",1);
                }

                @Override
                public void sharedToSina(String shareUrl) {
                    // The Weibo share sends a fixed download page instead of the article url.
                    shareHelper.shareToWeibo(InformationMessageActivityForPush.this, shareTitle, shareMsg, "https://www.newsapp.example/h5/download.html");
                }
            });
        }
    }

    /**
     * Posts a comment on the article, or a reply when the page set a reply target. Encrypts every
     * non-empty field, shows the loading dialog, and on acceptance clears the input and reply
     * target and asks the page to refresh through IsPcComment.
     */
    private void addComment(String commentText) {
        final List<NameValuePair> params = new ArrayList<>();
        try {
            if ("3".equals(commentType) || "4".equals(commentType) || "5".equals(commentType)) {
                if (CommonUtils.loadLoginInfo(InformationMessageActivityForPush.this)) {
                    params.add(new NameValuePair("userId", (DesCipher.encrypt(AppState.loginInfo.getData().getId() + ""))));
                    params.add(new NameValuePair("token", (DesCipher.encrypt(AppState.loginInfo.getData().getToken()))));
                    params.add(new NameValuePair("imgurl", (DesCipher.encrypt(AppState.loginInfo.getData().getHeadImg()))));
                    params.add(new NameValuePair("username", (DesCipher.encrypt(AppState.loginInfo.getData().getNickname()))));
                } else {
                    // Anonymous modes send the encrypted user id "-100" with empty token, avatar
                    // and name when nobody is logged in.
                    params.add(new NameValuePair("userId", (DesCipher.encrypt("-100"))));
                    params.add(new NameValuePair("token", ""));
                    params.add(new NameValuePair("imgurl", ""));
                    params.add(new NameValuePair("username", ""));
                }
            } else {
                if (!CommonUtils.loadLoginInfo(InformationMessageActivityForPush.this)) {
                    Intent intent = new Intent(InformationMessageActivityForPush.this, LoginActivity.class);
                    startActivity(intent);
                    return;
                } else {
                    params.add(new NameValuePair("userId", (DesCipher.encrypt(AppState.loginInfo.getData().getId() + ""))));
                    params.add(new NameValuePair("token", (DesCipher.encrypt(AppState.loginInfo.getData().getToken()))));
                    params.add(new NameValuePair("imgurl", (DesCipher.encrypt(AppState.loginInfo.getData().getHeadImg()))));
                    params.add(new NameValuePair("username", (DesCipher.encrypt(AppState.loginInfo.getData().getNickname()))));
                }
            }

            // The article id is sent under the name replyId; the reply target travels in parentid,
            // touserid and firstid below.
            params.add(new NameValuePair("replyId", (DesCipher.encrypt(newsId))));

            params.add(new NameValuePair("isPhone", (DesCipher.encrypt("1"))));
            params.add(new NameValuePair("type", (DesCipher.encrypt("1"))));
            params.add(new NameValuePair("contents", (DesCipher.encrypt(commentText))));
            params.add(new NameValuePair("commentType", (DesCipher.encrypt(commentType))));

            // Optional reply fields are sent encrypted when set and as empty strings otherwise, so
            // the form always has the same field names.
            if (!CommonUtils.isEmptyString(replyParentId)) {
                params.add(new NameValuePair("parentid", (DesCipher.encrypt(replyParentId))));
            } else {
                params.add(new NameValuePair("parentid", ""));
            }
            if (!CommonUtils.isEmptyString(toUserId)) {
                params.add(new NameValuePair("touserid", (DesCipher.encrypt(toUserId))));
            } else {
                params.add(new NameValuePair("touserid", ""));
            }
            if (!CommonUtils.isEmptyString(toUserName)) {
                params.add(new NameValuePair("tousername", (DesCipher.encrypt(toUserName))));
            } else {
                params.add(new NameValuePair("tousername", ""));
            }
            if (!CommonUtils.isEmptyString(toUserImg)) {
                params.add(new NameValuePair("toimgurl", (DesCipher.encrypt(toUserImg))));
            } else {
                params.add(new NameValuePair("toimgurl", ""));
            }
            if (!CommonUtils.isEmptyString(firstCommentId)) {
                params.add(new NameValuePair("firstid", (DesCipher.encrypt(firstCommentId))));
            } else {
                // With no first-comment id the field is the encrypted "0" rather than empty.
                params.add(new NameValuePair("firstid", (DesCipher.encrypt("0"))));
            }

            // Both callbacks hide the dialog before anything else, so it never stays open after a
            // finished request, whether it failed or got an answer.
            loadingDialog.showLoading();

            HttpHelper.postForm(this, "https://api.newsapp.example/comment/addcomment", params, new HttpCallback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    loadingDialog.hideLoading();
                }

                @Override
                public void onResponse(Call call, final String response, int code) {
                    loadingDialog.hideLoading();
                    final Base_S_Bean bean = GsonUtil.fromJson(response, Base_S_Bean.class);
                    if (null == bean) {
                        return;
                    }
                    // On 10000 the box returns to the prompt and the reply target is cleared, so
                    // the next comment is a plain comment unless the page picks a new target.
                    if (10000 == bean.getCode()) {
                        commentView.setText("请写下评论...");
                        commentEdit.setHint("请写下评论...");
                        commentEdit.setText("");
                        replyParentId = "";
                        toUserId = "";
                        toUserName = "";
                        toUserImg = "";
                        firstCommentId = "";
                        Toast.makeText(getApplicationContext(), bean.getMsg(), Toast.LENGTH_SHORT).show();
                        webView.evaluateJavascript("javascript:IsPcComment()", new com.tencent.smtt.sdk.ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                //此处为 js 返回的结果
                                logResult(value);
                            }
                            private void logResult(String result){
                                Log.d("onReceiveValue:",result);
                            }
                        });
                    } else if (10003 != bean.getCode()) {
                        // Code 10006 only clears the text; 10003 does nothing; other codes are
                        // logged.
                        if (10006 == bean.getCode()) {
                            commentView.setText("请写下评论...");
                            commentEdit.getText().clear();
                        } else {
                            Log.e("---inforMsgAct---",bean.getMsg());
                        }
                    }
                }
            });



        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request codes for image picking, distinct from the 0 and 1 that the page's file chooser
     * uses, so the two flows never share a branch in onActivityResult.
     */
    private static final int REQ_ALBUM = 160;
    /**
     * Camera target path handed to ImagePicker; the camera result itself is read back through
     * ImagePicker.photoUri.
     */
    private File photoFile = new File(AppState.storagePath + "photo.jpg");
    private static final int REQ_CAMERA = 161;
    // 裁剪
    private static final int REQ_CROP = 162;
    /**
     * Answers the page's pending file request with null when the chooser dialog is dismissed
     * without a choice.
     */
    private class CancelListener implements DialogInterface.OnCancelListener {
        @Override
        public void onCancel(DialogInterface dialog) {
            clearFileCallbacks();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Album and crop can return an intent, while the camera writes to its file and returns
        // none. So REQ_CAMERA is only handled in the null-data branch, and REQ_CROP is handled in
        // both.
        if (data != null) {
            switch (requestCode) {
                case REQ_ALBUM:
                    // A new timestamped crop target is made for each pick; without mounted
                    // external storage only a toast is shown.
                    if (CommonUtils.isExternalStorageMounted()) {
                        cropFileName = System.currentTimeMillis() + ".jpg";
                        cropFile = new File(AppState.storagePath + cropFileName);
                        cropUri = Uri.fromFile(cropFile);
                        Uri uri = Uri.parse(ImageCrop.getPathFromUri(this, data.getData()));
                        // From Android 7 (API 24) a file uri passed to another app throws, so the
                        // source is wrapped with this app's FileProvider, authority package name
                        // plus ".fileprovider"; older versions pass the file uri directly.
                        ImageCrop.cropImage(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(uri.getPath())) : uri, cropUri, 1, 1, 600, 400, REQ_CROP);
                    } else {
                        Toast.makeText(this, "设备没有SD卡!", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case REQ_CROP:
                    startImageUpload();
                    break;
            }
        } else {
            switch (requestCode) {
                case REQ_CAMERA:
                    // A cancelled camera leaves nothing to crop.
                    if (resultCode != RESULT_OK) {
                        break;
                    }
                    cropFileName = System.currentTimeMillis() + ".jpg";
                    cropFile = new File(AppState.storagePath + cropFileName);
                    cropUri = Uri.fromFile(cropFile);

                    ImageCrop.cropImage(this, ImagePicker.photoUri, cropUri, 1, 1, 600, 400, REQ_CROP);

                    break;
                case REQ_CROP:
                    // With no result intent the crop is taken as done only when the output file
                    // exists with data; length() is 0 for a missing file.
                    if (new File(AppState.storagePath + cropFileName).length() > 0) {
                        startImageUpload();
                    }

                    break;
            }
        }

        // Codes 0 and 1 come from showImageChooser. The picked or captured path is resolved from
        // chooserIntent and the result, and the page receives a file uri only when that file
        // exists.
        switch (requestCode) {
            case 0:
            case 1:
                try {
                    if (uploadCallback != null) {
                        String path = FileChooserHelper.getFilePath(this, chooserIntent, data);
                        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                            Uri resultUri = Uri.fromFile(new File(path));
                            uploadCallback.onReceiveValue(resultUri);
                        }
                    } else if (uploadCallbacks != null) {
                        String path = FileChooserHelper.getFilePath(this, chooserIntent, data);
                        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                            Uri[] resultUris = new Uri[1];
                            resultUris[0] = Uri.fromFile(new File(path));
                            uploadCallbacks.onReceiveValue(resultUris);
                            uploadCallbacks = null;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        // Runs for every request code, so any file request still pending after this result is
        // answered with null.
        clearFileCallbacks();
    }

    /**
     * Uploads the cropped image in two stages. It first fetches temporary storage keys and uploads
     * the file, then posts the resulting file url to the profile image endpoint. On success it
     * passes the returned data to the page's getAdImgUrl script.
     */
    public void startImageUpload() {
        final ArrayList<String> paths = new ArrayList<>();
        OssUploader.OssUploadCallback ossUploadCallback = new OssUploader.OssUploadCallback() {
            @Override
            public void ossSuccess(String tag, final String fileUrl, String filePath) {

                // The upload callback may come from the uploader's thread; the form post blocks,
                // so it runs on its own thread and returns to the main thread for toasts and
                // scripts.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final List<NameValuePair> params = new ArrayList<>();
                        try {
                            // Needs login data; if it is missing or encryption throws, a toast is
                            // shown on the main thread and the upload is cancelled.
                            params.add(new NameValuePair("userid", (DesCipher.encrypt(AppState.loginInfo.getData().getId() + ""))));
                            params.add(new NameValuePair("token",  (DesCipher.encrypt(AppState.loginInfo.getData().getToken()))));
                            params.add(new NameValuePair("isPhone",  (DesCipher.encrypt("1"))));
                        } catch (Exception e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(InformationMessageActivityForPush.this, "上传出现错误", Toast.LENGTH_SHORT).show();
                                    ossUploader.cancelUpload();
                                }
                            });
                            return;
                        }

                        // The uploaded file url is sent as plain text, unlike the encrypted user
                        // fields.
                        params.add(new NameValuePair("imgs", fileUrl));

                        final String response = ApiClient.postApi("User/ModityImg", params);
                        final Base_S_Bean base = GsonUtil.fromJson(response, Base_S_Bean.class);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final ModityImgBean bean = GsonUtil.fromJson(response, ModityImgBean.class);
                                // A null base means the response did not parse; the uploader is
                                // cancelled before returning.
                                if (null == base) {
                                    Toast.makeText(InformationMessageActivityForPush.this, "上传出现错误", Toast.LENGTH_SHORT).show();
                                    ossUploader.cancelUpload();
                                    return;
                                }
                                if (10000 == base.getCode()) {
                                    // The server's data value is placed inside single quotes in
                                    // the script call, so it reaches the page as a string.
                                    webView.evaluateJavascript("javascript:getAdImgUrl('" + bean.getData() + "')", new com.tencent.smtt.sdk.ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String value) {
                                            logResult(value);
                                        }
                                        private void logResult(String result){
                                            Log.d("onReceiveValue:",result);
                                        }
                                    });
                                } else {
                                    Toast.makeText(InformationMessageActivityForPush.this, base.getMsg(), Toast.LENGTH_SHORT).show();
                                }

                                // The uploader is cancelled after every parsed answer, whether
                                // accepted or not, so no upload state outlives this image.
                                ossUploader.cancelUpload();
                            }
                        });
                    }
                }).start();
            }
        };

        ossUploader = new OssUploader(ossUploadCallback, "ADD", this);

        paths.add(AppState.storagePath + cropFileName);

        // Only the first path is uploaded, using the key id, secret and security token from the
        // fetched key bean; a failed key fetch just shows a toast.
        ossUploader.fetchOssKeys(paths, new OssUploader.OssKeysCallback() {
            @Override
            public void ossGetKeys(ReponseGetOssTokenBean bean) {
                ossUploader.uploadFile("oss-cn-beijing.aliyuncs.com"
                        , bean.getTokenmodel().getAccessKeyId()
                        , bean.getTokenmodel().getAccessKeySecret()
                        , bean.getTokenmodel().getSecurity()
                        , "example-bucket"
                        , paths.get(0)
                        , 1
                        , 0);
            }

            @Override
            public void ossGetKeysFailure() {
                Toast.makeText(InformationMessageActivityForPush.this, "上传出现错误", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Answers both pending file requests with null and forgets them. The null reply clears the
     * page's wait for a file, and exceptions from the callbacks are printed.
     */
    private void clearFileCallbacks() {
        try {
            if (uploadCallback != null) {
                uploadCallback.onReceiveValue(null);
                uploadCallback = null;
            }

            if (uploadCallbacks != null) {
                uploadCallbacks.onReceiveValue(null);
                uploadCallbacks = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stores the page's callback before showing the chooser, so onActivityResult or the cancel
     * listener can answer it.
     */
    @Override
    public void onFileChosen(ValueCallback<Uri[]> callback, String acceptType) {
        uploadCallbacks = callback;

        showImageChooser();
    }

    /**
     * Item 0 launches capture with request code 0, and any other item launches the gallery with
     * code 1. Back or an outside tap fires CancelListener, which answers the page with null.
     */
    public void showImageChooser() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setOnCancelListener(new CancelListener());
        builder.setTitle("选择");
        builder.setItems(R.array.options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    chooserIntent = FileChooserHelper.createCaptureIntent();
                    startActivityForResult(chooserIntent, 0);
                } else {
                    // Launch gallery
                    chooserIntent = FileChooserHelper.createPickIntent();
                    startActivityForResult(chooserIntent, 1);
                }
            }
        });
        builder.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in landscape (state 2) only leaves full screen and resets the state to -1. In every
        // other state it calls goBack, and the key is always consumed.
        if(keyCode== KeyEvent.KEYCODE_BACK ){
            if (orientationState > 0) {
                switch (orientationState) {
                    case 1:
                        goBack();

                        break;
                    case 2:
                        orientationState = -1;
                        WebViewUtil.exitSystemFullScreen(InformationMessageActivityForPush.this);

                        break;
                }
            } else {
                goBack();
            }

            return true;
        } else {
            return super.onKeyDown(keyCode,event);
        }
    }

    private void goBack() {
        // At the entry url, or with no history, the WebView loads a blank page and the activity
        // finishes; otherwise back moves through the page history.
        if (TextUtils.equals(webView.getUrl(), url)) {
            url="about:blank";
            webView.loadUrl(url);
            finish();
        } else {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                url="about:blank";
                webView.loadUrl(url);
                finish();
            }
        }
    }

    /**
     * Called on rotation while the activity stays alive, so full screen and the bar layout are
     * switched here instead of by recreating the activity.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:	//横屏

                // Landscape swaps the force-not-fullscreen flag for fullscreen, hides rootLayout
                // and the bottom bar, closes the keyboard and resets the bar to its non-typing
                // controls.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                rootLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                orientationState = 2;

                final InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                isLandscape = true;
                if (commentEdit != null) {
                    commentView.setVisibility(View.VISIBLE);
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
            case Configuration.ORIENTATION_PORTRAIT:	//竖屏

                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                rootLayout.setVisibility(View.VISIBLE);
                isLandscape = false;
                // Portrait restores the comment entry from commentType, as onCollect does; mode
                // "0" hides the entry, and an unknown or null mode hides the bar.
                if ("1".equals(commentType)) {//允许评论
                    bottomLayout.setVisibility(View.VISIBLE);
                    commentLayout.setEnabled(true);
                    commentView.setText("请写下评论...");
                    commentLayout.setVisibility(View.VISIBLE);
                } else if ("0".equals(commentType)) {//不允许评论
                    commentLayout.setEnabled(false);
                    commentView.setText("暂未开放评论");
                    commentLayout.setVisibility(View.GONE);
                } else if ("2".equals(commentType)) {
                    bottomLayout.setVisibility(View.VISIBLE);
                    commentLayout.setEnabled(true);
                    commentView.setText("请写下评论...");
                    commentLayout.setVisibility(View.VISIBLE);
                } else if ("3".equals(commentType)) {
                    bottomLayout.setVisibility(View.VISIBLE);
                    commentLayout.setEnabled(true);
                    commentView.setText("请写下评论...");
                    commentLayout.setVisibility(View.VISIBLE);
                } else if ("4".equals(commentType)) {
                    bottomLayout.setVisibility(View.VISIBLE);
                    commentLayout.setEnabled(true);
                    commentView.setText("请写下评论...");
                    commentLayout.setVisibility(View.VISIBLE);
                } else if ("5".equals(commentType)) {
                    bottomLayout.setVisibility(View.VISIBLE);
                    commentLayout.setEnabled(true);
                    commentView.setText("请写下评论...");
                    commentLayout.setVisibility(View.VISIBLE);
                } else {
                    bottomLayout.setVisibility(View.GONE);
                }

                orientationState = 1;

                // This check runs last and sets the final bar visibility from commentEnabled, so
                // the per-mode bar visibility above is always replaced by it.
                if (commentEnabled) {
                    bottomLayout.setVisibility(View.VISIBLE);
                } else {
                    bottomLayout.setVisibility(View.GONE);
                }

                break;
            default:
                break;
        }
    }




}
