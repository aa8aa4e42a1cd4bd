// Stand-in for the Baidu map SDK's MyLocationConfiguration (com.baidu.mapapi.map): how the my-location
// layer shows (mode, direction arrow, custom icon or null for the default). The stand-in draws no
// layer, so none of it is kept.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

    public enum LocationMode {
        NORMAL
    }

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
    }
}
