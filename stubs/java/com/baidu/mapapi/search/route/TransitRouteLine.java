// Stand-in for the Baidu search SDK's TransitRouteLine (com.baidu.mapapi.search.route): a transit route, as
// steps each with its length and the points it passes. The stand-in plans walking routes only.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.Arrays;
import java.util.Collections;

public class TransitRouteLine extends RouteLine<TransitRouteLine.TransitStep> {

    public static class TransitStep extends RouteStep {
        TransitStep(LatLng from, LatLng to, int distance) {
            setDistance(distance);
            setWayPoints(Arrays.asList(from, to));
        }
    }

    /** A route of one walking step, straight from one point to the other. */
    TransitRouteLine(LatLng from, LatLng to, int distance, int duration) {
        setStarting(RouteNode.location(from));
        setTerminal(RouteNode.location(to));
        setDuration(duration);
        setSteps(Collections.singletonList(new TransitStep(from, to, distance)));
    }
}
