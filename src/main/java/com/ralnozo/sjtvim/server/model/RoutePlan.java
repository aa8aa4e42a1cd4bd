/*
 * Holds one planned route: start and end names, a station id, the distance, coordinates, a summary
 * and its list of legs. getSegments returns the live list and there is no setter, so callers add
 * legs to it directly. The summary can be set but has no getter here.
 */
package com.ralnozo.sjtvim.server.model;

import java.util.ArrayList;
import java.util.List;

public class RoutePlan {

    private String startName = "";
    private String endName = "";
    private String stationId;
    private double distance;
    private String summary;
    /**
     * Created with the object and never replaced, so getSegments never returns null.
     */
    private List<RouteLeg> segments = new ArrayList<>();
    /**
     * These are package-private, so other classes in this package can read or write the
     * coordinates without the accessors.
     */
    double latitude;
    double longitude;

    public RoutePlan() {

    }

    public List<RouteLeg> getSegments() {
        return segments;
    }


    public String getStartName() {
        return startName;
    }

    public void setStartName(String startName) {
        this.startName = startName;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getEndName() {
        return endName;
    }

    public void setEndName(String endName) {
        this.endName = endName;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
