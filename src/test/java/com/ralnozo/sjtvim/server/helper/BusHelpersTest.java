/*
 * Checks the helpers the bus jobs use, each against values it computes itself. Requests encrypted
 * by RsaUtil with its shipped keys are decrypted with the private PEM halves kept under
 * stubs/server/data, and replies encrypted with the public halves are decrypted by RsaUtil.
 * NearestPointFinder is run over the shared PointStore list, which the test fills and then empties
 * again. BusLineOverlay draws a bus line that BusLineSearch returns through its listener on the
 * main looper.
 */
package com.ralnozo.sjtvim.server.helper;

import android.content.Context;
import android.os.Looper;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.busline.BusLineResult;
import com.baidu.mapapi.search.busline.BusLineSearch;
import com.baidu.mapapi.search.busline.BusLineSearchOption;
import com.ralnozo.sjtvim.server.model.PlaceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.time.Duration;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The helpers the bus jobs rest on: request signing, the nearest station, the map overlays. */
@RunWith(RobolectricTestRunner.class)
public class BusHelpersTest {

    /** The body of a PEM file of the server's side (stubs/server/data). */
    private static byte[] serverKey(String name) throws Exception {
        // The PEM file is plain ASCII armour, so US-ASCII decoding loses nothing before the
        // markers are stripped.
        String pem = new String(Files.readAllBytes(Paths.get("stubs/server/data", name)), StandardCharsets.US_ASCII);
        // Removes the BEGIN and END marker lines; the MIME decoder then skips the line breaks left
        // inside the Base64 body.
        return Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
    }

