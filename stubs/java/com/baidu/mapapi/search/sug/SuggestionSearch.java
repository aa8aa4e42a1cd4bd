// Stand-in for the Baidu search SDK's SuggestionSearch (com.baidu.mapapi.search.sug): place suggestions
// for a typed keyword, computed from the stand-in's place data (PlaceStore): the places whose name holds
// the keyword (in the option's city when citylimit is set), at most 10, delivered to the listener on the
// main thread as the SDK does.
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.platform.core.MainThread;
import com.baidu.platform.core.PlaceStore;

import java.util.ArrayList;
import java.util.List;

public class SuggestionSearch {

    private static final int MAX_RESULTS = 10;

    private OnGetSuggestionResultListener listener;
    private volatile boolean destroyed;

    private SuggestionSearch() {
    }

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    public boolean requestSuggestion(SuggestionSearchOption option) {
        if (option == null || option.keyword == null || option.city == null) {
            throw new IllegalArgumentException("option or keyword or city can not be null");
        }
        String keyword = option.keyword.trim().toLowerCase();
        boolean limit = Boolean.TRUE.equals(option.cityLimit);
        List<SuggestionResult.SuggestionInfo> found = new ArrayList<>();
        if (!keyword.isEmpty()) {
            for (PlaceStore.Place place : PlaceStore.places()) {
                if (found.size() == MAX_RESULTS) {
                    break;
                }
                if ((!limit || PlaceStore.inCity(place.city, option.city))
                        && place.name.toLowerCase().contains(keyword)) {
                    SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
                    info.key = place.name;
                    info.pt = place.location;
                    info.district = place.district;
                    found.add(info);
                }
            }
        }
        final SuggestionResult result = found.isEmpty()
                ? new SuggestionResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null)
                : new SuggestionResult(SearchResult.ERRORNO.NO_ERROR, found);
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                OnGetSuggestionResultListener l = listener;
                if (!destroyed && l != null) {
                    l.onGetSuggestionResult(result);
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
