/*
 * Builds a text-only report form: the title comes from the intent or falls back to 其他爆料, a live
 * counter tracks the message length, and the phone field is prefilled for a logged-in user.
 * initView wires views and listeners, then initData fixes latLng and location from the inherited
 * latitude, longitude and getLocationAddress. On submit, content and phone are checked and the
 * form goes to PublishHelper.submitTypedImagePost with an empty image list.
 */
package com.ralnozo.sjtvim.sjtv.help;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.sjtv.util.PublishHelper;

import java.util.ArrayList;

/**
 * 发布消息：只有文字的爆料（内容 10-500 字、求助人、手机号），与 PublishVideoActivity 提交到同一接口，不带图片和视频。
 */
public class PublishMessageActivity extends BaseActivity {

    private ImageView imgbtn_left;
    private TextView tv_title;
    private EditText edt_msg;
    private EditText edt_name;
    private EditText tv_phone;
    private TextView tv_publish_msg_text_count;
    private Button btn_tj;

    /**
     * latLng and location are computed once in initData and reused by every submit; they are not
     * refreshed later.
     */
    private String latLng;
    private String location;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_message);

        initView();
        initData();
    }

    private void initView() {
        imgbtn_left = (ImageView) findViewById(R.id.imgbtn_left);
        tv_title = (TextView) findViewById(R.id.tv_title);
        edt_msg = (EditText) findViewById(R.id.edt_msg);
        edt_name = (EditText) findViewById(R.id.edt_name);
        tv_phone = (EditText) findViewById(R.id.tv_phone);
        tv_publish_msg_text_count = (TextView) findViewById(R.id.tv_publish_msg_text_count);
        btn_tj = (Button) findViewById(R.id.btn_tj);

        // An absent or empty title extra falls back to the default title.
        String title = getIntent().getStringExtra("title");
        if (TextUtils.isEmpty(title)) {
            title = "其他爆料";
        }
        tv_title.setText(title);
        edt_msg.setHint("请输入您要爆料的内容，10-500字之间");
        edt_name.setHint("求助人（请输入求助人姓名）");
        tv_phone.setHint("仅工作人员可见");
        CommonUtils.limitTextLength(tv_phone, 11);

        edt_msg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter is rewritten on each change as length over 500, e.g. 37 characters
                // shows 37/500字; nothing sets it before the first edit.
                tv_publish_msg_text_count.setText(s.length() + "/" + "500字");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        imgbtn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_tj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void initData() {
        // latitude and longitude are not declared here, so they are inherited; they are joined as
        // "latitude,longitude" text.
        latLng = latitude + "," + longitude;
        location = getLocationAddress();
        // An empty address or the literal text nullnullnullnull both fall back to 沈阳市.
        if (TextUtils.isEmpty(location) || TextUtils.equals(location, "nullnullnullnull")) {
            location = "沈阳市";
        }
        // 已登录时预填用户手机号
        if (AppState.loginInfo != null) {
            tv_phone.setText(AppState.loginInfo.getData().getPhone());
        }
    }

    /**
     * Checks run in order and stop at the first failure: content shorter than 10 characters, then
     * an empty phone per CommonUtils.isEmptyString. The name is sent as typed, even when empty.
     */
    private void submit() {
        String userName = edt_name.getText().toString();
        String content = edt_msg.getText().toString();
        String phone = tv_phone.getText().toString();
        // Length counts chars, so 9 characters are rejected and 10 pass.
        if (content.length() < 10) {
            Toast.makeText(this, "请输入大于10字内容", Toast.LENGTH_SHORT).show();
            return;
        }
        if (CommonUtils.isEmptyString(phone)) {
            Toast.makeText(this, "请填写爆料人手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        // 没有图片时直接提交文字内容
        PublishHelper.submitTypedImagePost(this, "Advert/addinfomation", "6", "2", userName, content, latLng,
                location, new ArrayList<String>(), phone, "0", "");
    }
}
