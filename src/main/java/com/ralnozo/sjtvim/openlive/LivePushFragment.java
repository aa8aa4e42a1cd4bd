/*
 * Runs the host's side of a live broadcast through three screens: a setup screen where the host
 * names the room and uploads a cover, a live screen with chat, likes, goods and a shopping bag,
 * and a summary screen shown after closing. Every click goes through one listener. It borrows the
 * pusher from LivePushActivity when needed, handles navigation on the UI thread and queues pusher
 * work on a single-thread daemon executor. Server calls send DES-encrypted form fields, and a
 * reply code of 10000 switches view visibility between the screens. Both WebViews expose this
 * fragment to page script, so pages can poll goods, refresh viewer counts and close the chat.
 * Starting a broadcast needs setUdpPort to have run first, because the open request sends that
 * port.
 */
package com.ralnozo.sjtvim.openlive;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alivc.live.pusher.AlivcLivePushBGMListener;
import com.alivc.live.pusher.AlivcLivePushCameraTypeEnum;
import com.alivc.live.pusher.AlivcLivePushError;
import com.alivc.live.pusher.AlivcLivePushErrorListener;
import com.alivc.live.pusher.AlivcLivePushInfoListener;
import com.alivc.live.pusher.AlivcLivePushNetworkListener;
import com.alivc.live.pusher.AlivcLivePusher;
import com.google.android.flexbox.FlexboxLayout;
import com.ralnozo.sdkjar.http.ResultCallback;
import com.ralnozo.sjtvim.MainActivity;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.DeviceInfo;
import com.ralnozo.sjtvim.business.FormRequestTask;
import com.ralnozo.sjtvim.business.NameValuePair;
import com.ralnozo.sjtvim.business.UrlRequestTask;
import com.ralnozo.sjtvim.sjtv.bean.DetLikeAndCollBean;
import com.ralnozo.sjtvim.liveplayer.bean.PlayerCountBean;
import com.ralnozo.sjtvim.openlive.constants.BeautyParams;
import com.ralnozo.sjtvim.openlive.dialog.ExitLiveDialog;
import com.ralnozo.sjtvim.openlive.dialog.MusicDialog;
import com.ralnozo.sjtvim.openlive.dialog.PushBeautyDialog;
import com.ralnozo.sjtvim.openlive.dialog.PushMoreDialog;
import com.ralnozo.sjtvim.openlive.entity.LiveEntity;
import com.ralnozo.sjtvim.openlive.interfaces.DialogVisibleListener;
import com.ralnozo.sjtvim.openlive.interfaces.ExitLiveDiagListener;
import com.ralnozo.sjtvim.openlive.utils.AnimUitls;
import com.ralnozo.sjtvim.openlive.utils.SharedPreferenceUtils;
import com.ralnozo.sjtvim.push.PushMessageSender;
import com.ralnozo.sjtvim.sjtv.bean.ReponseGetOssTokenBean;
import com.ralnozo.sjtvim.sjtv.callback.HttpCallback;
import com.ralnozo.sjtvim.sjtv.share.ShareDialogHelper;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.DesCipher;
import com.ralnozo.sjtvim.sjtv.util.GsonUtil;
import com.ralnozo.sjtvim.sjtv.util.HttpHelper;
import com.ralnozo.sjtvim.sjtv.util.OssUploader;
import com.ralnozo.sjtvim.sjtv.util.ShareHelper;
import com.ralnozo.sjtvim.sjtv.webactivity.WebViewActivity;
import com.ralnozo.sjtvim.util.ImageLoaderUtils;
import com.ralnozo.sjtvim.work.FileChooserChromeClient;
import com.ralnozo.sjtvim.work.PageEventClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.json.JSONException;
import org.json.JSONObject;

public class LivePushFragment extends Fragment implements FileChooserChromeClient.FileChooserCallback, Runnable {

    public static final String TAG = LivePushFragment.class.getSimpleName();
    /**
     * One daemon worker runs the pusher calls and dialog shows queued by clicks and by the close
     * reply. They run one at a time in the order they were queued, so a slow SDK call never holds
     * the UI thread. onDestroy shuts this executor down.
     */
    ScheduledExecutorService mExecutorService = new ScheduledThreadPoolExecutor(1, new BasicThreadFactory.Builder().namingPattern("example-schedule-pool-%d").daemon(true).build());
    /**
     * Ids returned by addDynamicsAddons, oldest first. The add path stops at five entries and the
     * remove path always takes index 0, so the list behaves as a queue. Vector is synchronized,
     * and the list is used from the more-dialog callbacks.
     */
    Vector<Integer> mDynamicals = new Vector();
    AlivcLivePushInfoListener mPushInfoListener;
    AlivcLivePushErrorListener mPushErrorListener;
    private AlivcLivePusher mAlivcLivePusher = null;
    private String mPushUrl = null;
    private SurfaceView mSurfaceView = null;
    private boolean mAsync = false;
    private boolean mAudio = false;
    private boolean mVideoOnly = false;
    /**
     * Last known push state, shown as text in mIsPushing. onCreate seeds it from the injected
     * pusher and run() refreshes it from isNetworkPushing.
     */
    private boolean isPushing = false;
    private TextView mIsPushing;
    private Handler mHandler = new Handler();
    /**
     * Told about a pause both when the pause button is clicked and after a successful close, so
     * the hosting activity can update its own pause state.
     */
    private LivePushActivity.PauseState mStateListener = null;
    private TextView mUrl;
    private ImageView mMusic;
    private ImageView iv_liveing_exit;
    private ImageView iv_liveing_share;
    private ImageView iv_living_change;
    private ShareHelper mShareUtile;
    private ImageView mCamera;
    private ImageView mFlash;
    private Button mPreviewButton;
    private Button mOperaButton;
    private Button mPushButton;
    private ImageView mExit;
    private ImageView mBeautyButton;
    private Button mRestartButton;
    private Button mMore;
    private LinearLayout mTopBar;
    private LinearLayout mBottomMenu;
    private LinearLayout mGuide;
    /**
     * Holds the camera id of the current side and is compared with CAMERA_TYPE_FRONT's id. It is
     * overwritten from the arguments, where a missing key gives 0.
     */
    private int mCameraId = 1;
    private boolean isFlash = false;
    private boolean mMixExtern = false;
    private boolean mMixMain = false;
    /**
     * Remembers the host's last flash choice. Switching from the front camera back to the rear
     * camera restores the flash icon from this value rather than from isFlash.
     */
    private boolean flashState = true;
    private int mQualityMode = 0;
    /**
     * These loop flags are cleared by stopYUV and stopPcm. The PCM feeding loop checks
     * audioThreadOn on every pass and exits once it turns false.
     */
    private boolean videoThreadOn = false;
    private boolean videoThreadOn2 = false;
    private boolean audioThreadOn = false;
    private MusicDialog mMusicDialog = null;
    /**
     * Query template appended to the push URL: timestamp, two zero fields and the MD5 hash.
     * getAuthString fills it in.
     */
    private String mAuthString = "?auth_key=%1$d-%2$d-%3$d-%4$s";
    /**
     * Text that is hashed for the auth key: URI path, timestamp, two zero fields and the privacy
     * key, joined by dashes.
     */
    private String mMd5String = "%1$s-%2$d-%3$d-%4$d-%5$s";
    /**
     * Last URL built by getAuthString. Before any build it equals mPushUrl.
     */
    private String mTempUrl = null;
    /**
     * Offset in milliseconds, held as text and parsed with Integer.valueOf when a signed URL is
     * built.
     */
    private String mAuthTime = "";
    private String mPrivacyKey = "";
    private static final String AUDIO_ONLY_KEY = "audio_only_key";
    private static final String VIDEO_ONLY_KEY = "video_only_key";
    private static final String URL_KEY = "url_key";
    private static final String MIX_EXTERN = "mix_extern";
    private static final String MIX_MAIN = "mix_main";
    private static final String QUALITY_MODE_KEY = "quality_mode_key";
    private static final String ASYNC_KEY = "async_key";
    private static final String CAMERA_ID = "camera_id";
    private static final String FLASH_ON = "flash_on";
    private static final String AUTH_TIME = "auth_time";
    private static final String PRIVACY_KEY = "privacy_key";
    AlivcLivePushNetworkListener mPushNetworkListener;