    /**
     * Does the server's side of a request: the key file is picked by the size RsaUtil chose, so a
     * wrong size choice fails here with a padding error rather than a wrong string.
     */
    private static String serverDecrypts(String sign, int size) throws Exception {
        Cipher rsa = Cipher.getInstance("RSA");
        rsa.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(serverKey("bus_sign_private_key_" + size + ".pem"))));
        return new String(rsa.doFinal(Base64.getDecoder().decode(sign)), StandardCharsets.UTF_8);
    }

    /**
     * Does the server's side of a reply: encrypts with the public half of the given size and
     * Base64-encodes it, the form decryptWithAssetKey takes.
     */
    private static String serverEncrypts(String item, int size) throws Exception {
        Cipher rsa = Cipher.getInstance("RSA");
        rsa.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(serverKey("bus_reply_public_key_" + size + ".pem"))));
        return Base64.getEncoder().encodeToString(rsa.doFinal(item.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Uses zero tolerance because markers and polyline points are expected to carry the station
     * coordinates exactly.
     */
    private static void assertAt(LatLng expected, LatLng actual) {
        assertEquals(expected.latitude, actual.latitude, 0);
        assertEquals(expected.longitude, actual.longitude, 0);
    }

    @Test
    public void requestsAreSignedWithTheShippedKeysAndRepliesReadWithTheirPrivateHalves() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String query = "lng=123.43&lat=41.81&memId=0&cityCode=2101&s=1";
        // This 46-character ASCII query gets the 1024-bit key.
        assertEquals(1024, RsaUtil.chooseKeySize(query));
        assertEquals(query, serverDecrypts(RsaUtil.encryptWithAssetKey(app, query), 1024));
        String longQuery = query + "&bsnName=市府广场市府广场市府广场市府广场市府广场市府广场市府广场市府广场";
        // Adding the name field makes the query 151 UTF-8 bytes (each of the 32 Chinese characters
        // takes 3), and it gets the 2048-bit key.
        assertEquals(2048, RsaUtil.chooseKeySize(longQuery));
        assertEquals(longQuery, serverDecrypts(RsaUtil.encryptWithAssetKey(app, longQuery), 2048));

        String item = "{\"a\":3,\"b\":1,\"c\":250,\"d\":2}";
        assertEquals(item, RsaUtil.decryptWithAssetKey(app, serverEncrypts(item, 1024), 1024));
        assertEquals(item, RsaUtil.decryptWithAssetKey(app, serverEncrypts(item, 2048), 2048));
        // A reply encrypted for 1024 bits but read with the 2048-bit key comes back as an empty
        // string instead of an exception.
        assertEquals("", RsaUtil.decryptWithAssetKey(app, serverEncrypts(item, 1024), 2048));
        // Text that is not Base64 ciphertext also gives an empty string.
        assertEquals("", RsaUtil.decryptWithAssetKey(app, "null", 1024));

        // This is the well-known MD5 test value for "abc", as lowercase hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", RsaUtil.md5Hex("abc"));
        // Empty input gives an empty string, not the digest of zero bytes.
        assertEquals("", RsaUtil.md5Hex(""));
    }

    @Test
    public void nearestStationIsFoundFromTheStoredCoordinates() {
        // The singleton's own list is changed in place, so the finder sees every edit made here.
        List<PlaceInfo> points = PointStore.getInstance().getPoints();
        points.clear();
        // With no stored points the finder answers -1.
        assertEquals(-1, NearestPointFinder.findNearestIndex(41.805, 123.433));
        // Each pair is latitude, then longitude.
        double[][] stations = {{41.844089, 123.432207}, {41.806235, 123.433188}, {41.796412, 123.399215}};
        for (double[] s : stations) {
            // As BusLineDetail_Ys stores a station: BusSt_Lat in latitude, BusSt_Lng in longitude.
            PlaceInfo place = new PlaceInfo();
            place.setLongitude(s[1]);
            place.setLatitude(s[0]);
            points.add(place);
        }
        // BusLineDetail_Ys asks with (latitude, longitude).
        assertEquals(1, NearestPointFinder.findNearestIndex(41.805, 123.433));
        // From (41.840, 123.420), station 0 is 0.004 away in latitude, while station 1 is 0.034
        // away, so index 0 is nearest.
        assertEquals(0, NearestPointFinder.findNearestIndex(41.840, 123.420));
        // From (41.797, 123.405), station 2 is within 0.006 on both axes, while station 1 is 0.028
        // away in longitude.
        assertEquals(2, NearestPointFinder.findNearestIndex(41.797, 123.405));
        // Empties the shared store again so the stations do not leak into other tests.
        points.clear();
    }

    @Test
    public void overlaysDrawALinesStationsAsMarkersAndOneLineThroughThem() {
        BaiduMap map = new MapView(RuntimeEnvironment.getApplication()).getMap();
        // A one-element array lets the listener lambda hand the result back.
        final BusLineResult[] line = new BusLineResult[1];
        BusLineSearch search = BusLineSearch.newInstance();
        search.setOnGetBusLineSearchResultListener(result -> line[0] = result);
        search.searchBusLine(new BusLineSearchOption().city("沈阳").uid("9e4b6d8f0a2c4e6b8d0f1a31"));
        // Runs tasks posted to the main looper over 100 ms of simulated time, and the result is
        // read only after this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        BusLineOverlay overlay = new BusLineOverlay(map);
        overlay.setData(line[0]);
        overlay.redraw();
        // The second redraw must not add a second set: the size check below still expects one set.
        overlay.redraw();
        List<BusLineResult.BusStation> stations = line[0].getStations();
        // One marker per station plus a single polyline.
        assertEquals(stations.size() + 1, overlay.overlays.size());
        // Markers are added in station order, so overlay 2 sits on station 2.
        assertAt(stations.get(2).getLocation(), ((Marker) overlay.overlays.get(2)).getPosition());
        // The polyline comes right after the markers, at index stations.size().
        List<LatLng> path = ((Polyline) overlay.overlays.get(stations.size())).getPoints();
        assertEquals(stations.size(), path.size());
        assertAt(stations.get(6).getLocation(), path.get(6));

        LatLngBounds city = new LatLngBounds.Builder().include(new LatLng(41.7, 123.3)).include(new LatLng(41.9, 123.6)).build();
        // The box holds every station, and only markers are counted, so the count equals the
        // station count.
        assertEquals(stations.size(), map.getMarkersInBounds(city).size());
        overlay.clearOverlays();
        // clearOverlays also takes the markers off the map itself.
        assertEquals(0, map.getMarkersInBounds(city).size());
    }
}
