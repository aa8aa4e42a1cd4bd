// Stand-in for the Baidu search SDK's RoutePlanSearch (com.baidu.mapapi.search.route): plans, for each of
// the transit, mass-transit and walking searches, one walking route straight between the two given
// points: its length is the great-circle distance, its time that length at walking pace (1.2 m/s). The
// mass-transit search also plans, fastest first before that walk, the rides on one line of places.json
// (a bus at 20 km/h, the metro at 35 km/h, none with ETRANS_NO_SUBWAY) from the line's station nearest
// the start to its station nearest the end, each within 1.5 km, where that saves walking; points under
// 50 m apart give ST_EN_TOO_NEAR. The result (RESULT_NOT_FOUND when a point is missing) reaches the
// listener on the main thread, as the SDK does.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.BusInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.platform.core.MainThread;
import com.baidu.platform.core.PlaceStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RoutePlanSearch {

    /** Walking pace in metres per second. */
    private static final double WALKING_SPEED = 1.2;

    private OnGetRoutePlanResultListener listener;
    private volatile boolean destroyed;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public boolean transitSearch(TransitRoutePlanOption option) {
        if (option == null || option.from == null || option.to == null) {
            throw new IllegalArgumentException("option , origin or destination can not be null");
        }
        final Walk walk = Walk.between(option.from, option.to);
        final TransitRouteResult result = walk == null
                ? new TransitRouteResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null)
                : new TransitRouteResult(SearchResult.ERRORNO.NO_ERROR, Collections.singletonList(
                new TransitRouteLine(walk.from, walk.to, walk.distance, walk.duration)));
        deliver(new Delivery() {
            @Override
            public void to(OnGetRoutePlanResultListener l) {
                l.onGetTransitRouteResult(result);
            }
        });
        return true;
    }

    public boolean masstransitSearch(MassTransitRoutePlanOption option) {
        if (option == null || option.from == null || option.to == null) {
            throw new IllegalArgumentException("option , origin or destination can not be null");
        }
        final Walk walk = Walk.between(option.from, option.to);
        final MassTransitRouteResult result = walk == null
                ? new MassTransitRouteResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null)
                : walk.distance < TOO_NEAR ? new MassTransitRouteResult(SearchResult.ERRORNO.ST_EN_TOO_NEAR, null)
                : new MassTransitRouteResult(SearchResult.ERRORNO.NO_ERROR, rides(walk, option.tactics));
        deliver(new Delivery() {
            @Override
            public void to(OnGetRoutePlanResultListener l) {
                l.onGetMassTransitRouteResult(result);
            }
        });
        return true;
    }

    public boolean walkingSearch(WalkingRoutePlanOption option) {
        if (option == null || option.from == null || option.to == null) {
            throw new IllegalArgumentException("option , origin or destination can not be null");
        }
        final Walk walk = Walk.between(option.from, option.to);
        final WalkingRouteResult result = walk == null
                ? new WalkingRouteResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null)
                : new WalkingRouteResult(SearchResult.ERRORNO.NO_ERROR, Collections.singletonList(
                new WalkingRouteLine(walk.from, walk.to, walk.distance, walk.duration)));
        deliver(new Delivery() {
            @Override
            public void to(OnGetRoutePlanResultListener l) {
                l.onGetWalkingRouteResult(result);
            }
        });
        return true;
    }

    /** Points nearer than this many metres have no route. */
    private static final int TOO_NEAR = 50;
    /** The farthest walk to or from a station, in metres. */
    private static final double STATION_WALK = 1500;

    /** The rides on one line that save walking, fastest first, then the straight walk. */
    private static List<MassTransitRouteLine> rides(Walk walk, MassTransitRoutePlanOption.TacticsIncity tactics) {
        List<MassTransitRouteLine> routes = new ArrayList<>();
        for (PlaceStore.Line line : PlaceStore.lines()) {
            boolean metro = "SUBWAY_LINE".equals(line.type);
            if (metro && tactics == MassTransitRoutePlanOption.TacticsIncity.ETRANS_NO_SUBWAY) {
                continue;
            }
            int on = nearest(line.stations, walk.from, line.stations.size() - 1);
            int off = nearest(line.stations, walk.to, line.stations.size());
            if (on < 0 || off <= on) {
                continue;
            }
            LatLng board = line.stations.get(on).location, alight = line.stations.get(off).location;
            double walkTo = PlaceStore.distance(walk.from, board), walkFrom = PlaceStore.distance(alight, walk.to);
            if (walkTo > STATION_WALK || walkFrom > STATION_WALK || walkTo + walkFrom >= walk.distance) {
                continue;
            }
            List<LatLng> passed = new ArrayList<>();
            double ride = 0;
            for (int i = on; i <= off; i++) {
                passed.add(line.stations.get(i).location);
                ride += i > on ? PlaceStore.distance(line.stations.get(i - 1).location, line.stations.get(i).location) : 0;
            }
            String name = line.name.contains("(") ? line.name.substring(0, line.name.indexOf('(')) : line.name;
            String last = line.stations.get(line.stations.size() - 1).name;
            BusInfo bus = new BusInfo();
            bus.setName(name);
            bus.setStopNum(off - on);
            bus.setDepartureStation(line.stations.get(on).name);
            bus.setArriveStation(line.stations.get(off).name);
            List<MassTransitRouteLine.TransitStep> steps = new ArrayList<>();
            if (Math.round(walkTo) > 0) {
                steps.add(new MassTransitRouteLine.TransitStep(walk.from, board, (int) Math.round(walkTo), "步行" + Math.round(walkTo) + "米"));
            }
            steps.add(new MassTransitRouteLine.TransitStep(passed, (int) Math.round(ride),
                    "乘坐" + name + "(" + last + "方向),经过" + (off - on) + "站,到达" + bus.getArriveStation(), bus));
            if (Math.round(walkFrom) > 0) {
                steps.add(new MassTransitRouteLine.TransitStep(alight, walk.to, (int) Math.round(walkFrom), "步行" + Math.round(walkFrom) + "米"));
            }
            double seconds = (walkTo + walkFrom) / WALKING_SPEED + ride / (metro ? 35 / 3.6 : 20 / 3.6);
            routes.add(new MassTransitRouteLine(steps, (int) Math.round(seconds)));
        }
        routes.sort(Comparator.comparingInt(MassTransitRouteLine::getDuration));
        routes.add(new MassTransitRouteLine(walk.from, walk.to, walk.distance, walk.duration, walk.instructions));
        return routes;
    }

    /** The index of the station among the first count nearest to point. */
    private static int nearest(List<PlaceStore.Place> stations, LatLng point, int count) {
        int best = -1;
        for (int i = 0; i < count; i++) {
            if (best < 0 || PlaceStore.distance(point, stations.get(i).location)
                    < PlaceStore.distance(point, stations.get(best).location)) {
                best = i;
            }
        }
        return best;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }

    private interface Delivery {
        void to(OnGetRoutePlanResultListener l);
    }

    private void deliver(final Delivery delivery) {
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                OnGetRoutePlanResultListener l = listener;
                if (!destroyed && l != null) {
                    delivery.to(l);
                }
            }
        });
    }

    /** A straight walk between two points: metres, seconds and the instruction. */
    private static final class Walk {
        final LatLng from, to;
        final int distance, duration;
        final String instructions;

        private Walk(LatLng from, LatLng to) {
            this.from = from;
            this.to = to;
            double metres = PlaceStore.distance(from, to);
            distance = (int) Math.round(metres);
            duration = (int) Math.round(metres / WALKING_SPEED);
            instructions = "步行" + distance + "米";
        }

        static Walk between(PlanNode from, PlanNode to) {
            if (from.getLocation() == null || to.getLocation() == null) {
                return null;
            }
            return new Walk(from.getLocation(), to.getLocation());
        }
    }
}
