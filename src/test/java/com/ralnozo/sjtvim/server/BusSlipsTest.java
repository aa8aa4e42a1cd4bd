/*
 * Robolectric tests of the bus line screens and the arrival reminder: the reminder picker on
 * BusLineDetail_Ys, the notices BusNotifyService posts, and live buses on BusLineDetailSubway's
 * map. They share static state, PointStore's point list and BusNotifyService's line name and
 * destination, which is reset before each test. They also share a preferences file named after the
 * line, whose isNortify flag marks the reminder as on. storeLine fills PointStore as the detail
 * screens would, and line builds the intent those screens take.
 */
package com.ralnozo.sjtvim.server;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.DeviceInfo;
import com.ralnozo.sjtvim.server.helper.PointStore;
import com.ralnozo.sjtvim.server.model.PlaceInfo;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The slips the bus area mended: each test fails if its slip comes back. */
@RunWith(RobolectricTestRunner.class)
public class BusSlipsTest {

    /** Stops of line 118 in the server's order: name, lat, lng. */
    private static final Object[][] LINE = {{"沈阳站", 41.796412, 123.399215}, {"市府广场", 41.806235, 123.433188},
            {"长江街", 41.826840, 123.428902}, {"北陵公园", 41.844089, 123.432207}};
    /**
     * The line's full name goes into each intent and also names the preferences file.
     */
    private static final String ALL_NAME = "118路(沈阳站-北陵公园)";
    /**
     * OnStop is empty and OffStop names the stop the picker must preselect.
     */
    private static final String SEARCH_INFO =
            "{\"BusName\":\"118路\",\"OnStop\":\"\",\"OffStop\":\"长江街\",\"AllName\":\"" + ALL_NAME + "\"}";

    @Before
    public void newProcess() {
        // Clears the points and the service's statics left by earlier tests, so the picker and the
        // service start from nothing.
        PointStore.getInstance().getPoints().clear();
        BusNotifyService.lineAllName = "";
        BusNotifyService.destinationLatitude = BusNotifyService.destinationLongitude = 0;
    }

