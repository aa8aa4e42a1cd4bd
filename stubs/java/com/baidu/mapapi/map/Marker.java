// Stand-in for the Baidu map SDK's Marker (com.baidu.mapapi.map): an icon kept at a point of the map.
// The stand-in draws nothing, so it keeps only the point.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {

    private final LatLng position;

    Marker(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }
}
