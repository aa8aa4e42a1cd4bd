// Stand-in for the Baidu search SDK's BusLineSearch (com.baidu.mapapi.search.busline): looks the line's uid
// up in the stand-in's place data (PlaceStore) and delivers the line, or RESULT_NOT_FOUND, to the
// listener on the main thread as the SDK does.
package com.baidu.mapapi.search.busline;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.platform.core.MainThread;
import com.baidu.platform.core.PlaceStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BusLineSearch {

    private OnGetBusLineSearchResultListener listener;
    private volatile boolean destroyed;

    private BusLineSearch() {
    }

    public static BusLineSearch newInstance() {
        return new BusLineSearch();
    }

    public void setOnGetBusLineSearchResultListener(OnGetBusLineSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchBusLine(BusLineSearchOption option) {
        if (option == null || option.city == null || option.uid == null) {
            throw new IllegalArgumentException("option or city or uid can not be null");
        }
        BusLineResult found = new BusLineResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null, null, null);
        for (PlaceStore.Line line : PlaceStore.lines()) {
            if (line.uid.equals(option.uid) && PlaceStore.inCity(line.city, option.city)) {
                List<BusLineResult.BusStation> stations = new ArrayList<>();
                List<BusLineResult.BusStep> steps = new ArrayList<>();
                for (int i = 0; i < line.stations.size(); i++) {
                    PlaceStore.Place station = line.stations.get(i);
                    stations.add(new BusLineResult.BusStation(station.location));
                    if (i > 0) {
                        LatLng from = line.stations.get(i - 1).location;
                        steps.add(new BusLineResult.BusStep(Arrays.asList(from, station.location),
                                (int) Math.round(PlaceStore.distance(from, station.location))));
                    }
                }
                found = new BusLineResult(SearchResult.ERRORNO.NO_ERROR, line.name, stations, steps);
                break;
            }
        }
        final BusLineResult result = found;
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                OnGetBusLineSearchResultListener l = listener;
                if (!destroyed && l != null) {
                    l.onGetBusLineResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
