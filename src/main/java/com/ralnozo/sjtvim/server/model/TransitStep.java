/*
 * Describes a bus line at a station: the line id and name, detail text, the from and to stations,
 * first and last bus times, the station itself, its position and a distance. All string fields
 * start empty. getDistanceText formats the distance in meters or kilometers for display.
 * BusStationLineAdapter shows the line name and the detail of each step.
 */
package com.ralnozo.sjtvim.server.model;

import com.ralnozo.sjtvim.business.DeviceInfo;

import java.text.DecimalFormat;

public class TransitStep {

    private String lineId;
    private String lineName = "";
    private String detail = "";
    private String fromStation = "";
    private String toStation = "";
    private String firstBusTime = "";
    private String lastBusTime = "";
    private String stationName = "";
    private String stationId = "";
    private String remark = "";
    private int index = 0;
    private int stationIndex;
    private double latitude;
    private double longitude;
    private int distance;


    /**
     * lineId starts empty like the other string fields, even though its declaration has no
     * initializer.
     */
    public TransitStep() {
        lineId = "";
    }

    public String getLineId() {
        return lineId;
    }

    public void setLineId(String lineId) {
        this.lineId = lineId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public void setStationIndex(int stationIndex) {
        this.stationIndex = stationIndex;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getLineName() {
        return lineName;
    }

    /**
     * Values below 1000, including negative ones, print as whole meters, e.g. 850 gives "850m".
     * Larger values are formatted as kilometers with one decimal place, e.g. 1500 gives "1.5".
     * That text then passes through DeviceInfo.trimTrailingZeros before "km" is appended.
     */
    public String getDistanceText() {
        if (distance < 1000) {
            return distance + "m";
        }
        DecimalFormat df = new DecimalFormat("#0.0");
        String m = df.format(distance / 1000.0);
        m = DeviceInfo.trimTrailingZeros(m);
        return m + "km";
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public String getDetail() {
        return detail;
    }

    public void setLineName(String lineName) {
        this.lineName = lineName;
    }

    public String getFromStation() {
        return fromStation;
    }

    public void setFromStation(String fromStation) {
        this.fromStation = fromStation;
    }

    public String getToStation() {
        return toStation;
    }

    public void setToStation(String toStation) {
        this.toStation = toStation;
    }

    public String getFirstBusTime() {
        return firstBusTime;
    }

    public void setFirstBusTime(String firstBusTime) {
        this.firstBusTime = firstBusTime;
    }

    public String getLastBusTime() {
        return lastBusTime;
    }

    public void setLastBusTime(String lastBusTime) {
        this.lastBusTime = lastBusTime;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
