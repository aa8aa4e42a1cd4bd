/*
 * Runs a sign-in screen that takes a phone number and password, and also offers QQ and WeChat
 * sign-in. For password login, both fields are DES-encrypted and posted as a form. On code 10000
 * the screen stores the parsed LoginBean in AppState, copies the first server entry's ip and port
 * into DeviceInfo, saves the raw JSON, registers push, and closes itself and LoginActivity. For QQ
 * login, QqAuthListener stores the token, fetchQqUserInfo loads the profile, the Handler parses
 * it, and checkOpenIdExists asks the server whether that openId is bound to an account. WeChat
 * login only sends an auth request from here.
 */
package com.ralnozo.sjtvim.sjtv.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.business.DeviceInfo;
import com.ralnozo.sjtvim.business.NameValuePair;
import com.ralnozo.sjtvim.push.PushRegistrar;
import com.ralnozo.sjtvim.sjtv.bean.Base_S_Bean;
import com.ralnozo.sjtvim.sjtv.bean.LoginBean;
import com.ralnozo.sjtvim.sjtv.bean.wxqq.QQUser;
import com.ralnozo.sjtvim.sjtv.callback.HttpCallback;
import com.ralnozo.sjtvim.sjtv.information.InformationMessageActivity;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.sjtv.util.DesCipher;
import com.ralnozo.sjtvim.sjtv.util.GsonUtil;
import com.ralnozo.sjtvim.sjtv.util.HttpHelper;
import com.ralnozo.sjtvim.sjtv.util.LoadingDialog;
import com.ralnozo.sjtvim.sjtv.util.PrefsUtil;
import com.ralnozo.sjtvim.util.KeyboardUtils;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Leans on the activities list inherited from BaseActivity: both the back button and the back key
 * search it for a LoginActivity and finish the first one found before closing this screen.
 */
public class LoginPassWordActivity extends BaseActivity {
    private ImageButton backButton;
    private EditText phoneEdit;
    private EditText passwordEdit;
    private TextView forgetPasswordView;
    private Button loginButton;
    private TextView codeLoginView;
    private TextView registerView;
    private TextView agreementView;
    private ImageView weChatImage;
    private ImageView qqImage;
    private ImageView showPasswordImage;
    private int passwordState = 1;//1代表密码不可见，2代表可见
    private String phone;
    private String password;
    private LoadingDialog loadingDialog;

    /**
     * Created and registered with the app id in initViews, and used here only to send the auth
     * request; no WeChat reply is handled in this class.
     */
    private IWXAPI wxApi;

