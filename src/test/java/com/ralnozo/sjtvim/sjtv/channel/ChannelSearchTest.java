/*
 * Drives the channel search screens with Robolectric against StubServer, with the member signed in
 * anew before each test. It covers the hot lists, a search across the four result pages, opening a
 * radio whose listen the server records, and keeping and deleting the search history. It also
 * covers the TV web page's request for a video address and a login refused after the same account
 * signs in elsewhere. AppState's static login and selection are reset and the sjtv.server property
 * is set before each test, then cleared after it, because they outlive a test.
 */
package com.ralnozo.sjtvim.sjtv.channel;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.sjtv.channel.adapter.ListenRadioAdapter;
import com.ralnozo.sjtvim.sjtv.information.Screen;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.startapp.StartAppActivity;
import com.ralnozo.sjtvim.sjtv.user.LoginActivity;
import com.ralnozo.sjtvim.sjtv.user.SignIn;
import com.ralnozo.sjtvim.sjtv.util.DesCipher;
import com.ralnozo.sjtvim.sjtv.util.WebViewUtil;
import com.ralnozo.sjtvim.sjtv.webactivity.WebViewForWatchActivity;
import com.ralnozo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The channel search (live rooms, TV, radio, video) and a radio's page, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class ChannelSearchTest {

    /**
     * A fresh server for each test; its log lines are what the tests check server-side effects
     * against.
     */
    private StubServer server;

    @Before
    public void start() throws Exception {
        // Static state carries over between tests in the same JVM, so an earlier login or tab
        // choice is cleared first.
        AppState.loginInfo = null;
        AppState.selectedIndex = 0;
        server = StubServer.start(0);
        // The app finds the server through this property, so it must be set before SignIn and
        // before any screen loads.
        System.setProperty("sjtv.server", server.url());
        // Signs in as the member whose id the server's log lines show as 601.
        SignIn.withPassword("13700001111", "pass1234");
    }

    @After
    public void stop() {
        // The property is cleared first so no later test reaches a stopped server.
        System.clearProperty("sjtv.server");
        server.stop();
    }

    private static SchChannelActivity searchPage() throws InterruptedException {
        SchChannelActivity page = Robolectric.buildActivity(SchChannelActivity.class).setup().get();
        // The hot anchors appear only once the page's data has loaded, so they serve as the sign
        // that the page is ready.
        Screen.until("the hot anchors", () -> !Screen.texts(page.findViewById(R.id.tfl_sch_anchor)).isEmpty(), 10);
        return page;
    }

    /** The lists of the four pages (live, TV, radio, video), each page shown once as the user swipes through them. */
    private static List<RecyclerView> lists(SchChannelResultActivity results) {
        // A ViewPager keeps only the current page and its neighbours attached, so each page has to
        // be made current for its list to exist.
        ViewPager pager = results.findViewById(R.id.vp_content);
        // The set keeps each list once, in the order first met, although neighbouring pages show
        // up under several positions.
        Set<RecyclerView> lists = new LinkedHashSet<>();
        for (int i = 0; i < 4; i++) {
            pager.setCurrentItem(i);
            for (int c = 0; c < pager.getChildCount(); c++) {
                // Each page's layout uses the same id for its list, so the lookup is made per
                // child.
                lists.add(pager.getChildAt(c).findViewById(R.id.rv_video));
            }
        }
        return new ArrayList<>(lists);
    }

    @Test
    public void searchFindsRoomsAndProgrammesKeepsTheWordAndOpensARadio() throws Exception {
        SchChannelActivity page = searchPage();
        assertEquals(Arrays.asList("老周", "小雨"), Screen.texts(page.findViewById(R.id.tfl_sch_anchor)));
        assertEquals(Arrays.asList("聊天", "美食", "户外"), Screen.texts(page.findViewById(R.id.tfl_sch_classification)));
        EditText box = page.findViewById(R.id.edt_sch);
        box.setText("城市");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Submitting from the keyboard starts the result screen instead of searching in place.
        Intent intent = Screen.nextStarted(10);
        assertEquals("城市", intent.getStringExtra("searchContent"));

        // Each page holds its hidden first row, then what the word finds.
        SchChannelResultActivity results = Robolectric.buildActivity(SchChannelResultActivity.class, intent).setup().get();
        // There are four lists, in the order they were met; the radio list is told apart below by
        // its adapter type.
        List<RecyclerView> lists = lists(results);
        List<String> found = new ArrayList<>();
        View radioRow = null;
        for (RecyclerView list : lists) {
            // Two rows each: the hidden first row and the one match.
            Screen.until("the results of a page", () -> Screen.count(list) == 2, 10);
            View row = Screen.row(list, 1);
            found.addAll(Screen.texts(row));
            // Keeps the row of the radio page, recognised by its ListenRadioAdapter, for the click
            // below.
            radioRow = list.getAdapter() instanceof ListenRadioAdapter ? row : radioRow;
        }
        assertEquals(4, lists.size());
        // Across the pages the word matches a room, a category tag, an anchor, a TV channel, a
        // radio and a video; the message lists what was found.
        assertTrue(found.toString(), found.containsAll(Arrays.asList("城市夜话", "#聊天", "小雨", "城市生活频道", "城市之声", "城市夜景宣传片")));

        // A radio opens in the player; a member's listen is recorded.
        radioRow.findViewById(R.id.ll_item).performClick();
        // The click starts the player, whose intent is built into an activity by hand below.
        Intent radio = Screen.nextStarted(10);
        ListenRadioDetailActivity player = Robolectric.buildActivity(ListenRadioDetailActivity.class, radio).setup().get();
        assertEquals("城市之声", ((TextView) player.findViewById(R.id.tv_sing_name)).getText().toString());
        assertEquals("主播：林夕", ((TextView) player.findViewById(R.id.tv_sing_author)).getText().toString());
        // The server logs the listen as record/add with the result 10000.
        Screen.until("the listen recorded", () -> server.logLines().contains("record/add -> 10000"), 10);

        // The word is kept for the member; deleting clears it here and on the server.
        SchChannelActivity again = searchPage();
        // The word typed earlier now heads the history loaded for this member.
        assertEquals(Collections.singletonList("城市"), Screen.texts(again.findViewById(R.id.tfl_sch_history)));
        // Holds the current first anchor view: a reload rebuilds the flow layout, so a different
        // child there shows the reload took place.
        View hotAnchor = ((ViewGroup) again.findViewById(R.id.tfl_sch_anchor)).getChildAt(0);
        again.findViewById(R.id.img_delete_history).performClick();
        // Deletion goes to the server first, and the log line shows it arrived for member 601.
        Screen.until("the records deleted", () -> server.logLines().contains("search records of 601 deleted"), 10);
        // The same screen reloads after the deletion: its history stays empty.
        Screen.until("the screen reloaded", () -> ((ViewGroup) again.findViewById(R.id.tfl_sch_anchor)).getChildAt(0) != hotAnchor, 10);
        // After the reload the history is empty on this same screen.
        assertEquals(Collections.emptyList(), Screen.texts(again.findViewById(R.id.tfl_sch_history)));
        // A new search page also shows none, so the history is gone from the server and not just
        // from the view.
        assertTrue(Screen.texts(searchPage().findViewById(R.id.tfl_sch_history)).isEmpty());

        // A word nothing holds: every page shows its empty view.
        EditText box2 = results.findViewById(R.id.edt_sch);
        // Searching again from the result screen's own box refreshes its pages in place.
        box2.setText("火星");
        box2.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Lists are looked up again because the new search can rebuild the pages.
        for (RecyclerView list : lists(results)) {
            View view = list;
            // The empty view is not inside the list, so the walk climbs ancestors until one holds
            // it; it stops at the page's own root.
            while (view.findViewById(R.id.ll_layout) == null) {
                view = (View) view.getParent();
            }
            View empty = view.findViewById(R.id.ll_layout);
            // Each page's empty view must turn visible within the wait limit.
            Screen.until("an empty page", () -> empty.getVisibility() == View.VISIBLE, 10);
        }
    }

    /** The TV page (X5) asks for a programme's video address; the padding the server adds, the page's side strips. */
    @Test
    public void tvPageGetsTheProgrammesVideoAddress() throws Exception {
        // The app's start fetches the key that the page's request is encrypted with.
        Robolectric.buildActivity(StartAppActivity.class).setup();
        // The page's request cannot be encrypted until StartAppActivity has stored this key.
        Screen.until("the app's key", () -> !TextUtils.isEmpty(DesCipher.defaultKey), 10);
        // Type "8" with id "11" opens programme 11 on the TV page.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewForWatchActivity.class)
                .putExtra("type", "8").putExtra("id", "11");
        WebViewForWatchActivity page = Robolectric.buildActivity(WebViewForWatchActivity.class, intent).setup().get();
        // The web_view id is a container, and the WebView is its first child.
        ShadowWebView web = shadowOf((WebView) ((ViewGroup) page.findViewById(R.id.web_view)).getChildAt(0));
        ((WebViewUtil.JsBridge) web.getJavascriptInterface("JsInteface")).js_h5_functionZZ("11");
        // The answer arrives asynchronously as a call back into the page's script, so the test
        // waits for it.
        Screen.until("the video address", () -> String.valueOf(web.getLastEvaluatedJavascript()).contains("functionWW"), 10);
        // The address reaches the page as a quoted JavaScript string with each slash escaped as
        // "\/".
        assertEquals("javascript:js_h5_functionWW(\"https:\\/\\/live.sjtv.example\\/tv\\/11.m3u8\")", web.getLastEvaluatedJavascript());
    }

    /**
     * Signed in again on another phone, the member's old login is refused: the word stays on this
     * phone only and the app logs out; then, a guest, deleting the history asks to log in.
     */
    @Test
    public void staleLoginKeepsTheSearchWordOnThePhoneOnly() throws Exception {
        // Signs the same account in directly over HTTP as a second phone would, which makes the
        // app's own login stale.
        HttpURLConnection other = (HttpURLConnection) new URL(server.url() + "User/Login").openConnection();
        other.setDoOutput(true);
        other.getOutputStream().write("userName=13700001111&password=pass1234".getBytes(StandardCharsets.UTF_8));
        // Only a 200 reply confirms that the second login took place.
        assertEquals(200, other.getResponseCode());

        EditText box = searchPage().findViewById(R.id.edt_sch);
        box.setText("老街");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search still opens its results even though the login is refused.
        assertEquals("老街", Screen.nextStarted(10).getStringExtra("searchContent"));
        // The refused login has logged the app out.
        assertNull(AppState.loginInfo);
        // No search record reached the server for the refused member.
        assertFalse(server.logLines().toString().contains("search record of"));

        SchChannelActivity guest = searchPage();
        // The word was still kept on the phone and shows for the guest.
        assertEquals(Collections.singletonList("老街"), Screen.texts(guest.findViewById(R.id.tfl_sch_history)));
        guest.findViewById(R.id.img_delete_history).performClick();
        // As a guest, deleting asks for a login first.
        assertEquals(LoginActivity.class.getName(), Screen.nextStarted(1).getComponent().getClassName());
        // The local history is cleared all the same, as a new page shows.
        assertTrue(Screen.texts(searchPage().findViewById(R.id.tfl_sch_history)).isEmpty());
    }
}
