/*
 * Drives WebViewActivity, whose id names a WebView, and WebViewForWatchActivity, whose id names a
 * frame around one. Both are driven through Robolectric, which reports loads, evaluated scripts
 * and the "JsInteface" bridge through ShadowWebView. Login state comes from "user_info_json" in
 * the user prefs. Each signed-in test clears those prefs and AppState.loginInfo in finally, so
 * later tests start logged out. The intents carry "type", "url", "id" and "title" extras for the
 * screens to read.
 */
package com.ralnozo.sjtvim.sjtv.webactivity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.sjtv.information.Screen;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.PrefsUtil;
import com.ralnozo.sjtvim.sjtv.util.WebViewUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The H5 pages: the article page (system WebView) and the TV page (X5 WebView). */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    @Before
    public void loggedOut() {
        // Start logged out, whatever an earlier test left in this static.
        AppState.loginInfo = null;
    }

    private static Intent page(Class<?> screen) {
        // Intent aimed at the given screen in the Robolectric application; each test adds its own
        // extras.
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    @Test
    public void articlePageLoadsItsUrlAndTheScriptBridgeDrivesIt() {
        Intent intent = page(WebViewActivity.class).putExtra("type", "1")
                .putExtra("url", "https://h5.example/#/article/7").putExtra("title", "沈阳新闻");
        // setup runs create, start and resume, so the URL has been loaded by the time get returns.
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();

        assertEquals("沈阳新闻", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.web_view));
        assertEquals("https://h5.example/#/article/7", web.getLastLoadedUrl());
        // Looked up by the exact name it was registered under, "JsInteface".
        WebViewUtil.JsBridge bridge = (WebViewUtil.JsBridge) web.getJavascriptInterface("JsInteface");

        // The page hands over its share link: the share button shows.
        View share = activity.findViewById(R.id.imgbtn_right);
        // The share button stays hidden until the page hands over a share link.
        assertEquals(View.GONE, share.getVisibility());
        // Calls the bridge method directly, as page script would, and the button shows at once on
        // this thread.
        bridge.getShareUrl("https://h5.example/share/7");
        assertEquals(View.VISIBLE, share.getVisibility());
    }

    /** A signed-in user who taps like before the page's like state has loaded is not sent to log in. */
    @Test
    public void aSignedInLikeTapBeforeTheStateLoadsOpensNoLogin() {
        // Only the saved login is written here; AppState.loginInfo is left null before the screens
        // start.
        PrefsUtil.saveUserPref(RuntimeEnvironment.getApplication(), "user_info_json",
                "{\"code\":10000,\"data\":{\"id\":7,\"token\":\"token7\"}}");
        try {
            WebViewActivity article = Robolectric.buildActivity(WebViewActivity.class, page(WebViewActivity.class)
                    .putExtra("type", "1").putExtra("id", "101").putExtra("url", "https://h5.example/a")).setup().get();
            // Tapped before any like state has come back for news "101".
            article.findViewById(R.id.imgbtn_zan).performClick();
            // No next started activity means no login screen was opened.
            assertNull(shadowOf(article).getNextStartedActivity());
            // Type "8" with id "19" opens the TV page, where the same tap rule is checked.
            WebViewForWatchActivity tv = Robolectric.buildActivity(WebViewForWatchActivity.class,
                    page(WebViewForWatchActivity.class).putExtra("type", "8").putExtra("id", "19")).setup().get();
            tv.findViewById(R.id.imgbtn_zan).performClick();
            assertNull(shadowOf(tv).getNextStartedActivity());
        } finally {
            // In finally, so a failed assert does not leave the login saved for other tests.
            PrefsUtil.clearUserPrefs(RuntimeEnvironment.getApplication());
            AppState.loginInfo = null;
        }
    }

    /** Signed in, the TV page is told the user's id once it has loaded; a page of another host that a link leads to is not. */
    @Test
    public void theUsersIdGoesOnlyToPagesOfTheScreensHost() throws Exception {
        PrefsUtil.saveUserPref(RuntimeEnvironment.getApplication(), "user_info_json",
                "{\"code\":10000,\"data\":{\"id\":7,\"token\":\"token7\",\"phone\":\"13700001111\"}}");
        try {
            WebViewForWatchActivity tv = Robolectric.buildActivity(WebViewForWatchActivity.class,
                    page(WebViewForWatchActivity.class).putExtra("type", "8").putExtra("id", "19")).setup().get();
            // The TV page's view is a frame, so the shadow must wrap its first child, the system
            // WebView.
            WebView web = (WebView) ((ViewGroup) tv.findViewById(R.id.web_view)).getChildAt(0);
            ShadowWebView x5 = shadowOf(web);
            // Progress 100 marks a finished load, the point at which the page is told the user.
            x5.getWebChromeClient().onProgressChanged(web, 100);
            // The script carries the saved id and phone, here '7' and '13700001111'.
            Screen.until("the user's id", () -> "javascript:getBwgUserId('7', '13700001111')".equals(x5.getLastEvaluatedJavascript()), 5);

            // After a load of another host finishes, the script carries '-1' for both values
            // instead.
            web.loadUrl("https://elsewhere.example/page");
            x5.getWebChromeClient().onProgressChanged(web, 100);
            Screen.until("no user", () -> "javascript:getBwgUserId('-1', '-1')".equals(x5.getLastEvaluatedJavascript()), 5);
        } finally {
            PrefsUtil.clearUserPrefs(RuntimeEnvironment.getApplication());
            AppState.loginInfo = null;
        }
    }

    /** Coming back (from login, sharing or the file chooser) keeps the page: no second set-up and load. */
    @Test
    public void pagesAreNotSetUpAgainOnResume() {
        ActivityController<WebViewActivity> article = Robolectric.buildActivity(WebViewActivity.class,
                page(WebViewActivity.class).putExtra("type", "1").putExtra("url", "https://h5.example/a")).setup();
        ShadowWebView web = shadowOf((WebView) article.get().findViewById(R.id.web_view));
        Object bridge = web.getJavascriptInterface("JsInteface");
        // pause then resume, as when coming back from another screen.
        article.pause().resume();
        // The same bridge object shows the interface was not added again, so the page was not set
        // up anew.
        assertSame(bridge, web.getJavascriptInterface("JsInteface"));

        ActivityController<WebViewForWatchActivity> tv = Robolectric.buildActivity(WebViewForWatchActivity.class,
                page(WebViewForWatchActivity.class).putExtra("type", "8").putExtra("id", "19")).setup();
        // The X5 view is a frame around the system WebView.
        ShadowWebView x5 = shadowOf((WebView) ((ViewGroup) tv.get().findViewById(R.id.web_view)).getChildAt(0));
        // The TV page's URL ends with "/#/Jm/" followed by the id extra.
        assertTrue(x5.getLastLoadedUrl().endsWith("/#/Jm/19"));
        bridge = x5.getJavascriptInterface("JsInteface");
        tv.pause().resume();
        assertSame(bridge, x5.getJavascriptInterface("JsInteface"));
    }
}
