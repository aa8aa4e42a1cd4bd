/*
 * Resets a forgotten password: it reads the phone number, verification code and SMS token from the
 * launching Intent, lets the user type a new password twice, and posts all four values to
 * User/RetrievePassword. Text watchers on both fields cut each one back to 18 characters. They
 * enable the submit button only while both fields hold at least six characters. A submit tap
 * validates on the UI thread, sends the request from a new worker thread, and returns to the UI
 * thread with runOnUiThread to hide the loading dialog and report the result. On success it also
 * closes the ForgetPassWordActivity found in the inherited activities list, then closes itself.
 */
package com.ralnozo.sjtvim.sjtv.user;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.ApiClient;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.business.NameValuePair;
import com.ralnozo.sjtvim.sjtv.bean.Base_S_Bean;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.sjtv.util.DesCipher;
import com.ralnozo.sjtvim.sjtv.util.GsonUtil;
import com.ralnozo.sjtvim.sjtv.util.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 修改密码
 */
public class UpdataPassWordActivity extends BaseActivity {


    /**
     * Phone number from the Intent extra "phone"; the worker thread strips its spaces and writes
     * the result back into this field before sending.
     */
    private String phone;

    private EditText passwordInput, confirmInput;
    /**
     * code and smsToken come from Intent extras; password and confirmPassword are captured on each
     * submit tap and then read by the worker thread.
     */
    private String password, confirmPassword, code, smsToken;
    private Button submitButton;
    private ImageButton backButton;
    private TextView titleText;
    private LoadingDialog loadingDialog;

    private ImageView showNewButton, showConfirmButton;

    /**
     * Visibility toggles for the two fields: 1 means the next tap reveals the text with
     * HideReturnsTransformationMethod, 2 means the next tap masks it again; both start at 1.
     */
    private int confirmPwVisible = 1;
    private int newPwVisible = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.setStatusBarColor(this, R.color.white, true);
        setContentView(R.layout.activity_updata_password);

        loadingDialog = new LoadingDialog(this);

        // getStringExtra yields null for an absent extra; for "phone" the later phone.replace then
        // throws, and the worker's catch branch reports a failure.
        code = getIntent().getStringExtra("code");
        phone = getIntent().getStringExtra("phone");
        smsToken = getIntent().getStringExtra("smsToken");

