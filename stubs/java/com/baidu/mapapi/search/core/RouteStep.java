// Stand-in for the Baidu search SDK's RouteStep (com.baidu.mapapi.search.core): one step of a route, with
// its length in metres and the points it passes.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class RouteStep {

    private int distance;
    private List<LatLng> wayPoints;

    protected RouteStep() {
    }

    protected void setDistance(int distance) {
        this.distance = distance;
    }

    protected void setWayPoints(List<LatLng> wayPoints) {
        this.wayPoints = wayPoints;
    }

    public int getDistance() {
        return distance;
    }

    public List<LatLng> getWayPoints() {
        return wayPoints;
    }
}
