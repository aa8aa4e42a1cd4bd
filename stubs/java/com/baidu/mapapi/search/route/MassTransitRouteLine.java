// Stand-in for the Baidu search SDK's MassTransitRouteLine (com.baidu.mapapi.search.route): a
// public-transport route whose steps come in groups (getNewSteps: one list of alternatives per leg).
// The stand-in plans walking routes only: one leg, one walking step, no bus.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.BusInfo;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MassTransitRouteLine extends RouteLine<MassTransitRouteLine.TransitStep> {

    public static class TransitStep extends RouteStep {

        public enum StepVehicleInfoType {
            ESTEP_BUS,
            ESTEP_WALK
        }

        private final LatLng startLocation;
        private final LatLng endLocation;
        private final String instructions;
        private final StepVehicleInfoType vehicleType;
        private final BusInfo busInfo;

        TransitStep(LatLng from, LatLng to, int distance, String instructions) {
            startLocation = from;
            endLocation = to;
            this.instructions = instructions;
            vehicleType = StepVehicleInfoType.ESTEP_WALK;
            busInfo = null;
            setDistance(distance);
            setWayPoints(Arrays.asList(from, to));
        }

        /** The bus of a bus step; null for a walk. */
        public BusInfo getBusInfo() {
            return busInfo;
        }

        public StepVehicleInfoType getVehileType() {
            return vehicleType;
        }

        public LatLng getStartLocation() {
            return startLocation;
        }

        public LatLng getEndLocation() {
            return endLocation;
        }

        public String getInstructions() {
            return instructions;
        }
    }

    private final List<List<TransitStep>> newSteps;

    /** A route of one walking leg, straight from one point to the other. */
    MassTransitRouteLine(LatLng from, LatLng to, int distance, int duration, String instructions) {
        TransitStep walk = new TransitStep(from, to, distance, instructions);
        setStarting(RouteNode.location(from));
        setTerminal(RouteNode.location(to));
        setDuration(duration);
        setSteps(Collections.singletonList(walk));
        newSteps = Collections.singletonList(Collections.singletonList(walk));
    }

    public List<List<TransitStep>> getNewSteps() {
        return newSteps;
    }
}
