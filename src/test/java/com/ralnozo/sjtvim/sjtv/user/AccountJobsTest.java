package com.ralnozo.sjtvim.sjtv.user;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnozo.sjtvim.MainActivity;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.sjtv.information.Screen;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.PrefsUtil;
import com.ralnozo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Signing in from the "my" tab, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private StubServer server;

    @Before
    public void start() throws Exception {
        AppState.loginInfo = null;
        PrefsUtil.clearUserPrefs(RuntimeEnvironment.getApplication());
        server = StubServer.start(0);
        System.setProperty("sjtv.server", server.url());
    }

    @After
    public void stop() {
        System.clearProperty("sjtv.server");
        server.stop();
    }

    @Test
    public void smsCodeLoginFromTheMyTab() throws Exception {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        View my = Screen.homeTab(home.get(), R.id.main_bottom_me, R.id.tv_name, 0);
        TextView name = my.findViewById(R.id.tv_name);
        assertEquals("点击登录", name.getText().toString());
        name.performClick();
        Intent next = Screen.nextStarted(1);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();

        String code = SignIn.loginSmsCode(server, login, "13800138000");
        Screen.until("the code sent", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()), 5);
        EditText codeBox = login.findViewById(R.id.edt_code);
        codeBox.setText(code.charAt(0) == '9' ? "1" + code.substring(1) : (char) (code.charAt(0) + 1) + code.substring(1));
        login.findViewById(R.id.btn_login).performClick();
        Screen.until("the app's message", () -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()), 5);
        assertFalse(login.isFinishing());

        codeBox.setText(code);
        login.findViewById(R.id.btn_login).performClick();
        Screen.until("the login", login::isFinishing, 5);
        home.pause().resume();
        Screen.until("the user's name", () -> "用户8000".equals(name.getText().toString()), 5);
        // Three notices, none read: the bell shows its dot.
        Screen.until("the unread dot", () -> my.findViewById(R.id.iv_notice_yuan).getVisibility() == View.VISIBLE, 5);
    }
}
