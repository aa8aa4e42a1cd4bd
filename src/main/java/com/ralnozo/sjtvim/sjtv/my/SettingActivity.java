/*
 * Shows the signed-in user's settings screen and carries out each setting from there. onCreate
 * sets the layout, binds views, fills in the version, cache size and switch state, then attaches
 * the click handlers, in that order. Most rows simply open another screen; the account row is
 * opened for a result, and onActivityResult closes this screen when that result comes back as
 * RESULT_OK. Sign-out and the mobile switch both read and change the shared AppState.loginInfo, so
 * it must hold user data while this screen is open.
 */
package com.ralnozo.sjtvim.sjtv.my;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnozo.sdkjar.chat.PrefsStore;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.ApkInstaller;
import com.ralnozo.sjtvim.business.AppUpdater;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.business.NameValuePair;
import com.ralnozo.sjtvim.business.UrlBuilder;
import com.ralnozo.sjtvim.push.PushRegistrar;
import com.ralnozo.sjtvim.sjtv.bean.Base_S_Bean;
import com.ralnozo.sjtvim.sjtv.callback.HttpCallback;
import com.ralnozo.sjtvim.sjtv.util.ActivityHelper;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.CacheHelper;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.sjtv.util.DesCipher;
import com.ralnozo.sjtvim.sjtv.util.GsonUtil;
import com.ralnozo.sjtvim.sjtv.util.HttpHelper;
import com.ralnozo.sjtvim.sjtv.util.PrefsUtil;
import com.ralnozo.sjtvim.sjtv.view.SwitchButton;
import com.ralnozo.sjtvim.sjtv.view.ConfirmDialog2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * initData and the switch handler call AppState.loginInfo.getData() without a null check, so the
 * screen expects a logged-in user before it is created.
 */
public class SettingActivity extends BaseActivity {
    private ImageButton backButton;

    private TextView titleText;

    private ImageButton rightButton;

    private RelativeLayout personalInfoLayout;

    private RelativeLayout accountLayout;

    private RelativeLayout feedbackLayout;

    private RelativeLayout aboutLayout;

    private RelativeLayout agreementLayout;

    private RelativeLayout editionLayout;

    private RelativeLayout cacheLayout;

    private RelativeLayout signOutLayout;

    private TextView appEditionText;

    private TextView cacheText;

    private SwitchButton switchButton;

    /**
     * Set once in initData from CommonUtils.getVersionName and used only to build the version
     * label.
     */
    private String version; // 版本名称

    private int spareCounter = 0;

    /**
     * Rewritten on every switch change; the stored login data takes the new value only after the
     * server returns code 10000.
     */
    private int mobileState = 0; // 开关打开为 0，关闭为 1

    private ActivityHelper helper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before bindViews, because findViewById looks views up in it and
        // would otherwise return null for every field.
        setContentView(R.layout.activity_setting);

