/*
 * Describes one leg of a bus trip: the line, the stations where it starts and ends, times,
 * distances and status, with helpers that format these values for display. The minute and meter
 * fields start at -1, meaning unset, and the time formatters return an empty string for that
 * value. Three public static strings hold status text constants.
 */
package com.ralnozo.sjtvim.server.model;

import android.text.TextUtils;

public class RouteLeg {

    private int lineCount;
    private double walkDistance;
    private double transferDistance;
    private String lineName = "";
    private String summary = "";
    private String fromStation;
    private String toStation;
    /**
     * -1 marks an unset value, both here and in the three fields below.
     */
    private int busMinutes = -1;
    private int waitMinutes = -1;
    private int walkMeters = -1;
    private int transferMinutes = -1;
    private int busId;
    private String firstBusTime;
    private String lastBusTime;
    private String status;
    private int startIndex;
    private int endIndex;
    private String title = "";
    public static String NO_BUS = "nobus";
    public static String NONE = "none";
    public static String CLOSED = "close";

    public RouteLeg() {

    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public double getWalkDistance() {
        return walkDistance;
    }

    public void setWalkDistance(double walkDistance) {
        this.walkDistance = walkDistance;
    }

    public double getTransferDistance() {
        return transferDistance;
    }

    public void setTransferDistance(double transferDistance) {
        this.transferDistance = transferDistance;
    }

    public void setLineCount(int lineCount) {
        this.lineCount = lineCount;
    }

    public int getWaitMinutes() {
        return waitMinutes;
    }

    public void setWaitMinutes(int waitMinutes) {
        this.waitMinutes = waitMinutes;
    }

    public void setTransferMinutes(int transferMinutes) {
        this.transferMinutes = transferMinutes;
    }

    public String getLineName() {
        return lineName;
    }

    public void setLineName(String lineName) {
        this.lineName = lineName;
    }

    public String getSummary() {
        // The summary is built on the first call when none was set, then cached; e.g. line "5路"
        // with stations "A" and "B" gives "5路(A-B)". Later changes to the line or stations do not
        // alter a cached summary, and null stations print as "null".
        if (TextUtils.isEmpty(summary)) {
            summary = lineName + "(" + fromStation + "-" + toStation + ")";
        }
        return summary;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public int getBusMinutes() {
        return busMinutes;
    }

    public void setBusMinutes(int busMinutes) {
        this.busMinutes = busMinutes;
    }

    public void setWalkMeters(int walkMeters) {
        this.walkMeters = walkMeters;
    }

    public void setFirstBusTime(String firstBusTime) {
        this.firstBusTime = firstBusTime;
    }

    public void setLastBusTime(String lastBusTime) {
        this.lastBusTime = lastBusTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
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


    public String getArrivalText() {
        // Counts both ends inclusively in either direction: start 3 and end 7 give 5, and so do
        // start 7 and end 3.
        int num = Math.abs(endIndex - startIndex) + 1;
        return num + "站后到达";
    }

    public String getBusTimeText() {
        if (busMinutes < 0) {
            return "";
        }
        // Zero is shown as "1分", so a very short ride never reads 0 minutes; e.g. 12 gives "12分"
        // and -1 gives "".
        return busMinutes == 0 ? "1分" : busMinutes + "分";
    }

    public String getWaitTimeText() {
        if (waitMinutes < 0) {
            return "";
        }
        // Same rule as getBusTimeText: -1 gives "" and 0 gives "1分".
        return waitMinutes == 0 ? "1分" : waitMinutes + "分";
    }

    public String getWalkText() {
        // Values under 1000 print as meters. Larger values use integer division to whole hundreds
        // before converting to km, so 1250 gives "距1.2公里", 1999 gives "距1.9公里" and 2000 gives
        // "距2.0公里". The unset value -1 prints as "距-1米".
        return walkMeters < 1000 ? ("距" + walkMeters + "米") : ("距" + ((walkMeters / 100) / 10.0f) + "公里");
    }

    /**
     * Unset bus times print as "null".
     */
    public String getStopRangeText() {
        return "首-" + firstBusTime + "   末-" + lastBusTime;
    }

    public int getBusId() {
        return busId;
    }

    public void setBusId(int busId) {
        this.busId = busId;
    }
}
