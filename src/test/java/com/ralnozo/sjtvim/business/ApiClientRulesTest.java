/*
 * Checks the codes that business.ApiClient.postApi hands its callers when the reply is not usable.
 * A path with no reply and a path with an HTML page both decode to -10005, and with no active
 * network the same page gives -10006. A reply with code 10003 empties the saved user JSON and
 * shows its msg in a toast. code() turns the raw reply into a Base_S_Bean through GsonUtil, so
 * each check compares only the code.
 */
package com.ralnozo.sjtvim.business;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.ralnozo.sjtvim.sjtv.bean.Base_S_Bean;
import com.ralnozo.sjtvim.sjtv.util.GsonUtil;
import com.ralnozo.sjtvim.sjtv.util.PrefsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** business.ApiClient.postApi: what its callers get when the reply is missing, not JSON, or says the login expired. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientRulesTest {

    private Replies replies;

    @Before
    public void start() throws Exception {
        // Advert/empty matches neither entry, so it stands for the case with no reply.
        replies = new Replies().on("page", "<html>busy</html>").on("expired", "{\"code\":10003,\"msg\":\"登录已过期\"}");
        System.setProperty("sjtv.server", replies.url());
    }

    @After
    public void stop() {
        System.clearProperty("sjtv.server");
        replies.stop();
    }

    private static int code(String path) {
        // Sent with an empty parameter list; only the path changes from check to check.
        return GsonUtil.fromJson(ApiClient.postApi(path, new ArrayList<NameValuePair>()), Base_S_Bean.class).getCode();
    }

    @Test
    public void emptyOrNonJsonReplyIsStillLoadingAndNoNetworkHasItsOwnCode() {
        assertEquals(-10005, code("Advert/empty"));
        assertEquals(-10005, code("Advert/page"));
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The reply for Advert/page is the same as before, so the change from -10005 to -10006
        // comes from the missing network alone.
        assertEquals(-10006, code("Advert/page"));
    }

    @Test
    public void expiredLoginClearsTheUserPrefsAndTellsTheUser() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(BaseActivity.class).setup();
        PrefsUtil.saveUserPref(app, "user_info_json", "{\"code\":10000,\"data\":{\"id\":7,\"token\":\"t7\"}}");
        assertEquals(10003, code("Advert/expired"));
        // The empty default passes whether the key was removed or set to an empty string.
        assertEquals("", PrefsUtil.getUserPref(app, "user_info_json", ""));
        // The toast is posted to the main looper, so it only exists after the looper idles.
        ShadowLooper.idleMainLooper();
        assertEquals("登录已过期", ShadowToast.getTextOfLatestToast());
    }
}