        helper = new ActivityHelper(this);
        // 绑定视图组件
        bindViews();
        // 初始化数据
        initData();
        // 集中设置点击事件
        onClick();
    }

    /**
     * 绑定视图组件
     */
    private void bindViews() {
        backButton = (ImageButton) findViewById(R.id.imgbtn_left);

        titleText = (TextView) findViewById(R.id.tv_title);

        rightButton = (ImageButton) findViewById(R.id.imgbtn_right);

        personalInfoLayout = (RelativeLayout) findViewById(R.id.rl_personal_information);

        accountLayout = (RelativeLayout) findViewById(R.id.rl_account);

        feedbackLayout = (RelativeLayout) findViewById(R.id.rl_feedback);

        aboutLayout = (RelativeLayout) findViewById(R.id.rl_about);

        agreementLayout = (RelativeLayout) findViewById(R.id.rl_agreement);

        editionLayout = (RelativeLayout) findViewById(R.id.rl_edition);

        cacheLayout = (RelativeLayout) findViewById(R.id.rl_cache);

        signOutLayout = (RelativeLayout) findViewById(R.id.rl_sign_out);

        appEditionText = (TextView) findViewById(R.id.tv_app_edition);

        cacheText = (TextView) findViewById(R.id.tv_cache);

        switchButton = (SwitchButton) findViewById(R.id.sb_switch_button);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // INVISIBLE rather than GONE keeps the right button's space in the header, so the title
        // stays where the layout places it.
        titleText.setText("设置");
        rightButton.setVisibility(View.INVISIBLE);

        // 获取版本名称
        version = CommonUtils.getVersionName(this);

        appEditionText.setText("当前版本 " + version);

        //获取缓存
        String cache = "0";
        // If getCacheSize throws, the stack trace is printed and the label falls back to the
        // initial "0".
        try {
            cache = CacheHelper.getCacheSize(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A stored mobile value of 0 shows the switch on and any other value shows it off; for
        // example, 1 shows it off. This runs before onClick() registers the switch listener, so
        // this first setChecked never reaches the request handler.
        if (AppState.loginInfo.getData().getMobile() == 0) {
            switchButton.setChecked(true);
        } else {
            switchButton.setChecked(false);
        }
        cacheText.setText(cache);
    }

    /**
     * 集中设置点击事件
     */
    private void onClick() {
        // 设置左上按钮事件
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 设置个人资料事件
        personalInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this,
                        PersonalInformationActivity.class);
                startActivity(intent);
            }
        });
        // 设置账号与隐私事件
        accountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this,
                        AccountsAndPrivacyActivity.class);
                // Request code 886 is the one onActivityResult checks to decide whether this
                // screen should close as well.
                startActivityForResult(intent, 886);
            }
        });

        // 设置意见反馈事件
        feedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this,
                        FeedbackActivity.class);
                startActivity(intent);
            }
        });
        // 设置关于事件
        aboutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this,
                        AboutActivity.class);
                startActivity(intent);
            }
        });
        // 设置用户服务协议事件
        agreementLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this,
                        UserProtocolActivity.class);
                startActivity(intent);
            }
        });
        // 设置软件更新事件
        editionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkUpdate();
            }
        });

        //设置清理缓存
        cacheLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is set to "0M" directly rather than measured again after clearing.
                cacheText.setText("0M");
                CacheHelper.clearCache(SettingActivity.this);
                // The "sp_guide" store is wiped along with the cache, so anything kept there is
                // reset too.
                new PrefsStore(getApplicationContext(), "sp_guide").clear();
                Toast.makeText(SettingActivity.this, "清理成功", Toast.LENGTH_SHORT).show();
            }
        });

        // 设置退出按钮事件
        signOutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first listener handles confirm and the second handles cancel; the value 18
                // is passed to the dialog unchanged.
                ConfirmDialog2.showConfirmDialog(SettingActivity.this, 18, "您确定要退出登录吗？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        // The sign-out steps that call loadLoginInfo and UrlBuilder.getApi run on
                        // a new thread, and only the final state changes are posted back to the UI
                        // thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // uid stays "0" when loadLoginInfo returns false, so the path is
                                // still built, using a zero user id.
                                String uid = "0";
                                // 判断登录状态
                                if (CommonUtils.loadLoginInfo(getApplicationContext()))
                                    uid = "" + AppState.loginInfo.getData().getId();
                                // The static registrationId is blanked before the path is built,
                                // whether or not a user was found.
                                PushRegistrar.registrationId = "";
                                // The path carries the user id, an empty token and
                                // Build.MANUFACTURER as the phone model.
                                UrlBuilder.getApi("Home/DoEditPhoneModel?" + "uid=" + uid + "&token=" + "&phoneModel="
                                        + Build.MANUFACTURER);
                                Log.e("---exit token---", "Home/DoEditPhoneModel?uid=" + uid + "&token=&phoneModel=" + Build.MANUFACTURER);
                                // The user id is read above, before loginInfo is cleared here on
                                // the UI thread. Reversing the order would make getData() run on a
                                // null user.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Prefs are cleared before loginInfo is nulled and the
                                        // screen closes.
                                        PrefsUtil.clearUserPrefs(SettingActivity.this);
                                        AppState.loginInfo = null;
                                        finish();
                                    }
                                });
                            }
                        }).start();
                        // The dialog is dismissed right after the thread starts, without waiting
                        // for the thread to finish.
                        ConfirmDialog2.dismissDialog();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ConfirmDialog2.dismissDialog();
                    }
                });
                // Called after showConfirmDialog, so it changes the dialog that is already
                // showing; passing null for the second text is left to ConfirmDialog2 to handle.
                ConfirmDialog2.setButtonTexts("退出", null);
            }
        });

        switchButton.setmOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            /**
             * 状态改变调用
             * @param isChecked
             */
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (isChecked) {
                    mobileState = 0;
                } else {
                    mobileState = 1;
                }
                // The value is copied into a final local so the reply handler saves the state that
                // was actually sent, even if the switch is flipped again before the reply arrives.
                final int sentState = mobileState;
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // Every value is passed through DesCipher.encrypt. If encryption throws, the stack
                // trace is printed and the form is still posted with whatever params were added
                // before the failure.
                try {
                    params.add(new NameValuePair("userid", DesCipher.encrypt(AppState.loginInfo.getData().getId() + "")));
                    params.add(new NameValuePair("token", DesCipher.encrypt(AppState.loginInfo.getData().getToken())));
                    params.add(new NameValuePair("mobile", DesCipher.encrypt(mobileState + "")));
                    params.add(new NameValuePair("isPhone", DesCipher.encrypt("1")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                HttpHelper.postForm(SettingActivity.this, "https://backend.example/User/BackMessage", params, new HttpCallback() {
                    @Override
                    public void onResponse(Call call, String responseString, int status) {
                        // A status of -10000 makes the callback return without parsing the
                        // response body.
                        if (-10000 == status) {
                            return;
                        }
                        //返回成功内容
                        Base_S_Bean bean = GsonUtil.fromJson(responseString, Base_S_Bean.class);
                        // Only code 10000 writes sentState into the login data and saves the whole
                        // object as JSON under "user_info_json". For example, turning the switch
                        // off sends 1; if the reply is 10000, mobile becomes 1 and the next
                        // initData shows the switch off. Any other code leaves the stored value
                        // unchanged, even though the switch stays where the user moved it.
                        if (10000 == bean.getCode()) {
                            AppState.loginInfo.getData().setMobile(sentState);
                            PrefsUtil.saveUserPref(SettingActivity.this, "user_info_json", GsonUtil.toJson(AppState.loginInfo));
                        }
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {

                    }
                });
            }
        });
    }

    /**
     * 检查更新
     */
    private void checkUpdate() {
        // Version checking and any download are handled entirely by AppUpdater; this screen only
        // starts it.
        new AppUpdater(SettingActivity.this).checkLatestVersion();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 安装apk
        if (requestCode == ApkInstaller.REQUEST_CODE) {
            ApkInstaller.install();
        }
        // Only request 886 with RESULT_OK closes this screen; any other result from the account
        // screen leaves it open.
        if (requestCode == 886 && resultCode == RESULT_OK)
            finish();
        // super is called after both checks, so the checks act before any handling in the parent
        // classes.
        super.onActivityResult(requestCode, resultCode, data);

    }

}
