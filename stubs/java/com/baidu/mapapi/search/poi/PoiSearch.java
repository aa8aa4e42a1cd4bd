// Stand-in for the Baidu search SDK's PoiSearch (com.baidu.mapapi.search.poi): a keyword search in a city,
// computed from the stand-in's place data (PlaceStore): the places and bus lines of that city whose name
// holds the keyword, at most 10 (places first), delivered to the listener on the main thread as the SDK
// does. A line comes back as a BUS_LINE (or SUBWAY_LINE) POI named as the line, with its uid and its
// stations, ";"-separated, as its address.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.platform.core.MainThread;
import com.baidu.platform.core.PlaceStore;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

    private static final int PAGE_CAPACITY = 10;

    private OnGetPoiSearchResultListener listener;
    private volatile boolean destroyed;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        if (option == null || option.city == null || option.keyword == null) {
            throw new IllegalArgumentException("option or city or keyworld can not be null");
        }
        String keyword = option.keyword.trim().toLowerCase();
        List<PoiInfo> found = new ArrayList<>();
        if (!keyword.isEmpty()) {
            for (PlaceStore.Place place : PlaceStore.places()) {
                if (found.size() < PAGE_CAPACITY && PlaceStore.inCity(place.city, option.city)
                        && place.name.toLowerCase().contains(keyword)) {
                    PoiInfo info = new PoiInfo();
                    info.name = place.name;
                    info.uid = place.uid;
                    info.address = place.address;
                    info.location = place.location;
                    info.type = PoiInfo.POITYPE.valueOf(place.type);
                    found.add(info);
                }
            }
            for (PlaceStore.Line line : PlaceStore.lines()) {
                if (found.size() < PAGE_CAPACITY && PlaceStore.inCity(line.city, option.city)
                        && line.name.toLowerCase().contains(keyword)) {
                    StringBuilder stations = new StringBuilder();
                    for (PlaceStore.Place station : line.stations) {
                        if (stations.length() > 0) {
                            stations.append(';');
                        }
                        stations.append(station.name);
                    }
                    PoiInfo info = new PoiInfo();
                    info.name = line.name;
                    info.uid = line.uid;
                    info.address = stations.toString();
                    info.type = PoiInfo.POITYPE.valueOf(line.type);
                    found.add(info);
                }
            }
        }
        final PoiResult result = found.isEmpty()
                ? new PoiResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null)
                : new PoiResult(SearchResult.ERRORNO.NO_ERROR, found);
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                OnGetPoiSearchResultListener l = listener;
                if (!destroyed && l != null) {
                    l.onGetPoiResult(result);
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
