/*
 * Checks the login screens' phone-side rules. The get-code button refuses empty, short and
 * malformed numbers with a toast and keeps the picture-code box hidden; a valid number is shown in
 * groups and fetches exactly one picture code. The login buttons stay disabled until every field
 * holds enough characters, whichever field is completed last. Only the first test needs a server,
 * and it starts and stops that server itself.
 */
package com.ralnozo.sjtvim.sjtv.user;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.ralnozo.sjtvim.R;
import com.ralnozo.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login screens' input rules, checked on the phone before any request. */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {

    /**
     * Counts the log lines for the picture-code path.
     */
    private static long captchaRequests(StubServer server) {
        return server.logLines().stream().filter(line -> line.contains("user/getauthcode")).count();
    }

    @Test
    public void smsCodeIsAskedForOnlyForAMobileNumber() throws Exception {
        StubServer server = StubServer.start(0);
        System.setProperty("sjtv.server", server.url());
        // The finally block clears the property and stops the server even when an assertion fails.
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            EditText phone = login.findViewById(R.id.edt_phone);
            View getCode = login.findViewById(R.id.tv_get_code);
            View captcha = login.findViewById(R.id.rl_show);
            // Each entry pairs a number with the toast it should bring: an empty box, ten digits,
            // and eleven digits that are refused as a mobile number.
            String[][] refused = {{"", "请输入手机号码"}, {"1380013800", "请输入正确的手机号码位数"},
                    {"12345678901", "请输入正确的手机号码"}};
            for (String[] entry : refused) {
                phone.setText(entry[0]);
                getCode.performClick();
                // The number serves as the assertion's message, so a failure names the entry that
                // broke.
                assertEquals(entry[0], entry[1], ShadowToast.getTextOfLatestToast());
                assertEquals(View.GONE, captcha.getVisibility());
            }

            phone.setText("13800138000");
            // The box shows the typed digits in groups of 3, 4 and 4.
            assertEquals("138 0013 8000", phone.getText().toString());
            getCode.performClick();
            assertEquals(View.VISIBLE, captcha.getVisibility());
            // Polls for up to about 5 s until the first picture-code request is logged.
            for (int i = 0; i < 50 && captchaRequests(server) == 0; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            // The image captcha is fetched for the valid number only.
            assertEquals(1, captchaRequests(server));
        } finally {
            System.clearProperty("sjtv.server");
            server.stop();
        }
    }

    /** Code login: an 11-digit phone and a 4-digit code; password login: an 11-digit phone and 6+ characters. */
    @Test
    public void loginButtonsWaitForACompleteForm() {
        LoginActivity codeLogin = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View codeButton = codeLogin.findViewById(R.id.btn_login);
        EditText code = codeLogin.findViewById(R.id.edt_code);
        ((EditText) codeLogin.findViewById(R.id.edt_phone)).setText("13800138000");
        // With a full phone number, three code digits leave the button disabled and the fourth
        // enables it.
        code.setText("123");
        assertFalse(codeButton.isEnabled());
        code.setText("1234");
        assertTrue(codeButton.isEnabled());

        LoginPassWordActivity passwordLogin = Robolectric.buildActivity(LoginPassWordActivity.class).setup().get();
        View passwordButton = passwordLogin.findViewById(R.id.btn_login);
        EditText phone = passwordLogin.findViewById(R.id.edt_phone);
        EditText password = passwordLogin.findViewById(R.id.edt_password);
        // A ten-digit phone with a six-character password stays disabled, and so does an
        // eleven-digit phone with five characters.
        phone.setText("1380013800");
        password.setText("secret");
        assertFalse(passwordButton.isEnabled());
        phone.setText("13800138000");
        password.setText("secre");
        assertFalse(passwordButton.isEnabled());
        password.setText("secret");
        assertTrue(passwordButton.isEnabled());
        // The phone completed after the password enables it too.
        phone.setText("1380013800");
        // Shortening the phone again disables the button.
        assertFalse(passwordButton.isEnabled());
        phone.setText("13800138000");
        assertTrue(passwordButton.isEnabled());
    }
}
