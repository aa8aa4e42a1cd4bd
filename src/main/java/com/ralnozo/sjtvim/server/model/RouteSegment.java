/*
 * Data for one step of a route detail: a kind code, instruction text, line name, boarding and
 * leaving stop names, a stop count, and start and end map points. BusPlanDetailHolder chooses
 * which row section to draw from the kind and reads the text fields for that section. String
 * fields default to empty rather than null.
 */
package com.ralnozo.sjtvim.server.model;

import com.baidu.mapapi.model.LatLng;

public class RouteSegment {

    private boolean clickable = false;
    private String startName = "";
    private String endName = "";
    private String instruction = "";
    private String ignored = "";
    private String lineName = "";
    /**
     * BusPlanDetailHolder shows this as the number of stations for a ride step.
     */
    private int stepCount;
    /**
     * Stays 0 until set; BusPlanDetailHolder draws a start row for 4, a walk row for 1, a ride row
     * for 2 and an end row for 5.
     */
    private int kind;

    /**
     * This point and the end point stay null until set.
     */
    private LatLng startPoint;
    private LatLng endPoint;

    public String getStartName() {
        return startName;
    }

    public void setStartName(String startName) {
        this.startName = startName;
    }

    public String getEndName() {
        return endName;
    }

    public void setEndName(String endName) {
        this.endName = endName;
    }

    public int getStepCount() {
        return stepCount;
    }

    public void setStepCount(int stepCount) {
        this.stepCount = stepCount;
    }

    public LatLng getStartPoint() {
        return startPoint;
    }

    public void setStartPoint(LatLng startPoint) {
        this.startPoint = startPoint;
    }

    public LatLng getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(LatLng endPoint) {
        this.endPoint = endPoint;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public String getInstruction() {
        return instruction;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public String getLineName() {
        return lineName;
    }

    public void setLineName(String lineName) {
        this.lineName = lineName;
    }
}
