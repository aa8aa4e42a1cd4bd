/*
 * Plain data holder for a named place: its coordinates, a remark, a station id and index, and a
 * radius. Each field has a getter and a setter except radius, which can only be set.
 */
package com.ralnozo.sjtvim.server.model;

public class PlaceInfo {

    private String name;
    /**
     * Latitude and longitude are stored exactly as given, with no range check.
     */
    private double latitude;
    private double longitude;
    private String remark;
    private int stationId;
    private int stationIndex;
    private double radius;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getStationId() {
        return stationId;
    }

    public void setStationId(int stationId) {
        this.stationId = stationId;
    }

    public int getStationIndex() {
        return stationIndex;
    }

    public void setStationIndex(int stationIndex) {
        this.stationIndex = stationIndex;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }
}
