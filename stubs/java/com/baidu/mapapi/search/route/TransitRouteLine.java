// Stand-in for the Baidu search SDK's TransitRouteLine (com.baidu.mapapi.search.route): a transit route, as
// steps each with an entrance, an exit and an instruction. The stand-in plans walking routes only.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.Arrays;
import java.util.Collections;

public class TransitRouteLine extends RouteLine<TransitRouteLine.TransitStep> {

    public static class TransitStep extends RouteStep {
        private final RouteNode entrance;
        private final RouteNode exit;
        private final String instructions;

        TransitStep(LatLng from, LatLng to, int distance, int duration, String instructions) {
            entrance = RouteNode.location(from);
            exit = RouteNode.location(to);
            this.instructions = instructions;
            setDistance(distance);
            setDuration(duration);
            setWayPoints(Arrays.asList(from, to));
        }

        public RouteNode getEntrance() {
            return entrance;
        }

        public RouteNode getExit() {
            return exit;
        }

        public String getInstructions() {
            return instructions;
        }
    }

    /** A route of one walking step, straight from one point to the other. */
    TransitRouteLine(LatLng from, LatLng to, int distance, int duration, String instructions) {
        setStarting(RouteNode.location(from));
        setTerminal(RouteNode.location(to));
        setDistance(distance);
        setDuration(duration);
        setSteps(Collections.singletonList(new TransitStep(from, to, distance, duration, instructions)));
    }
}
