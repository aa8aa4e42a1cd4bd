// Stand-in part, not a Baidu SDK class: the place data that Baidu's search servers would answer from,
// read from the class-path file baidu/places.json (stubs/resources), and the great-circle distance the
// search and location stand-ins compute with.
package com.baidu.platform.core;

import com.baidu.mapapi.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PlaceStore {

    /** Equatorial radius of WGS84, in metres. */
    private static final double EARTH_RADIUS = 6378137.0;

    /** One place: a bus station or a landmark. */
    public static final class Place {
        public final String uid, name, type, city, district, address;
        public final LatLng location;

        Place(JSONObject o) {
            uid = o.optString("uid");
            name = o.optString("name");
            type = o.optString("type", "POINT");
            city = o.optString("city");
            district = o.optString("district");
            address = o.optString("address");
            location = new LatLng(o.optDouble("lat"), o.optDouble("lng"));
        }
    }

    /** One bus line, one direction: its stations in order. */
    public static final class Line {
        public final String uid, name, type, city;
        public final List<Place> stations = new ArrayList<>();

        Line(JSONObject o, List<Place> places) {
            uid = o.optString("uid");
            name = o.optString("name");
            type = o.optString("type", "BUS_LINE");
            city = o.optString("city");
            JSONArray names = o.optJSONArray("stations");
            for (int i = 0; names != null && i < names.length(); i++) {
                for (Place p : places) {
                    if (p.name.equals(names.optString(i))) {
                        stations.add(p);
                        break;
                    }
                }
            }
        }
    }

    private static List<Place> places;
    private static List<Line> lines;

    public static synchronized List<Place> places() {
        load();
        return places;
    }

    public static synchronized List<Line> lines() {
        load();
        return lines;
    }

    private static void load() {
        if (places != null) {
            return;
        }
        List<Place> ps = new ArrayList<>();
        List<Line> ls = new ArrayList<>();
        try (InputStream in = PlaceStore.class.getClassLoader().getResourceAsStream("baidu/places.json")) {
            if (in == null) {
                throw new IllegalStateException("baidu/places.json is not on the class path");
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            JSONObject root = new JSONObject(new String(bytes.toByteArray(), "UTF-8"));
            JSONArray pa = root.getJSONArray("places");
            for (int i = 0; i < pa.length(); i++) {
                ps.add(new Place(pa.getJSONObject(i)));
            }
            JSONArray la = root.getJSONArray("lines");
            for (int i = 0; i < la.length(); i++) {
                ls.add(new Line(la.getJSONObject(i), ps));
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("baidu/places.json: " + e, e);
        }
        places = Collections.unmodifiableList(ps);
        lines = Collections.unmodifiableList(ls);
    }

    /** True when the place's city is the asked one ("沈阳" matches "沈阳市"); a null or empty city matches all. */
    public static boolean inCity(String placeCity, String city) {
        if (city == null || city.trim().isEmpty()) {
            return true;
        }
        String c = city.trim();
        return placeCity.startsWith(c) || c.startsWith(placeCity);
    }

    /** Great-circle (haversine) distance in metres. */
    public static double distance(LatLng a, LatLng b) {
        double lat1 = Math.toRadians(a.latitude), lat2 = Math.toRadians(b.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }

    /** The places sorted by distance from the point, nearest first. */
    public static List<Place> byDistance(final LatLng point) {
        List<Place> sorted = new ArrayList<>(places());
        Collections.sort(sorted, new java.util.Comparator<Place>() {
            @Override
            public int compare(Place x, Place y) {
                return Double.compare(distance(point, x.location), distance(point, y.location));
            }
        });
        return sorted;
    }
}
