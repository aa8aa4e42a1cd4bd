/*
 * Walks the account screens as a user would, against a stub server. The flows covered are SMS-code
 * login from the home screen's my tab, password login together with registration and a password
 * reset, leaving the reset screen while a code request is under way, and a QQ sign-in that binds a
 * phone the first time only. No code is known in advance: the SignIn helpers read the picture code
 * and the SMS code from the server's log after the step that causes them. Each test starts with no
 * login in memory or in prefs and with a new server.
 */
package com.ralnozo.sjtvim.sjtv.user;

import android.content.Intent;
import android.content.pm.PackageInfo;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signing in from the "my" tab, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private StubServer server;

    @Before
    public void start() throws Exception {
        // Cleared before the server starts, so no login from an earlier test reaches this one.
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
        // setup() creates, starts and resumes the home screen.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        View my = Screen.homeTab(home.get(), R.id.main_bottom_me, R.id.tv_name, 0);
        TextView name = my.findViewById(R.id.tv_name);
        // Signed out, the name row shows the login prompt, and clicking it opens the login screen.
        assertEquals("点击登录", name.getText().toString());
        name.performClick();
        // The login screen is built from the intent that the name row started.
        Intent next = Screen.nextStarted(1);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();

        // Enters the phone, reads the picture code from the log and confirms it, then returns the
        // SMS code read from the log.
        String code = SignIn.loginSmsCode(server, login, "13800138000");
        Screen.until("the code sent", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()), 5);
        EditText codeBox = login.findViewById(R.id.edt_code);
        // Makes a wrong code of the same length by changing only the first digit: 9 becomes 1 and
        // any other digit goes up by one. For example, 4821 becomes 5821 and 9021 becomes 1021.
        codeBox.setText(code.charAt(0) == '9' ? "1" + code.substring(1) : (char) (code.charAt(0) + 1) + code.substring(1));
        login.findViewById(R.id.btn_login).performClick();
        Screen.until("the app's message", () -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()), 5);
        // A refused code leaves the login screen open.
        assertFalse(login.isFinishing());

        codeBox.setText(code);
        login.findViewById(R.id.btn_login).performClick();
        Screen.until("the login", login::isFinishing, 5);
        // Takes the home screen through pause and resume again after the login screen closes, as
        // coming back to it would.
        home.pause().resume();
        // The expected name ends with 8000, the last four digits of 13800138000.
        Screen.until("the user's name", () -> "用户8000".equals(name.getText().toString()), 5);
        // Three notices, none read: the bell shows its dot.
        Screen.until("the unread dot", () -> my.findViewById(R.id.iv_notice_yuan).getVisibility() == View.VISIBLE, 5);
    }

    /**
     * Shorthand for the text of the latest toast.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void passwordLoginRegisterAndForgottenPassword() throws Exception {
        // Starts on the code login screen and reaches the password screen through its link.
        LoginActivity codeLogin = Robolectric.buildActivity(LoginActivity.class).setup().get();
        codeLogin.findViewById(R.id.tv_pw_login).performClick();
        LoginPassWordActivity login = Robolectric.buildActivity(LoginPassWordActivity.class, Screen.nextStarted(1)).setup().get();
        ((EditText) login.findViewById(R.id.edt_phone)).setText("13700001111");
        ((EditText) login.findViewById(R.id.edt_password)).setText("wrong-pass");
        login.findViewById(R.id.btn_login).performClick();
        // A wrong password for an existing account brings the refusal toast.
        Screen.until("the refusal", () -> "账号或密码错误".equals(toast()), 5);

        // 注册: a new phone with its SMS code.
        login.findViewById(R.id.tv_register).performClick();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, Screen.nextStarted(1)).setup().get();
        // The register screen uses the same view ids as the login screen for the phone, get-code
        // and picture-code steps.
        String code = SignIn.askSmsCode(server, register, "13600002222", R.id.edt_phone, R.id.tv_get_code,
                R.id.et_check, R.id.btn_check);
        ((EditText) register.findViewById(R.id.edt_password)).setText("newpass1");
        // Waits for the toast confirming that the code was sent before the code is typed.
        Screen.until("the code's token", () -> "验证码已发送".equals(toast()), 5);
        ((EditText) register.findViewById(R.id.edt_code)).setText(code);
        ((android.widget.CheckBox) register.findViewById(R.id.cb_agree)).setChecked(true);
        register.findViewById(R.id.btn_register).performClick();
        // A successful registration finishes the screen, and its toast is checked next.
        Screen.until("the registration", register::isFinishing, 5);
        assertEquals("注册成功", toast());

        // 忘记密码, then a login with the new password; the old one is refused.
        login.findViewById(R.id.tv_forget_password).performClick();
        // The reset starts from the password login screen, which stays open for the logins at the
        // end.
        ForgetPassWordActivity forget = Robolectric.buildActivity(ForgetPassWordActivity.class, Screen.nextStarted(1)).setup().get();
        code = SignIn.askSmsCode(server, forget, "13600002222", R.id.edt_phone, R.id.tv_get_code, R.id.et_check, R.id.btn_check);
        Screen.until("the code's token", () -> "验证码已发送".equals(toast()), 5);
        ((EditText) forget.findViewById(R.id.edt_code)).setText(code);
        forget.findViewById(R.id.btn_next).performClick();
        // Next opens the new-password screen, which is built from the intent that was started.
        UpdataPassWordActivity reset = Robolectric.buildActivity(UpdataPassWordActivity.class, Screen.nextStarted(1)).setup().get();
        ((EditText) reset.findViewById(R.id.edt_password1)).setText("better22");
        ((EditText) reset.findViewById(R.id.edt_password2)).setText("better22");
        reset.findViewById(R.id.btn_submission).performClick();
        Screen.until("the new password", reset::isFinishing, 5);
        // Saving the new password finishes the reset screen and the forgotten-password screen
        // behind it.
        assertTrue(forget.isFinishing());

        ((EditText) login.findViewById(R.id.edt_phone)).setText("13600002222");
        ((EditText) login.findViewById(R.id.edt_password)).setText("newpass1");
        login.findViewById(R.id.btn_login).performClick();
        // The password set at registration is refused after the reset.
        Screen.until("the refusal", () -> "账号或密码错误".equals(toast()), 5);
        ((EditText) login.findViewById(R.id.edt_password)).setText("better22");
        login.findViewById(R.id.btn_login).performClick();
        Screen.until("the login", login::isFinishing, 5);
        // The finished login belongs to the newly registered phone.
        assertEquals("13600002222", AppState.loginInfo.getData().getPhone());
    }

    @Test
    public void leavingForgottenPasswordWhileTheCodeIsSentDoesNotCrash() throws Exception {
        ActivityController<ForgetPassWordActivity> forget = Robolectric.buildActivity(ForgetPassWordActivity.class).setup();
        // The log size is taken before the request, so only lines written after it are searched
        // for codes.
        int before = server.logLines().size();
        ((EditText) forget.get().findViewById(R.id.edt_phone)).setText("13700001111");
        forget.get().findViewById(R.id.tv_get_code).performClick();
        ((EditText) forget.get().findViewById(R.id.et_check)).setText(SignIn.logged(server, "picture code for 13700001111: ", before));
        forget.get().findViewById(R.id.btn_check).performClick();
        // Destroys the screen while the code request may still be unanswered; smsCode then waits
        // until the SMS is logged, so the reply comes after the screen is gone.
        forget.pause().stop().destroy();
        SignIn.smsCode(server, "13700001111", before);
        // The late reply still brings its toast; the test passes if no crash happens on the way.
        Screen.until("the late reply", () -> "验证码已发送".equals(toast()), 5);
    }

    @Test
    public void qqSignInBindsAPhoneOnceThenSignsInAtOnce() throws Exception {
        // Registers a package under the QQ app's name with Robolectric's package manager, so the
        // login screen finds QQ installed.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.img_qq).performClick();
        // The first QQ sign-in leads to the bind-phone screen, with a nickname extra.
        Intent bindIntent = Screen.nextStarted(5);
        assertEquals(BindingMobileActivity.class.getName(), bindIntent.getComponent().getClassName());
        String nickname = bindIntent.getStringExtra("nickname");
        // The nickname is passed as the assertion's message, so a failure shows its value.
        assertTrue(nickname, nickname.startsWith("QQ用户"));

        BindingMobileActivity bind = Robolectric.buildActivity(BindingMobileActivity.class, bindIntent).setup().get();
        // The bind screen uses the same ids for the code steps.
        String code = SignIn.askSmsCode(server, bind, "13500003333", R.id.edt_phone, R.id.tv_get_code, R.id.et_check, R.id.btn_check);
        // A phone without an account: the screen asks for a password too.
        Screen.until("the password box", () -> bind.findViewById(R.id.rl_password).getVisibility() == View.VISIBLE, 5);
        ((EditText) bind.findViewById(R.id.edt_password)).setText("qqpass12");
        ((EditText) bind.findViewById(R.id.edt_code)).setText(code);
        ((android.widget.CheckBox) bind.findViewById(R.id.cb_agree)).setChecked(true);
        bind.findViewById(R.id.btn_register).performClick();
        Screen.until("the login", bind::isFinishing, 5);
        // The new account takes the nickname passed on from the QQ sign-in.
        assertEquals(nickname, AppState.loginInfo.getData().getNickname());

        // Signed out, the same QQ account signs in without the bind-phone screen.
        AppState.loginInfo = null;
        // Clears only the login on the device; the account and its QQ link stay on the server.
        PrefsUtil.clearUserPrefs(RuntimeEnvironment.getApplication());
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        again.findViewById(R.id.img_qq).performClick();
        // This time the QQ button finishes the login screen without showing the bind screen.
        Screen.until("the login", again::isFinishing, 5);
        // The login is the account of the phone bound earlier.
        assertEquals("13500003333", AppState.loginInfo.getData().getPhone());
    }
}
