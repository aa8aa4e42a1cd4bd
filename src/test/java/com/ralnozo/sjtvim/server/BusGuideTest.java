/*
 * Robolectric tests of the bus guide: BusGoWhere with its start and end suggestion boxes,
 * BusSelectStartPlace for text typed without a pick, and BusPlanList with its detail and map
 * screens. The screens share picks through static RouteCache fields, so each test resets them to
 * the state of a fresh process and clears sjtv.location afterwards. pick plays a user typing,
 * opening the dropdown and tapping a named entry, and it idles the main looper between steps so
 * suggestion replies and filtering land before the next one.
 */
package com.ralnozo.sjtvim.server;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.sug.SuggestionResult.SuggestionInfo;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.server.model.RouteCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "where to go" guide on the Baidu stand-ins, whose places are stubs/resources/baidu/places.json. */
@RunWith(RobolectricTestRunner.class)
public class BusGuideTest {

    @Before
    public void newProcess() {
        // These are static, and null picks with an empty route list match a fresh process.
        RouteCache.startSuggestion = RouteCache.endSuggestion = RouteCache.viaSuggestion = null;
        RouteCache.transitRoutes = new ArrayList<>();
    }

    @After
    public void noLocation() {
        // Later tests must not see a device location set by this one.
        System.clearProperty("sjtv.location");
    }

    private static void idle() {
        // Advances the main looper by 300 ms, running tasks posted or delayed within that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Types into the box and picks the named place from its suggestion dropdown, as a user taps it. */
    private static void pick(AutoCompleteTextView box, String typed, String place) {
        // Focuses first, as a user's tap on the box would.
        box.requestFocus();
        box.setText(typed);
        idle();
        box.showDropDown();
        idle();
        ListAdapter items = box.getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // If several entries match, the last one is selected; if none matches, no row is
            // selected.
            if (place.equals(items.getItem(i))) {
                box.setListSelection(i);
            }
        }
        // Commits the selected row as a tap would, running the box's item-click handling.
        box.performCompletion();
        idle();
    }

    private static Intent next() {
        // Pops the next started activity, and null means nothing was started.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        return intent;
    }

