/*
 * Drives phone-number registration through a three-step verification flow. Requesting a code first
 * shows an overlay with a captcha image, which a worker thread downloads and ImageHandler
 * displays. Submitting the captcha checks it with User/ImgCodeExist and, on success, calls
 * User/CreateCode, which stores smsTokens and starts a 60-second resend countdown on the shared
 * Timer. Registration is sent only after smsTokens is set, with every field passed through
 * DesCipher.encrypt. Text watchers on the password and code boxes keep the register button enabled
 * only while the phone, password and code inputs meet the length rules.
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
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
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
import com.ralnozo.sjtvim.sjtv.callback.HttpCallback;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.sjtv.util.DesCipher;
import com.ralnozo.sjtvim.sjtv.util.GsonUtil;
import com.ralnozo.sjtvim.sjtv.util.HttpHelper;
import com.ralnozo.sjtvim.sjtv.information.InformationMessageActivity;
import com.ralnozo.sjtvim.util.NetworkUtil;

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

/**
 * 注册界面
 */

public class RegisterActivity extends BaseActivity {
    private ImageButton backButton; //返回键
    private TextView titleView; //标题
    private EditText phoneEdit;  //手机号码
    private EditText passwordEdit; //密码
    private TextView getCodeView; //获取验证码
    private EditText codeEdit; //验证码
    private Button registerButton; //注册
    private CheckBox agreeCheckBox; // 同意用户协议
    private TextView agreementView; //用户协议与隐私政策
    private ImageView showPasswordView; //显示密码
    private ImageView clearPasswordView; //清空密码
    private String phone; //用户手机号
    private String code; //验证码
    private String smsCodeX; // 获取的验证码
    /**
     * Filled only by a successful User/CreateCode reply; the register click refuses to submit
     * while it is empty, so an SMS code must be requested in this activity first.
     */
    private String smsTokens;
    private String password; //密码
    private RelativeLayout showLayout;
    private ImageView cloneImageView;
    private ImageView checkImageView;
    private EditText checkCodeEdit;
    private Button checkButton;
    /**
     * One Timer serves every countdown run and is cancelled in onDestroy, after which it can no
     * longer schedule tasks.
     */
    private Timer timer = new Timer(); //倒计时使用
    /**
     * Counts down from 60 once per tick and is reset to 60 when it reaches zero, so the next
     * request starts a full countdown.
     */
    private long countdownSeconds = 60; //倒计时时长
    private TimerTask countdownTask = null; //获取验证码倒计时任务

    private int passwordVisibleState = 1; //密码是否可见，1：不可见显示密文 2：可见明文

    /**
     * A Handler built with no arguments binds to the looper of the thread that constructs the
     * activity, so handleMessage runs there rather than on the download thread.
     */
    private ImageHandler handler = new ImageHandler(); // 消息处理器
    /**
     * Holds the last captcha bitmap delivered by ImageHandler; a failed download leaves the
     * previous image on screen.
     */
    private Bitmap authBitmap; //验证码图片bitmap

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Views are looked up and listeners attached only after setContentView, because
        // findViewById needs the inflated layout.
        super.onCreate(savedInstanceState);
        CommonUtils.setStatusBarColor(this, R.color.white, true);
        setContentView(R.layout.activity_register);

