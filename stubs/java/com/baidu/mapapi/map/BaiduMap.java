// Stand-in for the Baidu map SDK's BaiduMap (com.baidu.mapapi.map): the controller of a MapView. It keeps
// the overlays (markers, polylines), the map status and my-location data it is given, reports
// status changes to its status listener on the main thread, and turns a tap on its view into a marker or
// map click for the listeners it holds. Screen and map points are related by a plain Mercator-like scale
// (2^(18-zoom) metres per pixel around the map's target); nothing is drawn.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.platform.core.MainThread;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaiduMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnPolylineClickListener {
        boolean onPolylineClick(Polyline polyline);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    /** Metres per degree of latitude (and of longitude at the equator). */
    static final double METRES_PER_DEGREE = 111319.49;
    /** Size of a marker's icon for hit testing, in dp, anchored at its bottom centre. */
    private static final float MARKER_DP = 32f;

    private final MapView view;
    private final List<Overlay> overlays = new CopyOnWriteArrayList<>();
    /** The SDK opens on Beijing at zoom 12 until it is told otherwise. */
    private volatile MapStatus status = new MapStatus(new LatLng(39.914935, 116.403119), 12f);
    private float maxZoom = 21f, minZoom = 3f;
    private MyLocationData myLocationData;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapStatusChangeListener statusChangeListener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public final Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlay.map = this;
        overlays.add(overlay);
        view.postInvalidate();
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        if (overlays.remove(overlay)) {
            overlay.map = null;
            view.postInvalidate();
        }
    }

    /** Removes every overlay. */
    public final void clear() {
        for (Overlay overlay : overlays) {
            overlay.map = null;
        }
        overlays.clear();
        view.postInvalidate();
    }

    /** The stand-in shows no info window (nothing calls showInfoWindow), so there is none to hide. */
    public final void hideInfoWindow() {
    }

    public final void setMapStatus(MapStatusUpdate update) {
        moveTo(update);
    }

    /** As setMapStatus: the stand-in has no animation, so the map is at the new status at once. */
    public final void animateMapStatus(MapStatusUpdate update) {
        moveTo(update);
    }

    private void moveTo(MapStatusUpdate update) {
        if (update == null) {
            return;
        }
        final MapStatus next = update.apply(status, view.getWidth(), view.getHeight(), minZoom, maxZoom);
        status = next;
        view.postInvalidate();
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                OnMapStatusChangeListener l = statusChangeListener;
                if (l != null) {
                    l.onMapStatusChangeStart(next);
                    l.onMapStatusChange(next);
                    l.onMapStatusChangeFinish(next);
                }
            }
        });
    }

    public final void setMapType(int type) {
    }

    public final void setMaxAndMinZoomLevel(float max, float min) {
        if (max < min) {
            return;
        }
        maxZoom = max;
        minZoom = min;
        float zoom = Math.max(min, Math.min(max, status.zoom));
        if (zoom != status.zoom) {
            status = new MapStatus(status.target, zoom);
        }
    }

    public final void setMyLocationEnabled(boolean enabled) {
    }

    public final void setMyLocationConfigeration(MyLocationConfiguration configuration) {
    }

    public final void setMyLocationData(MyLocationData data) {
        myLocationData = data;
        view.postInvalidate();
    }

    public final MyLocationData getLocationData() {
        return myLocationData;
    }

    public final void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public final void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    /** The markers on the map whose position lies in the bounds. */
    public final List<Marker> getMarkersInBounds(LatLngBounds bounds) {
        List<Marker> found = new ArrayList<>();
        for (Overlay overlay : overlays) {
            if (overlay instanceof Marker && bounds.contains(((Marker) overlay).getPosition())) {
                found.add((Marker) overlay);
            }
        }
        return found;
    }

    /** A tap at view pixel (x, y): the topmost marker under it goes to the marker listener, else the point to the map listener. */
    void onTap(float x, float y) {
        float density = view.getResources().getDisplayMetrics().density;
        float size = MARKER_DP * density;
        Marker hit = null;
        for (Overlay overlay : overlays) {
            if (!(overlay instanceof Marker)) {
                continue;
            }
            Marker marker = (Marker) overlay;
            float[] p = toScreen(marker.getPosition());
            if (Math.abs(x - p[0]) <= size / 2 && y <= p[1] && y >= p[1] - size
                    && (hit == null || marker.zIndex >= hit.zIndex)) {
                hit = marker;
            }
        }
        if (hit != null && markerClickListener != null) {
            markerClickListener.onMarkerClick(hit);
            return;
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(fromScreen(x, y));
        }
    }

    private double metresPerPixel() {
        return Math.pow(2, 18 - status.zoom);
    }

    private float[] toScreen(LatLng point) {
        LatLng t = status.target;
        double mpp = metresPerPixel();
        double dx = (point.longitude - t.longitude) * METRES_PER_DEGREE * Math.cos(Math.toRadians(t.latitude)) / mpp;
        double dy = -(point.latitude - t.latitude) * METRES_PER_DEGREE / mpp;
        return new float[]{(float) (view.getWidth() / 2.0 + dx), (float) (view.getHeight() / 2.0 + dy)};
    }

    private LatLng fromScreen(float x, float y) {
        LatLng t = status.target;
        double mpp = metresPerPixel();
        double dx = x - view.getWidth() / 2.0, dy = y - view.getHeight() / 2.0;
        double lat = t.latitude - dy * mpp / METRES_PER_DEGREE;
        double lng = t.longitude + dx * mpp / (METRES_PER_DEGREE * Math.cos(Math.toRadians(t.latitude)));
        return new LatLng(lat, lng);
    }
}
