/*
 * Drives the phone-number login screen and its QQ and WeChat shortcuts. The SMS path runs in a
 * fixed order: the phone number is validated, a picture captcha is fetched on a worker thread and
 * shown in an overlay, the typed captcha is checked with the server, and then an SMS code is
 * requested. That request stores smsTokens and starts a 60-second resend countdown. The login
 * button then posts phone, code and smsTokens, each encrypted with DesCipher. On success it stores
 * the session in AppState and preferences, and finishes. The QQ path runs through the Tencent SDK
 * callbacks, then two Handlers hand results back to the main thread before the server openid
 * check.
 */
package com.ralnozo.sjtvim.sjtv.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.ApiClient;
import com.ralnozo.sjtvim.business.ApkInstaller;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.business.DeviceInfo;
import com.ralnozo.sjtvim.business.NameValuePair;
import com.ralnozo.sjtvim.push.PushRegistrar;
import com.ralnozo.sjtvim.sjtv.bean.Base_S_Bean;
import com.ralnozo.sjtvim.sjtv.bean.CreateCode;
import com.ralnozo.sjtvim.sjtv.bean.LoginBean;
import com.ralnozo.sjtvim.sjtv.bean.wxqq.QQUser;
import com.ralnozo.sjtvim.sjtv.callback.HttpCallback;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.sjtv.util.DesCipher;
import com.ralnozo.sjtvim.sjtv.util.GsonUtil;
import com.ralnozo.sjtvim.sjtv.util.HttpHelper;
import com.ralnozo.sjtvim.sjtv.util.LoadingDialog;
import com.ralnozo.sjtvim.sjtv.util.PrefsUtil;
import com.ralnozo.sjtvim.sjtv.information.InformationMessageActivity;
import com.ralnozo.sjtvim.util.KeyboardUtils;
import com.ralnozo.sjtvim.util.NetworkUtil;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    private RelativeLayout rlShow;
    private ImageView mImageClone;
    private ImageView mImageCheck;
    private EditText mEtCheck;
    private Button mBtnCheck;
    private ImageButton mImgBack;
    private EditText edtCode;
    private EditText edtPhone;
    private TextView tv_get_code;
    private Button btn_login;
    private TextView tv_pw_login;
    private TextView mTvRegister;
    private ImageView img_weichat;
    private ImageView img_qq;
    private TextView tv_agreement;
    /**
     * Phone number with spaces removed; each handler that reads the phone field overwrites it,
     * including the worker-thread code.
     */
    private String phone;
    private String code;
    private String smsTokens;
    /**
     * smsTokens is set only when User/CreateCode succeeds, and the login handler refuses to send
     * without it; codeTakenId is stored at the same time.
     */
    private String codeTakenId;
    private Bitmap myBitmap;
    public  boolean ready = true;
    //开启计时器
    private Timer timer = new Timer();
    //设置倒计时时间  单位为秒
    private long times = 60;
    /**
     * The countdown state is timer, times and this task. times starts at 60 and is decremented
     * once per tick. cancelTimer nulls the task so that the next SMS request builds a fresh one
     * with createTimer.
     */
    private TimerTask timerTask = null;
    private LoadingDialog loadingDialog;
    private IWXAPI api;
    private Tencent mTencent;
    private String mOpenId;
    private QQUser qqUser;
    private UserInfo mQQAuth;
    /**
     * A single listener instance is passed to mTencent.login; onActivityResult passes its own new
     * QqAuthListener instead.
     */
    private QqAuthListener qqAuthListener = new QqAuthListener();
    private String stringPhone = " ";
    private boolean isSubmit = false;
    /**
     * Created while the activity is being constructed on the main thread, so its messages are
     * handled there and it may touch mImageCheck.
     */
    private BitmapHandler bitmapHandler = new BitmapHandler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.setStatusBarColor(this, R.color.white, true);
        setContentView(R.layout.activity_loagin);
        loadingDialog = new LoadingDialog(this);
        // Views must be looked up before onClick() attaches listeners to them, or every listener
        // call would hit a null field.
        initViews();
        onClick();
    }

    /**
     * view初始化
     */
    private void initViews() {
        //        图片验证码弹框
        rlShow = (RelativeLayout) findViewById(R.id.rl_show);
        mImageClone = (ImageView) findViewById(R.id.image_clone);
        mImageCheck = (ImageView) findViewById(R.id.image_check);
        mEtCheck = (EditText) findViewById(R.id.et_check);
        mBtnCheck = (Button) findViewById(R.id.btn_check);
//        返回按钮
        mImgBack = (ImageButton) findViewById(R.id.imgbtn_back);

//        获取验证码
        tv_get_code = (TextView) findViewById(R.id.tv_get_code);
//        手机号
        edtPhone = (EditText) findViewById(R.id.edt_phone);
//        验证码
        edtCode = (EditText) findViewById(R.id.edt_code);
//        登录按钮
        btn_login = (Button) findViewById(R.id.btn_login);
//        密码登录
        tv_pw_login = (TextView) findViewById(R.id.tv_pw_login);
//        注册
        mTvRegister = (TextView) findViewById(R.id.tv_register);
//        微信
        img_weichat = (ImageView) findViewById(R.id.img_weichat);
//        qq
        img_qq = (ImageView) findViewById(R.id.img_qq);
//        用户协议
        tv_agreement = (TextView) findViewById(R.id.tv_agreement);
        // Span indices are character offsets. 3 to 9 covers the bracketed user-agreement title
        // including both brackets, and 10 to 16 covers the bracketed privacy-policy title; the
        // connecting character at 9 stays plain.
        SpannableStringBuilder span1 = new SpannableStringBuilder("示例站《用户协议》和《隐私政策》");
        // 给协议部分添加点击事件
        span1.setSpan(new UserAgreementSpan(), 3, 9,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span1.setSpan(new PrivacyPolicySpan(), 10, 16,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_agreement.setText(span1);
        // LinkMovementMethod is what makes the ClickableSpans receive taps; without it the text
        // would only be coloured.
        tv_agreement.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight stops the tapped link from flashing a background colour.
        tv_agreement.setHighlightColor(getResources().getColor(android.R.color.transparent));
        // The button starts disabled; only the edtCode TextWatcher turns it on once the phone and
        // code look complete.
        btn_login.setEnabled(false);
        // 限制手机号输入
        CommonUtils.limitAndFormatText(edtPhone, 13);
        // 限制验证码输入长度
        CommonUtils.limitTextLength(edtCode, 4);
        // The same app id is passed to createWXAPI and registerApp, and must match for SendAuth
        // requests to be accepted.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        //qq登录
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
    }

    /**
     *  View点击事件
     */
    private void onClick() {
//        关闭弹框
        mImageClone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the input on close means a reopened overlay never shows a stale captcha
                // answer.
                mEtCheck.getText().clear();
                rlShow.setVisibility(View.GONE);
            }
        });
