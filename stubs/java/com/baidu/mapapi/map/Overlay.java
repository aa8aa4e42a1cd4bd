// Stand-in for the Baidu map SDK's Overlay (com.baidu.mapapi.map): something kept on a BaiduMap
// (a Marker, a Polyline) until it is removed or the map is cleared.
package com.baidu.mapapi.map;

public class Overlay {

    BaiduMap map;
    int zIndex;

    Overlay() {
    }

    public void remove() {
        BaiduMap m = map;
        if (m != null) {
            m.removeOverlay(this);
        }
    }
}
