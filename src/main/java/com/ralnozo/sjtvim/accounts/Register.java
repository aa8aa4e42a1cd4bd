/*
 * Sign-up screen. It validates phone and password and reads the app id, token and company name
 * from the manifest meta-data. It passes these with the credentials to OtherUtil.register. On
 * success it stores the phone under the LoginName key that Login reads in onResume, then closes,
 * leaving the user on Login with the phone prefilled.
 */
package com.ralnozo.sjtvim.accounts;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnozo.sdk.utils.OtherUtil;
import com.ralnozo.sdkjar.chat.PrefsStore;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.util.NetworkUtil;

public class Register extends BaseActivity {
    private EditText nameEdit, pwdEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);

        initViews();
    }

    private void initViews() {
        nameEdit = (EditText) findViewById(R.id.register_name_edittext);
        pwdEdit = (EditText) findViewById(R.id.register_pwd_edittext);
        findViewById(R.id.register_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                register();
            }
        });
        setupEnterKey();
    }

    /**
     * Checks run in order: empty phone, phone format via NetworkUtil.isMobileNumber, then empty
     * password. The first failure shows a toast and returns without registering.
     */
    private void register() {
        final String phone = nameEdit.getText().toString().trim();
        String password = pwdEdit.getText().toString().trim();

        if(TextUtils.isEmpty(phone)) {
            showToastOnActivity("请输入手机号");
            return;
        }
        if(!NetworkUtil.isMobileNumber(phone)) {
            showToastOnActivity("请输入正确手机号");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showToastOnActivity("密码不能为空");
            return;
        }
        try {
            ApplicationInfo appInfo;
            // Meta-data is read from the application entry of the manifest. If the package lookup
            // fails, the stack trace is printed and no registration is sent.
            appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            String appId = appInfo.metaData.getString("APP_ID");
            String appToken = appInfo.metaData.getString("APP_TOKEN");
            String ent = appInfo.metaData.getString("COMPANY_NAME");

            OtherUtil.getInstance(Register.this).register(phone, password, ent, appId, appToken, new OtherUtil.RegisterListener() {
                @Override
                public void onRegistered() {
                    // The save and finish are posted to the UI thread, whichever thread the
                    // listener is called on.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final PrefsStore prefs = new PrefsStore(getApplicationContext(), "LoginName");
                            prefs.putString("name", phone);
                            finish();
                        }
                    });
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same Enter handling as Login: it is consumed only when a key event accompanies the action.
     */
    private void setupEnterKey() {
        nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null) {
                    return event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
                }
                return false;
            }
        });
    }
}
