package com.ralnozo.sjtvim.sjtv.my;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alivc.live.pusher.AlivcFpsEnum;
import com.alivc.live.pusher.AlivcLivePushConfig;
import com.alivc.live.pusher.AlivcLivePushConstants;
import com.alivc.live.pusher.AlivcPreviewOrientationEnum;
import com.alivc.live.pusher.AlivcResolutionEnum;
import com.alivc.live.pusher.WaterMarkInfo;
import com.ralnozo.sdkjar.http.ResultCallback;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.FormRequestTask;
import com.ralnozo.sjtvim.business.NameValuePair;
import com.ralnozo.sjtvim.openlive.LivePushActivity;
import com.ralnozo.sjtvim.openlive.entity.LiveEntity;
import com.ralnozo.sjtvim.openlive.utils.Common;
import com.ralnozo.sjtvim.openlive.utils.SharedPreferenceUtils;
import com.ralnozo.sjtvim.push.LivePushService;
import com.ralnozo.sjtvim.sjtv.bean.LtpzBean;
import com.ralnozo.sjtvim.sjtv.callback.HttpCallback;
import com.ralnozo.sjtvim.sjtv.callback.TextCallback;
import com.ralnozo.sjtvim.sjtv.community.activity.ShowPhotoActivity;
import com.ralnozo.sjtvim.sjtv.my.history.LtpzAdapter;
import com.ralnozo.sjtvim.sjtv.user.LoginActivity;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.sjtv.util.DesCipher;
import com.ralnozo.sjtvim.sjtv.util.HttpHelper;
import com.ralnozo.sjtvim.sjtv.util.PrefsUtil;
import com.ralnozo.sjtvim.sjtv.util.PublishHelper;
import com.ralnozo.sjtvim.sjtv.view.RoundImageView;
import com.ralnozo.sjtvim.sjtv.webactivity.WebViewActivity;
import com.ralnozo.sjtvim.util.ImageLoaderUtils;
import com.ralnozo.sjtvim.util.NetworkUtil;
import com.ralnozo.sjtvim.util.SmileyLoadingView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 我的
 */
@SuppressLint("ValidFragment")
public class MySelfFragment extends Fragment {

    private RelativeLayout titleLayout;//标题布局
    private RoundImageView headImage;//头像
    private TextView nameText;//用户昵称
    private ImageButton noticeButton;//通知按钮
    private TextView messageText;//用户简介
    private RelativeLayout userLayout;//个人信息
    private RelativeLayout collectionLayout;//我的收藏
    private RelativeLayout recordLayout;//历史记录
    private RelativeLayout baoliaoLayout;//我的爆料
    private RelativeLayout settingLayout;//系统设置
    private ImageView liveImage;//开播
    private SmileyLoadingView loadingView;//加载视图
    private ImageView noticeDot;
    private ImageView baoliaoDot; //爆料未读标识

    private ListView ltpzList;//零贴赔专
    private LtpzAdapter adapter;
    private AlivcLivePushConfig pushConfig;
    private ArrayList<WaterMarkInfo> waterMarks = new ArrayList<>();
    public View rootView;
    private boolean ready = false;
    private List<LtpzBean> ltpzBeans = new ArrayList<>();
    private LinearLayout ltpzLayout;//零贴赔专

    private Context context;

