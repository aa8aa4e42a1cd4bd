// Stand-in for the Baidu search SDK's BusInfo (com.baidu.mapapi.search.core): the bus of a mass-transit
// step. The stand-in's route planning finds walking routes only, so it makes none.
package com.baidu.mapapi.search.core;

public class BusInfo {

    private String name;
    private int stopNum;
    private String departureStation;
    private String arriveStation;

    public String getName() {
        return name;
    }

    public int getStopNum() {
        return stopNum;
    }

    public String getDepartureStation() {
        return departureStation;
    }

    public String getArriveStation() {
        return arriveStation;
    }
}
