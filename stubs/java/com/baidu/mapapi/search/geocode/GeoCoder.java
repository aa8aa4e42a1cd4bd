// Stand-in for the Baidu search SDK's GeoCoder (com.baidu.mapapi.search.geocode): reverse geocoding from
// the stand-in's place data (PlaceStore). The result lists the places within 1 km of the point, nearest
// first (at least the nearest place, wherever it is), each with its name, address and point, and reaches
// the listener set at delivery time on the main thread, as the SDK does.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.platform.core.MainThread;
import com.baidu.platform.core.PlaceStore;

import java.util.ArrayList;
import java.util.List;

public class GeoCoder {

    /** Radius of the places listed around the point, in metres. */
    private static final double RADIUS = 1000;

    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (option == null || option.location == null) {
            throw new IllegalArgumentException("option or mLocation can not be null");
        }
        List<PoiInfo> near = new ArrayList<>();
        for (PlaceStore.Place place : PlaceStore.byDistance(option.location)) {
            if (!near.isEmpty() && PlaceStore.distance(option.location, place.location) > RADIUS) {
                break;
            }
            PoiInfo info = new PoiInfo();
            info.name = place.name;
            info.uid = place.uid;
            info.address = place.address;
            info.location = place.location;
            info.type = PoiInfo.POITYPE.valueOf(place.type);
            near.add(info);
        }
        final ReverseGeoCodeResult result = near.isEmpty()
                ? new ReverseGeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null)
                : new ReverseGeoCodeResult(SearchResult.ERRORNO.NO_ERROR, near);
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                OnGetGeoCoderResultListener l = listener;
                if (l != null) {
                    l.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