    @After
    public void noLocation() {
        System.clearProperty("sjtv.location");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Stores the line as the detail screens do from its reply: last stop first, order i+1. */
    private static void storeLine() {
        // Walks backwards so the last stop is stored first: i = 3 gives id 103 and index 4, down
        // to i = 0 with id 100 and index 1.
        for (int i = LINE.length - 1; i >= 0; i--) {
            PlaceInfo place = new PlaceInfo();
            place.setStationId(100 + i);
            place.setStationIndex(i + 1);
            place.setName((String) LINE[i][0]);
            // LINE rows are name, lat and lng, so the longitude is column 2.
            place.setLongitude((Double) LINE[i][2]);
            place.setLatitude((Double) LINE[i][1]);
            PointStore.getInstance().getPoints().add(place);
        }
    }

    private static Intent line(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("searchInfo", SEARCH_INFO).putExtra("allName", ALL_NAME);
    }

    private static boolean reminderOn() {
        // Reads the flag the screen and the service share, and it is false when never set.
        return RuntimeEnvironment.getApplication().getSharedPreferences(ALL_NAME, Context.MODE_PRIVATE)
                .getBoolean("isNortify", false);
    }

    @Test
    public void reminderPickerNamesTheStationsAndPreselectsTheOffStop() {
        storeLine();
        BusLineDetail_Ys screen = Robolectric.buildActivity(BusLineDetail_Ys.class, line(BusLineDetail_Ys.class)).setup().get();
        // The reminder icon opens the station picker dialog.
        screen.findViewById(R.id.imageViewDZTX).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        Spinner stations = picker.findViewById(R.id.bus_spinner);
        assertEquals(LINE.length, stations.getCount());
        // The spinner follows the stored order, so the last stop comes first.
        assertEquals("北陵公园", stations.getItemAtPosition(0));
        // Preselected from OffStop in searchInfo.
        assertEquals("长江街", stations.getSelectedItem());

        picker.findViewById(R.id.bus_dialog_left_btn).performClick();
        Intent reminder;
        // Skips other services the screen started until it reaches the reminder, and it ends on
        // null if there is none.
        do {
            reminder = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (reminder != null && !BusNotifyService.class.getName().equals(reminder.getComponent().getClassName()));
        assertNotNull("the reminder was not started", reminder);
        // The destination is the stored point of the off stop.
        assertEquals(41.826840, BusNotifyService.destinationLatitude, 1e-9);
        assertEquals(123.428902, BusNotifyService.destinationLongitude, 1e-9);
        assertEquals(ALL_NAME, BusNotifyService.lineAllName);
        assertTrue(reminderOn());
    }

    @Test
    public void reminderCancelsItsDistanceNoticeAndClearsTheLinesFlagOnArrival() {
        NotificationManager notices = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // commit writes the flag at once, before the service is built.
        RuntimeEnvironment.getApplication().getSharedPreferences(ALL_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean("isNortify", true).commit();
        BusNotifyService.lineAllName = ALL_NAME;
        BusNotifyService.destinationLatitude = 41.826840;
        BusNotifyService.destinationLongitude = 123.428902;
        // The device is at the first stop, far from the destination.
        System.setProperty("sjtv.location", "41.796412,123.399215");
        ServiceController<BusNotifyService> far = Robolectric.buildService(BusNotifyService.class).create();
        idle();
        // Far from the stop, the service posts one distance notice.
        assertEquals(1, shadowOf(notices).size());
        far.destroy();
        assertEquals("the distance notice outlives the reminder", 0, shadowOf(notices).size());

        // The destination is set again before the second service is built.
        BusNotifyService.destinationLatitude = 41.826840;
        BusNotifyService.destinationLongitude = 123.428902;
        // About 20 m from the destination: 0.00016 degrees of latitude is near 18 m, and 0.000098
        // degrees of longitude is near 8 m.
        System.setProperty("sjtv.location", "41.8270,123.4290");
        BusNotifyService near = Robolectric.buildService(BusNotifyService.class).create().get();
        idle();
        // The list was empty after the first service was destroyed, so index 0 was posted by this
        // service.
        Notification arrived = shadowOf(notices).getAllNotifications().get(0);
        assertEquals("您即将到站!", shadowOf(arrived).getContentText().toString());
        // On arrival the service stops itself.
        assertTrue(shadowOf(near).isStoppedBySelf());
        assertFalse("the screen still shows the reminder as on", reminderOn());
    }

    @Test
    public void metroMapPlacesLiveBusesFromTheirMappedKeys() throws Exception {
        storeLine();
        BusLineDetailSubway screen = Robolectric.buildActivity(BusLineDetailSubway.class, line(BusLineDetailSubway.class)).setup().get();
        // A live reply's decrypted item: a..j keys, h = GPS lng, i = GPS lat.
        screen.arrivals = new JSONArray("[{\"a\":5,\"b\":3,\"c\":\"1.2Km\",\"d\":1200,\"e\":300,\"f\":900,\"g\":\"4\",\"h\":123.4201,\"i\":41.8120,\"j\":\"A1\"}]");
        // Switches to the map view, which draws the stations and the buses in arrivals.
        screen.findViewById(R.id.mapqh).performClick();
        idle();
        List<Marker> markers = screen.baiduMap.getMarkersInBounds(new LatLngBounds.Builder()
                .include(new LatLng(41.7, 123.3)).include(new LatLng(41.9, 123.6)).build());
        assertEquals("7 stations of places.json and a bus", 8, markers.size());
        // The bus's GPS point run through the conversion the marker position is compared against.
        LatLng bus = DeviceInfo.convertGpsCoord(new LatLng(41.8120, 123.4201));
        double shift = DeviceInfo.distanceMeters(41.8120, 123.4201, bus.latitude, bus.longitude);
        // The conversion must move the point by more than 300 m and less than 1500 m, so a point
        // left unconverted fails here.
        assertTrue("GPS point not converted: " + shift, shift > 300 && shift < 1500);
        // Compares exact doubles, so the marker must sit on the converted point itself.
        assertTrue("no bus on the metro map", markers.stream().anyMatch(m -> m.getPosition().latitude == bus.latitude
                && m.getPosition().longitude == bus.longitude));
    }
}
