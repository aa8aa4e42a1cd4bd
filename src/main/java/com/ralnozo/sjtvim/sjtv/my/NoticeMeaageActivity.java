/*
 * Shows one notification's detail page in a WebView. The address comes from the intent's "url"
 * extra, and a share button appears once the page reports an address to share. When the intent's
 * "type" is 1, initViews appends the user id and token, both run through DesCipher.encrypt, as
 * query parameters before loading. The JsCallback acts only in onGetShareUrl, which stores the
 * reported address in shareUrl and shows or hides the right button on the UI thread; tapping that
 * button opens a share dialog for shareUrl. Back, from the header button or the key, steps back
 * through the web history before finishing, and finish always reports RESULT_OK.
 */
package com.ralnozo.sjtvim.sjtv.my;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.sjtv.share.ShareDialogHelper;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.sjtv.util.DesCipher;
import com.ralnozo.sjtvim.sjtv.util.ShareHelper;
import com.ralnozo.sjtvim.sjtv.util.WebViewUtil;

/**
 * 通知详情
 */
public class NoticeMeaageActivity extends BaseActivity implements WebViewUtil.SystemWebChromeClient.SystemFileChooserCallback {
    private ImageButton leftButton;                  ////头部左边按钮
    private TextView titleView;                      ////头部标题
    private ImageButton rightButton;
    private WebView webView;
    /**
     * Assigned only from onGetShareUrl with a non-empty value. The right button that reads it
     * starts INVISIBLE and becomes visible only in that same branch.
     */
    private String shareUrl;
    /**
     * Stays -1 when the intent carries no "type" extra, which skips the parameter rewrite.
     */
    private int messageType = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information_message);
        initViews();
    }

    @Override
    public void finish() {
        setResult(RESULT_OK);
        super.finish();
    }

    private void initViews() {
        leftButton = (ImageButton) findViewById(R.id.imgbtn_left);
        titleView = (TextView) findViewById(R.id.tv_title);
        rightButton = (ImageButton) findViewById(R.id.imgbtn_right);

        webView = (WebView) findViewById(R.id.wv_msg);

        rightButton.setVisibility(View.INVISIBLE);
        titleView.setText("通知");
        messageType = getIntent().getIntExtra("type", -1);
        String url = getIntent().getStringExtra("url");
        if (1 == messageType) {
            //类型为1时在地址后追加加密的用户ID和token
            try {
                // Both values are computed before url is changed, so if either encrypt call
                // throws, the catch leaves url as it was and the page loads without them. A null
                // url with type 1 also throws inside this try, at contains, and is caught the same
                // way.
                String userId = DesCipher.encrypt("" + AppState.loginInfo.getData().getId());
                String token = DesCipher.encrypt(AppState.loginInfo.getData().getToken());
                // Chooses & or ? so the parameters join any query already present, e.g. a url
                // ending in ?id=5 becomes ...?id=5&userid=U&token=T, while a url with no query
                // gets ?userid=U&token=T.
                if (url.contains("?")) {
                    url = url + "&userid=" + userId + "&token=" + token;
                } else {
                    url = url + "?userid=" + userId + "&token=" + token;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // When CommonUtils.isEmptyString reports the url empty, no page is set up, but both header
        // buttons below are still wired.
        if (!CommonUtils.isEmptyString(url)) {
            WebViewUtil.setupSystemWebView(this, webView, url, this, new WebViewUtil.JsCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSetTitle(String s) {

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
                public void onCloseView() {

                }

                @Override
                public void onShowCommentUI() {

                }

                @Override
                public void onHideCommentUI() {

                }

                @Override
                public void onNextActivity(String s) {

                }

                @Override
                public void onLiveRefresh() {

                }

                @Override
                public void onLiveRefreshData(String s) {

                }

                @Override
                public void onCameraScan(String s) {

                }

                @Override
                public void onOpenFile() {

                }

                @Override
                public void onNewsLike(String s) {

                }

                @Override
                public void onShare(String shareTarget, String url, String pageTitle) {

                }

                @Override
                public void onShopCarClick(String newsInfo) {

                }

                @Override
                public void onAddComment(String type, String commentId, String parentId, String toUserId, String toUsername, String toAvatar, String firstId) {

                }

                @Override
                public void onPageLoaded() {

                }

                @Override
                public void onLogin() {

                }

                @Override
                public void onCollect(String s) {

                }

                @Override
                public void onNetworkTypeSet() {

                }

                @Override
                public void onShareMessage(String s) {

                }

                @Override
                public void onGetShareUrl(String url) {

                    Log.d("dd", "### shareurl === " + url);
                    final String finalURL = url;
                    // The button change is posted with runOnUiThread so it runs on the main thread
                    // whichever thread calls onGetShareUrl; finalURL is the final copy the
                    // anonymous Runnable captures.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!CommonUtils.isEmptyString(finalURL)) {
                                NoticeMeaageActivity.this.shareUrl = finalURL;
                                rightButton.setVisibility(View.VISIBLE);
                            } else {
                                // An empty report hides the button with GONE but leaves any
                                // earlier shareUrl in place.
                                rightButton.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            });
        }
        // Behaves the same as the back key in onKeyDown: it steps back through the WebView history
        // and finishes only when there is nothing left to go back to.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the url the page reported, titled with the page's own title.
                final String title = webView.getTitle();
                // The summary is the header text, which initViews sets to 通知, not text from the
                // page.
                final String summary = titleView.getText().toString();
                final ShareHelper shareHelper = new ShareHelper(NoticeMeaageActivity.this);
                // Each ShareCallback method receives a url from the dialog, and that url is the
                // one passed to ShareHelper. The two shareWebToWx calls decode the bundled logo on
                // every tap and differ only in their last argument, as do the two shareToQq calls,
                // which pass a fixed remote logo address. sharedToSina does nothing.
                ShareDialogHelper.showShareDialog(NoticeMeaageActivity.this, shareUrl, new ShareDialogHelper.ShareCallback() {
                    @Override
                    public void sharedToWXFriend(String url) {
                        shareHelper.shareWebToWx(title, url, summary, BitmapFactory.decodeResource(getResources(), R.mipmap.img_share_logo_icon), 0);
                    }

                    @Override
                    public void sharedToWXFriendCircle(String url) {
                        shareHelper.shareWebToWx(title, url, summary, BitmapFactory.decodeResource(getResources(), R.mipmap.img_share_logo_icon), 1);
                    }

                    @Override
                    public void sharedToQQFriend(String url) {
                        shareHelper.shareToQq(title, summary, url, "https://admin.portal.example/skin/logo.png", 2);
                    }

                    @Override
                    public void sharedToQQZone(String url) {
                        shareHelper.shareToQq(title, summary, url, "https://admin.portal.example/skin/logo.png", 1);
                    }

                    @Override
                    public void sharedToSina(String url) {

                    }
                });
            }
        });
    }

    @Override
    public void onFileChosen(android.webkit.ValueCallback<Uri[]> valueCallback, String s) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true in both branches, so super never handles the back key; every other key goes
        // to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
