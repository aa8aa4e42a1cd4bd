/*
 * Holds an id, a name and an allName, and a start and end time, all as Strings. The two times have
 * setters only, so they can be stored but not read back through this class.
 */
package com.ralnozo.sjtvim.bybus.bean;

public class SubwayBaseInfo {

    /**
     * Every field starts null until its setter runs.
     */
    private String id;
    private String name;
    private String allName;
    private String startTime;
    private String endTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAllName() {
        return allName;
    }

    public void setAllName(String allName) {
        this.allName = allName;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
