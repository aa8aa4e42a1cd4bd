/*
 * Hosts the app's five-tab home screen: initPages builds five page objects, and a ViewPager shows
 * their root views. The bottom icons, PageChangeListener and onResume keep the status bar colour,
 * tab icons, small advert and location service in step with the selected tab. onCreate loads SDK
 * caches, registers connectivity and screen receivers, builds views and pages, handles stored push
 * content, then fetches the advert and starts location. Permission and update checks wait until
 * the user has accepted the agreement overlay. Several fields are static, so the static selectTab
 * and refreshInformation act on the pages of the most recently built instance.
 */
package com.ralnozo.sjtvim;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClientOption;
import com.ralnozo.sdk.cache.ContactRepository;
import com.ralnozo.sdk.cache.GroupRepository;
import com.ralnozo.sdk.data.SdkPushInit;
import com.ralnozo.sdk.utils.ActivityNavigator;
import com.ralnozo.sdk.utils.PushUtil;
import com.ralnozo.sdk.view.VideoMeetingActivity;
import com.ralnozo.sdkjar.http.ResultCallback;
import com.ralnozo.sjtvim.business.ApkInstaller;
import com.ralnozo.sjtvim.business.AppUpdater;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.business.CrashHandler;
import com.ralnozo.sjtvim.business.DeviceInfo;
import com.ralnozo.sjtvim.business.IMApplication;
import com.ralnozo.sjtvim.business.UrlRequestTask;
import com.ralnozo.sjtvim.customserver.draft.ChatInitializer;
import com.ralnozo.sjtvim.customserver.allchat.MultAllSelectMemberActivity;
import com.ralnozo.sjtvim.friend.FriendAddActivity;
import com.ralnozo.sjtvim.group.GroupSelectListActivity;
import com.ralnozo.sjtvim.liveplayer.AliyunPlayerSkinWithPlayerActivity;
import com.ralnozo.sjtvim.accounts.InputHabit;
import com.ralnozo.sjtvim.bybus.RecommendFragment;
import com.ralnozo.sjtvim.openlive.LivePushActivity;
import com.ralnozo.sjtvim.openlive.entity.LiveEntity;
import com.ralnozo.sjtvim.push.PushMessageHandler;
import com.ralnozo.sjtvim.push.PushRegistrar;
import com.ralnozo.sjtvim.push.PushTokenStore;
import com.ralnozo.sjtvim.push.RunningStateStore;
import com.ralnozo.sjtvim.search.SearchMainActivity;
import com.ralnozo.sjtvim.server.helper.LocationHelper;
import com.ralnozo.sjtvim.sjtv.bean.Base_S_Bean;
import com.ralnozo.sjtvim.sjtv.bean.WindowBean;
import com.ralnozo.sjtvim.sjtv.callback.TextCallback;
import com.ralnozo.sjtvim.sjtv.channel.live.LiveFragment;
import com.ralnozo.sjtvim.sjtv.exposure.AdvertNewsFragment;
import com.ralnozo.sjtvim.sjtv.hiactivities.HiActivitiesFragment;
import com.ralnozo.sjtvim.sjtv.information.InformationMessageActivity;
import com.ralnozo.sjtvim.sjtv.information.InformationView;
import com.ralnozo.sjtvim.sjtv.my.MySelfFragment;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.sjtv.util.GsonUtil;
import com.ralnozo.sjtvim.sjtv.util.PrefsUtil;
import com.ralnozo.sjtvim.sjtv.util.PublishHelper;
import com.ralnozo.sjtvim.sjtv.webactivity.WebViewActivity;
import com.ralnozo.sjtvim.util.AudioUtils;
import com.ralnozo.sjtvim.util.ImageLoaderUtils;
import com.ralnozo.sjtvim.util.NetworkUtil;
import com.ralnozo.sjtvim.util.SmileyLoadingView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Back pressed through onKeyDown sends the task to the home screen instead of finishing, so this
 * activity normally stays alive in the background and its static fields keep pointing at its
 * views.
 */
public class MainActivity extends BaseActivity {
    /**
     * Written only by ScreenStateReceiver: true after a screen-on broadcast, false after
     * screen-off; it starts true because no broadcast has arrived yet.
     */
    public static boolean screenOn = true;

    private SmileyLoadingView loadingView;
    private View loadingContainer;
    /**
     * Static so that the static selectTab can switch tabs; it holds the pager found by the last
     * initPages call.
     */
    public static ViewPager viewPager;
    private PageListAdapter pageAdapter;

    /**
     * Static because selectTab and refreshInformation, which are static, reach tab 0 and tab 1
     * through these two fields.
     */
    private static InformationView informationPage;
    private static HiActivitiesFragment hiActivitiesPage;
    private RecommendFragment busPage;
    private AdvertNewsFragment exposurePage;
    private MySelfFragment myPage;
    /**
     * Root views in tab order: 0 information, 1 activities, 2 recommend, 3 advert news, 4 my page;
     * PageListAdapter indexes this list by pager position.
     */
    private List<View> pages;

    /**
     * Shared advert state. loadAdvert and both advert tap handlers replace it only with a response
     * whose code is 10000, and onPageSelected reads it to decide whether the small advert may
     * show. Every reader checks getData() for null before using the data.
     */
    public static WindowBean adWindow = new WindowBean();

    private ImageView moreButton;
    private ImageView searchButton;
    private ImageView informationIcon;
    private ImageView channelIcon;
    private ImageView communityIcon;
    private ImageView serviceIcon;
    private ImageView meIcon;

    private TextView addFriendText;
    private TextView groupChatText;
    private TextView chatText;
    private TextView serviceText;

    private RelativeLayout hiddenLayout;
    private RelativeLayout bottomLayout;
    private RelativeLayout agreementLayout;
    private RelativeLayout adImageLayout;
    public RelativeLayout smallAdLayout;
    private ImageView adBigImage;
    private ImageView adSmallImage;
    private ImageView adCloseButton;
    private TextView agreementText;