    /**
     * Holds the QQ access token and openId set by onQqTokenReceived, decides through
     * isSessionValid whether a fresh login is needed, and is logged out in onDestroy.
     */
    private Tencent tencent;
    private UserInfo qqConnect;
    /**
     * Filled either from an already valid session or from the token JSON, then sent to the server
     * in checkOpenIdExists and forwarded to BindingMobileActivity.
     */
    private String openId;
    /**
     * Parsed in the Handler before checkOpenIdExists is called, because the 10002 branch reads the
     * nickname and avatar from it.
     */
    private QQUser qqUser;
    /**
     * Passed to tencent.login; onActivityResult builds its own QqAuthListener instead, and both
     * lead into the same token and profile steps.
     */
    private QqAuthListener qqListener = new QqAuthListener();;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //沉浸式状态栏
        CommonUtils.setStatusBarColor(this, R.color.white, true);
        setContentView(R.layout.activity_login_for_password);
        // The dialog is created before the listeners are attached, because password login and QQ
        // login both show it and each of their callbacks hides it.
        loadingDialog = new LoadingDialog(this);
        // initViews must run before onClick, since onClick attaches listeners to the views it
        // looks up.
        initViews();
        onClick();
    }

    private void initViews() {
        backButton = findViewById(R.id.imgbtn_back);
        phoneEdit = findViewById(R.id.edt_phone);
        passwordEdit = findViewById(R.id.edt_password);
        forgetPasswordView = findViewById(R.id.tv_forget_password);
        loginButton = findViewById(R.id.btn_login);
        codeLoginView = findViewById(R.id.tv_code_login);
        registerView = findViewById(R.id.tv_register);
        agreementView = findViewById(R.id.tv_agreement);
        weChatImage = findViewById(R.id.img_weichat);
        qqImage = findViewById(R.id.img_qq);
        showPasswordImage = findViewById(R.id.img_show_pw);

        String str = "示例台《用户协议》和《隐私政策》";
        // The text has 16 characters, with 《 at index 3 and 》 at index 8, so [3,9) covers 《用户协议》
        // and [10,16) covers 《隐私政策》, leaving 和 at index 9 plain; changing the text means moving
        // these offsets.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(str);
        //设置高亮部分的监听
        spannableStringBuilder.setSpan(new UserAgreementSpan(), 3, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new PrivacyPolicySpan(), 10, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementView.setText(spannableStringBuilder);
        // Without LinkMovementMethod, a tap on the TextView never reaches the ClickableSpan
        // onClick methods.
        agreementView.setMovementMethod(LinkMovementMethod.getInstance());
        //去掉背景色
        agreementView.setHighlightColor(getResources().getColor(android.R.color.transparent));

        // The button starts disabled and is enabled only by the two TextWatchers, once the phone
        // has 11 digits and the password has at least 6 characters.
        loginButton.setEnabled(false);

        // Every reader of this field strips spaces before use, so the formatted text may hold
        // spaces beyond the 11 digits that are checked elsewhere.
        CommonUtils.limitAndFormatText(phoneEdit, 13);

        // The 18-character cap is applied again by the onTextChanged method of the password
        // TextWatcher.
        CommonUtils.limitTextLength(passwordEdit, 18);

        //初始化微信
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        // 将应用的appId注册到微信
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        //初始化QQ
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
    }

    /**
     * 点击事件
     */
    private void onClick() {
        //返回
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing LoginActivity as well means backing out of here skips that screen
                // instead of returning to it.
                for (int i = 0; i < activities.size(); i++) {
                    if (activities.get(i).getClass().equals(LoginActivity.class)) {
                        activities.get(i).finish();
                        break;
                    }
                }
                // Goes through the overridden finish below, which sets RESULT_OK and hides the
                // keyboard.
                finish();
            }
        });
        //忘记密码
        forgetPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginPassWordActivity.this, ForgetPassWordActivity.class);
                startActivity(intent);
            }
        });
        //验证码登录
        codeLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen is finished right after LoginActivity starts, so the two login modes
                // replace each other instead of stacking up.
                Intent intent = new Intent(LoginPassWordActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
        //点击密码可见标识
        showPasswordImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // passwordState toggles between 1 and 2; HideReturnsTransformationMethod shows the
                // plain text and PasswordTransformationMethod masks it.
                if (1 == passwordState) {
                    showPasswordImage.setBackgroundResource(R.mipmap.img_password_on);
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordState = 2;
                } else {
                    showPasswordImage.setBackgroundResource(R.mipmap.img_password_off);
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordState = 1;
                }
                // Puts the caret after the last character once the transformation method changes.
                passwordEdit.setSelection(passwordEdit.getText().length());
            }
        });
        //注册
        registerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginPassWordActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });
        //登录
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phone = phoneEdit.getText().toString();
                // Removes the formatting spaces, so "123 4567 8901" is sent as "12345678901".
                phone = phone.replace(" ", "");
                if (CommonUtils.isEmptyString(phone)) {
                    Toast.makeText(LoginPassWordActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }

                password = passwordEdit.getText().toString();
                if (CommonUtils.isEmptyString(password)) {
                    Toast.makeText(LoginPassWordActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                loadingDialog.showLoading();
                List<NameValuePair> params = new ArrayList<>();
                // If encryption throws, the error is printed and the request is still posted with
                // the pairs that were added before the failure.
                try {
                    params.add(new NameValuePair("userName", DesCipher.encrypt(phone)));
                    params.add(new NameValuePair("password", DesCipher.encrypt(password)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                HttpHelper.postForm(LoginPassWordActivity.this, "https://api.tvportal.example/User/Login", params, new HttpCallback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        loadingDialog.hideLoading();
                        Toast.makeText(LoginPassWordActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(Call call, String response, int code) {
                        // The dialog is hidden before the code check so it closes on every reply;
                        // any code other than 10000 leaves the screen as it is, with no message.
                        loadingDialog.hideLoading();
                        if (10000 != code) {
                            return;
                        }
                        AppState.loginInfo = GsonUtil.fromJson(response, LoginBean.class);
                        // Only entry 0 of the returned list supplies the server ip and port.
                        DeviceInfo.serverIp = AppState.loginInfo.getData().getList().get(0).getIp();
                        DeviceInfo.serverPort = AppState.loginInfo.getData().getList().get(0).getPort();
                        // Persists the raw JSON under user_info_json, which the log line then
                        // reads back through loadLoginInfo.
                        PrefsUtil.saveUserPref(LoginPassWordActivity.this, "user_info_json", response);
                        Log.e("----isLogin---", CommonUtils.loadLoginInfo(LoginPassWordActivity.this) + "");
                        PushRegistrar.register(LoginPassWordActivity.this);
                        // Closes both LoginActivity and this screen, so the login flow returns to
                        // whatever opened it.
                        finishTheActivity(LoginActivity.class);
                        finish();
                    }
                });
            }
        });
        //微信登录
        weChatImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommonUtils.isWeChatInstalled(LoginPassWordActivity.this)) {
                    Toast.makeText(LoginPassWordActivity.this, "请先安装微信，再次尝试", Toast.LENGTH_SHORT).show();
                    return;
                }
                SendAuth.Req req = new SendAuth.Req();
                // snsapi_userinfo requests profile access, and WeChat echoes the state string back
                // in its reply so it can be compared there.
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_微信登录";// 做校验用
                wxApi.sendReq(req);// 向微信终端发登录请求
            }
        });
        //QQ登录
        qqImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommonUtils.isQqInstalled(LoginPassWordActivity.this)) {
                    Toast.makeText(LoginPassWordActivity.this, "请先安装QQ后，再次尝试", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A valid session skips tencent.login and reuses the stored openId; both branches
                // show the dialog, which the later QQ or HTTP callbacks hide.
                if (!(tencent.isSessionValid())) {
                    loadingDialog.showLoading();
                    tencent.login(LoginPassWordActivity.this, "all", qqListener);
                } else {
                    loadingDialog.showLoading();
                    openId = tencent.getQQToken().getOpenId();
                    fetchQqUserInfo();
                }
            }
        });

        //监听输入的密码
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = s.toString();
                // Calling setText here fires this watcher again with the truncated text; that text
                // is at most 18 characters, so the recursion stops after one pass.
                if (str.length() > 18) {
                    passwordEdit.setText(str.substring(0, 18));
                    passwordEdit.requestFocus();
                    passwordEdit.setSelection(passwordEdit.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String username = phoneEdit.getText().toString();
                username = username.replace(" ", "");
                String password = passwordEdit.getText().toString();
                // Applies the same rule as the phone watcher: 11 digits with "abc12" (5
                // characters) keeps the button off, and 11 digits with "abc123" turns it on.
                if (username == null || "".equals(username) || 11 != username.length()) {
                    loginButton.setEnabled(false);
                    loginButton.setBackground(getResources().getDrawable(R.drawable.button_login_off_bg));
                } else {
                    if (6 <= password.length()) {
                        loginButton.setEnabled(true);
                        loginButton.setBackground(getResources().getDrawable(R.drawable.button_login_on_bg));
                    } else {
                        loginButton.setEnabled(false);
                        loginButton.setBackground(getResources().getDrawable(R.drawable.button_login_off_bg));
                    }
                }
            }
        });
        //监听输入的手机号
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-checks both fields on each phone edit, so deleting one digit from a valid
                // number disables the button again.
                boolean enable = 11 == phoneEdit.getText().toString().replace(" ", "").length()
                        && 6 <= passwordEdit.getText().length();
                loginButton.setEnabled(enable);
                loginButton.setBackground(getResources().getDrawable(enable ? R.drawable.button_login_on_bg : R.drawable.button_login_off_bg));
            }
        });
    }

    /**
     * 协议，隐私
     */
    private class UserAgreementSpan extends ClickableSpan {

        @Override
        public void updateDrawState(TextPaint ds) {
            // Overrides the default link look, using the blue text colour and no underline.
            ds.setColor(getResources().getColor(R.color.text_color_blue));    //设置高亮部分字体颜色
            ds.setUnderlineText(false); // 去掉下划线
        }

        @Override
        public void onClick(View widget) {
            // Opens the agreement page in InformationMessageActivity, passing the url, title and
            // showStype extras.
            Intent intent = new Intent(LoginPassWordActivity.this, InformationMessageActivity.class);
            intent.putExtra("url", "https://web.tvportal.example/#/Info01");
            intent.putExtra("title", "用户协议");
            intent.putExtra("showStype", 1);
            startActivity(intent);
        }
    }

    private class PrivacyPolicySpan extends ClickableSpan {

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(getResources().getColor(R.color.text_color_blue));    //设置高亮部分字体颜色
            ds.setUnderlineText(false); // 去掉下划线
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(LoginPassWordActivity.this, InformationMessageActivity.class);
            intent.putExtra("url", "https://web.tvportal.example/#/Info02");
            intent.putExtra("title", "隐私政策");
            intent.putExtra("showStype", 1);
            startActivity(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key does the same as the back button; returning true consumes the
        // event so the default handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            for (int i = 0; i < activities.size(); i++) {
                if (activities.get(i).getClass().equals(LoginActivity.class)) {
                    activities.get(i).finish();
                    break;
                }
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the QQ login result to the Tencent SDK, which reports it to the listener given
        // here.
        Tencent.onActivityResultData(requestCode, resultCode, data, new QqAuthListener());
    }

    /////////////////////////////////QQ登录///////////////////////////////
    class QqAuthListener implements IUiListener {

        @Override
        public void onComplete(Object o) {
            try {
                // The object holds the token JSON; if parsing fails, the exception is printed, the
                // dialog is hidden and no profile is requested.
                JSONObject jsonObject = new JSONObject(o.toString());
                onQqTokenReceived(jsonObject);
                fetchQqUserInfo();
            } catch (JSONException e) {
                e.printStackTrace();
                loadingDialog.hideLoading();
            }
        }

        @Override
        public void onError(UiError uiError) {
            // Only hides the dialog and logs the SDK error code, message and detail; the user gets
            // no toast.
            loadingDialog.hideLoading();
            Log.d("dd", "### onError:code:" + uiError.errorCode + ", msg:"
                    + uiError.errorMessage + ", detail:" + uiError.errorDetail);
        }

        @Override
        public void onCancel() {
            loadingDialog.hideLoading();
        }
    }

    public void onQqTokenReceived(JSONObject jsonObject) {
        try {
            // getString throws when a key is missing, and the catch below then hides the dialog;
            // if any of the three values is empty, nothing is stored.
            String token = jsonObject.getString("access_token");
            String expiresIn = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expiresIn)
                    && !TextUtils.isEmpty(openId)) {

                tencent.setAccessToken(token, expiresIn);
                tencent.setOpenId(openId);
                // Copies the local value into the field that checkOpenIdExists reads later.
                this.openId = openId;
            }

        } catch (Exception e) {
            loadingDialog.hideLoading();
        }
    }

    // 获取qq用户信息
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // Converts the SDK response object to text before parsing it; a null result ends
                // the flow here, without an openId check.
                qqUser = GsonUtil.fromJson(String.valueOf(msg.obj), QQUser.class);
                if (qqUser != null) {
                    checkOpenIdExists(openId);
                }
            }
        }
    };

    private void fetchQqUserInfo() {
        // Runs only while the Tencent session is valid; otherwise the method does nothing.
        if (tencent != null && tencent.isSessionValid()) {
            IUiListener listener = new IUiListener() {

                @Override
                public void onError(UiError e) {
                    loadingDialog.hideLoading();
                }

                @Override
                public void onComplete(Object response) {
                    // Passes the response to the handler, so parsing and the server check run in
                    // handleMessage rather than in this callback.
                    Message msg = new Message();
                    msg.obj = response;
                    msg.what = 0;
                    handler.sendMessage(msg);
                }

                @Override
                public void onCancel() {
                    loadingDialog.hideLoading();
                }
            };
            qqConnect = new UserInfo(LoginPassWordActivity.this, tencent.getQQToken());
            qqConnect.getUserInfo(listener);
        }
    }

    /**
     * 查询该 openId 是否已绑定账号，未绑定时跳转绑定手机号
     *
     * @param openId
     */
    private void checkOpenIdExists(final String openId) {
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            // Each value is DES-encrypted like the login fields; the same "1" is later passed as
            // the type extra to BindingMobileActivity.
            nameValuePairs.add(new NameValuePair("OpenId", DesCipher.encrypt(openId)));
            nameValuePairs.add(new NameValuePair("type", DesCipher.encrypt("1")));
            nameValuePairs.add(new NameValuePair("isphone", DesCipher.encrypt("1")));
            HttpHelper.postForm(LoginPassWordActivity.this, "https://api.tvportal.example/User/ExistOpenId", nameValuePairs, new HttpCallback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    loadingDialog.hideLoading();
                }

                @Override
                public void onResponse(Call call, String response, int code) {
                    loadingDialog.hideLoading();
                    // The switch uses the response code: 10000 stores the login like password
                    // login but sets no DeviceInfo and registers no push, 10002 opens the binding
                    // screen, and other codes only close the dialog.
                    Base_S_Bean bean = GsonUtil.fromJson(response, Base_S_Bean.class);

                    switch (bean.getCode()) {
                        case 10000://登录成功
                            AppState.loginInfo = GsonUtil.fromJson(response, LoginBean.class);
                            PrefsUtil.saveUserPref(LoginPassWordActivity.this, "user_info_json", response);
                            finish();
                            break;
                        case 10002://微信与QQ号未绑定
                            Intent intent = new Intent(LoginPassWordActivity.this, BindingMobileActivity.class);
                            // Passes the QQ openId, the type and the profile nickname and avatar
                            // to the binding screen; this screen itself stays open.
                            intent.putExtra("openId", openId);
                            intent.putExtra("type", "1");
                            intent.putExtra("nickname", qqUser.getNickname());
                            intent.putExtra("headImg", qqUser.getFigureurl_qq_2());
                            startActivity(intent);
                            break;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the QQ session held by the Tencent instance whenever this screen is destroyed.
        tencent.logout(this);
    }

    @Override
    public void finish() {
        // Every path that closes this screen comes through here, so a caller that started it for a
        // result always gets RESULT_OK; the keyboard is hidden using phoneEdit as its anchor.
        setResult(RESULT_OK);
        KeyboardUtils.hideKeyboard(this, phoneEdit);
        super.finish();
    }
}