    /**
     * Packs every launch option into the arguments bundle so the options survive fragment
     * re-creation, and onCreate reads them back under the same keys. liveEntity must not be null,
     * because onViewCreated reads its fields without a check.
     */
    public static LivePushFragment newInstance(String url, boolean async, boolean audioOnly, boolean videoOnly, int cameraId, boolean flashOn, int qualityMode, String authTime, String privacyKey, boolean mixExtern, boolean mixMain, LiveEntity liveEntity) {
        LivePushFragment fragment = new LivePushFragment();
        Bundle args = new Bundle();
        args.putString(URL_KEY, url);
        args.putBoolean(ASYNC_KEY, async);
        args.putBoolean(AUDIO_ONLY_KEY, audioOnly);
        args.putBoolean(VIDEO_ONLY_KEY, videoOnly);
        args.putInt(QUALITY_MODE_KEY, qualityMode);
        args.putInt(CAMERA_ID, cameraId);
        args.putBoolean(FLASH_ON, flashOn);
        args.putString(AUTH_TIME, authTime);
        args.putString(PRIVACY_KEY, privacyKey);
        args.putBoolean(MIX_EXTERN, mixExtern);
        args.putBoolean(MIX_MAIN, mixMain);
        args.putSerializable("entity", liveEntity);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments every option keeps its field default and liveEntity stays null.
        if (this.getArguments() != null) {
            this.mPushUrl = this.getArguments().getString(URL_KEY);
            this.mTempUrl = this.mPushUrl;
            this.mAsync = this.getArguments().getBoolean(ASYNC_KEY, false);
            this.mAudio = this.getArguments().getBoolean(AUDIO_ONLY_KEY, false);
            this.mVideoOnly = this.getArguments().getBoolean(VIDEO_ONLY_KEY, false);
            this.mCameraId = this.getArguments().getInt(CAMERA_ID);
            this.isFlash = this.getArguments().getBoolean(FLASH_ON, false);
            this.mMixExtern = this.getArguments().getBoolean(MIX_EXTERN, false);
            this.mMixMain = this.getArguments().getBoolean(MIX_MAIN, false);
            // getInt with no default gives 0 when the key is missing, so camera id and quality
            // mode fall back to 0.
            this.mQualityMode = this.getArguments().getInt(QUALITY_MODE_KEY);
            this.mAuthTime = this.getArguments().getString(AUTH_TIME);
            this.mPrivacyKey = this.getArguments().getString(PRIVACY_KEY);
            this.liveEntity = (LiveEntity) this.getArguments().getSerializable("entity");
            this.flashState = this.isFlash;
        }

        // Listeners are attached here only when setAlivcLivePusher ran before onCreate. A pusher
        // that the click listener borrows from the activity later does not get them from this
        // method.
        if (this.mAlivcLivePusher != null) {
            this.mAlivcLivePusher.setLivePushInfoListener(this.mPushInfoListener);
            this.mAlivcLivePusher.setLivePushErrorListener(this.mPushErrorListener);
            this.mAlivcLivePusher.setLivePushNetworkListener(this.mPushNetworkListener);
            this.mAlivcLivePusher.setLivePushBGMListener(this.mPushBGMListener);
            this.isPushing = this.mAlivcLivePusher.isPushing();
        }

        // ShareHelper needs an Activity, so the host context is cast. This assumes the fragment is
        // attached to an Activity by onCreate.
        this.mShareUtile = new ShareHelper((Activity) this.getContext());
        // Allows the first goods lookup. The flag then admits one request at a time.
        shoppingRequestIdle = true;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.push_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.mExit = (ImageView) view.findViewById(R.id.exit);
        this.iv_liveing_exit = (ImageView) view.findViewById(R.id.iv_liveing_exit);
        this.iv_liveing_share = (ImageView) view.findViewById(R.id.iv_liveing_share);
        this.iv_living_change = (ImageView) view.findViewById(R.id.iv_liveing_change);
        this.mMusic = (ImageView) view.findViewById(R.id.music);
        this.mFlash = (ImageView) view.findViewById(R.id.flash);
        // The flash icon starts from the launch setting. Its selected state is read on each flash
        // click to decide the next SDK value.
        this.mFlash.setSelected(this.isFlash);
        this.mCamera = (ImageView) view.findViewById(R.id.camera);
        this.mCamera.setSelected(true);
        this.mPreviewButton = (Button) view.findViewById(R.id.preview_button);
        // An unselected preview button means the next click stops the preview. The click handler
        // flips this state after each use.
        this.mPreviewButton.setSelected(false);
        top_bar_layout = (RelativeLayout) view.findViewById(R.id.top_bar_layout);

        this.mPushButton = (Button) view.findViewById(R.id.push_button);
        this.mPushButton.setSelected(true);
        this.mPushButton.setOnClickListener(this.onClickListener);

        iv_open_live = (ImageView) view.findViewById(R.id.iv_open_live);
        iv_open_live.setOnClickListener(this.onClickListener);

        ll_open_live_tags = (LinearLayout) view.findViewById(R.id.ll_open_live_tags);
        fl_want_open_live_flag = (FlexboxLayout) view.findViewById(R.id.fl_want_open_live_flag);

        ll_live_goods = (LinearLayout) view.findViewById(R.id.ll_live_goods);
        ll_live_goods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Only one goods lookup may be in flight. The flag is cleared here and set
                    // again by the request's failure handler or its finally block, so taps during
                    // a request are ignored.
                    if (shoppingRequestIdle) {
                        shoppingRequestIdle = false;
                        requestDataForShopping();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        iv_liveing_shopping_box = (ImageView) view.findViewById(R.id.iv_liveing_shopping_box);
        iv_liveing_shopping_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds a one-shot page-finished hook that shows the bag WebView if it is hidden
                // and then unregisters itself. reWebViewClient is installed on both WebViews, so
                // whichever page finishes next fires the hook.
                reWebViewClient.setPageFinishedListener(new PageEventClient.PageFinishedListener() {
                    @Override
                    public void pageFinished() {
                        if (wv_live_shopping_box.getVisibility() == View.GONE) {
                            wv_live_shopping_box.setVisibility(View.VISIBLE);
                        }
                        reWebViewClient.setPageFinishedListener(null);
                    }
                });
                // With no bag URL nothing reloads, and the hook stays registered until some page
                // in either WebView finishes.
                if (!TextUtils.isEmpty(liveEntity.getShoppingBox())) {
                    wv_live_shopping_box.reload();
                }
            }
        });

        iv_live_goods = (ImageView) view.findViewById(R.id.iv_live_goods);
        tv_live_goods_info = (TextView) view.findViewById(R.id.tv_live_goods_info);

        // Content that is empty or the literal text "null" falls back to a fixed summary. zhaiyao
        // becomes the description of every share.
        zhaiyao = liveEntity.getContent();
        if (TextUtils.isEmpty(liveEntity.getContent()) || liveEntity.getContent().equalsIgnoreCase("null")) {
            zhaiyao = "示例直播，最沈阳。";
        }
        ll_open_live_room_info = (LinearLayout) view.findViewById(R.id.ll_open_live_room_info);

        et_open_live_name = (EditText) view.findViewById(R.id.et_open_live_name);
        // Entity strings may hold the literal text "null" and are treated as absent. setSelection
        // puts the caret after the prefilled name.
        if (!TextUtils.isEmpty(liveEntity.getRoomName()) && !TextUtils.equals("null", liveEntity.getRoomName())) {
            et_open_live_name.setText(liveEntity.getRoomName());
            et_open_live_name.setSelection(et_open_live_name.getText().length());
        }
        iv_open_live_cover = (ImageView) view.findViewById(R.id.iv_open_live_cover);
        // The remote cover is loaded only when the URL contains "http". Otherwise the upload
        // placeholder stays, and requestData will ask for a cover unless one is uploaded.
        if (!TextUtils.isEmpty(liveEntity.getCoverUrl()) && !TextUtils.equals("null", liveEntity.getCoverUrl()) && liveEntity.getCoverUrl().contains("http")) {
            ImageLoaderUtils.loadImage(getContext(), iv_open_live_cover, liveEntity.getCoverUrl(), 10, R.mipmap.icon_want_open_live_cover_upload);
        }
        iv_open_live_cover.setOnClickListener(this.onClickListener);

        ll_open_live_room = (LinearLayout) view.findViewById(R.id.ll_open_live_room);

        ll_open_live_person_info = (LinearLayout) view.findViewById(R.id.ll_open_live_person_info);
        iv_open_live_headimg = (ImageView) view.findViewById(R.id.iv_open_live_headimg);
        // AppState.loginInfo and its data must already be filled in. The head image falls back to
        // a default when the URL is empty.
        String headImg = AppState.loginInfo.getData().getHeadImg();
        if (!TextUtils.isEmpty(headImg)) {
            ImageLoaderUtils.loadLiveImage(getActivity(), iv_open_live_headimg, headImg);
        } else {
            iv_open_live_headimg.setImageResource(R.mipmap.img_def_head);
        }
        tv_open_live_nickname = (TextView) view.findViewById(R.id.tv_open_live_nickname);
        nickName = AppState.loginInfo.getData().getNickname();
        tv_open_live_nickname.setText(nickName);
        tv_open_live_room_name = (TextView) view.findViewById(R.id.tv_open_live_room_name);
        if (!TextUtils.isEmpty(liveEntity.getRoomName()) && !TextUtils.equals("null", liveEntity.getRoomName())) {
            tv_open_live_room_name.setText(liveEntity.getRoomName());
        }
        tv_open_live_room_id = (TextView) view.findViewById(R.id.tv_open_live_room_id);
        if (!TextUtils.isEmpty(liveEntity.getRoomNum()) && !TextUtils.equals("null", liveEntity.getRoomNum())) {
            tv_open_live_room_id.setText("房间号 " + liveEntity.getRoomNum());
        }
        tv_open_live_watch_count = (TextView) view.findViewById(R.id.tv_open_live_watch_count);
        // The viewer count starts from the entity. requestLookCount replaces it, and
        // requestDataForClose reports it to the server.
        watch = liveEntity.getWatchCount();
        tv_open_live_watch_count.setText(watch);

        ll_open_live_close = (LinearLayout) view.findViewById(R.id.ll_open_live_close);
        iv_open_live_close = (ImageView) view.findViewById(R.id.iv_open_live_close);
        iv_open_live_close.setOnClickListener(this.onClickListener);
        tv_open_live_to_home = (TextView) view.findViewById(R.id.tv_open_live_to_home);
        tv_open_live_to_home.setOnClickListener(this.onClickListener);
        tv_open_live_watch_count2 = (TextView) view.findViewById(R.id.tv_open_live_watch_count2);
        tv_open_live_watch_count2.setText(watch);
        tv_open_live_time = (TextView) view.findViewById(R.id.tv_open_live_time);

        // The shared page client must exist before initWebView runs, because initWebView installs
        // it on both WebViews.
        this.reWebViewClient = new PageEventClient(getContext());
        wv_chat = (WebView) view.findViewById(R.id.wv_chat);
        initWebView(wv_chat);
        wv_live_shopping_box = (WebView) view.findViewById(R.id.wv_live_shopping_box);
        initWebView(wv_live_shopping_box);
        // The bag page loads once at setup. Later reloads come from the bag icon or from the first
        // poll that reveals the icon.
        if (!TextUtils.isEmpty(liveEntity.getShoppingBox())) {
            wv_live_shopping_box.loadUrl(liveEntity.getShoppingBox());
        }

        this.mOperaButton = (Button) view.findViewById(R.id.opera_button);
        this.mOperaButton.setSelected(false);

        this.mMore = (Button) view.findViewById(R.id.more);

        this.mBeautyButton = (ImageView) view.findViewById(R.id.beauty_button);
        // The beauty icon reflects the preference stored in shared preferences, and the beauty
        // dialog is created from this state.
        this.mBeautyButton.setSelected(SharedPreferenceUtils.isBeautyOn(this.getActivity().getApplicationContext()));
        this.mRestartButton = (Button) view.findViewById(R.id.restart_button);
        this.mBottomMenu = (LinearLayout) view.findViewById(R.id.ll_bottom_menu);
        this.mTopBar = (LinearLayout) view.findViewById(R.id.top_bar);
        this.mUrl = (TextView) view.findViewById(R.id.push_url);
        this.mUrl.setText(this.mPushUrl);
        this.mIsPushing = (TextView) view.findViewById(R.id.isPushing);
        this.mIsPushing.setText(String.valueOf(this.isPushing));
        this.mGuide = (LinearLayout) view.findViewById(R.id.guide);

        iv_live_zhan = (ImageView) view.findViewById(R.id.iv_live_zhan);
        iv_live_zhan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    requestZhan();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        tv_live_zhan_count = (TextView) view.findViewById(R.id.tv_live_zhan_count);

        this.mExit.setOnClickListener(this.onClickListener);
        this.iv_liveing_exit.setOnClickListener(this.onClickListener);
        this.iv_liveing_share.setOnClickListener(this.onClickListener);
        this.iv_living_change.setOnClickListener(this.onClickListener);
        this.mMusic.setOnClickListener(this.onClickListener);
        this.mFlash.setOnClickListener(this.onClickListener);
        this.mCamera.setOnClickListener(this.onClickListener);
        this.mPreviewButton.setOnClickListener(this.onClickListener);
        this.mOperaButton.setOnClickListener(this.onClickListener);
        this.mBeautyButton.setOnClickListener(this.onClickListener);
        this.mRestartButton.setOnClickListener(this.onClickListener);
        this.mMore.setOnClickListener(this.onClickListener);

        // Fetches the host's like state and the like count. Failures while encrypting are caught
        // so the rest of view setup still runs.
        try {
            requestCheckZhan();
            requestZhanCount();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Video-only broadcasts hide background music. Audio-only broadcasts hide the preview
        // toggle.
        if (this.mVideoOnly) {
            this.mMusic.setVisibility(View.GONE);
        }

        if (this.mAudio) {
            this.mPreviewButton.setVisibility(View.GONE);
        }

        // Hides the local capture controls for the mixMain mode. The lines below set the
        // visibility of more, beauty, flash and camera again from mAudio alone.
        if (this.mMixMain) {
            this.mBeautyButton.setVisibility(View.GONE);
            this.mMusic.setVisibility(View.GONE);
            this.mFlash.setVisibility(View.GONE);
            this.mCamera.setVisibility(View.GONE);
        }

        this.mMore.setVisibility(this.mAudio ? View.GONE : View.VISIBLE);
        this.mBeautyButton.setVisibility(this.mAudio ? View.GONE : View.VISIBLE);
        this.mFlash.setVisibility(this.mAudio ? View.GONE : View.VISIBLE);
        this.mCamera.setVisibility(this.mAudio ? View.GONE : View.VISIBLE);
        // Flash can be tapped only on the rear camera. The camera-switch handler updates this
        // again each time.
        this.mFlash.setClickable(this.mCameraId != AlivcLivePushCameraTypeEnum.CAMERA_TYPE_FRONT.getCameraId());
    }

    /**
     * Stores the chat port, which also lets iv_open_live start a broadcast, and loads the chat
     * page. The page is built from the server IP, the port, the room number and this instance's
     * random token. closeH5 later parses the port as an int and sends the same token.
     */
    public void setUdpPort(String port) {
        mUdpPort = port;
        String loadUrl = "https://www.live.example//h5/chat.html?ip=" + DeviceInfo.serverIp + "&udp=" + mUdpPort + "&roomId=" + liveEntity.getRoomNum() + "&token=" + token;
        // the chat token is masked in the log
        Log.e("----loadUrl----", loadUrl.replace(token, "***"));
        wv_chat.loadUrl(loadUrl);
    }

    /**
     * Asks for confirmation before ending. On confirm, closeH5 is queued on the UI thread and the
     * CloseLive request starts at once, so both steps run without waiting for each other.
     */
    public void onKeyDown() {
        new ExitLiveDialog(getContext(), new ExitLiveDiagListener() {
            @Override
            public void exit() {
                try {
                    closeH5();
                    requestDataForClose();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).show();
    }

    /**
     * Does nothing when the entity has no share URL. roomname is assigned only in requestData, so
     * it is null until a broadcast has been opened.
     */
    private void share() {
        if (!TextUtils.isEmpty(liveEntity.getShareUrl())) {
            ShareDialogHelper.showShareDialog(getActivity(), liveEntity.getShareUrl(), new ShareDialogHelper.ShareCallback() {
                @Override
                public void sharedToWXFriend(String shareurl) {
                    // Both sharedToWXFriend targets send the bundled logo bitmap. The last
                    // argument is 0 for the friend callback and 1 for the circle callback.
                    mShareUtile.shareWebToWx(roomname, shareurl, zhaiyao, BitmapFactory.decodeResource(getResources(), R.mipmap.img_share_logo_icon), 0);
                }

                @Override
                public void sharedToWXFriendCircle(String shareurl) {
                    mShareUtile.shareWebToWx(roomname, shareurl, zhaiyao, BitmapFactory.decodeResource(getResources(), R.mipmap.img_share_logo_icon), 1);
                }

                @Override
                public void sharedToQQFriend(String shareurl) {
                    // The sharedToQQ targets pass a fixed remote logo image address instead of a
                    // bitmap. The last argument is 2 for the friend callback and 1 for the zone
                    // callback.
                    mShareUtile.shareToQq(roomname, zhaiyao, shareurl, "https://admin.live.example/skin/logo.png", 2);
                }

                @Override
                public void sharedToQQZone(String shareurl) {
                    mShareUtile.shareToQq(roomname, zhaiyao, shareurl, "https://admin.live.example/skin/logo.png", 1);
                }

                @Override
                public void sharedToSina(String shareurl) {
                }

                public void sharedToWXCollect(String shareurl) {

                }
            });
        }
    }

    private TextView tv_open_live_watch_count2;
    private TextView tv_open_live_time;
    private TextView tv_open_live_watch_count;
    private EditText et_open_live_name;
    private ImageView iv_open_live_cover;
    private ImageView iv_open_live;
    private LinearLayout ll_open_live_tags;
    private FlexboxLayout fl_want_open_live_flag;

    private ImageView iv_live_goods;
    private TextView tv_live_goods_info;
    private ImageView iv_liveing_shopping_box;

    private LinearLayout ll_open_live_person_info;
    private ImageView iv_open_live_headimg;
    private TextView tv_open_live_nickname;
    private TextView tv_open_live_room_name;
    private TextView tv_open_live_room_id;
    private ImageView iv_live_zhan;
    private TextView tv_live_zhan_count;

    private LinearLayout ll_open_live_room;

    private ImageView iv_open_live_close;
    private TextView tv_open_live_to_home;

    private RelativeLayout top_bar_layout;
    private LinearLayout ll_open_live_close;
    private LinearLayout ll_open_live_room_info;
    /**
     * Room record passed in through the arguments. Goods title, image, link and bag URL are
     * overwritten by the shopping replies, and its id is sent with every server request.
     */
    private LiveEntity liveEntity;
    public WebView wv_chat;
    public WebView wv_live_shopping_box;

    /**
     * Empty until setUdpPort runs. While it is empty the open-live button only shows a connecting
     * toast.
     */
    private String mUdpPort = "";
    /**
     * A 32-character hex token, a random UUID with its dashes removed, made once per fragment
     * instance. It is shared by the chat URL and the close message.
     */
    private String token = UUID.randomUUID().toString().replace("-", "");
    /**
     * Room name that requestData settles on, either the typed text or the entity's name, and the
     * title used when sharing.
     */
    String roomname;
    private String nickName;
    /**
     * Address of the cover after a successful UploadCover call. When it is not empty, requestData
     * prefers it to the entity's cover.
     */
    private String serverUrl = "";
    private String zhaiyao;
    /**
     * Whether the host currently likes the room. requestCheckZhan sets it and each successful
     * toggle in requestZhan flips it.
     */
    private boolean isZhan;
    /**
     * Viewer count as text. requestDataForClose sends "0" when it is empty.
     */
    private String watch = "";
    private boolean shoppingRequestIdle = true;
    private LinearLayout ll_live_goods;

    /**
     * Single click handler for every control. Navigation runs here on the UI thread and the rest
     * goes to mExecutorService.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Every click first makes sure a pusher exists, borrowing it from the hosting
            // LivePushActivity. If none is available the click is dropped entirely, including the
            // exit and close buttons.
            if (mAlivcLivePusher == null) {
                if (LivePushFragment.this.getActivity() != null) {
                    mAlivcLivePusher = ((LivePushActivity) getActivity()).getLivePusher();
                }

                if (mAlivcLivePusher == null) {
                    return;
                }
            }

            // These cases run on the UI thread. The same id is then queued on the executor as
            // well, where none of these ids matches a branch.
            switch (id) {
                case R.id.exit:
                    LivePushFragment.this.getActivity().finish();
                    break;
                case R.id.iv_liveing_exit:
                    onKeyDown();
                    break;
                case R.id.iv_liveing_share:
                    share();
                    break;
                case R.id.iv_open_live_close:
                    LivePushFragment.this.getActivity().finish();
                    break;
                case R.id.tv_open_live_to_home:
                    // Switches the static main pager to page index 2 before finishing, so the host
                    // lands on that page of MainActivity.
                    MainActivity.viewPager.setCurrentItem(2);
                    LivePushFragment.this.getActivity().finish();
                    break;
            }
            // The remaining actions run on the executor thread. IllegalArgumentException and
            // IllegalStateException from the SDK are shown to the host as an error dialog.
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (id == R.id.music) {
                            // The music dialog is built once and reused. The isAdded check keeps a
                            // second tap from showing it twice.
                            if (mMusicDialog == null) {
                                mMusicDialog = MusicDialog.newInstance();
                                mMusicDialog.setAlivcLivePusher(mAlivcLivePusher);
                                mMusicDialog.setVisibleListener(dialogVisibleListener);
                            }

                            if (!mMusicDialog.isAdded()) {
                                mMusicDialog.show(LivePushFragment.this.getFragmentManager(), "beautyDialog");
                            }
                        } else if (id == R.id.flash) {
                            // The SDK gets the opposite of the icon's current state and flashState
                            // records that choice. The icon flips later on the UI thread, so both
                            // values are set before the view changes.
                            LivePushFragment.this.mAlivcLivePusher.setFlash(!LivePushFragment.this.mFlash.isSelected());
                            flashState = !LivePushFragment.this.mFlash.isSelected();
                            LivePushFragment.this.mFlash.post(new Runnable() {
                                @Override
                                public void run() {
                                    LivePushFragment.this.mFlash.setSelected(!LivePushFragment.this.mFlash.isSelected());
                                }
                            });
                        } else if (id == R.id.iv_liveing_change) {
                            // The stored side changes before switchCamera so the posted UI step
                            // reads the new side. Front goes to rear and any other id goes to
                            // front.
                            if (mCameraId == AlivcLivePushCameraTypeEnum.CAMERA_TYPE_FRONT.getCameraId()) {
                                mCameraId = AlivcLivePushCameraTypeEnum.CAMERA_TYPE_BACK.getCameraId();
                            } else {
                                mCameraId = AlivcLivePushCameraTypeEnum.CAMERA_TYPE_FRONT.getCameraId();
                            }

                            mAlivcLivePusher.switchCamera();
                            LivePushFragment.this.mFlash.post(new Runnable() {
                                @Override
                                public void run() {
                                    // On the front camera flash is disabled and shown off. On the
                                    // rear camera it becomes tappable and the icon shows
                                    // flashState again.
                                    LivePushFragment.this.mFlash.setClickable(mCameraId != AlivcLivePushCameraTypeEnum.CAMERA_TYPE_FRONT.getCameraId());
                                    if (mCameraId == AlivcLivePushCameraTypeEnum.CAMERA_TYPE_FRONT.getCameraId()) {
                                        LivePushFragment.this.mFlash.setSelected(false);
                                    } else {
                                        LivePushFragment.this.mFlash.setSelected(flashState);
                                    }

                                }
                            });
                        } else {
                            if (id == R.id.preview_button) {
                                // Selected means this click starts the preview. Starting
                                // unselected, the first click stops the preview, labels the button
                                // "开始预览" and selects it; the next click starts the preview, labels
                                // it "停止预览" and clears the selection.
                                final boolean isPreview = LivePushFragment.this.mPreviewButton.isSelected();
                                // The preview surface is fetched from the activity the first time
                                // it is needed, unless setSurfaceView already supplied one.
                                if (LivePushFragment.this.mSurfaceView == null && LivePushFragment.this.getActivity() != null) {
                                    LivePushFragment.this.mSurfaceView = ((LivePushActivity) LivePushFragment.this.getActivity()).getPreviewView();
                                }

                                if (isPreview) {
                                    // mAsync chooses the asynchronous SDK variants here, in
                                    // restart and when the push starts.
                                    if (mAsync) {
                                        mAlivcLivePusher.startPreviewAysnc(LivePushFragment.this.mSurfaceView);
                                    } else {
                                        mAlivcLivePusher.startPreview(LivePushFragment.this.mSurfaceView);
                                    }

                                } else {
                                    mAlivcLivePusher.stopPreview();
                                    stopYUV();
                                }

                                LivePushFragment.this.mPreviewButton.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        LivePushFragment.this.mPreviewButton.setText(isPreview ? "停止预览" : "开始预览");
                                        LivePushFragment.this.mPreviewButton.setSelected(!isPreview);
                                    }
                                });
                            } else if (id == R.id.iv_open_live) {
                                // Posted back to the UI thread because requestData reads the
                                // EditText and shows toasts. The broadcast can only open after
                                // setUdpPort has stored a port.
                                iv_open_live.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if (TextUtils.isEmpty(mUdpPort)) {
                                                showToastShort("正在连接...");
                                                return;
                                            }
                                            requestData();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } else if (id == R.id.iv_open_live_cover) {
                                Intent intent = new Intent(getContext(), SingleAlbumActivity.class);
                                // Opens the album picker with request code 999. onActivityResult
                                // selects on the result code 10 and does not check this request
                                // code.
                                startActivityForResult(intent, 999);
                            } else if (id == R.id.opera_button) {
                                // Pausing is also reported to the activity through mStateListener,
                                // so mStateListener must be set before this button is used.
                                mAlivcLivePusher.pause();
                                mStateListener.updatePause(true);
                            } else if (id == R.id.beauty_button) {
                                // The beauty dialog starts from the icon's current state.
                                // mBeautyListener carries the switch and slider changes back to
                                // the icon and the pusher.
                                PushBeautyDialog beautyDialog = PushBeautyDialog.newInstance(LivePushFragment.this.mBeautyButton.isSelected());
                                beautyDialog.setVisibleListener(dialogVisibleListener);
                                beautyDialog.setAlivcLivePusher(mAlivcLivePusher);
                                beautyDialog.setBeautyListener(mBeautyListener);
                                beautyDialog.show(getFragmentManager(), "beautyDialog");
                            } else if (id == R.id.restart_button) {
                                if (mAsync) {
                                    mAlivcLivePusher.restartPushAync();
                                } else {
                                    mAlivcLivePusher.restartPush();
                                }
                            } else if (id == R.id.more) {
                                PushMoreDialog moreDialog = new PushMoreDialog();
                                moreDialog.setVisibleListener(dialogVisibleListener);
                                moreDialog.setAlivcLivePusher(LivePushFragment.this.mAlivcLivePusher, new DynamicListern() {
                                    @Override
                                    public void onAddDynamic() {
                                        if (LivePushFragment.this.mAlivcLivePusher != null) {
                                            if (LivePushFragment.this.mDynamicals.size() < 5) {
                                                float x = (float) LivePushFragment.this.mDynamicals.size() * 0.2F + 0.1F;
                                                float y = (float) LivePushFragment.this.mDynamicals.size() * 0.2F + 0.1F;
                                                int dId = mAlivcLivePusher.addDynamicsAddons(Environment.getExternalStorageDirectory().getPath() + File.separator + "alivc_resource/qizi/", x, y, 0.2F, 0.2F);
                                                if (dId > 0) {
                                                    LivePushFragment.this.mDynamicals.add(dId);
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public void onRemoveDynamic() {
                                        // Removes the oldest addon first, so adding and removing
                                        // follow first-in, first-out order.
                                        if (LivePushFragment.this.mDynamicals.size() > 0) {
                                            int dId = LivePushFragment.this.mDynamicals.get(0);
                                            mAlivcLivePusher.removeDynamicsAddons(dId);
                                            LivePushFragment.this.mDynamicals.remove(0);
                                        }

                                    }
                                });
                                // The more dialog gets the quality mode and the unsigned push URL
                                // from the launch arguments.
                                moreDialog.setQualityMode(mQualityMode);
                                moreDialog.setPushUrl(mPushUrl);
                                moreDialog.show(getFragmentManager(), "moreDialog");
                            }
                        }
                    } catch (IllegalArgumentException e) {
                        LivePushFragment.this.showDialog(e.getMessage());
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        LivePushFragment.this.showDialog(e.getMessage());
                        e.printStackTrace();
                    }

                }
            });
        }
    };

    /**
     * Builds every SDK listener, the dialog visibility listener and the beauty listener in the
     * constructor, so they already exist when onCreate attaches them. Callbacks with empty bodies
     * are ignored on purpose by this screen.
     */
    public LivePushFragment() {
        this.mPushInfoListener = new AlivcLivePushInfoListener() {
            @Override
            public void onPreviewStarted(AlivcLivePusher pusher) {
            }

            @Override
            public void onPreviewStoped(AlivcLivePusher pusher) {
            }

            @Override
            public void onFirstFramePreviewed(AlivcLivePusher pusher) {
            }

            @Override
            public void onPushStarted(AlivcLivePusher pusher) {
            }

            @Override
            public void onPushPauesed(AlivcLivePusher pusher) {
            }

            @Override
            public void onPushResumed(AlivcLivePusher pusher) {
            }

            @Override
            public void onPushStoped(AlivcLivePusher pusher) {
            }

            @Override
            public void onPushRestarted(AlivcLivePusher pusher) {
            }

            @Override
            public void onAdjustFps(AlivcLivePusher pusher, int oldfps, int newFps) {
            }

            @Override
            public void onAdjustBitRate(AlivcLivePusher pusher, int oldBr, int newBr) {
            }

            @Override
            public void onDropFrame(AlivcLivePusher pusher, int countBef, int countAft) {
            }
        };
        this.mPushErrorListener = new AlivcLivePushErrorListener() {
            @Override
            public void onSystemError(AlivcLivePusher pusher, AlivcLivePushError error) {
                // System errors are shown in a dialog with the error's text. SDK errors produce no
                // message here.
                LivePushFragment.this.showDialog("系统错误：" + error.toString());
            }

            @Override
            public void onSDKError(AlivcLivePusher pusher, AlivcLivePushError error) {
            }
        };
        this.mPushNetworkListener = new AlivcLivePushNetworkListener() {
            @Override
            public void onNetworkPoor(AlivcLivePusher pusher) {
                // Poor network and send timeouts open the dialog with a reconnect button. A
                // connection failure only shows a plain error dialog.
                LivePushFragment.this.showNetWorkDialog("网络差，请退出或者重连");
            }

            @Override
            public void onNetworkRecovery(AlivcLivePusher pusher) {
                LivePushFragment.this.showToast("网络恢复");
            }

            @Override
            public void onReconnectStart(AlivcLivePusher pusher) {
            }

            @Override
            public void onConnectFail(AlivcLivePusher pusher) {
                LivePushFragment.this.showDialog("连接失败");
            }

            @Override
            public void onReconnectSucceed(AlivcLivePusher pusher) {
            }

            @Override
            public void onReconnectFail(AlivcLivePusher pusher) {
            }

            @Override
            public void onSendDataTimeout(AlivcLivePusher pusher) {
                LivePushFragment.this.showNetWorkDialog("发送数据超时");
            }

            @Override
            public String onPushURLAuthenticationOverdue(AlivcLivePusher pusher) {
                // When the signed URL expires the SDK receives a newly signed one from
                // getAuthString, which also updates mTempUrl. Without a privacy key or time offset
                // it gets the plain URL back.
                LivePushFragment.this.showDialog("流即将过期，请更换url");
                return LivePushFragment.this.getAuthString(LivePushFragment.this.mAuthTime);
            }

            @Override
            public void onSendMessage(AlivcLivePusher pusher) {
            }
        };
        // Hides the bottom menu while any of the fragment's dialogs is visible and shows it again
        // when the dialog goes away.
        this.dialogVisibleListener = new MyVisibleListener();
        this.mPushBGMListener = new AlivcLivePushBGMListener() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onStoped() {
            }

            @Override
            public void onPaused() {
            }

            @Override
            public void onResumed() {
            }

            @Override
            public void onProgress(final long progressInMs, final long durationInMs) {
                // Progress arrives from the SDK, so the update is moved to the UI thread.
                // getActivity must not be null when progress is reported.
                LivePushFragment.this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (LivePushFragment.this.mMusicDialog != null) {
                            LivePushFragment.this.mMusicDialog.updateProgress(progressInMs, durationInMs);
                        }

                    }
                });
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onDownloadTimeout() {
            }

            @Override
            public void onOpenFailed() {
                LivePushFragment.this.showDialog("音乐文件打开失败");
            }
        };
        // The switch callback only updates the beauty icon. A settings change sends all seven face
        // parameters to the pusher, or is skipped while no pusher is set.
        this.mBeautyListener = new BeautyListener() {
            @Override
            public void onBeautySwitch(boolean isOpen) {
                if (LivePushFragment.this.mBeautyButton != null) {
                    LivePushFragment.this.mBeautyButton.setSelected(isOpen);
                }

            }

            @Override
            public void onBeautySettingChange(BeautyParams params) {
                if (LivePushFragment.this.mAlivcLivePusher != null) {
                    mAlivcLivePusher.setBeautyWhite(params.beautyWhite);
                    mAlivcLivePusher.setBeautyBuffing(params.beautyBuffing);
                    mAlivcLivePusher.setBeautyCheekPink(params.beautyCheekPink);
                    mAlivcLivePusher.setBeautyRuddy(params.beautyRuddy);
                    mAlivcLivePusher.setBeautySlimFace(params.beautySlimFace);
                    mAlivcLivePusher.setBeautyShortenFace(params.beautyShortenFace);
                    mAlivcLivePusher.setBeautyBigEye(params.beautyBigEye);
                }

            }
        };

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the periodic status refresh. run() reposts itself, so removing its callbacks is
        // the only thing that ends the cycle.
        this.mHandler.removeCallbacks(this);
    }

    /**
     * Returns the MD5 of the UTF-8 bytes as 32 lowercase hex characters, or null if the algorithm
     * or the charset is unavailable.
     */
    private String getMD5(String info) {
        byte[] digesta;
        try {
            MessageDigest alga = MessageDigest.getInstance("MD5");
            alga.update(info.getBytes("UTF-8"));
            digesta = alga.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }

        StringBuilder hs = new StringBuilder(2 * digesta.length);
        for (byte b : digesta) {
            // b & 255 treats the byte as unsigned, and values under 16 get a leading zero so each
            // byte takes exactly two characters. For example 0x0A becomes "0a" and 0xF3 becomes
            // "f3".
            if ((b & 255) < 16) {
                hs.append("0");
            }

            hs.append(Integer.toHexString(b & 255));
        }

        return hs.toString();
    }

    private String getUri(String url) {
        String uriString = url.substring("rtmp://".length());
        if (uriString != null && !uriString.isEmpty()) {
            int pos = uriString.indexOf("/");
            uriString = uriString.substring(pos);
            return uriString;
        } else {
            return "";
        }
    }

    /**
     * Signs the push URL when both the time offset and the privacy key are non-empty, and
     * otherwise returns the plain URL. Either way it stores the result in mTempUrl.
     */
    private String getAuthString(String authtime) {
        if (!authtime.isEmpty() && !this.mPrivacyKey.isEmpty()) {
            // The expiry is the current time plus the offset, in whole seconds. For example, a
            // clock of 5,000,000 ms and an offset of "60000" give (5,000,000 + 60,000) / 1000 =
            // 5060.
            long tsLong = (System.currentTimeMillis() + Integer.valueOf(authtime)) / 1000L;
            String sstring = String.format(this.mMd5String, this.getUri(this.mPushUrl), tsLong, 0, 0, this.mPrivacyKey);
            String result = this.getMD5(sstring);
            // Continuing the example: the hash input is "/app/stream-5060-0-0-<key>", and the URL
            // gains "?auth_key=5060-0-0-" followed by that input's 32-character MD5.
            String authString = String.format(this.mAuthString, tsLong, 0, 0, result);
            this.mTempUrl = this.mPushUrl + authString;
        } else {
            this.mTempUrl = this.mPushUrl;
        }

        return this.mTempUrl;
    }

    private void stopYUV() {
        this.videoThreadOn = false;
        this.videoThreadOn2 = false;
    }

    private void stopPcm() {
        this.audioThreadOn = false;
    }

    /**
     * Feeds a raw PCM file to the pusher as external audio on its own named thread. Shutting the
     * executor down after queuing the task lets that task finish before the thread exits.
     */
    private void startPCM(final Context context) {
        ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
            private AtomicInteger atoInteger = new AtomicInteger(0);

            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r);
                thread.setName("LivePushActivity-readPCM-Thread" + this.atoInteger.getAndIncrement());
                return thread;
            }
        });
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits one second before feeding, then raises audioThreadOn so stopPcm can
                    // end the loop.
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                LivePushFragment.this.audioThreadOn = true;
                int sampleRate = 44100;
                long startTimeUs = System.nanoTime() / 1000L;
                int bytesRead;

                try {
                    // Reads a fixed file under the shared external storage root. If the file is
                    // missing, the IOException ends the task and nothing is fed.
                    File pcmFile = new File("/sdcard/alivc_resource/441.pcm");
                    InputStream ins = new FileInputStream(pcmFile);
                    byte[] buffer = new byte[2048];
                    int totalBytesRead = 0;

                    long audioSampleTimestampUs;
                    bytesRead = ins.read(buffer, 0, buffer.length);
                    // Each pass sends up to 2048 bytes stamped with the current time in
                    // microseconds, until a read returns nothing or stopPcm clears the flag.
                    while (bytesRead > 0 && LivePushFragment.this.audioThreadOn) {
                        audioSampleTimestampUs = System.nanoTime() / 1000L;
                        LivePushFragment.this.mAlivcLivePusher.inputStreamAudioData(buffer, bytesRead, audioSampleTimestampUs);
                        totalBytesRead += bytesRead;
                        // Converts the bytes sent so far into media time at 44100 samples per
                        // second and two bytes per sample, which is 88,200 bytes per second. For
                        // example 88,200 bytes give 1,000,000 microseconds.
                        long durationUs = totalBytesRead * 1000000L / (long) (sampleRate * 2);
                        // If the audio sent is more than 50 ms ahead of the time elapsed since
                        // start, the loop sleeps 45 ms so feeding stays close to real time.
                        if (durationUs - 50000L > audioSampleTimestampUs - startTimeUs) {
                            try {
                                Thread.sleep(45L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        bytesRead = ins.read(buffer);
                        // A short read marks the end of the file. The stream is reopened and read
                        // from the start, so the audio loops, and the short tail read is not sent.
                        if (bytesRead < buffer.length) {
                            ins.close();
                            ins = new FileInputStream(pcmFile);
                            bytesRead = ins.read(buffer);
                        }

                        try {
                            // A 3 ms pause between chunks keeps the loop from spinning when no
                            // throttling sleep happened.
                            Thread.sleep(3L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    ins.close();
                    LivePushFragment.this.audioThreadOn = false;
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        });
        executor.shutdown();
    }

    /**
     * Posts to the main looper, so this can be called from SDK or executor threads. getActivity is
     * checked again inside because the fragment may detach before the post runs.
     */
    private void showToast(final String text) {
        if (this.getActivity() != null && text != null) {
            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                @Override
                public void run() {
                    if (LivePushFragment.this.getActivity() != null) {
                        Toast toast = Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }

                }
            });
        }
    }

    private void showToastShort(final String text) {
        if (this.getActivity() != null && text != null) {
            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                @Override
                public void run() {
                    if (LivePushFragment.this.getActivity() != null) {
                        Toast toast = Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }

                }
            });
        }
    }

    /**
     * Shows a modal error with a single dismiss button. Like the toasts, it is posted to the main
     * looper and skipped once the fragment is detached.
     */
    private void showDialog(final String message) {
        if (this.getActivity() != null && message != null) {
            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                @Override
                public void run() {
                    if (LivePushFragment.this.getActivity() != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("错误提示");
                        builder.setMessage(message);
                        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.show();
                    }

                }
            });
        }
    }

    /**
     * Same error dialog with an extra reconnect button that asks the SDK to reconnect
     * asynchronously.
     */
    private void showNetWorkDialog(final String message) {
        if (this.getActivity() != null && message != null) {
            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                @Override
                public void run() {
                    if (LivePushFragment.this.getActivity() != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("错误提示");
                        builder.setMessage(message);
                        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.setNeutralButton("重连", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // A null URL is passed to the reconnect call. An
                                    // IllegalStateException, thrown when the pusher is in a state
                                    // that cannot reconnect, is swallowed so the dialog simply
                                    // closes.
                                    mAlivcLivePusher.reconnectPushAsync(null);
                                } catch (IllegalStateException e) {
                                }

                            }
                        });
                        builder.show();
                    }

                }
            });
        }
    }

    /**
     * Status refresher. When a pusher and the status view exist, it shows the network push state,
     * and adds the last error code if that error is not ALIVC_COMMON_RETURN_SUCCESS. For example
     * it shows "true, error code : 805". It then reschedules itself every REFRESH_INTERVAL
     * milliseconds until onPause removes it.
     */
    @Override
    public void run() {
        if (this.mIsPushing != null && this.mAlivcLivePusher != null) {
            try {
                this.isPushing = this.mAlivcLivePusher.isNetworkPushing();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

            AlivcLivePushError error = this.mAlivcLivePusher.getLastError();
            if (!error.equals(AlivcLivePushError.ALIVC_COMMON_RETURN_SUCCESS)) {
                this.mIsPushing.setText(String.valueOf(this.isPushing) + ", error code : " + error.getCode());
            } else {
                this.mIsPushing.setText(String.valueOf(this.isPushing));
            }
        }

        this.mHandler.postDelayed(this, REFRESH_INTERVAL);
    }

    public void setAlivcLivePusher(AlivcLivePusher alivcLivePusher) {
        this.mAlivcLivePusher = alivcLivePusher;
    }

    public void setStateListener(LivePushActivity.PauseState stateListener) {
        this.mStateListener = stateListener;
    }

    public void setSurfaceView(SurfaceView surfaceView) {
        this.mSurfaceView = surfaceView;
    }

    @Override
    public void onDestroy() {
        // Stops both feeding loops before teardown. The feeding threads check these flags and exit
        // on their next pass.
        this.stopPcm();
        this.stopYUV();
        super.onDestroy();
        // Shuts the click executor down so its daemon thread ends. Tasks already queued may still
        // run after the view is gone.
        if (this.mExecutorService != null && !this.mExecutorService.isShutdown()) {
            this.mExecutorService.shutdown();
        }

    }

    /**
     * Shows the bottom menu as the opposite of the dialog's visibility: hidden while a dialog
     * shows and shown again once it closes.
     */
    class MyVisibleListener implements DialogVisibleListener {
        MyVisibleListener() {
        }

        @Override
        public void isDialogVisible(boolean isVisible) {
            LivePushFragment.this.showBottomMenu(!isVisible);
        }
    }

    /**
     * Callbacks the more dialog uses to add or remove a dynamic sticker on the stream.
     */
    public interface DynamicListern {
        void onAddDynamic();

        void onRemoveDynamic();
    }

    public interface BeautyListener {
        void onBeautySwitch(boolean isOpen);

        void onBeautySettingChange(BeautyParams params);
    }

    /**
     * Animates only when the visibility actually changes, so repeated calls with the same value do
     * nothing. The menu is assumed not to be null, but a null menu is skipped.
     */
    public void showBottomMenu(boolean isShow) {
        if (isShow) {
            if (this.mBottomMenu != null && this.mBottomMenu.getVisibility() != View.VISIBLE) {
                AnimUitls.startAppearAnimY(this.mBottomMenu);
                this.mBottomMenu.setVisibility(View.VISIBLE);
            }
        } else if (this.mBottomMenu != null && this.mBottomMenu.getVisibility() == View.VISIBLE) {
            AnimUitls.startDisappearAnimY(this.mBottomMenu);
            this.mBottomMenu.setVisibility(View.GONE);
        }

    }

    DialogVisibleListener dialogVisibleListener;
    private LivePushFragment.BeautyListener mBeautyListener;
    private AlivcLivePushBGMListener mPushBGMListener;
    /**
     * Period, in milliseconds, between runs of the status refresher.
     */
    private final long REFRESH_INTERVAL = 2000L;
    /**
     * True from a successful OpenLive reply until a successful CloseLive reply. While false,
     * timeinterval ignores the page's goods polls.
     */
    public boolean isShowDiag = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Selects on the result code, and 10 is the value the crop screen returns. The cropped
        // image is shown at once and then uploaded.
        switch (resultCode) {
            case 10:
                if (data != null) {
                    ClipImageActivity.ClipOptions options = ClipImageActivity.ClipOptions.createFromBundle(data);
                    String outputPath = options.getOutputPath();
                    if (!TextUtils.isEmpty(outputPath)) {
                        Bitmap bitmap = BitmapFactory.decodeFile(outputPath);
                        iv_open_live_cover.setImageBitmap(bitmap);
                        sendImage(outputPath);
                    }
                }
                break;
        }
    }

    /**
     * Uploads the cover in two stages. It first fetches temporary object-storage keys and uploads
     * the file, then posts the resulting URL to UploadCover. Only a reply code of 10000 stores
     * that URL in serverUrl, which requestData then prefers to the entity's cover.
     */
    public void sendImage(String path) {
        final ArrayList<String> paths = new ArrayList<>();
        OssUploader.OssUploadCallback uploadCallback = new OssUploader.OssUploadCallback() {
            @Override
            public void ossSuccess(final String aliyunFileKey, final String url, String fileIndex) {
                try {
                    String id = DesCipher.encrypt(liveEntity.getId() + "");
                    String coverUrl = DesCipher.encrypt(url);
                    List<NameValuePair> params = new ArrayList<>();
                    params.add(new NameValuePair("id", id));
                    params.add(new NameValuePair("coverUrl", coverUrl));
                    HttpHelper.postForm(getContext(), "https://api.live.example/" + "/LiveBroadcast/UploadCover", params, new HttpCallback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            showToast("上传出现错误");
                            // On a network failure the host gets an error toast and the upload
                            // session is cancelled.
                            ossUtil.cancelUpload();
                        }

                        @Override
                        public void onResponse(Call call, String response, int code) {
                            try {
                                if (10000 == code) {
                                    serverUrl = url;
                                } else {
                                    JSONObject responseJsonObject = new JSONObject(response);
                                    String msg = responseJsonObject.getString("msg");
                                    Log.e("---sendImage---", msg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } finally {
                                // The upload session is cancelled after every server reply,
                                // whether it succeeded or not.
                                ossUtil.cancelUpload();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // A new uploader is made for each upload. The field lets the nested callbacks reach the
        // current one.
        ossUtil = new OssUploader(uploadCallback, "ADD", getActivity());
        paths.add(path);
        ossUtil.fetchOssKeys(paths, new OssUploader.OssKeysCallback() {
            @Override
            public void ossGetKeys(ReponseGetOssTokenBean reponseGetOssTokenBean) {
                // Uploads only the first path, using the key id, secret and security token from
                // the key reply.
                ossUtil.uploadFile("oss-cn-beijing.aliyuncs.com", reponseGetOssTokenBean.getTokenmodel().getAccessKeyId(),
                        reponseGetOssTokenBean.getTokenmodel().getAccessKeySecret(), reponseGetOssTokenBean.getTokenmodel().getSecurity(),
                        "example-bucket", paths.get(0), 1, 0);
            }

            @Override
            public void ossGetKeysFailure() {
                Toast.makeText(getContext(), "上传出现错误", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private OssUploader ossUtil;

    /**
     * Called by page script on a thread other than the UI thread, so the work hops to the UI
     * thread. It polls goods only while a broadcast is live and no goods request is in flight.
     */
    @JavascriptInterface
    public void timeinterval() {
        if (isShowDiag) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (shoppingRequestIdle) {
                            shoppingRequestIdle = false;
                            requestDataForShoppingCar();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Lets the bag page hide its own WebView. The icon click handler shows it again after a
     * reload.
     */
    @JavascriptInterface
    public void popShopListVC() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                wv_live_shopping_box.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The page passes "1" to ask for a new viewer count. Any other value is ignored.
     */
    @JavascriptInterface
    public void looknum(final String flag) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (TextUtils.equals(flag, "1")) {
                        requestLookCount();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Tells the chat page to close, then sends a close message over the chat port with the room
     * number and token. If no port was set, parseInt throws and the catch means no message is
     * sent.
     */
    @JavascriptInterface
    public void closeH5() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    wv_chat.loadUrl("javascript:getClose()");
                    PushMessageSender.sendCloseMessage(getActivity(), Integer.parseInt(mUdpPort), liveEntity.getRoomNum(), token);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Expects JSON with "url" and "title" and opens that page in WebViewActivity with the same
     * extras the goods lookup uses. Bad JSON is logged and nothing opens.
     */
    @JavascriptInterface
    public void webShopCarClick(final String json) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(json)) {
                    try {
                        JSONObject jsonObject = new JSONObject(json.toString());
                        String url = jsonObject.getString("url");
                        String title = jsonObject.getString("title");
                        Intent intent = new Intent(getContext(), WebViewActivity.class);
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
        });
    }

    private long startTimeMillis;
    private long endTimeMillis;

    /**
     * Formats the time since startTimeMillis as HH:MM:SS. Whole days are computed but left out of
     * the text. For example a gap of 3,725,000 ms gives 1 hour, 2 minutes and 5 seconds, shown as
     * "01:02:05". The text is empty only when the clock has not passed the start time.
     */
    private String getPlayTime() {
        String times = "";
        endTimeMillis = System.currentTimeMillis();
        if (endTimeMillis > startTimeMillis) {
            long diff = endTimeMillis - startTimeMillis;
            Long day = diff / (24 * 60 * 60 * 1000);
            Long hour = (diff / (60 * 60 * 1000) - day * 24);
            Long min = ((diff / (60 * 1000)) - day * 24 * 60 - hour * 60);
            Long s = (diff / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
            String stringHour;
            String stringMin;
            String stringSecond;
            if (hour < 10) {
                stringHour = "0" + hour;
            } else {
                stringHour = hour + "";
            }
            if (min < 10) {
                stringMin = "0" + min;
            } else {
                stringMin = min + "";
            }
            if (s < 10) {
                stringSecond = "0" + s;
            } else {
                stringSecond = s + "";
            }
            times = stringHour + ":" + stringMin + ":" + stringSecond;
        }
        return times;
    }

    /**
     * Asks the server whether the room has a goods link. If it has, the entity's goods fields are
     * updated, the goods row and bag icon appear and the goods page opens. If not, both are
     * hidden. The idle flag is restored on failure and in finally.
     */
    private void requestDataForShopping() throws Exception {
        String id = DesCipher.encrypt(liveEntity.getId() + "");
        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("id", id));
        // This lookup reads the keys "linkTitle" and "listlink". The polled lookup below reads
        // "title" and "shopBagUrl" for the same entity fields.
        final String shoppingUrl = "https://api.live.example/" + "/LiveBroadcast/getlinkById";
        HttpHelper.postForm(getContext(), shoppingUrl, params, new HttpCallback() {

            @Override
            public void onFailure(Call call, IOException e) {
                shoppingRequestIdle = true;
            }

            @Override
            public void onResponse(Call call, String response, int code) {
                try {
                    if (!TextUtils.isEmpty(response)) {
                        JSONObject responseJsonObject = new JSONObject(response);
                        if (code == 10000) {
                            JSONObject data = responseJsonObject.getJSONObject("data");
                            if (data.getInt("isLink") == 1) {
                                liveEntity.setGoodsTitle(data.getString("linkTitle"));
                                liveEntity.setGoodsImgUrl(data.getString("imgUrl"));
                                liveEntity.setGoodsLinkUrl(data.getString("linkUrl"));
                                liveEntity.setShoppingBox(data.getString("listlink"));

                                ll_live_goods.setVisibility(View.VISIBLE);
                                tv_live_goods_info.setText(liveEntity.getGoodsTitle());
                                ImageLoaderUtils.loadLiveImage(getContext(), iv_live_goods, liveEntity.getGoodsImgUrl());

                                iv_liveing_shopping_box.setVisibility(View.VISIBLE);

                                Intent intent = new Intent(getContext(), WebViewActivity.class);
                                intent.putExtra("title", liveEntity.getGoodsTitle());
                                intent.putExtra("url", liveEntity.getGoodsLinkUrl());
                                intent.putExtra("type", "1");
                                intent.putExtra("yellowCar", true);
                                intent.putExtra("imgtitle", -99);
                                intent.putExtra("shareurl", liveEntity.getGoodsLinkUrl());
                                intent.putExtra("shareTitle", liveEntity.getGoodsTitle());
                                startActivity(intent);
                            } else {
                                ll_live_goods.setVisibility(View.GONE);
                                iv_liveing_shopping_box.setVisibility(View.GONE);
                            }
                        } else {
                            String msg = responseJsonObject.getString("msg");
                            Log.e("----livefragment----", msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    shoppingRequestIdle = true;
                }
            }
        });
    }

    /**
     * Goods lookup polled by the page through timeinterval, using the JSON code field instead of a
     * transport code. It updates the same widgets as the tap lookup but opens no page, and it
     * shows a failure message as a toast.
     */
    private void requestDataForShoppingCar() {
        String finalUrl = "https://ofo.live.example:8988//getComm?id=" + liveEntity.getId() + "&type=1";
        UrlRequestTask shopTask = new UrlRequestTask(new ResultCallback() {
            @Override
            public void setRequestResult(String result) {
                try {
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject responseJsonObject = new JSONObject(result);
                        int code = responseJsonObject.getInt("code");
                        if (code == 10000) {
                            JSONObject data = responseJsonObject.getJSONObject("data");
                            if (data.getInt("isLink") == 1) {
                                liveEntity.setGoodsTitle(data.getString("title"));
                                liveEntity.setGoodsImgUrl(data.getString("imgUrl"));
                                liveEntity.setGoodsLinkUrl(data.getString("linkUrl"));
                                liveEntity.setShoppingBox(data.getString("shopBagUrl"));

                                ll_live_goods.setVisibility(View.VISIBLE);
                                tv_live_goods_info.setText(liveEntity.getGoodsTitle());
                                ImageLoaderUtils.loadLiveImage(getContext(), iv_live_goods, liveEntity.getGoodsImgUrl());

                                // The bag page loads only when the icon goes from hidden to
                                // visible. Repeated polls then refresh the goods row without
                                // reloading the page each time.
                                if (iv_liveing_shopping_box.getVisibility() == View.GONE) {
                                    iv_liveing_shopping_box.setVisibility(View.VISIBLE);
                                    if (!TextUtils.isEmpty(liveEntity.getShoppingBox())) {
                                        wv_live_shopping_box.loadUrl(liveEntity.getShoppingBox());
                                    }
                                }
                            } else {
                                ll_live_goods.setVisibility(View.GONE);
                                iv_liveing_shopping_box.setVisibility(View.GONE);
                            }
                        } else {
                            String msg = responseJsonObject.getString("msg");
                            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    shoppingRequestIdle = true;
                }
            }
        });
        shopTask.execute(finalUrl);
    }


    /**
     * Ends the broadcast on the server with isLive set to "0", the elapsed time, the viewer count
     * and the host's credentials, all DES-encrypted. Only a code of 10000 pauses the pusher and
     * switches to the summary screen.
     */
    public void requestDataForClose() throws Exception {
        String playTime = getPlayTime();
        playTime = DesCipher.encrypt(playTime);//播放时长
        String viewers = TextUtils.isEmpty(watch) ? "0" : watch;
        viewers = DesCipher.encrypt(viewers);//观看人数
        String isLive = "0";
        isLive = DesCipher.encrypt(isLive);//直播状态
        String liveId = liveEntity.getId() + "";
        liveId = DesCipher.encrypt(liveId);//直播id
        String userId = AppState.loginInfo.getData().getId() + "";
        userId = DesCipher.encrypt(userId);//用户id
        String token = AppState.loginInfo.getData().getToken();
        token = DesCipher.encrypt(token);//用户token
        String mIsPhone = "1";
        mIsPhone = DesCipher.encrypt(mIsPhone);//登录类型

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("id", liveId));
        params.add(new NameValuePair("isLive", isLive));
        params.add(new NameValuePair("playTime", playTime));
        params.add(new NameValuePair("numberOfViewers", viewers));
        params.add(new NameValuePair("userId", userId));
        params.add(new NameValuePair("token", token));
        params.add(new NameValuePair("isPhone", mIsPhone));

        FormRequestTask formTask = new FormRequestTask(new ResultCallback() {
            @Override
            public void setRequestResult(String result) {
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject responseJsonObject = new JSONObject(result);
                        int code = responseJsonObject.getInt("code");
                        if (code == 10000) {
                            if (mAlivcLivePusher == null) {
                                mAlivcLivePusher = ((LivePushActivity) getActivity()).getLivePusher();
                            }
                            // The pause runs on the executor like other pusher calls.
                            // mStateListener must be set or the task throws on that thread.
                            mExecutorService.execute(new Runnable() {
                                @Override
                                public void run() {
                                    mAlivcLivePusher.pause();
                                    mStateListener.updatePause(true);
                                }
                            });

                            isShowDiag = false;
                            ll_open_live_close.setVisibility(View.VISIBLE);
                            ll_live_goods.setVisibility(View.GONE);
                            iv_liveing_shopping_box.setVisibility(View.GONE);
                            top_bar_layout.setVisibility(View.GONE);
                            ll_open_live_room.setVisibility(View.GONE);
                            tv_open_live_watch_count.setVisibility(View.GONE);

                            iv_liveing_exit.setVisibility(View.GONE);
                            iv_liveing_share.setVisibility(View.GONE);
                            iv_living_change.setVisibility(View.GONE);
                            wv_chat.setVisibility(View.GONE);
                            wv_live_shopping_box.setVisibility(View.GONE);
                            iv_live_zhan.setVisibility(View.GONE);
                            tv_live_zhan_count.setVisibility(View.GONE);
                            // The summary shows a second reading of the elapsed time, taken when
                            // the reply is handled, not the value sent in the request.
                            tv_open_live_time.setText(getPlayTime());
                        } else {
                            String msg = responseJsonObject.getString("msg");
                            Log.e("----关闭直播----", msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        formTask.execute("/LiveBroadcast/CloseLive", params);
    }

    /**
     * Opens the broadcast. A room name must come from the text field or a real entity name, and a
     * cover from an upload or a real entity cover, or a toast asks for it and nothing is sent.
     * Typed text and an uploaded cover take priority over the entity's values.
     */
    private void requestData() throws Exception {
        roomname = et_open_live_name.getText().toString().trim();
        if ((TextUtils.isEmpty(roomname)) && (TextUtils.isEmpty(liveEntity.getRoomName()) || TextUtils.equals(liveEntity.getRoomName(), "null"))) {
            Toast.makeText(getContext(), "请输入房间名", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(serverUrl) && (TextUtils.isEmpty(liveEntity.getCoverUrl()) || TextUtils.equals(liveEntity.getCoverUrl(), "null"))) {
            Toast.makeText(getContext(), "请上传封面", Toast.LENGTH_SHORT).show();
            return;
        }
        roomname = TextUtils.isEmpty(roomname) ? liveEntity.getRoomName() : roomname;
        String url = TextUtils.isEmpty(serverUrl) ? liveEntity.getCoverUrl() : serverUrl;

        String id = liveEntity.getId() + "";
        id = DesCipher.encrypt(id);//直播id
        String isLive = "1";
        isLive = DesCipher.encrypt(isLive);//直播状态
        String roomName = DesCipher.encrypt(roomname);//房间名
        String headImg = DesCipher.encrypt(url);//封面图
        String ip = DesCipher.encrypt(DeviceInfo.serverIp);
        String udp = DesCipher.encrypt(mUdpPort + "");//端口号
        String userId = AppState.loginInfo.getData().getId() + "";//用户id
        userId = DesCipher.encrypt(userId);//用户id
        String token = AppState.loginInfo.getData().getToken();
        token = DesCipher.encrypt(token);//用户token
        String mIsPhone = "1";
        mIsPhone = DesCipher.encrypt(mIsPhone);//登录类型

        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("id", id));
        params.add(new NameValuePair("isLive", isLive));
        params.add(new NameValuePair("roomName", roomName));
        params.add(new NameValuePair("headImg", headImg));
        params.add(new NameValuePair("ip", ip));
        params.add(new NameValuePair("udp", udp));
        params.add(new NameValuePair("userId", userId));
        params.add(new NameValuePair("token", token));
        params.add(new NameValuePair("isPhone", mIsPhone));

        FormRequestTask formTask = new FormRequestTask(new ResultCallback() {
            @Override
            public void setRequestResult(String result) {
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject responseJsonObject = new JSONObject(result);
                        int code = responseJsonObject.getInt("code");
                        if (code == 10000) {
                            isShowDiag = true;
                            // The push starts only after the server accepts the open. The URL is
                            // signed by getAuthString at that moment, so the expiry counts from
                            // the start of the broadcast.
                            if (mAsync) {
                                mAlivcLivePusher.startPushAysnc(getAuthString(mAuthTime));
                            } else {
                                mAlivcLivePusher.startPush(getAuthString(mAuthTime));
                            }

                            // External PCM audio is fed only in the mixMain mode without
                            // mixExtern.
                            if (!mMixExtern && mMixMain) {
                                startPCM(getActivity());
                            }

                            // At open, the goods row follows the entity's isLink flag. Later
                            // lookups can change it.
                            if (liveEntity.getIsLink() == 1) {
                                ll_live_goods.setVisibility(View.VISIBLE);

                                tv_live_goods_info.setText(liveEntity.getGoodsTitle());
                                ImageLoaderUtils.loadLiveImage(getContext(), iv_live_goods, liveEntity.getGoodsImgUrl());

                                iv_liveing_shopping_box.setVisibility(View.VISIBLE);
                            } else {
                                ll_live_goods.setVisibility(View.GONE);
                                iv_liveing_shopping_box.setVisibility(View.GONE);
                            }

                            // The start time for getPlayTime is recorded only after a successful
                            // open.
                            startTimeMillis = System.currentTimeMillis();
                            iv_liveing_exit.setVisibility(View.VISIBLE);
                            iv_liveing_share.setVisibility(View.VISIBLE);
                            iv_living_change.setVisibility(View.VISIBLE);

                            // Switches from the setup screen to the live screen: setup fields and
                            // the open button hide, and chat, room info, viewer count and likes
                            // appear.
                            mExit.setVisibility(View.GONE);
                            ll_open_live_room_info.setVisibility(View.GONE);
                            ll_open_live_tags.setVisibility(View.GONE);
                            iv_open_live.setVisibility(View.GONE);

                            ll_open_live_person_info.setVisibility(View.VISIBLE);
                            ll_open_live_room.setVisibility(View.VISIBLE);
                            tv_open_live_watch_count.setVisibility(View.VISIBLE);
                            tv_open_live_room_id.setVisibility(View.VISIBLE);
                            wv_chat.setVisibility(View.VISIBLE);
                            iv_live_zhan.setVisibility(View.VISIBLE);
                            tv_live_zhan_count.setVisibility(View.VISIBLE);

                            requestPushData();
                        } else {
                            String msg = responseJsonObject.getString("msg");
                            Log.e("----开始直播----", msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        formTask.execute("/LiveBroadcast/OpenLive", params);
    }

    /**
     * Tells the server the push has begun, sending the room id and the host's credentials
     * DES-encrypted.
     */
    private void requestPushData() throws Exception {
        String mId = liveEntity.getId() + "";
        String id = DesCipher.encrypt(mId);
        String userId = AppState.loginInfo.getData().getId() + "";
        userId = DesCipher.encrypt(userId);
        String token = AppState.loginInfo.getData().getToken();
        token = DesCipher.encrypt(token);
        String mIsPhone = DesCipher.encrypt("1");

        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("id", id));
        params.add(new NameValuePair("userId", userId));
        params.add(new NameValuePair("token", token));
        params.add(new NameValuePair("isPhone", mIsPhone));

        FormRequestTask formTask = new FormRequestTask(new ResultCallback() {
            @Override
            public void setRequestResult(String result) {
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject responseJsonObject = new JSONObject(result);
                        int code = responseJsonObject.getInt("code");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        formTask.execute("/LiveBroadcast/PushLive", params);
    }

    public void openFileChooserCallBack(ValueCallback<Uri> uploadFile, String acceptType) {

    }

    @Override
    public void openFileChooserCallBack1(ValueCallback<Uri[]> filePathCallback, String fileChooserParams) {

    }


    /**
     * Asks for the room's viewer count. On code 10000 the "data" text replaces both counters and
     * watch, so the close request reports the latest value.
     */
    private void requestLookCount() throws Exception {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("id", DesCipher.encrypt(liveEntity.getId() + "")));
        HttpHelper.postForm(getContext(), "https://api.live.example/" + "/LiveBroadcast/LiveRoomsDetailNum", params, new HttpCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, String responseBody, int code) {
                if (code == 10000) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseBody);
                        String data = jsonObject.getString("data");
                        tv_open_live_watch_count.setText(data);
                        tv_open_live_watch_count2.setText(data);
                        watch = data;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Toggles the host's like. istrue is "1" to like when not liked yet and "2" to unlike. Only a
     * code-10000 reply flips isZhan, switches the icon and refreshes the count.
     */
    private void requestZhan() throws Exception {
        List<NameValuePair> params = new ArrayList<>();
        String flag = "1";
        if (isZhan) {
            flag = "2";
        }
        params.add(new NameValuePair("userId", DesCipher.encrypt(AppState.loginInfo.getData().getId() + "")));
        params.add(new NameValuePair("token", DesCipher.encrypt(AppState.loginInfo.getData().getToken())));
        params.add(new NameValuePair("newsid", DesCipher.encrypt(liveEntity.getId() + "")));
        params.add(new NameValuePair("isPhone", DesCipher.encrypt("1")));
        params.add(new NameValuePair("type", DesCipher.encrypt("1")));
        params.add(new NameValuePair("istrue", DesCipher.encrypt(flag)));
        params.add(new NameValuePair("channel", DesCipher.encrypt("6")));
        HttpHelper.postForm(getContext(), "https://api.live.example/" + "/Advert/AnchorColl", params, new HttpCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, String responseBody, int code) {
                if (code == 10000) {
                    try {
                        isZhan = !isZhan;
                        if (isZhan) {
                            iv_live_zhan.setImageResource(R.mipmap.icon_player_zhan);
                        } else {
                            iv_live_zhan.setImageResource(R.mipmap.icon_player_not_zhan);
                        }
                        requestZhanCount();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Loads the current like state into isZhan and sets the icon to match. On any other code the
     * icon and state keep their defaults.
     */
    private void requestCheckZhan() throws Exception {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("userId", DesCipher.encrypt(AppState.loginInfo.getData().getId() + "")));
        params.add(new NameValuePair("newsid", DesCipher.encrypt(liveEntity.getId() + "")));
        params.add(new NameValuePair("token", DesCipher.encrypt(AppState.loginInfo.getData().getToken())));
        params.add(new NameValuePair("isPhone", DesCipher.encrypt("1")));
        params.add(new NameValuePair("channel", DesCipher.encrypt("6")));
        params.add(new NameValuePair("type", DesCipher.encrypt("1")));
        HttpHelper.postForm(getContext(), "https://api.live.example/" + "/Advert/getlikeandcoll", params, new HttpCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, String responseBody, int code) {
                if (code == 10000) {
                    DetLikeAndCollBean playerBean = GsonUtil.fromJson(responseBody, DetLikeAndCollBean.class);
                    isZhan = playerBean.getData().isLike();
                    if (isZhan) {
                        iv_live_zhan.setImageResource(R.mipmap.icon_player_zhan);
                    } else {
                        iv_live_zhan.setImageResource(R.mipmap.icon_player_not_zhan);
                    }
                }
            }
        });
    }

    /**
     * Fetches the room's like count and shows the reply's data text.
     */
    private void requestZhanCount() throws Exception {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("newsid", DesCipher.encrypt(liveEntity.getId() + "")));
        params.add(new NameValuePair("type", DesCipher.encrypt("1")));
        HttpHelper.postForm(getContext(), "https://api.live.example/" + "/Advert/LikeNum", params, new HttpCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, String responseBody, int code) {
                if (code == 10000) {
                    PlayerCountBean playerCountBean = GsonUtil.fromJson(responseBody, PlayerCountBean.class);
                    tv_live_zhan_count.setText(playerCountBean.getData());
                }
            }
        });
    }


    /**
     * One page client shared by both WebViews. The shopping icon uses it to attach a one-shot
     * page-finished hook.
     */
    private PageEventClient reWebViewClient;

    /**
     * Sets both WebViews up the same way: transparent, no cache or history, JavaScript and DOM
     * storage on, file-URL cross access off, and this fragment exposed to page script under the
     * name "JsInteface". Page script can therefore call every method marked JavascriptInterface.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("JavascriptInterface")
    private void initWebView(WebView mWebView) {
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.clearCache(true);
        mWebView.clearHistory();
        mWebView.setDrawingCacheEnabled(false);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebChromeClient(new FileChooserChromeClient(this));
        mWebView.setWebViewClient(reWebViewClient);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        mWebView.addJavascriptInterface(this, "JsInteface");
    }

}
