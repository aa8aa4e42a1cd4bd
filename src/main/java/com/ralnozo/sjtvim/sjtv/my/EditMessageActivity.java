/*
 * Edits one profile field, either the nickname or the introduction. The field is chosen by the int
 * extra "type" (20001 or 20002), and the starting text comes from the "string" extra. onCreate
 * binds the views, fills them from the intent and only then attaches listeners, so the
 * introduction watcher is not active while initData sets the first text. Saving encrypts the value
 * together with the user id and token and posts it. On success it updates AppState.loginInfo,
 * saves that to preferences, and returns the new text to the caller as the "string" extra with
 * RESULT_OK.
 */
package com.ralnozo.sjtvim.sjtv.my;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.business.NameValuePair;
import com.ralnozo.sjtvim.sjtv.bean.Base_S_Bean;
import com.ralnozo.sjtvim.sjtv.callback.HttpCallback;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.sjtv.util.DesCipher;
import com.ralnozo.sjtvim.sjtv.util.GsonUtil;
import com.ralnozo.sjtvim.sjtv.util.HttpHelper;
import com.ralnozo.sjtvim.sjtv.util.LoadingDialog;
import com.ralnozo.sjtvim.sjtv.util.PrefsUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class EditMessageActivity extends BaseActivity {

    private ImageButton leftButton;
    private TextView titleView;
    private ImageButton rightButton;
    private LoadingDialog loadingDialog;

    /**
     * 昵称布局
     */
    private RelativeLayout nameLayout;
    /**
     * 个人简介布局
     */
    private RelativeLayout introduceLayout;

    private EditText nameEdit;
    private ImageButton cleanButton;
    private EditText introduceEdit;
    private TextView textNumView;
    private TextView saveView;
    /**
     * Values expected in the "type" extra. A missing extra reads as -1, which matches neither.
     */
    private final int TYPE_NAME = 20001;
    private final int TYPE_INTRODUCE = 20002;
    /**
     * Text received through the "string" extra; for the introduction, "-" means none has been
     * written yet.
     */
    private String originalText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_message);
        loadingDialog = new LoadingDialog(this);
        initViews();
        initData();
        onClick();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        leftButton = (ImageButton) findViewById(R.id.imgbtn_left);
        titleView = (TextView) findViewById(R.id.tv_title);
        rightButton = (ImageButton) findViewById(R.id.imgbtn_right);
        saveView = (TextView) findViewById(R.id.tv_right_text);
        nameLayout = (RelativeLayout) findViewById(R.id.rl_name);
        introduceLayout = (RelativeLayout) findViewById(R.id.rl_introduce);
        nameEdit = (EditText) findViewById(R.id.edt_name_message);
        cleanButton = (ImageButton) findViewById(R.id.imgbtn_clean);
        introduceEdit = (EditText) findViewById(R.id.edt_introduce_message);
        textNumView = (TextView) findViewById(R.id.tv_text_num);

        rightButton.setVisibility(View.GONE);
        saveView.setVisibility(View.VISIBLE);
        saveView.setText("保存");
        saveView.setTextColor(Color.parseColor("#D00E0E"));

        // Passes the 12-character nickname limit to CommonUtils.limitTextLength. The
        // introduction's 50-character limit is kept by the TextWatcher in onClick instead.
        CommonUtils.limitTextLength(nameEdit, 12);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        titleView.setText(getIntent().getStringExtra("title"));
        originalText = getIntent().getStringExtra("string");
        if (TYPE_NAME == getIntent().getIntExtra("type",-1)){
            nameLayout.setVisibility(View.VISIBLE);
            introduceLayout.setVisibility(View.GONE);
            nameEdit.setText(originalText);
            nameEdit.setSelection(nameEdit.getText().length());
        }else if (TYPE_INTRODUCE == getIntent().getIntExtra("type",-1)){
            nameLayout.setVisibility(View.GONE);
            introduceLayout.setVisibility(View.VISIBLE);
            // "-" stands for an empty introduction, so the hint and 0/50 are shown instead of the
            // dash.
            if (!"-".equals(originalText)){
                introduceEdit.setText(originalText);
                // The counter is set by hand here because the watcher is attached later in
                // onCreate. Incoming text longer than 50 characters leaves the counter as the
                // layout defines it.
                if (originalText.length() <= 50){
                    textNumView.setText(originalText.length() + "/50");
                }
                introduceEdit.setSelection(introduceEdit.getText().length());
            } else {
                introduceEdit.setHint("请填写简介");
                textNumView.setText("0/50");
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
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameEdit.setText("");
            }
        });
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Used only as the result data passed to setResult; it is never started, so its
                // target class has no effect.
                final Intent intent = new Intent(EditMessageActivity.this, PersonalInformationActivity.class);
                String text = "";
                if (TYPE_NAME == getIntent().getIntExtra("type",-1)){
                    text=nameEdit.getText().toString();
                    // An empty nickname is refused before the loading dialog appears; an empty
                    // introduction is allowed through.
                    if (CommonUtils.isEmptyString(text)){
                        Toast.makeText(EditMessageActivity.this, "请输入用户名", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    intent.putExtra("string",text);
                }else if (TYPE_INTRODUCE == getIntent().getIntExtra("type",-1)){
                    text=introduceEdit.getText().toString();
                    intent.putExtra("string",text);
                }

                loadingDialog.showLoading();
                try {
                    //加密text
                    String encryptText = "";
                    // Empty text is sent as an empty string rather than being encrypted.
                    if (!CommonUtils.isEmptyString(text)) {
                        encryptText = DesCipher.encrypt(text);
                    }
                    //加密userid
                    String userId = DesCipher.encrypt("" + AppState.loginInfo.getData().getId());
                    //加密token
                    String token = DesCipher.encrypt(AppState.loginInfo.getData().getToken());
                    //加密isPhone
                    String isPhone = DesCipher.encrypt("1");

                    final List<NameValuePair> params = new ArrayList<>();
                    params.add(new NameValuePair("userid", userId));
                    params.add(new NameValuePair("token", token));
                    params.add(new NameValuePair("isPhone", isPhone));
                    params.add(new NameValuePair("old", DesCipher.encrypt("1")));

                    final String finalText = text;
                    // The parameter name and the encrypted mark differ per field: nickname with
                    // nk, or signature with st. Every type other than TYPE_NAME takes the
                    // signature branch.
                    if (TYPE_NAME ==  getIntent().getIntExtra("type",-1)){
                        params.add(new NameValuePair("nickname", encryptText));
                        params.add(new NameValuePair("mark",DesCipher.encrypt("nk")));
                    } else {
                        params.add(new NameValuePair("signature", encryptText));
                        params.add(new NameValuePair("mark",DesCipher.encrypt("st")));
                    }

                    HttpHelper.postForm(EditMessageActivity.this, "https://api.service.example/User/BackMessage", params, new HttpCallback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                        }

                        @Override
                        public void onResponse(Call call, String result, int responseCode) {
                            loadingDialog.hideLoading();
                            // A responseCode of -10000 ends here after only hiding the loading
                            // dialog.
                            if (-10000 == responseCode){
                                return;
                            }
                            Base_S_Bean bean = GsonUtil.fromJson(result, Base_S_Bean.class);
                            // Success needs both responseCode 10000 and a parsed body with code
                            // 10000. The new text is then copied into the shared login data and
                            // saved under user_info_json before returning RESULT_OK with the
                            // Intent. Any other case only shows the server message, and only when
                            // a body was parsed.
                            if (10000 == responseCode) {
                                if (null != bean && 10000 == bean.getCode()) {

                                    if (TYPE_NAME == getIntent().getIntExtra("type",-1)){
                                        AppState.loginInfo.getData().setNickname(finalText);
                                        PrefsUtil.saveUserPref(EditMessageActivity.this,"user_info_json", GsonUtil.toJson(AppState.loginInfo));
                                    }else {
                                        AppState.loginInfo.getData().setSignature(finalText);
                                        PrefsUtil.saveUserPref(EditMessageActivity.this,"user_info_json", GsonUtil.toJson(AppState.loginInfo));
                                    }

                                    setResult(RESULT_OK, intent);
                                    finish();
                                } else if (null != bean) {
                                    Toast.makeText(EditMessageActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                                }
                            } else if (null != bean) {
                                Toast.makeText(EditMessageActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } catch (Exception e) {
                }
            }
        });
        introduceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str=s.toString();
                // Example: pasting 60 characters calls setText with the first 50, which runs this
                // method again and shows 50/50. Back in the outer call, str still has 60
                // characters, so the counter is left alone.
                if (str.length()>50){
                    introduceEdit.setText(str.substring(0,50));
                    introduceEdit.requestFocus();
                    // Puts the cursor back at the end after the text is replaced.
                    introduceEdit.setSelection(introduceEdit.getText().length());
                }
                if (str.length()<=50){
                    textNumView.setText(str.length()+"/50");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}
