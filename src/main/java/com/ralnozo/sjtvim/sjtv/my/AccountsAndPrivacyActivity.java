/*
 * Lets a signed-in user see a masked phone number or username, open the phone-number and password
 * screens, remove a WeChat or QQ binding, and run the flow behind the rl_kill row. All of it reads
 * and writes the shared login data in AppState.loginInfo. Changes are written back to user
 * preferences as JSON, so later launches see them. onCreate must call initViews before
 * refreshBindingState and onClick, because both use the bound views. Network work runs on a plain
 * background thread or through UrlRequestTask and HttpHelper callbacks, and the background-thread
 * code posts its view updates back through runOnUiThread.
 */
package com.ralnozo.sjtvim.sjtv.my;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnozo.sdkjar.http.ResultCallback;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.ApiClient;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.business.NameValuePair;
import com.ralnozo.sjtvim.business.UrlBuilder;
import com.ralnozo.sjtvim.business.UrlRequestTask;
import com.ralnozo.sjtvim.push.PushRegistrar;
import com.ralnozo.sjtvim.sjtv.bean.Base_S_Bean;
import com.ralnozo.sjtvim.sjtv.callback.HttpCallback;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.sjtv.util.DesCipher;
import com.ralnozo.sjtvim.sjtv.util.GsonUtil;
import com.ralnozo.sjtvim.sjtv.util.HttpHelper;
import com.ralnozo.sjtvim.sjtv.util.LoadingDialog;
import com.ralnozo.sjtvim.sjtv.util.PrefsUtil;
import com.ralnozo.sjtvim.sjtv.view.ConfirmDialog2;
import com.ralnozo.sjtvim.sjtv.view.UntyingDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号与隐私
 */
public class AccountsAndPrivacyActivity extends BaseActivity {

