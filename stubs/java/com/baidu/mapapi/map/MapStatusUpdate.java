// Stand-in for the Baidu map SDK's MapStatusUpdate (com.baidu.mapapi.map): a change of the map status,
// made by MapStatusUpdateFactory and applied by BaiduMap.setMapStatus / animateMapStatus.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {

    private final MapStatus status;
    private final LatLng target;
    private final LatLngBounds bounds;

    MapStatusUpdate(MapStatus status, LatLng target, LatLngBounds bounds) {
        this.status = status;
        this.target = target;
        this.bounds = bounds;
    }

    /** The status after this update, for a view of width x height pixels (0 when not laid out yet). */
    MapStatus apply(MapStatus current, int width, int height, float minZoom, float maxZoom) {
        LatLng nextTarget = current.target;
        float nextZoom = current.zoom;
        if (status != null) {
            if (status.target != null) {
                nextTarget = status.target;
            }
            if (!Float.isNaN(status.zoom)) {
                nextZoom = status.zoom;
            }
        } else if (target != null) {
            nextTarget = target;
        } else if (bounds != null && bounds.northeast != null) {
            nextTarget = bounds.getCenter();
            if (width > 0 && height > 0) {
                double metresPerDegreeLng = BaiduMap.METRES_PER_DEGREE * Math.cos(Math.toRadians(nextTarget.latitude));
                double spanX = (bounds.northeast.longitude - bounds.southwest.longitude) * metresPerDegreeLng;
                double spanY = (bounds.northeast.latitude - bounds.southwest.latitude) * BaiduMap.METRES_PER_DEGREE;
                double metresPerPixel = Math.max(spanX / width, spanY / height);
                nextZoom = metresPerPixel > 0 ? (float) (18 - Math.log(metresPerPixel) / Math.log(2)) : maxZoom;
            }
        }
        nextZoom = Math.max(minZoom, Math.min(maxZoom, nextZoom));
        return new MapStatus(nextTarget, nextZoom);
    }
}
