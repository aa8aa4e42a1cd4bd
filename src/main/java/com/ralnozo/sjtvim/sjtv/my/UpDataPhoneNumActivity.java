/*
 * Lets a logged-in user change the bound phone number in two SMS rounds: one to the current
 * number, which is shown but locked, and one to the new number. Each "get code" tap sets phoneType
 * and opens an image-captcha panel. Submitting the captcha posts it to User/ImgCodeExist, and only
 * when that returns code 10000 does a second background call to User/CreateCode send the SMS,
 * store the returned codeX and smsTokens for that side, and start that side's 60-step resend
 * countdown. The finish button posts both phones, both codes and both tokens, each DES-encrypted,
 * to User/UntyingPhone; on code 10000 it clears the login state, opens LoginActivity and closes
 * the settings screens. Network calls run on plain threads, and results come back to the UI
 * through runOnUiThread or CaptchaHandler.
 */
package com.ralnozo.sjtvim.sjtv.my;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.business.NameValuePair;
import com.ralnozo.sjtvim.sjtv.bean.Base_S_Bean;
import com.ralnozo.sjtvim.sjtv.bean.CreateCode;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.sjtv.util.DesCipher;
import com.ralnozo.sjtvim.sjtv.util.GsonUtil;
import com.ralnozo.sjtvim.sjtv.util.PrefsUtil;
import com.ralnozo.sjtvim.sjtv.user.LoginActivity;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class UpDataPhoneNumActivity extends BaseActivity {

    /**
     * Captcha panel: showCaptchaDialog makes it visible, and it is hidden by the close icon or by
     * the server accepting the captcha in sendSmsCode.
     */
    private RelativeLayout captchaLayout;
    private ImageView cloneImageView;
    private ImageView captchaImageView;
    private EditText captchaEdit;
    private Button btnImageCode;
    /**
     * Last captcha image, assigned on the main thread by CaptchaHandler; it is only assigned when
     * the download returned a non-null bitmap.
     */
    private Bitmap captchaBitmap;

    private ImageButton leftButton;//返回键
    private TextView titleView;//标题
    private ImageButton rightButton;//右边按钮
    private EditText oldPhoneEdit,oldCodeEdit,newPhoneEdit,newCodeEdit;//输入框
    private TextView getOldCodeView,getNewCodeView;//获取验证码
    private Button finishButton;//完成按钮
    /**
     * Shared between the click handlers, sendSmsCode and downloadCaptcha. Each of them re-reads it
     * from the field chosen by phoneType and strips spaces, because the fields are formatted in
     * 3-4-4 groups.
     */
    private String phoneNumber;
    /**
     * Filled from the CreateCode response data for the side that phoneType selected when the
     * response arrived.
     */
    private String oldCodeX,newCodeX;//原验证码，新的验证码
    /**
     * Tokens returned by CreateCode and sent back with the change request; the finish handler
     * refuses to submit while newSmsTokens is still empty.
     */
    private String oldSmsTokens,newSmsTokens;//原smstoken，新的smstoken

    /**
     * Each side has its own Timer, so the two countdowns run independently; onDestroy cancels both
     * so their background threads stop with the activity.
     */
    private Timer oldTimer = new Timer();//设置定时器
    /**
     * Decremented once per tick and reset to 60 when it reaches 0. The same value is also passed
     * as the first-tick delay when the task is scheduled.
     */
    private long oldCountdown = 60;//倒计时60秒
    private TimerTask oldTimerTask = null;
    private Timer newTimer = new Timer();//设置定时器
    private long newCountdown = 60;//倒计时60秒
    private TimerTask newTimerTask = null;

    /**
     * Chooses the side that the captcha and SMS flow works on. It is set by the get-code taps
     * before the panel opens and is read again on later background threads, so results are stored
     * under whatever side it names when they arrive.
     */
    private int phoneType = 0;//0:原手机号，1：新手机号

    /**
     * Created during field initialisation, which runs on the main thread, so handleMessage runs
     * there too and may touch views.
     */
    private UpDataPhoneNumActivity.CaptchaHandler imageHandler = new UpDataPhoneNumActivity.CaptchaHandler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Views are bound in initViews before initData and onClick, because both use the fields it
        // fills.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updata_phone_number);
        initViews();
        initData();
        onClick();
    }

    @Override
    protected void onDestroy() {
        // Cancelling a java.util.Timer ends its thread, and any later schedule call on it throws
        // IllegalStateException; sendSmsCode wraps its schedule calls in try/catch.
        oldTimer.cancel();
        newTimer.cancel();
        super.onDestroy();
    }

    /**
     * Binds every view field and sets the initial states; the captcha, finish and header views
     * must all exist in activity_updata_phone_number.
     */
    private void initViews() {
        captchaLayout = findViewById(R.id.rl_show);
        cloneImageView = findViewById(R.id.image_clone);
        captchaImageView = findViewById(R.id.image_check);
        captchaEdit = findViewById(R.id.et_check);
        btnImageCode = findViewById(R.id.btn_check);
        leftButton = findViewById(R.id.imgbtn_left);
        titleView = findViewById(R.id.tv_title);
        rightButton = findViewById(R.id.imgbtn_right);
        oldPhoneEdit = findViewById(R.id.edt_old_phone);
        getOldCodeView = findViewById(R.id.tv_get_old_code);
        oldCodeEdit = findViewById(R.id.edt_old_code);
        newPhoneEdit = findViewById(R.id.edt_new_phone);
        getNewCodeView = findViewById(R.id.tv_get_new_code);
        newCodeEdit = findViewById(R.id.edt_new_code);
        finishButton = findViewById(R.id.btn_finish);

        rightButton.setVisibility(View.INVISIBLE);//右边按钮设置不可见

        // The button stays disabled until finishWatcher sees two 11-digit phones and two
        // 4-character codes.
        finishButton.setEnabled(false);//设置不可用

        CommonUtils.limitTextLength(oldCodeEdit, 4);//最多只能输入4位
        CommonUtils.limitTextLength(newCodeEdit, 4);//最多只能输入4位

    }

    private void initData() {

        titleView.setText("修改手机号");

        // 13 characters is 11 digits plus the two spaces of the 3-4-4 grouping (3 + 1 + 4 + 1 +
        // 4), which is why every reader strips spaces before using a number.
        CommonUtils.limitAndFormatText(oldPhoneEdit, 13);//11位手机号码，最多是3-4-4
        CommonUtils.limitTextLength(oldCodeEdit, 4);//最多只能输入4位
        CommonUtils.limitAndFormatText(newPhoneEdit, 13);//11位手机号码，最多是3-4-4

        //不允许修改原绑定手机号码
        oldPhoneEdit.setText(AppState.loginInfo.getData().getUsername());
        // The original number comes from AppState.loginInfo, which must be non-null here; with the
        // field disabled, only the new number can be typed.
        oldPhoneEdit.setEnabled(false);
    }

    /**
     * Registers every listener: the captcha close, refresh and submit actions, back, the two
     * get-code taps, the finish-button watcher and the submit handler.
     */
    private void onClick() {
        /**
         * 关闭图形验证码
         */
        cloneImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 验证码框 不可见
                captchaLayout.setVisibility(View.GONE);
                // Clearing here keeps old captcha text from being sent with the next image.
                captchaEdit.getText().clear();
            }
        });

        /**
         * 更换图形验证码
         */
        captchaImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 验证码框清空
                captchaEdit.getText().clear();
                // Downloads a new image for the phone chosen by the current phoneType.
                refreshCaptcha();
            }
        });

        /**
         * 验证码框 获取验证码
         */
        btnImageCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty captcha only shows a toast; a non-empty one starts the two-stage SMS
                // request and then hides the keyboard.
                if (captchaEdit.getText().toString() != null && captchaEdit.getText().toString().length() > 0) {
                    sendSmsCode();
                    hideKeyboard();
                } else {
                    Toast.makeText(UpDataPhoneNumActivity.this, "请输入图片验证码", Toast.LENGTH_SHORT).show();
                }
            }
        });

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        getOldCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Must be set before showCaptchaDialog, because downloadCaptcha and later
                // sendSmsCode read phoneType to pick the phone.
                phoneType = 0;

                //获取手机号码
                phoneNumber = oldPhoneEdit.getText().toString();
                // Removes the grouping spaces, so the empty check and the captcha URL see bare
                // digits.
                phoneNumber = phoneNumber.replace(" ", "");
                if (CommonUtils.isEmptyString(phoneNumber)) {
                    Toast.makeText(UpDataPhoneNumActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }

                //显示验证码图片界面
                showCaptchaDialog();
            }
        });

        getNewCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Switches the flow to the new number before its captcha is fetched.
                phoneType = 1;

                //获取手机号码
                phoneNumber = newPhoneEdit.getText().toString();
                phoneNumber = phoneNumber.replace(" ", "");
                if (CommonUtils.isEmptyString(phoneNumber)) {
                    Toast.makeText(UpDataPhoneNumActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }

                //显示验证码图片界面
                showCaptchaDialog();
            }
        });

        // Recomputes whether the finish button may be used from all four fields. Example: both
        // phones give 11 digits after stripping and the codes are "1234" and "12", so the inner
        // check fails and the button is disabled with the off background.
        TextWatcher finishWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String oldPhone = oldPhoneEdit.getText().toString();
                oldPhone = oldPhone.replace(" ", "");

                String oldCode = oldCodeEdit.getText().toString();

                String newPhone = newPhoneEdit.getText().toString();
                newPhone = newPhone.replace(" ", "");

                String newCode = newCodeEdit.getText().toString();

                // The null and empty checks are implied by the length check; both phones must be
                // exactly 11 digits after spaces are removed.
                if (oldPhone != null && !"".equals(oldPhone) && (11 == oldPhone.length())
                        && newPhone != null && !"".equals(newPhone) && (11 == newPhone.length())) {
                    if ((4 == oldCode.length())
                            && (4 == newCode.length())) {
                        finishButton.setEnabled(true);
                        finishButton.setBackground(getResources().getDrawable(R.drawable.button_login_on_bg));
                    } else {
                        finishButton.setEnabled(false);
                        finishButton.setBackground(getResources().getDrawable(R.drawable.button_login_off_bg));
                    }
                } else {
                    finishButton.setEnabled(false);
                    finishButton.setBackground(getResources().getDrawable(R.drawable.button_login_off_bg));
                }
            }
        };
        // Only the two code fields trigger the watcher, so editing a phone updates the button only
        // when a code field changes next.
        newCodeEdit.addTextChangedListener(finishWatcher);
        oldCodeEdit.addTextChangedListener(finishWatcher);

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old phone gets no empty check here, because initData fills it and the field
                // is disabled.
                final String oldPhone = oldPhoneEdit.getText().toString().replace(" ", "");

                final String oldCode = oldCodeEdit.getText().toString();
                if (CommonUtils.isEmptyString(oldCode)) {
                    Toast.makeText(UpDataPhoneNumActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
                    return;
                }

                final String newPhone = newPhoneEdit.getText().toString().replace(" ", "");
                if (CommonUtils.isEmptyString(newPhone)) {
                    Toast.makeText(UpDataPhoneNumActivity.this, "请输入新手机号", Toast.LENGTH_SHORT).show();
                    return;
                }

                final String newCode = newCodeEdit.getText().toString();
                if (CommonUtils.isEmptyString(newCode)) {
                    Toast.makeText(UpDataPhoneNumActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
                    return;
                }

                // A non-empty newSmsTokens means a CreateCode request for the new number
                // succeeded; oldSmsTokens is not checked here.
                if (CommonUtils.isEmptyString(newSmsTokens)) {
                    Toast.makeText(UpDataPhoneNumActivity.this, "请获取验证码", Toast.LENGTH_SHORT).show();
                    return;
                }

                //更换手机号接口传值
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        List<NameValuePair> params = new ArrayList<>();
                        try {

                            // Every parameter value is DES-encrypted before sending; the numeric
                            // user id is turned into text by concatenating it with an empty string
                            // first.
                            params.add(new NameValuePair("userid", DesCipher.encrypt(AppState.loginInfo.getData().getId()+"")));
                            params.add(new NameValuePair("oldUsernaem", DesCipher.encrypt(oldPhone)));
                            params.add(new NameValuePair("oldCode", DesCipher.encrypt(oldCode)));
                            params.add(new NameValuePair("newUsername", DesCipher.encrypt(newPhone)));
                            params.add(new NameValuePair("newCode", DesCipher.encrypt(newCode)));
                            params.add(new NameValuePair("isPhone", DesCipher.encrypt("1")));
                            params.add(new NameValuePair("oldSmsTokens", DesCipher.encrypt(oldSmsTokens)));
                            params.add(new NameValuePair("newSmsTokens", DesCipher.encrypt(newSmsTokens)));

                            String responseJson = ApiClient.postApi("User/UntyingPhone", params);

                            // Parsed on the worker thread; if parsing or any earlier step throws,
                            // the catch below shows the generic network toast instead.
                            final Base_S_Bean bean = GsonUtil.fromJson(responseJson,Base_S_Bean.class);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    int code = bean.getCode();
                                    // On 10000 the session is discarded: the login info and the
                                    // saved user prefs are cleared, and the user is sent to
                                    // LoginActivity.
                                    if(10000 == code){
                                        //清空登录信息
                                        AppState.loginInfo = null;
                                        Toast.makeText(UpDataPhoneNumActivity.this,bean.getMsg(),Toast.LENGTH_SHORT).show();
                                        //清空保存的用户信息
                                        PrefsUtil.clearUserPrefs(UpDataPhoneNumActivity.this);

                                        Intent intent = new Intent(UpDataPhoneNumActivity.this, LoginActivity.class);
                                        startActivity(intent);

                                        // Walks the shared activities list and finishes every
                                        // AccountsAndPrivacyActivity and SettingActivity in it, so
                                        // those screens are not left behind the login screen.
                                        for (int i = 0; i < activities.size(); i++) {
                                            if (activities.get(i).getClass().equals(AccountsAndPrivacyActivity.class)){
                                                AccountsAndPrivacyActivity accountsAndPrivacyActivity = (AccountsAndPrivacyActivity)activities.get(i);
                                                accountsAndPrivacyActivity.finish();
                                            }
                                            if (activities.get(i).getClass().equals(SettingActivity.class)){
                                                SettingActivity settingActivity = (SettingActivity) activities.get(i);
                                                settingActivity.finish();
                                            }
                                        }

                                        // Closes this screen last, after the login screen has been
                                        // started.
                                        finish();

                                    }else{
                                        Toast.makeText(UpDataPhoneNumActivity.this,bean.getMsg(),Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });


                        } catch (Exception e) {
                            // Any failure in building, sending or parsing the request ends here
                            // and shows the same network-error toast on the UI thread.
                            e.printStackTrace();
                            Log.d("dd","### e = " +e.toString());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(UpDataPhoneNumActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                    }
                }).start();

            }
        });
    }

    private void createOldTimer() {
        // Builds a fresh task each time, because a cancelled TimerTask cannot be scheduled again.
        oldTimerTask = new TimerTask() {
            @Override
            public void run() {
                // UI thread
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Trace: the count starts at 60, so the first tick shows 59. The 60th tick
                        // reaches 0, resets the count to 60, restores the red label, re-enables
                        // the view and cancels the task.
                        oldCountdown--;
                        getOldCodeView.setText("重新获取(" + String.valueOf(oldCountdown) + ")");
                        getOldCodeView.setTextColor(Color.parseColor("#C2C5C9"));
                        getOldCodeView.setEnabled(false);

                        if(oldCountdown<=0){
                            oldCountdown = 60;
                            getOldCodeView.setEnabled(true);
                            getOldCodeView.setText("获取验证码");
                            getOldCodeView.setTextColor(Color.parseColor("#FF3418"));

                            cancelOldTimer();
                        }
                    }
                });
            }
        };
    }

    /**
     * Cancels the running task and drops the reference so that createOldTimer starts clean; it
     * does nothing when no task exists.
     */
    private void cancelOldTimer() {
        if (oldTimerTask != null) {
            oldTimerTask.cancel();
            oldTimerTask.cancel();
            oldTimerTask = null;
        }
    }

    private void createNewTimer() {
        // Same countdown as createOldTimer, but driving getNewCodeView and newCountdown.
        newTimerTask = new TimerTask() {
            @Override
            public void run() {
                // UI thread
                runOnUiThread(new Runnable() {
                    public void run() {
                        newCountdown--;
                        getNewCodeView.setText("重新获取(" + String.valueOf(newCountdown) + ")");
                        getNewCodeView.setTextColor(Color.parseColor("#C2C5C9"));
                        getNewCodeView.setEnabled(false);

                        if(newCountdown<=0){
                            newCountdown = 60;
                            getNewCodeView.setEnabled(true);
                            getNewCodeView.setText("获取验证码");
                            getNewCodeView.setTextColor(Color.parseColor("#FF3418"));

                            cancelNewTimer();
                        }
                    }
                });
            }
        };
    }

    /**
     * Counterpart of cancelOldTimer for the new-number countdown.
     */
    private void cancelNewTimer() {
        if (newTimerTask != null) {
            newTimerTask.cancel();
            newTimerTask.cancel();
            newTimerTask = null;
        }
    }

    /**
     * Used both for the first display and after a rejected captcha; each call fetches a fresh
     * image.
     */
    private void showCaptchaDialog() {
        captchaLayout.setVisibility(View.VISIBLE);
        refreshCaptcha();
    }

    /**
     * 发送验证码
     */
    private void sendSmsCode() {
        // Stage one checks the captcha on a background thread. Only on success does the UI
        // callback start stage two on another thread, which requests the SMS and then schedules
        // the countdown back on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {


                //获取验证码接口传值
                List<NameValuePair> authmageParams = new ArrayList<>();
                try {

                    //通过电话号码获取验证码
                    if (phoneType == 0)
                        phoneNumber = oldPhoneEdit.getText().toString();
                    else
                        phoneNumber = newPhoneEdit.getText().toString();

                    // Re-reads the phone chosen by phoneType rather than trusting the value
                    // captured at tap time.
                    phoneNumber = phoneNumber.replace(" ", "");

                    Log.i("code", "确认接口:" + phoneNumber + "  " + captchaEdit.getText().toString());

                    authmageParams.add(new NameValuePair("phone", DesCipher.encrypt(phoneNumber)));
                    authmageParams.add(new NameValuePair("imgcode", DesCipher.encrypt(captchaEdit.getText().toString())));

                    // Asks the server whether the typed captcha matches this phone before any SMS
                    // is requested.
                    final String response = ApiClient.postApi("User/ImgCodeExist", authmageParams);

                    final Base_S_Bean baseBean = GsonUtil.fromJson(response, Base_S_Bean.class);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("code", "确认接口:" + phoneNumber + response);
                            // On success the panel is hidden and the SMS request begins. On
                            // failure the input is cleared, a new image is loaded and the server's
                            // message is shown.
                            if (10000 == baseBean.getCode()) {


                                captchaLayout.setVisibility(View.GONE);

                                // A new thread is needed because this code is running on the UI
                                // thread inside runOnUiThread.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        final List<NameValuePair> params = new ArrayList<>();
                                        try {
                                            String phoneEncrypted = DesCipher.encrypt(phoneNumber);

                                            params.add(new NameValuePair("username", phoneEncrypted));
                                            // The type value is chosen by phoneType: "6" when the
                                            // old number is targeted and "5" for the new one.
                                            if (phoneType == 0) {
                                                //修改原手机号模板类型
                                                params.add(new NameValuePair("type", DesCipher.encrypt("6")));
                                            } else {
                                                //修改新手机号模板类型
                                                params.add(new NameValuePair("type", DesCipher.encrypt("5")));
                                            }
                                            // The captcha text is read again here, before the
                                            // finally block clears the field on the UI thread.
                                            params.add(new NameValuePair("imgcode", DesCipher.encrypt(captchaEdit.getText().toString())));

                                            final String response = ApiClient.postApi("User/CreateCode", params);
                                            final Base_S_Bean bean = GsonUtil.fromJson(response,Base_S_Bean.class);

                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    //更新UI
                                                    if(10000 == bean.getCode()){

                                                        // The same response is parsed a second time as
                                                        // CreateCode to reach its data fields.
                                                        CreateCode createCode = GsonUtil.fromJson(response,CreateCode.class);
                                                        Toast.makeText(UpDataPhoneNumActivity.this, createCode.getMsg(),Toast.LENGTH_SHORT).show();

                                                        //保存验证码
                                                        if(phoneType == 0) {
                                                            // Stored under the side phoneType names at this
                                                            // moment.
                                                            oldCodeX = createCode.getData().getCodeX();
                                                            oldSmsTokens = createCode.getData().getSmsTokens();
                                                        }else{
                                                            newCodeX = createCode.getData().getCodeX();
                                                            newSmsTokens = createCode.getData().getSmsTokens();
                                                        }

                                                        // Timer.schedule throws IllegalStateException when
                                                        // its Timer has been cancelled; the exception is
                                                        // caught so the toast and the stored tokens above
                                                        // still stand.
                                                        try {
                                                            //启动计时器
                                                            if (phoneType == 0) {
                                                                createOldTimer();
                                                                // The delay argument is the current count, so the
                                                                // first tick comes after that many milliseconds (60
                                                                // on a fresh start) and then one tick follows every
                                                                // 1000 ms.
                                                                oldTimer.schedule(oldTimerTask, oldCountdown, 1000);
                                                            } else {
                                                                createNewTimer();
                                                                newTimer.schedule(newTimerTask, newCountdown, 1000);//循环调用，每秒执行一次
                                                            }
                                                        }catch (Exception e){
                                                            e.printStackTrace();
                                                        }

                                                    }else{
                                                        Toast.makeText(UpDataPhoneNumActivity.this,bean.getMsg(),Toast.LENGTH_SHORT).show();
                                                    }

                                                }
                                            });

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(UpDataPhoneNumActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        } finally {
                                            // Runs whether the SMS request succeeded or failed, so
                                            // the captcha input is always emptied afterwards.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    captchaEdit.getText().clear();
                                                }
                                            });
                                        }
                                    }
                                }).start();

                            } else {
                                // After a rejection, the cleared input and the new image from
                                // showCaptchaDialog make the user retype.
                                captchaEdit.getText().clear();
                                showCaptchaDialog();
                                Toast.makeText(UpDataPhoneNumActivity.this, baseBean.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                } catch (Exception e) {
                    // Failures in the captcha-check stage are printed only, and the user sees no
                    // message.
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * Downloads on a background thread and hands the bitmap to CaptchaHandler with what = 0; a
     * null result leaves the current image in place.
     */
    private void refreshCaptcha() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                //获取图形验证码图片流
                final Bitmap bitmap = downloadCaptcha();
                Message msg = imageHandler.obtainMessage();
                msg.what = 0;
                msg.obj = bitmap;
                imageHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Returns the decoded captcha image, or null on a non-200 response or an IOException; the
     * connection is released in every case.
     */
    private Bitmap downloadCaptcha() {
        Bitmap bitmap = null;
        HttpURLConnection connection = null;
        try {
            // The phone is chosen by phoneType and stripped of spaces before it goes into the
            // query string.
            if(phoneType == 0){
                phoneNumber = oldPhoneEdit.getText().toString();
            }else{
                phoneNumber = newPhoneEdit.getText().toString();
            }
            phoneNumber = phoneNumber.replace(" ", "");

            URL url = new URL(com.ralnozo.sjtvim.business.HttpHelper.serverUrl("https://api.app.example/User/GetAuthCode?phone=" + phoneNumber));
            connection = (HttpURLConnection) url.openConnection();
            // POST with output enabled; the body from buildCaptchaParams is written after connect
            // and before the response code is read.
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(6000);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Charset", "UTF-8");

            connection.connect();
            DataOutputStream os = new DataOutputStream(connection.getOutputStream());
            os.writeBytes(buildCaptchaParams());
            os.flush();
            os.close();

            int code = connection.getResponseCode();
            // Only HTTP 200 is decoded; BitmapFactory.decodeStream returns null if the bytes are
            // not an image.
            if (HttpURLConnection.HTTP_OK == code) {
                InputStream inputStream = connection.getInputStream();
                bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                // Disconnects in finally, so a failed read still releases the connection.
                connection.disconnect();
            }
        }

        return bitmap;
    }

    private String buildCaptchaParams() {
        // Returns the request body as JSON text; the JSONException is only printed, and the text
        // holds whatever was put before the failure.
        JSONObject json = new JSONObject();
        try {
            json.put("picFormat", "jpg");
            json.put("testParam", "9527");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Receives downloaded bitmaps on the main thread; it handles only what 0 and skips null
     * bitmaps, so a failed download keeps the previous image.
     */
    class CaptchaHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                captchaBitmap = (Bitmap) msg.obj;
                if (captchaBitmap != null) {
                    captchaImageView.setImageBitmap(captchaBitmap);
                }
            }
        }
    }

    /**
     * 关闭軟鍵盤
     */
    protected void hideKeyboard() {
        // Uses the decor view's window token; peekDecorView returns null before the decor exists,
        // and then nothing is hidden.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View v = getWindow().peekDecorView();
        if (null != v) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
}
