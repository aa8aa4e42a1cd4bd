/*
 * Binds a phone number to an account that signed in through a third-party login, using the
 * identity values passed in the launching Intent. The user enters a phone number and then solves
 * an image captcha. The captcha is fetched over an HttpURLConnection on a worker thread and handed
 * to the UI through CaptchaHandler. A correct captcha triggers an SMS-code request whose result,
 * kept in createCode, decides whether a password field appears and starts a 60-second resend
 * countdown on the shared Timer. Registration only goes ahead once createCode is set; it then
 * posts every field, each encrypted with DesCipher, saves the returned login and closes earlier
 * login screens.
 */
package com.ralnozo.sjtvim.sjtv.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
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
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.ApiClient;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.business.NameValuePair;
import com.ralnozo.sjtvim.sjtv.bean.Base_S_Bean;
import com.ralnozo.sjtvim.sjtv.bean.CreateCode;
import com.ralnozo.sjtvim.sjtv.bean.LoginBean;
import com.ralnozo.sjtvim.sjtv.callback.HttpCallback;
import com.ralnozo.sjtvim.sjtv.information.InformationMessageActivity;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.sjtv.util.DesCipher;
import com.ralnozo.sjtvim.sjtv.util.GsonUtil;
import com.ralnozo.sjtvim.sjtv.util.HttpHelper;
import com.ralnozo.sjtvim.sjtv.util.PrefsUtil;
import com.ralnozo.sjtvim.util.KeyboardUtils;
import com.ralnozo.sjtvim.util.NetworkUtil;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Explain:   绑定手机号
 */
public class BindingMobileActivity extends BaseActivity {

    private TextView titleText;

    private TextView getCodeText;

    private ImageButton backButton;

    private EditText phoneInput;

    private Button registerButton;
    /**
     * 隐私协议和用户协议
     */
    private TextView agreementText;
    private CheckBox agreeCheckBox;

    /**
     * openId
     */
    private String openId;
    /**
     * type
     */
    private String loginType;

    /**
     * nickname
     */
    private String nickname;

    /**
     * headImg
     */
    private String headImg;
    /**
     * Phone digits with spaces removed. The get-code listener, the register listener, captchaCatch
     * and submitImageCode each overwrite it from phoneInput, so it holds the latest read of that
     * field, which the SMS request then reuses.
     */
    private String phone;
    private String code;
    /**
     * Read and sent only when createCode reports that the number has no account yet; otherwise the
     * password layout stays hidden and this value is ignored.
     */
    private String password;


    //倒计时时间
    private long time = 60;
    //设置倒计时并执行
    private Timer timer = new Timer();
    //设置倒计时任务
    private TimerTask task = null;


    //图片验证码图片
    private Bitmap captcha;
    private ImageView captchaImage;
    //验证码
    private EditText captchaInput;
    //图片验证码
    private RelativeLayout rl_show;
    private Button btnCheck;
    private ImageView imageClone;

    //验证码handler
    private CaptchaHandler captchaHandler = new CaptchaHandler();


    //密码输入框
    private EditText passwordInput;
    //显示密码图标
    private ImageView showPwImage;
    private ImageView cleanPwImage;

    //密码显示状态
    private int currentTransformationState = 1;