//        图片
        mImageCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the picture fetches a new captcha, so the old answer is cleared along
                // with it.
                mEtCheck.getText().clear();
                loadImage();
            }
        });
//        弹框-确定
        mBtnCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toString() never returns null here, so only the length test decides between
                // verifying and the prompt toast.
                if (mEtCheck.getText().toString() != null &&mEtCheck.getText().toString().length() > 0){
                    verifyImageCode();
                }else {
                    Toast.makeText(LoginActivity.this, "请输入图片验证码", Toast.LENGTH_SHORT).show();
                }
            }
        });
//        返回按钮
        mImgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
//        获取验证码
        tv_get_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spaces inserted by the phone formatting are removed before any length or pattern
                // check.
                phone = edtPhone.getText().toString();
                phone = phone.replace(" ","");
                hideKeyboard();
                if (CommonUtils.isEmptyString(phone)) {
                    Toast.makeText(LoginActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The checks run from cheapest to strictest: empty, then exactly 11 characters,
                // then NetworkUtil's mobile-number pattern. The first failure shows its toast and
                // stops.
                if (11 != phone.length()) {
                    Toast.makeText(LoginActivity.this, "请输入正确的手机号码位数", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (NetworkUtil.isMobileNumber(phone) == false) {
                    Toast.makeText(LoginActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }
//                显示弹框-输入图片验证码
                loadImageCode();
            }
        });
//        密码登录
        tv_pw_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, LoginPassWordActivity.class);
                startActivity(intent);
                // Finishing here replaces this screen with the password login rather than stacking
                // it.
                finish();
            }
        });
