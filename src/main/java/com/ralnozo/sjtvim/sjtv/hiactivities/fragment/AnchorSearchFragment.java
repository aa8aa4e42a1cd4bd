/*
 * Shows an anchor search web page in a system WebView and acts on the messages the page sends back
 * through the WebViewUtil bridge. The constructor inflates the layout, finds the views and loads
 * the page; when there is no network it shows an offline placeholder instead. When the page
 * reports that it has loaded, or sends a refresh message with the matching method, the search text
 * is pushed into the page through getAndroidContent. Navigation requests open the anchor home
 * screen for type 3, and hand types 4 and 5 to handleLiveJson. That method uses the shared
 * AppState.canEnterLive flag to decide whether to enter a live room or open the video player.
 */
package com.ralnozo.sjtvim.sjtv.hiactivities.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.IMApplication;
import com.ralnozo.sjtvim.liveplayer.AliyunPlayerSkinWithPlayerActivity;
import com.ralnozo.sjtvim.openlive.entity.LiveEntity;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.WebViewUtil;
import com.ralnozo.sjtvim.sjtv.hiactivities.AnchorHomeActivity;
import com.ralnozo.sjtvim.util.NetworkUtil;
import com.tencent.smtt.sdk.ValueCallback;

import org.json.JSONObject;

/**
 * The annotation silences the lint check for fragments without a no-argument constructor, which
 * this class lacks.
 */
@SuppressLint("ValidFragment")
public class AnchorSearchFragment extends Fragment implements WebViewUtil.SystemWebChromeClient.SystemFileChooserCallback {

    private WebView webView;
    private Context context;
    /**
     * The text pushed to the page on load and on the "synews_Type_ID" refresh; it is set only in
     * the constructor.
     */
    private String searchContent;
    public View rootView;
    private String label;
    private ImageView backgroundImage;
    private RelativeLayout noMessageLayout;
    private TextView noNetText;

    /**
     * All view setup and the page load run here, before the fragment is attached, so the given
     * Context must already be usable. The same Context is later used to start activities. rootView
     * is inflated with no parent.
     */
    public AnchorSearchFragment(Context context, String searchContent, String label) {
        this.context = context;
        this.searchContent = searchContent;
        this.label = label;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        rootView = layoutInflater.inflate(R.layout.fragment_webview_layout, null);
        initViews();
        loadSearchPage();
    }

    private void initViews() {
        webView = rootView.findViewById(R.id.wb_view);
        noMessageLayout = rootView.findViewById(R.id.rl_no_message);
        noNetText = rootView.findViewById(R.id.tv_no_net_text);
        backgroundImage = rootView.findViewById(R.id.img_bg);
        // Starts with the no-message background; loadSearchPage swaps in the network error image
        // when offline.
        backgroundImage.setImageResource(R.mipmap.img_no_message_bg);
    }

    private void loadSearchPage() {
        // The network is checked once, only from the constructor. When offline, this returns
        // before the WebView is configured, so the page never loads and none of the bridge
        // callbacks below can fire.
        boolean isNetworkAvailable = NetworkUtil.isNetworkAvailable(IMApplication.getInstance());
        // 如果当前网络不可用
        if (!isNetworkAvailable) {
            noMessageLayout.setVisibility(View.VISIBLE);
            backgroundImage.setImageResource(R.mipmap.img_network_error);
            noNetText.setText("请检查网络连接是否正常");
            return;
        }
        String path = "https://app.example/#/AnchorShowSearch";
        // This fragment is passed as the file chooser callback, along with an anonymous bridge
        // whose methods the page triggers. Only onPageLoaded, onNextActivity and onLiveRefreshData
        // have bodies.
        WebViewUtil.setupSystemWebView(context, webView, path, this, new WebViewUtil.JsCallback() {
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
                // This is a JS object literal, not strict JSON; single quotes are fine because it
                // is evaluated as script. JSONObject.quote escapes searchContent into a JS string, and
                // a null searchContent is sent as the text "null". Example: searchContent abc gives
                // {'type':'1','content':"abc"}.
                String json = "{'type':'1','content':" + JSONObject.quote(String.valueOf(searchContent)) + "}";
                webView.evaluateJavascript("javascript:getAndroidContent(" + json + ")", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        logResult(value);
                    }

                    public void logResult(String value) {
                        Log.d("onReceiveValue:", value);
                    }
                });
            }

