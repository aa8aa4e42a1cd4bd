// Stand-in for the Baidu search SDK's GeoCodeResult (com.baidu.mapapi.search.geocode): an address's point.
// Nothing asks GeoCoder for a forward geocode, so the stand-in never makes one; it is the listener's
// parameter type.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {

    private LatLng location;

    public LatLng getLocation() {
        return location;
    }
}
