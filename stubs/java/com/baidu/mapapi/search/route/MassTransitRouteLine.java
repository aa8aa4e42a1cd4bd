// Stand-in for the Baidu search SDK's MassTransitRouteLine (com.baidu.mapapi.search.route): a
// public-transport route whose steps come in groups (getNewSteps: one list of alternatives per leg).
// The stand-in's routes are a straight walk, or a walk, one ride on a line of places.json and a walk (see
// RoutePlanSearch); each leg has one step.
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

        /** A ride of bus from one station to another, along the stations passed. */
        TransitStep(List<LatLng> stations, int distance, String instructions, BusInfo bus) {
            startLocation = stations.get(0);
            endLocation = stations.get(stations.size() - 1);
            this.instructions = instructions;
            vehicleType = StepVehicleInfoType.ESTEP_BUS;
            busInfo = bus;
            setDistance(distance);
            setWayPoints(stations);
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

    /** A route of the given steps, one leg each, taking duration seconds. */
    MassTransitRouteLine(List<TransitStep> steps, int duration) {
        setStarting(RouteNode.location(steps.get(0).getStartLocation()));
        setTerminal(RouteNode.location(steps.get(steps.size() - 1).getEndLocation()));
        setDuration(duration);
        setSteps(steps);
        List<List<TransitStep>> legs = new java.util.ArrayList<>();
        for (TransitStep step : steps) {
            legs.add(Collections.singletonList(step));
        }
        newSteps = legs;
    }

    public List<List<TransitStep>> getNewSteps() {
        return newSteps;
    }
}