    @SuppressLint("ValidFragment")
    public MySelfFragment(Context context) {
        super();
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.view_myself_layout, null);
        initViews();
        setClickListeners();
        initPushConfig();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        titleLayout = (RelativeLayout) rootView.findViewById(R.id.rl_title_layout);
        headImage = (RoundImageView) rootView.findViewById(R.id.img_head);
        nameText = (TextView) rootView.findViewById(R.id.tv_name);
        noticeButton = (ImageButton) rootView.findViewById(R.id.imgbtn_notice);
        collectionLayout = (RelativeLayout) rootView.findViewById(R.id.rl_collection);
        recordLayout = (RelativeLayout) rootView.findViewById(R.id.rl_record);
        baoliaoLayout = (RelativeLayout) rootView.findViewById(R.id.rl_baoliao);
        settingLayout = (RelativeLayout) rootView.findViewById(R.id.rl_setting);
        liveImage = (ImageView) rootView.findViewById(R.id.img_live);
        userLayout = (RelativeLayout) rootView.findViewById(R.id.rl_user);
        messageText = (TextView) rootView.findViewById(R.id.tv_message);
        baoliaoDot = (ImageView) rootView.findViewById(R.id.img_bl_yuan);
        noticeDot = (ImageView) rootView.findViewById(R.id.iv_notice_yuan);
        ltpzLayout = (LinearLayout) rootView.findViewById(R.id.ll_ltpz);
        ltpzList = (ListView) rootView.findViewById(R.id.lv_ltpz);
        ltpzList.setOnItemClickListener(new AdapterView.OnItemClickListener() {  //零贴赔专
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                LtpzBean ltpzBean = ltpzBeans.get(arg2);
                if (ltpzBean.getIsLogin() == 1) {
                    startActivity(new Intent(context, LoginActivity.class));
                } else {
                    Intent intent = new Intent();
                    intent.setClass(context, WebViewActivity.class);
                    intent.putExtra("type", "1");
                    intent.putExtra("title", ltpzBean.getName());
                    intent.putExtra("url", ltpzBean.getUrl());
                    intent.putExtra("id", ltpzBean.getId() + "");
                    intent.putExtra("shareTitle", ltpzBean.getName());
                    context.startActivity(intent);
                }
            }
        });

        //显示零贴赔专
        adapter = new LtpzAdapter(context);
        ltpzList.setAdapter(adapter);

        ready = true;

        if (AppState.skinMode != 0) {
            String url = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1566215914602&di=142a81c1909c6b0f4e2e47d9467b0e87&imgtype=0&src=http%3A%2F%2Fb.hiphotos.baidu.com%2Fimage%2Fpic%2Fitem%2F908fa0ec08fa513db777cf78376d55fbb3fbd9b3.jpg";
            PublishHelper.saveSkinImage(context, url, "my_bg.png", new TextCallback() {
                @SuppressWarnings("deprecation")
                @Override
                public void onText(String path) {
                    BitmapDrawable bd = new BitmapDrawable(CommonUtils.decodeBitmapFile(path));
                    titleLayout.setBackground(bd);
                }
            });
        }

        loadingView = (SmileyLoadingView) rootView.findViewById(R.id.pb_smiley_loading);
        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideLoading();
            }
        });
    }

    /**
     * 设置用户信息
     */
    public void refreshUserInfo() {
        if (ready) {
            if (AppState.loginInfo != null) {
                if (!CommonUtils.isEmptyString(AppState.loginInfo.getData().getHeadImg())) {
                    String url = AppState.loginInfo.getData().getHeadImg();
                    ImageLoaderUtils.loadImageWithTransform(context, headImage, url,
                            CommonUtils.dpToPxSigned(80, context), CommonUtils.dpToPxSigned(80, context));
                }
                nameText.setText(AppState.loginInfo.getData().getNickname());

                liveImage.setVisibility(View.GONE);
                if (AppState.loginInfo.getData().getIsAnchor() > 0) {
                    liveImage.setVisibility(View.VISIBLE);
                }

                messageText.setText(AppState.loginInfo.getData().getSignature());
                messageText.setVisibility(View.VISIBLE);
            } else {
                nameText.setText("点击登录");
                headImage.setImageResource(R.mipmap.img_def_head);
                liveImage.setVisibility(View.GONE);
                messageText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置点击监听
     */
    private void setClickListeners() {
        //头像
        headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.loadLoginInfo(context)) {
                    Intent intent = new Intent(context, ShowPhotoActivity.class);
                    intent.putExtra("img", AppState.loginInfo.getData().getHeadImg());
                    intent.putExtra("from", 2);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                }
            }
        });

        //用户名
        nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommonUtils.loadLoginInfo(context)) {
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                }
            }
        });

        //通知
        noticeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.loadLoginInfo(context)) {
                    Intent intent = new Intent(context, NoticeListActivity.class);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                }
            }
        });

        //个人信息
        userLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.loadLoginInfo(context)) {
                    Intent intent = new Intent(context, PersonalInformationActivity.class);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                }
            }
        });

        //我的收藏
        collectionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.loadLoginInfo(context)) {
                    Intent intent = new Intent(context, MyCollectionActivity.class);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                }
            }
        });

        //历史记录
        recordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.loadLoginInfo(context)) {
                    Intent intent = new Intent(context, MyHistoricalRecordsActivity.class);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                }
            }
        });

        //爆料中心
        baoliaoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.loadLoginInfo(context)) {
                    Intent intent = new Intent(context, MyKnockOutActivity.class);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                }
            }
        });

        //系统设置
        settingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.loadLoginInfo(context)) {
                    Intent intent = new Intent(context, SettingActivity.class);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                }
            }
        });

        //开播
        liveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (CommonUtils.loadLoginInfo(context)) {
                        if (AppState.loginInfo.getData().getIsAnchor() > 0) {
                            if (AppState.loginInfo != null) {
                                if (AppState.loginInfo.getData().getIsAnchor() > 0) {
                                    if (!CommonUtils.hasAllPermissions((Activity) context)) {
                                        String[] per = new String[]{
                                                Manifest.permission.RECORD_AUDIO,//语音
                                                Manifest.permission.CAMERA,
                                                Manifest.permission.ACCESS_COARSE_LOCATION,//网络定位
                                                Manifest.permission.ACCESS_FINE_LOCATION,//GPS定位
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                Manifest.permission.READ_EXTERNAL_STORAGE,//读写存储卡
                                                Manifest.permission.READ_PHONE_STATE//手机信息
                                        };
                                        NetworkUtil.requestPermissions((Activity) context, per);
                                        return;
                                    }
                                }
                            }
                        }
                        startLive();
                    } else {
                        Intent intent = new Intent(context, LoginActivity.class);
                        context.startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 初始化push配置
     */
    private void initPushConfig() {
        pushConfig = new AlivcLivePushConfig();
        AlivcLivePushConfig.setMediaProjectionPermissionResultData(null);

        SharedPreferenceUtils.setHintTargetBit(context, AlivcLivePushConstants.BITRATE_540P_RESOLUTION_FIRST.DEFAULT_VALUE_INT_TARGET_BITRATE.getBitrate());
        SharedPreferenceUtils.setHintMinBit(context, AlivcLivePushConstants.BITRATE_540P_RESOLUTION_FIRST.DEFAULT_VALUE_INT_MIN_BITRATE.getBitrate());

        pushConfig.setFps(AlivcFpsEnum.FPS_25);
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... Void) {
                Common.copyAsset(context);
                Common.copyAll(context);
                return null;
            }
        };
        task.execute();
    }

    /**
     * 设置push配置
     */
    private AlivcLivePushConfig buildPushConfig() {
        pushConfig.setResolution(AlivcResolutionEnum.RESOLUTION_540P);
        pushConfig.setInitialVideoBitrate(1000);//初始码率

        pushConfig.setAudioBitRate(64000);//音频码率

        int minBitrate = AlivcLivePushConstants.BITRATE_540P_RESOLUTION_FIRST.DEFAULT_VALUE_INT_MIN_BITRATE.getBitrate();

        pushConfig.setMinVideoBitrate(minBitrate);//最小码率
        SharedPreferenceUtils.setMinBit(context, minBitrate);

        int targetBitrate = AlivcLivePushConstants.BITRATE_540P_RESOLUTION_FIRST.DEFAULT_VALUE_INT_TARGET_BITRATE.getBitrate();

        pushConfig.setTargetVideoBitrate(targetBitrate);//目标码率
        SharedPreferenceUtils.setTargetBit(context, targetBitrate);
        pushConfig.setConnectRetryCount(5);
        pushConfig.setConnectRetryInterval(1 * 1000);
        return pushConfig;
    }

    /**
     * 加载零贴赔专列表
     */
    public void loadLtpzList() {
        ltpzBeans.clear();
        List<NameValuePair> param = new ArrayList<>();
        new FormRequestTask(new ResultCallback() {
            @Override
            public void setRequestResult(String result) {
                if (TextUtils.isEmpty(result)) {
                    return;
                }

                try {
                    JSONObject object = new JSONObject(result);
                    int code = object.getInt("code");

                    if (code == 10000) {
                        JSONArray array = object.getJSONArray("data");
                        if (array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject o = array.getJSONObject(i);

                                if (o.getInt("isShow") == 1) {//1是不显示
                                    continue;
                                }

                                LtpzBean ltpzBean = new LtpzBean();
                                ltpzBean.setId(o.getString("id"));
                                ltpzBean.setIcon(o.getString("icon") + "?i=" + Math.random());
                                ltpzBean.setUrl(o.getString("url"));
                                ltpzBean.setName(o.getString("title"));
                                ltpzBean.setIsLogin(o.getInt("isLogin"));
                                ltpzBeans.add(ltpzBean);
                            }
                        }
                    } else {
                        String msg = object.getString("msg");
                        Log.e("---MySelfView---", msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (!ltpzBeans.isEmpty()) {
                        adapter.setItems(ltpzBeans);
                        adapter.notifyDataSetChanged();
                        ltpzLayout.setVisibility(View.VISIBLE);
                    } else {
                        ltpzLayout.setVisibility(View.GONE);
                    }
                }
            }
        }).execute("user/getArrListOther", param);
    }

    /**
     * 刷新未读标识和用户信息
     */
    public void refresh() {
        try {
            noticeDot.setVisibility(View.GONE);
            if (CommonUtils.loadLoginInfo(context)) {
                fetchUnreadCounts();
            } else {
                refreshUserInfo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fetchUnreadCounts() throws Exception {
        String userId = "" + AppState.loginInfo.getData().getId();
        String ee_userId = DesCipher.encrypt(userId);
        String token = AppState.loginInfo.getData().getToken();
        String ee_token = DesCipher.encrypt(token);
        String ee_isPhone = DesCipher.encrypt("1");

        List<NameValuePair> param = new ArrayList<>();
        param.add(new NameValuePair("userId", ee_userId));
        param.add(new NameValuePair("token", ee_token));
        param.add(new NameValuePair("isPhone", ee_isPhone));

        new FormRequestTask(new ResultCallback() {
            @Override
            public void setRequestResult(String result) {
                if (TextUtils.isEmpty(result)) {
                    return;
                }

                try {
                    JSONObject object = new JSONObject(result);
                    int code = object.getInt("code");

                    if (code == 10000) {
                        JSONObject data = object.getJSONObject("data");
                        int num = data.getInt("num");
                        int infiNum = data.getInt("infinum");
                        if (num > 0) {
                            noticeDot.setVisibility(View.VISIBLE);
                        } else {
                            noticeDot.setVisibility(View.GONE);
                        }
                        if(infiNum > 0){
                            baoliaoDot.setVisibility(View.VISIBLE);
                        }else {
                            baoliaoDot.setVisibility(View.GONE);
                        }
                    } else {
                        String msg = object.getString("msg");
                        if (10003 == code) {
                            PrefsUtil.clearUserPrefs(context);
                            AppState.loginInfo = null;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    refreshUserInfo();
                }
            }
        }).execute("/user/usenum", param);
    }

    @Override
    public void onResume() {
        updateUserInfo();
        super.onResume();
    }

    private void startLive() throws Exception {
        showLoading();

        String liveType = "" + AppState.loginInfo.getData().getLiveType();//直播类型id
        String ee_liveType = DesCipher.encrypt(liveType);

        String userId = "" + AppState.loginInfo.getData().getId();
        String ee_userId = DesCipher.encrypt(userId);

        String token = AppState.loginInfo.getData().getToken();
        String ee_token = DesCipher.encrypt(token);

        String ee_isPhone = DesCipher.encrypt("1");

        List<NameValuePair> param = new ArrayList<>();
        param.add(new NameValuePair("t_U_User_Id", ee_userId));
        param.add(new NameValuePair("T_U_LiveBroadcast_Type_id", ee_liveType));
        param.add(new NameValuePair("userId", ee_userId));
        param.add(new NameValuePair("token", ee_token));
        param.add(new NameValuePair("isPhone", ee_isPhone));

        HttpHelper.postForm(context,
                "https://api.app-service.example/" + "/LiveBroadcast/CheckLiveRoom", param, new HttpCallback() {
                    @Override
                    public void onFailure(Call call, IOException ex) {
                    }

                    @Override
                    public void onResponse(Call call, String response, int status) {
                        try {
                            if (status == 10000) {
                                try {
                                    JSONObject object = new JSONObject(response);
                                    JSONObject data = object.getJSONObject("data");
                                    LiveEntity entity = new LiveEntity();

                                    entity.setId(data.getInt("id"));
                                    entity.setPushUrl(data.getString("pushUrl"));
                                    entity.setRoomName(data.getString("roomName"));
                                    entity.setRoomNum(data.getString("number"));
                                    entity.setCoverUrl(data.getString("headImg"));
                                    entity.setToken(AppState.loginInfo.getData().getToken());
                                    entity.setShareUrl(data.getString("shareurl"));
                                    entity.setShareTitle(data.getString("sharetitle"));
                                    entity.setWatchCount(data.getString("numberOfViewers"));
                                    entity.setContent(data.getString("zhaiYao"));
                                    entity.setIsLink(data.getInt("isLink"));
                                    if(entity.getIsLink() == 1){
                                        entity.setGoodsTitle(data.getString("linkTitle"));
                                        entity.setGoodsImgUrl(data.getString("imgUrl"));
                                        entity.setGoodsLinkUrl(data.getString("linkUrl"));
                                        entity.setShoppingBox(data.getString("listlink"));
                                    }

                                    startLivePush(entity);
                                    LivePushService.startPushService(context, entity);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } finally {
                            hideLoading();
                        }
                    }
                });
    }

    private void startLivePush(LiveEntity entity) {
        AlivcLivePushConfig pushConfig = buildPushConfig();
        if (pushConfig != null) {
            Intent intent = new Intent(context, LivePushActivity.class);
            Bundle bundle = new Bundle();

            bundle.putSerializable("AlivcLivePushConfig", this.pushConfig);
            bundle.putString("url_key", entity.getPushUrl());
            bundle.putBoolean("async_key", true);
            bundle.putBoolean("audio_only_key", false);
            bundle.putBoolean("video_only_key", false);
            bundle.putInt("orientation_key", AlivcPreviewOrientationEnum.ORIENTATION_PORTRAIT.ordinal());
            bundle.putInt("camera_id", 1);
            bundle.putBoolean("flash_on", false);
            bundle.putString("auth_time", "");
            bundle.putString("privacy_key", "");
            bundle.putBoolean("mix_extern", false);
            bundle.putBoolean("mix_main", pushConfig.isExternMainStream());
            bundle.putSerializable("entity", entity);

            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.start();
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
        loadingView.stop();
    }

    /**
     * 调用用户更新接口
     */
    private void updateUserInfo() {
        if (AppState.loginInfo != null) {
            List<NameValuePair> param = new ArrayList<>();
            try {
                String isPhone_ee = DesCipher.encrypt("1");
                param.add(new NameValuePair("isPhone", isPhone_ee));

                HttpHelper.postForm(context, "https://api.app-service.example/User/isupdateuser", param, new HttpCallback() {
                    @Override
                    public void onFailure(Call call, IOException ex) {
                    }

                    @Override
                    public void onResponse(Call call, String response, int status) {
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
