// Stand-in for the Baidu search SDK's BusInfo (com.baidu.mapapi.search.core): the bus of a mass-transit
// step (the stand-in's route planning rides one line of places.json).
package com.baidu.mapapi.search.core;

public class BusInfo {

    private String name;
    private int stopNum;
    private String departureStation;
    private String arriveStation;

    public void setName(String name) {
        this.name = name;
    }

    public void setStopNum(int stopNum) {
        this.stopNum = stopNum;
    }

    public void setDepartureStation(String departureStation) {
        this.departureStation = departureStation;
    }

    public void setArriveStation(String arriveStation) {
        this.arriveStation = arriveStation;
    }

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