    /**
     * Marks the password-change request so that onActivityResult can tell its result apart from
     * any other.
     */
    private static final int REQUEST_CODE = 886;
    private LoadingDialog loadingDialog;
    private ImageButton leftButton;
    private TextView titleView;
    private ImageButton rightButton;
    private RelativeLayout updatePhoneLayout;
    private TextView phoneView;
    private RelativeLayout updatePasswordLayout;
    private RelativeLayout untieWeChatLayout;
    private RelativeLayout untieQqLayout;
    /**
     * Holds the phone number, or the username when no phone is stored. It starts empty and stays
     * empty when nobody is logged in.
     */
    private String phoneNumber = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accounts_privacy);
        loadingDialog = new LoadingDialog(this);
        initViews();
        refreshBindingState();
        onClick();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful password change also closes this screen and passes RESULT_OK on to whoever
        // opened it.
        if(requestCode == REQUEST_CODE && resultCode == RESULT_OK){
            setResult(RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        leftButton = (ImageButton) findViewById(R.id.imgbtn_left);
        titleView = (TextView) findViewById(R.id.tv_title);
        rightButton = (ImageButton) findViewById(R.id.imgbtn_right);
        updatePhoneLayout = (RelativeLayout) findViewById(R.id.rl_updata_phone);
        phoneView = (TextView) findViewById(R.id.tv_phone);
        updatePasswordLayout = (RelativeLayout) findViewById(R.id.rl_updata_password);
        untieWeChatLayout = (RelativeLayout) findViewById(R.id.rl_untying_weichat);
        untieQqLayout = (RelativeLayout) findViewById(R.id.rl_untying_qq);

        rightButton.setVisibility(View.INVISIBLE);
        // Works in two steps: first fetch a message text, then ask the user to confirm using that
        // text before anything else is sent.
        findViewById(R.id.rl_kill).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new UrlRequestTask(new ResultCallback() {
                    @Override
                    public void setRequestResult(String result) {
                        try{
                            // An empty body or a code other than 10000 ends quietly with no
                            // dialog. A parse or JSON error is caught below and only printed.
                            if (!TextUtils.isEmpty(result)) {
                                Base_S_Bean base_s_bean = GsonUtil.fromJson(result, Base_S_Bean.class);
                                if (10000 == base_s_bean.getCode()) {
                                    JSONObject jsonObject = new JSONObject(result);
                                    JSONObject obj = jsonObject.getJSONObject("data");
                                    // The dialog text is the LoginOutMsg field inside data.
                                    // getJSONObject and getString throw when either is missing,
                                    // and the outer catch absorbs that.
                                    String msg = obj.getString("LoginOutMsg");
                                    ConfirmDialog2.showConfirmDialog(AccountsAndPrivacyActivity.this, 16.0F, msg,  new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            //确定
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Runs on this background thread, including the
                                                    // UrlBuilder.getApi call, whose return value is
                                                    // discarded.
                                                    try{
                                                // uid stays "0" when CommonUtils.loadLoginInfo
                                                // reports no stored login, so the request still goes
                                                // out with uid 0.
                                                String uid = "0";
                                                if (CommonUtils.loadLoginInfo(getApplicationContext())) {
                                                    uid = "" + AppState.loginInfo.getData().getId();
                                                }
                                                // Clears the registration id held in PushRegistrar
                                                // before the request that carries an empty token and
                                                // the device manufacturer.
                                                PushRegistrar.registrationId = "";
                                                UrlBuilder.getApi("Home/DoEditPhoneModel?uid=" + uid + "&token=&phoneModel=" + Build.MANUFACTURER);
                                                Log.e("---exit token---","Home/DoEditPhoneModel?uid=" + uid + "&token=&phoneModel=" + Build.MANUFACTURER);
                                                    // HttpHelper.postForm is started from the UI thread,
                                                    // and its form carries an empty parameter list.
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            final List<NameValuePair> requestParams = new ArrayList<>();
                                                            HttpHelper.postForm(AccountsAndPrivacyActivity.this, "https://api.service.example//user/LoginOutRemove", requestParams, new HttpCallback() {
                                                                @Override
                                                                public void onFailure(Call call, IOException e) {
                                                                    showToastOnActivity("网络异常，请稍后重试");

                                                                }

                                                                @Override
                                                                public void onResponse(Call call, String result, int responseCode) {
                                                                    if (!TextUtils.isEmpty(result)) {
                                                                        Base_S_Bean base_s_bean = GsonUtil.fromJson(result, Base_S_Bean.class);
                                                                        // Only code 10000 clears the stored user preferences
                                                                        // and the in-memory login, then finishes with
                                                                        // RESULT_OK. Any other code changes nothing and
                                                                        // shows nothing.
                                                                        if (10000 == base_s_bean.getCode()) {
                                                                            showToastOnActivity(base_s_bean.getMsg());
                                                                            PrefsUtil.clearUserPrefs(AccountsAndPrivacyActivity.this);
                                                                            AppState.loginInfo = null;
                                                                            setResult(RESULT_OK);
                                                                            finish();
                                                                        }
                                                                    }
                                                                }
                                                            });
                                                        }
                                                    });
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                                }
                                            }).start();
                                            // Closes the confirm dialog right after the thread
                                            // starts, without waiting for either request.
                                            ConfirmDialog2.dismissDialog();
                                        }
                                    }, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            ConfirmDialog2.dismissDialog();
                                        }
                                    });
                                }
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).execute(new String[]{"https://admin.service.example//webapi/getalertmsginfo"});

            }
        });
    }

    /**
     * 填数据
     */
    private void refreshBindingState() {
        titleView.setText("账号和隐私设置");
        // With no login, the phone text and both unbind rows stay as the layout defines them.
        if (AppState.loginInfo != null) {
            //设置phone_num
            phoneNumber = AppState.loginInfo.getData().getPhone();
            //手机号为空时使用用户名
            if (CommonUtils.isEmptyString(phoneNumber)) {
                phoneNumber = AppState.loginInfo.getData().getUsername();
            }
            // Masks characters 3 to 6 once the value has at least 7 characters: 12345678901
            // becomes 123****8901 and 1234567 becomes 123****. Shorter values are shown unmasked.
            String maskedPhone = phoneNumber.length() >= 7 ? phoneNumber.substring(0, 3) + "****" + phoneNumber.substring(7, phoneNumber.length()) : phoneNumber;
            phoneView.setText(maskedPhone);

            //绑定了微信才显示解绑微信
            if (CommonUtils.isEmptyString(AppState.loginInfo.getData().getWxOpenId())) {
                untieWeChatLayout.setVisibility(View.GONE);
            } else {
                untieWeChatLayout.setVisibility(View.VISIBLE);
            }

            //绑定了QQ才显示解绑QQ
            if (CommonUtils.isEmptyString(AppState.loginInfo.getData().getQqOpenId())) {
                untieQqLayout.setVisibility(View.GONE);
            } else {
                untieQqLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 控件点击监听
     */
    private void onClick() {
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        updatePhoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started without a request code, so a phone change never closes this screen.
                Intent intent=new Intent(AccountsAndPrivacyActivity.this, UpDataPhoneNumActivity.class);
                startActivity(intent);
            }
        });
        updatePasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(AccountsAndPrivacyActivity.this, UpDataPassWordActivity.class);
                // Started with REQUEST_CODE so that onActivityResult can close this screen after a
                // successful change.
                startActivityForResult(intent, REQUEST_CODE);
            }
        });
        untieWeChatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UntyingDialog.showUntyingDialog(AccountsAndPrivacyActivity.this, "解绑微信", "确定解除与微信账号的绑定吗？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UntyingDialog.dismissDialog();
                        // Passes the current WeChat open id; accountType 0 selects WeChat in
                        // unbindThirdParty.
                        unbindThirdParty(0, AppState.loginInfo.getData().getWxOpenId());
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UntyingDialog.dismissDialog();
                    }
                });
            }
        });
        untieQqLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UntyingDialog.showUntyingDialog(AccountsAndPrivacyActivity.this, "解绑QQ", "确定解除与QQ账号的绑定吗？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // accountType 1 selects QQ and passes the stored QQ open id.
                        unbindThirdParty(1, AppState.loginInfo.getData().getQqOpenId());
                        UntyingDialog.dismissDialog();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UntyingDialog.dismissDialog();
                    }
                });
            }
        });
    }

    /**
     * 解绑
     *
     * @param accountType 0：微信，1：QQ
     * @param openKey open的key
     */
    private void unbindThirdParty(final int accountType, final String openKey) {
        // Shown on the UI thread before the worker starts; the worker hides it again on every
        // path.
        loadingDialog.showLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Every value, including the constant isPhone, is encrypted by DesCipher
                    // before being added.
                    final List<NameValuePair> params = new ArrayList<>();
                    params.add(new NameValuePair("userid", DesCipher.encrypt(AppState.loginInfo.getData().getId() + "")));
                    params.add(new NameValuePair("type", DesCipher.encrypt(accountType + "")));
                    params.add(new NameValuePair("isPhone", DesCipher.encrypt("1")));
                    params.add(new NameValuePair("token", DesCipher.encrypt(AppState.loginInfo.getData().getToken())));

                    // ApiClient.postApi is called on this worker thread, and its reply is parsed
                    // into Base_S_Bean before anything touches the views.
                    final Base_S_Bean bean = GsonUtil.fromJson(ApiClient.postApi("User/UntyingOpenId", params), Base_S_Bean.class);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.hideLoading();
                            // Code 10000 clears the matching open id in the shared login data and
                            // saves the whole login object as JSON under user_info_json, so the
                            // removal survives a restart. Any other code shows the server message
                            // as a toast.
                            if (10000 == bean.getCode()) {
                                if ( 0 == accountType){
                                    AppState.loginInfo.getData().setWxOpenId("");
                                } else {
                                    AppState.loginInfo.getData().setQqOpenId("");
                                }
                                PrefsUtil.saveUserPref(AccountsAndPrivacyActivity.this,"user_info_json", GsonUtil.toJson(AppState.loginInfo));

                                // Redraws the rows from the updated login data so the unbound row
                                // disappears.
                                refreshBindingState();
                            } else {
                                Toast.makeText(AccountsAndPrivacyActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs even when encryption, the request or parsing threw, so the loading dialog
                // is hidden on every path. After a reply it is simply hidden a second time.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.hideLoading();
                    }
                });
            }
        }).start();
    }
}
