/*
 * Robolectric tests that hand push messages to the app through each phone maker's push SDK entry
 * point and check which screen the app starts next. MiPush, Meizu and vivo messages arrive as
 * broadcasts to the app's receivers, and HMS and OPPO messages arrive as service starts. Each test
 * talks to a fresh StubServer whose url goes into the sjtv.server property. Before each test the
 * static login and running flags are cleared and the activities queued by the application's own
 * start are drained, so each test sees only the intents it causes. The helpers build news
 * payloads, send a MiPush click, tap the last posted notification and count server log lines.
 */
package com.ralnozo.sjtvim.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.coloros.mcssdk.PushService;
import com.huawei.hms.push.HmsMessageService;
import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.ralnozo.sdk.utils.PushUtil;
import com.ralnozo.sdkjar.model.SocketConfigStore;
import com.ralnozo.sdkjar.push.model.PushConfig;
import com.ralnozo.sjtvim.MainActivity;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.liveplayer.AliyunPlayerSkinWithPlayerActivity;
import com.ralnozo.sjtvim.openlive.entity.LiveEntity;
import com.ralnozo.sjtvim.sjtv.information.InformationMessageActivityForPush;
import com.ralnozo.sjtvim.sjtv.information.Screen;
import com.ralnozo.sjtvim.sjtv.my.NoticeListActivity;
import com.ralnozo.sjtvim.sjtv.my.NoticeMeaageActivity;
import com.ralnozo.sjtvim.sjtv.startapp.StartAppActivity;
import com.ralnozo.sjtvim.sjtv.user.LoginPassWordActivity;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.WebViewUtil;
import com.ralnozo.sjtvim.sjtv.webactivity.WebViewActivityForPush;
import com.ralnozo.stubserver.StubServer;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pushes handed to the app by each vendor's SDK, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    /**
     * A new server is made for each test, so its log lines, which requests counts, hold only what
     * this test caused.
     */
    private StubServer server;
    private Application app;

    @Before
    public void start() throws Exception {
        // The server is started with port 0, and its url is read back from it rather than built
        // here.
        server = StubServer.start(0);
        System.setProperty("sjtv.server", server.url());
        app = RuntimeEnvironment.getApplication();
        // Static fields outlive a test in the same process, so every test starts logged out with
        // the home-screen flag off.
        AppState.loginInfo = null;
        PushUtil.running = false;
        // The loop body is empty because getNextStartedActivity removes one intent on each call,
        // and the loop ends once the queue is empty.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the application's own start asked for
        }
    }

    @After
    public void stop() {
        // Undoes the property set in start before the server goes away.
        System.clearProperty("sjtv.server");
        server.stop();
    }

    private static String news(int id) {
        // The payload of a news push, type 1 with the given id; news(101) gives
        // {"type":1,"id":101}.
        return "{\"type\":1,\"id\":" + id + "}";
    }

    /** The screen the app opens next, its class and the news id it shows. */
    private static void opens(Class<?> screen, String newsId, Intent opened) {
        // Compares the component's class name, so the started intent must be explicit, since a
        // null component would throw here.
        assertEquals(screen.getName(), opened.getComponent().getClassName());
        // The id extra is read as a string, so callers pass "101", not 101.
        assertEquals(newsId, opened.getStringExtra("id"));
    }

    /** A click on a Xiaomi notification, as MiPush hands it to the app's receiver. */
    private void miClick(String content) {
        // The app's package is set so only its own receiver gets the broadcast; EXTRA_KIND
        // "clicked" marks it as a notification tap.
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(app.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, new MiPushMessage(content))
                .putExtra(PushMessageReceiver.EXTRA_KIND, "clicked"));
    }

    /** The last notification the vendor's push service shows, clicked: the screen it starts. */
    private Intent clickNotification() throws Exception {
        // Takes every notification the shadow NotificationManager holds and uses the last one in
        // the list.
        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        // Sending the content PendingIntent plays the user's tap; with no notifications, get(-1)
        // throws.
        shown.get(shown.size() - 1).contentIntent.send();
        // Returns the screen the tap started.
        return Screen.nextStarted(1);
    }

    @Test
    public void newsPushOfEachVendorOpensTheNewsItNames() throws Exception {
        // Xiaomi, the app not running: the click starts the app, whose home screen opens the news.
        miClick(news(101));
        // The longer wait covers the app starting from scratch.
        Intent start = Screen.nextStarted(5);
        // With the app not running, the tap first lands on the start screen, not on the news.
        assertEquals(StartAppActivity.class.getName(), start.getComponent().getClassName());
        // Building MainActivity brings up the home screen, and only then is the pending news 101
        // opened.
        Robolectric.buildActivity(MainActivity.class).setup();
        // News 101 opens the native news screen, while 102 below, a payload of the same shape,
        // opens the web screen instead.
        opens(InformationMessageActivityForPush.class, "101", Screen.nextStarted(10));

        // Meizu, the home screen running: the news (a web page, titleimg 0) opens at once.
        app.sendBroadcast(new Intent(MzPushMessageReceiver.ACTION_MESSAGE).setPackage(app.getPackageName())
                .putExtra(MzPushMessageReceiver.EXTRA_METHOD, "notification_clicked")
                .putExtra(MzPushMessageReceiver.EXTRA_CONTENT, news(102)));
        // MainActivity built above is still up, so no start screen comes before the news.
        opens(WebViewActivityForPush.class, "102", Screen.nextStarted(10));

        // vivo: a click is handled at once, running or not.
        app.sendBroadcast(new Intent(OpenClientPushMessageReceiver.ACTION_RECEIVE).setPackage(app.getPackageName())
                .putExtra(OpenClientPushMessageReceiver.EXTRA_NOTIFICATION, new UPSNotificationMessage(1, news(103))));
        // No MainActivity step is needed here, because the news screen is the very next start.
        opens(InformationMessageActivityForPush.class, "103", Screen.nextStarted(10));

        // Huawei and OPPO: the notification opens the app's push screen, which opens the news.
        Intent click = new Intent().setClassName(app, HuaWeiPushActivity.class.getName()).putExtra("news", news(104));
        // The HMS service gets a notification message whose EXTRA_INTENT is the click intent
        // serialized with toUri, which the posted notification fires on tap.
        Robolectric.buildService(HuaweiPushService.class, new Intent(HmsMessageService.ACTION_MESSAGING_EVENT)
                .putExtra(HmsMessageService.EXTRA_MESSAGE_TYPE, "notification")
                .putExtra(HmsMessageService.EXTRA_TITLE, "老旧小区改造完成八成")
                .putExtra(HmsMessageService.EXTRA_INTENT, click.toUri(Intent.URI_INTENT_SCHEME))).create().startCommand(0, 1);
        // The tap gives back the click intent aimed at HuaWeiPushActivity with the news extra.
        Intent huawei = clickNotification();
        // Checks that the EXTRA_TITLE text reached the shown notification's title.
        assertEquals("老旧小区改造完成八成", shadowOf(shadowOf(app.getSystemService(NotificationManager.class))
                .getAllNotifications().get(0)).getContentTitle());
        // The push screen is built from the tapped intent and forwards the news to the news
        // screen.
        Robolectric.buildActivity(HuaWeiPushActivity.class, huawei).setup();
        opens(InformationMessageActivityForPush.class, "104", Screen.nextStarted(10));

        // OPPO gets the click activity by class name and the action parameters as JSON whose
        // "news" field is the payload quoted as a string, e.g. {"news":"{\"type\":1,\"id\":105}"}.
        Robolectric.buildService(OppoPushMessageService.class, new Intent(PushService.ACTION_RECEIVE_MESSAGE)
                .putExtra(PushService.EXTRA_TYPE, "notification")
                .putExtra(PushService.EXTRA_CLICK_ACTIVITY, OppoPushActivity.class.getName())
                .putExtra(PushService.EXTRA_ACTION_PARAMETERS, "{\"news\":" + JSONObject.quote(news(105)) + "}"))
                .create().startCommand(0, 1);
        // As with Huawei, the notification's tap opens OppoPushActivity, which then opens the
        // news.
        Robolectric.buildActivity(OppoPushActivity.class, clickNotification()).setup();
        opens(InformationMessageActivityForPush.class, "105", Screen.nextStarted(10));
    }

    /** How many requests of path the server has had. */
    private long requests(String path) {
        // Matches a fragment anywhere in a line, so the path argument can be a report text or a
        // "path -> code" pair.
        return server.logLines().stream().filter(line -> line.contains(path)).count();
    }

    @Test
    public void startRegistersWithTheMakersPushAndBootStartsTheSavedSession() throws Exception {
        // A set, so a maker handed a token already given to another one shrinks it and fails the
        // size check.
        Set<String> tokens = new HashSet<>();
        String[] makers = {"Xiaomi", "Meizu", "HUAWEI", "vivo", "OPPO"};
        for (int i = 0; i < makers.length; i++) {
            // The manufacturer decides which maker's push SDK MainActivity registers with.
            ShadowBuild.setManufacturer(makers[i]);
            // Cleared so that assertFalse proves this maker's start produced the token, not a
            // leftover from the previous round.
            PushRegistrar.registrationId = "";
            // The text the server logs once this maker's token is reported.
            String report = "phone model of user 0: " + makers[i];
            Robolectric.buildActivity(MainActivity.class).setup();
            // Polls until that report reaches the server, with a limit of 10.
            Screen.until(makers[i] + "'s token reported", () -> requests(report) > 0, 10);
            assertFalse(makers[i], PushRegistrar.registrationId.isEmpty());
            tokens.add(PushRegistrar.registrationId);
        }
        // Five makers must give five distinct tokens.
        assertEquals("one token per maker", makers.length, tokens.size());

        // After a login the IM session's socket config is kept; at boot the receiver starts its service.
        PushConfig config = new PushConfig();
        config.setHost("127.0.0.1");
        config.setPort(1);
        config.setId("42");
        // The saved config is the session the boot receiver is expected to start.
        SocketConfigStore.saveSocketConfig(app, config);
        // Drains the services the MainActivity builds above started, so the next one queued is the
        // boot receiver's.
        while (shadowOf(app).getNextStartedService() != null) {
            // what the starts above asked for
        }
        // No package is set, so this system broadcast reaches any receiver registered for it.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // peek leaves the intent queued for the assertion below to take.
        Screen.until("the boot broadcast", () -> shadowOf(app).peekNextStartedService() != null, 5);
        // The qualified name is needed because the imported PushService is the OPPO SDK class with
        // the same simple name.
        assertEquals(com.ralnozo.sdkjar.push.PushService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void pushOfAnItemTheServerDoesNotKnowOpensNothing() throws Exception {
        // A vivo click for id 999, which the server does not know.
        app.sendBroadcast(new Intent(OpenClientPushMessageReceiver.ACTION_RECEIVE).setPackage(app.getPackageName())
                .putExtra(OpenClientPushMessageReceiver.EXTRA_NOTIFICATION, new UPSNotificationMessage(2, news(999))));
        // Waits until exactly one reply is logged as "no such item".
        Screen.until("the server's answer", () -> requests("no such item") == 1, 10);
        // Twenty rounds of 50 ms each, on the main looper and on the wall clock (about one
        // second), give the background reply time to be posted and handled before the test checks
        // that nothing opened.
        for (int i = 0; i < 20; i++) { // the reply reaches the app's handler
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // Nothing was started for an unknown item.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void livePushOpensTheRoomAndPushedNoticesShowReadInTheNoticeList() throws Exception {
        LoginPassWordActivity login = Robolectric.buildActivity(LoginPassWordActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_phone)).setText("13700001111");
        ((EditText) login.findViewById(R.id.edt_password)).setText("pass1234");
        // The login's reply finishes the screen, and the wait below depends on that.
        login.findViewById(R.id.btn_login).performClick();
        Screen.until("the login", login::isFinishing, 5);
        PushUtil.running = true; // the home screen running

        // The push of a room's start, which notice 3 announces.
        miClick("{\"type\":2,\"id\":301,\"nid\":3}");
        // Type 2 is a live room: id 301 picks the room and nid 3 the notice to mark read.
        Intent room = Screen.nextStarted(10);
        assertEquals(AliyunPlayerSkinWithPlayerActivity.class.getName(), room.getComponent().getClassName());
        // The room arrives as a serialized LiveEntity whose name is filled in from the server, not
        // from the push.
        LiveEntity entity = (LiveEntity) room.getSerializableExtra("entity");
        assertEquals(301, entity.getId());
        assertEquals("城市夜话", entity.getRoomName());
        // "user/addannuse -> 10000" is not a substring of "user/addannusebyst -> 10000", so the
        // live read and the notice read below are counted apart.
        Screen.until("the live notice read", () -> requests("user/addannusebyst -> 10000") == 1, 5);

        // Type 5 is a notice push: id 2 opens the notice page at the URL for notice 2.
        miClick("{\"type\":5,\"id\":2}");
        Intent notice = Screen.nextStarted(10);
        assertEquals(NoticeMeaageActivity.class.getName(), notice.getComponent().getClassName());
        assertEquals("https://h5.sjtv.example/#/Notice/2", notice.getStringExtra("url"));
        Screen.until("the notice read", () -> requests("user/addannuse -> 10000") == 1, 5);
        // The notice's page reports its share url: the share button shows and opens the share dialog.
        NoticeMeaageActivity page = Robolectric.buildActivity(NoticeMeaageActivity.class, notice).setup().get();
        ((WebViewUtil.JsBridge) shadowOf((WebView) page.findViewById(R.id.wv_msg)).getJavascriptInterface("JsInteface"))
                .getShareUrl("https://h5.sjtv.example/#/Notice/2");
        // Runs what the bridge call posted to the main thread before the share button is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        page.findViewById(R.id.imgbtn_right).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The "my" tab's notices: the two pushed ones read (no dot), the other one not.
        NoticeListActivity notices = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
        // The list of system notices on the notice screen.
        RecyclerView list = notices.findViewById(R.id.rv_notice_system);
        // The notices load from the server asynchronously, so the test waits for all three rows.
        Screen.until("the notices", () -> Screen.count(list) == 3, 5);
        for (int i = 0; i < 3; i++) {
            View row = Screen.row(list, i);
            // Rows 0 and 1, the two read through pushes, hide the dot and row 2 shows it; the
            // message lists the row's texts so a failure names the row.
            assertEquals(Screen.texts(row).toString(), i < 2 ? View.GONE : View.VISIBLE,
                    row.findViewById(R.id.img_yuan).getVisibility());
        }
    }
}
