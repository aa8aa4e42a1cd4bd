/*
 * Runs the phone-and-code step of password recovery in stages: the phone number is checked
 * locally, an image code overlay must be passed, and only then is an SMS code requested. The phone
 * field is shared state for those stages. It is set when 获取验证码 is tapped and read later by the
 * worker threads that fetch the image and call the verify and send endpoints. Network work runs on
 * plain threads and returns to the UI through runOnUiThread or the ImageHandler. A successful send
 * stores smsTokens and starts a 60-second countdown on the shared Timer, which onDestroy cancels.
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
import android.text.TextWatcher;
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
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.sjtv.util.DesCipher;
import com.ralnozo.sjtvim.sjtv.util.GsonUtil;
import com.ralnozo.sjtvim.util.NetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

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

/**
 * 找回密码（第一步）：手机号、图片验证码、短信验证码。
 * 验证码发出后，"下一步"把手机号、短信验证码和 smsTokens 交给 UpdataPassWordActivity（extras
 * "phone"、"code"、"smsToken"），由它提交新密码；成功后它关闭本界面。
 */
public class ForgetPassWordActivity extends BaseActivity {
    private ImageButton backButton; //返回键
    private TextView titleView; //标题
    private EditText phoneEdit; //手机号码
    private TextView getCodeView; //获取验证码
    private EditText codeEdit; //短信验证码
    private Button nextButton; //下一步
    private String phone; //用户手机号
    /**
     * Token from a successful User/CreateCode reply; it stays null until then, and 下一步 refuses to
     * continue without it.
     */
    private String smsTokens;
    private RelativeLayout showLayout; //图片验证码弹层
    /**
     * Tapping it hides the overlay and clears the typed image code.
     */
    private ImageView cloneImageView;
    /**
     * Shows the fetched image; tapping it loads a new one.
     */
    private ImageView checkImageView;
    private EditText checkCodeEdit;
    private Button checkButton;
    /**
     * One Timer for the activity's lifetime; after onDestroy cancels it, it accepts no new tasks.
     */
    private Timer timer = new Timer(); //倒计时使用
    /**
     * Decremented once per tick and reset to 60 when it reaches 0, so each new countdown starts
     * from 60.
     */
    private long countdownSeconds = 60; //倒计时时长
    /**
     * Non-null while a countdown runs; a TimerTask can't be scheduled twice, so each countdown
     * builds a new one.
     */
    private TimerTask countdownTask = null; //获取验证码倒计时任务

    /**
     * Created with the activity on the main thread, so it is bound to the main looper and
     * handleMessage may touch views.
     */
    private ImageHandler handler = new ImageHandler(); // 消息处理器

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.setStatusBarColor(this, R.color.white, true);
        setContentView(R.layout.activity_forget_password);

