// Stand-in for the Baidu search SDK's WalkingRouteLine (com.baidu.mapapi.search.route): a walk, as steps
// each with its length and the points it passes.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.Arrays;
import java.util.Collections;

public class WalkingRouteLine extends RouteLine<WalkingRouteLine.WalkingStep> {

    public static class WalkingStep extends RouteStep {
        WalkingStep(LatLng from, LatLng to, int distance) {
            setDistance(distance);
            setWayPoints(Arrays.asList(from, to));
        }
    }

    /** A walk in one step, straight from one point to the other. */
    WalkingRouteLine(LatLng from, LatLng to, int distance, int duration) {
        setStarting(RouteNode.location(from));
        setTerminal(RouteNode.location(to));
        setDuration(duration);
        setSteps(Collections.singletonList(new WalkingStep(from, to, distance)));
    }
}