    //密码布局
    private RelativeLayout passwordLayout;
    private ImageView imgLine;
    /**
     * Result of the last successful User/CreateCode request, null until one succeeds. The register
     * listener treats null as "no code requested yet", and its data's isIsExist flag decides
     * whether a password is required and sent.
     */
    private CreateCode createCode;
    /**
     * SMS token taken from createCode. It starts empty, so the register request leaves out the
     * smsTokens field until a code has actually been sent.
     */
    private String smsTokens = "";
    private EditText codeInput;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.setStatusBarColor(this, R.color.white, true);
        setContentView(R.layout.activity_binding_phone);
        Intent intent = getIntent();
        // Extras are read once here. If the Intent lacks one, the matching field stays null and is
        // still passed to DesCipher.encrypt when registering.
        if (intent != null) {
            openId = intent.getStringExtra("openId");
            loginType = intent.getStringExtra("type");
            nickname = intent.getStringExtra("nickname");
            headImg = intent.getStringExtra("headImg");
        }
        // initViews has to run before onClick, because onClick attaches listeners to the views
        // that initViews looks up; in the other order every listener call would hit a null field.
        initViews();
        onClick();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the Timer stops any countdown task that is still ticking, so nothing posts
        // label updates after the activity is gone. A cancelled Timer cannot schedule again.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Hides the soft keyboard through codeInput's window before closing. Both the back button
        // and a successful bind leave through this override.
        KeyboardUtils.hideKeyboard(getApplicationContext(), codeInput);
        super.finish();
    }


    /**
     * @explain:  初始化界面.
     *
     */
    private void initViews() {
        //图片验证码框  详细内容
        rl_show = (RelativeLayout) findViewById(R.id.rl_show);
        //取消按钮
        imageClone = (ImageView) findViewById(R.id.image_clone);
        //验证码图片
        captchaImage = (ImageView) findViewById(R.id.image_check);
        //验证码
        captchaInput = (EditText) findViewById(R.id.et_check);
        //验证码确认按钮
        btnCheck = (Button) findViewById(R.id.btn_check);
        //返回按钮
        backButton = (ImageButton) findViewById(R.id.imgbtn_back);
        //标题
        titleText = (TextView) findViewById(R.id.tv_title);
        //手机号码
        phoneInput = (EditText) findViewById(R.id.edt_phone);
        //密码框
        passwordInput = (EditText) findViewById(R.id.edt_password);
        //获取验证码
        getCodeText = (TextView) findViewById(R.id.tv_get_code);
        //验证码输入框
        codeInput = (EditText) findViewById(R.id.edt_code);
        //注册按钮
        registerButton = (Button) findViewById(R.id.btn_register);
        //同意协议CheckBox
        agreeCheckBox = (CheckBox) findViewById(R.id.cb_agree);
        //同意协议文本
        agreementText = (TextView) findViewById(R.id.tv_agreement);
        //显示密码图标
        showPwImage = (ImageView) findViewById(R.id.img_show_pw);
        //清空密码图标
        cleanPwImage = (ImageView) findViewById(R.id.img_clean_pw);
        //密码布局
        passwordLayout = (RelativeLayout) findViewById(R.id.rl_password);
        //img_line
        imgLine = (ImageView) findViewById(R.id.img_line);

        //设置标题
        titleText.setText("绑定手机");
        //手机号码输入长度与格式控制 限制
        CommonUtils.limitAndFormatText(phoneInput, 3 + 8 + 2);
        //密码框 限制18
        CommonUtils.limitTextLength(passwordInput, 18);
        //密码框hint
        CommonUtils.setHintWithSize(passwordInput, "密码(6-18位字母/数字/字符，至少2种组合)", 11);
        //布局隐藏
        passwordLayout.setVisibility(View.GONE);
        //imgLine隐藏
        imgLine.setVisibility(View.GONE);
        // 创建一个 SpannableString
        SpannableStringBuilder spannable = new SpannableStringBuilder("示例端《用户协议》和《隐私政策》 ");

        // 设置点击事件
        spannable.setSpan(new UserAgreementSpan(),
                3, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Offsets are character indices into the text above. 3 to 9 covers the first bracketed
        // title (indices 3–8) and 10 to 16 covers the second (10–15), leaving the joining
        // character at 9 and the trailing space at 16 unclickable. Any change to the wording means
        // recomputing both ranges.
        spannable.setSpan(new PrivacyPolicySpan(),
                10, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 设置到 TextView 并启用点击


        agreementText.setText(spannable);
        // LinkMovementMethod is what routes taps on the TextView to the two ClickableSpans;
        // without it the spans are drawn but never fire. The transparent highlight removes the tap
        // flash.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        agreementText.setHighlightColor(getResources().getColor(android.R.color.transparent));

        // Opens RegisterActivity on top of this screen without finishing it, so returning from
        // registration lands back here.
        findViewById(R.id.tv_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), RegisterActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 创建点击事件
     */
    private class UserAgreementSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            // Overrides the default link styling: blue text with no underline. PrivacyPolicySpan
            // draws the same way.
            ds.setColor(getResources().getColor(R.color.text_color_blue));
            ds.setUnderlineText(false); // 取消下划线
        }

        @Override
        public void onClick(View widget) {
            // Opens the in-app page viewer with a page address, a title and showStype 1.
            // PrivacyPolicySpan differs only in page and title.
            Intent intent = new Intent(BindingMobileActivity.this, InformationMessageActivity.class);
            intent.putExtra("url", "https://web.app.example/#/Info01");
            intent.putExtra("title", "用户协议");
            intent.putExtra("showStype", 1);
            startActivity(intent);

        }
    }

    private class PrivacyPolicySpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(getResources().getColor(R.color.text_color_blue));
            ds.setUnderlineText(false); // 取消下划线
        }

        @Override
        public void onClick(View widget) {
            //跳转到协议信息
            Intent intent = new Intent(BindingMobileActivity.this, InformationMessageActivity.class);
            intent.putExtra("url", "https://web.app.example/#/Info02");
            intent.putExtra("title", "隐私政策");
            intent.putExtra("showStype", 1);
            startActivity(intent);

        }
    }
    /**
     * @explain:  监听各种点击.
     *
     */
    private void onClick() {
        //取消验证码
        imageClone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the captcha layer also empties the typed answer, so a reopened layer
                // starts blank. An image load already in flight is not stopped and may still
                // replace the picture.
                rl_show.setVisibility(View.GONE);
                captchaInput.getText().clear();
            }
        });
        //点击验证码刷新
        captchaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //清除输入框
                captchaInput.getText().clear();
                //抓取验证码
                loadCaptcha();
            }
        });
        //提交确认
        btnCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only emptiness is checked here; whether the answer is correct is decided by the
                // server in submitImageCode.
                if (captchaInput.getText().toString() != null && captchaInput.getText().toString().length() > 0) {
                    submitImageCode();
                } else {
                    Toast.makeText(BindingMobileActivity.this, "请输入图片验证码", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //返回按钮点击监听
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //获取验证码按钮点击监听
        getCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This listener only validates the phone and shows the captcha layer. The SMS code
                // itself is requested later, once submitImageCode gets a passing captcha result.
                hideKeyboard();
                // Spaces are removed before validating because the field allows 3 + 8 + 2 = 13
                // characters and may contain spaces. Only the remaining digits are counted, e.g.
                // "138 0000 0000" (13 characters) becomes "13800000000" (11), which passes the
                // length check.
                phone = phoneInput.getText().toString();
                phone = phone.replace(" ", "");
                //判断如果手机号码为空
                if (CommonUtils.isEmptyString(phone)) {
                    Toast.makeText(BindingMobileActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }
                //判断手机长度是否满足
                else if (11 != phone.length()) {
                    Toast.makeText(BindingMobileActivity.this, "请输入正确的手机号码位数", Toast.LENGTH_SHORT).show();
                    return;
                }
                //判断是否为有效手机号
                else if (!NetworkUtil.isMobileNumber(phone)) {
                    Toast.makeText(BindingMobileActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }
                //显示验证码
                else {
                    showCaptchaLayer();
                }
            }
        });
        //注册按钮点击监听
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in a fixed order: phone present, an SMS code requested (createCode
                // with data), a password when the account is new, a 4-character code, then the
                // agreement box. The first failing check shows its message and stops.
                phone = phoneInput.getText().toString();
                phone = phone.replace(" ", "");
                //判断如果手机号码为空
                if (CommonUtils.isEmptyString(phone)) {
                    Toast.makeText(BindingMobileActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
                    return;
                } else if (createCode == null) {
                    Toast.makeText(BindingMobileActivity.this, "请输入正确验证码", Toast.LENGTH_SHORT).show();
                    return;
                } else if (createCode.getData() == null) {
                    Toast.makeText(BindingMobileActivity.this, "请输入正确验证码", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    //不存在
                    if (!createCode.getData().isIsExist()) {
                        password = passwordInput.getText().toString();
                        if (CommonUtils.isEmptyString(password)) {
                            Toast.makeText(BindingMobileActivity.this, "请设置登录密码", Toast.LENGTH_SHORT).show();
                            return;
                        } else if (!createCode.getData().isIsExist() && 6 > password.length()) {
                            Toast.makeText(BindingMobileActivity.this, "密码不得少于6位", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }

                //验证码
                code = codeInput.getText().toString();
                if (CommonUtils.isEmptyString(code)) {
                    Toast.makeText(BindingMobileActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                //验证码位数不符合
                else if (4 != code.length()) {
                    Toast.makeText(BindingMobileActivity.this, "请输入4位验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                //同意用户协议没勾选
                else if (!agreeCheckBox.isChecked()) {
                    Toast.makeText(BindingMobileActivity.this, "请同意用户协议", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    //执行注册接口
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    // Every value is encrypted separately with DesCipher before being added. The
                    // password is added only for new accounts, isphone is always "1", and
                    // smsTokens only when non-empty. Any exception while encrypting or starting
                    // the request is only printed, and the user sees nothing.
                    params.add(new NameValuePair("OpenId", DesCipher.encrypt(openId)));
                    params.add(new NameValuePair("type", DesCipher.encrypt(loginType)));
                    params.add(new NameValuePair("nickname", DesCipher.encrypt(nickname)));
                    params.add(new NameValuePair("headImg", DesCipher.encrypt(headImg)));
                    params.add(new NameValuePair("userName", DesCipher.encrypt(phone)));
                    if (!createCode.getData().isIsExist()) {
                        params.add(new NameValuePair("password", DesCipher.encrypt(password)));
                    }
                    params.add(new NameValuePair("code", DesCipher.encrypt(code)));
                    params.add(new NameValuePair("isphone", DesCipher.encrypt("1")));
                    if (!TextUtils.isEmpty(smsTokens)) {
                        params.add(new NameValuePair("smsTokens", DesCipher.encrypt(smsTokens)));
                    }
                    HttpHelper.postForm(BindingMobileActivity.this, "https://api.app.example/User/OtherLogin", params, new HttpCallback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            Toast.makeText(BindingMobileActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(Call call, String returnMsg, int responseCode) {
                            Base_S_Bean bean = GsonUtil.fromJson(returnMsg, Base_S_Bean.class);
                            // 10000 is the success code every request in this class checks. The
                            // same body is parsed twice: as Base_S_Bean to read the code, and as
                            // LoginBean for the session kept in AppState and saved to preferences.
                            if (10000 == bean.getCode()) {
                                //绑定成功，保存登录信息
                                AppState.loginInfo = GsonUtil.fromJson(returnMsg, LoginBean.class);
                                PrefsUtil.saveUserPref(BindingMobileActivity.this, "user_info_json", returnMsg);
                                // Walks the inherited activities list and finishes every
                                // LoginActivity and LoginPassWordActivity instance, so that after
                                // binding the user cannot go back to a login screen. This screen
                                // then closes too.
                                for (int i = 0; i < activities.size(); i++) {
                                    if (activities.get(i).getClass().equals(LoginActivity.class)) {
                                        activities.get(i).finish();
                                    }
                                    if (activities.get(i).getClass().equals(LoginPassWordActivity.class)) {
                                        activities.get(i).finish();
                                    }
                                }
                                finish();
                            } else {
                                Toast.makeText(BindingMobileActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        //用户协议条款监听
        agreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        //密码框图标点击
        showPwImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //如果当前状态是隐藏密码
                if (1 == currentTransformationState) {
                    //图标切换
                    showPwImage.setBackgroundResource(R.mipmap.img_password_on);
                    //密码显示
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    //当前状态标记更新
                    currentTransformationState = 2;
                } else {
                    //图标切换
                    showPwImage.setBackgroundResource(R.mipmap.img_password_off);
                    //密码隐藏
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    //当前状态标记更新
                    currentTransformationState = 1;
                }
            }
        });
        //清空密码
        cleanPwImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passwordInput.setText("");
            }
        });

        //验证码输入监听
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                String str = s.toString();
                // Input longer than 4 characters is cut back to the first 4, with the cursor moved
                // to the end. setText re-enters this watcher with exactly 4 characters, so the cut
                // happens once; e.g. pasting "123456" leaves "1234".
                if (str.length() > 4) {
                    codeInput.setText(str.substring(0, 4));
                    codeInput.requestFocus();
                    codeInput.setSelection(codeInput.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String phoneStr = phoneInput.getText().toString().replace(" ", "");
                String codeStr = codeInput.getText().toString();
                // Enables the register button only when the phone has 11 characters after removing
                // spaces and the code has exactly 4, e.g. phone "138 0000 0000" with code "1234".
                // Any other combination greys the button out.
                if (CommonUtils.isEmptyString(phoneStr) || 11 != phoneStr.length()) {
                    registerButton.setEnabled(false);
                    registerButton.setBackground(getResources().getDrawable(R.drawable.button_login_off_bg));
                } else {
                    if (4 == codeStr.length()) {
                        registerButton.setEnabled(true);
                        registerButton.setBackground(getResources().getDrawable(R.drawable.button_login_on_bg));
                    } else {
                        registerButton.setEnabled(false);
                        registerButton.setBackground(getResources().getDrawable(R.drawable.button_login_off_bg));
                    }
                }


            }
        });

        //显示清空密码图标触发
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear icon is shown only while the password has text, so it disappears as
                // soon as it is used to empty the field.
                if (editable.toString().length() > 0) {
                    cleanPwImage.setVisibility(View.VISIBLE);
                } else {
                    cleanPwImage.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * @explain:  创建定时器
     *
     */
    private void createCountdownTask() {
        // Builds the tick task; the caller schedules it. Each run switches to the UI thread,
        // decrements time and shows it, so the first tick shows 59. The tick that reaches 0
        // restores time to 60, re-enables the get-code label and cancels itself.
        task = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        time--;
                        getCodeText.setText("重新获取(" + String.valueOf(time) + ")");
                        getCodeText.setTextColor(Color.parseColor("#C2C5C9"));
                        getCodeText.setEnabled(false);
                        if (0 >= time) {
                            //倒计时结束
                            time = 60;
                            getCodeText.setEnabled(true);
                            getCodeText.setText("获取验证码");
                            getCodeText.setTextColor(Color.parseColor("#FF3418"));
                            cancelCountdown();
                        }
                    }
                });
            }
        };
    }

    /**
     * @explain:  执行停止定时器
     *
     */
    private void cancelCountdown() {
        // Cancels the task and clears the field so the next successful SMS request builds a new
        // TimerTask; a cancelled TimerTask cannot be scheduled again.
        if (task != null) {
            task.cancel();
            task.cancel();
            task = null;
        }
    }


    /**
     * @explain:  显示验证码显示.
     *
     */
    private void showCaptchaLayer() {
        //显示图片验证码框
        rl_show.setVisibility(View.VISIBLE);
        //加载验证码图片
        loadCaptcha();
    }

    /**
     * @explain:  验图形证码接口提交.
     *
     */
    private void submitImageCode() {
        // Runs two requests in a chain. First User/ImgCodeExist checks the captcha answer for the
        // phone. Only if that returns 10000 does a second worker thread call User/CreateCode to
        // send the SMS code. Each network call runs off the UI thread and each result is handled
        // back on it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                try {
                    //执行验证码提交结束后，执行发短信验证码接口
                    phone = phoneInput.getText().toString();
                    phone = phone.replace(" ", "");
                    Log.i("code", "确认接口:" + phone + "  " + captchaInput.getText().toString());
                    params.add(new NameValuePair("phone", DesCipher.encrypt(phone)));
                    params.add(new NameValuePair("imgcode", DesCipher.encrypt(captchaInput.getText().toString())));
                    // postApi returns the response body directly, so it waits for the network;
                    // that is why this runs on its own thread. The parsed bean is only read inside
                    // runOnUiThread.
                    final String response = ApiClient.postApi("User/ImgCodeExist", params);
                    final Base_S_Bean bean = GsonUtil.fromJson(response, Base_S_Bean.class);


                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("code", "确认接口:" + phone + response);
                            //如果返回验证码成功
                            if (10000 == bean.getCode()) {
                                //隐藏图片验证码
                                rl_show.setVisibility(View.GONE);
                                // The SMS request sends the same phone and captcha answer. The
                                // answer can still be read here because the clear in the finally
                                // block below is posted only after this request returns.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                                        try {
                                            String encryptedPhone = DesCipher.encrypt(phone);
                                            params.add(new NameValuePair("username", encryptedPhone));
                                            params.add(new NameValuePair("type", DesCipher.encrypt("5")));
                                            params.add(new NameValuePair("imgcode", DesCipher.encrypt(captchaInput.getText().toString())));
                                            final String response = ApiClient.postApi("User/CreateCode", params);

                                            Base_S_Bean bean = GsonUtil.fromJson(response, Base_S_Bean.class);
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    //请求成功，进入后续操作
                                                    if (10000 == bean.getCode()) {
                                                        // The body is parsed again as CreateCode to get the
                                                        // message, smsTokens and the isIsExist flag that
                                                        // shows or hides the password layout.
                                                        createCode = GsonUtil.fromJson(response, CreateCode.class);
                                                        //弹出提示消息
                                                        Toast.makeText(BindingMobileActivity.this, createCode.getMsg(), Toast.LENGTH_SHORT).show();
                                                        smsTokens = createCode.getData().getSmsTokens();
                                                        //不存在
                                                        if (!createCode.getData().isIsExist()) {
                                                            //密码布局显示
                                                            passwordLayout.setVisibility(View.VISIBLE);
                                                            //下划线显示
                                                            imgLine.setVisibility(View.VISIBLE);
                                                        } else {
                                                            //密码布局隐藏
                                                            passwordLayout.setVisibility(View.GONE);
                                                            //下划线隐藏
                                                            imgLine.setVisibility(View.GONE);
                                                        }
                                                        try {
                                                            //开启倒计时
                                                            if (task == null) {
                                                                createCountdownTask();
                                                            }
                                                            timer.schedule(task, time, 1000);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                    //请求失败，显示错误消息
                                                    else {
                                                        Toast.makeText(BindingMobileActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            });
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        } finally {
                                            //清除输入框
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    captchaInput.getText().clear();
                                                }
                                            });
                                        }
                                    }
                                }).start();

                            } else {
                                //提示验证码输入有误
                                //清除输入框
                                captchaInput.getText().clear();
                                loadCaptcha();
                                Toast.makeText(BindingMobileActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                } catch (Exception e) {
                    // Catches failures of the first request, its encryption or its parsing, and
                    // reports all of them to the user as a network error.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(BindingMobileActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }


    /**
     * @explain:  验证码加载.
     *
     */
    private void loadCaptcha() {
        // Fetches the captcha on a worker thread and hands the Bitmap, possibly null, to
        // captchaHandler as message 0. The handler is created while the activity is constructed on
        // the UI thread, so handleMessage runs there and can touch the ImageView.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = captchaCatch();
                Message msg = captchaHandler.obtainMessage();
                msg.what = 0;
                msg.obj = bitmap;
                captchaHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * @explain:  验证码抓取.
     *
     */
    private Bitmap captchaCatch() {
        // Sends the phone in the query string plus a small JSON body from getJsonLoadCaptcha, then
        // decodes the reply as an image. Returns null on a non-200 status or an IOException; the
        // connection is disconnected in every case.
        Bitmap bitmap = null;
        HttpURLConnection conn = null;
        try {
            //获取手机号
            phone = phoneInput.getText().toString();
            phone = phone.replace(" ", "");
            URL url = new URL(com.ralnozo.sjtvim.business.HttpHelper.serverUrl("https://api.app.example/User/GetAuthCode?phone=" + phone));
            conn = (HttpURLConnection) url.openConnection();
            //设置请求方式为POST
            conn.setRequestMethod("POST");
            //设置超时时间6秒
            conn.setConnectTimeout(6 * 1000);
            //是否允许使用输入流，true表示允许
            conn.setDoInput(true);
            //是否允许使用输出流，true表示允许
            conn.setDoOutput(true);
            //Post请求不能使用缓存
            conn.setUseCaches(false);
            //使用URL编码表单
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            //设置保持长连接
            conn.setRequestProperty("Connection", "Keep-Alive");
            //设置字符编号
            conn.setRequestProperty("Charset", "UTF-8");
            //连接
            conn.connect();
            //拼接数据
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            //写入JSON数据
            out.writeBytes(getJsonLoadCaptcha());
            //刷新缓冲区
            out.flush();
            //关闭流
            out.close();
            // Only a 200 response is decoded. BitmapFactory.decodeStream also returns null when
            // the bytes are not an image, so that case ends up the same as a failed request.
            if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
                //获取响应
                InputStream inputStream = conn.getInputStream();
                //解析图片
                bitmap = BitmapFactory.decodeStream(inputStream);
                //关闭流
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
     * @explain:  拼接验证码数据.
     *
     */
    private String getJsonLoadCaptcha() {
        //实例化JSONObject 对象
        JSONObject jsonObject = new JSONObject();

        // JSONObject.put only throws for a null key or a non-finite number, so with these constant
        // string values the catch is never reached and the body is always this two-field object.
        try {
            //验证码生成信息类型
            jsonObject.put("picFormat", "jpg");
            jsonObject.put("testParam", "9527");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //返回JsonObject转String
        return jsonObject.toString();
    }

    /**
     * 验证码handler
     */
    class CaptchaHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (0 == msg.what) {
                captcha = (Bitmap) msg.obj;
                // A null bitmap, from a failed fetch, leaves the previously shown captcha in
                // place.
                if (null != captcha) captchaImage.setImageBitmap(captcha);
            }
        }
    }


    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // 获取当前活动的窗口的窗口令牌
        View view = getWindow().peekDecorView();
        // peekDecorView returns null if the window has not been built yet, and in that case there
        // is nothing to hide.
        if (view != null) {
            // 隐藏键盘
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

}
