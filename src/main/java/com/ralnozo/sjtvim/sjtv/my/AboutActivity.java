/*
 * Shows a read-only web page in the X5 WebView that WebViewUtil sets up, taking the page address
 * from the app preference "about_us". onCreate inflates the layout and passes control to
 * initViews. initViews binds the title-bar views, sets a fixed title, loads the page only when an
 * address is stored, and wires the back button. Every bridge callback does nothing except
 * onCameraScan, which only writes to the log.
 */
package com.ralnozo.sjtvim.sjtv.my;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.sjtv.util.PrefsUtil;
import com.ralnozo.sjtvim.sjtv.util.WebViewUtil;
import com.tencent.smtt.sdk.WebView;

/**
 * 关于我们
 */
public class AboutActivity extends BaseActivity {

    /**
     * Set up by initViews. When no address is stored, setupX5WebView is never called and the view
     * stays blank.
     */
    private WebView webView;
    private ImageButton leftButton;
    private TextView titleView;
    private ImageButton rightButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initViews();

    }

    private void initViews() {
        leftButton = (ImageButton) findViewById(R.id.imgbtn_left);
        titleView = (TextView) findViewById(R.id.tv_title);
        rightButton = (ImageButton) findViewById(R.id.imgbtn_right);
        webView = (WebView) findViewById(R.id.wb_view);

        // INVISIBLE rather than GONE hides the right button but keeps its space in the title bar.
        rightButton.setVisibility(View.INVISIBLE);

        titleView.setText("关于我们");

        // Falls back to an empty string when the preference is absent. The cast throws if a value
        // of another type is stored under this key.
        String urlText = (String) PrefsUtil.getAppPref(this, "about_us", "");
        // An empty or missing address skips the WebView setup entirely, leaving a blank page that
        // can still be closed with the back button.
        if (!CommonUtils.isEmptyString(urlText)) {
            // WebViewUtil takes a complete JsCallback, so every method is implemented even though
            // this page reacts to almost none of them.
            WebViewUtil.setupX5WebView(this, webView, urlText, new WebViewUtil.JsCallback() {
                @Override
                public void onLogin() {

                }

                @Override
                public void onNewsLike(String newsId) {

                }

                @Override
                public void onShare(String shareTarget, String url, String pageTitle) {

                }

                @Override
                public void onAddComment(String type, String commentId, String parentId,
                                         String toUserId, String toUsername, String toAvatar, String firstId) {

                }

                @Override
                public void onCloseView() {

                }

                @Override
                public void onNextActivity(String path) {

                }

                @Override
                public void onPageLoaded() {

                }

                @Override
                public void onCollect(String newsId) {

                }

                @Override
                public void onNetworkTypeSet() {

                }

                @Override
                public void onGetShareUrl(String shareContent) {

                }

                @Override
                public void onStart() {

                }

                @Override
                public void onSetTitle(String title) {

                }

                @Override
                public void onShowCommentUI() {

                }

                @Override
                public void onShareMessage(String shareContent) {

                }

                @Override
                public void onHideCommentUI() {

                }

                @Override
                public void onShopCarClick(String shopCarUrl) {

                }

                @Override
                public void onOpenFile() {

                }

                @Override
                public void onCameraScan(String data) {
                    // Only logs the scanned payload; nothing else on this screen uses it.
                    Log.i("scan","=============000001"+data);
                }

                @Override
                public void onLiveRefresh() {

                }

                @Override
                public void onLiveRefreshData(String data) {

                }

                @Override
                public void onVolumeChanged(String data) {

                }

                @Override
                public void onBrightnessChanged(String data) {

                }
                @Override
                public void onFunctionX(String data) {

                }
                @Override
                public void onFunctionZ(String data) {

                }
            });
        }
        // Registered outside the address check so the screen can always be closed, even when no
        // page was loaded.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AboutActivity.this.finish();
            }
        });


    }
}
