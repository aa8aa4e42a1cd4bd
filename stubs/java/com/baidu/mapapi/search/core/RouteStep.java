// Stand-in for the Baidu search SDK's RouteStep (com.baidu.mapapi.search.core): one step of a route, with
// its length in metres, its time in seconds and the points it passes.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class RouteStep {

    private int distance;
    private int duration;
    private List<LatLng> wayPoints;

    protected RouteStep() {
    }

    protected void setDistance(int distance) {
        this.distance = distance;
    }

    protected void setDuration(int duration) {
        this.duration = duration;
    }

    protected void setWayPoints(List<LatLng> wayPoints) {
        this.wayPoints = wayPoints;
    }

    public int getDistance() {
        return distance;
    }

    public int getDuration() {
        return duration;
    }

    public List<LatLng> getWayPoints() {
        return wayPoints;
    }
}
