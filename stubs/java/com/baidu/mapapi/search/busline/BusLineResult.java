// Stand-in for the Baidu search SDK's BusLineResult (com.baidu.mapapi.search.busline): one bus line, its
// stations in order, and one step per stretch between two stations (whose way points are those two
// stations).
package com.baidu.mapapi.search.busline;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class BusLineResult extends SearchResult {

    public static class BusStation extends RouteNode {
        BusStation(LatLng location) {
            super(location);
        }
    }

    public static class BusStep extends RouteStep {
        BusStep(List<LatLng> wayPoints, int distance) {
            setWayPoints(wayPoints);
            setDistance(distance);
        }
    }

    private final String busLineName;
    private final List<BusStation> stations;
    private final List<BusStep> steps;

    BusLineResult(ERRORNO error, String busLineName, List<BusStation> stations, List<BusStep> steps) {
        super(error);
        this.busLineName = busLineName;
        this.stations = stations;
        this.steps = steps;
    }

    public String getBusLineName() {
        return busLineName;
    }

    public List<BusStation> getStations() {
        return stations;
    }

    public List<BusStep> getSteps() {
        return steps;
    }
}