//        注册
        mTvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                // No finish() here, so returning from registration lands back on this screen.
                startActivity(intent);
            }
        });
//登录
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phone = edtPhone.getText().toString();
                phone = phone.replace(" ","");
                if (CommonUtils.isEmptyString(phone)) {
                    Toast.makeText(LoginActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }
                code = edtCode.getText().toString();
                if (CommonUtils.isEmptyString(code)) {
                    Toast.makeText(LoginActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // An empty smsTokens means no SMS code was issued in this session, so a typed code
                // cannot be checked.
                if (CommonUtils.isEmptyString(smsTokens)) {
                    Toast.makeText(LoginActivity.this, "验证码有误，请重新获取", Toast.LENGTH_SHORT).show();
                    return;
                }
                loadingDialog.showLoading();
                List<NameValuePair> params = new ArrayList<>();
                // Each field is encrypted separately. If encryption throws, the error is only
                // logged and the request still goes out with the fields already added.
                try {
                    params.add(new NameValuePair("userName", DesCipher.encrypt(phone)));
                    params.add(new NameValuePair("code", DesCipher.encrypt(code)));
                    params.add(new NameValuePair("smsTokens", DesCipher.encrypt(smsTokens)));
                    params.add(new NameValuePair("isphone", DesCipher.encrypt("1")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //异步请求
                HttpHelper.postForm(LoginActivity.this, "https://api.app-server.example/User/CodeLogin", params, new HttpCallback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                       loadingDialog.hideLoading();
                    }

                    @Override
                    public void onResponse(Call call, String responseString, int statusCode) {
                        if (CommonUtils.isEmptyString(responseString)) {
                            loadingDialog.hideLoading();
                            Toast.makeText(LoginActivity.this, "登录失败请稍后再试", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The response is parsed first into the generic envelope, to read its code
                        // and message, and again into LoginBean only on success.
                        final Base_S_Bean base_s_bean = GsonUtil.fromJson(responseString, Base_S_Bean.class);
                        loadingDialog.hideLoading();
                        // 10000 is the code this file treats as success for every server call; any
                        // other code shows the server's message.
                        if (10000 == base_s_bean.getCode()) {
                            AppState.loginInfo = GsonUtil.fromJson(responseString, LoginBean.class);

                            // The chat server address and port come from the first list entry, so
                            // a success response must carry at least one entry or get(0) throws.
                            DeviceInfo.serverIp=AppState.loginInfo.getData().getList().get(0).getIp();
                            DeviceInfo.serverPort=AppState.loginInfo.getData().getList().get(0).getPort();

                            // The raw JSON is persisted under user_info_json so the session can be
                            // rebuilt later without a new login.
                            PrefsUtil.saveUserPref(LoginActivity.this, "user_info_json", responseString);
                            //重新register
                            PushRegistrar.register(LoginActivity.this);

                            LoginActivity.this.finish();

                        }else {
                            Toast.makeText(LoginActivity.this, base_s_bean.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
//        qq登录
        img_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommonUtils.isQqInstalled(LoginActivity.this)) {
                    Toast.makeText(LoginActivity.this, "请先安装QQ后，再次尝试", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Without a valid session the SDK login screen runs first, and qqAuthListener
                // continues into startQqLogin; with one, the profile is fetched straight away.
                if (!mTencent.isSessionValid()) {
                    loadingDialog.showLoading();
                    mTencent.login(LoginActivity.this, "all", qqAuthListener);
                } else {
                    loadingDialog.showLoading();
                    startQqLogin();
                }
            }
        });
//        wechat登录
        img_weichat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!CommonUtils.isWeChatInstalled(LoginActivity.this)) {
                    Toast.makeText(LoginActivity.this, "请先安装微信，再次尝试", Toast.LENGTH_SHORT).show();
                    return;
                }
                loadingDialog.showLoading();
                SendAuth.Req req = new SendAuth.Req();
                // snsapi_userinfo asks WeChat for profile access; the state string is returned
                // unchanged with the authorization result.
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_微信登录";
                api.sendReq(req);
            }
        });
        edtCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // This local copy shadows the field of the same name; the field is not touched
                // here.
                String stringPhone = edtPhone.getText().toString();
                stringPhone = stringPhone.replace(" ","");
                String stringCode = edtCode.getText().toString();
                // The button is enabled only with 11 digits after stripping spaces and exactly 4
                // code characters. For example, an 11-digit number and "123" stay off, and typing
                // a fourth character turns the button on.
                if (stringPhone == null || "".equals(stringPhone) || 11 != stringPhone.length()) {
                    btn_login.setEnabled(false);
                    btn_login.setBackground(getResources().getDrawable(R.drawable.button_login_off_bg));
                } else {
                    if (4 == stringCode.length()) {
                        btn_login.setEnabled(true);
                        btn_login.setBackground(getResources().getDrawable(R.drawable.button_login_on_bg));
                    }else {
                        btn_login.setEnabled(false);
                        btn_login.setBackground(getResources().getDrawable(R.drawable.button_login_off_bg));
                    }
                }
            }
        });
    }
    /**
     * Timer runs tasks on its own thread, so each tick is posted to the UI thread before it
     * touches tv_get_code.
     */
    private void createTimer() {
        timerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With a one-second period, the first tick shows 59, and the sixtieth tick
                        // reaches 0 and ends the countdown.
                        times--;
                        tv_get_code.setText("重新获取(" + String.valueOf(times) + ")");
                        tv_get_code.setTextColor(Color.parseColor("#C2C5C9"));
                        tv_get_code.setEnabled(false);
                        // At zero the count is reset to 60 before the task is cancelled, so the
                        // next SMS request starts a full countdown.
                        if (times <= 0) {
                            times = 60;
                            tv_get_code.setEnabled(true);
                            tv_get_code.setText("获取验证码");
                            tv_get_code.setTextColor(Color.parseColor("#FF3418"));
                            cancelTimer();
                        }
                    }
                });
            }
        };
    }
    /**
     * 取消计时器
     */
    private void cancelTimer() {
        // A cancelled TimerTask cannot be scheduled again, so the reference is dropped and
        // verifyImageCode builds a new task through createTimer.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask.cancel();
            timerTask = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hiding the spinner on resume clears one shown before switching to the QQ or WeChat app
        // when no callback arrives on return.
        if (loadingDialog != null) {
            loadingDialog.hideLoading();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The QQ SDK result is routed to a listener first; the ApkInstaller request code then
        // resumes an installation that was waiting on a system screen.
        Tencent.onActivityResultData(requestCode, resultCode, data, new QqAuthListener());
        if (requestCode == ApkInstaller.REQUEST_CODE) {
            ApkInstaller.install();
        }
    }

    /**
     * The session is set only when token, expiry and openid are all non-empty. A missing key makes
     * getString throw, and the catch only hides the spinner.
     */
    public void saveQqToken(JSONObject values) {
        try {
            String token = values.getString("access_token");
            String expires = values.getString("expires_in");
            String openId = values.getString("openid");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);
                mOpenId = openId;
            }
        } catch (Exception e) {
            loadingDialog.hideLoading();
        }
    }

    /**
     * On a successful SDK login the token is stored, and then the profile request starts. If the
     * response is not valid JSON, only the spinner is cleared.
     */
    class QqAuthListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            try {
                JSONObject jsonResponse = new JSONObject(response.toString());
                saveQqToken(jsonResponse);
                startQqLogin();
            } catch (JSONException e) {
                e.printStackTrace();
                loadingDialog.hideLoading();
            }
        }

        @Override
        public void onError(UiError e) {

        }

        @Override
        public void onCancel() {
            loadingDialog.hideLoading();
            Log.d("dd", "### onCancel");
        }
    }

    private void startQqLogin() {
        // Guards against an invalid session, for example when saveQqToken rejected the response;
        // in that case nothing is requested.
        if (mTencent != null && mTencent.isSessionValid()) {
            IUiListener listener = new IUiListener() {
                @Override
                public void onComplete(Object o) {
                    // The profile goes through mHandler so that parsing and the server check run
                    // on the main thread, which created mHandler.
                    Message msg = new Message();
                    msg.obj = o;
                    msg.what = 0;
                    mHandler.sendMessage(msg);
                }

                @Override
                public void onError(UiError uiError) {
                    loadingDialog.hideLoading();
                }

                @Override
                public void onCancel() {
                    loadingDialog.hideLoading();
                }
            };
            // UserInfo is built from the token that saveQqToken placed on mTencent.
            mQQAuth = new UserInfo(this, mTencent.getQQToken());
            mQQAuth.getUserInfo(listener);
        }
    }

    /**
     * Only message 0, the QQ profile, is handled; other values are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The profile is turned into a string and parsed. A null result skips the
                    // openid check, and the spinner is not hidden on that path.
                    qqUser = GsonUtil.fromJson(String.valueOf(msg.obj), QQUser.class);
                    if (qqUser != null) {
                        // mOpenId was set by saveQqToken. On the path where the session was
                        // already valid it keeps its last value from this activity, if any.
                        checkOpenIdBinding(mOpenId);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Asks the server whether the QQ openid is already tied to an account. 10000 logs in directly
     * like the SMS path, and 10002 opens BindingMobileActivity to attach a phone number.
     */
    private void checkOpenIdBinding(final String openId) {
        try {
            List<NameValuePair> params = new ArrayList<>();
            params.add(new NameValuePair("OpenId", DesCipher.encrypt(openId)));
            // type "1" identifies QQ here and is passed on unchanged to the binding screen.
            params.add(new NameValuePair("type", DesCipher.encrypt("1")));
            params.add(new NameValuePair("isphone", DesCipher.encrypt("1")));
            HttpHelper.postForm(LoginActivity.this, "https://api.app-server.example/User/ExistOpenId", params, new HttpCallback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    loadingDialog.hideLoading();
                }

                @Override
                public void onResponse(Call call, String responseString, int statusCode) {
                    // The spinner is hidden before parsing, so every response code clears it.
                    loadingDialog.hideLoading();
                    Base_S_Bean base_s_bean = GsonUtil.fromJson(responseString, Base_S_Bean.class);
                    if (10000 == base_s_bean.getCode()) {
                        AppState.loginInfo = GsonUtil.fromJson(responseString, LoginBean.class);
                        PrefsUtil.saveUserPref(LoginActivity.this, "user_info_json", responseString);
                        LoginActivity.this.finish();
                    } else if (10002 == base_s_bean.getCode()) {
                        Intent intent = new Intent(LoginActivity.this, BindingMobileActivity.class);
                        intent.putExtra("openId", openId);
                        intent.putExtra("type", "1");
                        // The nickname and large avatar URL come from the profile parsed in
                        // mHandler. That profile is always non-null here, because the handler
                        // skips this call otherwise.
                        intent.putExtra("nickname", qqUser.getNickname());
                        intent.putExtra("headImg", qqUser.getFigureurl_qq_2());
                        startActivity(intent);
                    }
                }
            });
        } catch (Exception e) {
            // An encryption failure is only logged, so no request is made and the spinner shown by
            // the QQ click stays until onResume.
            e.printStackTrace();
        }
    }
    @Override
    protected void onDestroy() {
        // Cancelling the Timer ends its thread and any pending countdown task, and the QQ session
        // is logged out as the screen goes away.
        timer.cancel();
        super.onDestroy();
        mTencent.logout(this);
    }

    @Override
    public void finish() {
        // RESULT_OK is set on every finish, including the back button, before the keyboard is
        // hidden.
        setResult(RESULT_OK);
        KeyboardUtils.hideKeyboard(this, edtPhone);
        super.finish();
    }
    /**
     *  加载图片验证码
     */
    private void loadImageCode() {
        // The overlay becomes visible at once, and the picture fills in later when BitmapHandler
        // receives it.
        rlShow.setVisibility(View.VISIBLE);
        loadImage();
    }

    /**
     * 发送图片验证码
     */
    private void verifyImageCode() {
        // Two requests run in sequence on worker threads. User/ImgCodeExist checks the captcha,
        // and only its success starts User/CreateCode. Each result is handled on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> params = new ArrayList<>();
                try {
                    phone = edtPhone.getText().toString();
                    phone = phone.replace(" ","");

                    Log.i("code", "确认接口:" + phone + "  " + mEtCheck.getText().toString());
                    params.add(new NameValuePair("phone", DesCipher.encrypt(phone)));
                    params.add(new NameValuePair("imgcode", DesCipher.encrypt(mEtCheck.getText().toString())));
                    // The phone and captcha answer are encrypted the same way as the login fields.
                    final String myString = ApiClient.postApi("User/ImgCodeExist", params);
                    final Base_S_Bean s_bean = GsonUtil.fromJson(myString, Base_S_Bean.class);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("code", "确认接口:" + phone + myString);
                            // On success the overlay closes before the SMS request starts, so the
                            // user cannot confirm twice.
                            if (10000 == s_bean.getCode()){
                                //隐藏图片验证码
                                rlShow.setVisibility(View.GONE);
                                //发送短信验证码
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        List<NameValuePair> params = new ArrayList<>();
                                        try {
                                            String encrypt = DesCipher.encrypt(phone);
                                            params.add(new NameValuePair("username", encrypt));
                                            params.add(new NameValuePair("type", DesCipher.encrypt("2")));
                                            // The captcha answer is read again here and must still
                                            // be in mEtCheck, so clearing waits for the finally
                                            // block.
                                            params.add(new NameValuePair("imgcode", DesCipher.encrypt(mEtCheck.getText().toString())));
                                            final String myString = ApiClient.postApi("User/CreateCode", params);
                                            final Base_S_Bean s_bean = GsonUtil.fromJson(myString, Base_S_Bean.class);
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (10000 == s_bean.getCode()){
                                                        CreateCode myCreateCode = GsonUtil.fromJson(myString, CreateCode.class);
                                                        Toast.makeText(LoginActivity.this, myCreateCode.getMsg(), Toast.LENGTH_SHORT).show();
                                                        // These values from the server are what the login
                                                        // handler later sends back as smsTokens.
                                                        codeTakenId = myCreateCode.getData().getCodeX();
                                                        smsTokens = myCreateCode.getData().getSmsTokens();
                                                        try {
                                                            // If a countdown is still running, the task is not
                                                            // null and scheduling it again makes Timer throw
                                                            // IllegalStateException, which is caught and only
                                                            // logged.
                                                            if (timerTask == null) {
                                                                createTimer();
                                                            }
                                                            timer.schedule(timerTask, times, 1000);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }else {
                                                        Toast.makeText(LoginActivity.this, s_bean.getMsg(), Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            });
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        } finally {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mEtCheck.getText().clear();
                                                }
                                            });
                                        }
                                    }
                                }).start();
                            }else {
                                // A wrong captcha keeps the overlay open with a fresh picture, so
                                // the user can retry without tapping get-code again.
                                mEtCheck.getText().clear();
                                rlShow.setVisibility(View.VISIBLE);
                                loadImage();
                                Toast.makeText(LoginActivity.this, s_bean.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 加载图片
     */
    private void loadImage() {
        // The network call runs on a worker thread, and the bitmap goes to BitmapHandler to be
        // shown on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = getHttpBitmap();
                Message msg = bitmapHandler.obtainMessage();
                msg.what = 0;
                msg.obj = bitmap;
                bitmapHandler.sendMessage(msg);
            }
        }).start();
    }
    /**
     * POSTs to the captcha endpoint and decodes the reply as an image. Only HTTP 200 is decoded;
     * any other status or an IOException returns null.
     */
    private Bitmap getHttpBitmap() {
        Bitmap bitmap = null;
        HttpURLConnection conn = null;
        try {
            phone = edtPhone.getText().toString();
            phone = phone.replace(" ","");
//            请求接口
            URL url = new URL(com.ralnozo.sjtvim.business.HttpHelper.serverUrl("https://api.app-server.example/User/GetAuthCode?phone="+URLEncoder.encode(phone, "UTF-8")));
//            获得连接
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");//设置请求方法为post
            conn.setConnectTimeout(6000);//设置超时为6秒
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
            conn.setRequestProperty("Connection","Keep-Alive");
            conn.setRequestProperty("Charset","UTF-8");
//            连接
            conn.connect();
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            String content = getParamsImg();
//            将参数输出到服务器上
            out.writeBytes(content);
            out.flush();
            out.close();
            if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
                InputStream inputStream = conn.getInputStream();
                bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return bitmap;
    }

    /**
     * Builds a fixed JSON object. put only throws JSONException for invalid numbers, so with these
     * string values the catch is never reached.
     */
    private String getParamsImg() {
        JSONObject header = new JSONObject();
        try {
            header.put("picFormat", "jpg");
            header.put("testParam", "9527");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return header.toString();
    }

    /**
     * 隐藏键盘
     */
    protected void hideKeyboard() {
        // peekDecorView returns null before the window has a decor view, so the call is skipped
        // rather than failing.
        InputMethodManager manager = ((InputMethodManager) this
                .getSystemService(Activity.INPUT_METHOD_SERVICE));
        View view = getWindow().peekDecorView();
        if (view != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    /**
     * Opens the privacy policy page in InformationMessageActivity; it is drawn in link blue
     * without an underline, matching UserAgreementSpan.
     */
    private  class PrivacyPolicySpan extends ClickableSpan {
        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setColor(getResources().getColor(R.color.text_color_blue));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(@NonNull View widget) {
            // 处理 字体点击事件
            Intent intent = new Intent(LoginActivity.this, InformationMessageActivity.class);
            intent.putExtra("title", "隐私政策");
            intent.putExtra("url", "https://h5.app-server.example/#/Info02");
            intent.putExtra("showStype", 1);
            startActivity(intent);
        }
    }

    /**
     * Same as PrivacyPolicySpan but opens the user agreement page, with its own title and URL.
     */
    private class UserAgreementSpan extends ClickableSpan {
        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setColor(getResources().getColor(R.color.text_color_blue));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(@NonNull View widget) {
            // 处理 字体点击事件
            Intent intent = new Intent(LoginActivity.this, InformationMessageActivity.class);
            intent.putExtra("title", "用户协议");
            intent.putExtra("url", "https://h5.app-server.example/#/Info01");
            intent.putExtra("showStype", 1);
            startActivity(intent);
        }
    }

   /**
    * Runs on the main thread, which created it during activity construction, so it can set the
    * ImageView directly.
    */
   class BitmapHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                myBitmap = (Bitmap) msg.obj;
                // A null bitmap from a failed download is ignored, so the previous captcha picture
                // stays visible.
                if (null != myBitmap) {
                    mImageCheck.setImageBitmap(myBitmap);
                }
            }
        }
    }
}