            @Override
            public void onCollect(String body) {

            }

            @Override
            public void onNetworkTypeSet() {

            }

            @Override
            public void onNextActivity(String body) {
                // The body must hold both type and id. If either is missing, the exception is
                // caught and logged and nothing opens, even for types 4 and 5, whose handler does
                // not use this id. type is read with getInt, so a numeric string such as "3" also
                // matches.
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    int type = jsonObject.getInt("type");
                    String id = jsonObject.getString("id");
                    switch (type) {
                        case 3:
                            Intent intent2 = new Intent(context, AnchorHomeActivity.class);
                            intent2.putExtra("id", id);
                            context.startActivity(intent2);
                            break;
                        case 4:
                            // The whole body is handed on and parsed again, because the live and
                            // video cases need more fields than type and id.
                            handleLiveJson(body);
                            break;
                        case 5:
                            handleLiveJson(body);
                            break;
                        // Any other type is ignored.
                        default:
                            break;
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
                // Only a message whose method is "synews_Type_ID" is answered, by pushing searchContent
                // to the page. has() keeps bodies without "method" from throwing. Empty bodies are
                // skipped.
                if (!TextUtils.isEmpty(body)) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        if (jsonObject.has("method") && TextUtils.equals(jsonObject.getString("method"), "synews_Type_ID")) {
                            sendContentToPage(searchContent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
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
    public void onFileChosen(android.webkit.ValueCallback<Uri[]> mUploadMessage, String acceptType) {

    }

    /**
     * Sends the same payload as onPageLoaded. The loaded page must define getAndroidContent. A
     * null content arrives as "null".
     */
    public void sendContentToPage(String content) {
        String json = "{'type':'1','content':" + JSONObject.quote(String.valueOf(content)) + "}";
        webView.evaluateJavascript("javascript:getAndroidContent(" + json + ")", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                logResult(value);
            }

            public void logResult(String value) {
                Log.d("onReceiveValue:", value);
            }
        });
    }

    /**
     * AppState.canEnterLive is a static gate shared with AnchorShowFragment. It is cleared before
     * handling, so a request that arrives while it is false is dropped. Case 4 leaves it false,
     * and nothing in this class sets it back. Case 5 sets it true again at once, so opening a
     * video never blocks a later request.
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
                            // If id or uId is missing, the exception is caught after the flag was
                            // cleared, so the flag stays false and later live or video requests
                            // are dropped too.
                            entity.setId(jsonObject.getInt("id"));
                            entity.setUserId(jsonObject.getString("uId"));
                            com.ralnozo.sjtvim.sjtv.channel.live.LiveFragment.enterLive(context, entity);
                            break;
                        }
                        case 5: {//视频
                            // The flag is reset before any field is read, so a missing url or
                            // other field, or the empty-address return below, still leaves the
                            // gate open.
                            AppState.canEnterLive = true;
                            String url = jsonObject.getString("url");
                            // The text "null" counts as no address, the same as an empty string;
                            // either shows a toast and skips the player.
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
                            // Every key read here is required. Any missing one throws before
                            // startActivity, so the player does not open, although the flag is
                            // already back to true.
                            entity.setCommentType(jsonObject.getInt("isMsg"));
                            entity.setShareUrl(jsonObject.getString("shareurl"));
                            entity.setRoomName(jsonObject.getString("roomName"));
                            entity.setShareTitle(jsonObject.getString("sharetitle"));
                            // The assembled entity travels to the player screen under the "entity"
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