        // Views must be looked up before onClick attaches listeners to them.
        initViews();
        onClick();
    }

    private void initViews() {
        showLayout = (RelativeLayout) findViewById(R.id.rl_show);
        cloneImageView = (ImageView) findViewById(R.id.image_clone);
        checkImageView = (ImageView) findViewById(R.id.image_check);
        checkCodeEdit = (EditText) findViewById(R.id.et_check);
        checkButton = (Button) findViewById(R.id.btn_check);

        backButton = (ImageButton) findViewById(R.id.imgbtn_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        phoneEdit = (EditText) findViewById(R.id.edt_phone);
        getCodeView = (TextView) findViewById(R.id.tv_get_code);
        codeEdit = (EditText) findViewById(R.id.edt_code);
        nextButton = (Button) findViewById(R.id.btn_next);

        titleView.setText("找回密码");
        CommonUtils.limitAndFormatText(phoneEdit, 13); //手机号码分段 限制最大长度11 外加2个空格13
        // Matches the 4-character length that the watcher and 下一步 check.
        CommonUtils.limitTextLength(codeEdit, 4);

        // Stays disabled until the watcher sees 11 phone digits and 4 code characters.
        nextButton.setEnabled(false);
    }

    private void onClick() {
        //取消
        cloneImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only hides the overlay; no request is made and no SMS code is sent.
                showLayout.setVisibility(View.GONE);
                checkCodeEdit.getText().clear();
            }
        });
        //刷新验证码
        checkImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCodeEdit.getText().clear();
                // Loads a fresh image for the same phone; a failed fetch leaves the old image
                // showing.
                refreshImageCode();
            }
        });
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked here; the server decides whether the code is right in
                // verifyImageCode.
                if (checkCodeEdit.getText().toString().length() <= 0) {
                    Toast.makeText(ForgetPassWordActivity.this, "请输入图片验证码", Toast.LENGTH_SHORT).show();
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
                // Stored in the field because the image fetch and verify threads read phone later.
                phone = phoneEdit.getText().toString();
                // For example, a number shown in three groups with two spaces is 13 characters and
                // becomes 11 here.
                phone = phone.replace(" ", ""); //去掉手机间隙空格
                if (CommonUtils.isEmptyString(phone)) {
                    Toast.makeText(ForgetPassWordActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
                } else if (11 != phone.length()) {
                    Toast.makeText(ForgetPassWordActivity.this, "请输入正确的手机号码位数", Toast.LENGTH_SHORT).show();
                } else if (!NetworkUtil.isMobileNumber(phone)) {
                    Toast.makeText(ForgetPassWordActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                } else {
                    // No SMS code is requested yet; it goes out only after the image code is
                    // verified.
                    showImageCode();
                }
            }
        });

        //下一步：设置新密码
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-read at this tap and passed on as the field holds it now.
                phone = phoneEdit.getText().toString();
                phone = phone.replace(" ", ""); //去掉手机间隙空格
                if (CommonUtils.isEmptyString(phone)) {
                    Toast.makeText(ForgetPassWordActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }
                String code = codeEdit.getText().toString();
                if (CommonUtils.isEmptyString(code)) {
                    Toast.makeText(ForgetPassWordActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Checked again even though the watcher only enables the button at 4 characters.
                if (4 != code.length()) {
                    Toast.makeText(ForgetPassWordActivity.this, "请输入4位验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Without a token from a successful send, the next screen is not opened.
                if (CommonUtils.isEmptyString(smsTokens)) {
                    Toast.makeText(ForgetPassWordActivity.this, "验证码有误", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(ForgetPassWordActivity.this, UpdataPassWordActivity.class);
                intent.putExtra("phone", phone);
                intent.putExtra("code", code);
                intent.putExtra("smsToken", smsTokens);
                startActivity(intent);
            }
        });

        // One watcher serves both fields, so editing either one re-evaluates both lengths.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //手机号11位且验证码4位时"下一步"才可点击
                String phone = phoneEdit.getText().toString().replace(" ", "");
                String code = codeEdit.getText().toString();
                if (11 == phone.length() && 4 == code.length()) {
                    nextButton.setEnabled(true);
                    nextButton.setBackground(getResources().getDrawable(R.drawable.button_login_on_bg));
                } else {
                    nextButton.setEnabled(false);
                    nextButton.setBackground(getResources().getDrawable(R.drawable.button_login_off_bg));
                }
            }
        };
        phoneEdit.addTextChangedListener(watcher);
        codeEdit.addTextChangedListener(watcher);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any running countdown and makes later schedule calls throw IllegalStateException,
        // which the send callback catches.
        timer.cancel();
    }

    //创建倒计时任务
    private void createCountdownTask() {
        // Each tick hops to the UI thread, so countdownSeconds and the label change only there.
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The first tick runs with no delay: 60 becomes 59 and the label reads
                        // 重新获取(59); on the 60th tick, about 59 seconds later, it reaches 0.
                        countdownSeconds = countdownSeconds - 1;
                        getCodeView.setText("重新获取(" + String.valueOf(countdownSeconds) + ")");
                        getCodeView.setTextColor(Color.parseColor("#C2C5C9"));
                        getCodeView.setEnabled(false);
                        // At zero the label and color are restored, the count is reset and the
                        // task is cancelled and cleared, so a later send can start a new
                        // countdown.
                        if (countdownSeconds <= 0) {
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
    private void cancelCountdown() {
        if (null != countdownTask) {
            // Only the task is cancelled, so the shared Timer stays usable for later countdowns.
            countdownTask.cancel();
            countdownTask = null;
        }
    }

    //隐藏键盘
    protected void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // peekDecorView returns null while the window has no decor yet; then there is no keyboard
        // to hide.
        View decorView = this.getWindow().peekDecorView();
        if (decorView != null) {
            inputMethodManager.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
        }
    }

    //显示图片验证码弹层并加载图片
    private void showImageCode() {
        showLayout.setVisibility(View.VISIBLE);
        // The image is requested for the phone stored by the 获取验证码 tap.
        refreshImageCode();
    }

    //校验图片验证码，通过后发送短信验证码（type 4：找回密码）
    private void verifyImageCode() {
        // Read on the UI thread before the worker starts, because the worker does not read views.
        final String imgCode = checkCodeEdit.getText().toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    // Both values go through DesCipher.encrypt before posting.
                    params.add(new NameValuePair("phone", DesCipher.encrypt(phone)));
                    params.add(new NameValuePair("imgcode", DesCipher.encrypt(imgCode)));
                    final Base_S_Bean checked = GsonUtil.fromJson(ApiClient.postApi("User/ImgCodeExist", params), Base_S_Bean.class);
                    // Any code other than 10000, or a reply that parses to null, is handled as a
                    // rejected image code.
                    if (null == checked || 10000 != checked.getCode()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                checkCodeEdit.getText().clear();
                                // After a rejection the typed code is cleared and a new image is
                                // loaded, so the next try uses a fresh code.
                                refreshImageCode();
                                // With no parsed reply there is no message to show, and only the
                                // new image signals the failure.
                                if (null != checked) {
                                    Toast.makeText(ForgetPassWordActivity.this, checked.getMsg(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        return;
                    }

                    // The SMS request carries the image code again and is reached only after the
                    // check above passed.
                    List<NameValuePair> codeParams = new ArrayList<NameValuePair>();
                    codeParams.add(new NameValuePair("username", DesCipher.encrypt(phone)));
                    codeParams.add(new NameValuePair("type", DesCipher.encrypt("4"))); //找回密码
                    codeParams.add(new NameValuePair("imgcode", DesCipher.encrypt(imgCode)));
                    // The raw reply is kept because it is parsed twice: as Base_S_Bean for the
                    // code, then as CreateCode for the token.
                    final String response = ApiClient.postApi("User/CreateCode", codeParams);
                    final Base_S_Bean sent = GsonUtil.fromJson(response, Base_S_Bean.class);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The overlay closes whatever the outcome, including an unparsable
                            // reply.
                            showLayout.setVisibility(View.GONE);
                            checkCodeEdit.getText().clear();
                            if (null == sent) {
                                return;
                            }
                            if (10000 == sent.getCode()) {
                                CreateCode createCode = GsonUtil.fromJson(response, CreateCode.class);
                                Toast.makeText(ForgetPassWordActivity.this, createCode.getMsg(), Toast.LENGTH_SHORT).show();
                                smsTokens = createCode.getData().getSmsTokens();
                                // A countdown that is already running is left alone, so repeated
                                // sends don't start a second task.
                                if (null == countdownTask) {
                                    createCountdownTask();
                                    try {
                                        // No delay and a 1000 ms period, so the first tick fires
                                        // at once.
                                        timer.schedule(countdownTask, 0, 1000);
                                    } catch (IllegalStateException e) {
                                        countdownTask = null; //界面已销毁，计时器已取消
                                    }
                                }
                            } else {
                                Toast.makeText(ForgetPassWordActivity.this, sent.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ForgetPassWordActivity.this, "网络异常，请重试", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    //添加或刷新验证码
    private void refreshImageCode() {
        // Runs off the UI thread because fetchAuthImage blocks on the network; the bitmap goes
        // back through handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = fetchAuthImage(); //执行获取验证码bitmap
                Message msg = handler.obtainMessage();
                msg.what = 0;
                msg.obj = bitmap;
                handler.sendMessage(msg);
            }
        }).start();
    }

    //获取验证码图片
    private Bitmap fetchAuthImage() {
        // Stays null on a non-200 status or an IOException, and the handler then keeps the old
        // image.
        Bitmap bitmap = null;
        HttpURLConnection conn = null;
        try {
            String strUrl = "https://api.service.example/User/GetAuthCode?phone=" + URLEncoder.encode(phone, "UTF-8");
            URL url = new URL(com.ralnozo.sjtvim.business.HttpHelper.serverUrl(strUrl));
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            // 60 * 100 gives a 6000 ms connect timeout; no read timeout is set.
            conn.setConnectTimeout(60 * 100);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.connect();

            // The body is the JSON text from buildCaptchaParams; writeBytes keeps only the low
            // byte of each char, which is enough for its ASCII content.
            DataOutputStream ds = new DataOutputStream(conn.getOutputStream());
            ds.writeBytes(buildCaptchaParams());
            ds.flush();
            ds.close();

            // The body is decoded only on HTTP 200; decodeStream returns null for data it cannot
            // read as an image.
            if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
                InputStream istream = conn.getInputStream();
                bitmap = BitmapFactory.decodeStream(istream);
                istream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The connection is released on success and failure alike.
            if (null != conn) {
                conn.disconnect();
            }
        }
        return bitmap;
    }

    //获取参数字符串
    private String buildCaptchaParams() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The same fixed values are sent with every image request.
            jsonObject.put("picFormat", "jpg");
            jsonObject.put("testParam", "9527");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    class ImageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Only message 0 is handled; a null bitmap from a failed fetch is ignored.
            if (msg.what == 0) {
                Bitmap authBitmap = (Bitmap) msg.obj;
                if (null != authBitmap) {
                    checkImageView.setImageBitmap(authBitmap);
                }
            }
        }
    }
}
