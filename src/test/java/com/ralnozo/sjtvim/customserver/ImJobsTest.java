package com.ralnozo.sjtvim.customserver;

import android.content.Intent;
import android.widget.EditText;

import com.ralnozo.sdk.AccountManager;
import com.ralnozo.sdkjar.push.PushService;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.accounts.Login;
import com.ralnozo.sjtvim.personal.PersonalMainSetting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.ralnozo.sjtvim.customserver.ImSession.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The IM jobs from the app's own screens, against the server replacement's IM server. */
@RunWith(RobolectricTestRunner.class)
public class ImJobsTest {

    private ImSession im;

    @Before
    public void startServer() throws Exception {
        im = new ImSession();
    }

    @After
    public void stopServer() {
        im.stop();
    }

    private boolean logged(String line) {
        return im.server.logLines().contains(line);
    }

    /** Job 1: sign up (again: refused), sign in (an unknown number: refused; the socket connects), sign out. */
    @Test
    public void imAccountSignUpSignInAndOut() throws Exception {
        im.signUp("13800000001", "secret1");
        im.signUp("13800000001", "other");
        assertEquals("该账号已注册", ShadowToast.getTextOfLatestToast());
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.login_name_edittext)).setText("13900000009");
        ((EditText) login.findViewById(R.id.login_pwd_edittext)).setText("secret1");
        login.findViewById(R.id.login_btn).performClick();
        until("the unknown number refused", () -> "账号不存在，请先注册".equals(ShadowToast.getTextOfLatestToast()), 5);

        String id = im.signIn("13800000001", "secret1");
        assertTrue(logged("im: registered 13800000001 as user " + id));
        assertTrue(logged("im socket: " + id + " connected"));
        assertEquals(id, AccountManager.getInstance().getUserId());

        Robolectric.buildActivity(PersonalMainSetting.class).setup().get()
                .findViewById(R.id.personal_main_setting_exit).performClick();
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(PushService.class.getName(), stopped.getComponent().getClassName());
        im.service.destroy();
        im.service = null;
        until("the sign-out", () -> logged("im socket: " + id + " signed out") && logged("im: user " + id + " online state 0"), 5);
        assertFalse(im.server.imSocket.isOnline(id));
        assertFalse(AccountManager.isLoggedIn());
    }
}
