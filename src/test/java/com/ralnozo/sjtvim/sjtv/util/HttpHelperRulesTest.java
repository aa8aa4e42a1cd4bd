/*
 * Checks how HttpHelper.postForm routes a reply by its JSON code, against a local Replies server
 * whose address goes into the "sjtv.server" system property before each test. Each post records
 * the status handed to the callback under its path in answered, or -1 on failure, and answer waits
 * through Screen.until for that entry. Code 10000 reaches onResponse as 10000. Every other JSON
 * code shown reaches it as -10000, and 10003 and 10001 also drop the login. A body that is not
 * JSON is only logged.
 */
package com.ralnozo.sjtvim.sjtv.util;

import android.app.Activity;
import android.app.Application;

import com.ralnozo.sjtvim.business.NameValuePair;
import com.ralnozo.sjtvim.business.Replies;
import com.ralnozo.sjtvim.sjtv.callback.HttpCallback;
import com.ralnozo.sjtvim.sjtv.information.Screen;
import com.ralnozo.sjtvim.sjtv.user.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** sjtv.util.HttpHelper.postForm: the reply's code decides which callback runs and what the user sees. */
@RunWith(RobolectricTestRunner.class)
public class HttpHelperRulesTest {

    /**
     * Local server that answers each path registered through on(...) with its fixed body; started
     * in start and stopped in stop.
     */
    private Replies replies;
    /**
     * Maps a path to the status its callback received, or -1 from onFailure; a missing key means
     * no callback has run for that path.
     */
    private final Map<String, Integer> answered = new HashMap<>();

    @Before
    public void start() throws Exception {
        // Clears any login an earlier test left in the static, so each case starts logged out.
        AppState.loginInfo = null;
        // The "page" reply is HTML, to reach the non-JSON branch, and "odd" carries 10005, a code
        // none of the other replies use.
        replies = new Replies().on("ok", "{\"code\":10000,\"msg\":\"获取成功\"}")
                .on("notice", "{\"code\":10002,\"msg\":\"请选择频道\"}")
                .on("expired", "{\"code\":10003,\"msg\":\"登录已过期\"}").on("page", "<html>busy</html>")
                .on("elsewhere", "{\"code\":10001,\"msg\":\"已在别处登录\"}").on("odd", "{\"code\":10005,\"msg\":\"x\"}");
        // Points the app's requests at the local server; stop clears it again so later tests don't
        // reach a stopped port.
        System.setProperty("sjtv.server", replies.url());
    }

    @After
    public void stop() {
        System.clearProperty("sjtv.server");
        replies.stop();
    }

    /**
     * Sends an empty form; if neither callback runs, nothing is recorded for the path.
     */
    private void post(Activity screen, String path) {
        HttpHelper.postForm(screen, "https://api.newsportal.example/Advert/" + path, new ArrayList<NameValuePair>(),
                new HttpCallback() {
                    public void onResponse(Call call, String content, int status) {
                        answered.put(path, status);
                    }

                    public void onFailure(Call call, IOException error) {
                        answered.put(path, -1);
                    }
                });
    }

    /**
     * Returns only once the callback has stored a status, waiting through Screen.until with a
     * limit of 10.
     */
    private int answer(Activity screen, String path) throws InterruptedException {
        post(screen, path);
        Screen.until("the reply to " + path, () -> answered.containsKey(path), 10);
        return answered.get(path);
    }

    @Test
    public void replyCodeChoosesTheCallbackAndWhatTheUserSees() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A plain Activity is enough here: postForm uses it to show toasts and to start
        // LoginActivity.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(10000, answer(screen, "ok"));
        // Code 10002 gives the callback -10000 and shows the reply's msg as a toast.
        assertEquals(-10000, answer(screen, "notice"));
        assertEquals("请选择频道", ShadowToast.getTextOfLatestToast());

        // A member whose login has expired is logged out and sent to log in again.
        PrefsUtil.saveUserPref(app, "user_info_json", "{\"code\":10000,\"data\":{\"id\":7,\"token\":\"t7\"}}");
        // Loads the saved login into AppState.loginInfo, so the 10003 reply has a login to drop.
        CommonUtils.loadLoginInfo(app);
        assertEquals(-10000, answer(screen, "expired"));
        assertNull(AppState.loginInfo);
        // The saved "user_info_json" is emptied as well as the in-memory login.
        assertEquals("", PrefsUtil.getUserPref(app, "user_info_json", ""));
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("登录已过期", ShadowToast.getTextOfLatestToast());

        // A login taken over elsewhere logs out too, and a code the app doesn't know still gets an answer.
        PrefsUtil.saveUserPref(app, "user_info_json", "{\"code\":10000,\"data\":{\"id\":7,\"token\":\"t7\"}}");
        CommonUtils.loadLoginInfo(app);
        assertEquals(-10000, answer(screen, "elsewhere"));
        assertNull(AppState.loginInfo);
        // The unknown code 10005 still reaches onResponse with -10000, not onFailure.
        assertEquals(-10000, answer(screen, "odd"));

        // A reply that is not JSON is logged and reaches no callback.
        post(screen, "page");
        // No callback runs for HTML, so this waits on the "dd" log tag rather than on answered.
        Screen.until("the reply to be logged", () -> ShadowLog.getLogsForTag("dd").stream()
                .anyMatch(log -> log.msg.contains("page --- 返回数据非json数据")), 10);
        assertFalse(answered.containsKey("page"));
    }
}
