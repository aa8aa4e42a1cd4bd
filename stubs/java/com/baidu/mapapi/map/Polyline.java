// Stand-in for the Baidu map SDK's Polyline (com.baidu.mapapi.map): a line through points, kept on the map.
// The stand-in draws nothing, so it keeps only the points.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public final class Polyline extends Overlay {

    private final List<LatLng> points;

    Polyline(List<LatLng> points) {
        this.points = points;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