    /**
     * A suggestion with only its key and point set.
     */
    private static SuggestionInfo place(String key, double lat, double lng) {
        SuggestionInfo info = new SuggestionInfo();
        info.key = key;
        info.pt = new LatLng(lat, lng);
        return info;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void goWhereTakesTwoSuggestedPlacesToThePlans() {
        BusGoWhere screen = Robolectric.buildActivity(BusGoWhere.class).setup().get();
        pick(screen.findViewById(R.id.autoCompleteTextView1), "市府", "市府广场");
        // With only the start picked, the screen asks for the end through a toast.
        assertEquals("请输入终点信息!", ShadowToast.getTextOfLatestToast());

        pick(screen.findViewById(R.id.autoCompleteTextView2), "中街", "中街步行街");
        // Once both are picked, the plan list starts.
        assertEquals(BusPlanList.class.getName(), next().getComponent().getClassName());
        assertEquals("市府广场", RouteCache.startSuggestion.key);
        // The points come from the places file, and a tolerance of 1e-9 demands the exact value.
        assertEquals(41.806235, RouteCache.startSuggestion.pt.latitude, 1e-9);
        assertEquals("中街步行街", RouteCache.endSuggestion.key);
        assertEquals(123.455020, RouteCache.endSuggestion.pt.longitude, 1e-9);
        // A set routeOverlay shows the screen also drew a transit route.
        assertNotNull("the transit route was not drawn", screen.routeOverlay);
    }

    @Test
    public void theTappedSuggestionOfAFilteredDropdownBecomesTheStart() {
        BusGoWhere screen = Robolectric.buildActivity(BusGoWhere.class).setup().get();
        AutoCompleteTextView start = screen.findViewById(R.id.autoCompleteTextView1);
        start.setText("北");
        idle();
        ((AutoCompleteTextView) screen.findViewById(R.id.autoCompleteTextView2)).setText("北");
        idle();
        // 互换: the start box filters its suggestions for "北" (沈阳北站, 北陵公园) by prefix;
        // the new replies go to the end box, the last one asked.
        screen.onZhuanhuan(null);
        // Lets the swap's filtering and suggestion replies land before the dropdown opens.
        idle();
        start.showDropDown();
        idle();
        // The first filtered entry is the one the tap on row 0 must put in the start box.
        assertEquals("北陵公园", start.getAdapter().getItem(0));
        start.setListSelection(0);
        start.performCompletion();
        idle();
        assertEquals("北陵公园", start.getText().toString());
    }

    @Test
    public void typedTextIsResolvedOnTheSelectScreen() {
        BusGoWhere screen = Robolectric.buildActivity(BusGoWhere.class).setup().get();
        AutoCompleteTextView start = screen.findViewById(R.id.autoCompleteTextView1);
        // Text is typed but nothing is picked, so no suggestion is stored and onSelect hands the
        // words to the select screen.
        start.setText("故宫");
        screen.onSelect(null);
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        // The typed words travel as the "key" extra.
        assertEquals("故宫", asked.intent.getStringExtra("key"));

        Activity select = Robolectric.buildActivity(BusSelectStartPlace.class, asked.intent).setup().get();
        idle();
        // Without an isEnd extra the screen works in start mode, as its title shows.
        assertEquals("选择起点", ((TextView) select.findViewById(R.id.tv_title)).getText().toString());
        ListView list = select.findViewById(R.id.bus_select_list);
        // One place matches the typed words.
        assertEquals(1, list.getAdapter().getCount());
        // The view argument is null, so the click handler must work from the position alone.
        list.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertTrue(select.isFinishing());
        // The choice comes back through RouteCache.viaSuggestion, not the result intent, which is
        // null below.
        assertEquals("沈阳故宫", RouteCache.viaSuggestion.key);

        // The result carries no data: the guide reads viaSuggestion, puts its key in the start box
        // and clears it.
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertEquals("沈阳故宫", start.getText().toString());
        assertNull(RouteCache.viaSuggestion);

        // No place holds the words: the screen says so and closes.
        Intent none = new Intent(screen, BusSelectStartPlace.class).putExtra("isEnd", true).putExtra("key", "火星基地");
        // isEnd true puts the screen in end mode, so its toast names the end.
        Activity empty = Robolectric.buildActivity(BusSelectStartPlace.class, none).setup().get();
        idle();
        assertEquals("查询不到你要的终点", ShadowToast.getTextOfLatestToast());
        // With nothing to choose, the screen closes itself.
        assertTrue(empty.isFinishing());
    }

    @Test
    public void plansBetweenTwoPointsOpenTheirStepsAndTheWalkOnTheMap() {
        // The plans are built straight from these cached points, without the guide screen.
        RouteCache.startSuggestion = place("市府广场", 41.806235, 123.433188);
        RouteCache.endSuggestion = place("中街", 41.804122, 123.458315);
        ActivityController<BusPlanList> plans = Robolectric.buildActivity(BusPlanList.class).setup();
        idle();
        ListView list = plans.get().findViewById(R.id.bus_plan_list);
        assertEquals("the rides on 226 and metro line 1, then the walk", 3, list.getAdapter().getCount());
        // The end is edited by suggestion: the plans are made again; the walk is the last.
        pick(plans.get().findViewById(R.id.bus_plan_end_text), "故宫", "沈阳故宫");
        // Row 2 is the walk after the plans were made again for the new end; a null convertView
        // gives a fresh row.
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("2.4km", text(row, R.id.tv_item_bus_plan_walk));
        assertEquals("34分钟", text(row, R.id.tv_item_bus_plan_time));

        list.performItemClick(row, 2, 2);
        // Paused as when the detail screen covers it, before its intent is read.
        plans.pause();
        Intent intent = next();
        // The plan is passed by its list position, not as an object.
        assertEquals(2, intent.getIntExtra("position", -1));
        Activity detail = Robolectric.buildActivity(BusPlanListDetail.class, intent).setup().get();
        assertEquals("2.4km", ((TextView) detail.findViewById(R.id.tv_item_bus_plan_detail_walk)).getText().toString());
        ListView steps = detail.findViewById(R.id.bus_plan_list_detail_list);
        // Start, walk and arrival make three steps.
        assertEquals(3, steps.getAdapter().getCount());
        assertEquals("起点(市府广场)", text(steps.getAdapter().getView(0, null, steps), R.id.bus_plan_list_detail_start_name));
        assertEquals("到达沈阳故宫", text(steps.getAdapter().getView(2, null, steps), R.id.bus_plan_list_detail_start_name));
        View walk = steps.getAdapter().getView(1, null, steps);
        // Only the form is checked, since the number of metres can vary.
        assertTrue(text(walk, R.id.bus_plan_list_detail_walk_name).matches("步行\\d+m"));

        steps.performItemClick(walk, 1, 1);
        // The device location the map screen shows, which noLocation clears.
        System.setProperty("sjtv.location", "41.8052,123.4450");
        Activity mapScreen = Robolectric.buildActivity(BusPlanListDetailMap.class, next()).setup().get();
        idle();
        BaiduMap map = ((MapView) mapScreen.findViewById(R.id.bus_plan_list_mapView)).getMap();
        // A box around the city takes in both ends of the walk.
        List<Marker> ends = map.getMarkersInBounds(new LatLngBounds.Builder()
                .include(new LatLng(41.7, 123.3)).include(new LatLng(41.9, 123.6)).build());
        // Only the start and end markers fall in the box.
        assertEquals(2, ends.size());
        // The map's location data is the point set through sjtv.location.
        assertEquals(41.8052, map.getLocationData().latitude, 1e-9);
    }
}
