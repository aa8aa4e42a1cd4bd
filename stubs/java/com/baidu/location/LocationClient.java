// Stand-in for the Baidu location SDK's LocationClient (com.baidu.location). There is no positioning
// here: the device's position is the Java system property sjtv.location, "lat,lng" in bd09ll. Once
// started, the client reports to its registered listeners, on the main thread as the SDK does, a
// network fix (type 161) at that point, with the address of the nearest known place (PlaceStore) when
// the option asks for an address; with the property unset or unreadable it reports the SDK's no-fix result
// (type 167, coordinates 4.9E-324). It reports once per start, and again every scan span when the
// option's span is 1000 ms or more; requestLocation asks for one more report.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;

import com.baidu.mapapi.model.LatLng;
import com.baidu.platform.core.MainThread;
import com.baidu.platform.core.PlaceStore;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LocationClient {

    /** The system property that gives the device's position. */
    static final String LOCATION_PROPERTY = "sjtv.location";
    /** An address ending in a house number: "胜利南街2号" is street "胜利南街", number "2号". */
    private static final Pattern HOUSE_NUMBER = Pattern.compile("(.*?)(\\d+号)");

    private final Handler handler = MainThread.handler();
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private volatile boolean started;

    private final Runnable scan = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            report();
            if (option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = new LocationClientOption(option);
        }
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.post(scan);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(scan);
    }

    public boolean isStarted() {
        return started;
    }

    /** One more report soon; 0 when the client is started, 1 when it is not (the SDK's codes). */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (started) {
                    report();
                }
            }
        });
        return 0;
    }

    private void report() {
        BDLocation location = locate();
        for (BDLocationListener listener : listeners) {
            listener.onReceiveLocation(location);
        }
    }

    private BDLocation locate() {
        BDLocation location = new BDLocation();
        LatLng point = parse(System.getProperty(LOCATION_PROPERTY));
        if (point == null) {
            location.locType = BDLocation.TypeServerError;
            return location;
        }
        location.locType = BDLocation.TypeNetWorkLocation;
        location.latitude = point.latitude;
        location.longitude = point.longitude;
        if (option.isNeedAddress) {
            List<PlaceStore.Place> near = PlaceStore.byDistance(point);
            if (!near.isEmpty()) {
                PlaceStore.Place p = near.get(0);
                Matcher number = HOUSE_NUMBER.matcher(p.address);
                location.city = p.city;
                location.district = p.district;
                location.street = number.matches() ? number.group(1) : p.address;
                location.streetNumber = number.matches() ? number.group(2) : "";
            }
        }
        return location;
    }

    private static LatLng parse(String value) {
        if (value == null) {
            return null;
        }
        String[] parts = value.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            double lat = Double.parseDouble(parts[0].trim());
            double lng = Double.parseDouble(parts[1].trim());
            if (Math.abs(lat) > 90 || Math.abs(lng) > 180) {
                return null;
            }
            return new LatLng(lat, lng);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
