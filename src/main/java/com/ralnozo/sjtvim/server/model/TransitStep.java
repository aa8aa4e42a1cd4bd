package com.ralnozo.sjtvim.server.model;

import com.ralnozo.sjtvim.business.DeviceInfo;

import java.text.DecimalFormat;

/**
 * Text for one line at a station. All string fields start as "", so getters return null only if
 * null was set.
 */
public class TransitStep {

    private String name;
    private String lineName = "";
    private String detail = "";
    private String stopCount = "";
    private String origin = "";
    private String destination = "";
    private String note = "";
    private String routeText = "";
    private String subtitle = "";
    private String remark = "";
    private int index = 0;
    private int type;
    private double latitude;
    private double longitude;
    /**
     * Meters, as the m suffix in getDistanceText shows.
     */
    private int distance;


    public TransitStep() {
        name = "";
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSubtitle(String message) {
        subtitle = message;
    }

    public void setType(int type) {
        this.type = type;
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
     * Under 1000 it gives e.g. "850m", and negatives also take this branch. Otherwise it formats
     * one decimal with half-even rounding: 1250 gives "1.2" and 1580 gives "1.6". That text goes
     * through DeviceInfo.trimTrailingZeros before "km" is added.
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

    public String getStopCount() {
        return stopCount;
    }

    public void setStopCount(String stopCount) {
        this.stopCount = stopCount;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getRouteText() {
        return routeText;
    }

    public void setRouteText(String text) {
        routeText = text;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