    /**
     * Both receivers are registered in onCreate and unregistered in onDestroy; creating them as
     * field initialisers means the same objects reach both calls, which unregisterReceiver needs.
     */
    private ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();
    private ScreenStateReceiver screenReceiver = new ScreenStateReceiver();
    /**
     * Assigned in onCreate to the newest instance.
     */
    public static MainActivity instance;
    /**
     * Mirrors the pager's selected index, updated in onPageSelected, so onResume can pick the
     * status bar colour; 2 matches the tab initPages opens on.
     */
    private int currentTab = 2;

    private boolean firstRun = true;

    private LocationHelper locationService;
    /**
     * Filled in onCreate and handed to checkPermissions both from onCreate and from the agreement
     * button.
     */
    private String[] permissions;
    /**
     * Paths returned in the selectItems extra of a request-code-1 result.
     */
    private ArrayList<String> selectedImages;
    /**
     * Set once the user closes the small advert; from then on onPageSelected keeps the small
     * advert hidden on every tab while this instance lives.
     */
    public boolean adClosed=false;

    /**
     * Skin image sources: each is saved as icon_N.png with the same number and drawn on the
     * matching bottom icon, 1 information, 2 channel, 3 community, 4 service, 5 me.
     */
    String iconUrl1="https://timgsa.baidu.com/timg?image&quality=" +
            "80&size=b9999_10000&sec=1566212356499&di=e65eeb1ae6c26ada4cee1ee285e3f2e2&imgtype=0&" +
            "src=http%3A%2F%2Fbpic.588ku.com%2Felement_origin_min_pic%2F01%2F42%2F07%2F41573d664fbe1dd.jpg";
    String iconUrl2="https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1566212356500&di=7d8883745a" +
            "0943cabce05d9bf45c9718&imgtype=0&src=http%3A%2F%2Fku.90sjimg.com%2Felement_origin_min_pic%2F01%2F51%2F22%2F08574" +
            "58398ca197.jpg";
    String iconUrl3="https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1566212356500&di=17b51b0b2edcf91fa" +
            "f135d9cc47316fa&imgtype=0&src=http%3A%2F%2Fpic.51yuansu.com%2Fpic3%2Fcover%2F01%2F18%2F96%2F59051eca0ce28_610.jpg";
    String iconUrl4="https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1566212356499&di=11728c13ce5888aab241" +
            "402c5c1359bd&imgtype=0&src=http%3A%2F%2Fku.90sjimg.com%2Felement_origin_min_pic%2F01%2F48%2F06%2F95574411cc2434a.jpg";
    String iconUrl5 ="https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1566212356502&di=707c3dff94ffed1d" +
            "edfb79e013eda02e&imgtype=0&src=http%3A%2F%2Fbpic.588ku.com%2Felement_origin_min_pic%2F01%2F49%2F81%2F695744871" +
            "999d35.jpg";

/**
 * Read from the is_agree_xy preference in initViews; onCreate tests it only after initViews has
 * run, so the order of those two steps matters.
 */
private boolean agreed=false;
    /**
     * Shown in the agreement overlay. initViews attaches the two link spans at fixed character
     * offsets into this text, so editing it means moving those offsets as well.
     */
    private String agreementMessage =
            "        感谢您使用本应用,我们非常重视隐私和个人信息保护。为了给您更好的使用体验，我们可能会收集使用您的部分" +
            "个人信息，用于丰富并精确给您的推荐维度。请您先认真阅读完整版《用户协议》和《隐私政策》的全部条款,并确定我们对您个人信息的处理规则。\n" +
                    "        如果您同意请点击下面的按钮以接受我们的服务。";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The keyboard starts hidden, and the window resizes when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        CommonUtils.setStatusBarColor(this, R.color.white, true);
        // Storage and phone-state permissions; checkPermissions requests them only after the
        // agreement is accepted.
        permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE
        };
        // Assigned before the try block, so it is set even when a later setup step fails.
        instance = this;
        // Every step after this point shares one try: a Throwable from any step skips all later
        // steps, and its message is saved through CrashHandler, leaving the activity only partly
        // set up.
        try {
            // Input habit, contact and group caches plus push are initialised before any view or
            // page exists.
            initSdk();

            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(connectivityReceiver, filter);

            registerScreenReceiver();

            // Must run before the agreed test below, because it sets agreed from the stored
            // preference; it also finds the views that the advert and pager code use.
            initViews();
            initPages();


            // Handles push content stored before launch; onNewIntent repeats this for later
            // deliveries.
            handlePush();
            ChatInitializer.init(this);
            AudioUtils.applySavedSpeakerphone(this);

            GroupRepository.groupTypeChanged = true;

            PushRegistrar.register(this);

            // On a first launch agreed is false here, and the same checks run instead from the
            // agreement button's click handler.
            if (agreed){
                checkPermissions(permissions);
                AppUpdater updater=new AppUpdater(this);
                updater.checkUpdate();
            }
            // The advert request and the location start run whether or not the agreement was
            // accepted.
            loadAdvert();
            initLocation();
        } catch (Throwable tr) {
            // The log name is the prefix plus the current time formatted as
            // year-month-day_hour:minute:second.
            long time = System.currentTimeMillis();
            SimpleDateFormat dformat = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");
            String strDate = dformat.format(new Date(time));
            CrashHandler.saveLog("mainactivity_" + strDate, tr.getMessage());
            tr.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * Reads the content stored in PushTokenStore rather than the new intent's extras, so a
     * delivery is acted on only if it was saved there first.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        handlePush();
        super.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result for ApkInstaller.REQUEST_CODE triggers install, whatever the result code.
        if(requestCode==ApkInstaller.REQUEST_CODE){
            ApkInstaller.install();
        }
        // Request code 999 rebuilds or reattaches the pages through resetPages, whatever the
        // result code.
        if (requestCode == 999) {
            resetPages();
        }
        // Request code 1 with RESULT_OK carries selected image paths; they are listed in a toast
        // and in the log, each followed by a blank line.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            selectedImages = data
                    .getStringArrayListExtra("selectItems");
            StringBuffer fileBuffer = new StringBuffer();
            fileBuffer.append("当前选中图片路径：" + "\n\n");
            for (int i = 0; i < selectedImages.size(); i++) {
                fileBuffer.append(selectedImages.get(i) + "\n\n");
            }
            showToastOnActivity(fileBuffer.toString());
            Log.e("----ImgAndVideo----", fileBuffer.toString());
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * ACTION_SCREEN_ON and ACTION_SCREEN_OFF reach only receivers registered at runtime, so this
     * registration is what keeps screenOn updated.
     */
    private void registerScreenReceiver() {
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);

        registerReceiver(screenReceiver, intentFilter);
    }

    /**
     * Loads the cached input habit, contacts and groups from storage, then initialises push.
     */
    private void initSdk() {
        InputHabit.loadFromPrefs(this);
        ContactRepository.load(this);
        GroupRepository.load(this);
        SdkPushInit.init(this);
    }

    /**
     * Finds every view field used elsewhere and wires its listeners; hideLoading, the pager
     * listener and the advert code all depend on the fields set here. When the agreement is not
     * yet accepted, it also shows the agreement overlay with two clickable links.
     */
    private void initViews() {
        bottomLayout=(RelativeLayout)findViewById(R.id.rl_buttom);
        agreementLayout=(RelativeLayout) findViewById(R.id.rl_first_show);
        agreementText=(TextView)findViewById(R.id.tv_yhxy);
        // The preference defaults to false, so a fresh install shows the overlay.
        agreed=(Boolean) PrefsUtil.getUserPref(this, "is_agree_xy", false);
        if(agreed==false){
            agreementLayout.setVisibility(View.VISIBLE);
            SpannableStringBuilder builder=new SpannableStringBuilder(agreementMessage);
            // Span ranges are fixed offsets into agreementMessage with an exclusive end: 88 to 94
            // opens the first document and 95 to 101 the second.
            builder.setSpan(new InfoSpanOne(),88,94,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            builder.setSpan(new InfoSpanTwo(),95,101,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            agreementText.setText(builder);
            // LinkMovementMethod is what makes the ClickableSpans respond to taps; the transparent
            // highlight hides the colour a tapped span would otherwise flash.
            agreementText.setMovementMethod(LinkMovementMethod.getInstance());
            agreementText.setHighlightColor(getResources().getColor(android.R.color.transparent));
            agreementLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // consumes clicks so the views underneath stay untouched
                }
            });
            // The whole bottom area accepts the agreement. It hides the overlay, stores the
            // preference so the overlay does not return on the next launch, and runs the checks
            // that onCreate skipped.
            bottomLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    agreementLayout.setEnabled(false);
                    // Disabling as well as hiding keeps the overlay from catching further taps.
                    agreementLayout.setVisibility(View.GONE);
                    PrefsUtil.saveUserPref(MainActivity.this, "is_agree_xy", true);
                    checkPermissions(permissions);
                    AppUpdater updater=new AppUpdater(MainActivity.this);
                    updater.checkUpdate();
                }
            });
        }
        adBigImage=(ImageView)findViewById(R.id.iv_first_enter_center);
        adSmallImage=(ImageView)findViewById(R.id.iv_first_enter_center_small);
        adCloseButton=(ImageView)findViewById(R.id.iv_first_enter_center_small_close);
        smallAdLayout =(RelativeLayout)findViewById(R.id.rl_first_enter_center_small);
        adImageLayout =(RelativeLayout)findViewById(R.id.rl_first_enter_image);
        // Tapping the large advert's container anywhere hides it; taps on the large image itself
        // go to the image's own listener below.
        adImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setVisibility(View.GONE);
            }
        });
        // adClosed is honoured by onPageSelected on later tab changes, so the small advert stays
        // hidden.
        adCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adClosed=true;
                smallAdLayout.setVisibility(View.GONE);
            }
        });
        // Fetches the advert again instead of reusing adWindow. advertIdle allows one request per
        // resume, since only onResume sets it true again. The response decides the action: link
        // type 1 enters a live room, 2 opens a web page, 3 opens a news item, and after a link the
        // large advert is hidden. The finally block reloads the advert images from whatever
        // adWindow then holds.
        adBigImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(advertIdle){
                    advertIdle=false;
                    new UrlRequestTask(new ResultCallback() {
                        @Override
                        public void setRequestResult(String backString) {
                            try {
                                if (!TextUtils.isEmpty(backString)) {
                                    Base_S_Bean base = GsonUtil.fromJson(backString, Base_S_Bean.class);
                                    if (base.getCode() == 10000) {
                                        adWindow = GsonUtil.fromJson(backString, WindowBean.class);
                                        // Nothing opens unless isLink is 1; a link type other than
                                        // 1, 2 or 3 opens nothing but still hides the large
                                        // advert.
                                        if (adWindow.getData().getIsLink() == 1) {
                                            if (adWindow.getData().getLinktype() == 1) {
                                                try {
                                                    // The link parameter is a JSON object with an int
                                                    // liveid and a string userid; a missing key throws,
                                                    // the catch just below absorbs it, and no live room
                                                    // is entered.
                                                    String body = adWindow.getData().getLinkParam();
                                                    if (!TextUtils.isEmpty(body)) {
                                                        LiveEntity item = new LiveEntity();
                                                        JSONObject json = new JSONObject(body);
                                                        item.setId(json.getInt("liveid"));
                                                        item.setUserId(json.getString("userid"));
                                                        LiveFragment.enterLive(MainActivity.this, item);
                                                    }
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                            } else if (adWindow.getData().getLinktype() == 2) {
                                                // The web page uses the link URL for both display
                                                // and sharing, and the advert title for both titles.
                                                Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
                                                intent.putExtra("id", "" + adWindow.getData().getId());
                                                intent.putExtra("url", adWindow.getData().getLinkUrl());
                                                intent.putExtra("title", adWindow.getData().getTitle());
                                                intent.putExtra("shareurl", adWindow.getData().getLinkUrl());
                                                intent.putExtra("shareTitle", adWindow.getData().getTitle());
                                                intent.putExtra("type", "1");
                                                intent.putExtra("imgtitle", -99);
                                                startActivity(intent);
                                            } else if (adWindow.getData().getLinktype() == 3) {
                                                CommonUtils.openWindowNewsItem(getApplicationContext(), adWindow.getData().getNewsInfo(), 0);
                                            }
                                            adImageLayout.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            } finally {
                                // Runs even when parsing failed, so in that case the images show
                                // the previous adWindow. The size arithmetic below is explained in
                                // the comment inside the block.
                                if (adWindow.getData() != null && adWindow.getData().getIsStatus() == 1) {
                                    ImageLoaderUtils.loadRoundedImageResized(getApplicationContext(), adSmallImage,
                                            adWindow.getData().getImgUrl(), 0, R.mipmap.bg_small_default, 324, 246);
                                    if (adWindow.getData().getShowBig() == 1) {
                                        // Width is AppState.screenWidth minus 150dp in pixels. For
                                        // example, 1080 minus 450 (if 150dp converts to 450px)
                                        // gives 630. Height comes from scaleValue(w, 5, 3), and
                                        // the image sits 150dp from the left and 70dp above the
                                        // bottom.
                                        int w = AppState.screenWidth;
                                        int r = CommonUtils.dpToPxSigned(150f, getApplicationContext());
                                        w =w- r;
                                        int h = CommonUtils.scaleValue(w, 5, 3);
                                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
                                        int mar = CommonUtils.dpToPxSigned(150, getApplicationContext());
                                        lp.leftMargin = mar;
                                        lp.bottomMargin = CommonUtils.dpToPxSigned(70, getApplicationContext());
                                        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                        adBigImage.setLayoutParams(lp);
                                        ImageLoaderUtils.loadLiveImage(getApplicationContext(), adBigImage, adWindow.getData().getBigImage());
                                    }
                                }
                            }
                        }
                    }).execute("https://api.service.example//Advert/getadvert");
                }
            }
        });
        // Same request, link handling and image reload as the large image, except that the large
        // advert is not hidden after a link is followed.
        adSmallImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(advertIdle){
                    advertIdle=false;
                    new UrlRequestTask(new ResultCallback() {
                        @Override
                        public void setRequestResult(String backString) {
                            try {
                                if (!TextUtils.isEmpty(backString)) {
                                    Base_S_Bean base = GsonUtil.fromJson(backString, Base_S_Bean.class);
                                    if (base.getCode() == 10000) {
                                        adWindow = GsonUtil.fromJson(backString, WindowBean.class);
                                        if (adWindow.getData().getIsLink() == 1) {
                                            if (adWindow.getData().getLinktype() == 1) {
                                                try {
                                                    String body = adWindow.getData().getLinkParam();
                                                    if (!TextUtils.isEmpty(body)) {
                                                        LiveEntity item = new LiveEntity();
                                                        JSONObject json = new JSONObject(body);
                                                        item.setId(json.getInt("liveid"));
                                                        item.setUserId(json.getString("userid"));
                                                        LiveFragment.enterLive(MainActivity.this, item);
                                                    }
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                            } else if (adWindow.getData().getLinktype() == 2) {
                                                Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
                                                intent.putExtra("id", "" + adWindow.getData().getId());
                                                intent.putExtra("url", adWindow.getData().getLinkUrl());
                                                intent.putExtra("title", adWindow.getData().getTitle());
                                                intent.putExtra("shareurl", adWindow.getData().getLinkUrl());
                                                intent.putExtra("shareTitle", adWindow.getData().getTitle());
                                                intent.putExtra("type", "1");
                                                intent.putExtra("imgtitle", -99);
                                                startActivity(intent);
                                            } else if (adWindow.getData().getLinktype() == 3) {
                                                CommonUtils.openWindowNewsItem(getApplicationContext(), adWindow.getData().getNewsInfo(), 0);
                                            }
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            } finally {
                                // Repeats the large-image handler's reload, including the same
                                // width and 5:3 height calculation.
                                if (adWindow.getData() != null && adWindow.getData().getIsStatus() == 1) {
                                    ImageLoaderUtils.loadRoundedImageResized(getApplicationContext(), adSmallImage,
                                            adWindow.getData().getImgUrl(), 0, R.mipmap.bg_small_default, 324, 246);
                                    if (adWindow.getData().getShowBig() == 1) {
                                        int w = AppState.screenWidth;
                                        int r = CommonUtils.dpToPxSigned(150f, getApplicationContext());
                                        w =w- r;
                                        int h = CommonUtils.scaleValue(w, 5, 3);
                                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
                                        int mar = CommonUtils.dpToPxSigned(150, getApplicationContext());
                                        lp.leftMargin = mar;
                                        lp.bottomMargin = CommonUtils.dpToPxSigned(70, getApplicationContext());
                                        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                        adBigImage.setLayoutParams(lp);
                                        ImageLoaderUtils.loadLiveImage(getApplicationContext(), adBigImage, adWindow.getData().getBigImage());
                                    }
                                }
                            }
                        }
                    }).execute("https://api.service.example//Advert/getadvert");
                }
            }
        });

        // Hidden at start, and hidden again whenever the community tab is chosen.
        hiddenLayout=(RelativeLayout)findViewById(R.id.linearLayout1);
        hiddenLayout.setVisibility(View.GONE);
        moreButton=(ImageView)findViewById(R.id.btn_right);
        // Opens a popup of chat and contact actions anchored below this button.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMorePopup(v);
            }
        });
        searchButton=(ImageView)findViewById(R.id.btn_search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentSearch=new Intent(MainActivity.this, SearchMainActivity.class);
                startActivity(intentSearch);
            }
        });
        // Each bottom icon switches only when its tab is not already selected. The status bar is
        // coloured before the switch, and onPageSelected then swaps the icon images. The
        // icon-to-tab mapping does not follow layout order: information 0, channel 1, service 2,
        // community 3, me 4.
        informationIcon=(ImageView)findViewById(R.id.main_bottom_information);
        informationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPager.getCurrentItem() != 0) {
                    CommonUtils.setStatusBarColor(MainActivity.this, R.color.white, true);
                    viewPager.setCurrentItem(0);
                }
            }
        });
        channelIcon=(ImageView)findViewById(R.id.main_bottom_channel);
        channelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPager.getCurrentItem() != 1) {
                    CommonUtils.setStatusBarColor(MainActivity.this, R.color.white, true);
                    viewPager.setCurrentItem(1);
                }
            }
        });
        communityIcon=(ImageView)findViewById(R.id.main_bottom_community);
        communityIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPager.getCurrentItem() != 3) {
                    CommonUtils.setStatusBarColor(MainActivity.this, R.color.white, true);
                    viewPager.setCurrentItem(3);
                    hiddenLayout.setVisibility(View.GONE);
                }
            }
        });
        serviceIcon=(ImageView)findViewById(R.id.main_bottom_server);
        serviceIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On tab 2 the status bar follows the recommend adapter: white once the list is scrolled
                // past its second row, otherwise its bgColor if set. enabled records that this colour was
                // applied.
                if (viewPager.getCurrentItem() != 2) {
                    if(busPage.adapter!=null){
                        if(busPage.adapter.firstVisiblePosition>1){
                            CommonUtils.setStatusBarColorString(MainActivity.this, "#ffffff", true);
                        }else if(busPage.adapter!=null && !TextUtils.isEmpty(busPage.adapter.bgColor)){
                            busPage.adapter.enabled=true;
                            CommonUtils.setStatusBarColorString(MainActivity.this, busPage.adapter.bgColor, true);
                        }

                    }
                    // Location starts before the switch. onPageSelected then calls startLocation
                    // for tab 2 as well, but isStarted is already true by then, so the listener is
                    // not registered twice.
                    startLocation();
                    viewPager.setCurrentItem(2);
                }
            }
        });
        meIcon=(ImageView)findViewById(R.id.main_bottom_me);
        meIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The my page is refreshed with the same three calls onResume makes, before the
                // pager moves to it.
                if (viewPager.getCurrentItem() != 4) {
                    CommonUtils.setStatusBarColor(MainActivity.this, R.color.Red2, true);
                    myPage.refresh();
                    myPage.loadLtpzList();
                    myPage.onResume();
                    viewPager.setCurrentItem(4);
                }
            }
        });
        serviceText=(TextView)findViewById(R.id.main_bottom_server_text);