        // initViews must run before onClick, because every listener is attached to a view that
        // initViews looks up.
        initViews();
        onClick();
    }

    private void initViews() {
        backButton = findViewById(R.id.imgbtn_back);
        titleText = findViewById(R.id.tv_title);
        passwordInput = findViewById(R.id.edt_password1);
        confirmInput = findViewById(R.id.edt_password2);
        submitButton = findViewById(R.id.btn_submission);

        titleText.setText("找回密码");
        // The button starts disabled, and only the text watchers below can enable it.
        submitButton.setEnabled(false);

        CommonUtils.limitTextLength(passwordInput, 18);
        CommonUtils.limitTextLength(passwordInput, 18);

        showNewButton = findViewById(R.id.img_show_pw_new);
        showConfirmButton = findViewById(R.id.img_show_pw_confirm);

    }


    private void onClick() {
        showNewButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap alternates between plain and masked display, and the icon is switched
                // together with the mode so it matches what the field shows.
                if (1 == newPwVisible) {
                    showNewButton.setBackgroundResource(R.mipmap.img_password_on);
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    newPwVisible = 2;
                } else {
                    showNewButton.setBackgroundResource(R.mipmap.img_password_off);
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    newPwVisible = 1;
                }
                //光标移到末尾
                passwordInput.setSelection(passwordInput.getText().length());
            }
        });

        showConfirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (1 == confirmPwVisible) {
                    showConfirmButton.setBackgroundResource(R.mipmap.img_password_on);
                    confirmInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    confirmPwVisible = 2;
                } else {
                    showConfirmButton.setBackgroundResource(R.mipmap.img_password_off);
                    confirmInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    confirmPwVisible = 1;
                }
                //光标移到末尾
                confirmInput.setSelection(confirmInput.getText().length());
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                // The checks run in this order: empty new password, empty confirmation, mismatch;
                // the first one that fails shows a toast and stops before any request.
                password = passwordInput.getText().toString();
                if (CommonUtils.isEmptyString(password)) {
                    Toast.makeText(UpdataPassWordActivity.this, "请输入新密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                confirmPassword = confirmInput.getText().toString();
                if (CommonUtils.isEmptyString(confirmPassword)) {
                    Toast.makeText(UpdataPassWordActivity.this, "请输入确认密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The match is an exact, case-sensitive comparison, so "abc1234" against "abc1243"
                // shows the mismatch toast.
                if (!password.equals(confirmPassword)) {
                    Toast.makeText(UpdataPassWordActivity.this, "两次输入密码不一致,请检查", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The dialog is shown before the thread starts and is hidden again on both the
                // success path and the exception path below.
                loadingDialog.showLoading();
                // The request runs off the main thread, where Android does not allow network
                // access; every view update goes back through runOnUiThread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String url = "User/RetrievePassword";
                            // Spaces are removed so a formatted value such as "12 34" is sent as
                            // "1234".
                            phone = phone.replace(" ", "");
                            List<NameValuePair> params = new ArrayList<>();
                            // Each of the four values goes through DesCipher.encrypt before it is
                            // added; the parameter names are userName, code, password and
                            // smsTokens.
                            params.add(new NameValuePair("userName", DesCipher.encrypt(phone)));
                            params.add(new NameValuePair("code", DesCipher.encrypt(code)));
                            params.add(new NameValuePair("password", DesCipher.encrypt(password)));
                            params.add(new NameValuePair("smsTokens", DesCipher.encrypt(smsToken)));

                            String result = ApiClient.postApi(url, params);
                            // Parsing happens on the worker thread; bean is final so that the
                            // UI-thread runnable can capture it.
                            final Base_S_Bean bean = GsonUtil.fromJson(result, Base_S_Bean.class);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    loadingDialog.hideLoading();
                                    // A response code of 10000 takes the success branch, and any
                                    // other code shows the message text returned in the response.
                                    if (10000 == bean.getCode()) {
                                        // Only the first ForgetPassWordActivity in the list is
                                        // finished, so after this screen closes the user does not
                                        // land back on the forget-password step.
                                        for (int i = 0; i < activities.size(); i++) {
                                            if (activities.get(i).getClass().equals(ForgetPassWordActivity.class)) {
                                                activities.get(i).finish();
                                                break;
                                            }
                                        }
                                        Toast.makeText(UpdataPassWordActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                                        finish();
                                    } else {
                                        Toast.makeText(UpdataPassWordActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            // Any exception from building parameters, encrypting, posting or
                            // parsing ends up here, and the UI is reset on the main thread with a
                            // generic retry message.
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.hideLoading();
                                    Toast.makeText(UpdataPassWordActivity.this, "修改失败,请重试", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }).start();
            }
        });


        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text over 18 characters is cut back, so a pasted 20-character string keeps its
                // first 18. setText runs this watcher again, but the trimmed text is no longer
                // over the limit, so that second pass ends without another cut.
                String pw = s.toString();
                if (pw.length() > 18) {
                    passwordInput.setText(pw.substring(0, 18));
                    passwordInput.requestFocus();
                    // The cursor is placed after the last character so that typing continues at
                    // the end of the trimmed text.
                    passwordInput.setSelection(passwordInput.getText().length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both fields are read, not only the one that changed, because the button depends
                // on the pair: lengths 6 and 5 keep it disabled, while 6 and 6 enable it.
                String password1 = passwordInput.getText().toString();
                String password2 = confirmInput.getText().toString();
                if (CommonUtils.isEmptyString(password1) || CommonUtils.isEmptyString(password2)) {
                    submitButton.setEnabled(false);
                    submitButton.setBackground(getResources().getDrawable(R.drawable.button_login_off_bg));

                } else {
                    // Empty fields are already handled above, so this branch only applies the
                    // six-character minimum.
                    if (6 <= password1.length() && 6 <= password2.length()) {
                        submitButton.setEnabled(true);
                        submitButton.setBackground(getResources().getDrawable(R.drawable.button_login_on_bg));
                    } else {
                        submitButton.setEnabled(false);
                        submitButton.setBackground(getResources().getDrawable(R.drawable.button_login_off_bg));
                    }
                }
            }
        });


        // Mirrors the first watcher for the confirmation field, so the button state is recomputed
        // whichever field is edited last.
        confirmInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String pw = s.toString();
                if (pw.length() > 18) {
                    confirmInput.setText(pw.substring(0, 18));
                    confirmInput.requestFocus();
                    confirmInput.setSelection(confirmInput.getText().length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String password1 = passwordInput.getText().toString();
                String password2 = confirmInput.getText().toString();
                if (CommonUtils.isEmptyString(password1) || CommonUtils.isEmptyString(password2)) {
                    submitButton.setEnabled(false);
                    submitButton.setBackground(getResources().getDrawable(R.drawable.button_login_off_bg));

                } else {
                    if (6 <= password1.length() && 6 <= password2.length()) {
                        submitButton.setEnabled(true);
                        submitButton.setBackground(getResources().getDrawable(R.drawable.button_login_on_bg));
                    } else {
                        submitButton.setEnabled(false);
                        submitButton.setBackground(getResources().getDrawable(R.drawable.button_login_off_bg));
                    }
                }
            }
        });
    }


}
