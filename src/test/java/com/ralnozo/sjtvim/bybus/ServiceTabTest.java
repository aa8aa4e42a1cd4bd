/*
 * Robolectric walks through the home screen's service tab and the bus, metro, trip-plan and
 * arrival-reminder screens it leads to. Each test runs against a StubServer on a free port, which
 * the app reaches through the sjtv.server system property, while sjtv.location fixes the user's
 * place. The static helpers chain together: feed waits for the tab's first page, tapCategory and
 * open press icons, and next and open poll the application's queue of started intents until the
 * wanted screen shows up. Robolectric does not launch that screen, so each test builds it from the
 * intent. Waits go through Screen.until with a limit in seconds, and line detail screens are
 * opened through lineScreen so that stop() can pause them.
 */
package com.ralnozo.sjtvim.bybus;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralnozo.sjtvim.MainActivity;
import com.ralnozo.sjtvim.R;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.ralnozo.sjtvim.server.BusAroundStation;
import com.ralnozo.sjtvim.server.BusGoWhere;
import com.ralnozo.sjtvim.server.BusLineDetailSubway;
import com.ralnozo.sjtvim.server.BusNotifyService;
import com.ralnozo.sjtvim.server.helper.RsaUtil;
import com.ralnozo.sjtvim.server.BusPlanList;
import com.ralnozo.sjtvim.server.BusPlanListDetail;
import com.ralnozo.sjtvim.server.BusLineDetail_Ys;
import com.ralnozo.sjtvim.sjtv.information.Screen;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.user.SignIn;
import com.ralnozo.stubserver.StubServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The service tab of the home screen (bybus.RecommendFragment) and the screens it opens, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTabTest {

    /**
     * A new server for each test, so collections and log lines from one test never reach another;
     * logLines() returns what it recorded.
     */
    private StubServer server;
    /** The line screens opened: paused at the end, which stops their 10-second refresh timers. */
    private final List<ActivityController<?>> lineScreens = new ArrayList<>();

    /**
     * setup() creates, starts and resumes the screen; its controller is kept so stop() can pause
     * the screen after the test.
     */
    private <T extends android.app.Activity> T lineScreen(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        lineScreens.add(controller);
        return controller.get();
    }

    @Before
    public void start() throws Exception {
        // Each test starts signed out; the static would otherwise carry a sign-in from the
        // previous test into the hub and its collections.
        AppState.loginInfo = null;
        // Port 0 lets the system pick a free port, and url() reports the one chosen.
        server = StubServer.start(0);
        System.setProperty("sjtv.server", server.url());
        System.setProperty("sjtv.location", "41.8060,123.4328"); // at 市府广场
    }

    @After
    public void stop() {
        // The line screens are paused before server.stop(), so no refresh runs against a stopped
        // server.
        for (ActivityController<?> screen : lineScreens) {
            screen.pause();
        }
        // Both properties are cleared so they do not leak into other test classes running in the
        // same JVM.
        System.clearProperty("sjtv.server");
        System.clearProperty("sjtv.location");
        server.stop();
    }

    /** The feed of the service tab, once its first page has come. */
    static RecyclerView feed(MainActivity main) throws InterruptedException {
        View tab = Screen.homeTab(main, R.id.main_bottom_server, R.id.ll_bybus_tab, 0);
        RecyclerView feed = tab.findViewById(R.id.rv_news);
        // Twelve rows is the full first page the stub serves; any lower count means the page is
        // still arriving.
        Screen.until("the recommend feed", () -> Screen.count(feed) == 12, 10);
        return feed;
    }

    /** Icon i of the feed's first icon page (the recommend categories), as the user taps it. */
    static void tapCategory(RecyclerView feed, int i) {
        // Row 1 of the feed holds the pager of category icons.
        ViewPager icons = Screen.row(feed, 1).findViewById(R.id.vp_icons);
        // instantiateItem builds page 0 directly, so the test does not rely on the pager having
        // laid out its pages.
        View page = (View) icons.getAdapter().instantiateItem(icons, 0);
        GridView grid = page.findViewById(R.id.mgv_icon);
        // getView with a null convertView makes a fresh cell for icon i, and performClick runs the
        // same listener a tap would.
        grid.getAdapter().getView(i, null, grid).performClick();
    }

    @Test
    public void feedShowsItsCategoriesAndTheDistrictChoiceAndKeepsItsColourOnReturn() throws Exception {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        main.findViewById(R.id.rl_buttom).performClick(); // the privacy terms accepted
        RecyclerView feed = feed(main);
        ViewPager icons = Screen.row(feed, 1).findViewById(R.id.vp_icons);
        // A count of 1 means all the stub's categories fit on a single grid page.
        assertEquals("six categories on one page", 1, icons.getAdapter().getCount());
        tapCategory(feed, 1);
        Intent column = Screen.nextStarted(1);
        assertEquals(SpecialColumnActivity.class.getName(), column.getComponent().getClassName());
        assertEquals("专栏", column.getStringExtra("title"));
        // The intent only records the request; building SpecialColumnActivity from it runs the
        // column with the title and extras the feed passed.
        RecyclerView columnNews = Robolectric.buildActivity(SpecialColumnActivity.class, column).setup().get().findViewById(R.id.rv_news);
        Screen.until("the column's news", () -> Screen.count(columnNews) == 2, 10);
        assertTrue(Screen.texts(Screen.row(columnNews, 0)).contains("城市专栏：老街巷里的冬天"));

        // The area row (news 150, third of the recommended list) opens the district choice.
        Screen.row(feed, 4).findViewById(R.id.iv_area_all).performClick();
        Intent choose = Screen.nextStarted(1);
        AreaNewsChooseActivity districts = Robolectric.buildActivity(AreaNewsChooseActivity.class, choose).setup().get();
        GridView grid = districts.findViewById(R.id.gv_more);
        Screen.until("the districts", () -> grid.getAdapter().getCount() == 5, 10);
        // Position 4 is a district with no news yet: it only shows a toast and starts nothing.
        grid.performItemClick(null, 4, 4);
        assertEquals("敬请期待", ShadowToast.getTextOfLatestToast());
        // Position 2 opens that district's news in SpecialColumnActivity, passing its id and name
        // as extras.
        grid.performItemClick(null, 2, 2);
        Intent news = Screen.nextStarted(1);
        assertEquals(SpecialColumnActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("83", news.getStringExtra("id"));
        assertEquals("皇姑区", news.getStringExtra("title"));
        RecyclerView districtNews = Robolectric.buildActivity(SpecialColumnActivity.class, news).setup().get().findViewById(R.id.rv_news);
        Screen.until("the district's news", () -> Screen.count(districtNews) == 2, 10);

        // Back on the tab, onResume gives the status bar the colour of the banner shown.
        home.pause().resume();
        assertEquals(Color.parseColor("#2F7BEF"), main.getWindow().getStatusBarColor());
    }

    /** The hub of real-time buses, as the service tab's first category opens it. */
    static ByBusActivity hub() throws InterruptedException {
        // A new home screen on each call, so every test that uses the hub gets its own feed and
        // hub.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tapCategory(feed(main), 0);
        // The hub is looked up with next rather than taken from the queue at once, since other
        // intents may be started before it.
        return Robolectric.buildActivity(ByBusActivity.class, next(ByBusActivity.class)).setup().get();
    }

    /** The next screen of the app started (requests for permissions passed over: they are granted). */
    static Intent next(Class<?> screen) throws InterruptedException {
        // A one-slot array lets the lambda hand the last polled intent back to the caller.
        Intent[] next = new Intent[1];
        Screen.until(screen.getSimpleName(), () -> {
            // Each poll takes one intent off the queue; one that does not match is dropped, and
            // the wait goes on with the next.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            next[0] = started;
            // Intents with no component, or with a component of another class, do not end the
            // wait.
            return started != null && started.getComponent() != null
                    && screen.getName().equals(started.getComponent().getClassName());
        }, 10);
        return next[0];
    }

    /** Taps the hub's advert icon until its adverts have come and it opens screen. */
    static Intent open(ByBusActivity hub, int icon, Class<?> screen) throws InterruptedException {
        Intent[] next = new Intent[1];
        Screen.until("the hub's adverts", () -> {
            // The click is repeated on every poll, because a tap made before the hub's adverts
            // arrive starts no matching screen.
            hub.findViewById(icon).performClick();
            // Drains the whole started queue on each try and keeps the last intent for the wanted
            // screen.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) {
                    next[0] = i;
                }
            }
            return next[0] != null;
        }, 10);
        return next[0];
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int starOf(View row) {
        // The resource id the star's drawable was made from tells a collected line from an
        // uncollected one.
        return shadowOf(((ImageView) row.findViewById(R.id.bus_line_collection_image)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void nearbyLinesAndStationsLiveBusesAndACollectedLine() throws Exception {
        // Signing in before the hub is built makes the collect and drop requests carry member 601,
        // which the stub's log lines name.
        SignIn.withPassword("13700001111", "pass1234"); // seeded account 601
        ByBusActivity hub = hub();
        ListView common = hub.findViewById(R.id.around_common_listView);
        // The stub serves four common lines for the fixed location.
        Screen.until("the common lines", () -> common.getAdapter() != null && common.getAdapter().getCount() == 4, 10);
        View first = common.getAdapter().getView(0, null, common);
        assertEquals("118路", text(first, R.id.bus_around_station_list_detail_item_name));
        assertEquals("沈阳站-北陵公园", text(first, R.id.bus_around_station_list_detail_item_start_end_name));
        // The arrival text depends on live data, so only its shape is checked: stops to go,
        // distance, then minutes.
        assertTrue(text(first, R.id.bus_around_station_list_detail_item_time).matches("\\d+站后到达-距\\S+-\\d+分"));

        // Nearby stations: 市府广场 first, its lines under it.
        BusAroundStation stations = Robolectric.buildActivity(BusAroundStation.class, open(hub, R.id.iv_two, BusAroundStation.class)).setup().get();
        ExpandableListView groups = stations.findViewById(R.id.bus_around_station_list);
        Screen.until("the nearby stations", () -> groups.getExpandableListAdapter() != null
                && groups.getExpandableListAdapter().getGroupCount() > 0, 10);
        ExpandableListAdapter list = groups.getExpandableListAdapter();
        assertTrue(Screen.texts(list.getGroupView(0, false, null, groups)).contains("市府广场"));
        // The first station opens on its own and loads its four lines.
        Screen.until("the station's lines", () -> groups.isGroupExpanded(0) && list.getChildrenCount(0) == 4, 10);
        groups.performItemClick(null, 0, 0); // folded
        groups.performItemClick(null, 0, 0); // opened again: the station asked for once more
        // pb_view going back to GONE marks the repeated request for the station as answered.
        Screen.until("the station again", () -> stations.findViewById(R.id.pb_view).getVisibility() == View.GONE, 10);
        assertTrue(Screen.texts(list.getChildView(0, 0, false, null, groups)).containsAll(Arrays.asList("118", "沈阳站 - 北陵公园")));

        // Nearby lines: 118路 toward 北陵公园, its detail with the buses on their way to 市府广场.
        BusAround around = Robolectric.buildActivity(BusAround.class, open(hub, R.id.iv_one, BusAround.class)).setup().get();
        ListView lines = around.findViewById(R.id.bus_around_list);
        Screen.until("the nearby lines", () -> lines.getAdapter() != null && lines.getAdapter().getCount() == 4, 10);
        lines.performItemClick(null, 0, 0);
        BusLineDetail_Ys detail = lineScreen(BusLineDetail_Ys.class, next(BusLineDetail_Ys.class));
        View shown = detail.getWindow().getDecorView();
        // The distance reads either in kilometres with decimals or in whole metres; any other text
        // means the live buses have not come yet.
        Screen.until("the live buses", () -> text(shown, R.id.tv_bus_line_info_distance).matches("[\\d.]+Km|\\d+m"), 10);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.linearLayoutGJ1).getVisibility());

        detail.findViewById(R.id.btn_right).performClick();
        Screen.until("the collection", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()), 10);
        // The stub logs each collect and drop, so the request itself is checked and not only the
        // toast.
        assertTrue(server.logLines().contains("member 601 collects 118路(沈阳站-北陵公园)"));

        // The hub's row shows the line as collected; its star drops it again.
        View row = common.getAdapter().getView(0, null, common);
        assertEquals(R.drawable.bus_line_collection_image, starOf(row));
        row.findViewById(R.id.bus_line_collection_image).performClick();
        Screen.until("the line dropped", () -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()), 10);
        // Another fresh row, built after the drop, shows the uncollected star.
        assertEquals(R.drawable.bus_line_uncollection_image, starOf(common.getAdapter().getView(0, null, common)));
        assertTrue(server.logLines().contains("member 601 drops 118路(沈阳站-北陵公园)"));
    }

    @Test
    public void metroLinesAndALinesDetailWithItsTrainsOnTheMap() throws Exception {
        ByBusActivity hub = hub();
        SubwaySelect metro = Robolectric.buildActivity(SubwaySelect.class, open(hub, R.id.iv_four, SubwaySelect.class)).setup().get();
        ListView lines = metro.findViewById(R.id.subway_list);
        // The stub serves two metro lines.
        Screen.until("the metro lines", () -> lines.getAdapter() != null && lines.getAdapter().getCount() == 2, 10);
        assertEquals("共2条线路", text(metro.getWindow().getDecorView(), R.id.subway_list_count));
        assertTrue(Screen.texts(lines.getAdapter().getView(0, null, lines)).contains("地铁1号线  工人村-中街"));

        lines.performItemClick(null, 0, 0);
        Intent opened = next(BusLineDetailSubway.class);
        // allName joins the line name with its two termini in brackets, the same form the bus
        // lines use.
        assertEquals("地铁1号线(工人村-中街)", opened.getStringExtra("allName"));
        BusLineDetailSubway line = lineScreen(BusLineDetailSubway.class, opened);
        ListView stations = line.findViewById(R.id.listView1);
        Screen.until("the line's stations", () -> stations.getAdapter() != null && stations.getAdapter().getCount() == 7, 10);
        assertEquals("地铁1号线", text(line.getWindow().getDecorView(), R.id.tv_title));
        Screen.until("the trains on their way", () -> line.findViewById(R.id.linearLayoutGJ1).getVisibility() == View.VISIBLE, 15);

        // The map: the line's seven stations from the Baidu search, and its trains.
        line.findViewById(R.id.mapqh).performClick();
        BaiduMap map = ((MapView) line.findViewById(R.id.mapview_bus_line_info)).getMap();
        // A box around the city; markers inside it are counted.
        LatLngBounds city = new LatLngBounds.Builder().include(new LatLng(41.7, 123.3)).include(new LatLng(41.9, 123.6)).build();
        // More than seven markers means at least one train is drawn besides the seven stations.
        Screen.until("the metro map", () -> map.getMarkersInBounds(city).size() > 7, 15);
    }

    /** Types into the box and taps the named place in its suggestions. */
    private static void pick(AutoCompleteTextView box, String typed, String place) throws InterruptedException {
        // Focus first, as a user's typing would give it, before the text goes in.
        box.requestFocus();
        box.setText(typed);
        // -1 means not found yet; the lambda writes the matching position here.
        int[] at = {-1};
        Screen.until("the suggestion " + place, () -> {
            ListAdapter items = box.getAdapter();
            // Scans every suggestion; if a place appears twice, the last position wins.
            for (int i = 0; items != null && i < items.getCount(); i++) {
                if (place.equals(items.getItem(i))) {
                    at[0] = i;
                }
            }
            return at[0] >= 0;
        }, 5);
        box.showDropDown();
        // Lets the drop-down's posted layout run before a row is selected in it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // With a list selection set, performCompletion fills the box from that row and runs the
        // item-click handling a tap would.
        box.setListSelection(at[0]);
        box.performCompletion();
    }

    @Test
    public void tripPlansRideTheOwnLinesAndOneWithTheSameStartAndEndGetsTheAppsMessage() throws Exception {
        BusGoWhere where = Robolectric.buildActivity(BusGoWhere.class, open(hub(), R.id.iv_three, BusGoWhere.class)).setup().get();
        // With a fix the start is the user's place, by 市府广场.
        AutoCompleteTextView start = where.findViewById(R.id.autoCompleteTextView1);
        // The start box reads the user's place once a location fix has arrived.
        Screen.until("the start at the user's place", () -> "我的位置".equals(start.getText().toString()), 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // its own suggestions come
        pick(where.findViewById(R.id.autoCompleteTextView2), "中街", "中街步行街");
        BusPlanList plans = Robolectric.buildActivity(BusPlanList.class, next(BusPlanList.class)).setup().get();
        ListView list = plans.findViewById(R.id.bus_plan_list);
        Screen.until("the plans", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 5);
        // The stub answers this trip with three plans.
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(Screen.texts(list.getAdapter().getView(0, null, list)).contains("226路"));

        list.performItemClick(null, 0, 0);
        BusPlanListDetail detail = Robolectric.buildActivity(BusPlanListDetail.class, next(BusPlanListDetail.class)).setup().get();
        ListView steps = detail.findViewById(R.id.bus_plan_list_detail_list);
        assertEquals("start, walk, ride, walk, arrival", 5, steps.getAdapter().getCount());
        // Step 2 is the ride; tapping it opens the detail of the line ridden.
        steps.performItemClick(steps.getAdapter().getView(2, null, steps), 2, 2);
        Intent line = next(BusLineDetail_Ys.class);
        assertEquals("226路(五里河-中街)", line.getStringExtra("allName"));

        // A destination at the start itself, which the next plan list cannot serve.
        pick(where.findViewById(R.id.autoCompleteTextView2), "市府", "市府广场");
        Robolectric.buildActivity(BusPlanList.class, next(BusPlanList.class)).setup();
        // The app shows its own no-result toast for this case.
        Screen.until("the message", () -> "未找到结果".equals(ShadowToast.getTextOfLatestToast()), 5);
    }

    @Test
    public void arrivalReminderOnAStationOfALineNotifiesWhenTheBusGetsThere() throws Exception {
        ByBusActivity hub = hub();
        ListView lines = Robolectric.buildActivity(BusAround.class, open(hub, R.id.iv_one, BusAround.class)).setup().get()
                .findViewById(R.id.bus_around_list);
        Screen.until("the nearby lines", () -> lines.getAdapter() != null && lines.getAdapter().getCount() == 4, 10);
        lines.performItemClick(null, 0, 0); // 118路 toward 北陵公园, boarding at 市府广场
        BusLineDetail_Ys detail = lineScreen(BusLineDetail_Ys.class, next(BusLineDetail_Ys.class));
        View shown = detail.getWindow().getDecorView();
        // Waits for live buses, so the reminder dialog below has the line's stations to offer.
        Screen.until("the live buses", () -> text(shown, R.id.tv_bus_line_info_distance).matches("[\\d.]+Km|\\d+m"), 10);

        // The reminder on 长江街, two stops on.
        detail.findViewById(R.id.imageViewDZTX).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        Spinner stations = picker.findViewById(R.id.bus_spinner);
        // The spinner starts on the terminus in the direction of travel.
        assertEquals("北陵公园", stations.getSelectedItem());
        // Position 2 is the station two stops on from the one where the user boards.
        assertEquals("长江街", stations.getItemAtPosition(2));
        stations.setSelection(2);
        // Lets the spinner's selection callback run before the choice is confirmed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        picker.findViewById(R.id.bus_dialog_left_btn).performClick();
        Intent reminder = null;
        // Drains every started service and keeps the last one aimed at BusNotifyService.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            reminder = BusNotifyService.class.getName().equals(i.getComponent().getClassName()) ? i : reminder;
        }
        // Robolectric does not start the service itself; create() runs onCreate with the reminder
        // intent.
        ServiceController<BusNotifyService> service = Robolectric.buildService(BusNotifyService.class, reminder).create();
        NotificationManager notices = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // One notice so far: the one given while the bus is still on its way.
        Screen.until("the distance notice", () -> shadowOf(notices).size() == 1, 5);

        // The bus carries the user on; at 长江街 the service gives the arrival notice and ends.
        System.setProperty("sjtv.location", "41.826840,123.428902");
        // Thirty seconds of main-looper time lets the service's repeated checks see the new place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Notification arrived = shadowOf(notices).getNotification(1001);
        assertEquals("您即将到站!", shadowOf(arrived).getContentText().toString());
        // isStoppedBySelf shows that the service ended itself after the arrival notice.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // The reminder flag lives in preferences named after the line and is set to false once it
        // fires; the default of true makes a missing flag fail the check.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("118路(沈阳站-北陵公园)", Context.MODE_PRIVATE)
                .getBoolean("isNortify", true));
    }

    @Test
    public void aStaleTokenIsRenewedAndLinesAreFoundByNumberAndMetroLinesByStation() throws Exception {
        RsaUtil.token = "0123456789abcdef"; // an earlier day's token: the hub asks again with the new one
        ByBusActivity hub = hub();
        ListView common = hub.findViewById(R.id.around_common_listView);
        // The common lines still arrive, so the hub has carried on after asking again with the new
        // token.
        Screen.until("the common lines", () -> common.getAdapter() != null && common.getAdapter().getCount() == 4, 10);

        BusAround around = Robolectric.buildActivity(BusAround.class, open(hub, R.id.iv_one, BusAround.class)).setup().get();
        ListView lines = around.findViewById(R.id.bus_around_list);
        Screen.until("the nearby lines", () -> lines.getAdapter() != null && lines.getAdapter().getCount() == 4, 10);
        ((EditText) around.findViewById(R.id.et_server_search)).setText("226");
        around.findViewById(R.id.tv_server_search).performClick();
        // A search for 226 lists the line in both directions.
        Screen.until("226 both ways", () -> lines.getAdapter().getCount() == 2, 10);
        assertEquals("符合搜索条件的共计2条数据", text(around.getWindow().getDecorView(), R.id.bus_around_list_count));
        ((EditText) around.findViewById(R.id.et_server_search)).setText("999");
        around.findViewById(R.id.tv_server_search).performClick();
        // An unknown line number shows the empty view instead of the list.
        Screen.until("no such line", () -> around.findViewById(R.id.rl_search_empty).getVisibility() == View.VISIBLE, 10);

        SubwaySelect metro = Robolectric.buildActivity(SubwaySelect.class, open(hub, R.id.iv_four, SubwaySelect.class)).setup().get();
        ListView metroLines = metro.findViewById(R.id.subway_list);
        Screen.until("the metro lines", () -> metroLines.getAdapter() != null && metroLines.getAdapter().getCount() == 2, 10);
        // SearchView is not imported, so this is the class of that name in this package, not the
        // platform's.
        SearchView box = metro.findViewById(R.id.subway_Relativelayout1);
        box.getAutoCompleteTextView().setText("市府广场");
        metro.findViewById(R.id.search_confirm_text).performClick();
        // Only one metro line in the stub passes through the station searched for.
        Screen.until("the line through 市府广场", () -> metroLines.getAdapter().getCount() == 1, 10);
        assertTrue(Screen.texts(metroLines.getAdapter().getView(0, null, metroLines)).contains("地铁2号线  北陵公园-奥体中心"));
        box.getAutoCompleteTextView().setText("火星");
        metro.findViewById(R.id.search_confirm_text).performClick();
        // A station that matches no line sets the count text to the app's not-found message.
        Screen.until("none", () -> "没有找到相关线路".equals(text(metro.getWindow().getDecorView(), R.id.subway_list_count)), 10);
    }
}
