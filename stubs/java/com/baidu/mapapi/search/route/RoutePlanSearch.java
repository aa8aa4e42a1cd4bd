// Stand-in for the Baidu search SDK's RoutePlanSearch (com.baidu.mapapi.search.route): plans, for each of
// the transit, mass-transit and walking searches, one walking route straight between the two given
// points: its length is the great-circle distance, its time that length at walking pace (1.2 m/s). The
// result (RESULT_NOT_FOUND when a point is missing) reaches the listener on the main thread, as the SDK does.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.platform.core.MainThread;
import com.baidu.platform.core.PlaceStore;

import java.util.Collections;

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
                : new MassTransitRouteResult(SearchResult.ERRORNO.NO_ERROR, Collections.singletonList(
                new MassTransitRouteLine(walk.from, walk.to, walk.distance, walk.duration, walk.instructions)));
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