// A non-zero AppState.skinMode switches the bottom icons to downloaded skin images saved as
// icon_N.png. Otherwise the icons from the layout remain.
if(AppState.skinMode!=0){
		// saveSkinImage passes a file path to onText, where the image is decoded; runOnUiThread
		// lets the bitmap be set whichever thread delivers the callback.
		PublishHelper.saveSkinImage(this, iconUrl1, "icon_1.png", new TextCallback() {
					@Override
					public void onText(String content) {
						final Bitmap bitmap = CommonUtils.decodeBitmapFile(content);
						MainActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								informationIcon.setImageBitmap(bitmap);
							}
						});
					}
				});
		PublishHelper.saveSkinImage(this, iconUrl2, "icon_2.png", new TextCallback() {
					@Override
					public void onText(String content) {
						final Bitmap bitmap = CommonUtils.decodeBitmapFile(content);
						MainActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								channelIcon.setImageBitmap(bitmap);
							}
						});
					}
				});
		// This block skins the information, channel, service and me icons; the community icon
		// keeps its layout image until refreshBottomIcons or onPageSelected sets it.
		PublishHelper.saveSkinImage(this, iconUrl4, "icon_4.png", new TextCallback() {
					@Override
					public void onText(String content) {
						final Bitmap bitmap = CommonUtils.decodeBitmapFile(content);
						MainActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								serviceIcon.setImageBitmap(bitmap);
							}
						});
					}
				});
		PublishHelper.saveSkinImage(this, iconUrl5, "icon_5.png", new TextCallback() {
					@Override
					public void onText(String content) {
						final Bitmap bitmap = CommonUtils.decodeBitmapFile(content);
						MainActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								meIcon.setImageBitmap(bitmap);
							}
						});
					}
				});
}
        // Tapping the loading overlay hides it, so the user can dismiss it at any time.
        loadingView = (SmileyLoadingView) findViewById(R.id.pb_smiley_loading);
        loadingContainer = findViewById(R.id.pb_view);
        loadingContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideLoading();
            }
        });
    }
    /**
     * Hides this activity's overlay. It needs initViews to have run, because both views are null
     * before that.
     */
    public void hideLoading(){
        // Stops the loading animation as well as hiding its container.
        loadingContainer.setVisibility(View.GONE);
        loadingView.stop();
    }
    /**
     * Creates the five pages, each given this activity, and collects their root views in tab order
     * for a new adapter. The pager then opens on tab 2.
     */
    private void initPages() {
        informationPage =new InformationView(this);
        hiActivitiesPage =new HiActivitiesFragment(this);
        busPage = new RecommendFragment(this);
        exposurePage = new AdvertNewsFragment(this);
        myPage = new MySelfFragment(this);

        pages = new ArrayList<View>();
        pages.add(informationPage.rootView);
        pages.add(hiActivitiesPage.rootView);
        pages.add(busPage.rootView);
        pages.add(exposurePage.rootView);
        pages.add(myPage.rootView);

        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.addOnPageChangeListener(new PageChangeListener());
        pageAdapter = new PageListAdapter();
        pageAdapter.setPages(pages);
        viewPager.setAdapter(pageAdapter);

        // Tab 2 is the start page; currentTab starts at the same value.
        viewPager.setCurrentItem(2);
    }

    /**
     * Used for request code 999. Pages are rebuilt only when Build.MANUFACTURER matches the name
     * in the check, ignoring case. In every case the adapter is attached again, which makes the
     * pager rebuild its page views from the list, and tab 2 is selected.
     */
    private void resetPages() {
        try {
            if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
                initPages();
            }

            viewPager.setAdapter(pageAdapter);
            viewPager.setCurrentItem(2);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * advertIdle reopens the advert tap handlers for one request. The my and activities pages then
     * refresh, and the status bar is recoloured for currentTab: red for tab 4, the recommend
     * page's colour or white for tab 2, white otherwise.
     */
    @Override
    protected void onResume() {
        try {
            advertIdle = true;
            // The running state and PushUtil.running are set here and reversed only in onDestroy,
            // not in onPause.
            RunningStateStore.saveRunningState(this, true);
            PushUtil.running = true;

            // The null checks cover a resume after a step in onCreate's try failed before
            // initPages finished.
            if (myPage != null) {
                myPage.refresh();
                myPage.loadLtpzList();
                myPage.onResume();
            }
            if (hiActivitiesPage != null) {
                hiActivitiesPage.onResume();
            }
            if (4 == currentTab) {
                CommonUtils.setStatusBarColor(this, R.color.Red2, true);
            } else if (2 == currentTab) {
                if(busPage.adapter.firstVisiblePosition>1){
                    CommonUtils.setStatusBarColorString(this, "#ffffff", true);
                }else {
                    CommonUtils.setStatusBarColorString(this, busPage.adapter.bgColor, true);
                }
                // enabled is set whichever of the two colours was applied.
                busPage.adapter.enabled=true;

            } else {
                CommonUtils.setStatusBarColor(this, R.color.white, true);
            }
        } catch (Throwable tr) {
            long time = System.currentTimeMillis();
            SimpleDateFormat dformat = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");
            String strDate = dformat.format(new Date(time));
            CrashHandler.saveLog("mainactivity_onResume_" + strDate, tr.getMessage());
            tr.printStackTrace();
        }
        // super.onResume sits outside the try, so it is still reached after a failure; skipping it
        // would make the framework throw. A failure is logged under its own onResume name.
        super.onResume();
    }

    /**
     * Closes the player and push pages, then reverses what onCreate and onResume set up: both
     * receivers, the running flags and the location listener.
     */
    @Override
    protected void onDestroy() {
        Log.e("----main----", "onDestroy");
        //关闭播放列表
        AliyunPlayerSkinWithPlayerActivity.destroyPlayerH5(this);
        //关闭推流H5页面
        LivePushActivity.destroyLiveH5();
        // All teardown shares one try, so a failing step, such as unregistering a receiver that
        // onCreate never reached, skips every step after it.
        try {
            unregisterReceiver(connectivityReceiver);
            unregisterReceiver(screenReceiver);
            PushUtil.running = false;
            RunningStateStore.saveRunningState(this, false);

            locationService.unregisterListener(locationListener); //注销掉监听
            locationService.stop(); //停止定位服务
            Intent start = new Intent(MainActivity.this, MainActivity.class);
            startActivity(start);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Resets every bottom icon before onPageSelected marks the chosen one: the skin image in skin
     * mode, otherwise the off image. In skin mode the selected icon then gets the same skin image
     * again, so the icon images look the same whichever tab is selected.
     */
    private void refreshBottomIcons() {
        try {
if(AppState.skinMode!=0){
				PublishHelper.saveSkinImage(MainActivity.this, iconUrl1, "icon_1.png", new TextCallback() {
					@Override
					public void onText(String content) {
						final Bitmap bitmap = CommonUtils.decodeBitmapFile(content);
						MainActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								informationIcon.setImageBitmap(bitmap);
							}
						});
					}
				});
				PublishHelper.saveSkinImage(MainActivity.this, iconUrl2, "icon_2.png", new TextCallback() {
					@Override
					public void onText(String content) {
						final Bitmap bitmap = CommonUtils.decodeBitmapFile(content);
						MainActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								channelIcon.setImageBitmap(bitmap);
							}
						});
					}
				});
				PublishHelper.saveSkinImage(MainActivity.this, iconUrl3, "icon_3.png", new TextCallback() {
					@Override
					public void onText(String content) {
						final Bitmap bitmap = CommonUtils.decodeBitmapFile(content);
						MainActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								communityIcon.setImageBitmap(bitmap);
							}
						});
					}
				});
				PublishHelper.saveSkinImage(MainActivity.this, iconUrl4, "icon_4.png", new TextCallback() {
					@Override
					public void onText(String content) {
						final Bitmap bitmap = CommonUtils.decodeBitmapFile(content);
						MainActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								serviceIcon.setImageBitmap(bitmap);
							}
						});
					}
				});
				PublishHelper.saveSkinImage(MainActivity.this, iconUrl5, "icon_5.png", new TextCallback() {
					@Override
					public void onText(String content) {
						final Bitmap bitmap = CommonUtils.decodeBitmapFile(content);
						MainActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								meIcon.setImageBitmap(bitmap);
							}
						});
					}
				});
}else{
		informationIcon.setImageResource(R.mipmap.img_information_off);
		channelIcon.setImageResource(R.mipmap.img_channel_off);
		communityIcon.setImageResource(R.mipmap.img_community_off);
		serviceIcon.setImageResource(R.mipmap.img_service_off);
		meIcon.setImageResource(R.mipmap.img_my_off);
}
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The home screen is started in a new task and the key is consumed, so the app moves to
        // the background with this activity intact.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
            return true;

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * ActivityNavigator.setBadgeCount runs on every call. Stored push content is handled once and then
     * cleared, so a later call does not repeat it.
     */
    private void handlePush() {
        try {
            ActivityNavigator.setBadgeCount(this, 0, null);
            String content = PushTokenStore.getHuaweiPushContent(this);
            if (!TextUtils.isEmpty(content)) {
                PushMessageHandler.handlePush(this, content);
                PushTokenStore.clearPushState(this);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Needs API 19 for the showAsDropDown overload with a gravity argument, which is why the
     * NewApi lint check is suppressed.
     */
    @SuppressLint("NewApi")
    private void showMorePopup(View v) {

        // The popup is built fresh on every tap, and the text view fields are reassigned each time
        // to the new popup's views.
        View contactView = LayoutInflater.from(this).inflate(R.layout.popup_window_more, null);
        // The last argument makes the popup focusable, so it receives the Back key.
        final PopupWindow popupWindow = new PopupWindow(contactView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        TextView meet = (TextView) contactView.findViewById(R.id.main_top_video_chat);
        meet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent videoMeeting = new Intent(MainActivity.this, VideoMeetingActivity.class);
                startActivity(videoMeeting);
            }
        });
        addFriendText = (TextView) contactView.findViewById(R.id.main_top_add_friend);
        addFriendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent addFriend = new Intent(MainActivity.this, FriendAddActivity.class);
                startActivity(addFriend);
            }
        });
        groupChatText = (TextView) contactView.findViewById(R.id.main_top_group_chat);
        groupChatText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent groupChat = new Intent(MainActivity.this, GroupSelectListActivity.class);
                startActivity(groupChat);
            }
        });
        chatText = (TextView) contactView.findViewById(R.id.main_top_chat);
        chatText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The chat entry opens member selection with isAudioChat false, then dismisses
                    // the popup.
                    Intent chat = new Intent(MainActivity.this, MultAllSelectMemberActivity.class);
                    chat.putExtra("isAudioChat", false);
                    startActivity(chat);
                    popupWindow.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
                Log.i("PopupTouch", "onTouch : ");
                return false;
                // 这里如果返回false的话，touch事件将被lou传下去
            }
        });
        // 如果不设置PopupWindow的背景，无论是点击外部区域还是Back键都无法dismiss弹框
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The popup sits below the anchor, shifted left by 120dp converted to pixels and up by 60
        // raw pixels.
        popupWindow.showAsDropDown(v, -DeviceInfo.dpToPx(this, 120f), -60, Gravity.BOTTOM);
    }


    /**
     * Takes the location helper held by IMApplication, applies its default options and starts
     * locating; a failure is only printed, leaving locationService possibly unset.
     */
    protected void initLocation() {
        try {
            locationService = ((IMApplication) getApplication()).locationHelper;
            LocationClientOption mOption = locationService.getDefaultOption();
            locationService.setOption(mOption);
            startLocation();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stops only a started service, unregistering the listener first; the try also absorbs a call
     * made before initLocation set locationService.
     */
    private void stopLocation() {
        try {
            if (locationService.isStarted()) {
                locationService.unregisterListener(locationListener); //注销掉监听
                locationService.stop(); //停止定位服务
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * isStarted keeps the listener from being registered twice. Callers must run after
     * initLocation, because locationService is dereferenced without a null check.
     */
    public void startLocation(){
        if (!locationService.isStarted()) {
            locationService.registerListener(locationListener);
            locationService.start();// 定位SDK
        }
    }
    /**
     * Only network-based fixes are passed on and other location types are ignored;
     * locationSuccessed runs on the UI thread through runOnUiThread.
     */
    private BDLocationListener locationListener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                int locType = location.getLocType();
                // 161: network location succeeded
                if (locType == BDLocation.TypeNetWorkLocation) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (BaseActivity.longitude != location.getLongitude() || BaseActivity.latitude != location.getLatitude()) {
                                    // no-op; the new position is handed on below
                                }
                                locationSuccessed(location);

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });

                }
            }
        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {

        }
    };

    /**
     * Fetches the advert once during onCreate. Both advert layouts are hidden first; the small one
     * is shown when the data's isStatus is 1, and the large one too when showBig is also 1. The
     * finally block runs even for an empty or failed response, using whatever adWindow held
     * before.
     */
    private void loadAdvert(){
        new UrlRequestTask(new ResultCallback() {
            @Override
            public void setRequestResult(String backString) {
                try {
                    // An empty response or a code other than 10000 leaves adWindow as it was.
                    if (!TextUtils.isEmpty(backString)) {
                        Base_S_Bean base = GsonUtil.fromJson(backString, Base_S_Bean.class);
                        if (base.getCode() == 10000) {
                            adWindow = GsonUtil.fromJson(backString, WindowBean.class);
                        }
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }finally {
                adImageLayout.setVisibility(View.GONE);
                smallAdLayout.setVisibility(View.GONE);
                if (adWindow.getData() != null && adWindow.getData().getIsStatus() == 1) {
                    smallAdLayout.setVisibility(View.VISIBLE);
                    ImageLoaderUtils.loadRoundedImageResized(getApplicationContext(), adSmallImage,
                            adWindow.getData().getImgUrl(), 0, R.mipmap.bg_small_default, 324, 246);
                    if (adWindow.getData().getShowBig() == 1) {
                        adImageLayout.setVisibility(View.VISIBLE);
                        int w = AppState.screenWidth;
                        int r = CommonUtils.dpToPxSigned(150f, getApplicationContext());
                        w =w- r;
                        int h = CommonUtils.scaleValue(w, 5, 3);
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
                        int mar = CommonUtils.dpToPxSigned(150, getApplicationContext());
                        lp.leftMargin = mar;
                        lp.bottomMargin = CommonUtils.dpToPxSigned(70, getApplicationContext());
                        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        adBigImage.setLayoutParams(lp);
                        ImageLoaderUtils.loadLiveImage(getApplicationContext(), adBigImage, adWindow.getData().getBigImage());
                    }
                }
            }
            }
        }).execute("https://api.service.example//Advert/getadvert");
    }

    /**
     * True while an advert tap may start a request; each tap handler sets it false before
     * requesting, and only onResume sets it true again.
     */
    private boolean advertIdle=true;
    /**
     * Runs once the agreement is accepted. Each check is independent: missing permissions are
     * requested, disabled notifications lead to a toast and the notification settings, and a
     * disabled location service opens the location settings. BaseActivity's longitude and latitude
     * are reset to fixed values between the checks.
     */
    @SuppressLint("NewApi")
    public void checkPermissions(String[] permissions){
        if (!CommonUtils.hasAllPermissions(this)){
            NetworkUtil.requestPermissions(this,permissions);
        }
        boolean enable= NotificationManagerCompat.from(this).areNotificationsEnabled();
        if(!enable){
            Toast.makeText(this,"请允许通知",Toast.LENGTH_SHORT).show();
            NetworkUtil.openNotificationSettings(this);
        }
        longitude=123.440692;
        latitude=41.774271;
        boolean locationEnabled=NetworkUtil.isLocationEnabled(getApplicationContext());
        if(!locationEnabled){
            Intent noLocation=new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(noLocation);
        }

    }
    /**
     * Link for the first span range of the agreement text: opens InformationMessageActivity on a
     * fixed page and draws in Red1 without an underline.
     */
    private class InfoSpanOne extends ClickableSpan{
        @Override
        public void onClick(View widget) {
            Intent intent=new Intent(MainActivity.this,InformationMessageActivity.class);
            intent.putExtra("url","https://h5.service.example/#/Info01");
            startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(getResources().getColor(R.color.Red1));
            ds.setUnderlineText(false);
        }
    }

    /**
     * Link for the second span range, styled the same as the first but opening a different page.
     */
    private class InfoSpanTwo extends ClickableSpan{
        @Override
        public void onClick(View widget) {
            Intent intent=new Intent(MainActivity.this,InformationMessageActivity.class);
            intent.putExtra("url","https://h5.service.example/#/Info02");
            startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(getResources().getColor(R.color.Red1));
            ds.setUnderlineText(false);
        }
    }
    /**
     * Holds the page root views built in initPages, so pages are added and removed but never
     * recreated. isViewFromObject compares by identity because instantiateItem returns the view
     * itself as its key.
     */
    private class PageListAdapter extends PagerAdapter {
        private List<View> pages;

        /**
         * Must be called before the adapter is attached, since getCount reads this list.
         */
        public void setPages(List<View> list) {
            pages = list;
        }

        @Override
        public int getCount() {
            // Five after initPages, one per tab.
            return pages.size();
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pages.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return (view == obj);
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        /**
         * Drives everything tied to the selected tab. Location runs only on tab 2. The small
         * advert is hidden on tab 4 or after the user closed it, and otherwise shown when the
         * advert's isStatus is 1. currentTab is updated for onResume, and the icons are reset
         * before the chosen one is marked.
         */
        @Override
        public void onPageSelected(int pageIndex) {
            try {
                if (pageIndex != 2) {
                    stopLocation();
                } else if (locationService != null) {
                    // Guarded by the null check because initPages runs before initLocation in
                    // onCreate, so a page can be selected while locationService is still unset.
                    startLocation();
                }
                if (pageIndex == 4 || adClosed) {
                    smallAdLayout.setVisibility(View.GONE);
                }else{
                    if (adWindow.getData() != null && adWindow.getData().getIsStatus() == 1) {
                        smallAdLayout.setVisibility(View.VISIBLE);
                    }
                }
                currentTab = pageIndex;

                refreshBottomIcons();
                switch (pageIndex) {
                    case 0:
                        CommonUtils.setStatusBarColor(MainActivity.this, R.color.white, true);
                        if(AppState.skinMode!=0){
                            PublishHelper.saveSkinImage(MainActivity.this, iconUrl1, "icon_1.png", new TextCallback() {
                                @Override
                                public void onText(String content) {
                                    final Bitmap bitmap = CommonUtils.decodeBitmapFile(content);
                                    MainActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            informationIcon.setImageBitmap(bitmap);
                                        }
                                    });
                                }
                            });
                        } else {
                            informationIcon.setImageResource(R.mipmap.img_information_on);
                        }
                        break;

                    case 1:
                        CommonUtils.setStatusBarColor(MainActivity.this, R.color.white, true);
                        if(AppState.skinMode!=0){
                            PublishHelper.saveSkinImage(MainActivity.this, iconUrl2, "icon_2.png", new TextCallback() {
                                @Override
                                public void onText(String content) {
                                    final Bitmap bitmap = CommonUtils.decodeBitmapFile(content);
                                    MainActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            channelIcon.setImageBitmap(bitmap);
                                        }
                                    });
                                }
                            });
                        } else {
                         channelIcon.setImageResource(R.mipmap.img_channel_on);
                        }
                        break;
                    // Tab 2 leaves the status bar alone here; the service icon handler and
                    // onResume colour it from the recommend page.
                    case 2:
                        if(AppState.skinMode!=0){
                            PublishHelper.saveSkinImage(MainActivity.this, iconUrl4, "icon_4.png", new TextCallback() {
                                @Override
                                public void onText(String content) {
                                    final Bitmap bitmap = CommonUtils.decodeBitmapFile(content);
                                    MainActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            serviceIcon.setImageBitmap(bitmap);
                                        }
                                    });
                                }
                            });
                        } else {
                            serviceIcon.setImageResource(R.mipmap.img_service_on);
                        }
                        break;
                    case 3:
                        CommonUtils.setStatusBarColor(MainActivity.this, R.color.white, true);
                        if(AppState.skinMode!=0){
                            PublishHelper.saveSkinImage(MainActivity.this, iconUrl3, "icon_3.png", new TextCallback() {
                                @Override
                                public void onText(String content) {
                                    final Bitmap bitmap = CommonUtils.decodeBitmapFile(content);
                                    MainActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            communityIcon.setImageBitmap(bitmap);
                                        }
                                    });
                                }
                            });
                        } else {
                            communityIcon.setImageResource(R.mipmap.img_community_on);
                        }
                        break;
                    case 4:
                        CommonUtils.setStatusBarColor(MainActivity.this, R.color.Red2, true);
                        if(AppState.skinMode!=0){
                            PublishHelper.saveSkinImage(MainActivity.this, iconUrl5, "icon_5.png", new TextCallback() {
                                @Override
                                public void onText(String content) {
                                    final Bitmap bitmap = CommonUtils.decodeBitmapFile(content);
                                    MainActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            meIcon.setImageBitmap(bitmap);
                                        }
                                    });
                                }
                            });
                        } else {
                            meIcon.setImageResource(R.mipmap.img_my_on);
                        }
                        break;


                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }
    /**
     * Registered in onCreate only for CONNECTIVITY_ACTION; it returns early for any other action.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (!TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION)) {
                    return;
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The unlock action is part of the filter but changes nothing; only screen on and off update
     * screenOn.
     */
    private class ScreenStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();

                if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    screenOn = true;
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    screenOn = false;
                } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                    // nothing to do when the device is unlocked
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Static entry point built on the static pager and pages, so a MainActivity must have run
     * initPages first. Tab 0 applies the category, tab 1 always opens the activities page's first
     * page and ignores the category, and other tabs only switch.
     */
    public static void selectTab(final int tab,final int category){
        viewPager.setCurrentItem(tab);
        if(0==tab){
            informationPage.selectCategory(category);
        }
        else if(1==tab){
            hiActivitiesPage.selectPage(0);}
    }

    /**
     * Reloads the information page and, once its data has loaded, switches to the given tab and
     * category through selectTab; the listener is set before loading starts, so a quick load still
     * reaches it.
     */
    public static void refreshInformation(final int tab, final int category){
        informationPage.setOnLoadedListener(new InformationView.OnLoadedListener() {
            @Override
            public void onDataLoaded() {
                selectTab(tab,category);
            }
        });
        if(null!= informationPage){
            informationPage.loadData();
        }
    }
    /**
     * Logs each broadcast, and its msg extra when the extras hold one.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            Bundle b = arg1.getExtras();
            Log.e("----onReceive----","onReceive");
            if (b!=null && b.getString("msg")!=null) {
                Log.e("----onReceive----",b.getString("msg"));
            }
        }

    }
}
