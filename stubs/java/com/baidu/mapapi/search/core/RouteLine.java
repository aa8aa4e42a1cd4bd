// Stand-in for the Baidu search SDK's RouteLine (com.baidu.mapapi.search.core): one planned route, from
// its starting node to its terminal, with its steps and time in seconds.
package com.baidu.mapapi.search.core;

import java.util.List;

public class RouteLine<T extends RouteStep> {

    private RouteNode starting;
    private RouteNode terminal;
    private List<T> steps;
    private int duration;

    protected RouteLine() {
    }

    protected void setStarting(RouteNode starting) {
        this.starting = starting;
    }

    protected void setTerminal(RouteNode terminal) {
        this.terminal = terminal;
    }

    protected void setSteps(List<T> steps) {
        this.steps = steps;
    }

    protected void setDuration(int duration) {
        this.duration = duration;
    }

    public RouteNode getStarting() {
        return starting;
    }

    public RouteNode getTerminal() {
        return terminal;
    }

    public List<T> getAllStep() {
        return steps;
    }

    public int getDuration() {
        return duration;
    }
}
