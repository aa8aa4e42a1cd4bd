/*
 * Runs the launch screen: it loads the guide list, then the launch ad, then routes either to the
 * guide screen AdViewActivity or to MainActivity. The chain is onCreate, then requestAdList, then
 * parseAdList, whose finally posts fetchAd. fetchAd's reply reaches the handler as message 10000,
 * which shows the first ad and starts the per-second countdown. Every exit uses the same rule: the
 * guide opens when guideState is 0 and RecordStore holds records; otherwise MainActivity opens.
 * guideState, RecordStore and the sp_guide store are shared by the network callbacks, the timer
 * and the click handlers.
 */
package com.ralnozo.sjtvim.sjtv.startapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnozo.sdkjar.chat.PrefsStore;
import com.ralnozo.sdkjar.http.ResultCallback;
import com.ralnozo.sjtvim.MainActivity;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.ApiClient;
import com.ralnozo.sjtvim.business.AppUpdater;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.business.DeviceInfo;
import com.ralnozo.sjtvim.business.FormRequestTask;
import com.ralnozo.sjtvim.business.NameValuePair;
import com.ralnozo.sjtvim.bybus.model.BusRecord;
import com.ralnozo.sjtvim.bybus.model.RecordStore;
import com.ralnozo.sjtvim.sjtv.bean.AdViewBean;
import com.ralnozo.sjtvim.sjtv.bean.LoginBean;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.sjtv.util.GsonUtil;
import com.ralnozo.sjtvim.sjtv.util.PrefsUtil;
import com.ralnozo.sjtvim.util.ImageLoaderUtils;
import com.ralnozo.sjtvim.work.WebViewForTKZActivity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class StartAppActivity extends BaseActivity {
    private LinearLayout skipLayout;
    private TextView skipText;
    private ImageView adView, logoView;
    private AdViewBean adBean;

    /**
     * Seconds left on the skip label. The handler sets it to showTimes + 2 before the timer is
     * scheduled, so the initial 4 does not drive the countdown.
     */
    private int countdown = 4;
    /**
     * One Timer serves the whole screen. Once cancelled by skip, an ad link, the end of the
     * countdown or onDestroy, it cannot schedule again.
     */
    private Timer timer = new Timer();
    TimerTask countdownTask = new TimerTask() {
        @Override
        public void run() {
            // The task runs on the timer's thread, so the decrement and the view changes are
            // posted to the UI thread.
            StartAppActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Example: showTimes 3 gives countdown 5. Ticks at 1 s through 5 s show 4, 3,
                    // 2, 1 and 0, and the tick that reaches 0 hides the skip bar, stops the timer
                    // and routes on.
                    countdown--;
                    skipText.setText(countdown + "s 跳过");
                    if (countdown < 1) {
                        skipLayout.setVisibility(View.GONE);
                        timer.cancel();
                        if (guideState == 0 && !RecordStore.getRecords().isEmpty()) {
                            Intent intent = new Intent(StartAppActivity.this, AdViewActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            Intent intent = new Intent(StartAppActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                }
            });
        }
    };
    /**
     * Created with no Looper argument, it handles messages on the thread that builds the activity,
     * which is the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A screen the user has left schedules nothing on its cancelled timer.
            if (isDestroyed()) {
                return;
            }
            switch (msg.what) {
                case 10000:
                    // Message 10000 carries the parsed AdViewBean under "bean". Only the first ad
                    // in its data is shown and clickable.
                    adBean = (AdViewBean) msg.getData().getSerializable("bean");
                    if (adBean.getData().size() > 0) {
                        ImageLoaderUtils.loadLiveImage(StartAppActivity.this, adView, adBean.getData().get(0).getImgUrl());
                        countdown = adBean.getData().get(0).getShowTimes() + 2;
                        //计时器
                        timer.schedule(countdownTask, 1000, 1000);

                        Message message = new Message();
                        message.what = 10001;
                        // The logo stays for 2 s before message 10001 swaps in the ad and skip
                        // bar. By then about two ticks have run, so the bar appears near showTimes
                        // seconds.
                        handler.sendMessageDelayed(message, 2000);
                    } else {
                        // With an empty ad list no countdown starts, and the screen routes on at
                        // once.
                        if (guideState == 0 && !RecordStore.getRecords().isEmpty()) {
                            Intent intent = new Intent(StartAppActivity.this, AdViewActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            Intent intent = new Intent(StartAppActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                    break;
                case 10001:
                    logoView.setVisibility(View.GONE);
                    adView.setVisibility(View.VISIBLE);
                    skipLayout.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };
    private PrefsStore prefs;
    private int guideState;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_app);
        prefs = new PrefsStore(this, "sp_guide");
        // guideState 0 means the guide is to be shown. AdViewActivity writes 1 when the guide is
        // done, and parseAdList resets it to 0 when the guide images change.
        guideState = prefs.getInt("isGuide");
        Log.e("---isGuide----", guideState + "");
        initViews();
        onClick();

        // If fetchSecretKey throws, requestAdList is skipped along with it. The exception is
        // printed and onCreate goes on to the login info.
        try {
            new AppUpdater(this).fetchSecretKey();
            requestAdList();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With saved login info, user_info_json is parsed into AppState.loginInfo, and the first
        // server entry supplies DeviceInfo's IP and port.
        if (CommonUtils.loadLoginInfo(this)) {
            AppState.loginInfo = GsonUtil.fromJson((String) PrefsUtil.getUserPref(this, "user_info_json", ""), LoginBean.class);
            // 获取服务器地址
            DeviceInfo.serverIp = AppState.loginInfo.getData().getList().get(0).getIp();
            // 获取服务器端口
            DeviceInfo.serverPort = AppState.loginInfo.getData().getList().get(0).getPort();
        }
    }

    private void initViews() {
        logoView = (ImageView) findViewById(R.id.img_logo);
        adView = (ImageView) findViewById(R.id.img_ad);
        skipLayout = (LinearLayout) findViewById(R.id.ll_layout);
        skipText = (TextView) findViewById(R.id.tv_close_time);
    }

    private void onClick() {
        skipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling first keeps a later tick from starting a second screen.
                timer.cancel();
                if (guideState == 0 && !RecordStore.getRecords().isEmpty()) {
                    Intent intent = new Intent(StartAppActivity.this, AdViewActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(StartAppActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // adBean stays null until message 10000 arrives, so a tap before the ad loads does
                // nothing.
                if (adBean != null) {
                    AdViewBean.DataBean ad = adBean.getData().get(0);
                    Log.e("---ad click---", ad.getLinkUrl());
                    // Only ads with isLink 1 react. Opening the link stops the countdown, and
                    // onActivityResult routes on under request code 888.
                    if (ad.getIsLink() == 1) {
                        timer.cancel();
                        Intent intent = new Intent(getApplicationContext(), WebViewForTKZActivity.class);
                        intent.putExtra("url", ad.getLinkUrl());
                        intent.putExtra("title", ad.getTitle());
                        startActivityForResult(intent, 888);
                    }
                }
            }
        });
    }

    private void fetchAd() {
        // ApiClient.postApi runs on a new thread, and every outcome, including an exception, is
        // posted back to the UI thread before views or activities are touched.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
                String resp;
                try {
                    resp = ApiClient.postApi("user/Advertisement", nameValuePairs);
                    if (CommonUtils.isEmptyString(resp)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (guideState == 0 && !RecordStore.getRecords().isEmpty()) {
                                    Intent intent = new Intent(StartAppActivity.this, AdViewActivity.class);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    Intent intent = new Intent(StartAppActivity.this, MainActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        });
                    } else {
                        final AdViewBean bean = GsonUtil.fromJson(resp, AdViewBean.class);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only code 10000 reaches the handler; any other code routes on
                                // with no ad.
                                if (10000 == bean.getCode()) {
                                    Message message = new Message();
                                    message.what = 10000;
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("bean", bean);
                                    message.setData(bundle);
                                    handler.sendMessage(message);
                                } else {
                                    if (guideState == 0 && !RecordStore.getRecords().isEmpty()) {
                                        Intent intent = new Intent(StartAppActivity.this, AdViewActivity.class);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        Intent intent = new Intent(StartAppActivity.this, MainActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A reply that can't be read goes on as one without an ad.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (guideState == 0 && !RecordStore.getRecords().isEmpty()) {
                                Intent intent = new Intent(StartAppActivity.this, AdViewActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                Intent intent = new Intent(StartAppActivity.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 请求广告列表
     */
    private void requestAdList() throws Exception {
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
        // FormRequestTask posts to /advert/getadvertlist and passes the result to
        // setRequestResult. An empty result is not parsed, so fetchAd is not started from this
        // path.
        new FormRequestTask(new ResultCallback() {
            @Override
            public void setRequestResult(String result) {
                if (!TextUtils.isEmpty(result)) {
                    try {
                        parseAdList(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).execute("/advert/getadvertlist", nameValuePairs);
    }

    /**
     * 解析广告列表，保存引导图地址，结束后再请求启动广告
     */
    private void parseAdList(String result) {
        try {
            // A reply that is not a JSON object with code and data throws into the catch, and
            // finally still posts fetchAd.
            JSONObject object = (JSONObject) new JSONTokener(result).nextValue();
            if (object.getInt("code") == 10000) {
                // Records are replaced only on code 10000; with any other code, RecordStore keeps
                // what it had.
                RecordStore.clearRecords();
                JSONArray array = object.getJSONArray("data");
                if (array.length() > 0) {
                    // guideUrls holds the last guide image URLs, each followed by a comma. split
                    // drops the trailing empty piece, so "a,b," gives two entries.
                    String guideUrls = prefs.getString("guideUrls");
                    // 1: 与已保存的地址逐个比较；0: 重新保存地址
                    int compare = 0;
                    String[] urls = null;
                    if (!TextUtils.isEmpty(guideUrls)) {
                        String[] savedUrls = guideUrls.split(",");
                        // A different count means a different guide. prefs.clear() wipes the whole
                        // sp_guide store, isGuide included, and compare stays 0 so the loop writes
                        // the list again.
                        if (savedUrls.length != array.length()) {
                            prefs.clear();
                            guideState = 0;
                        } else {
                            urls = savedUrls;
                            compare = 1;
                        }
                    }
                    String urlsStr = "";
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.getJSONObject(i);
                        BusRecord record = new BusRecord();
                        String img = json.getString("imgUrl");
                        int count = json.getInt("showTimes");
                        record.setTitle(img);
                        record.setCount(count);
                        record.setName(json.getString("linkUrl"));
                        record.setNumber(json.getString("title"));
                        record.setPosition(json.getInt("isLink"));
                        RecordStore.addRecord(record);
                        if (urls != null) {
                            // Example: saved a,b and new a,c. At index 1, b differs from c, so
                            // urls becomes [a, c], the store is cleared and guideState becomes 0.
                            // The match ignores case.
                            if (compare == 1 && !urls[i].equalsIgnoreCase(img)) {
                                urls[i] = img;
                                prefs.clear();
                                guideState = 0;
                            }
                        }
                        // With no saved list, or a count mismatch, the list is rebuilt one URL per
                        // record; after records a and c it reads "a,c,".
                        if (compare == 0) {
                            urlsStr += img + ",";
                            prefs.putString("guideUrls", urlsStr);
                        }
                    }
                    // After a compare, urls is saved again when guideState is 0. This restores
                    // guideUrls after a clear inside the loop, and rewrites unchanged URLs while
                    // the guide is still unseen.
                    if (urls != null) {
                        if (guideState == 0) {
                            String str = "";
                            for (int i = 0; i < urls.length; i++) {
                                str += urls[i] + ",";
                                prefs.putString("guideUrls", str);
                            }
                        }
                    }
                }
            } else {
                Log.e("---requestBannerData---", object.getString("msg"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // fetchAd is posted whether parsing succeeded or threw, so the launch ad is requested
            // after the guide list either way.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fetchAd();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // The countdown ends with the screen, so it can't start the next one after the user left.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 888 is the request code from the ad link. Coming back from the web page routes on,
        // whatever result it returns.
        if (requestCode == 888) {
            if (guideState == 0 && !RecordStore.getRecords().isEmpty()) {
                Intent intent = new Intent(this, AdViewActivity.class);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
