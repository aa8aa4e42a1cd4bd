/*
 * Shows a fixed feedback web page in the X5 WebView configured by WebViewUtil, under the title
 * 投诉意见. onCreate binds the title-bar views, loads the page and wires the back button, in that
 * order. Of the bridge callbacks only onCloseView acts: it closes the screen, so the page itself
 * can end it. All the other callbacks do nothing.
 */
package com.ralnozo.sjtvim.sjtv.my;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.sjtv.util.WebViewUtil;
import com.tencent.smtt.sdk.WebView;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity {

    private ImageButton leftButton;
    private TextView titleView;
    private ImageButton rightButton;
    /**
     * Set up once in initData and not touched by any other method.
     */
    private WebView webView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initViews();
        initData();
        onClick();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        leftButton = (ImageButton) findViewById(R.id.imgbtn_left);
        titleView = (TextView) findViewById(R.id.tv_title);
        rightButton = (ImageButton) findViewById(R.id.imgbtn_right);
        webView = (WebView) findViewById(R.id.wb_view);

        // INVISIBLE rather than GONE hides the right button but keeps its space in the title bar.
        rightButton.setVisibility(View.INVISIBLE);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        titleView.setText("投诉意见");

        // The page address is fixed here rather than read from preferences. WebViewUtil takes a
        // complete JsCallback, so every method is present even where it does nothing.
        WebViewUtil.setupX5WebView(this,webView, "https://www.service.example/h5/feedback.html", new WebViewUtil.JsCallback() {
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
            public void onAddComment(String type, String commentId, String parentId, String toUserId, String toUsername, String toAvatar, String firstId) {

            }

            @Override
            public void onCloseView() {
                // The only callback with an effect: when WebViewUtil reports onCloseView, the
                // screen finishes just as the back button does.
                FeedbackActivity.this.finish();
            }

            @Override
            public void onNextActivity(String url) {

            }

            @Override
            public void onPageLoaded() {

            }

            @Override
            public void onCollect(String type) {

            }

            @Override
            public void onNetworkTypeSet() {

            }

            @Override
            public void onGetShareUrl(String newsId) {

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
            public void onShareMessage(String message) {

            }

            @Override
            public void onHideCommentUI() {

            }

            @Override
            public void onShopCarClick(String url) {

            }

            @Override
            public void onOpenFile() {

            }

            @Override
            public void onCameraScan(String data) {

            }

            @Override
            public void onLiveRefresh() {

            }

            @Override
            public void onLiveRefreshData(String data) {

            }

            @Override
            public void onVolumeChanged(String volume) {

            }

            @Override
            public void onBrightnessChanged(String brightness) {

            }

            @Override
            public void onFunctionX(String param) {

            }

            @Override
            public void onFunctionZ(String param) {

            }
        });
    }

    /**
     * 控件点击监听
     */
    private void onClick() {
        // Back only finishes and sets no result, so a caller that used startActivityForResult
        // receives RESULT_CANCELED.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
