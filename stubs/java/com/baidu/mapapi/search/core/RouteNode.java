// Stand-in for the Baidu search SDK's RouteNode (com.baidu.mapapi.search.core): a point of a route
// (its start, end, a step's entrance or exit, a line's station).
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class RouteNode {

    private final LatLng location;

    protected RouteNode(LatLng location) {
        this.location = location;
    }

    public static RouteNode location(LatLng location) {
        return new RouteNode(location);
    }

    public LatLng getLocation() {
        return location;
    }
}
