/*
 * Shows the anchor show web page in an X5 WebView and routes the page's navigation requests to
 * native screens. The constructor inflates the layout, finds the WebView and loads the page at
 * once, with no network check. The page's type 3 request opens the anchor home screen with the
 * given id. Types 4 and 5 go to handleLiveJson, which shares the static AppState.canEnterLive gate
 * with the search fragment before entering a live room or starting the video player. No data is
 * pushed into this page, and the remaining bridge callbacks and the file chooser have empty
 * bodies.
 */
package com.ralnozo.sjtvim.sjtv.hiactivities.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.Toast;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.liveplayer.AliyunPlayerSkinWithPlayerActivity;
import com.ralnozo.sjtvim.openlive.entity.LiveEntity;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.WebViewUtil;
import com.ralnozo.sjtvim.sjtv.hiactivities.AnchorHomeActivity;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

/**
 * Lint is told to accept a fragment that has only this argument constructor.
 */
@SuppressLint("ValidFragment")
public class AnchorShowFragment extends Fragment implements WebViewUtil.X5WebChromeClient.X5FileChooserCallback {

    private WebView webView;
    private Context context;
    private String category;
    public View rootView;
    private String label;

    /**
     * The page is set up and loaded here, before attachment. The given Context is kept for
     * starting the anchor home, live and player screens.
     */
    public AnchorShowFragment(Context context, String category, String label) {
        this.context = context;
        this.category = category;
        this.label = label;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Its own layout: fragment_webview_layout holds a system WebView (AnchorSearchFragment, WebFragment),
        // and this page runs on the X5 one.
        rootView = layoutInflater.inflate(R.layout.fragment_anchor_show_layout, null);
        initViews();
        loadAnchorPage();
    }

    private void initViews() {
        // Unlike the search fragment, no offline placeholder or network check is set up, so the
        // page loads whatever the network state.
        webView = rootView.findViewById(R.id.wb_view);
    }

    private void loadAnchorPage() {
        String path = "https://app.example/#/AnchorShow";
        // The X5 setup takes this fragment as its file chooser callback. Of the bridge methods,
        // only onNextActivity acts, so onPageLoaded sends nothing to this page.
        WebViewUtil.setupX5WebViewWithFileChooser(context, webView, path, this, new WebViewUtil.JsCallback() {
            @Override
            public void onLogin() {

            }

            @Override
            public void onNewsLike(String json) {

            }

            @Override
            public void onShare(String shareTarget, String url, String pageTitle) {

            }

            @Override
            public void onAddComment(String type, String commentId, String parentId, String toUserId, String toUsername, String toAvatar, String firstId) {

            }

            @Override
            public void onCloseView() {

            }

            @Override
            public void onPageLoaded() {

            }

            @Override
            public void onCollect(String body) {

            }

            @Override
            public void onNetworkTypeSet() {

            }

            @Override
            public void onNextActivity(String body) {
                // A missing type or id throws, is caught and logged, and nothing opens. type is
                // compared as text against "3", "4" and "5"; any other value is ignored.
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    String type = jsonObject.getString("type");
                    String id = jsonObject.getString("id");
                    if ("3".equals(type)) {
                        Intent intent6 = new Intent(context, AnchorHomeActivity.class);
                        intent6.putExtra("id", id);
                        context.startActivity(intent6);
                    }  else if ("4".equals(type)) {
                        handleLiveJson(body);
                    } else if (TextUtils.equals("5", "" + type)) {
                        handleLiveJson(body);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onGetShareUrl(String body) {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onSetTitle(String body) {

            }

            @Override
            public void onShowCommentUI() {

            }

            @Override
            public void onShareMessage(String body) {

            }

            @Override
            public void onHideCommentUI() {

            }

            @Override
            public void onShopCarClick(String body) {

            }

            @Override
            public void onOpenFile() {

            }

            @Override
            public void onCameraScan(String body) {

            }

            @Override
            public void onLiveRefresh() {

            }

            @Override
            public void onLiveRefreshData(String body) {

            }

            @Override
            public void onVolumeChanged(String body) {

            }

            @Override
            public void onBrightnessChanged(String body) {

            }

            @Override
            public void onFunctionX(String body) {

            }

            @Override
            public void onFunctionZ(String body) {

            }
        });
    }

    @Override
    public void onFileChosen(ValueCallback<Uri[]> mUploadMessage, String acceptType) {

    }

    /**
     * Empty or null json does nothing. type is reparsed with getInt, so both 4 and "4" are
     * accepted. A case 4 call leaves AppState.canEnterLive false, and nothing in this class
     * sets it back, so later calls here are dropped.
     */
    private void handleLiveJson(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                int type = jsonObject.getInt("type");
                if (AppState.canEnterLive) {// 标志为真时才处理，处理前先置为假
                    AppState.canEnterLive = false;
                    switch (type) {
                        case 4: {//直播
                            LiveEntity entity = new LiveEntity();
                            // A missing id or uId throws after the flag was cleared, which leaves
                            // it false.
                            entity.setId(jsonObject.getInt("id"));
                            entity.setUserId(jsonObject.getString("uId"));
                            com.ralnozo.sjtvim.sjtv.channel.live.LiveFragment.enterLive(context, entity);
                            break;
                        }
                        case 5: {//视频
                            // The flag is reset before url is read, so the empty-address return
                            // and any missing video field leave the gate open for the next
                            // request.
                            AppState.canEnterLive = true;
                            String url = jsonObject.getString("url");
                            // An empty url or the text "null" shows a toast and returns without
                            // starting the player.
                            if (TextUtils.isEmpty(url) || TextUtils.equals(url, "null")) {
                                Toast.makeText(context, "视频地址不存在", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            LiveEntity entity = new LiveEntity();
                            entity.setId(jsonObject.getInt("id"));
                            entity.setUserId(jsonObject.getString("uId"));
                            entity.setUrl(jsonObject.getString("headImg"));
                            entity.setNiceName(jsonObject.getString("name"));
                            entity.setPlayUrl(url);
                            entity.setTag(jsonObject.getString("vshow"));
                            entity.setContent(jsonObject.getString("zhaiYao"));
                            // isMsg must be an integer or numeric text, or the exception below
                            // skips the player.
                            entity.setCommentType(jsonObject.getInt("isMsg"));
                            entity.setShareUrl(jsonObject.getString("shareurl"));
                            entity.setRoomName(jsonObject.getString("roomName"));
                            entity.setShareTitle(jsonObject.getString("sharetitle"));
                            // The filled entity is passed to the player screen under the "entity"
                            // extra key.
                            Intent intent = new Intent(context, AliyunPlayerSkinWithPlayerActivity.class);
                            intent.putExtra("entity", entity);
                            context.startActivity(intent);
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
