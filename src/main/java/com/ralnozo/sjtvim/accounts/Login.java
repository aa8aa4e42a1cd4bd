/*
 * Login screen and entry gate. On create it leaves unless it is task root, then sets up the crash
 * handler and views and loads the stored account. A logged-in user goes straight to MainActivity;
 * otherwise permission and settings checks run. Tapping login validates the fields, binds the
 * phone to the push session and calls SdkManager.login. On success it stores the phone, saves the
 * account and DeviceInfo fields, and opens MainActivity. onResume refills the phone field from the
 * same LoginName store that Register writes.
 */
package com.ralnozo.sjtvim.accounts;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnozo.sdk.AccountManager;
import com.ralnozo.sdk.PushSessionManager;
import com.ralnozo.sdkjar.LoginCallback;
import com.ralnozo.sdkjar.SdkManager;
import com.ralnozo.sdkjar.chat.PrefsStore;
import com.ralnozo.sdkjar.model.UserInfo;
import com.ralnozo.sjtvim.MainActivity;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.business.CrashHandler;
import com.ralnozo.sjtvim.business.DeviceInfo;
import com.ralnozo.sjtvim.util.NetworkUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Login extends BaseActivity {

    private EditText nameEdit, pwdEdit;
    private Button loginButton;
    /**
     * Preferences store LoginName holding the last phone under key name, shared with Register.
     */
    private PrefsStore prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

        boolean isRootActive = isTaskRoot();
        if (!isRootActive) {
            finish();
            return;
        }

        // Anything thrown during setup is caught below and logged, so startup failures do not
        // crash the screen.
        try {
            prefs = new PrefsStore(this, "LoginName");
            CrashHandler.getInstance().init(getApplicationContext());
            initViews();

            AccountManager.loadAccount(this);

            // A saved session skips the form entirely and opens the main screen.
            if (AccountManager.isLoggedIn()) {
                getLoginCompanyData(this);
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
            } else {
                checkSystemPermissions();
            }
        } catch (Exception e) {
            // The log is named login_ followed by the current time in yyyy-MM-dd_HH:mm:ss form.
            long ms = System.currentTimeMillis();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");
            String fileName = "login_" + sdf.format(new Date(ms));
            CrashHandler.saveLog(fileName, e.getMessage());
            e.printStackTrace();
        }
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so a phone saved by Register after a successful
        // sign-up shows up here.
        nameEdit.setText(prefs.getString("name"));
    }

    private void initViews() {
        nameEdit = (EditText) findViewById(R.id.login_name_edittext);
        pwdEdit = (EditText) findViewById(R.id.login_pwd_edittext);
        findViewById(R.id.register_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), Register.class));
            }
        });
        loginButton = (Button) findViewById(R.id.login_btn);
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				login();
			}
		});
        setupEnterKey();
    }

    /**
     * Both fields are trimmed, and a blank value shows a toast and stops before any network call.
     */
    private void login() {
        final String phone = nameEdit.getText().toString().trim();
        String password = pwdEdit.getText().toString().trim();

        if(TextUtils.isEmpty(phone)) {
            showToastOnActivity("手机号不正确");
            return;
        }
        if(TextUtils.isEmpty(password)) {
            showToastOnActivity("密码不正确");
            return;
        }

        // The phone is bound to the push session before the login result is known.
        PushSessionManager.getInstance(Login.this).bindAccount(phone);

        SdkManager.login(new LoginCallback(){

            @Override
            public void onLoginSuccess(UserInfo userInfo) {
                // The phone is remembered only after a successful login, so the next visit
                // prefills it.
                prefs.putString("name", phone);
                AccountManager.setCurrentUser(userInfo);
                AccountManager.saveAccount(getApplicationContext());

                // Enterprise id and video count go into static DeviceInfo fields;
                // AutoLinkTextView, for one, reads entId when it builds its URL.
                DeviceInfo.entId = userInfo.getAppItemId();
                DeviceInfo.appVideoCount = userInfo.getAppVideoCount();

                Intent intent = new Intent(Login.this, MainActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onLoginFailed(String result) {
                showToastOnActivity(result);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any screen returning RESULT_OK clears the password.
        if (resultCode == RESULT_OK) {
            try {//清空密码输入框
                pwdEdit.setText("");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Enter on the phone field is consumed when the action carries a key event; IME actions with a
     * null event are left unhandled.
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

    private void checkSystemPermissions() {
        NetworkUtil.requestPermissions(this, new String[0]);

        // Each check opens its own settings screen on failure, so both may open one after the
        // other.
        if(!NetworkUtil.isNotificationEnabled(this)) {
            Toast.makeText(this, "请允许通知", Toast.LENGTH_SHORT).show();
            NetworkUtil.openNotificationSettings(this);
        }

        if(!NetworkUtil.isLocationEnabled(getApplicationContext())) {
            Intent GPSIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(GPSIntent);
        }
    }
}
