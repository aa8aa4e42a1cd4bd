/*
 * Drives the settings screen and the account and privacy screen against a StubServer, as one
 * signed-in user. The single test clears the cache, checks the version, and unbinds WeChat. It
 * then changes the password through an SMS code, changes the phone number with codes sent to both
 * phones, and deletes the account. After each change it checks the old credentials through
 * LoginPassWordActivity and signs in again with the new ones. accountScreen() and refusedLogin()
 * build the screens each step reuses.
 */
package com.ralnozo.sjtvim.sjtv.my;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.sjtv.information.Screen;
import com.ralnozo.sjtvim.sjtv.user.LoginActivity;
import com.ralnozo.sjtvim.sjtv.user.LoginPassWordActivity;
import com.ralnozo.sjtvim.sjtv.user.SignIn;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.PrefsUtil;
import com.ralnozo.sjtvim.sjtv.view.ConfirmDialog2;
import com.ralnozo.sjtvim.sjtv.view.UntyingDialog;
import com.ralnozo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** "设置" and "账号和隐私设置": cache, version, unbinding, new password, new phone, deleting the account. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsJobTest {

    private StubServer server;

    @Before
    public void start() throws Exception {
        // The login is cleared in both the static field and the saved prefs, so no earlier test's
        // user carries over.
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

    /**
     * Opens settings and clicks the account row, then builds the screen that the click started
     * from its intent.
     */
    private AccountsAndPrivacyActivity accountScreen() throws InterruptedException {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.rl_account).performClick();
        return Robolectric.buildActivity(AccountsAndPrivacyActivity.class, Screen.nextStarted(1)).setup().get();
    }

    /**
     * Types the phone and password, clicks login, and waits up to 5 s until the latest toast
     * equals message; any other toast keeps it waiting until it fails.
     */
    private static void refusedLogin(String phone, String password, String message) throws InterruptedException {
        LoginPassWordActivity login = Robolectric.buildActivity(LoginPassWordActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.edt_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        Screen.until(message, () -> message.equals(ShadowToast.getTextOfLatestToast()), 5);
    }

    @Test
    public void settingsAndAccountChanges() throws Exception {
        // The test signs in with the phone 13700001111 before any screen is opened.
        SignIn.withPassword("13700001111", "pass1234");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.rl_cache).performClick();
        // The cache toast is checked with no wait, so it is expected before the click returns.
        assertEquals("清理成功", ShadowToast.getTextOfLatestToast());
        assertEquals("0M", ((TextView) settings.findViewById(R.id.tv_cache)).getText().toString());
        settings.findViewById(R.id.rl_edition).performClick();
        // The version check answers later, so the wait is for its alert dialog to appear.
        Screen.until("the version check", () -> ShadowAlertDialog.getLatestAlertDialog() != null, 10);
        String version = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // The full message is passed as the assertion message, so a failure shows what the dialog
        // said.
        assertEquals(version, true, version.startsWith("已经是最新版本"));

        // 解绑微信
        AccountsAndPrivacyActivity privacy = accountScreen();
        // The phone is shown with its middle four digits masked: the first three and the last four
        // stay.
        assertEquals("137****1111", ((TextView) privacy.findViewById(R.id.tv_phone)).getText().toString());
        assertEquals(View.VISIBLE, privacy.findViewById(R.id.rl_untying_weichat).getVisibility());
        privacy.findViewById(R.id.rl_untying_weichat).performClick();
        // UntyingDialog keeps its dialog in a static field, which is how the test reaches its
        // confirm button.
        UntyingDialog.dialog.findViewById(R.id.rl_confirm).performClick();
        // The WeChat row is hidden only once the server has answered the unbinding.
        Screen.until("the unbinding", () -> privacy.findViewById(R.id.rl_untying_weichat).getVisibility() == View.GONE, 5);

        // 修改密码: SMS code to the account's phone; then only the new password signs in.
        privacy.findViewById(R.id.rl_updata_password).performClick();
        // This screen was started for a result, so its intent is read from the for-result queue
        // rather than through Screen.nextStarted.
        UpDataPassWordActivity password = Robolectric.buildActivity(UpDataPassWordActivity.class,
                shadowOf(privacy).getNextStartedActivityForResult().intent).setup().get();
        // The code returned by SignIn.askSmsCode is typed into edt_code below; 0 is passed where
        // the new-phone request passes edt_new_phone.
        String code = SignIn.askSmsCode(server, password, "13700001111", 0, R.id.tv_get_code, R.id.et_check, R.id.btn_check);
        // The reply to the code request must arrive before 完成 is clicked.
        Screen.until("the code's token", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()), 5);
        ((EditText) password.findViewById(R.id.edt_code)).setText(code);
        ((EditText) password.findViewById(R.id.edt_password1)).setText("newpass99");
        ((EditText) password.findViewById(R.id.edt_password2)).setText("newpass99");
        password.findViewById(R.id.btn_finish).performClick();
        // The screen finishes once the server accepts the new password.
        Screen.until("the new password", password::isFinishing, 5);
        // The password change also signs the user out.
        assertNull(AppState.loginInfo);
        // The old password is refused with "账号或密码错误".
        refusedLogin("13700001111", "pass1234", "账号或密码错误");
        SignIn.withPassword("13700001111", "newpass99");

        // 更换手机号: codes to the old and the new phone; then the new phone signs in.
        accountScreen().findViewById(R.id.rl_updata_phone).performClick();
        UpDataPhoneNumActivity phone = Robolectric.buildActivity(UpDataPhoneNumActivity.class, Screen.nextStarted(1)).setup().get();
        // Clearing toasts here keeps a "验证码已发送" toast from the earlier step from ending the wait
        // below at once.
        ShadowToast.reset();
        String oldCode = SignIn.askSmsCode(server, phone, "13700001111", 0, R.id.tv_get_old_code, R.id.et_check, R.id.btn_check);
        Screen.until("the code's token", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()), 5);
        // Cleared again between the two requests, so each wait sees only its own toast.
        ShadowToast.reset();
        String newCode = SignIn.askSmsCode(server, phone, "13911112222", R.id.edt_new_phone, R.id.tv_get_new_code,
                R.id.et_check, R.id.btn_check);
        Screen.until("the code's token", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()), 5);
        ((EditText) phone.findViewById(R.id.edt_new_code)).setText(newCode);
        ((EditText) phone.findViewById(R.id.edt_old_code)).setText(oldCode); // the old phone's code last
        // 完成 is enabled only once both codes are filled in, with the old phone's code typed last.
        assertTrue("完成 enabled", phone.findViewById(R.id.btn_finish).isEnabled());
        // Empties the queue of started intents, so the wait after the click returns the screen
        // that 完成 started.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the screens started before
        }
        phone.findViewById(R.id.btn_finish).performClick();
        // Changing the phone sends the user to LoginActivity, signed out.
        Intent login = Screen.nextStarted(5);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertNull(AppState.loginInfo);
        // The old phone now counts as unregistered.
        refusedLogin("13700001111", "newpass99", "该手机号未注册");
        SignIn.withPassword("13911112222", "newpass99");

        // 注销账号: after the warning, the account is gone and its login fails.
        AccountsAndPrivacyActivity last = accountScreen();
        last.findViewById(R.id.rl_kill).performClick();
        // The wait lasts until ConfirmDialog2's static dialog exists and is showing.
        Screen.until("the warning", () -> ConfirmDialog2.dialog != null && ConfirmDialog2.dialog.isShowing(), 5);
        ConfirmDialog2.dialog.findViewById(R.id.rl_confirm).performClick();
        // The screen finishes once the deletion is confirmed.
        Screen.until("the deletion", last::isFinishing, 5);
        assertEquals("账号已注销", ShadowToast.getTextOfLatestToast());
        // After the deletion, the new phone is refused as unregistered.
        refusedLogin("13911112222", "newpass99", "该手机号未注册");
    }
}
