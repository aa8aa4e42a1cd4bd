/*
 * Shows an activity page in an X5 WebView and links the page's script calls back to native
 * screens, login and sharing. onCreate only binds views. The page address is built on the first
 * onResume from intent extras plus encrypted query parameters. Script callbacks write shared
 * fields (shareUrl, title, summary, jsMethod) that the share button and onResume read later. A
 * login started from the page sets isLoginRequired, so the resume after LoginActivity returns
 * pushes the user id into the page instead of rebuilding it.
 */
package com.ralnozo.sjtvim.sjtv.information;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.sjtv.bean.ToNextViewTypeBean;
import com.ralnozo.sjtvim.sjtv.share.ShareDialogHelper;
import com.ralnozo.sjtvim.sjtv.user.LoginActivity;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.sjtv.util.DesCipher;
import com.ralnozo.sjtvim.sjtv.util.GsonUtil;
import com.ralnozo.sjtvim.sjtv.util.ShareHelper;
import com.ralnozo.sjtvim.sjtv.util.WebViewUtil;
import com.ralnozo.sjtvim.sjtv.webactivity.WebViewActivity;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

/**
 * 活动消息页面
 */

public class ActivityMessageActivity extends BaseActivity {

    private ImageButton backButton;
    private ImageButton shareButton;
    private TextView titleView;
    private WebView webView;
    /**
     * Starts as the raw address from the intent and is then replaced by that address plus the
     * encrypted query string; only the final value is handed to the WebView.
     */
    private String url;
    private String activityId;
    private String title;
    private String activityType;
    /**
     * Fallback share link passed to the share dialog. It is replaced when the page reports a
     * non-empty address through onGetShareUrl or sends one in onShareMessage.
     */
    private String shareUrl = "https://www.download-site.example/h5/download.html";
    private String imageUrl;
    /**
     * Last method name the page sent through onLiveRefreshData. It is cleared on each initData
     * call and checked in onResume to decide whether the user id must be resent after a login.
     */
    private String jsMethod = "";
    private String summary = "";//分享的摘要
    /**
     * Set when the page asks for login. onResume consumes it once, so only the first resume after
     * the login screen resends the user id.
     */
    private boolean isLoginRequired = false;//是否进行过登录操作
    /**
     * Guards initData and onClick so that the WebView setup and listener wiring happen on the
     * first resume only, not each time the activity comes back to the front.
     */
    private boolean isDataLoaded = false;//页面是否已加载

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_activity);
        // Only views are bound here. Data loading waits for onResume, so that onResume can tell a
        // first start from a return from the login screen.
        initViews();
    }

    @Override
    public void finish() {
        // Every exit path, including the page's close request, reports RESULT_OK to a caller that
        // started this screen for a result.
        setResult(RESULT_OK);
        super.finish();
    }

    private void initViews() {
        backButton = (ImageButton) this.findViewById(R.id.imgbtn_left);
        shareButton = (ImageButton) this.findViewById(R.id.imgbtn_right);
        titleView = (TextView) this.findViewById(R.id.tv_title);
        webView = (WebView) this.findViewById(R.id.wv_web);
        shareButton.setImageResource(R.mipmap.img_share_icon);

        // The share button stays hidden until the page supplies a share address through
        // onGetShareUrl. The icon is set beforehand so it is ready when the button is shown.
        shareButton.setVisibility(View.GONE);

    }

    private void initData() {
        jsMethod = "";
        Intent intent = getIntent();
        if (intent != null) {
            url = getIntent().getStringExtra("url");
            // Defaults to -1, so a missing extra is treated like any non-zero type and gets the
            // query string appended.
            int intent_type = getIntent().getIntExtra("intent_type", -1);
            title = getIntent().getStringExtra("title");
            activityId = getIntent().getStringExtra("activity_id");
            activityType = getIntent().getStringExtra("activity_type");
            imageUrl = getIntent().getStringExtra("activity_img_url");
            summary = getIntent().getStringExtra("Zhaiyao");
            titleView.setText(title);
            try {
                // Any type other than 0 appends userid, token, id, type and isphone. For example,
                // with a stored login of id 42 the address becomes
                // url?userid=42&token=E(token)&id=E(activityId)&type=E(activityType)&isphone=E("1"),
                // where E is DesCipher.encrypt.
                if (intent_type != 0) {
                    String encryString = DesCipher.encrypt(this.activityId);
                    String atype = DesCipher.encrypt(activityType);
                    String istrue = DesCipher.encrypt("1");
                    // loadLoginInfo picks the branch. When it returns false the page gets userid 0
                    // and an empty token, while id, type and isphone are still encrypted.
                    if (CommonUtils.loadLoginInfo(this)) {
                        String mtoken = DesCipher.encrypt(AppState.loginInfo.getData().getToken());
                        url = url + "?userid=" + AppState.loginInfo.getData().getId() + "&token=" + mtoken + "&id=" + encryString + "&type=" + atype + "&isphone=" + istrue + "";
                    } else {
                        url = url + "?userid=" + "0" + "&token=" + "" + "&id=" + encryString + "&type=" + atype + "&isphone=" + istrue + "";
                    }
                } else {
                    // Type 0 loads the address unchanged and keeps sharing hidden.
                    shareButton.setVisibility(View.GONE);
                }

                // This call sits inside the same try as the encryption. If any DesCipher call
                // throws, the stack trace is printed and the WebView is never given an address.
                WebViewUtil.setupX5WebView(this, webView, url, new WebViewUtil.JsCallback() {
                    @Override
                    public void onLogin() {
                        isLoginRequired = true;//表示进行了登录操作
                        // The flag is set before LoginActivity starts, so the onResume that runs
                        // when this screen returns knows to resend the user id rather than do
                        // nothing.
                        Intent intent = new Intent(ActivityMessageActivity.this, LoginActivity.class);
                        ActivityMessageActivity.this.startActivity(intent);
                    }

                    @Override
                    public void onCloseView() {
                        finish();
                    }

                    @Override
                    public void onNextActivity(String toNextActivity) {
                        Log.e("----toNextActivity----", toNextActivity);
                        // The page sends a JSON description of the target. Types 14 and 15 are
                        // routed by showtype, and any other type or showtype starts nothing.
                        ToNextViewTypeBean controlBean = GsonUtil.fromJson(toNextActivity, ToNextViewTypeBean.class);
                        if ("14".equals(controlBean.getType())) {
                            // Showtypes 0 and 1 open WebViewActivity with type "1". The id becomes
                            // a string by concatenation with an empty string.
                            if ("0".equals(controlBean.getShowtype()) || "1".equals(controlBean.getShowtype())) {
                                Intent it = new Intent(ActivityMessageActivity.this, WebViewActivity.class);
                                it.putExtra("type", "1");
                                it.putExtra("id", "" + controlBean.getId());
                                it.putExtra("shareurl", controlBean.getShareurl());
                                it.putExtra("title", controlBean.getTitle());
                                it.putExtra("url", controlBean.getUrl());
                                ActivityMessageActivity.this.startActivity(it);
                            } else if ("2".equals(controlBean.getShowtype())) {
                                // Showtypes 2 and 3 both open InformationMessageActivity and
                                // differ only in the imgtitle extra, 2 or 3.
                                Intent it = new Intent();
                                it.setClass(ActivityMessageActivity.this, InformationMessageActivity.class);
                                it.putExtra("id", "" + controlBean.getId());
                                it.putExtra("url", controlBean.getUrl());
                                it.putExtra("shareurl", controlBean.getShareurl());
                                it.putExtra("title", controlBean.getTitle());
                                it.putExtra("imgtitle", 2);
                                ActivityMessageActivity.this.startActivity(it);

                            } else if ("3".equals(controlBean.getShowtype())) {
                                Intent it = new Intent();
                                it.setClass(ActivityMessageActivity.this, InformationMessageActivity.class);
                                it.putExtra("id", "" + controlBean.getId());
                                it.putExtra("url", controlBean.getUrl());
                                it.putExtra("shareurl", controlBean.getShareurl());
                                it.putExtra("title", controlBean.getTitle());
                                it.putExtra("imgtitle", 3);
                                ActivityMessageActivity.this.startActivity(it);
                            }

                        } else if ("15".equals(controlBean.getType())) {
                            // Same routing as type 14: showtypes 0 and 1 go to WebViewActivity,
                            // and 2 and 3 go to InformationMessageActivity with the matching
                            // imgtitle.
                            if ("0".equals(controlBean.getShowtype()) || "1".equals(controlBean.getShowtype())) {
                                Intent it = new Intent(ActivityMessageActivity.this, WebViewActivity.class);
                                it.putExtra("type", "1");
                                it.putExtra("id", "" + controlBean.getId());
                                it.putExtra("shareurl", controlBean.getShareurl());
                                it.putExtra("title", controlBean.getTitle());
                                it.putExtra("url", controlBean.getUrl());
                                ActivityMessageActivity.this.startActivity(it);
                            } else if ("2".equals(controlBean.getShowtype())) {
                                Intent it = new Intent();
                                it.setClass(ActivityMessageActivity.this, InformationMessageActivity.class);
                                it.putExtra("id", "" + controlBean.getId());
                                it.putExtra("url", controlBean.getUrl());
                                it.putExtra("shareurl", controlBean.getShareurl());
                                it.putExtra("title", controlBean.getTitle());
                                it.putExtra("imgtitle", 2);
                                ActivityMessageActivity.this.startActivity(it);

                            } else if ("3".equals(controlBean.getShowtype())) {
                                Intent it = new Intent();
                                it.setClass(ActivityMessageActivity.this, InformationMessageActivity.class);
                                it.putExtra("id", "" + controlBean.getId());
                                it.putExtra("url", controlBean.getUrl());
                                it.putExtra("shareurl", controlBean.getShareurl());
                                it.putExtra("title", controlBean.getTitle());
                                it.putExtra("imgtitle", 3);
                                ActivityMessageActivity.this.startActivity(it);
                            }
                        }

                    }

                    @Override
                    public void onPageLoaded() {

                        // The script call needs the user's phone, so nothing is sent when no login
                        // is stored.
                        if (AppState.loginInfo == null) return;

                        // Calls the page's getUserId with the phone number placed directly into
                        // the call text. The function's return value arrives as an Object and is
                        // only logged.
                        webView.evaluateJavascript("javascript:getUserId(" + AppState.loginInfo.getData().getPhone() + ")", new ValueCallback() {
                            @Override
                            public void onReceiveValue(Object value) {
                                logValue((String) value);
                            }

                            public void logValue(String log) {
                                Log.d("onReceiveValue:", log);
                            }
                        });
                    }

                    @Override
                    public void onShopCarClick(String url) {

                    }

                    @Override
                    public void onShare(String shareTarget, String url, String pageTitle) {

                    }

                    @Override
                    public void onAddComment(String type, String commentId, String parentId, String toUserId, String
                            toUsername, String toAvatar, String firstId) {

                    }

                    @Override
                    public void onFunctionX(String url) {
                    }

                    @Override
                    public void onGetShareUrl(final String shareurl) {
                        Log.d("dd", "### shareurl === " + shareurl);
                        // View changes are posted to the UI thread. A non-empty address replaces
                        // shareUrl and reveals the share button; an empty one hides the button
                        // again.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!CommonUtils.isEmptyString(shareurl)) {
                                    shareUrl = shareurl;
                                    shareButton.setVisibility(View.VISIBLE);
                                } else {
                                    shareButton.setVisibility(View.GONE);
                                }
                            }
                        });
                    }

                    @Override
                    public void onLiveRefresh() {

                    }

                    @Override
                    public void onSetTitle(final String title) {
                        // Posted to the UI thread because it changes a view. The title field used
                        // for sharing is not changed here.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                titleView.setText(title);
                            }
                        });
                    }

                    @Override
                    public void onStart() {

                    }


                    @Override
                    public void onShareMessage(String shareMsg) {
                        Log.e("----shareMsg----", shareMsg);
                        // Updates the values the share button will use. shareUrl and title are
                        // always overwritten, even with null, while summary keeps its value unless
                        // the message text is non-empty.
                        ToNextViewTypeBean datas = GsonUtil.fromJson(shareMsg, ToNextViewTypeBean.class);
                        shareUrl = datas.getShareurl();
                        title = datas.getTitle();
                        if (!TextUtils.isEmpty(datas.getMsg())) {
                            summary = datas.getMsg();
                        }
                    }

                    @Override
                    public void onOpenFile() {

                    }

                    @Override
                    public void onNetworkTypeSet() {

                    }

                    @Override
                    public void onNewsLike(String value) {

                    }

                    @Override
                    public void onShowCommentUI() {

                    }

                    @Override
                    public void onCameraScan(String hjson) {
                        Log.i("scan", "=============000002" + hjson);

                    }

                    @Override
                    public void onHideCommentUI() {

                    }

                    @Override
                    public void onLiveRefreshData(String json) {
                        // An empty payload is ignored. Otherwise the method name is stored so
                        // onResume can resend the user id after a login, and for
                        // synews_Type_USERID the id is also sent at once. Unparseable JSON only
                        // prints a stack trace and leaves jsMethod unchanged.
                        if (!TextUtils.isEmpty(json)) {
                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                if (jsonObject.has("method")) {
                                    jsMethod = jsonObject.getString("method");
                                    if (TextUtils.equals(jsMethod, "synews_Type_USERID")) {
                                        CommonUtils.sendUserIdToWebView(webView);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onVolumeChanged(String value) {

                    }

                    @Override
                    public void onBrightnessChanged(String value) {

                    }

                    @Override
                    public void onCollect(String json) {

                    }

                    @Override
                    public void onFunctionZ(String json) {

                    }
                });


            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Wired once, from the first onResume, after initData has set the fields these handlers read.
     */
    private void onClick() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button walks back through web history first and closes the screen only
                // when there is no earlier page.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // An empty summary is replaced with a fixed default text before the dialog opens,
                // and that text stays for later shares.
                if (CommonUtils.isEmptyString(summary)) {
                    summary = "悦城通，最沈阳。";
                }

                final ShareHelper shareHelper = new ShareHelper(ActivityMessageActivity.this);
                // shareUrl is read when the button is clicked. title and summary are read only
                // when a target is chosen, so updates the page sends in between still apply.
                ShareDialogHelper.
                        showShareDialog(ActivityMessageActivity.this,
                                shareUrl,
                                new ShareDialogHelper.ShareCallback() {
                                    @Override
                                    public void sharedToWXFriend(String url) {
                                        // Both Wx targets send the title, the url given by the
                                        // dialog, the summary and the bundled logo bitmap. The
                                        // last argument, 0 here and 1 for the circle target,
                                        // selects the destination.
                                        Bitmap bm = BitmapFactory.decodeResource(getResources(),
                                                R.mipmap.img_share_logo_icon);
                                        shareHelper.shareWebToWx(title, url, summary, bm, 0);
                                    }

                                    @Override
                                    public void sharedToWXFriendCircle(String url) {
                                        Bitmap bm = BitmapFactory.decodeResource(getResources(),
                                                R.mipmap.img_share_logo_icon);
                                        shareHelper.shareWebToWx(title, url, summary, bm, 1);
                                    }

                                    @Override
                                    public void sharedToQQFriend(String url) {
                                        // Both Qq targets use the fixed download page and the
                                        // imageUrl extra rather than the dialog's url. The last
                                        // argument is 2 for a friend and 1 for the zone target.
                                        shareHelper.shareToQq(title, summary, "https://www.download-site.example/h5/download.html", imageUrl, 2);
                                    }

                                    @Override
                                    public void sharedToQQZone(String url) {
                                        shareHelper.shareToQq(title, summary, "https://www.download-site.example/h5/download.html", imageUrl, 1);
                                    }

                                    @Override
                                    public void sharedToSina(String url) {

                                    }

                                });

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        //判断是否进行过登录操作
        if (isLoginRequired) {
            // Back from the login screen: the flag is cleared so this branch runs once. The user
            // id is sent only if the page had earlier asked for it with synews_Type_USERID.
            isLoginRequired = false;
            if (TextUtils.equals("synews_Type_USERID", jsMethod)) {
                CommonUtils.sendUserIdToWebView(webView);
            }
        } else if (!isDataLoaded) {
            // First resume only: build and load the page, then attach the button listeners. Later
            // resumes without a pending login do nothing here.
            isDataLoaded = true;
            initData();
            onClick();
        }
    }

    /**
     * 改写物理按键返回的逻辑
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key steps back through web history when possible and consumes the event;
        // otherwise the event goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();//返回上一页面
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait clears fullscreen and forces the status bar back, and landscape does the
        // reverse. Any other orientation value leaves the window flags as they are.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT://切换竖屏时，退出全屏
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:    //切换至横屏时，隐藏状态栏
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
        }
    }
}
