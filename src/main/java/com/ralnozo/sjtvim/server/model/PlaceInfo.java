package com.ralnozo.sjtvim.server.model;

/**
 * Holder for one place. The strings stay null until set, and the numbers default to 0.
 */
public class PlaceInfo {

    private String name;
    private double latitude;
    private double longitude;
    private String address;
    private int rank;
    private int status;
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }
}