        initViews();
        onClick();
    }

    @Override
    protected void onDestroy() {
        // Stops the timer thread so no pending countdown tick posts UI updates to a destroyed
        // activity.
        timer.cancel();
        super.onDestroy();
    }

    private void initViews() {
        // The overlay views hold the captcha image, its input box and its confirm button, shown by
        // showImageCode and hidden on cancel or success.
        showLayout = (RelativeLayout) findViewById(R.id.rl_show);
        cloneImageView = (ImageView) findViewById(R.id.image_clone);
        checkImageView = (ImageView) findViewById(R.id.image_check);
        checkCodeEdit = (EditText) findViewById(R.id.et_check) ;
        checkButton = (Button) findViewById(R.id.btn_check);

        backButton = (ImageButton) findViewById(R.id.imgbtn_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        phoneEdit = (EditText) findViewById(R.id.edt_phone);
        passwordEdit = (EditText) findViewById(R.id.edt_password);
        getCodeView = (TextView) findViewById(R.id.tv_get_code);
        codeEdit = (EditText) findViewById(R.id.edt_code);
        registerButton = (Button) findViewById(R.id.btn_register);
        agreeCheckBox = (CheckBox) findViewById(R.id.cb_agree);
        agreementView = (TextView) findViewById(R.id.tv_agreement);
        showPasswordView = (ImageView) findViewById(R.id.img_show_pw);
        clearPasswordView = (ImageView) findViewById(R.id.img_clean_pw);

        titleView.setText("注册");
        CommonUtils.limitAndFormatText(phoneEdit, 13); //手机号码分段 限制最大长度11 外加2个空格13
        CommonUtils.limitTextLength(passwordEdit, 18);
        CommonUtils.limitTextLength(codeEdit, 4);

        //设置空白时的提示语，提示语字体小点
        String hint1 = "密码(6-18位字母/数字/字符，至少2种组合)";
        CommonUtils.setHintWithSize(passwordEdit, hint1, 12);

        // Starts disabled; only the password and code text watchers turn it back on.
        registerButton.setEnabled(false);


        /**
         * 设置‘《用户协议》和《隐私政策》’字体的颜色
         */
        String str = "示例云《用户协议》和《隐私政策》 ";
        SpannableStringBuilder builder = new SpannableStringBuilder(str);
        // Span offsets are character indexes into str: the first three characters precede it, 3 to
        // 9 covers the six characters of the bracketed user agreement title (indexes 3–8), and 10
        // to 16 covers the privacy policy title (indexes 10–15), leaving 9 and the trailing space
        // unclickable.
        builder.setSpan(new UserAgreementSpan(), 3, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); //用户协议
        builder.setSpan(new PrivacyPolicySpan(), 10, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); //隐私政策
        agreementView.setText(builder);

        //使协议和政策可点击
        agreementView.setMovementMethod(LinkMovementMethod.getInstance());
        agreementView.setHighlightColor(getResources().getColor(android.R.color.transparent)); //设置点击后的颜色为透明


    }

    private void onClick() {
        //取消
        cloneImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling hides the overlay and discards the typed captcha, so reopening starts
                // with an empty box.
                showLayout.setVisibility(View.GONE);
                checkCodeEdit.getText().clear();
            }
        });
        //刷新验证码
        checkImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCodeEdit.getText().clear();
                refreshImageCode();
            }
        });
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank captcha input shows a toast and sends nothing, keeping the overlay open.
                if(checkCodeEdit.getText().toString() ==null||checkCodeEdit.getText().toString().length()<=0){
                    Toast.makeText(RegisterActivity.this,"请输入图片验证码",Toast.LENGTH_SHORT).show();
                    return;
                }
                verifyImageCode();

            }
        });
        //返回键
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //获取验证码
        getCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // The phone box holds formatted text with spaces, so the spaces are stripped
                // before validation, and the result is also what fetchAuthImage later sends.
                phone = phoneEdit.getText().toString();
                phone = phone.replace(" ", ""); //去掉手机间隙空格
                if (CommonUtils.isEmptyString(phone)) {
                    Toast.makeText(RegisterActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
                } else if ( 11 != phone.length()) {
                    Toast.makeText(RegisterActivity.this, "请输入正确的手机号码位数", Toast.LENGTH_SHORT).show();
                } else if (!NetworkUtil.isMobileNumber(phone)){
                    Toast.makeText(RegisterActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                } else {
                    // Only a phone that passes all three checks opens the captcha overlay; the SMS
                    // request itself waits for the captcha to be confirmed.
                    showImageCode();
                }
            }
        });

        //注册
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断输入项是否正确
                phone = phoneEdit.getText().toString();
                phone = phone.replace(" ", ""); //去掉手机间隙空格
                if (CommonUtils.isEmptyString(phone)){
                    Toast.makeText(RegisterActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }
                password = passwordEdit.getText().toString();
                if (CommonUtils.isEmptyString(password)){
                    Toast.makeText(RegisterActivity.this, "请设置登录密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (6 > password.length()){
                    Toast.makeText(RegisterActivity.this, "密码不得少于6位", Toast.LENGTH_SHORT).show();
                    return;
                }
                code = codeEdit.getText().toString();
                if (CommonUtils.isEmptyString(code)){
                    Toast.makeText(RegisterActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (4 != code.length()){
                    Toast.makeText(RegisterActivity.this, "请输入4位验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Guards against registering before User/CreateCode has returned a token.
                if (CommonUtils.isEmptyString(smsTokens)){
                    Toast.makeText(RegisterActivity.this, "验证码有误", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!agreeCheckBox.isChecked()){
                    Toast.makeText(RegisterActivity.this, "请同意用户协议", Toast.LENGTH_SHORT).show();
                    return;
                }

                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // Each value goes through DesCipher.encrypt before it is added, so the server
                // receives only encrypted fields.
                try {
                    params.add(new NameValuePair("username", DesCipher.encrypt(phone)));
                    params.add(new NameValuePair("password", DesCipher.encrypt(password)));
                    params.add(new NameValuePair("code", DesCipher.encrypt(code)));
                    params.add(new NameValuePair("smsTokens", DesCipher.encrypt(smsTokens)));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The reply is handled in the callback; success closes the screen, while any other
                // status keeps the form so the user can correct it.
                HttpHelper.postForm(RegisterActivity.this, "https://api.service.example/user/register", params, new HttpCallback() {
                    @Override
                    public void onResponse(Call call, String response, int status) {

                        Base_S_Bean entity = GsonUtil.fromJson(response, Base_S_Bean.class);
                        // 10000 is the success status; for any other status the server message is
                        // shown and the activity stays open.
                        if (10000 == status) {
                            //注册成功，关闭当前界面
                            Toast.makeText(RegisterActivity.this, entity.getMsg(), Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(RegisterActivity.this, entity.getMsg(), Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Transport failures produce a generic toast and leave every field as
                        // typed.
                        Toast.makeText(RegisterActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                });

            }
        });

        //显示或隐藏密码
        showPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // State 1 means masked; each click flips between 1 and 2 and swaps the icon and
                // transformation together so they stay in sync.
                if (1 == passwordVisibleState){ //密码隐藏显示明文
                    showPasswordView.setBackgroundResource(R.mipmap.img_password_on);
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordVisibleState = 2;

                } else {
                    showPasswordView.setBackgroundResource(R.mipmap.img_password_off);
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordVisibleState = 1;
                }
                // Changing the transformation resets the cursor, so it is moved back to the end of
                // the text.
                passwordEdit.setSelection(passwordEdit.getText().length()); //密码框始终聚焦在右边
            }
        });

        //清空密码键
        clearPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing fires the password watcher, which hides this clear icon and disables
                // the register button.
                passwordEdit.setText("");

            }
        });

        //设置验证码编辑框内容的监听
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //根据输入内容设置注册键控件状态
                String phone = phoneEdit.getText().toString();
                phone = phone.replace(" ", ""); //去掉手机间隙空格
                String password = passwordEdit.getText().toString(); //密码
                String code = codeEdit.getText().toString(); //验证码
                // Enables register only when the stripped phone has 11 digits, the code is
                // non-empty and the password has at least 6 characters; e.g. a 5-character
                // password keeps it disabled.
                if (CommonUtils.isEmptyString(phone) || (11 != phone.length()) || CommonUtils.isEmptyString(code) || CommonUtils.isEmptyString(password)){ //未完全输入前，注册按键状态为不可点击
                    registerButton.setEnabled(false);
                    registerButton.setBackground(getResources().getDrawable(R.drawable.button_login_off_bg));
                } else {
                    if (6 > password.length()){ //密码至少6位才可以点击注册
                        registerButton.setEnabled(false);
                        registerButton.setBackground(getResources().getDrawable(R.drawable.button_login_off_bg));
                    } else {
                        registerButton.setEnabled(true);
                        registerButton.setBackground(getResources().getDrawable(R.drawable.button_login_on_bg));
                    }
                }

            }
        });

        //密码监听，6位字符后才能注册
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Repeats the enable rule of the code watcher, so edits to either box re-evaluate
                // it; edits to the phone box alone do not.
                String phone = phoneEdit.getText().toString();
                phone = phone.replace(" ", ""); //去掉手机间隙空格
                String password = passwordEdit.getText().toString(); //密码
                String code = codeEdit.getText().toString(); //验证码
                if (CommonUtils.isEmptyString(phone) || (11 != phone.length()) || CommonUtils.isEmptyString(code) || CommonUtils.isEmptyString(password)){
                    registerButton.setEnabled(false);
                    registerButton.setBackground(getResources().getDrawable(R.drawable.button_login_off_bg));
                } else {
                    if (6 > password.length()){ //密码至少6位才可以点击注册
                        registerButton.setEnabled(false);
                        registerButton.setBackground(getResources().getDrawable(R.drawable.button_login_off_bg));
                    } else {
                        registerButton.setEnabled(true);
                        registerButton.setBackground(getResources().getDrawable(R.drawable.button_login_on_bg));
                    }
                }

                //判断密码框是否有字符，设置清空密码键是否可见
                if (0 < s.toString().length()){
                    clearPasswordView.setVisibility(View.VISIBLE);
                } else {
                    clearPasswordView.setVisibility(View.GONE);
                }

            }
        });

    }

    //创建倒计时任务
    private void createCountdownTask(){
        // Timer runs the task on its own background thread, so every view change is posted with
        // runOnUiThread.
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Decrements before displaying, so the first tick shows 59 and the 60th
                        // tick reaches 0 and restores the button.
                        countdownSeconds = countdownSeconds - 1;
                        getCodeView.setText("重新获取(" + String.valueOf(countdownSeconds) + ")");
                        getCodeView.setTextColor(Color.parseColor("#C2C5C9"));
                        getCodeView.setEnabled(false);
                        // At zero the counter resets, the link is re-enabled with its normal
                        // colour and the task is cancelled so it stops ticking.
                        if (countdownSeconds <= 0){
                            countdownSeconds = 60;
                            getCodeView.setEnabled(true);
                            getCodeView.setText("获取验证码");
                            getCodeView.setTextColor(Color.parseColor("#FF3418"));
                            cancelCountdown();
                        }
                    }
                });

            }
        };
    }

    //取消倒计时任务
    private void cancelCountdown(){
        // A cancelled TimerTask cannot be scheduled again, so the field is nulled and the next
        // request builds a new task through createCountdownTask.
        if (null != countdownTask){
            countdownTask.cancel();
            countdownTask.cancel();
            countdownTask = null;
        }
    }

    //设置同意并使用《用户协议》字体颜色
    private class UserAgreementSpan extends ClickableSpan{
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(getResources().getColor(R.color.text_color_blue));
            ds.setUnderlineText(false); //设置不显示下滑线
        }

        @Override
        public void onClick(View widget) {
            //启动协议界面

            Intent it = new Intent(RegisterActivity.this,InformationMessageActivity.class);
            // InformationMessageActivity receives the page address, a title and a showStype of 1
            // as extras.
            it.putExtra("url", "https://web.service.example/#/Info01");
            it.putExtra("title","用户协议");
            it.putExtra("showStype",1);
            startActivity(it);


        }
    }

    //设置同意并使用《隐私政策》字体颜色
    private class PrivacyPolicySpan extends ClickableSpan{
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(getResources().getColor(R.color.text_color_blue));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            //启动政策界面
            Intent it = new Intent(RegisterActivity.this,InformationMessageActivity.class);
            // Same extras as the user agreement span, pointing at the privacy policy page with its
            // own title.
            it.putExtra("url", "https://web.service.example/#/Info02");
            it.putExtra("title","隐私政策");
            it.putExtra("showStype",1);
            startActivity(it);
        }
    }

    //隐藏键盘
    protected void hideKeyboard() {
        // peekDecorView returns null when the window has no decor view yet, in which case there is
        // no keyboard to hide and nothing is done.
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        View decorView = this.getWindow().peekDecorView();
        if (decorView != null) {
            inputMethodManager.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
        }
    }

    //显示图片验证码弹层并加载图片
    private void showImageCode(){
        // Each time the overlay opens a fresh captcha is downloaded, so the image always matches
        // the current phone number.
        showLayout.setVisibility(View.VISIBLE);
        refreshImageCode();
    }
    //验证接口
    private void verifyImageCode(){

        // Network calls are blocking, so they run on a new thread and each result is posted back
        // with runOnUiThread before touching views.
        new Thread(new Runnable() {
            @Override
            public void run() {

                List<NameValuePair> params = new ArrayList<NameValuePair>();
                try {
                        // The phone is re-read here so the captcha is checked against the number
                        // currently typed, not the one that opened the overlay.
                        phone = phoneEdit.getText().toString();
                        phone = phone.replace(" ", ""); //去掉手机间隙空格

                        Log.i("code", "确认接口:" + phone + "  " + checkCodeEdit.getText().toString());
                        params.add(new NameValuePair("phone", DesCipher.encrypt(phone)));
                        params.add(new NameValuePair("imgcode", DesCipher.encrypt(checkCodeEdit.getText().toString())));
                        // Blocks this worker thread until the server replies with a JSON body
                        // parsed into Base_S_Bean.
                        final String response =  ApiClient.postApi("User/ImgCodeExist", params);
                        final Base_S_Bean entity = GsonUtil.fromJson(response,Base_S_Bean.class);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.i("code", "确认接口:" + phone + response);
                                // A code of 10000 means the captcha matched; the overlay closes
                                // and a second worker requests the SMS code.
                                if(10000 == entity.getCode()){
                                    showLayout.setVisibility(View.GONE);

                                    // The SMS request needs another network call, so it moves off
                                    // the UI thread again before posting back.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            List<NameValuePair> params = new ArrayList<NameValuePair>();
                                            try {
                                                String username = DesCipher.encrypt(phone);
                                                params.add(new NameValuePair("username", username));
                                                params.add(new NameValuePair("type", DesCipher.encrypt("1"))); //注册
                                                params.add(new NameValuePair("imgcode", DesCipher.encrypt(checkCodeEdit.getText().toString())));
                                                // The same captcha text is sent again with the
                                                // CreateCode request.
                                                final String response =  ApiClient.postApi("User/CreateCode", params);
                                                final Base_S_Bean entity = GsonUtil.fromJson(response,Base_S_Bean.class);
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (10000 == entity.getCode()){
                                                            // The reply is parsed a second time as CreateCode to
                                                            // reach its data part, which carries the SMS token.
                                                            CreateCode entity = GsonUtil.fromJson(response, CreateCode.class);
                                                            Toast.makeText(RegisterActivity.this, entity.getMsg(), Toast.LENGTH_SHORT).show();
                                                            smsCodeX = entity.getData().getCodeX();
                                                            smsTokens = entity.getData().getSmsTokens();

                                                            try {
                                                                // A task is created only when none exists; if the
                                                                // existing one is still scheduled, Timer.schedule
                                                                // throws IllegalStateException, the catch prints it
                                                                // and the running countdown continues.
                                                                if (null == countdownTask){
                                                                    createCountdownTask();
                                                                }
                                                                // The delay argument is in milliseconds, so the
                                                                // first tick comes after countdownSeconds ms (60 at
                                                                // the start) and later ticks follow every 1000 ms.
                                                                timer.schedule(countdownTask, countdownSeconds, 1000);
                                                            } catch (Exception ex){
                                                                ex.printStackTrace();
                                                            }


                                                        } else {
                                                            Toast.makeText(RegisterActivity.this, entity.getMsg(), Toast.LENGTH_SHORT).show();
                                                        }

                                                    }
                                                });
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            finally {

                                                // Runs whether CreateCode succeeded, failed or
                                                // threw, so the captcha box is always emptied after
                                                // use.
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        checkCodeEdit.getText().clear();
                                                    }
                                                });



                                            }
                                        }
                                    }).start();





                                }else{

                                    // A rejected captcha clears the input, shows the server
                                    // message and loads a new image while the overlay stays open.
                                    checkCodeEdit.getText().clear();
                                    Toast.makeText(RegisterActivity.this, entity.getMsg(), Toast.LENGTH_SHORT).show();
                                    showImageCode();
                                }

                            }
                        });
                } catch (Exception e) {
                    // Network or parsing errors in the worker are only printed, so the overlay
                    // stays up with no toast.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    //添加或刷新验证码
    private void refreshImageCode(){

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The download blocks, so it runs here and the bitmap reaches the view through the
                // handler's message queue.
                Bitmap bitmap = fetchAuthImage(); //执行获取验证码bitmap

                Message msg = handler.obtainMessage();
                // what 0 is the only message type ImageHandler acts on; a null bitmap is still
                // sent and ignored there.
                msg.what = 0;
                msg.obj = bitmap; //显示bitmap
                handler.sendMessage(msg); //放入消息队列
            }
        }).start();

    }

    //获取验证码图片
    private Bitmap fetchAuthImage(){
        // Builds a POST to the captcha endpoint with the phone in the query string and returns the
        // decoded image, or null on any failure.
        String strUrl = "https://api.service.example/User/GetAuthCode";
        Bitmap bitmap = null;
        InputStream istream = null;
        HttpURLConnection conn = null;
        DataOutputStream ds = null;

        try {
            phone = phoneEdit.getText().toString();
            phone = phone.replace(" ", ""); //去掉手机间隙空格
            // URL-encoding the stripped phone keeps the query string valid whatever was typed.
            strUrl = strUrl + "?phone=" + URLEncoder.encode(phone, "UTF-8");

            // The address is passed through the business HttpHelper.serverUrl before the
            // connection is opened.
            URL url = new URL(com.ralnozo.sjtvim.business.HttpHelper.serverUrl(strUrl));
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST"); // 设置请求方式
            // 60 * 100 gives a connect timeout of 6000 milliseconds.
            conn.setConnectTimeout(60 * 100); // 设置连接超时
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Connection", "Keep-Alive");// 维持长连接
            conn.setRequestProperty("Charset", "UTF-8");
            conn.connect();

            //参数提交
            ds = new DataOutputStream(conn.getOutputStream()); // 获取输出流
           // The body is a JSON string from buildCaptchaParams, written as raw bytes.
           String captchaParams =  buildCaptchaParams(); // 获取JSON格式的参数字符串

            ds.writeBytes(captchaParams);
            ds.flush();
            ds.close();


            int responseCode = conn.getResponseCode(); //返回响应结果码
            // Only a 200 response is decoded; BitmapFactory.decodeStream returns null when the
            // bytes are not an image.
            if (HttpURLConnection.HTTP_OK == responseCode){ //200,请求成功
                istream = conn.getInputStream(); //获取响应流
                bitmap = BitmapFactory.decodeStream(istream); //将输入流转化为位图对象
                istream.close(); //关闭流
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes whichever streams were opened and disconnects, even when an IOException cut
            // the request short.
            try {
                if (null != ds) ds.close();
                if (null != istream) istream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (null != conn) conn.disconnect();
        }

        // Null when the phone could not be encoded, the connection failed, the status was not 200
        // or decoding failed.
        return bitmap;
    }

    //获取参数字符串
    private String buildCaptchaParams(){
        // Builds a fixed JSON object; put only throws JSONException for invalid values, so the
        // result is always these two fields.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("picFormat","jpg");
            jsonObject.put("testParam","9527");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Receives the downloaded captcha bitmap from refreshImageCode's worker thread and shows it on
     * the looper thread the handler is bound to.
     */
    class ImageHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0){
                authBitmap = (Bitmap)msg.obj;
                // A null bitmap leaves the current image unchanged; the user can tap the image to
                // try again.
                if (null != authBitmap){
                    checkImageView.setImageBitmap(authBitmap);
                }

            }
        }
    }


}
