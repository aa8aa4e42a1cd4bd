/*
 * Shows one article in a WebView and wraps it in native controls: a title bar, a share button, and
 * a bottom bar for like, collect and comment. initData reads the launching Intent, adds userid,
 * token and isApp query parameters to the url (guest values when not logged in), and initWebView
 * loads it. The page then drives the native side through JsCallback methods such as onCollect,
 * onShowCommentUI, onShareMessage and onAddComment. Like, collect and comment requests go out on
 * background threads or through HttpHelper, and UI-thread code applies the replies and notifies
 * the page with evaluateJavascript. Image pick, crop and upload, file-chooser results, scanning
 * and screen rotation also pass through this activity, and ignoreNextResume stops onResume from
 * rebuilding the page after returning from those screens.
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
import com.ralnozo.sjtvim.sjtv.bean.scanbean;
import com.ralnozo.sjtvim.sjtv.callback.HttpCallback;
import com.ralnozo.sjtvim.sjtv.share.ShareDialogHelper;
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
import com.ralnozo.sjtvim.sjtv.scancode.ScanActivity;
import com.ralnozo.sjtvim.sjtv.user.LoginActivity;
import com.ralnozo.sjtvim.work.FileChooserHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/*
 * 类描述：资讯内容界面
 */

public class InformationMessageActivity extends BaseActivity implements WebViewUtil.SystemWebChromeClient.SystemFileChooserCallback {
    /**
     * The page host; initWebView configures it, goBack and getEventbus load into it directly, and
     * onDestroy stops and destroys it.
     */
    private WebView webView;
    private LinearLayout mainLayout;          //主要的线性布局
    private ImageButton backButton;         // 返回按钮
    private ImageButton rightButton;         // 右侧按钮
    private TextView titleView;           //头标题，栏目名称
    /**
     * The address actually loaded. initData and onResume rebuild it from originalUrl plus query
     * parameters, goBack compares it with the current page to decide whether to finish, and it is
     * set to about:blank just before finish.
     */
    private String url;                         //收到的要加载的url
    /**
     * Unmodified "url" extra, used as the base whenever user parameters are appended, so a rebuild
     * starts from the bare address instead of adding parameters to an already-built url.
     */
    private String originalUrl;                 // 原始的url
    private String newsId;                     //收到被点击的id
    private String title;                       //当前新闻标题
    private String shareUrl;                   // url分享
    /**
     * Stays null until loadLikeAndCollState gets code 10000. Click handlers treat null as "not
     * loaded yet" and request a load instead of toggling. After a successful toggle,
     * updateLikeOrCollect flips its flags locally.
     */
    private DetLikeAndCollBean likeAndCollBean;  // 点赞， 收藏数据
    private ShareHelper shareHelper;            // 分享工具类
    /**
     * Read from the "showStype" extra. The value 1 selects the fixed Intent title, the menu icon
     * on the right button, and the share dialog that includes a collect action; any other value
     * uses the plain share dialog.
     */
    private int showStyle = -1;                // 显示样式
    /**
     * Read from the "imgtitle" extra. The value 3 hides the bottom bar and leaves url without user
     * parameters, in both initData and onResume.
     */
    private int titleImageType = -1;
    private String shareTitle;                  // 分享标题
    private ImageButton pullButton;             // 弹出评论按钮
    private ImageButton likeButton;             // 点赞按钮
    private ImageButton collectionButton;       // 收藏按钮
    private ImageButton sendButton;             // 发送按钮
    private EditText commentEdit;               // 评论输入框
    private TextView commentTextView;           // 评论文本提示
    private LinearLayout commentLayout;         // 评论布局
    private RelativeLayout bottomLayout;        // 底部布局
    private RelativeLayout rootLayout;          // 根布局

    /**
     * Set by onConfigurationChanged. While true, both keyboard listeners do nothing, so the
     * landscape layout is not rearranged when the keyboard shows or hides.
     */
    private boolean isLandscape = false;        // 是否横屏
    /**
     * Remembers the bottom-bar visibility the page last asked for through onShowCommentUI,
     * onHideCommentUI or onCollect. keyBoardHide and the return to portrait restore bottomLayout
     * from this flag instead of from commentType.
     */
    private boolean bottomVisible = false;      // 底部是否显示, 默认隐藏

    /**
     * Reply context filled by the page's onAddComment callback and read by sendComment. After a
     * successful post the ids, name and avatar are reset to empty strings, so the next comment
     * goes out with empty reply fields and firstid "0".
     */
    private String replyData;
    private String replyInfo;
    private String parentId;                   // 父评论id
    private String replyToUserId;              // 被回复人id
    private String replyToUsername;         // 被回复人昵称
    private String replyToAvatar;           // 被回复人头像
    /**
     * Text sent with every share. initData replaces it with the "Zhaiyao" extra or restores this
     * default when that extra is empty, and onShareMessage overwrites it only when the page
     * supplies a non-empty msg.
     */
    private String summary = "新视界，最沈阳。";                  // 摘要
    private String firstCommentId;          // 某某的评论的主楼id

    /**
     * Pending WebView file-chooser callbacks. In onActivityResult, whichever one is non-null
     * receives the chosen file, and clearFileCallbacks then answers any callback still set with
     * null and drops it.
     */
    public ValueCallback<Uri> filePathCallback;
    public ValueCallback<Uri[]> filePathCallbacks;
    /**
     * The intent last launched from showChooseDialog. It is handed back to
     * FileChooserHelper.getFilePath together with the result intent so the chosen file path can be
     * resolved.
     */
    private Intent chooserIntent;
    private boolean firstLoad = true;
    /**
     * Blocks repeated like or collect taps. The UI thread reads and clears it, and a background
     * thread in updateLikeOrCollect sets it back to true about 2 seconds later, which is why it is
     * volatile.
     */
    private volatile boolean actionEnabled = true;
    /**
     * Comment mode string from the page's onCollect. "0" hides comment entry. "3", "4" and "5" let
     * sendComment post without login, using guest values when nobody is logged in. Every other
     * value requires login before sending.
     */
    private String commentType;
    /**
     * Set before launching the scanner or the file chooser, and when a scanned url is loaded. The
     * next onResume clears it and returns at once, so like state is not reloaded and the web view
     * is not set up again with the article url.
     */
    private boolean ignoreNextResume = false;
    /**
     * Set by onConfigurationChanged: 1 in portrait, 2 in landscape, -1 initially and after leaving
     * full screen. With 2, the back key exits full screen instead of navigating.
     */
    private int backState = -1; // 1=竖屏, 2=横屏
    /**
     * Set by the page through onReturnResult. When it is 1, the next goBack reloads url instead of
     * navigating and then resets it to 0.
     */
    private int webReloadMode = 0; // 0=no_reload, 1=reload

    /**
     * Fixed camera output file handed to ImagePicker. Its path is built from AppState.storagePath
     * when the activity object is constructed, not when a photo is taken.
     */
    private File cameraPhotoFile = new File(AppState.storagePath + "photo.jpg");
    /**
     * Timestamped name of the crop target, set just before cropping. uploadImage and the no-data
     * branch of request 162 rebuild the same path from AppState.storagePath, so these must agree.
     */
    private String photoFileName;
    private Uri photoUri;
    private File photoFile;
    private OssUploader ossUploader;
    private LoadingDialog loadingDialog;
    /**
     * Extra HTTP headers (a Referer) passed to the loadUrl calls in goBack and getEventbus.
     */
    private Map extraHeaders = new HashMap();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets getEventbus receive scanbean events on the main thread; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
        // ADJUST_RESIZE shrinks the window when the soft keyboard opens, so the bottom comment bar
        // stays above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_information_message);

        loadingDialog = new LoadingDialog(this);

        CommonUtils.setStatusBarColor(this, R.color.white, true);

        // 初始化状态
        firstLoad = true;
        ignoreNextResume = false;
        // 点赞收藏点击默认可用
        actionEnabled = true;
        webReloadMode = 0;
        // Order matters: initData sets text, icons and visibility on the views found by initViews,
        // and onClick attaches listeners to those same views.
        initViews(); //初始化UI
        initData();  //初始化数据
        onClick();   //点击事件
        // The header is added only after initData has run initWebView, so it affects the later
        // loadUrl calls in goBack and getEventbus.
        extraHeaders.put("Referer", "https://web.portal.example");
    }

    /**
     * 初始化UI
     */
    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.imgbtn_left);
        rightButton = (ImageButton) findViewById(R.id.imgbtn_right);
        titleView = (TextView) findViewById(R.id.tv_title);
        mainLayout = (LinearLayout) findViewById(R.id.ll_main_layout);
        pullButton = (ImageButton) findViewById(R.id.imgbtn_pull);
        likeButton = (ImageButton) findViewById(R.id.imgbtn_zan);
        collectionButton = (ImageButton) findViewById(R.id.imgbtn_collection);
        sendButton = (ImageButton) findViewById(R.id.imgbtn_send);
        commentEdit = (EditText) findViewById(R.id.edt_comment);
        commentTextView = (TextView) findViewById(R.id.tv_comment);
        commentLayout = (LinearLayout) findViewById(R.id.ll_comment);
        webView = (WebView) findViewById(R.id.wv_msg);
        bottomLayout = (RelativeLayout) findViewById(R.id.rl_buttom);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_layout);

        // Comment entry starts disabled and hidden with the "not open" text. It stays that way
        // until the page's onCollect, or a rotation back to portrait, applies a commentType.
        commentLayout.setEnabled(false);
        commentTextView.setText("暂未开放评论");
        commentLayout.setVisibility(View.GONE);
        shareHelper = new ShareHelper(this);

    }

    /**
     * 加载url数据
     */
    private void initData() {
        // Copies the launch extras into fields, configures the title and right button, builds url,
        // and ends with initWebView.
        if (getIntent() != null) {
            url = getIntent().getStringExtra("url");
            originalUrl = getIntent().getStringExtra("url");
            newsId = getIntent().getStringExtra("id");
            title = getIntent().getStringExtra("title");
            titleImageType = getIntent().getIntExtra("imgtitle", -1);
            shareUrl = getIntent().getStringExtra("shareurl");
            shareTitle = getIntent().getStringExtra("shareTitle");

            // 找资讯的样式
            showStyle = getIntent().getIntExtra("showStype", -1);
            summary = getIntent().getStringExtra("Zhaiyao");
            // A missing or empty "Zhaiyao" extra would leave summary empty, so the default text is
            // put back.
            if (CommonUtils.isEmptyString(summary))
                summary = "新视界，最沈阳。";

            // Only showStyle 1 takes the title from the Intent; otherwise the title appears when
            // the page calls onSetTitle.
            if (1 == showStyle) {
                titleView.setText(title);
                rightButton.setImageResource(R.mipmap.btn_img_right_menu);
            }
        }

        // With no share url, the right button stays hidden until the page supplies one through
        // onGetShareUrl.
        if (CommonUtils.isEmptyString(shareUrl)) {
            rightButton.setVisibility(View.GONE);
        } else {
            rightButton.setVisibility(View.VISIBLE);
            if (1 == showStyle) {
                rightButton.setImageResource(R.mipmap.btn_img_right_menu);
            } else {
                rightButton.setImageResource(R.mipmap.img_share_icon);
            }
        }
        // Builds the loaded url from originalUrl. For example, a logged-in user with id 7 and
        // token t turns "news?id=5" into "news?id=5&userid=7&token=t&isApp=1", and turns "news"
        // into "news?userid=7&token=t&isApp=1". A guest gets userid=0 and an empty token.
        // Addresses on the excluded host in the contains check, and titleImageType 3, keep the
        // bare url.
        try {
            if (CommonUtils.loadLoginInfo(this)) {
                // The empty-string prefix converts the numeric id to text for the query string.
                String userId = "" + AppState.loginInfo.getData().getId();
                String tonken = AppState.loginInfo.getData().getToken();
                if (3 == titleImageType) {
                    bottomLayout.setVisibility(View.GONE);
                } else {
                    if (!url.contains("weixin.qq.com")) {
                        if(url.contains("?")){
                            url = originalUrl + "&userid=" + userId + "&token=" + tonken + "&isApp=1" ;
                        }else {
                            url = originalUrl + "?userid=" + userId + "&token=" + tonken + "&isApp=1" ;
                        }
                    }
                }
            } else {
                // For a guest, no like or collect state is ever loaded, so the icons are reset to
                // their "off" images.
                likeButton.setBackgroundResource(R.mipmap.img_zan);
                collectionButton.setBackgroundResource(R.mipmap.img_collection);
                if (3 == titleImageType) {
                    bottomLayout.setVisibility(View.GONE);
                } else {
                    if (!url.contains("weixin.qq.com")) {
                        if(url.contains("?")){
                            url = originalUrl + "&userid=" + 0 + "&token=" + "" + "&isApp=1" ;
                        }else {
                            url = originalUrl + "?userid=" + 0 + "&token=" + "" + "&isApp=1" ;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        initWebView();
    }

    /**
     * Hands the web view, url, this activity (as file-chooser callback) and two listener objects
     * to WebViewUtil. Page scripts call the JsCallback methods, and those that touch views post
     * their work to the UI thread. onResume calls this again, so the whole setup runs once more on
     * each resume that is not skipped.
     */
    private void initWebView() {
        // 加载内容链接
        WebViewUtil.setupSystemWebViewWithListener(this, webView, url, this, new WebViewUtil.JsCallback() {
            @Override
            public void onLogin() {
                Intent intent = new Intent(InformationMessageActivity.this, LoginActivity.class);
                startActivity(intent);
            }

            @Override
            public void onAddComment(final String replyData, final String replyInfo, final String parentId, final String replyToUserId, final String replyToUsername, final String replyToAvatar, final String firstCommentId) {
                // The page asks to reply. This stores the reply context, puts "回复:" plus the name
                // into the prompt and hint when a name is given, switches the bottom bar to
                // editing mode, and opens the keyboard.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        InformationMessageActivity.this.replyData = replyData;
                        InformationMessageActivity.this.replyInfo = replyInfo;
                        InformationMessageActivity.this.parentId = parentId;
                        InformationMessageActivity.this.replyToUserId = replyToUserId;
                        InformationMessageActivity.this.replyToUsername = replyToUsername;
                        InformationMessageActivity.this.replyToAvatar = replyToAvatar;
                        InformationMessageActivity.this.firstCommentId = firstCommentId;
                        if (!CommonUtils.isEmptyString(replyToUsername)) {
                            commentTextView.setText("回复:" + replyToUsername);
                            commentEdit.setHint("回复:" + replyToUsername);
                        }

                        commentTextView.setVisibility(View.GONE);
                        commentEdit.setVisibility(View.VISIBLE);
                        collectionButton.setVisibility(View.GONE);
                        likeButton.setVisibility(View.GONE);
                        pullButton.setVisibility(View.GONE);
                        sendButton.setVisibility(View.VISIBLE);

                        // The edit text must be focusable and hold focus before showSoftInput, or
                        // the keyboard request has no target view; SHOW_FORCED asks the system to
                        // show the keyboard right away.
                        commentEdit.setFocusable(true);
                        commentEdit.setFocusableInTouchMode(true);
                        commentEdit.requestFocus();
                        commentEdit.findFocus();
                        InputMethodManager inputManager =
                                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                        inputManager.showSoftInput(commentEdit, InputMethodManager.SHOW_FORCED);
                    }
                });
            }

            @Override
            public void onShare(String shareTarget, String url, String shareTitle) {
                // Called by the page with its own target, url and title. Those parameters are used
                // for this share, and the field shareTitle is filled only when still empty.
                // Targets "0" and "1" check that the chat app is installed and call shareWebToWx
                // with mode 0 or 1. "2" and "3" call shareToQq with mode 2 or 1. Any other target
                // is ignored.
                Log.d("dd", "### url == " + url);
                if (CommonUtils.isEmptyString(InformationMessageActivity.this.shareTitle)) {
                    InformationMessageActivity.this.shareTitle = shareTitle;
                }

                // 1.分享到微信好友
                if ("0".equals(shareTarget)) {
                    if (!CommonUtils.isWeChatInstalled(InformationMessageActivity.this)) {
                        Toast.makeText(InformationMessageActivity.this, "请先安装微信后，再次尝试", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    shareHelper.shareWebToWx(shareTitle, url, summary, BitmapFactory.decodeResource(
                            getResources(), R.mipmap.img_share_logo_icon),0);
                } else if ("1".equals(shareTarget)) { // 2.分享到微信朋友圈
                    if (!CommonUtils.isWeChatInstalled(InformationMessageActivity.this)) {
                        Toast.makeText(InformationMessageActivity.this, "请先安装微信后，再次尝试", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    shareHelper.shareWebToWx(shareTitle, url, summary, BitmapFactory.decodeResource(
                            getResources(), R.mipmap.img_share_logo_icon),1);
                } else if ("2".equals(shareTarget)) { // 3.分享到QQ好友
                    shareHelper.shareToQq(shareTitle, summary, url, "https://admin.portal.example/skin/logo.png",2);
                } else if ("3".equals(shareTarget)) { // 4.分享到QQ空间
                    shareHelper.shareToQq(shareTitle, summary, url, "https://admin.portal.example/skin/logo.png",1);
                }
            }

            @Override
            public void onCloseView() { // back to previous
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Navigates back in the page history only; the activity never finishes
                        // from here, even when there is no history.
                        if (webView.canGoBack()) {
                            webView.goBack();
                        }
                    }
                });
            }

            @Override
            public void onNextActivity(String s) {
                // The page's JSON jump request is passed unchanged to CommonUtils.handleJumpJson,
                // which opens the next screen.
                CommonUtils.handleJumpJson(InformationMessageActivity.this, s);
            }

            @Override
            public void onPageLoaded() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reports the finished load together with the current url and newsId.
                        CommonUtils.onTbsWebViewPageFinished(webView, url, newsId);
                    }
                });
            }

            @Override
            public void onNetworkTypeSet() {
            }

            @Override
            public void onGetShareUrl(String newShareUrl) {
                Log.d("dd", "### shareurl === " + newShareUrl);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty url hides the share button and keeps the old shareUrl; a
                        // non-empty one replaces shareUrl and shows the button.
                        if (!CommonUtils.isEmptyString(newShareUrl)) {
                            shareUrl = newShareUrl;
                            rightButton.setVisibility(View.VISIBLE);
                        } else {
                            rightButton.setVisibility(View.GONE);
                        }
                    }
                });
            }

            @Override
            public void onStart() { // 获取网络
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Sends the page a network code. The code starts at 1, is replaced by the
                        // login data's getMobile value when logged in, and becomes 0 whenever the
                        // network type string contains "WIFI". For example, a logged-in user whose
                        // getMobile is 2 on cellular gets getNetwork(2), and on WIFI gets
                        // getNetwork(0).
                        int netowrkType = 1;
                        if (AppState.loginInfo != null) {
                            netowrkType = AppState.loginInfo.getData().getMobile();
                        }

                        // WIFI 下传 0
                        if (CommonUtils.getNetworkType(InformationMessageActivity.this).contains("WIFI")) {
                            netowrkType = 0;
                        }

                        webView.evaluateJavascript("javascript:getNetwork(" + netowrkType + ")", new com.tencent.smtt.sdk.ValueCallback() {

                            @Override
                            public void onReceiveValue(Object value) {
                                // The script's return value is only logged.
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
            public void onShowCommentUI() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Records the request in bottomVisible so keyboard and rotation handlers
                        // can restore it later.
                        bottomVisible = true;
                        bottomLayout.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onShareMessage(String s) {
                Log.d("dd", "### shareMessage = " + s);
                // Replaces shareUrl, title and shareTitle with the page's values, even when they
                // are empty; summary changes only when msg is non-empty. This runs on the calling
                // thread without runOnUiThread.
                ToNextViewTypeBean toNextViewTypeBean = GsonUtil.fromJson(s, ToNextViewTypeBean.class);
                shareUrl = toNextViewTypeBean.getShareurl();
                title = toNextViewTypeBean.getTitle();
                shareTitle = toNextViewTypeBean.getTitle();
                if (!TextUtils.isEmpty(toNextViewTypeBean.getMsg())) {
                    summary = toNextViewTypeBean.getMsg();
                }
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
            public void onShopCarClick(String json) {
            }

            @Override
            public void onOpenFile() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Opens the image picker with the camera file. onActivityResult handles
                        // request 160 as a picked image that carries data and request 161 as a
                        // camera shot.
                        ImagePicker.showImagePicker(InformationMessageActivity.this, cameraPhotoFile, 160, 161);
                    }
                });
            }

            @Override
            public void onCameraScan(String s) { // 二维码
                // Launches ScanActivity through startScan, which also sets ignoreNextResume.
                startScan(s);
            }

            @Override
            public void onLiveRefresh() {

            }

            @Override
            public void onLiveRefreshData(String payload) {
                // Acts only on a JSON payload whose "method" equals "synews_Type_ID", and then
                // sends newsId back to the page. Malformed JSON is caught and logged.
                if (!TextUtils.isEmpty(payload)) {
                    try {
                        JSONObject jsonObject = new JSONObject(payload);
                        if (jsonObject.has("method") && TextUtils.equals(jsonObject.getString("method"), "synews_Type_ID")) {
                            CommonUtils.sendAndroidContent(webView, newsId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onVolumeChanged(String s) {

            }

            @Override
            public void onBrightnessChanged(String s) {

            }

            @Override
            public void onFunctionX(String s) {

            }

            @Override
            public void onFunctionZ(String s) {

            }

            @Override
            public void onCollect(final String commentRange) {
                // Applies the page's comment mode: "0" shows the bottom bar but hides and disables
                // comment entry with the "not open" text. Every other value, including unknown
                // ones, shows an enabled entry with the prompt. bottomVisible becomes true in all
                // cases.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        commentType = commentRange;
                        bottomVisible = true;
                        if ("1".equals(commentType)) {
                            bottomLayout.setVisibility(View.VISIBLE);
                            commentLayout.setEnabled(true);
                            commentTextView.setText("请写下评论...");
                            commentLayout.setVisibility(View.VISIBLE);
                        } else if ("0".equals(commentType)) { // 暂未开放评论
                            bottomLayout.setVisibility(View.VISIBLE);
                            commentLayout.setEnabled(false);
                            commentTextView.setText("暂未开放评论");
                            commentLayout.setVisibility(View.GONE);
                        } else if ("2".equals(commentType)) { // 会员可以评论
                            bottomLayout.setVisibility(View.VISIBLE);
                            commentLayout.setEnabled(true);
                            commentTextView.setText("请写下评论...");
                            commentLayout.setVisibility(View.VISIBLE);
                        } else if ("3".equals(commentType)) { // 不用登录可以评论
                            bottomLayout.setVisibility(View.VISIBLE);
                            commentLayout.setEnabled(true);
                            commentTextView.setText("请写下评论...");
                            commentLayout.setVisibility(View.VISIBLE);
                        } else if ("4".equals(commentType)) { // 不用登录可以评论
                            bottomLayout.setVisibility(View.VISIBLE);
                            commentLayout.setEnabled(true);
                            commentTextView.setText("请写下评论...");
                            commentLayout.setVisibility(View.VISIBLE);
                        } else if ("5".equals(commentType)) { // 不用登录可以评论
                            bottomLayout.setVisibility(View.VISIBLE);
                            commentLayout.setEnabled(true);
                            commentTextView.setText("请写下评论...");
                            commentLayout.setVisibility(View.VISIBLE);
                        } else {
                            bottomLayout.setVisibility(View.VISIBLE);
                            commentLayout.setEnabled(true);
                            commentTextView.setText("请写下评论...");
                            commentLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            @Override
            public void onSetTitle(final String pageTitle) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The page title replaces the bar title, including the one set from the
                        // Intent for showStyle 1.
                        titleView.setText(pageTitle);
                    }
                });
            }

            @Override
            public void onNewsLike(final String string1) { // 点赞

                // Same logic as the native like button. With no login it opens LoginActivity. With
                // state not loaded it loads state instead of toggling. Otherwise it toggles with
                // "2" (remove) when already liked and "1" (add) when not, once actionEnabled
                // allows it.
                if (CommonUtils.loadLoginInfo(InformationMessageActivity.this)) { // 登录于未登录
                    if (likeAndCollBean != null) { // 判断是否加载完成,避免在获取状态未完成情况下,进行点赞收藏操作
                        if (actionEnabled) {
                            actionEnabled = false;
                            if (likeAndCollBean.getData().isLike()) {
                                updateLikeOrCollect("1", "2"); // 如果已经点赞了,再次点击取消点赞
                            } else {
                                // 更新点赞或收藏状态
                                updateLikeOrCollect("1", "1");
                            }
                        }
                    } else {
                        loadLikeAndCollState();
                    }
                } else {
                    Intent intent = new Intent(InformationMessageActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        }, new WebViewUtil.JsResultListener() {
            @Override
            public void onEntryPermit() {
            }

            @Override
            public void onBwgYyDetail(String string) {

            }

            @Override
            public void onReturnResult(int mode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Stores the page's mode on the UI thread for goBack to read; 1 requests a
                        // reload on the next back action.
                        webReloadMode = mode;
                    }
                });
            }
        });
    }

    /**
     * 点击事件
     */
    private void onClick() {
        // 点击返回按钮
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Back follows the same path as the hardware back key in portrait, through goBack.
                goBack();
            }
        });

        // 点击右侧按钮
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The right button and the pull button both open the share dialog.
                showShareDialog();
            }
        });

        // 点击弹出按钮
        pullButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showShareDialog();
            }
        });

        // 点击点赞按钮
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // 已登录
                if (CommonUtils.loadLoginInfo(InformationMessageActivity.this)) {
                    if (likeAndCollBean == null) { // 状态未加载时重新加载
                        loadLikeAndCollState();
                    } else if (actionEnabled) {
                        actionEnabled = false;
                        if (likeAndCollBean.getData().isLike()) {
                            updateLikeOrCollect("1", "2"); // 如果已经点赞了,再次点击取消点赞
                        } else {
                            // 更新点赞或收藏状态
                            updateLikeOrCollect("1", "1");
                        }
                    }
                    return;
                }
                Intent intent = new Intent(InformationMessageActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        });

        // 点击收藏按钮
        collectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // 已登录
                if (CommonUtils.loadLoginInfo(InformationMessageActivity.this)) {
                    // Mirrors the like handler, using isColl and type "2".
                    if (likeAndCollBean != null) {
                        if (actionEnabled) {
                            actionEnabled = false;
                            if (likeAndCollBean.getData().isColl()) {
                                updateLikeOrCollect("2", "2"); // 如果已经收藏了,再次点击取消收藏
                            } else {
                                // 更新点赞或收藏状态
                                updateLikeOrCollect("2", "1");
                            }
                        }
                    } else {
                        loadLikeAndCollState();
                    }
                    return;
                }
                Intent intent = new Intent(InformationMessageActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        });

        // 点击评论布局
        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches the bottom bar into editing mode: the prompt text and the like, collect
                // and pull buttons give way to the edit text and send button, and the keyboard is
                // requested.
                commentTextView.setVisibility(View.GONE);
                commentEdit.setVisibility(View.VISIBLE);
                collectionButton.setVisibility(View.GONE);
                likeButton.setVisibility(View.GONE);
                pullButton.setVisibility(View.GONE);
                sendButton.setVisibility(View.VISIBLE);

                commentEdit.setFocusable(true);
                commentEdit.setFocusableInTouchMode(true);
                commentEdit.requestFocus();
                commentEdit.findFocus();
                InputMethodManager inputManager =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                inputManager.showSoftInput(commentEdit, InputMethodManager.SHOW_FORCED);
            }
        });

        // 点击发送按钮
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 不用登陆可发送评论
                if ("3".equals(commentType) || "4".equals(commentType) || "5".equals(commentType)) {
                    String message = commentEdit.getText().toString();
                    if (CommonUtils.isEmptyString(message)) {
                        Toast.makeText(InformationMessageActivity.this, "请输入评论内容", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    sendComment(message);
                } else { // 登录后发送评论
                    if (!CommonUtils.loadLoginInfo(InformationMessageActivity.this)) {
                        Intent intent = new Intent(InformationMessageActivity.this, LoginActivity.class);
                        startActivity(intent);
                        return;
                    } else {
                        String message = commentEdit.getText().toString();
                        if (CommonUtils.isEmptyString(message)) {
                            Toast.makeText(InformationMessageActivity.this, "请输入评论内容", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        sendComment(message);
                    }
                }

                // Runs only after sendComment was called; the early returns above leave the
                // keyboard open.
                InputMethodManager systemService = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (commentEdit != null)
                    systemService.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
            }
        });

        // 监听键盘弹起或落下
        KeyboardVisibilityHelper.attach(this, new KeyboardVisibilityHelper.KeyboardListener() {
            @Override
            public void keyBoardShow(int keyboardHeight) {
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
                    // Shows the unsent draft as the prompt text. For example, typing "good" and
                    // closing the keyboard leaves "good" in both the edit text and the prompt.
                    if (!CommonUtils.isEmptyString(commentEdit.getText().toString())) {
                        commentTextView.setText(commentEdit.getText().toString());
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

    @Override
    protected void onDestroy() {
        // The web view is stopped and destroyed before super.onDestroy; the EventBus unregister
        // comes after it.
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is consumed by exactly one resume. Returning here also skips
        // loadLikeAndCollState, the url rebuild and webView.onResume below.
        if (ignoreNextResume) {
            ignoreNextResume = false;
            return;
        }

        // Reloads like and collect state on every resume that is not skipped; for a guest this
        // returns without a request.
        loadLikeAndCollState();
        firstLoad = false;

        //重新登陆后加载新的user实体
        if (AppState.loginInfo != null) {
            String userId;
            try {
                if (CommonUtils.loadLoginInfo(InformationMessageActivity.this)) {
                    userId = "" + AppState.loginInfo.getData().getId();
                    String tonken = AppState.loginInfo.getData().getToken();
                    if (3 == titleImageType) {
                        bottomLayout.setVisibility(View.GONE);
                    } else {
                        // The logged-in branch always rebuilds from originalUrl, choosing the
                        // separator by whether originalUrl already has a query.
                        if (!url.contains("weixin.qq.com")) {
                            if(originalUrl.contains("?")){
                                this.url = originalUrl + "&userid=" + userId + "&token=" + tonken + "&isApp=1" ;
                            }else {
                                this.url = originalUrl + "?userid=" + userId + "&token=" + tonken + "&isApp=1" ;
                            }
                        }
                    }
                } else {
                    likeButton.setBackgroundResource(R.mipmap.img_zan);
                    collectionButton.setBackgroundResource(R.mipmap.img_collection);
                    if (3 == titleImageType) {
                        bottomLayout.setVisibility(View.GONE);
                    } else {
                        // The guest branch skips the rebuild when url already contains "isApp",
                        // which is the case after initData has built it.
                        if (!url.contains("weixin.qq.com") &&
                            !url.contains("isApp")) {
                            if(this.url.contains("?")){
                                url = originalUrl + "&userid=" + 0 + "&token=" + "" + "&isApp=1" ;
                            }else {
                                url = originalUrl + "?userid=" + 0 + "&token=" + "" + "&isApp=1" ;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            initWebView();
        }
        webView.onResume();
    }

    /**
     * 加载资讯点赞，收藏图标状态
     */
    private void loadLikeAndCollState() {
        // Fetches whether the current user has liked or collected newsId. Every parameter is
        // encrypted with DesCipher, and type is "0". The post to "Advert/getlikeandcoll" runs on a
        // new thread, and the result is applied on the UI thread.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        try {
            // Without login, no request is made and likeAndCollBean keeps its current value.
            if (!CommonUtils.loadLoginInfo(InformationMessageActivity.this)) {
                return;
            }
            params.add(new NameValuePair("userId", DesCipher.encrypt("" + AppState.loginInfo.getData().getId())));  // userId
            params.add(new NameValuePair("token", DesCipher.encrypt(AppState.loginInfo.getData().getToken()))); // token
            params.add(new NameValuePair("newsid", DesCipher.encrypt(newsId))); // newsid
            params.add(new NameValuePair("isPhone", DesCipher.encrypt("1")));           // isPhone
            params.add(new NameValuePair("channel", DesCipher.encrypt("1")));              // channel
            params.add(new NameValuePair("type", DesCipher.encrypt("0")));              // type
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String response = ApiClient.postApi("Advert/getlikeandcoll", params);
                    final Base_S_Bean baseBean = GsonUtil.fromJson(response, Base_S_Bean.class);
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // A null parse result is ignored. Code 10000 re-parses the same
                            // response as DetLikeAndCollBean and sets both icons from its flags.
                            // Code 10003 is dropped silently, and any other code shows the server
                            // message.
                            if (baseBean != null) {
                                if (10000 == baseBean.getCode()) {
                                    likeAndCollBean = GsonUtil.fromJson(response, DetLikeAndCollBean.class);
                                    if (likeAndCollBean.getData().isLike()) { // 是否已点赞
                                        likeButton.setBackgroundResource(R.mipmap.img_zan_on);
                                    } else {
                                        likeButton.setBackgroundResource(R.mipmap.img_zan);
                                    }

                                    if (likeAndCollBean.getData().isColl()) {
                                        collectionButton.setBackgroundResource(R.mipmap.img_collection_on);
                                    } else {
                                        collectionButton.setBackgroundResource(R.mipmap.img_collection);
                                    }
                                } else if (10003 != baseBean.getCode()) {
                                    Toast.makeText(InformationMessageActivity.this, baseBean.getMsg(), Toast.LENGTH_SHORT).show();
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
     * 点赞或收藏,或取消点赞或收藏
     *
     * @param type   1 点赞, 2收藏
     * @param istrue 1 添加, 2 取消
     */
    private void updateLikeOrCollect(final String type, final String istrue) {
        // Both arguments are encrypted into the form along with the user id, token and newsid, and
        // the post runs on its own thread. For example, tapping like while isLike is true sends
        // type "1" and istrue "2"; on code 10000 the icon changes to img_zan and the local flag to
        // false.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        try {
            if (!CommonUtils.loadLoginInfo(InformationMessageActivity.this)) {
                return;
            }

            params.add(new NameValuePair("userId", DesCipher.encrypt("" + AppState.loginInfo.getData().getId())));   //userid
            params.add(new NameValuePair("token", DesCipher.encrypt(AppState.loginInfo.getData().getToken())));
            params.add(new NameValuePair("channel", DesCipher.encrypt("1")));
            params.add(new NameValuePair("newsid", DesCipher.encrypt(newsId)));  // 文章id(newsid)
            params.add(new NameValuePair("isPhone", DesCipher.encrypt("1")));
            params.add(new NameValuePair("type", DesCipher.encrypt(type)));      // 点赞或者收藏(1 点赞 2 收藏)
            params.add(new NameValuePair("istrue", DesCipher.encrypt(istrue)));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String response = ApiClient.postApi("Advert/addorremovelikeandcoll", params);
                    final Base_S_Bean baseBean = GsonUtil.fromJson(response, Base_S_Bean.class);
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (baseBean == null) {
                                return;
                            }
                            // Code 10000 flips the local bean and icon, not the server's reply.
                            // The like path then calls the page's IsPcCollect, and the collect
                            // path with a null bean reloads state instead. The server message is
                            // shown as a toast in both cases.
                            if (10000 == baseBean.getCode()) {
                                if ("1".equals(type)) { // 点赞
                                    if (likeAndCollBean == null) {
                                        Toast.makeText(InformationMessageActivity.this, "数据请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
                                        loadLikeAndCollState(); // 重新加载点赞,收藏状态
                                        return;
                                    }
                                    if (likeAndCollBean.getData().isLike()) {
                                        likeButton.setBackgroundResource(R.mipmap.img_zan);
                                        likeAndCollBean.getData().setLike(false);
                                    } else {
                                        likeButton.setBackgroundResource(R.mipmap.img_zan_on);
                                        likeAndCollBean.getData().setLike(true);
                                    }
                                    webView.evaluateJavascript("javascript:IsPcCollect()", new com.tencent.smtt.sdk.ValueCallback() {

                                        @Override
                                        public void onReceiveValue(Object value) {
                                            logResult((String) value);
                                        }

                                        public void logResult(String result) {
                                            Log.d("onReceiveValue:", result);
                                        }

                                    });
                                } else {    // 收藏
                                    if (likeAndCollBean == null) {
                                        loadLikeAndCollState(); // 重新加载点赞,收藏状态
                                    } else if (likeAndCollBean.getData().isColl()) {
                                        collectionButton.setBackgroundResource(R.mipmap.img_collection);
                                        likeAndCollBean.getData().setColl(false);
                                    } else {
                                        collectionButton.setBackgroundResource(R.mipmap.img_collection_on);
                                        likeAndCollBean.getData().setColl(true);
                                    }
                                }
                                Toast.makeText(InformationMessageActivity.this, baseBean.getMsg(), Toast.LENGTH_SHORT).show();
                            } else if (10003 == baseBean.getCode()) {
                                PrefsUtil.clearUserPrefs(getApplicationContext());
                                AppState.loginInfo = null;
                                Intent intent = new Intent(InformationMessageActivity.this, LoginActivity.class);
                                startActivity(intent);
                            } else {
                                Toast.makeText(InformationMessageActivity.this, baseBean.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 2秒后恢复点击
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

    /**
     * 分享
     */
    private void showShareDialog() {

        // Missing share data falls back to the loaded url and the article title, and the fallback
        // is written back into the fields.
        if (CommonUtils.isEmptyString(shareUrl)) {
            shareUrl = url;
        }
        if (CommonUtils.isEmptyString(shareTitle)) {
            shareTitle = title;
        }
        if (1 == showStyle) {

            // The dialog's collected state defaults to false while the state has not loaded.
            boolean isCollected = likeAndCollBean != null ? likeAndCollBean.getData().isColl() : false;
            ShareDialogHelper.showShareDialogWithCollection(this, shareUrl, isCollected, new ShareDialogHelper.ShareActionListener() {

                @Override
                public void setCollected(boolean isCollected) {//收藏
                    if (!CommonUtils.loadLoginInfo(InformationMessageActivity.this)) {
                        Intent intent = new Intent(InformationMessageActivity.this, LoginActivity.class);
                        startActivity(intent);
                        return;
                    }
                    // The dialog passes the current state, so true sends a removal ("2", "2") and
                    // false an addition ("2", "1"). This path does not check actionEnabled.
                    if (isCollected) {

                        // 更新点赞或收藏状态
                        updateLikeOrCollect("2", "2");
                    } else {
                        // 更新点赞或收藏状态
                        updateLikeOrCollect("2", "1");
                    }
                }

                @Override
                public void shareToWXFriend(String shareText) {//微信朋友
                    shareHelper.shareWebToWx(shareTitle, shareUrl, summary, BitmapFactory.decodeResource(
                            getResources(), R.mipmap.img_share_logo_icon),0);
                }

                @Override
                public void shareToWXFriendCircle(String shareText) {//微信朋友圈
                    shareHelper.shareWebToWx(shareTitle, shareUrl, summary, BitmapFactory.decodeResource(
                            getResources(), R.mipmap.img_share_logo_icon),1);
                }

                @Override
                public void shareToQQFriend(String shareText) { // 分享到QQ好友
                    shareHelper.shareToQq(shareTitle, summary, shareUrl, "https://admin.portal.example/skin/logo.png",2);
                }

                @Override
                public void shareToQQZone(String shareText) { // 分享到QQ空间
                    shareHelper.shareToQq(shareTitle, summary, shareUrl, "https://admin.portal.example/skin/logo.png" , 1);
                }
            });
        }else{
            // The plain dialog adds an option that calls shareToWeibo with a fixed download page
            // instead of shareUrl.
            ShareDialogHelper.showShareDialog(this, shareUrl, new ShareDialogHelper.ShareCallback() {

                @Override
                public void sharedToWXFriend(String shareText) {// 分享到微信好友

                    shareHelper.shareWebToWx(shareTitle, shareUrl, summary, BitmapFactory.decodeResource(
                            getResources(), R.mipmap.img_share_logo_icon),0);
                }

                @Override
                public void sharedToWXFriendCircle(String shareText) {//分享到微信朋友圈

                    shareHelper.shareWebToWx(shareTitle, shareUrl, summary, BitmapFactory.decodeResource(
                            getResources(), R.mipmap.img_share_logo_icon),1);
                }

                @Override
                public void sharedToQQFriend(String shareText) {//分享到QQ好友

                    shareHelper.shareToQq(shareTitle, summary, shareUrl, "https://admin.portal.example/skin/logo.png",2);
                }

                @Override
                public void sharedToQQZone(String shareText) {//分享到QQ空间

                    shareHelper.shareToQq(shareTitle, summary, shareUrl, "https://admin.portal.example/skin/logo.png",1);
                }

                @Override
                public void sharedToSina(String shareText) {//分享到新浪微博
                    shareHelper.shareToWeibo(InformationMessageActivity.this, shareTitle, summary, "https://www.portal.example/h5/download.html");
                }

            });
        }
    }



    /**
     * When the chooser dialog is cancelled, the pending WebView callbacks are answered with null
     * so the page's file request completes.
     */
    private class DialogCancelListener implements DialogInterface.OnCancelListener {

        @Override
        public void onCancel(DialogInterface dialogInterface) {
            clearFileCallbacks();
        }
    }

    /**
     * 发送评论
     */
    private void sendComment(String message) {

        // Posts a comment or reply to the comment endpoint through HttpHelper.postForm with a
        // loading dialog. Field values are DES-encrypted, and absent reply fields are sent as
        // empty strings.
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        try {
            // In modes "3", "4" and "5" without login, guest values are sent: an encrypted userId
            // of "-100" and unencrypted empty token, imgurl and username. In other modes a
            // logged-out user is sent to LoginActivity before the loading dialog appears.
            if ("3".equals(commentType) || "4".equals(commentType) || "5".equals(commentType)) {
                if (!CommonUtils.loadLoginInfo(InformationMessageActivity.this)) {
                    params.add(new NameValuePair("userId", DesCipher.encrypt("-100"))); // 游客userId为-100
                    params.add(new NameValuePair("token", ""));                       // 游客token为空
                    params.add(new NameValuePair("imgurl", ""));                      // 游客imgurl为空
                    params.add(new NameValuePair("username", ""));                      // 游客userName为空
                } else {
                    params.add(new NameValuePair("userId", DesCipher.encrypt("" + AppState.loginInfo.getData().getId())));
                    params.add(new NameValuePair("token", DesCipher.encrypt(AppState.loginInfo.getData().getToken())));
                    params.add(new NameValuePair("imgurl", DesCipher.encrypt(AppState.loginInfo.getData().getHeadImg())));
                    params.add(new NameValuePair("username", DesCipher.encrypt(AppState.loginInfo.getData().getNickname())));
                }
            } else { //  需登录后才能进行评论
                if (!CommonUtils.loadLoginInfo(InformationMessageActivity.this)) {
                    Intent intent = new Intent(InformationMessageActivity.this, LoginActivity.class);
                    startActivity(intent);
                    return;
                }

                params.add(new NameValuePair("userId", DesCipher.encrypt("" + AppState.loginInfo.getData().getId())));   //userid
                params.add(new NameValuePair("token", DesCipher.encrypt(AppState.loginInfo.getData().getToken())));
                params.add(new NameValuePair("imgurl", DesCipher.encrypt(AppState.loginInfo.getData().getHeadImg()))); //用户头像
                params.add(new NameValuePair("username", DesCipher.encrypt(AppState.loginInfo.getData().getNickname())));  //用户的userName
            }

            params.add(new NameValuePair("replyId", DesCipher.encrypt(newsId)));  // 文章id(newsid)
            params.add(new NameValuePair("isPhone", DesCipher.encrypt("1")));
            params.add(new NameValuePair("type", DesCipher.encrypt("1")));
            params.add(new NameValuePair("contents", DesCipher.encrypt(message)));  // 评论内容
            params.add(new NameValuePair("commentType", DesCipher.encrypt(commentType))); // 评论类型

            if (!CommonUtils.isEmptyString(parentId)) {
                params.add(new NameValuePair("parentid", DesCipher.encrypt(parentId)));  // 父ID
            } else {
                params.add(new NameValuePair("parentid", ""));  // 父ID
            }

            if (!CommonUtils.isEmptyString(replyToUserId)) {
                params.add(new NameValuePair("touserid", DesCipher.encrypt(replyToUserId)));  // 回复人ID
            } else {
                params.add(new NameValuePair("touserid", ""));  // 回复人ID，
            }

            if (!CommonUtils.isEmptyString(replyToUsername)) {
                params.add(new NameValuePair("tousername", DesCipher.encrypt(replyToUsername)));  // 回复人用户名
            } else {
                params.add(new NameValuePair("tousername", ""));  // 回复人用户名
            }

            if (!CommonUtils.isEmptyString(replyToAvatar)) {
                params.add(new NameValuePair("toimgurl", DesCipher.encrypt(replyToAvatar)));  // 回复人头像地址
            } else {
                params.add(new NameValuePair("toimgurl", ""));  // 回复人头像地址
            }

            // With no main-thread id, firstid is sent as encrypted "0" instead of an empty string,
            // unlike the other reply fields.
            if (!CommonUtils.isEmptyString(firstCommentId)) {
                params.add(new NameValuePair("firstid", DesCipher.encrypt(firstCommentId)));  // 消息主楼ID
            } else {
                params.add(new NameValuePair("firstid", DesCipher.encrypt("0")));  // 消息主楼ID
            }

            // 开启加载框
            loadingDialog.showLoading();

            HttpHelper.postForm(InformationMessageActivity.this, "https://api.portal.example/comment/addcomment", params, new HttpCallback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // 关闭加载框
                    loadingDialog.hideLoading();
                }

                @Override
                public void onResponse(Call call, String str, int code) {
                    // 关闭加载框
                    loadingDialog.hideLoading();

                    final Base_S_Bean baseBean = GsonUtil.fromJson(str, Base_S_Bean.class);
                    if (baseBean == null) {
                        return;
                    }
                    // Code 10000 resets the prompt and hint, clears the draft and the reply
                    // context, shows the server message, and calls the page's IsPcComment so it
                    // can refresh. Code 10006 only clears the draft, 10003 does nothing, and other
                    // codes are logged.
                    if (10000 == baseBean.getCode()) {
                        commentTextView.setText("请写下评论...");
                        commentEdit.setHint("请写下评论...");
                        commentEdit.setText("");
                        parentId = "";
                        replyToUserId = "";
                        replyToUsername = "";
                        replyToAvatar = "";
                        firstCommentId = "";
                        Toast.makeText(InformationMessageActivity.this.getApplicationContext(), baseBean.getMsg(), Toast.LENGTH_SHORT).show();
                        webView.evaluateJavascript("javascript:IsPcComment()", new com.tencent.smtt.sdk.ValueCallback() {

                            @Override
                            public void onReceiveValue(Object value) {
                                logResult((String) value);
                            }

                            public void logResult(String result) {
                                Log.d("onReceiveValue:", result);
                            }

                        });
                    } else if (10003 != baseBean.getCode()) {
                        if (10006 == baseBean.getCode()) {
                            commentTextView.setText("请写下评论...");
                            commentEdit.getText().clear();
                        } else {
                            Log.e("---inforMsgAct---", baseBean.getMsg());
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 处理选图、拍照、裁剪及文件选择的返回结果
     *
     * @param requestCode
     * @param resultCode
     * @param intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results with a data intent and results without one are handled separately. The chooser
        // request codes 0 and 1 are handled after that in either case, and clearFileCallbacks runs
        // for every request code.
        if (intent != null) {
            switch (requestCode) {
                // Picked image: a timestamped crop target is created, the source path is resolved,
                // and from Android N on the source is wrapped as a content Uri through the
                // "<package>.fileprovider" authority before cropping with request code 162.
                case 160: {
                    if (CommonUtils.isExternalStorageMounted()) {
                        photoFileName = System.currentTimeMillis() + ".jpg";
                        photoFile = new File(AppState.storagePath + photoFileName);
                        photoUri = Uri.fromFile(photoFile);

                        String fileRealPath = ImageCrop.getPathFromUri(this, intent.getData());
                        Uri original = Uri.parse(fileRealPath);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            original = FileProvider.getUriForFile(this,
                                    getPackageName() + ".fileprovider",
                                    new File(original.getPath()));
                        }

                        ImageCrop.cropImage(this, original, photoUri, 1, 1, 600, 400, 162);
                    } else {
                        // When external storage is not mounted, a toast is shown and no crop
                        // starts.
                        Toast.makeText(InformationMessageActivity.this, "设备没有SD卡!", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
                case 162: {
                    uploadImage();
                }
                break;
            }
        } else {
            switch (requestCode) {
                // Camera result, which has no data intent. It is cropped from ImagePicker.photoUri
                // into a new timestamped file, and only when resultCode is RESULT_OK.
                case 161: {
                    //拍照
                    if (resultCode != RESULT_OK) {
                        break;
                    }
                    photoFileName = System.currentTimeMillis() + ".jpg";
                    photoFile = new File(AppState.storagePath + photoFileName);
                    photoUri = Uri.fromFile(photoFile);

                    ImageCrop.cropImage(this, ImagePicker.photoUri, photoUri, 1, 1, 600, 400, 162);
                }
                break;
                case 162: {
                    // A crop result without data is uploaded only if the target file has content;
                    // File.length gives 0 for a missing file.
                    File CroppedFile = new File(AppState.storagePath + photoFileName);
                    long length = CroppedFile.length();
                    if (0L < length) {
                        uploadImage();
                    }
                }
                break;
            }
        }

        // File-chooser results from showChooseDialog. The resolved file is delivered only if it
        // exists; otherwise clearFileCallbacks below answers with null.
        switch (requestCode) {
            case 0:
            case 1:
                try {
                    if (filePathCallback != null) { // for lower API level
                        String result = FileChooserHelper.getFilePath(this, chooserIntent, intent);
                        if (!TextUtils.isEmpty(result)) {
                            File file = new File(result);
                            if (file.exists()) {
                                Uri uri = Uri.fromFile(file);
                                filePathCallback.onReceiveValue(uri);
                            }
                        }
                    } else if (filePathCallbacks != null) { // for over API level 21
                        String result = FileChooserHelper.getFilePath(this, chooserIntent, intent);
                        if (!TextUtils.isEmpty(result)) {
                            File file = new File(result);
                            if (file.exists()) {
                                Uri[] uris = {Uri.fromFile(file)};
                                filePathCallbacks.onReceiveValue(uris);
                                // Dropping the array callback after delivery keeps
                                // clearFileCallbacks from answering it a second time with null.
                                filePathCallbacks = null;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

        clearFileCallbacks();
        super.onActivityResult(requestCode, resultCode, intent);

    }

    /**
     * Uploads the cropped file: fetchOssKeys obtains temporary credentials for the single path,
     * uploadFile sends it, and the success callback posts the returned file url to
     * "User/ModityImg" on a new thread. On code 10000 the server's data goes to the page's
     * getAdImgUrl.
     */
    public void uploadImage() {
        final ArrayList<String> paths = new ArrayList<>();
        OssUploader.OssUploadCallback callback = new OssUploader.OssUploadCallback() {
            @Override
            public void ossSuccess(String tag, String fileUrl, String filePath) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        List params = new ArrayList();
                        // Any exception while building the encrypted parameters shows an error
                        // toast, cancels the uploader and ends the thread. The imgs value below is
                        // sent unencrypted.
                        try {
                            params.add(new NameValuePair("userid", DesCipher.encrypt("" + AppState.loginInfo.getData().getId())));
                            params.add(new NameValuePair("token", DesCipher.encrypt(AppState.loginInfo.getData().getToken())));
                            params.add(new NameValuePair("isPhone", DesCipher.encrypt("1")));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(InformationMessageActivity.this, "上传出现错误", Toast.LENGTH_SHORT).show();
                                    ossUploader.cancelUpload();
                                }
                            });
                            return;
                        }
                        params.add(new NameValuePair("imgs", fileUrl));

                        final String response = ApiClient.postApi("User/ModityImg", params);
                        final Base_S_Bean baseBean = GsonUtil.fromJson(response, Base_S_Bean.class);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ModityImgBean modityImgBean = GsonUtil.fromJson(response, ModityImgBean.class);
                                if (10000 == baseBean.getCode()) {
                                    webView.evaluateJavascript("javascript:getAdImgUrl('" + modityImgBean.getData() + "')", new com.tencent.smtt.sdk.ValueCallback() {

                                        @Override
                                        public void onReceiveValue(Object value) {
                                            logResult((String) value);
                                        }

                                        public void logResult(String result) {
                                            Log.d("onReceiveValue:", result);
                                        }

                                    });
                                } else {
                                    Toast.makeText(InformationMessageActivity.this, baseBean.getMsg(), Toast.LENGTH_SHORT).show();
                                }
                                // The uploader is cancelled after every reply, whether it
                                // succeeded or not.
                                ossUploader.cancelUpload();
                            }
                        });
                    }
                }).start();
            }
        };
        ossUploader = new OssUploader(callback, "ADD", this);
        // The path must be in the list before fetchOssKeys, because the credentials callback
        // uploads paths.get(0).
        paths.add(AppState.storagePath + photoFileName);
        ossUploader.fetchOssKeys(paths, new OssUploader.OssKeysCallback() {
            @Override
            public void ossGetKeys(ReponseGetOssTokenBean response) {
                ossUploader.uploadFile("oss-cn-beijing.aliyuncs.com", response.getTokenmodel().getAccessKeyId(), response.getTokenmodel().getAccessKeySecret(), response.getTokenmodel().getSecurity(), "YOUR_OSS_BUCKET", paths.get(0), 1, 0);
            }

            @Override
            public void ossGetKeysFailure() {
                Toast.makeText(InformationMessageActivity.this, "上传出现错误", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Answers each pending chooser callback with null and drops it. Exceptions thrown by a
     * callback are only logged.
     */
    private void clearFileCallbacks() {
        try {
            if (filePathCallback != null) { // for lower API level
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }
            if (filePathCallbacks != null) { // for over API level 21
                filePathCallbacks.onReceiveValue(null);
                filePathCallbacks = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFileChosen(ValueCallback<Uri[]> filePathCallback, String acceptType) {
        // Keeps the WebView's callback until onActivityResult or a dialog cancel answers it.
        filePathCallbacks = filePathCallback;

        showChooseDialog();
    }

    /**
     * Item 0 of R.array.options launches a capture intent as request 0, and any other item
     * launches a pick intent as request 1. ignoreNextResume keeps the return from rebuilding the
     * page.
     */
    public void showChooseDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setOnCancelListener(new DialogCancelListener());
        builder.setTitle("选择");
        builder.setItems(R.array.options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ignoreNextResume = true;
                if (which == 0) {
                    chooserIntent = FileChooserHelper.createCaptureIntent();
                    InformationMessageActivity.this.startActivityForResult(chooserIntent, 0);
                } else {
                    chooserIntent = FileChooserHelper.createPickIntent();
                    InformationMessageActivity.this.startActivityForResult(chooserIntent, 1);
                }
            }
        });
        builder.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is always consumed. With backState 2, the first press leaves full
            // screen and resets the state to -1, and the next press navigates through goBack.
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
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void goBack() {
        // A reload requested by the page takes priority over navigation, and the mode is consumed
        // by this one reload.
        if (webReloadMode == 1) {
            webView.loadUrl(url, extraHeaders);
            webReloadMode = 0;
            return;
        }
        // When the web view still shows the exact url that was loaded, or has no history, the
        // activity finishes; otherwise it goes back one page.
        if (TextUtils.equals(webView.getUrl(), url)) {
            url = "about:blank";
            finish();
        } else {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                url = "about:blank";
                finish();
            }
        }
    }

    /**
     * 屏幕方向改变时回调
     *
     * @param newConfig Configuration
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switch (newConfig.orientation) {
            // Landscape: full-screen flags are set, rootLayout and bottomLayout are hidden, and
            // the bottom bar is reset to its non-editing state with the keyboard closed, so a
            // later return to portrait starts clean.
            case Configuration.ORIENTATION_LANDSCAPE:   // 横屏
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                rootLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                backState = 2;
                InputMethodManager systemService = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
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
                    systemService.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
                }
                break;
            // Portrait: window flags are restored and the commentType rules from onCollect are
            // reapplied, except that an unknown type hides bottomLayout.
            case Configuration.ORIENTATION_PORTRAIT:    // 竖屏
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                rootLayout.setVisibility(View.VISIBLE);
                isLandscape = false;

                // 横屏设置为竖屏时保留之前资讯对应的评论情况
                if ("1".equals(commentType)) {
                    bottomLayout.setVisibility(View.VISIBLE);
                    commentLayout.setEnabled(true);
                    commentTextView.setText("请写下评论...");
                    commentLayout.setVisibility(View.VISIBLE);
                } else if ("0".equals(commentType)) { // 暂未开放评论
                    commentLayout.setEnabled(false);
                    commentTextView.setText("暂未开放评论");
                    commentLayout.setVisibility(View.GONE);
                } else if ("2".equals(commentType)) { // 会员可以评论
                    bottomLayout.setVisibility(View.VISIBLE);
                    commentLayout.setEnabled(true);
                    commentTextView.setText("请写下评论...");
                    commentLayout.setVisibility(View.VISIBLE);
                } else if ("3".equals(commentType)) { // 不用登录可以评论
                    bottomLayout.setVisibility(View.VISIBLE);
                    commentLayout.setEnabled(true);
                    commentTextView.setText("请写下评论...");
                    commentLayout.setVisibility(View.VISIBLE);
                } else if ("4".equals(commentType)) { // 不用登录可以评论
                    bottomLayout.setVisibility(View.VISIBLE);
                    commentLayout.setEnabled(true);
                    commentTextView.setText("请写下评论...");
                    commentLayout.setVisibility(View.VISIBLE);
                } else if ("5".equals(commentType)) { // 不用登录可以评论
                    bottomLayout.setVisibility(View.VISIBLE);
                    commentLayout.setEnabled(true);
                    commentTextView.setText("请写下评论...");
                    commentLayout.setVisibility(View.VISIBLE);
                } else {
                    bottomLayout.setVisibility(View.GONE);
                }
                backState = 1;

                // 按js回调设置的底部显示状态恢复底部布局
                if (bottomVisible) {
                    bottomLayout.setVisibility(View.VISIBLE);
                } else {
                    bottomLayout.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }



    private void startScan(String content) {
        // Set before leaving, so returning from the scanner does not reload like state or set up
        // the web view again.
        ignoreNextResume = true;
        Intent intent = new Intent(InformationMessageActivity.this, ScanActivity.class);
        intent.putExtra("code", content);
        startActivity(intent);
    }

    // 获取eventbus消息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventbus(scanbean event) {
        Log.i("TAG", "EvnentBus:" + event.getUrl());
        // A url must be longer than one character. Loading it clears the title and hides the share
        // button, and the flag stops the next onResume from re-running initWebView with the
        // article url over the scanned page.
        if (event.getUrl() != null && event.getUrl().length() > 1) {
            ignoreNextResume = true;
            titleView.setText("");
            rightButton.setVisibility(View.GONE);
            webView.loadUrl(event.getUrl(), extraHeaders);
        }
    }
}
